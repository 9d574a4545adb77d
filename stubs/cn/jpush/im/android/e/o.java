package cn.jpush.im.android.e;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.b.h;
import cn.jpush.im.android.d.k;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Stand-in for part of the IM SDK (not served), in memory: fetches the infos of the users it knows among those asked for. */
public class o {

    public static void a(Set<Long> userIds, GetUserInfoListCallback callback) {
        List<UserInfo> infos = new ArrayList<>();
        for (Long userId : userIds) {
            h user = k.a().a(userId);
            if (user != null) {
                infos.add(user);
            }
        }
        callback.gotResult(0, "", infos);
    }
}

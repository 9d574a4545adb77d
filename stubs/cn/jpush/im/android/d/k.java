package cn.jpush.im.android.d;

import cn.jpush.im.android.b.h;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for part of the IM SDK (not served), in memory: the known users by id. */
public class k {

    private static final k INSTANCE = new k();
    private final Map<Long, h> users = new HashMap<>();

    public static k a() {
        return INSTANCE;
    }

    public h a(long userId) {
        return users.get(userId);
    }

    public void a(h user) {
        users.put(user.getUserId(), user);
    }
}

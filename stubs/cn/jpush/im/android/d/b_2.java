package cn.jpush.im.android.d;

import cn.jpush.im.android.b.c;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for part of the IM SDK (not served), in memory: the conversations, single by user name and app key, group by id, made when first asked for. */
public class b_2 {

    private static final b_2 INSTANCE = new b_2();
    private final Map<String, c> conversations = new HashMap<>();

    public static b_2 a() {
        return INSTANCE;
    }

    public c a(String userName, String appKey) {
        return get("single:" + userName + "@" + appKey);
    }

    public c a(long groupId) {
        return get("group:" + groupId);
    }

    private c get(String id) {
        c conversation = conversations.get(id);
        if (conversation == null) {
            conversation = new c(id);
            conversations.put(id, conversation);
        }
        return conversation;
    }
}

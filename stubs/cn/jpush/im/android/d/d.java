package cn.jpush.im.android.d;

import cn.jpush.im.android.c.b.g.ae;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in for part of the IM SDK (not served), in memory: the record of handled message ids, per owner. */
public class d {

    private static final d INSTANCE = new d();
    private final Map<Long, Set<Long>> handled = new HashMap<>();

    public static d a() {
        return INSTANCE;
    }

    public boolean a(long owner, long messageId) {
        return handled.containsKey(owner) && handled.get(owner).contains(messageId);
    }

    public void b(long owner, List<ae> messages) {
        if (!handled.containsKey(owner)) {
            handled.put(owner, new HashSet<Long>());
        }
        for (ae message : messages) {
            handled.get(owner).add(message.c());
        }
    }
}

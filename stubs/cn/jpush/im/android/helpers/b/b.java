package cn.jpush.im.android.helpers.b;

import cn.jpush.im.android.c.b.g.ae;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

/** Stand-in for part of the IM SDK (not served), in memory: the base of the offline-message helpers. The SDK hands a batch of offline messages to its helper
 * through handle: first a(key, list, code), then a(list, callback). */
public abstract class b {

    protected abstract void a(String key, List<ae> msgList, int code);

    protected abstract void a(List<ae> msgList, BasicCallback callback);

    public final void handle(String key, List<ae> msgList, int code, BasicCallback callback) {
        a(key, msgList, code);
        a(msgList, callback);
    }
}

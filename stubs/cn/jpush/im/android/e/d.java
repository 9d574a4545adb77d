package cn.jpush.im.android.e;

import cn.jpush.im.api.BasicCallback;

/** Stand-in for part of the IM SDK (not served), in memory: answers a callback, if there is one. */
public class d {

    public static void a(BasicCallback callback, int code, String message) {
        if (callback != null) {
            callback.gotResult(code, message);
        }
    }
}

package cn.jpush.im.android.e;

import android.util.Log;

/** Stand-in for part of the IM SDK (not served), in memory: the logger. */
public class j {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void f(String tag, String message) {
        Log.i(tag, message);
    }
}

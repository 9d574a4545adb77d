package cn.jpush.im.android.common;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.eventbus.EventBus;

/** Stand-in for part of the IM SDK (not served), in memory: hands a received message on, to the event bus. */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public static void a(int code, String message, Message received) {
        EventBus.getDefault().post(received);
    }
}

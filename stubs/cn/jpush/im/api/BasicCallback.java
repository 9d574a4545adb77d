package cn.jpush.im.api;

/** Stand-in for part of the IM SDK (not served), in memory: a call's answer, a code (0 for success) and a message. */
public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}

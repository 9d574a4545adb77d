package cn.jpush.im.android.api.model;

/** Stand-in for part of the IM SDK (not served), in memory: a user's info. */
public abstract class UserInfo {
}

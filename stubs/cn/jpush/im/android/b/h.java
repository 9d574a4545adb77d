/*
 * Holds a user's id, name, app key and display name, all fixed when the object is built.
 */
package cn.jpush.im.android.b;

import cn.jpush.im.android.api.model.UserInfo;

/** Stand-in for part of the IM SDK (not served), in memory: a known user. */
public class h extends UserInfo {

    private final long userId;
    private final String userName;
    private final String appKey;
    private final String displayName;

    public h(long userId, String userName, String appKey, String displayName) {
        this.userId = userId;
        this.userName = userName;
        this.appKey = appKey;
        this.displayName = displayName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDisplayName() {
        return displayName;
    }
}

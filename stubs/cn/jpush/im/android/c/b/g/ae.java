package cn.jpush.im.android.c.b.g;

/** Stand-in for part of the IM SDK (not served), in memory: an offline message as received: sender's user id g(), group id v() (0 in a single chat), message id c(), creation time x(). */
public class ae {

    private final long senderId;
    private final long groupId;
    private final long messageId;
    private final long createTime;

    public ae(long senderId, long groupId, long messageId, long createTime) {
        this.senderId = senderId;
        this.groupId = groupId;
        this.messageId = messageId;
        this.createTime = createTime;
    }

    public long g() {
        return senderId;
    }

    public long v() {
        return groupId;
    }

    public long c() {
        return messageId;
    }

    public long x() {
        return createTime;
    }
}

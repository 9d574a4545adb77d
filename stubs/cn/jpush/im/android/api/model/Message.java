package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.PromptContent;

/** Stand-in for part of the IM SDK (not served), in memory: a message made in a conversation. */
public class Message {

    private final PromptContent content;
    private final String fromUserName;
    private final String fromAppKey;
    private final long createTime;
    private final long serverMessageId;

    public Message(PromptContent content, String fromUserName, String fromAppKey, long createTime, long serverMessageId) {
        this.content = content;
        this.fromUserName = fromUserName;
        this.fromAppKey = fromAppKey;
        this.createTime = createTime;
        this.serverMessageId = serverMessageId;
    }

    public PromptContent getContent() {
        return content;
    }

    public long getServerMessageId() {
        return serverMessageId;
    }
}

package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.PromptContent;

/** Stand-in for part of the IM SDK (not served), in memory: a message made in a conversation. */
public class Message {

    private final PromptContent content;
    private final long serverMessageId;

    public Message(PromptContent content, long serverMessageId) {
        this.content = content;
        this.serverMessageId = serverMessageId;
    }

    public PromptContent getContent() {
        return content;
    }

    public long getServerMessageId() {
        return serverMessageId;
    }
}

package cn.jpush.im.android.b;

import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.model.Message;

/** Stand-in for part of the IM SDK (not served), in memory: a conversation, which makes its messages. */
public class c {

    private final String id;

    public c(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Message a(PromptContent content, String fromType, String fromUserName, String fromAppKey, long createTime, long serverMessageId, String extra) {
        return new Message(content, serverMessageId);
    }
}

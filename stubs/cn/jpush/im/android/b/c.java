package cn.jpush.im.android.b;

import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.model.Message;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for part of the IM SDK (not served), in memory: a conversation, which keeps the messages made in it. */
public class c {

    private final String id;
    private final List<Message> messages = new ArrayList<>();

    public c(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Message a(PromptContent content, String fromType, String fromUserName, String fromAppKey, long createTime, long serverMessageId, String extra) {
        Message message = new Message(content, fromUserName, fromAppKey, createTime, serverMessageId);
        messages.add(message);
        return message;
    }
}

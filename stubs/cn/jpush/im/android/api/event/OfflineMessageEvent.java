package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.b.c;

import java.util.List;

/** Stand-in for part of the IM SDK (not served), in memory: the offline messages of one conversation, posted on the event bus. */
public class OfflineMessageEvent {

    private final c conversation;
    private final List<Message> offlineMessages;

    public OfflineMessageEvent(c conversation, List<Message> offlineMessages) {
        this.conversation = conversation;
        this.offlineMessages = offlineMessages;
    }

    public c getConversation() {
        return conversation;
    }

    public List<Message> getOfflineMessageList() {
        return offlineMessages;
    }
}

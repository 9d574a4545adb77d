/*
 * Collects values from incoming message batches, then turns the batch into prompt messages grouped
 * into conversations and reports the outcome through a BasicCallback. The first override adds each
 * message's g() value to userIds, an insertion-ordered set that persists across calls. The second
 * override reads that set: unless directSend is false and the check on the first message passes,
 * it fetches user info for every collected id. It then groups the messages and builds prompts for
 * each group in sendOfflinePrompts. In directSend mode the prompts are posted on the EventBus as
 * one event per group; otherwise each prompt is handed on as soon as it is built.
 */
package cn.jpush.im.android.helpers.b;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.c.b.g.ae;
import cn.jpush.im.android.d.b_2;
import cn.jpush.im.android.d.k;
import cn.jpush.im.android.e.j;
import cn.jpush.im.android.e.o;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineMessageHelper extends b {

    /**
     * Both tables are decoded once, at class load, with the XOR loop below.
     */
    private static final String[] STRINGS = decode(new String[] {"", "", "", "", ""}, new int[] {82, 22, 83, 92, 12});
    private static final String[] CALLBACK_STRINGS = decode(new String[] {"", ""}, new int[] {72, 116, 82, 59, 48});
    private static final String TAG = OfflineMessageHelper.class.getSimpleName();
    /**
     * True skips the check on the first message and collects prompts into an OfflineMessageEvent
     * instead of handing each one on singly.
     */
    private boolean directSend;
    /**
     * The set drops duplicate ids, so its size counts distinct ids; the callback compares that
     * size with the returned user list.
     */
    private Set<Long> userIds = new LinkedHashSet<Long>();

    public OfflineMessageHelper(boolean send) {
        directSend = send;
    }

    // XORs every char of each string with the repeating key
    private static String[] decode(String[] encoded, int[] key) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // The key index wraps around, so with a five-entry key the character at index 6
                // uses key[1].
                chars[i] = (char) (chars[i] ^ key[i % key.length]);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    @Override
    protected final void a(String key, List<ae> msgList, int code) {
        for (ae msg : msgList) {
            // An id repeated across messages or calls is stored once.
            userIds.add(msg.g());
        }
    }

    @Override
    protected final void a(final List<ae> msgList, final BasicCallback callback) {
        // The list must be non-empty, since get(0) throws IndexOutOfBoundsException on an empty
        // list.
        if (directSend || !cn.jpush.im.android.d.d.a().a(0L, msgList.get(0).c())) {
            o.a(userIds, new GetUserInfoListCallback() {
                @Override
                public final void gotResult(int status, String desc, List<UserInfo> userInfoList) {
                    // Grouping happens only when a user came back for every collected id;
                    // otherwise the callback gets code 871105 and no prompts are built.
                    if (userInfoList != null && userInfoList.size() == userIds.size()) {
                        // 按v()分组，v()为0时按g()分组
                        Map<String, List<ae>> map = new HashMap<String, List<ae>>();
                        for (ae msg : msgList) {
                            String key;
                            if (msg.v() == 0) {
                                key = msg.g() + STRINGS[3];
                            } else {
                                key = msg.v() + "";
                            }
                            // Get-or-create: a key seen for the first time gets a fresh list, and
                            // putting an existing list back again changes nothing.
                            List<ae> tempList = map.get(key);
                            if (tempList == null) {
                                tempList = new ArrayList<ae>();
                            }
                            tempList.add(msg);
                            map.put(key, tempList);
                        }
                        // Each group's prompts are built before the group goes to the singleton's
                        // second call, and success is reported only after every group is done.
                        for (Map.Entry<String, List<ae>> entry : map.entrySet()) {
                            sendOfflinePrompts(entry.getKey(), entry.getValue());
                            cn.jpush.im.android.d.d.a().b(0L, entry.getValue());
                        }
                        cn.jpush.im.android.e.d.a(callback, 0, CALLBACK_STRINGS[0]);
                    } else {
                        cn.jpush.im.android.e.d.a(callback, 871105, CALLBACK_STRINGS[1]);
                    }
                }
            });
        } else {
            // When not in direct mode and the check passes, the method logs the first message's
            // c() and reports code 0 without fetching users or building prompts.
            j.d(TAG, STRINGS[4] + msgList.get(0).c());
            cn.jpush.im.android.e.d.a(callback, 0, STRINGS[0]);
        }
    }

    private void sendOfflinePrompts(String key, List<ae> msgList) {
        String[] splits = key.split("");
        cn.jpush.im.android.b.h user = null;
        cn.jpush.im.android.b.c nconv = null;
        // With more than one part, the first part is parsed as a user id and the conversation is
        // found by that user's name and app key; otherwise the single part is parsed as the lookup
        // number. A part that is not numeric makes Long.parseLong throw NumberFormatException.
        if (splits.length > 1) {
            user = k.a().a(Long.parseLong(splits[0]));
            if (user != null) {
                nconv = b_2.a().a(user.getUserName(), user.getAppKey());
            }
        } else {
            nconv = b_2.a().a(Long.parseLong(splits[0]));
        }
        // No conversation means no prompts and no event for this group.
        if (nconv != null) {
            List<Message> offlineMsgs = new ArrayList<Message>();
            for (ae msg : msgList) {
                j.f(TAG, STRINGS[1] + msg.c());
                // In the single-part case the user is resolved again for each message, so each
                // prompt carries that message's own sender details; a missing user leaves the name
                // and app key null.
                if (splits.length <= 1) {
                    user = k.a().a(msg.g());
                }
                String displayName = null;
                String user_name = null;
                String appkey = null;
                if (user != null) {
                    displayName = user.getDisplayName();
                    user_name = user.getUserName();
                    appkey = user.getAppKey();
                }
                Message message = nconv.a(new PromptContent(displayName + STRINGS[2], PromptContent.PromptType.app_rprbs), "",
                        user_name, appkey, msg.x(), msg.c(), "");
                if (!directSend) {
                    cn.jpush.im.android.common.a_2.a();
                    cn.jpush.im.android.common.a_2.a(0, STRINGS[0], message);
                } else {
                    offlineMsgs.add(message);
                }
            }
            // The list fills only in directSend mode, so only that mode posts an event, and only
            // when the group produced a prompt.
            if (!offlineMsgs.isEmpty()) {
                EventBus.getDefault().post(new OfflineMessageEvent(nconv, offlineMsgs));
            }
        }
    }

    // 判断code是否是999
    static boolean isCode999(int code) {
        return code == 999;
    }

}

/*
 * Checks the offline-message helper against fixed batches of ae entries. The test's subscriber
 * collects whatever the default EventBus posts, and the callback collects response codes. Each
 * test then asserts on those two lists. Setup passes ids 11 and 12 to k.a().a and registers the
 * subscriber; teardown unregisters it. In these tests a helper built with true posts one
 * OfflineMessageEvent per batch, and one built with false posts one Message per entry.
 */
package cn.jpush.im.android.helpers.b;

import static org.junit.Assert.assertEquals;

import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.b.h;
import cn.jpush.im.android.c.b.g.ae;
import cn.jpush.im.android.d.k;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.api.BasicCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineMessageHelperTest {

    private final List<Object> posted = new ArrayList<>();
    private final List<Integer> answers = new ArrayList<>();
    /**
     * Two onEvent overloads, one per posted type, both append to posted in arrival order, which
     * the index-based casts in the tests rely on.
     */
    private final Object subscriber = new Object() {
        public void onEvent(OfflineMessageEvent event) {
            posted.add(event);
        }

        public void onEvent(Message message) {
            posted.add(message);
        }
    };
    private final BasicCallback callback = new BasicCallback() {
        @Override
        public void gotResult(int responseCode, String responseMessage) {
            answers.add(responseCode);
        }
    };

    @Before
    public void knowTwoUsers() {
        k.a().a(new h(11, "alice", "appkey", "Alice"));
        k.a().a(new h(12, "bob", "appkey", "Bob"));
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void unregister() {
        // The default bus outlives each test instance, so leaving this subscriber registered would
        // keep it collecting events posted by later tests.
        EventBus.getDefault().unregister(subscriber);
    }

    @Test
    public void aGroupBatchPostsItsPromptsForDirectSend() {
        // Group id "5" with senders 11 and 12: the expected conversation id is "group:5", and the
        // expected prompts "Alice" and "Bob" are the last arguments passed to h for those ids in
        // setup.
        new OfflineMessageHelper(true).handle("5", Arrays.asList(new ae(11, 5, 101, 1000), new ae(12, 5, 102, 1001)), 0, callback);

        assertEquals(Arrays.asList(0), answers);
        OfflineMessageEvent event = (OfflineMessageEvent) posted.get(0);
        assertEquals(1, posted.size());
        assertEquals("group:5", event.getConversation().getId());
        assertEquals("Alice", event.getOfflineMessageList().get(0).getContent().getPromptText());
        assertEquals("Bob", event.getOfflineMessageList().get(1).getContent().getPromptText());
    }

    @Test
    public void eachPromptIsHandedOnAndAHandledBatchGetsNone() {
        List<ae> batch = Arrays.asList(new ae(11, 6, 201, 2000), new ae(12, 6, 202, 2001));
        OfflineMessageHelper helper = new OfflineMessageHelper(false);
        helper.handle("6", batch, 0, callback);
        assertEquals(2, posted.size());
        // 202 is the third argument of the second entry, so posted keeps the batch order.
        assertEquals(202, ((Message) posted.get(1)).getServerMessageId());

        // Same list on the same helper: the callback still answers 0, but posted stays at 2, so an
        // already handled batch posts nothing.
        helper.handle("6", batch, 0, callback);
        assertEquals(Arrays.asList(0, 0), answers);
        assertEquals(2, posted.size());
    }

    @Test
    public void aBatchFromAnUnknownSenderAnswers871105() {
        // Sender 99 was not given to k in setup; one such entry fails the whole batch with 871105,
        // and even the entry from 11 is not posted.
        new OfflineMessageHelper(true).handle("7", Arrays.asList(new ae(11, 7, 301, 3000), new ae(99, 7, 302, 3001)), 0, callback);
        assertEquals(Arrays.asList(871105), answers);
        assertEquals(0, posted.size());
    }
}

/*
 * Drives Neter's get and post against AppTest's echo server and checks what reaches the
 * CallBack.Net. answer() waits through waitUntil until some reply is recorded, then removes the
 * oldest, so successive calls read replies in request order. As the assertions show, an echoed
 * reply reads as the method, the cookie the server saw, then the body.
 */
package com.solveza.android.xframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.brilezo.phbj.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NeterTest extends AppTest {

    private final List<Object> answers = new ArrayList<>();
    private final CallBack.Net callback = new CallBack.Net() {
        @Override
        public void onSuccess(Object data) {
            answers.add(data);
        }

        @Override
        public void onError(Object data) {
            answers.add("error " + data);
        }
    };

    private Object answer() throws Exception {
        waitUntil(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    public void getFormAndTextPostsKeepTheSessionCookie() throws Exception {
        Neter.get(echoServer() + "/request", null, callback);
        // The first GET carries no cookie, hence "null". The sid=s1 the server sets is then
        // expected under API_COOKIE and is sent on the posts below.
        assertEquals("GET null ", answer());
        assertEquals("sid=s1", XSystem.data.get("API_COOKIE"));

        HashMap<String, Object> form = new HashMap<>();
        form.put("name", "张 三");
        form.put("tags", new String[]{"a", "b&c"});
        HashMap<String, String> item = new HashMap<>();
        item.put("id", "7");
        form.put("items", new HashMap[]{item});
        Neter.post(echoServer() + "/request", null, form, callback);
        String post = (String) answer();
        assertTrue(post, post.startsWith("POST sid=s1 "));
        // Expected form encoding: UTF-8 percent codes with + for the space, arrays as repeated
        // key[] pairs with & escaped inside values, and a map array as key[index][field].
        for (String field : new String[]{"name=%E5%BC%A0+%E4%B8%89", "tags[]=a&tags[]=b%26c", "items[0][id]=7"}) {
            assertTrue(post, post.contains(field));
        }
        // A String body is expected to be sent unchanged, not form-encoded.
        Neter.post(echoServer() + "/request", null, "{\"name\":\"张三\"}", callback);
        assertEquals("POST sid=s1 {\"name\":\"张三\"}", answer());
    }

    @Test
    public void failuresGoToOnError() throws Exception {
        // A missing path reaches onError with a null detail, giving "error null".
        Neter.get(echoServer() + "/missing", null, callback);
        assertEquals("error null", answer());
        // Nothing listens on localhost port 1, so the connection is refused, and the exception's
        // text is expected in onError.
        Neter.post("http://localhost:1/", null, "a=1", callback);
        assertTrue(((String) answer()).startsWith("error java.net.ConnectException"));
    }
}

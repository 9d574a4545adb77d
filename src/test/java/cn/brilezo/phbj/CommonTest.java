/*
 * Tests Common's Alipay pay and login flows and its api call, with a LoginActivity as the caller.
 * PayTask.setPaid and AuthTask.setUserId decide what the pay and auth tasks report, and both are
 * reset before each test. installAlipay makes an alipays: VIEW intent resolvable, so login treats
 * the app as installed. api runs against the local echo server, whose /echo returns the posted
 * body, so each body is also the answer api parses.
 */
package cn.brilezo.phbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.solveza.android.xframe.CallBack;
import com.solveza.android.xframe.XSystem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CommonTest extends AppTest {

    private Activity caller;

    @Before
    public void openACaller() {
        // These settings are static and would otherwise carry over from a previous test.
        PayTask.setPaid(false);
        AuthTask.setUserId(null);
        caller = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void installAlipay() {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "AlipayEntry";
        // Only an intent with this action and URI resolves to the registered activity.
        shadowOf(caller.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
    }

    @Test
    public void aPaidOrderIsReportedAndClosesTheCaller() throws Exception {
        Common.alipayPay(caller, "2");
        settle();
        // An unpaid order leaves the caller open. settle runs the looper long enough for the pay
        // thread to have answered.
        assertFalse(caller.isFinishing());

        PayTask.setPaid(true);
        Common.alipayPay(caller, "2");
        waitUntil(caller::isFinishing);
        // A paid order finishes the caller with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(caller).getResultCode());
    }

    @Test
    public void alipayLoginNeedsTheAlipayApp() throws Exception {
        Common.alipayLogin(caller);
        // With no app resolving the alipays: intent, login stops at this dialog.
        assertEquals("登陆失败: 请先安装支付宝", dialogText());
    }

    @Test
    public void alipayLoginLogsInAndCachesTheLogin() throws Exception {
        installAlipay();
        AuthTask.setUserId("2088000000000001");
        Common.alipayLogin(caller);
        waitUntil(caller::isFinishing);

        // Login stores the username and token in XSystem.data. The same token is cached as JSON
        // under LOGIN_INFO in the "Cache" preferences, and the caller finishes with callback extra
        // 1.
        assertTrue(Common.isLogined());
        assertEquals("demo", XSystem.data.get("login.username"));
        JSONObject cached = new JSONObject(caller.getSharedPreferences("Cache", Context.MODE_PRIVATE).getString("LOGIN_INFO", null));
        assertEquals(XSystem.data.get("login.token"), cached.getString("token"));
        assertEquals(1, shadowOf(caller).getResultIntent().getIntExtra("callback", 0));
    }

    @Test
    public void alipayLoginWhenLoggedInBindsAndAnswersTheNickname() throws Exception {
        installAlipay();
        AuthTask.setUserId("2088000000000001");
        // With a login already in place, alipayLogin binds the account instead, and the result
        // carries the nickname string.
        XSystem.data.put("login.username", "demo");
        XSystem.data.put("login.token", "t");
        Common.alipayLogin(caller);
        waitUntil(caller::isFinishing);
        assertEquals("演示用户", shadowOf(caller).getResultIntent().getStringExtra("callback"));
    }

    @Test
    public void apiShowsRefusalsAndFailures() throws Exception {
        final List<Object> errors = new ArrayList<>();
        CallBack.Net callback = new CallBack.Net() {
            @Override
            public void onSuccess(Object data) {
                errors.add("success");
            }

            @Override
            public void onError(Object data) {
                errors.add(data);
            }
        };
        // Every later api call in this block posts to this server until the address changes below.
        XSystem.data.put("API_URL", echoServer());
        XSystem.data.put("login.username", "demo");
        XSystem.data.put("login.token", "t");

        Common.api(main, "/echo", "{\"code\":\"000001\",\"data\":\"login again\"}", callback);
        // Code 000001 shows data as the message and clears the login.
        assertEquals("请求出错: login again", dialogText());
        assertFalse(Common.isLogined());
        assertEquals(1, errors.size());
        Common.api(main, "/echo", "{\"code\":\"000017\",\"msg\":\"bad code\",\"data\":\"\"}", callback);
        // Other refusal codes show msg, and onError receives the answer again, making two errors.
        assertEquals("请求出错: bad code", dialogText());
        Common.api(main, "/echo", "<html>", callback);
        assertEquals("接口请求失败: 网络返回数据解析失败", dialogText());
        // Non-JSON gives the parse-failure dialog, and onError gets the raw text as the third
        // entry.
        assertEquals("<html>", errors.get(2));

        XSystem.data.put("API_URL", "http://localhost:1");
        // Nothing answers on port 1, so the call ends in the timeout dialog with non-null error
        // data.
        Common.api(main, "/app/user/userMessage", null, callback);
        assertEquals("请求超时: 请检测请求地址是否正常", dialogText());
        assertNotNull(errors.get(3));
    }
}

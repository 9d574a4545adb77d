/*
 * Tests the AndroidJs bridge methods, each called on main's bridge. They cover Alipay intent URIs,
 * checkHTML's back-navigation and error dialog, the camera permission before the QR scanner,
 * dialing behind a hotline dialog, WeChat sharing through a proxied IWXAPI, and thumbnail
 * compression. Dialogs and background work are observed with AppTest's looper helpers.
 */
package cn.brilezo.phbj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ListView;

import com.solveza.android.xframe.XSystem;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AndroidJsTest extends AppTest {

    @Test
    public void alipayStartsTheIntentOfItsUriAndOnlyLogsAMalformedOne() {
        MainActivityTest.bridge(main).alipay("intent://platformapi/startapp?appId=1#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end");
        Intent started = shadowOf(main).getNextStartedActivity();
        // The intent: URI becomes its data URI, with the scheme taken from the fragment. It is
        // made browsable and has no explicit component.
        assertEquals("alipays://platformapi/startapp?appId=1", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(started.getComponent());

        MainActivityTest.bridge(main).alipay("intent:#Intent;X.y=1;end");
        // A URI that cannot be turned into a data URI starts nothing and does not throw.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void checkHtmlGoesBackAndShowsTheErrorOfAFailedPage() throws Exception {
        main.webView.loadUrl("http://localhost:8258/page");
        MainActivityTest.bridge(main).checkHTML("<html>not json</html>");
        MainActivityTest.bridge(main).checkHTML("{\"code\":\"200\",\"msg\":\"\",\"data\":\"\"}");
        // Non-JSON and a code 200 answer both leave the history at two entries: the start page and
        // /page.
        assertEquals(2, main.webView.history.size());

        // The failing answer comes from another thread, as a JavaScript call would. After join,
        // its dialog shows and one history entry has been popped.
        Thread bridgeThread = new Thread(() -> MainActivityTest.bridge(main).checkHTML("{\"code\":\"500\",\"msg\":\"服务器错误\",\"data\":\"稍后再试\"}"));
        bridgeThread.start();
        bridgeThread.join();
        assertEquals("服务器错误: 稍后再试", dialogText());
        assertEquals(1, main.webView.history.size());
    }

    @Test
    public void toScanAsksForTheCameraThenOpensTheScanner() {
        MainActivityTest.bridge(main).toScan();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission, toScan only asks for it. Robolectric records the request as a
        // started activity with the REQUEST_PERMISSIONS action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivityTest.bridge(main).toScan();
        ShadowActivity.IntentForResult scanner = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // Once the permission is granted, the scanner opens for a result under
        // Common.RESULT_QrCode.
        assertEquals(Common.RESULT_QrCode, scanner.requestCode);
    }

    @Test
    public void dialShowsTheHotlineThenCalls() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivityTest.bridge(main).dial("4001234567");
        assertEquals("提示: 客服热线4001234567", dialogText());
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    public void shareWechatHandsAWebPageWithAThumbnailToWechat() throws Exception {
        final List<Object> sent = new ArrayList<>();
        // A dynamic proxy records each sendReq request and returns true for boolean methods and
        // null otherwise, so no WeChat app is needed.
        XSystem.data.put("WX_API", Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add(args[0]);
            }
            return method.getReturnType() == boolean.class ? true : null;
        }));
        // A null image URL still yields a thumbnail. Its first two bytes, FF D8, are the JPEG
        // start-of-image marker.
        MainActivityTest.bridge(main).shareWechat("http://localhost:8258/share", "标题", null, "描述");
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = find(choices.getWindow().getDecorView(), ListView.class, view -> true);
        assertEquals("分享到朋友圈", list.getItemAtPosition(1));
        // Position 1 is the timeline choice. Picking it sends at once, since there is no image to
        // fetch.
        list.performItemClick(list.getChildAt(1), 1, 1);

        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("标题", req.message.title);
        assertEquals("描述", req.message.description);
        assertEquals("http://localhost:8258/share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{req.message.thumbData[0], req.message.thumbData[1]});
        assertFalse(choices.isShowing());

        final List<Throwable> thrown = new ArrayList<>();
        // Errors thrown on the app's background threads would not fail the test by themselves, so
        // this handler collects them. It is cleared in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> thrown.add(error));
        try {
            // With an image URL, the picture is fetched from the local server, so the send happens
            // later and the test waits for a second request.
            MainActivityTest.bridge(main).shareWechat("http://localhost:8258/share", "标题", serveImage(300, Color.BLUE), "描述");
            list = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), ListView.class, view -> true);
            list.performItemClick(list.getChildAt(0), 0, 0);
            waitUntil(() -> sent.size() == 2);
            // Gives any late error time to arrive in thrown before the check below.
            settle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
            // Reset so that later tests' /image requests get an empty answer.
            served = new byte[0];
        }
        req = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // A 300-pixel-wide source keeps its width in the thumbnail.
        assertEquals(300, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
        assertEquals(new ArrayList<Throwable>(), thrown);
    }

    @Test
    public void aThumbnailThatStaysLargeAtEveryQualityIsStillMade() {
        // Each channel is 0 or 255 at random, with alpha opaque; for example, low bits 1,0,1 give
        // 0xFFFF00FF. Noise like this compresses badly at any JPEG quality.
        int[] pixels = new Random(1).ints(800 * 800).map(pixel -> (pixel & 0x010101) * 0xFF | Color.BLACK).toArray();
        Bitmap noise = Bitmap.createBitmap(pixels, 800, 800, Bitmap.Config.ARGB_8888);
        // Bytes must still come back even when they stay above 32768.
        assertTrue(AndroidJs.bmpToByteArray(noise, true).length > 32768);
    }
}

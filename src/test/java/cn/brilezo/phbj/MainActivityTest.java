/*
 * Tests the main screen's start-up and its bridge. bridge() takes the AndroidJs object registered
 * on the web view's underlying WebView through Robolectric's shadow, and the other test classes
 * reuse it. The tests check the settings and icons, new windows through MyWebActivity, the file
 * chooser's result path, and how XSystem.currentActivity moves as screens start and resume.
 */
package cn.brilezo.phbj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import com.baidu.face.LivenessActivity;
import com.solveza.android.xframe.XSystem;
import com.solveza.android.xframe.XWebView;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTest {

    static AndroidJs bridge(MainActivity activity) {
        // Gives null when no interface named AndroidJs is registered.
        return (AndroidJs) shadowOf((WebView) activity.webView.getView()).getJavascriptInterface("AndroidJs");
    }

    @Test
    public void startSetsTheSettingsDrawsTheIconsAndLoadsTheWebApp() {
        // The address comes from the api_url resource, and AppTest starts the backend on its port.
        assertEquals("http://localhost:8258", XSystem.data.get("API_URL"));
        assertEquals(main.getString(R.string.wx_app_id), XSystem.data.get("WX_APP_ID"));
        assertEquals(main.getString(R.string.wx_app_secret), XSystem.data.get("WX_APP_SECRET"));
        assertTrue(XSystem.data.get("WX_API") instanceof IWXAPI);
        for (String icon : new String[]{"icon-arrow-left", "icon-camera", "icon-arrow-right", "icon-loading"}) {
            // Each icon is drawn at 48×48 and must have a non-transparent centre pixel, which
            // shows icons.svg was read.
            assertTrue(icon, Color.alpha(XSystem.getIcon(main, 48, 48, icon).getBitmap().getPixel(24, 24)) > 0);
        }
        assertEquals("http://localhost:8258", shadowOf((WebView) main.webView.getView()).getLastLoadedUrl());
        assertSame(main.webView, bridge(main).xWebView);
    }

    @Test
    public void openWindowOpensMyWebActivityOnTheUrlWithItsBridge() {
        bridge(main).openWindow("http://localhost:8258/a");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // openWindow starts MyWebActivity with the URL in its params extra.
        assertEquals(MyWebActivity.class.getName(), intent.getComponent().getClassName());

        MyWebActivity window = Robolectric.buildActivity(MyWebActivity.class, intent).setup().get();
        // Building the window from that intent shows that its getUrl loads the URL it was handed.
        assertEquals("http://localhost:8258/a", shadowOf((WebView) window.webView.getView()).getLastLoadedUrl());
        assertSame(window.webView, bridge(window).xWebView);
        // The window's own resume made it current.
        assertSame(window, XSystem.currentActivity);
    }

    @Test
    public void aPickedPhotoReachesTheAskingPage() {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        XWebView.MyWebChromeClient chrome = (XWebView.MyWebChromeClient) main.webView.getWebChromeClient();
        final List<Uri> received = new ArrayList<>();

        chrome.openFileChooser(received::add);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // openFileChooser stores the pending upload callback and starts the picker under 233,
        // which onActivityResult checks.
        assertEquals(233, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        chrome.openFileChooser(received::add);
        // A cancel with null data hands null to the callback.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertArrayEquals(new Uri[]{photo, null}, received.toArray());
        // Both answers reach the page in order, and the pending callback ends cleared.
        assertNull(main.webView.mUploadMessage);
    }

    @Test
    public void checkLiveOpensTheLivenessScreenAndComingBackMakesMainCurrent() {
        bridge(main).checkLive();
        ShadowActivity.IntentForResult liveness = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LivenessActivity.class.getName(), liveness.intent.getComponent().getClassName());
        // The liveness screen is started for a result under Common.CHECK_LIVE.
        assertEquals(Common.CHECK_LIVE, liveness.requestCode);

        bridge(main).scanBankCard();
        Robolectric.buildActivity(AddBankCardActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Starting another screen makes it current.
        assertTrue(XSystem.currentActivity instanceof AddBankCardActivity);
        mainScreen.pause().resume();
        // Pausing and resuming main makes main current again.
        assertSame(main, XSystem.currentActivity);
    }
}

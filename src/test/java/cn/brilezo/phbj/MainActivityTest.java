package cn.brilezo.phbj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.solveza.android.xframe.XSystem;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startLoadsTheWebAppWithItsBridge() {
        assertEquals("http://localhost:8258", XSystem.data.get("API_URL"));
        assertNotNull(XSystem.data.get("WX_API"));
        WebView inner = (WebView) main.webView.getView();
        assertEquals("http://localhost:8258", shadowOf(inner).getLastLoadedUrl());
        assertNotNull(shadowOf(inner).getJavascriptInterface("AndroidJs"));
    }
}

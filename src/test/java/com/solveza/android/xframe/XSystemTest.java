/*
 * Checks XSystem helpers and the screens built on them under Robolectric. It covers the spare
 * XWebView kept in XSystem.data and handed to XWebActivity, and the loading overlay. It also
 * covers the md5, join, colour and compression helpers, view snapshots, XWebView's history, and
 * the NOTICE extra read at start-up. XSystem.data is a static map shared by these calls, so
 * several tests read their results from it.
 */
package com.solveza.android.xframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.brilezo.phbj.AppTest;
import cn.brilezo.phbj.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

public class XSystemTest extends AppTest {

    @Test
    public void pushXActivityOpensTheSpareWebViewOnTheAddress() {
        // Read before the push: the new screen is expected to reuse this very instance, and its
        // destruction to store a fresh one created on main.
        XWebView spare = (XWebView) XSystem.data.get("XWebView");
        XSystem.pushXActivity(main, "http://localhost:8258/x");
        // Robolectric records started intents instead of launching them, so the test builds
        // XWebActivity from the intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(XWebActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<XWebActivity> controller = Robolectric.buildActivity(XWebActivity.class, intent).setup();
        XWebActivity screen = controller.get();
        assertSame(spare, screen.webView);
        assertSame(screen.rootView, spare.getParent());
        assertEquals("http://localhost:8258/x", shadowOf((WebView) spare.getView()).getLastLoadedUrl());

        controller.pause().stop().destroy();
        XWebView next = (XWebView) XSystem.data.get("XWebView");
        assertNotSame(spare, next);
        // The replacement is expected to use main as its context, not the destroyed screen.
        assertSame(main, next.getContext());
    }

    @Test
    public void loadingIsShownAndHidden() {
        int loading = XSystem.showLoading(main);
        assertEquals("LOADING", main.findViewById(loading).findViewWithTag("LOADING").getTag());
        XSystem.hideLoading(main, loading);
        // The overlay is not removed at once; a second of looper time lets the removal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(main.findViewById(loading));
    }

    @Test
    public void md5JoinColourAndCompress() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", XSystem.md5("abc"));
        // An empty input is expected to give an empty string rather than a digest.
        assertEquals("", XSystem.md5(""));
        assertEquals("a,b,c", XSystem.join(new String[]{"a", "b", "c"}, ","));
        // Alpha 0 makes the colour fully transparent, equal to Color.TRANSPARENT.
        assertEquals(Color.TRANSPARENT, XSystem.colorIntWithHexString("#000000", 0d));

        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 300 * 300; i++) {
            // A varied pattern, so the compression has real detail to work on.
            photo.setPixel(i % 300, i / 300, Color.rgb(i * 7 % 256, i * 13 % 256, i * 29 % 256));
        }
        photo.setHasAlpha(false);
        Bitmap compressed = XSystem.compressImage(photo, 10);
        // The width stays 300, and an opaque source comes back without alpha; a source with a
        // transparent pixel keeps alpha.
        assertEquals(300, compressed.getWidth());
        assertFalse(compressed.hasAlpha());
        photo.setHasAlpha(true);
        photo.setPixel(0, 0, Color.TRANSPARENT);
        assertTrue(XSystem.compressImage(photo, 10).hasAlpha());
        // The 400x200 bitmap is expected back 200 wide.
        assertEquals(200, XSystem.compressScale(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888), 200, 50).getWidth());
    }

    @Test
    public void aViewIsDrawnOverAnOpaqueBackground() {
        View view = new View(main);
        // Laid out by hand to 10x10; a plain View draws nothing, so the pixel shows the background
        // colour passed in.
        view.layout(0, 0, 10, 10);
        assertEquals(Color.WHITE, XSystem.viewToBitmap(view, Color.WHITE).getPixel(5, 5));
    }

    @Test
    public void loadingThePreviousAddressGoesBack() {
        XWebView page = new XWebView(main);
        page.loadUrl("http://localhost:8258");
        page.loadUrl("http://localhost:8258/a");
        page.loadUrl("http://localhost:8258");
        // Loading the address before the current one is expected to step back instead of pushing,
        // leaving only the first entry.
        assertEquals(Arrays.asList("http://localhost:8258"), page.history);
    }

    @Test
    public void initReadsTheNoticeExtra() {
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("NOTICE", "1")).setup();
        // The extra "1" is expected as the int 1, and a non-numeric "x" as 0.
        assertEquals(1, XSystem.data.get("FROM_NOTICE"));
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("NOTICE", "x")).setup();
        assertEquals(0, XSystem.data.get("FROM_NOTICE"));
        assertNotNull(XSystem.currentActivity);
    }
}

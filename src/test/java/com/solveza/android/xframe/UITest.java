/*
 * Renders the app's UI pieces under Robolectric and checks their pixels, clicks and scroll
 * offsets. The pieces are SVG icons and their cache, network images, the nav bar and line rows,
 * the Swiper's timed scrolling and snapping, and the camera scan overlay. draw() forces an exact
 * measure and layout before painting into a bitmap, because a view built in a test has no parent
 * to size it. The Swiper tests advance the main looper's clock and then call computeScroll by hand
 * to read the offset reached at that moment.
 */
package com.solveza.android.xframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveza.android.xframe.camera.CameraPreview;

import cn.brilezo.phbj.AppTest;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UITest extends AppTest {

    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // ARGB_8888 keeps an alpha channel, which the transparency assertions read.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void anIconDrawnTwiceIsReadFromTheCacheTheSecondTime() {
        SVGReader.CanvasView drawn = XSystem.getIcon(main, 31, 31, "icon-camera", "#FF0000");
        // The cache key joins svg, the icon name, width, height and colour with underscores, here
        // svg_icon-camera_31_31_#FF0000.
        assertTrue(Cache.exists("svg_icon-camera_31_31_#FF0000"));
        SVGReader.CanvasView cached = XSystem.getIcon(main, 31, 31, "icon-camera", "#FF0000");
        // The second call is expected to use the cached image as a drawable, leaving getBitmap
        // null, so its pixel is read through getDrawable.
        assertNull(cached.getBitmap());
        // (15, 15) is the centre of the 31-pixel square.
        assertEquals(Color.RED, drawn.getBitmap().getPixel(15, 15));
        assertEquals(Color.RED, ((BitmapDrawable) cached.getDrawable()).getBitmap().getPixel(15, 15));
    }

    @Test
    public void pathCommandsDrawLikeTheirAbsoluteFormsAndFillsOfNoneAndCurrentColorDraw() {
        // Each pair sets relative or shorthand commands beside their absolute forms on a 1024
        // grid. l800 0 from (100,100) ends at (900,100). After Q256 0 512 512, T reflects the
        // control point to (768,1024). T after a straight L has nothing to reflect and takes the
        // current point (512,0) as its control.
        String[][] pairs = {
                {"M100,100l800 0 0 800 -800 0z", "M100 100L900 100L900 900L100 900Z"},
                {"M0 0L512 0L512 512Z m512 512 l512 0 l0 512 l-512 0z", "M0 0L512 0L512 512Z M512 512L1024 512L1024 1024L512 1024Z"},
                {"M1024 512q-512 -512 -1024 0L0 1024L1024 1024Z", "M1024 512Q512 0 0 512L0 1024L1024 1024Z"},
                {"M0 512Q256 0 512 512T1024 512L1024 1024L0 1024Z", "M0 512Q256 0 512 512Q768 1024 1024 512L1024 1024L0 1024Z"},
                {"M0 512Q256 0 512 512t512 0L1024 1024L0 1024Z", "M0 512Q256 0 512 512Q768 1024 1024 512L1024 1024L0 1024Z"},
                {"M0 512L512 0T1024 512L1024 1024L0 1024Z", "M0 512L512 0Q512 0 1024 512L1024 1024L0 1024Z"},
        };
        StringBuilder icons = new StringBuilder();
        for (int i = 0; i < pairs.length; i++) {
            // Ids a<i> and b<i> hold the two forms of pair i, so each can be rendered on its own.
            icons.append("<symbol id=\"a").append(i).append("\"><path d=\"").append(pairs[i][0]).append("\"></path></symbol>\n");
            icons.append("<symbol id=\"b").append(i).append("\"><path d=\"").append(pairs[i][1]).append("\"></path></symbol>\n");
        }
        icons.append("<symbol id=\"fills\"><path d=\"M0 0L1024 0L1024 1024L0 1024Z\" fill=\"none\"></path>")
                .append("<path d=\"M256 256L768 256L768 768L256 768Z\" fill=\"currentColor\"></path></symbol>");
        SVGReader svg = new SVGReader(main);
        svg.open(icons.toString(), null);
        for (int i = 0; i < pairs.length; i++) {
            // sameAs compares size, config and every pixel, so both forms must rasterize
            // identically at 64x64.
            assertTrue(pairs[i][0], svg.getIcon(64, 64, "a" + i).getBitmap().sameAs(svg.getIcon(64, 64, "b" + i).getBitmap()));
        }
        Bitmap fills = svg.getIcon(64, 64, "fills").getBitmap();
        // (2, 2) lies only in the fill="none" square and stays transparent. (32, 32) lies in the
        // currentColor square, 256..768 of 1024 scaled to 16..48 of 64, and is expected black when
        // no colour is given.
        assertEquals(0, Color.alpha(fills.getPixel(2, 2)));
        assertEquals(Color.BLACK, fills.getPixel(32, 32));
    }

    @Test
    public void circleCentersFollowTheRadius() {
        SVGReader svg = new SVGReader(main);
        // Centres at distance 5 from both (0,0) and (6,0): the midpoint is (3,0) and the half
        // chord 3, so the offset along the perpendicular is sqrt(25-9)=4, giving (3,4) and (3,-4).
        // The second case is the same turned a quarter.
        assertEquals("[PointF(3.0, 4.0), PointF(3.0, -4.0)]", Arrays.toString(svg.twoPRGetCircleCenter(new PointF(0, 0), new PointF(6, 0), 5)));
        assertEquals("[PointF(4.0, 3.0), PointF(-4.0, 3.0)]", Arrays.toString(svg.twoPRGetCircleCenter(new PointF(0, 0), new PointF(0, 6), 5)));
    }

    @Test
    public void anImageFromAnAddressIsCachedReadBackAndDrawnRounded() throws Exception {
        // Set beforehand so the test can tell whether an image request sends or replaces this
        // cookie.
        XSystem.data.put("API_COOKIE", "sid=api");
        String url = serveImage(40, Color.RED);
        final List<Bitmap> loaded = new ArrayList<>();
        CallBack.NetImage callback = new CallBack.NetImage() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                loaded.add(bitmap);
            }

            @Override
            public void onError(String data) {
                loaded.add(null);
            }
        };

        UI.XImageView view = new UI.XImageView(main, url, callback, 10, 0);
        // The cache file is named by the md5 of the address; waiting for it as well ensures the
        // later load can find it.
        waitUntil(() -> loaded.size() == 1 && Cache.exists(XSystem.md5(url)));
        // Before API_URL is set, the image request is expected to send no cookie and leave the
        // stored one alone.
        assertNull(cookieSeen);
        assertEquals("sid=api", XSystem.data.get("API_COOKIE"));
        // The server now returns no bytes, so a red pixel on the next load can only come from the
        // cache.
        served = new byte[0];
        new UI.XImage(url, callback);
        waitUntil(() -> loaded.size() == 2);
        assertEquals(Color.RED, loaded.get(1).getPixel(20, 20));

        Bitmap drawn = draw(view, 40, 40);
        assertEquals(Color.RED, drawn.getPixel(20, 20));
        // The corner pixel is expected fully transparent, cut away by the rounded drawing, while
        // the centre stays red.
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));

        XSystem.data.put("API_URL", echoServer());
        // Once API_URL is the echo server's address, this request is expected to send the stored
        // sid=api and store the sid=s1 it gets back.
        new UI.XImage(serveImage(40, Color.RED), callback);
        waitUntil(() -> loaded.size() == 3);
        assertEquals("sid=api", cookieSeen);
        assertEquals("sid=s1", XSystem.data.get("API_COOKIE"));
    }

    @Test
    public void navIconsAndLineParts() {
        final List<String> clicks = new ArrayList<>();
        UI.Nav nav = new UI.Nav(main, "标题", 120);
        View left = nav.leftIcon("icon-arrow-left", 48, 48, 0, 0, v -> clicks.add("left"), null);
        nav.rightIcon("icon-camera", 48, 48, 0, 0, v -> clicks.add("right"), null).performClick();
        left.performClick();
        assertEquals("标题", nav.navTitle.getText().toString());
        // The right icon is clicked first, so the recorded order is right, then left.
        assertEquals("[right, left]", clicks.toString());

        UI.Line line = new UI.Line(main, 120, Color.WHITE);
        line.setRightEnableIcon(true);
        // Enabling twice must leave a single icon; adding a view that already has a parent would
        // throw in Android.
        line.setRightEnableIcon(true);
        assertSame(line, line.getRightIcon().getParent());
        line.setRightEnableIcon(false);
        assertNull(line.getRightIcon().getParent());
        TextView value = line.setValue("v", 16, Color.BLUE);
        // A value starts disabled; setValueEditEnable(true) is expected to enable it and make it
        // focusable in touch mode.
        assertTrue(!value.isEnabled());
        line.setValueEditEnable(true);
        assertTrue(value.isEnabled() && value.isFocusableInTouchMode());
    }

    /** Three views on a 100-pixel screen, count of them to a screen. */
    private Swiper swiperOnScreen(String speed, String count) {
        // With a 100-pixel window, a page is 100 wide for one view per screen and 50 wide with
        // count 2, as the offsets in the tests show.
        XSystem.windowWidth = 100;
        HashMap<String, String> params = new HashMap<>();
        params.put("speed", speed);
        params.put("count", count);
        Swiper swiper = new Swiper(main, params, new View[]{new View(main), new View(main), new View(main)});
        main.addContentView(swiper, new RelativeLayout.LayoutParams(100, 50));
        return swiper;
    }

    private static int scrolledAfter(Swiper swiper, long millis) {
        // idleFor moves the paused main looper's clock forward and runs due tasks. computeScroll
        // is then called by hand because nothing draws the swiper, and it applies the scroller's
        // current position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        swiper.computeScroll();
        return swiper.getScrollX();
    }

    private static void touch(Swiper swiper, int action) {
        swiper.onTouchEvent(MotionEvent.obtain(0, 0, action, 40, 10, 0));
    }

    @Test
    public void theSwiperAdvancesAfterItsSpeedAndSnapsToAPage() {
        // With speed "1000", 1500 ms is expected to cover one automatic advance of one page, to
        // offset 100.
        assertEquals(100, scrolledAfter(swiperOnScreen("1000", null), 1500));

        Swiper swiped = swiperOnScreen("0", null);
        // Runs what the swiper queued while being built, before the manual scroll, so it cannot
        // move the offset afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        swiped.scrollTo(160, 0);
        touch(swiped, MotionEvent.ACTION_MOVE);
        touch(swiped, MotionEvent.ACTION_UP);
        // Released at 160 after a forward drag, the swiper is expected to snap on to the page at
        // 200, not back to 100.
        assertEquals(200, scrolledAfter(swiped, 1500));
    }

    @Test
    public void theSwiperWrapsWithSeveralViewsOnScreenAndPausesOffScreen() {
        Swiper swiper = swiperOnScreen("1000", "2");
        // With count 2, three views 50 wide span 150, so a 100-wide screen can scroll only to 50.
        // One advance reaches 50, and the next wraps to 0.
        assertEquals(50, scrolledAfter(swiper, 1500));
        assertEquals(0, scrolledAfter(swiper, 1000));

        ((ViewGroup) swiper.getParent()).removeView(swiper);
        // Off the window it is expected to hold at 0 for 2000 ms, then resume advancing once
        // re-added.
        assertEquals(0, scrolledAfter(swiper, 2000));
        main.addContentView(swiper, new RelativeLayout.LayoutParams(100, 50));
        assertEquals(50, scrolledAfter(swiper, 1500));
    }

    @Test
    public void aDragBackSnapsBackAndAnEarlierFlingDoesNotFreeALaterDrag() {
        Swiper swiper = swiperOnScreen("1000", null);
        shadowOf(Looper.getMainLooper()).idle();
        swiper.scrollTo(200, 0);
        touch(swiper, MotionEvent.ACTION_MOVE);
        swiper.scrollTo(160, 0);
        touch(swiper, MotionEvent.ACTION_MOVE);
        touch(swiper, MotionEvent.ACTION_UP);
        // The moves went from 200 to 160, a backward drag, so the release is expected to settle on
        // 100 within 500 ms.
        assertEquals(100, scrolledAfter(swiper, 500));

        touch(swiper, MotionEvent.ACTION_MOVE);
        // A move with no release after it holds the offset at 100 for 2000 ms, so the earlier
        // release does not restart automatic advancing during this drag.
        assertEquals(100, scrolledAfter(swiper, 2000));
    }

    @Test
    public void theQrScanViewDimsAroundAClearSquare() {
        Camera camera = new Camera(main, new CameraPreview(main));
        draw(camera, 300, 600);
        RelativeLayout layout = (RelativeLayout) camera.getChildAt(0);
        // Children of the inner layout: the preview at 0, the overlay at 1 and the hint text at 2.
        assertTrue(layout.getChildAt(0) instanceof CameraPreview);
        assertNotNull(((TextView) layout.getChildAt(2)).getText());

        Bitmap overlay = draw(layout.getChildAt(1), 300, 600);
        // Outside the clear square the overlay is black at alpha 191, about 75%. (150, 230) falls
        // inside the square and is fully transparent.
        assertEquals(Color.argb(191, 0, 0, 0), overlay.getPixel(10, 10));
        assertEquals(0, Color.alpha(overlay.getPixel(150, 230)));
    }
}

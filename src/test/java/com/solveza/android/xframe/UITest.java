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
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveza.android.xframe.camera.CameraPreview;

import cn.brilezo.phbj.AppTest;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UITest extends AppTest {

    private static Bitmap draw(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void anIconDrawnTwiceIsReadFromTheCacheTheSecondTime() {
        SVGReader.CanvasView drawn = XSystem.getIcon(main, 31, 31, "icon-camera", "#FF0000");
        assertTrue(Cache.exists("svg_icon-camera_31_31_#FF0000"));
        SVGReader.CanvasView cached = XSystem.getIcon(main, 31, 31, "icon-camera", "#FF0000");
        assertNull(cached.getBitmap());
        assertEquals(Color.RED, drawn.getBitmap().getPixel(15, 15));
        assertEquals(Color.RED, ((BitmapDrawable) cached.getDrawable()).getBitmap().getPixel(15, 15));
    }

    @Test
    public void anImageFromAnAddressIsCachedReadBackAndDrawnRounded() throws Exception {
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
        waitUntil(() -> loaded.size() == 1 && Cache.exists(XSystem.md5(url)));
        served = new byte[0];
        new UI.XImage(url, callback);
        waitUntil(() -> loaded.size() == 2);
        assertEquals(Color.RED, loaded.get(1).getPixel(20, 20));

        Bitmap drawn = draw(view, 40, 40);
        assertEquals(Color.RED, drawn.getPixel(20, 20));
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));
    }

    @Test
    public void navIconsAndLineParts() {
        final List<String> clicks = new ArrayList<>();
        UI.Nav nav = new UI.Nav(main, "标题", 120);
        View left = nav.leftIcon("icon-arrow-left", 48, 48, 0, 0, v -> clicks.add("left"), null);
        nav.rightIcon("icon-camera", 48, 48, 0, 0, v -> clicks.add("right"), null).performClick();
        left.performClick();
        assertEquals("标题", nav.navTitle.getText().toString());
        assertEquals("[right, left]", clicks.toString());

        UI.Line line = new UI.Line(main, 120, Color.WHITE);
        line.setRightEnableIcon(true);
        assertSame(line, line.getRightIcon().getParent());
        line.setRightEnableIcon(false);
        assertNull(line.getRightIcon().getParent());
        TextView value = line.setValue("v", 16, Color.BLUE);
        assertTrue(!value.isEnabled());
        line.setValueEditEnable(true);
        assertTrue(value.isEnabled() && value.isFocusableInTouchMode());
    }

    @Test
    public void theSwiperAdvancesAfterItsSpeedAndSnapsToAPage() {
        XSystem.windowWidth = 100;
        HashMap<String, String> params = new HashMap<>();
        params.put("speed", "1000");
        Swiper swiper = new Swiper(main, params, new View[]{new View(main), new View(main), new View(main)});
        main.addContentView(swiper, new RelativeLayout.LayoutParams(100, 50));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        swiper.computeScroll();
        assertEquals(100, swiper.getScrollX());

        params.put("speed", "0");
        Swiper swiped = new Swiper(main, params, new View[]{new View(main), new View(main), new View(main)});
        main.addContentView(swiped, new RelativeLayout.LayoutParams(100, 50));
        shadowOf(Looper.getMainLooper()).idle();
        swiped.scrollTo(160, 0);
        swiped.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 10, 0));
        swiped.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        swiped.computeScroll();
        assertEquals(200, swiped.getScrollX());
    }

    @Test
    public void theQrScanViewDimsAroundAClearSquare() {
        Camera camera = new Camera(main, new CameraPreview(main));
        draw(camera, 300, 600);
        RelativeLayout layout = (RelativeLayout) camera.getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof CameraPreview);
        assertNotNull(((TextView) layout.getChildAt(2)).getText());

        Bitmap overlay = draw(layout.getChildAt(1), 300, 600);
        assertEquals(Color.argb(191, 0, 0, 0), overlay.getPixel(10, 10));
        assertEquals(0, Color.alpha(overlay.getPixel(150, 230)));
    }
}

/*
 * Static toolkit for the app: logging, delayed callbacks, color parsing, file reading, MD5 hex
 * digests, SVG icons with a bitmap cache, a full-screen loading overlay, runtime permission
 * requests, bitmap compression and keyboard control. State is shared through static fields.
 * pushActivity sets currentActivity, and getWindowSize, the keyboard methods and XWebView read it,
 * so an activity must be pushed before those calls. The data map carries the shared XWebView
 * between pushXActivity and XWebActivity. showLoading and hideLoading pair up through the returned
 * view id, and showLoading schedules its own hideLoading after five seconds.
 */
package com.solveza.android.xframe;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class XSystem {

    /**
     * Screen width in pixels. showLoading sizes its spinner from it, so it must be assigned before
     * that call or the spinner is requested at 0 by 0.
     */
    public static int windowWidth = 0;
    public static int windowHeight = 0;

    public static float windowScale = 1.0f;

    /**
     * Process-wide map shared across screens. The key "XWebView" holds the web view that
     * pushXActivity loads and XWebActivity displays.
     */
    public static HashMap<String, Object> data = new HashMap<>();

    /**
     * The activity last used to start another one through pushActivity. getWindowSize,
     * openKeyBoard, closeKeyBoard and the web view's picture chooser read it without a null check.
     */
    @SuppressLint("StaticFieldLeak")
    public static Activity currentActivity = null;


    /**
     * 输出
     *
     * @param DebugMsg
     */
    public static void print(Object DebugMsg) {
        // Delegates with no exception, so only the message is logged.
        print(DebugMsg, null);
    }

    /**
     * Logs at error level under one tag, choosing the text by type. Null and strings of only
     * spaces get fixed notices, and an Exception gets its top stack frame. A String array gets one
     * "index => value" line per element: {"a","b"} logs "0 => a" and "1 => b" on separate lines.
     * Anything else gets its toString, prefixed by ex's trace info when ex is given. Tabs or
     * newlines don't count as blank, since only spaces are removed before the emptiness test.
     */
    public static void print(Object DebugMsg, Exception ex) {

        if (DebugMsg == null) {
            Log.e("XFRAME====>", "对象为空");
        } else if (DebugMsg instanceof Exception) {
            Log.e("XFRAME====>", getTraceInfo((Exception) DebugMsg));
        } else if (DebugMsg instanceof String[]) {

            String[] list = (String[]) DebugMsg;

            String output = "";

            int index = 0;
            for (String i : list) {

                if (index != 0) {
                    output += "\n";
                }

                output += index + " => " + i;

                index++;
            }
            Log.e("XFRAME====>", output);
        } else if (DebugMsg instanceof String && ((String) DebugMsg).replaceAll(" ", "").isEmpty()) {
            Log.e("XFRAME====>", "空字符串");
        } else {
            Log.e("XFRAME====>", (ex != null ? getTraceInfo(ex) : "") + DebugMsg.toString());
        }
    }

    /**
     * Describes only the innermost frame (file, class, method, line) plus the exception text with
     * the "java.lang.Exception" prefix stripped. Returns null when the exception has no recorded
     * stack.
     */
    private static String getTraceInfo(Exception e) {

        StackTraceElement[] trace = e.getStackTrace();
        if (trace == null || trace.length == 0) {
            return null;
        }

        return "文件: " + trace[0].getFileName() + " " + trace[0].getClassName() + "." + trace[0].getMethodName() + "() " + trace[0].getLineNumber() + "行\n内容: " + e.toString().replace("java.lang.Exception", "");
    }


    /**
     * 延时执行
     *
     * @param delayMillis
     * @param callback
     */
    public static void delay(long delayMillis, final CallBack.Default callback) {

        // The Handler binds to the calling thread's Looper. This must therefore be called from a
        // thread that has one, normally the main thread, and the callback then runs on that
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.run();
            }
        }, delayMillis);
    }


    /**
     * @param hexString 16进制色值
     * @param alpha     0.0-1.0
     * @return 颜色
     */
    public static int colorIntWithHexString(String hexString, Double alpha) {
        // Expects a form like "#RRGGBB", and the alpha byte is inserted right after '#'. For
        // "#ffffff" with 0.3, round(76.5) is 77, hex "4D", giving "#4DFFFFFF". Alpha must stay
        // within 0.0-1.0 so it formats as exactly two hex digits.
        String cString = hexString.trim().toUpperCase();

        String aHex = String.format("%02X", (int) Math.round(alpha * 255));

        // replace acts on every '#', so the input must carry exactly one.
        return Color.parseColor(cString.replace("#", "#" + aHex));

    }

    public static int colorIntWithHexString(String hexString) {
        return colorIntWithHexString(hexString, 1d);
    }

    /**
     * @return 屏幕尺寸 x y
     */
    public static int[] getWindowSize() {
        // Reads the metrics of currentActivity, so that field must be set. Returns {width, height}
        // in pixels.
        DisplayMetrics dm = currentActivity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 跳转到新页面
     *
     * @param formObject
     * @param href
     */
    public static void pushXActivity(Object formObject, String href) {

        // Only the class of this instance matters. pushActivity starts a fresh XWebActivity from
        // it, and the page reaches that activity through the data map rather than through this
        // object.
        XWebActivity xActivity = new XWebActivity();

        // Requires a XWebView already stored under "XWebView". The URL is loaded into it before
        // the new screen exists, so the page starts loading while the activity launches.
        XWebView xWebView = (XWebView) data.get("XWebView");

        xActivity.setXWebView(xWebView);
        xWebView.loadUrl(href);

        // No params and request code 0.
        pushActivity(formObject, xActivity, null, 0);
    }

    /**
     * 跳转到新页面
     *
     * @param formObject
     * @param toActivity
     */
    public static void pushActivity(Object formObject, Activity toActivity, String[] params) {
        // Uses request code 0.
        pushActivity(formObject, toActivity, params, 0);
    }

    /**
     * Only toActivity's class is used; the instance itself is never started. params travel as the
     * "params" extra. A Fragment launches through its own startActivityForResult so results return
     * to it, and it is skipped with a log line when detached. An object that is neither Fragment
     * nor Activity does nothing. On success currentActivity becomes the launching activity.
     */
    public static void pushActivity(Object formObject, Activity toActivity, String[] params, int requestCode) {

        Intent intent = new Intent();

        intent.putExtra("params", params);

        if (formObject instanceof Fragment) {
            Fragment form = (Fragment) formObject;
            if (form.getActivity() == null) {
                XSystem.print("Fragment Activity 为空");
                return;
            }
            intent.setClass(form.getActivity(), toActivity.getClass());
            form.startActivityForResult(intent, requestCode);

            currentActivity = form.getActivity();

        } else if (formObject instanceof Activity) {
            Activity form = (Activity) formObject;
            intent.setClass(form, toActivity.getClass());
            form.startActivityForResult(intent, requestCode);

            currentActivity = form;
        }
    }


    /**
     * Reads the stream to its end in 4 KB chunks and decodes it with the platform default charset.
     * The stream is closed only on success. On an I/O error the exception is logged and an empty
     * string returned, so callers can't tell a failed read from an empty stream.
     */
    public static String getFileStream(InputStream inputStream) {

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            byte[] buffer = new byte[4096];

            for (int length; (length = inputStream.read(buffer)) != -1; ) {
                out.write(buffer, 0, length);
            }

            inputStream.close();

            return new String(out.toByteArray());

        } catch (IOException e) {
            XSystem.print(e);

            return "";
        }
    }

    /**
     * Concatenates the lines with their line breaks dropped, so "a\nb" comes back as "ab". A
     * missing or unreadable file is logged and gives "" or whatever was read before the failure.
     */
    public static String getFileString(String filepath) {

        File file = new File(filepath);
        BufferedReader reader = null;
        String content = "";

        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;

            while ((tempString = reader.readLine()) != null) {
                content += tempString;
            }
            reader.close();
        } catch (IOException e) {
            XSystem.print(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    XSystem.print(e1);
                }
            }
        }

        return content;

    }


    /**
     * Puts flag between elements, not after the last. Null elements become "null" via
     * String.valueOf, and an empty array gives "".
     */
    public static String join(String[] o, String flag) {
        StringBuilder str_buff = new StringBuilder();
        int len = o.length;

        for (int i = 0; i < len; i++) {
            str_buff.append(String.valueOf(o[i]));

            if (i < (len - 1)) {
                str_buff.append(flag);
            }
        }

        return str_buff.toString();
    }


    /**
     * 获取Svg读取类
     *
     * @param context
     * @param names
     * @return
     */
    public static SVGReader getSvgReader(Context context, String[] names) {
        // Opens only the listed icon names before returning the reader.
        SVGReader svg = new SVGReader(context);
        svg.open(names);
        return svg;
    }

    /**
     * 获取SVG图标
     *
     * @param context
     * @param width
     * @param height
     * @param name
     * @return
     */
    public static SVGReader.CanvasView getIcon(Context context, int width, int height, String name) {
        // Defaults the fill to black.
        return getIcon(context, width, height, name, "#000000");
    }

    /**
     * The cache key carries every input that changes the rendering, so a new size or color renders
     * and stores a separate bitmap. For example, ("icon-loading", 180, 180, "#0095f9") maps to
     * "svg_icon-loading_180_180_#0095f9". On a hit the cached bitmap is wrapped in a new
     * CanvasView; on a miss the icon is drawn from SVG and saved at quality 100. Both paths return
     * a view stretched to its bounds with wrap-content RelativeLayout params, which showLoading
     * relies on when it casts them.
     */
    public static SVGReader.CanvasView getIcon(Context context, int width, int height, String name, String fillcolor) {

        String cacheName = "svg_" + name + "_" + width + "_" + height + "_"+fillcolor;

        SVGReader.CanvasView imageView;

        if (Cache.exists(cacheName)) {
            Bitmap image = Cache.readBitmapFromAssetsFile(context, cacheName);
            imageView = new SVGReader.CanvasView(context);
            imageView.setImageBitmap(image);
        } else {
            SVGReader svg = getSvgReader(context, new String[]{name});
            imageView = svg.getIcon(width, height, name, fillcolor);
            Bitmap bitmap = imageView.getBitmap();
            Cache.writeBitmapToFile(cacheName, bitmap, 100);
        }

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        imageView.setLayoutParams(lp);

        return imageView;
    }


    /**
     * Hex MD5 of the string's bytes in the platform default charset. Null or empty input returns
     * "" rather than the digest of empty input. Each byte is masked to 0-255 and padded to two
     * digits, so a digest is 32 lowercase characters.
     */
    @NonNull
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {

                String temp = Integer.toHexString(b & 0xff);

                if (temp.length() == 1) {
                    temp = "0" + temp;
                }

                result.append(temp);
            }

            return result.toString();

        } catch (NoSuchAlgorithmException e) {

            XSystem.print(e);

            return "";
        }
    }

    /**
     * Covers the activity with a translucent white layer holding a spinning icon and returns the
     * layer's generated id for hideLoading. Returns 0 when no activity can be resolved, such as
     * for a detached Fragment. The spinner is a sixth of windowWidth on each side, e.g. 180 px for
     * a width of 1080, and turns once per second indefinitely. hideLoading is scheduled for five
     * seconds later, so a caller's own hideLoading may find nothing left.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static int showLoading(Object viewObject) {

        Activity activity = null;
        if (viewObject instanceof Fragment) {
            activity = ((Fragment) viewObject).getActivity();
        } else if (viewObject instanceof Activity) {
            activity = (Activity) viewObject;
        }

        if (activity == null) {
            return 0;
        }

        final RelativeLayout rl = new RelativeLayout(activity);

        rl.setId(View.generateViewId());

        //设置背景为透明色
        rl.setBackgroundColor(XSystem.colorIntWithHexString("#ffffff", 0.3d));

        rl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        activity.addContentView(rl, rl.getLayoutParams());

        final ImageView loading = XSystem.getIcon(activity, windowWidth / 6, windowWidth / 6, "icon-loading", "#0095f9");

        ((RelativeLayout.LayoutParams) loading.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

        rl.addView(loading);


        //定义动画
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        //设置动画属性
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);

        //ImageView启动动画
        loading.setAnimation(animation);

        loading.setTag("LOADING");


        // Returning true consumes each touch, so the screen below is blocked while the layer is
        // present.
        rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Caps the overlay's lifetime at five seconds even if the caller never hides it.
        delay(5000, new CallBack.Default() {
            @Override
            public void run() {
                hideLoading(viewObject, rl.getId());
            }
        });

        return rl.getId();

    }

    /**
     * Looks up the overlay in the same activity by the id showLoading returned and fades it to
     * transparent. It is removed from its parent only when the fade ends. An unknown id or an
     * unresolvable activity is ignored.
     */
    public static void hideLoading(Object viewObject, int loadingId) {

        Activity activity = null;
        if (viewObject instanceof Fragment) {
            activity = ((Fragment) viewObject).getActivity();
        } else if (viewObject instanceof Activity) {
            activity = (Activity) viewObject;
        }

        if (activity == null) {
            return;
        }

        final ViewGroup loading = activity.findViewById(loadingId);

        if (loading == null) {
            return;
        }

        loading.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup parent = (ViewGroup) loading.getParent();
                if (parent != null) {
                    parent.removeView(loading);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).alpha(0.0f).start();
    }


    /**
     * Android6.0权限去获取
     *
     * @param activity
     * @param perArray
     * @param passback
     */
    public static void getPermission(Activity activity, String[] perArray, int requestCode, CallBack.Permission passback) {
        // Below Android 6.0 permissions are granted at install, so onPass runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ArrayList<String> applys = new ArrayList<>();
            for (String per : perArray) {
                int permissionResult = ContextCompat.checkSelfPermission(activity, per);
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    applys.add(per);
                }
            }


            // Only missing permissions are requested. onApply fires right after the request is
            // sent, before the user answers; the answer arrives in the activity's permission
            // result callback under requestCode. onPass fires only when every permission is
            // already granted.
            if (applys.size() > 0) {
                String[] applyString = new String[applys.size()];
                for (int i = 0; i < applyString.length; i++) {
                    applyString[i] = applys.get(i);
                }

                ActivityCompat.requestPermissions(activity, applyString, requestCode);

                if (passback != null) {
                    passback.onApply();
                }
            } else {
                if (passback != null) {
                    passback.onPass();
                }
            }

        } else {
            //通过
            if (passback != null) {
                passback.onPass();
            }
        }
    }

    /**
     * 压缩图片
     * @param image
     * @param size
     * @return
     */
    public static Bitmap compressImage(Bitmap image,int size) {

        // PNG keeps transparency, and JPEG is used for opaque images. Android ignores the quality
        // value for PNG, so for images with alpha the loop below re-encodes without shrinking and
        // stops once quality reaches 1.
        Bitmap.CompressFormat compressFormat;
        if (image.hasAlpha()) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else {
            compressFormat = Bitmap.CompressFormat.JPEG;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 90;
        image.compress(compressFormat, 100, baos);
        // size is a limit in kilobytes, compared after integer division, so 50.9 KB counts as 50.
        // Quality steps through 90, 80, ... 10, then 0 is clamped to 1 for a last try. The loop
        // ends there even if the limit is still exceeded.
        while (baos.toByteArray().length / 1024 > size) {
            if (options < 1) {
                options = 1;
            }

            baos.reset();
            image.compress(compressFormat, options, baos);

            if (options == 1) {
                break;
            }

            options -= 10;
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }


    /**
     * 将指定的View保存为Bitmap
     */
    public static Bitmap viewToBitmap(View v, int bg) {


        //获取View的宽高

        int w = v.getWidth();

        // The view's current laid-out size. It must be non-zero, since createBitmap rejects a
        // width or height of 0. bg 0 leaves the bitmap transparent.
        int h = v.getHeight();

        //创建一个Bitmap

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        //创建一个以Bitmap为背景的Canvas

        Canvas c = new Canvas(bmp);

        //判断View传过来的颜色

        if (bg != 0) {

            //画布画上颜色

            c.drawColor(bg);

        }

        //按View的大小布局并绘制到画布上

        v.layout(0, 0, w, h);

        // Laid out at the origin before drawing, so the capture starts at the bitmap's top-left
        // wherever the view sits in its parent.
        v.draw(c);

        return bmp;

    }


    /**
     * Shrinks an image by decoding it with a sample size derived from the target box. Bytes above
     * 1024 KB at quality 100 are re-encoded at 80. A first decode with inJustDecodeBounds reads
     * only the dimensions. The factor comes from the width for landscape and the height for
     * portrait, truncated to an int, and a square image is never subsampled. For 4000x3000 with
     * aimWidth 1080, 4000/1080 is 3.7, so 3; the decoder rounds that down to a power of two,
     * giving 2 and a 2000x1500 result.
     */
    public static Bitmap compressScale(Bitmap image, float aimWidth, float aimHeight) {

        // 通过缩放来压缩图片, 压缩过后像素会变小,所占内存会变小
        Bitmap.CompressFormat compressFormat;
        if (image.hasAlpha()) {
            compressFormat = Bitmap.CompressFormat.PNG;
        } else {
            compressFormat = Bitmap.CompressFormat.JPEG;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(compressFormat, 100, baos);

        if ((baos.toByteArray().length / 1024) > 1024) {

            baos.reset();//重置baos即清空baos

            image.compress(compressFormat, 80, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());

        // 开始读入图片，此时把options.inJustDecodeBounds 设回true了

        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        newOpts.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        newOpts.inJustDecodeBounds = false;

        int w = newOpts.outWidth;

        int h = newOpts.outHeight;

        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可

        int be = 1;//be=1表示不缩放
        if (w > h && w > aimWidth) { //如果宽度大的话根据宽度固定大小缩放

            be = (int) (newOpts.outWidth / aimWidth);

        } else if (w < h && h > aimHeight) { //如果高度高的话根据高度固定大小缩放

            be = (int) (newOpts.outHeight / aimHeight);

        }

        if (be <= 0) {
            be = 1;
        }

        newOpts.inSampleSize = be;//设置缩放比例
        isBm = new ByteArrayInputStream(baos.toByteArray());

        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了

        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

        return bitmap;

    }

    /**
     * 打开键盘
     */

    public static void openKeyBoard(EditText view) {

        // Uses currentActivity for the input service, so it must be set. SHOW_FORCED keeps the
        // keyboard up until it is explicitly hidden.
        InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        view.setFocusable(true);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 关闭键盘
     */

    public static void closeKeyBoard() {

        // Hides the keyboard for whichever view currently has focus in currentActivity. With no
        // focused view nothing happens.
        InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        View focus = currentActivity.getCurrentFocus();

        if (focus == null) {
            return;
        }

        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

}

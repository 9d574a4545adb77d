/*
 * UI widgets built in code and sized by XSystem.windowScale: a rounded-corner image view, the
 * network image loader it uses, a settings-style row (Line) and a top navigation bar (Nav). XImage
 * checks a cache keyed by the MD5 of the URL. It reads the cached bitmap or downloads it on a
 * worker thread, then posts the result through a Handler created on the thread that built it. New
 * downloads are written back to the cache. Line and Nav position their children with
 * RelativeLayout rules and return inner views so callers can style them further.
 */
package com.solveza.android.xframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * UI组件 包含：网络图片View、Nav组件、listItem组件等
 */
public class UI {

    /** 圆角网络ImageView **/
    public static class XImageView extends AppCompatImageView {
        public XImageView(Context context) {
            super(context);
        }
        public XImageView(Context context, String url_str, final CallBack.NetImage callback,int res_id){
            super(context);
            _init(context,url_str,callback,0,res_id);
        }
        public XImageView(Context context, String url_str, final CallBack.NetImage callback,int round, int res_id){
            super(context);
            _init(context,url_str,callback,round,res_id);
        }
        /**
         * Corner radius in pixels for the clip in onDraw; 0 gives a plain rectangular clip.
         */
        private int round = 0;
        public void _init(Context context, String url_str, final CallBack.NetImage callback,int round, int res_id){
            this.round = round;
            // A local resource shows at once as a placeholder until the network bitmap replaces
            // it.
            if(res_id > 0){
                setImageResource(res_id);
            }
            if(url_str == null) return ;
            setImageUrl(url_str,callback);
        }


        /** 网络图片设置, 成功时填充 **/
        public void setImageUrl(final String url){
            setImageUrl(url,null);
        }
        public void setImageUrl(final String url, final CallBack.NetImage callback){
           // The bitmap is applied to this view before the caller's callback runs, and both run on
           // the thread whose Handler XImage captured.
           new XImage(url, new CallBack.NetImage() {
               @Override
               public void onSuccess(final Bitmap bitmap) {
                   setImageBitmap(bitmap);
                   if(callback != null) callback.onSuccess(bitmap);
               }

               @Override
               public void onError(String msg) {
                   if(callback != null) callback.onError(msg);
               }
           });
        }
        /** 图片设置 支持延迟 **/
        public void setImageBitmap(final Bitmap bm,final int delayMillis){
            // XSystem.delay defers the call by delayMillis, so a bitmap can be shown after other
            // UI work.
            XSystem.delay(delayMillis, new CallBack.Default() {
                @Override
                public void run() {
                    setImageBitmap(bm);
                }
            });
        }

        private float width,height;

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Sizes are cached here because onDraw needs them to build the clip path.
            width = getWidth();
            height = getHeight();
        }
        @Override
        protected void onDraw(Canvas canvas) {
            // The clip only applies when both sides exceed the radius; otherwise the image is
            // drawn unclipped.
            if(width > round && height > round){
                Path path = new Path();
                // Traces a rounded rectangle clockwise: straight edges inset by round, joined by
                // quadratic curves whose control point is the sharp corner itself.
                path.moveTo(round, 0);
                path.lineTo(width - round, 0);
                path.quadTo(width, 0, width, round);
                path.lineTo(width, height - round);
                path.quadTo(width, height, width - round, height);
                path.lineTo(round, height);
                path.quadTo(0, height, 0, height - round);
                path.lineTo(0, round);
                path.quadTo(0, 0, round, 0);
                canvas.clipPath(path);
            }
            super.onDraw(canvas);
        }

    }

    /** 图片读取组件 **/
    public static class XImage {
        /**
         * The result is posted to a Handler tied to the calling thread's Looper, so construct this
         * on a thread that has one, such as the main thread.
         */
        public XImage(final String url_str,final CallBack.NetImage callback){
            // The cache is checked once, before the worker thread runs; the same flag decides
            // later whether to write the bitmap back.
            final Boolean exists = Cache.exists(XSystem.md5(url_str));
            // A one-element array lets the worker thread hand the bitmap to the runnable, since
            // captured locals must be final.
            final Bitmap[] resp = new Bitmap[1];
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // 获取到了数据
                    if(resp[0] != null){
                        // A null bitmap covers cache misses, non-200 replies, IO errors and
                        // undecodable data alike, all reported as one error message.
                        if(callback != null) callback.onSuccess(resp[0]);
                    }else{
                        if(callback != null) callback.onError("图片加载错误");
                    }
                    // 如果数据不是来源于缓存则写入到缓存
                    if(!exists){
                        // The cache write runs on a separate thread so the posting thread is not
                        // blocked by disk IO.
                        new Thread(){
                            public void run(){
                                // The key is the MD5 of the URL, matching the lookup above; 50 is
                                // passed through to Cache unchanged.
                                Cache.writeBitmapToFile(XSystem.md5(url_str),resp[0],50);
                            }
                        }.start();
                    }
                }
            };

            new Thread(){
                public void run(){
                    if(exists){
                        resp[0] = Cache.readBitmapFromAssetsFile(XSystem.currentActivity,XSystem.md5(url_str));
                    }else{
                        try {
                            URL url = new URL(url_str);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("GET");
                            // The 10-second limit covers connecting only; reading the body has no
                            // timeout set here.
                            conn.setConnectTimeout(10000);
                            // 会话 Cookie 只发给接口服务器, 也只收它设的
                            boolean apiHost = url.getAuthority().equals(Uri.parse(String.valueOf(XSystem.data.get("API_URL"))).getAuthority());
                            if(apiHost && XSystem.data.get("API_COOKIE") != null){
                                conn.setRequestProperty("Cookie",String.valueOf(XSystem.data.get("API_COOKIE")));
                            }

                            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                // Cookies are taken only from 200 responses, and only from the API
                                // host.
                                Map<String, List<String>> cookies = conn.getHeaderFields();
                                if(apiHost && cookies.get("Set-Cookie") != null){
                                    StringBuilder cookieStr = new StringBuilder();
                                    // All Set-Cookie values are joined with semicolons, for
                                    // example "a=1" and "b=2" become "a=1;b=2", and replace the
                                    // stored value.
                                    for (String _value:cookies.get("Set-Cookie")) {
                                        cookieStr.append(_value).append(";");
                                    }
                                    // Removes the trailing separator left by the loop.
                                    cookieStr.deleteCharAt(cookieStr.length() - 1);
                                    XSystem.data.put("API_COOKIE",cookieStr.toString());
                                }

                                InputStream inputStream = conn.getInputStream();
                                resp[0] = BitmapFactory.decodeStream(inputStream);
                                // The stream is closed only on the success path; an exception
                                // while decoding skips this line and jumps to the catch.
                                inputStream.close();
                            } else {
                                // Non-200 codes leave resp[0] null, so the callback receives
                                // onError.
                                XSystem.print("服务器错误");
                            }
                        } catch (IOException e) {
                            XSystem.print(e);
                        }
                    }
                    // 主线程执行
                    handler.post(runnable);
                }
            }.start();
        }
    }

    /** Line组件 **/
    public static class Line extends RelativeLayout {
        /**
         * Builds a full-width row: the title on the left, a disabled EditText value on the right,
         * and a right arrow icon that is created but added only by setRightEnableIcon(true).
         */
        public Line(Context context, int height, int bgcolor) {
            super(context);

            setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    height
            ));
            setBackgroundColor(bgcolor);

            textView = new TextView(context);
            RelativeLayout.LayoutParams textConstraint = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT
            );
            // margin already holds 26 * windowScale here, because field initializers run before
            // the constructor body.
            textConstraint.leftMargin = margin;
            textView.setLayoutParams(textConstraint);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            addView(textView);

            // The icon is 36 * windowScale square; setRightEnableIcon uses the same figure to
            // leave room for it.
            SVGReader.CanvasView arrowright = XSystem.getIcon(context,(int)(36 * XSystem.windowScale),(int)(36 * XSystem.windowScale),"icon-arrow-right","#CCCCCC");
            // The cast relies on XSystem.getIcon returning a view that already carries
            // RelativeLayout parameters.
            RelativeLayout.LayoutParams arrowrightConstraint = (LayoutParams)arrowright.getLayoutParams();
            arrowrightConstraint.alignWithParent = true;
            arrowrightConstraint.addRule(RelativeLayout.CENTER_VERTICAL);
            arrowrightConstraint.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            arrowrightConstraint.rightMargin = margin;
            arrowright.setLayoutParams(arrowrightConstraint);
            rightIcon = arrowright;
            // A generated id lets setRightIcon give a replacement view the same id.
            rightIcon.setId(View.generateViewId());

            valueView = new EditText(context);
            // Shown as read-only text by default; setValueEditEnable turns editing on.
            valueView.setEnabled(false);
            valueView.setFocusableInTouchMode(false);
            valueView.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams valueConstraint = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT
            );
            valueConstraint.rightMargin = margin;
            valueConstraint.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            valueView.setLayoutParams(valueConstraint);
            addView(valueView);

        }

        /**
         * Changing this via setMargin affects only children positioned afterwards, not ones
         * already laid out.
         */
        private int margin = (int)(26 * XSystem.windowScale);

        public void setRightEnableIcon(boolean bool){
            RelativeLayout.LayoutParams rightEditText = (LayoutParams) valueView.getLayoutParams();
            if(bool){
                // Pushes the value left past the icon: at scale 1, 26 * 2 + 36 = 88 pixels from
                // the right edge.
                rightEditText.rightMargin = margin * 2 + (int)(36 * XSystem.windowScale);
                // The parent check avoids adding the icon twice, which a ViewGroup rejects for a
                // child that already has a parent.
                if(rightIcon.getParent() == null) addView(rightIcon);
            }else{
                rightEditText.rightMargin = margin;
                removeView(rightIcon);
            }
        }
        public void setRightIcon(ImageView icon){
            // The new icon inherits the old one's rules and margins so it lands in the same place.
            icon.setLayoutParams(rightIcon.getLayoutParams());
            int oldId = rightIcon.getId();
            // It is swapped into the row only if the old icon was showing; otherwise it appears on
            // the next setRightEnableIcon(true).
            if(rightIcon.getParent() != null){
                removeView(rightIcon);
                addView(icon);
            }
            rightIcon = icon;
            rightIcon.setId(oldId);
        }
        public ImageView getRightIcon(){
            return rightIcon;
        }

        public void setMargin(int _margin){
            margin = _margin;
        }
        public void setIcon(ImageView icon){
            // The icon must already carry RelativeLayout parameters, as views from XSystem.getIcon
            // do.
            RelativeLayout.LayoutParams iconConstraint = (LayoutParams)icon.getLayoutParams();
            iconConstraint.addRule(RelativeLayout.CENTER_VERTICAL);
            iconConstraint.leftMargin = margin;
            addView(icon);

            icon.setId(View.generateViewId());
            RelativeLayout.LayoutParams textConstraint = (LayoutParams)textView.getLayoutParams();
            // Anchors the title to the icon's right, so the title no longer starts at the left
            // margin alone.
            textConstraint.addRule(RelativeLayout.END_OF,icon.getId());
        }

        private TextView textView;

        public TextView setText(String text,int size,int color){
            textView.setText(text);
            // Sizes are doubled and scaled: size 14 at scale 1 gives 28 pixels.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,size * 2 * XSystem.windowScale);
            textView.setTextColor(color);
            return textView;
        }

        private TextView valueView;

        public TextView resetValue(){
            valueView.setText("");
            return valueView;
        }
        public TextView setValue(String text, int size, int color){
            valueView.setText(text);
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,size * 2 * XSystem.windowScale);
            valueView.setTextColor(color);
            return valueView;
        }

        public void setValueBlur(final CallBack.Default callback){
            // The callback fires when the value loses focus, which can only happen after
            // setValueEditEnable(true) makes it focusable.
            valueView.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus){
                        callback.run();
                    }
                }
            });
        }
        public void setValueEditEnable(boolean bool){
            // Both flags are set together, since an enabled field that cannot take focus from
            // touch still cannot be typed into.
            valueView.setEnabled(bool);
            valueView.setFocusableInTouchMode(bool);
        }

        public TextView getValue(){
            return valueView;
        }
        public TextView getTitle(){
            return textView;
        }
        private ImageView rightIcon;

        @Override
        public void setOnClickListener(@Nullable OnClickListener l) {
            super.setOnClickListener(l);
        }
    }

    /** 上部导航条组件 **/
    @SuppressLint("ViewConstructor")
    public static class Nav extends RelativeLayout {
        private Context context;
        public TextView navTitle;

        public Nav(Context context, String title, int height){
            super(context);

            this.context = context;
            init(title,height,"#FFFFFF");
        }
        public Nav(Context context, String title, int height, String body_bgcolor){
            super(context);

            this.context = context;
            init(title,height,body_bgcolor);
        }

        /**
         * An empty colour string leaves the background unset; any other value is parsed by
         * XSystem.colorIntWithHexString.
         */
        private void init(String title,int height,String body_bgcolor){
            if(!body_bgcolor.equals("")){
                setBackgroundColor(XSystem.colorIntWithHexString(body_bgcolor));
            }

            setLayoutParams(new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    height
            ));

            navTitle = new TextView(context);
            navTitle.setText(title);
            navTitle.setTextColor(XSystem.colorIntWithHexString("#000000"));
            // The title is 36 * windowScale pixels, black and centred both ways in the bar.
            navTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,36 * XSystem.windowScale);
            RelativeLayout.LayoutParams navTextConstraint = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            navTextConstraint.alignWithParent = true;
            navTextConstraint.addRule(RelativeLayout.CENTER_IN_PARENT);
            navTitle.setLayoutParams(navTextConstraint);
            addView(navTitle);
        }

        public ImageView leftIcon(String iconName, int width, int height){
            // The short form passes no click handler and a null fill colour to XSystem.getIcon.
            return leftIcon(iconName,width,height,0,0, null, null);
        }

        /** 左设置图标
         * @param  iconName 图标名称
         * @param  width 图标宽
         * @param  height 图标高
         * @param  left 图标偏移量
         * @param  top 图标偏移量
         * @param  callback 回调
         * @param  fillcolor 图标颜色 如：#FFFFFF
         * @return 返回 ImageView 可进行图标切换
         */
        public ImageView leftIcon(String iconName, int width, int height, int left, int top, OnClickListener callback,String fillcolor){
            ImageView leftImageView = XSystem.getIcon(context,width,height,iconName, fillcolor);
            // As in Line, the cast expects XSystem.getIcon to supply RelativeLayout parameters.
            RelativeLayout.LayoutParams iconConstraint = (LayoutParams)leftImageView.getLayoutParams();
            iconConstraint.alignWithParent = true;
            iconConstraint.addRule(RelativeLayout.CENTER_VERTICAL);
            iconConstraint.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The offsets are applied as padding, so they shift the drawing inside the icon's own
            // bounds instead of moving the view.
            leftImageView.setPadding(left,top,0,0);
            // Each call adds another view; replace an icon by changing the returned ImageView, not
            // by calling this again.
            addView(leftImageView);

            if(callback != null) leftImageView.setOnClickListener(callback);
            return leftImageView;
        }

        public ImageView rightIcon(String iconName, int width, int height){
            // Same defaults as leftIcon: no click handler and a null fill colour.
            return rightIcon(iconName,width,height,0,0, null, null);
        }
        /** 右设置图标
         * right icon set
         * @param  iconName 图标名称
         * @param  width 图标宽
         * @param  height 图标高
         * @param  right 图标偏移量
         * @param  top 图标偏移量
         * @param  callback 回调
         * @param  fillcolor 图标颜色 如：#FFFFFF
         * @return 返回 ImageView 可进行图标切换
         */
        public ImageView rightIcon(String iconName, int width, int height, int right, int top,OnClickListener callback, String fillcolor){
            ImageView rightImageView = XSystem.getIcon(context,width,height,iconName,fillcolor);
            RelativeLayout.LayoutParams iconConstraint = (LayoutParams)rightImageView.getLayoutParams();
            iconConstraint.alignWithParent = true;
            iconConstraint.addRule(RelativeLayout.CENTER_VERTICAL);
            iconConstraint.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The offset is right padding, mirroring leftIcon, so a larger value moves the drawing
            // away from the right edge.
            rightImageView.setPadding(0,top,right,0);
            addView(rightImageView);

            if(callback != null) rightImageView.setOnClickListener(callback);
            return rightImageView;
        }

    }
}

/*
 * Web view built on the SDK's WebView that tracks its own URL history, shows a thin progress line
 * and hands page events to an optional CallBack.XActivity. Every navigation started through
 * loadUrl can be vetoed by the callback, and a load of the previous URL is turned into goBack.
 * Link clicks are routed back into loadUrl while no load is pending; isLoad is raised by loadUrl
 * and cleared when a page finishes. File inputs open a photo picker after a permission check, and
 * page scripts reach postMessage through the "NativeMethod" bridge.
 */
package com.solveza.android.xframe;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

@SuppressLint("ViewConstructor")
public class XWebView extends WebView {

    /**
     * Optional listener. OnStart may cancel a load, and it also receives page start, finish and
     * back events.
     */
    public CallBack.XActivity callback;

    /**
     * Last value fetched by getCookie; empty until then.
     */
    public String cookie = "";

    /**
     * A 5 px line across the top whose x offset shows load progress.
     */
    public View progressbar;


    /**
     * Pending single-file upload callback, held between choosePicture and the picker's result or
     * cancellation.
     */
    public ValueCallback<Uri> mUploadMessage;


    /**
     * Needs XSystem.currentActivity set, since the progress line is sized from getWindowSize.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public XWebView(Activity activity) {
        super(activity);
        WebSettings settings = getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true); //用于填充H5的本地存储

        settings.setDefaultTextEncodingName("UTF-8");


        // Exposes this object to page scripts under the name NativeMethod.
        this.addJavascriptInterface(this, "NativeMethod");

        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (callback != null) {
                    callback.OnStarted(view, url);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                if (callback != null) {
                    callback.OnFinished(view, url);
                }

                super.onPageFinished(view, url);

                // A finished page ends the pending load, which re-enables link routing in
                // shouldOverrideUrlLoading, and clears the back flag.
                isLoad = false;
                isBack = false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest, Bundle bundle) {

                // Records the latest request and the default response. Returning null lets the
                // view load the resource itself.
                request = webResourceRequest;

                response = super.shouldInterceptRequest(webView, webResourceRequest, bundle);

                return null;
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // While no load is pending, a clicked link is sent through loadUrl so the callback
                // and history see it. During a load the view handles the link directly.
                if (!isLoad) {
                    loadUrl(url);
                    return true;
                }

                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
                XSystem.print("请求错误");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                XSystem.print("SSL报错");
            }

        });

        final int[] windowSize = XSystem.getWindowSize();

        progressbar = new View(getContext());

        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(windowSize[0], 5);

        final int maxWidth = windowSize[0];
        progressbar.setBackgroundColor(XSystem.colorIntWithHexString("#000000"));
        // Zero-duration move that parks the line one full width to the left, off screen.
        ObjectAnimator.ofFloat(progressbar, "x", progressbar.getX(), -maxWidth).setDuration(0).start();
        addView(progressbar, vlp);

        this.setWebChromeClient(new MyWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                if (newProgress < 100) {
                    progressbar.setVisibility(View.VISIBLE);
                }

                // Slides the line so that progress p leaves (100 - p)% of it hidden. With a 1080
                // px width at 40, x goes to -648 and 432 px show; integer math truncates the
                // offset.
                ObjectAnimator.ofFloat(progressbar, "x", progressbar.getX(), -(100 - newProgress) * maxWidth / 100).setDuration(200).start();

                // On completion it waits 500 ms, fades out over 200 ms, then hides the line and
                // restores full alpha so the next load starts visible.
                if (newProgress == 100) {

                    XSystem.delay(500, new CallBack.Default() {
                        @Override
                        public void run() {
                            progressbar.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    progressbar.setVisibility(View.GONE);
                                    progressbar.setAlpha(1f);
                                }
                            });
                        }
                    });
                }
            }
        });

    }

    /**
     * True from loadUrl until the page finishes.
     */
    private boolean isLoad = false;

    /**
     * The callback's OnStart can cancel the load by returning false. The history list is created
     * on first use. Loading the URL just before the current one counts as going back: with history
     * [A, B], loading A calls goBack and leaves [A] instead of growing to [A, B, A].
     */
    @Override
    public void loadUrl(String s) {

        if (callback != null) {
            if (!callback.OnStart(this, s)) {
                return;
            }
        }

        if (history == null) {
            history = new ArrayList<>();
        }

        if (history.size() > 1 && history.get(history.size() - 2).equals(s)) {
            goBack();
            return;
        }

        history.add(s);

        isLoad = true;

        super.loadUrl(s);
    }

    public boolean isBack = false;
    /**
     * URLs in load order, with the last entry as the current page; created by the first loadUrl.
     */
    public ArrayList<String> history;

    /**
     * Expects history to exist, which takes a prior loadUrl. The callback hears the page being
     * returned to, then the current entry is dropped before the view's own back navigation.
     */
    @Override
    public void goBack() {

        if (history.size() > 1) {

            if (callback != null) {
                callback.onBack(XWebView.this, history.get(history.size() - 2));
            }

        }

        if (history.size() > 0) {
            history.remove(history.size() - 1);
        }

        isBack = true;

        super.goBack();
    }

    /**
     * Reads the shared cookie store for url and caches the result in cookie.
     */
    public String getCookie(String url) {

        CookieManager cookieManager = CookieManager.getInstance();

        cookie = cookieManager.getCookie(url);

        return cookie;
    }


    /**
     * The back key steps back through this view's history while there is one, instead of leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Routes the legacy single-file chooser callbacks to the photo picker. The multi-file
     * onShowFileChooser path keeps its default behavior.
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
        }


        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {

            choosePicture(uploadMsg);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

            choosePicture(uploadMsg);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            choosePicture(uploadMsg);

        }


        /**
         * 打开图片选择器
         */
        private void choosePicture(ValueCallback<Uri> uploadMsg) {
            try {
                mUploadMessage = uploadMsg;

                // Camera and storage read access are checked under request code 8.
                XSystem.getPermission(XSystem.currentActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 8, new CallBack.Permission() {
                    @Override
                    public void onPass() {
                        // Allows up to 9 photos, shows the camera entry, includes GIFs and skips
                        // preview. It is launched from currentActivity with request code 233, so
                        // the selection comes back to that activity's result handling.
                        PhotoPicker.builder()
                                .setPhotoCount(9)
                                .setShowCamera(true)
                                .setShowGif(true)
                                .setPreviewEnabled(false)
                                .start(XSystem.currentActivity, 233);
                    }

                    // Permissions were only just requested, so this upload ends empty and the page
                    // must ask again once they are granted.
                    @Override
                    public void onApply() {
                        //取消上传的回调
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                });

            } catch (Exception e) {
                XSystem.print(e);
            }
        }
    }


    /**
     * Overwritten by each intercepted request.
     */
    public WebResourceRequest request;
    public WebResourceResponse response;

    /**
     * Called from page script as NativeMethod.postMessage(text); the text is only logged.
     */
    @JavascriptInterface
    public void postMessage(String jsonString) {

        XSystem.print(jsonString);

    }


}

/*
 * Full-screen activity that shows the single XWebView shared through XSystem.data, creating and
 * storing one if the map has none. When destroyed it destroys that view and stores a fresh one, so
 * the next screen started by pushXActivity finds a usable web view.
 */
package com.solveza.android.xframe;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.RelativeLayout;

public class XWebActivity extends Activity {

    protected RelativeLayout rootView;
    protected XWebView webView;

    /**
     * Keeps the map entry in step with the field.
     */
    public void setXWebView(XWebView xWebView) {
        webView = xWebView;
        XSystem.data.put("XWebView", xWebView);
    }


    /**
     * 主页面，所有的内容都在里面放
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        rootView = new RelativeLayout(this);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(rootView);

        // Reuses the view pushXActivity already loaded.
        webView = (XWebView) XSystem.data.get("XWebView");

        if (webView == null) {
            setXWebView(new XWebView(this));
        }

        if (webView != null) {
            webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            rootView.addView(webView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {

            XSystem.print("webview 即将清理");

            try {
                webView.destroy();
                // 备用 WebView 建在仍在的页面上, 不用这个已销毁的页面
                XSystem.data.put("XWebView", new XWebView(XSystem.currentActivity));
            } catch (Exception e) {
                XSystem.print(e);
            }
        }
    }
}

/*
 * Sets up the main screen. onCreate first fills the shared XSystem.data map with the API address
 * and the WeChat settings, and registers the WeChat API. It then loads the icon sheet, builds an
 * XWebView with the AndroidJs bridge, and loads getUrl(). onResume records this activity as
 * XSystem.currentActivity, which other code reads as its context. onActivityResult hands a picked
 * file to the web page's pending upload callback.
 */
package cn.brilezo.phbj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.face.FaceSdk;
import com.solveza.android.xframe.Init;
import com.solveza.android.xframe.SVGReader;
import com.solveza.android.xframe.XSystem;
import com.solveza.android.xframe.XWebView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

//主页面: 设置, 图标, 网页应用
public class MainActivity extends Init {

    /**
     * Read by onActivityResult for the pending upload callback. Subclasses such as MyWebActivity
     * inherit it, so it holds their page too.
     */
    protected XWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String appId = getString(R.string.wx_app_id);
        // Must be stored before the last line of onCreate, because the base getUrl reads the
        // address back from this map.
        XSystem.data.put("API_URL", getString(R.string.api_url));
        XSystem.data.put("WX_APP_ID", appId);
        XSystem.data.put("WX_APP_SECRET", getString(R.string.wx_app_secret));
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);
        // Bridge code can reach the registered instance through XSystem.data under the key WX_API.
        XSystem.data.put("WX_API", api);
        try {
            SVGReader.XIcon.set(XSystem.getFileStream(getAssets().open("icons.svg")));
        } catch (IOException e) {
            // A missing or unreadable icons.svg is only logged, and the screen still loads.
            XSystem.print(e);
        }

        webView = new XWebView(this);
        // Registered before loadUrl, so the first page can already call AndroidJs.
        webView.addJavascriptInterface(new AndroidJs(webView), "AndroidJs");
        setContentView(webView);
        webView.loadUrl(getUrl());
    }

    protected String getUrl() {
        // MyWebActivity overrides this to load its first params extra instead.
        return (String) XSystem.data.get("API_URL");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so focus moves back here after another screen that set itself
        // current (for example AddBankCardActivity).
        XSystem.currentActivity = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //网页选择的图片
        if (requestCode == 233 && webView.mUploadMessage != null) {
            if (resultCode != RESULT_OK || data == null) {
                webView.mUploadMessage.onReceiveValue(null);
            } else {
                // When several files come back as ClipData, only the first item's URI is passed
                // on. Otherwise the single data URI is passed.
                webView.mUploadMessage.onReceiveValue(data.getClipData() != null ? data.getClipData().getItemAt(0).getUri() : data.getData());
            }
            // Cleared so that a callback is answered once and the next chooser call starts fresh.
            webView.mUploadMessage = null;
        }
    }

    //活体检测
    public static class BaiduFace {
        public static void initLib(Activity activity) {
            FaceSdk.init(activity);
        }

        public static void start(Activity activity) {
            // The liveness screen is started for a result, with Common.CHECK_LIVE as its request
            // code.
            FaceSdk.startLiveness(activity, Common.CHECK_LIVE);
        }
    }
}

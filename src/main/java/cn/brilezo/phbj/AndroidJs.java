/*
 * Exposes methods to page JavaScript through @JavascriptInterface. Each method acts on
 * XSystem.currentActivity: opening payment intents, checking JSON responses, launching QR and card
 * screens, a liveness check, dialing support, opening web windows and sharing to WeChat. The
 * bridge keeps the XWebView it serves so checkHTML can send that view back a page. bmpToByteArray
 * and buildTransaction support sharing by shrinking the thumbnail and stamping each request.
 */
package cn.brilezo.phbj;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;

import com.longsh.optionframelibrary.OptionCenterDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.solveza.android.xframe.CallBack;
import com.solveza.android.xframe.UI;
import com.solveza.android.xframe.XSystem;
import com.solveza.android.xframe.XWebView;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *WebView javascript 调用本机接口
 */

public class AndroidJs {

    /**
     * WebView this bridge belongs to; checkHTML uses it to step back when a response reports an
     * error.
     */
    XWebView xWebView;

    public AndroidJs(XWebView xWebView) {
        this.xWebView = xWebView;
    }

    /**
     * 处理支付宝支付
     * @param payUrl
     */
    @JavascriptInterface
    public void alipay(String payUrl) {
        try {
            // Parses an intent: URI. BROWSABLE is added and component and selector are cleared, so
            // the system resolves the intent from its action and data rather than from a class
            // named in the URI.
            Intent openApp = Intent.parseUri(payUrl, Intent.URI_INTENT_SCHEME);
            openApp.addCategory(Intent.CATEGORY_BROWSABLE);
            openApp.setComponent(null);
            openApp.setSelector(null);
            XSystem.currentActivity.startActivity(openApp);
        } catch (Exception e) {
            // Parse errors and a missing handling app end up here and are only printed.
            XSystem.print(e);
        }
    }


    /**
     * 请求成功后，判断是否接口错误
     * @param body  Html Body
     */
    @JavascriptInterface
    public void checkHTML(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // Any code other than "200" steps the WebView back and shows msg and data in a dialog.
            // Non-JSON bodies, and JSON without code, msg or data, fall into the catch and are
            // only logged.
            if(!json.getString("code").equals("200")){
                final String msg = json.getString("msg");
                final String data = json.getString("data");
                // 页面从桥接线程调用, WebView 和对话框都要回到主线程
                XSystem.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xWebView.goBack();
                        Common.dialog(XSystem.currentActivity, msg, data, null);
                    }
                });
            }
        } catch (JSONException e) {
            XSystem.print("内容不是json");
        }
    }

    @JavascriptInterface
    public void toScan() {
            // Asks for camera permission; once granted, opens the QR scanner with result code
            // Common.RESULT_QrCode. onApply does nothing.
            XSystem.getPermission(XSystem.currentActivity, new String[]{Manifest.permission.CAMERA}, Common.RESULT_GET_PERMISSION, new CallBack.Permission() {
                @Override
                public void onPass() {
                    XSystem.pushActivity(XSystem.currentActivity, new CaptureActivity(), null, Common.RESULT_QrCode);
                }
                @Override
                public void onApply() {}
            });
    }

    @JavascriptInterface
    public void scanBankCard() {
        XSystem.print("添加银行卡");
        // Opens the card screen with Common.RESULT_ADD_CARD; that screen sets RESULT_OK only after
        // a successful addCard request.
        XSystem.pushActivity(XSystem.currentActivity, new AddBankCardActivity(), null, Common.RESULT_ADD_CARD);
    }

    @JavascriptInterface
    public void checkLive() {
        MainActivity.BaiduFace.initLib(XSystem.currentActivity);
        MainActivity.BaiduFace.start(XSystem.currentActivity);
    }

    @JavascriptInterface
    public void dial(final String number) {
        // The call is placed only after the user confirms the dialog and CALL_PHONE is granted; it
        // is checked again just before starting ACTION_CALL.
        Common.dialog(XSystem.currentActivity, "提示", "客服热线" + number, new CallBack.Default() {
            @Override
            public void run() {
                XSystem.getPermission(XSystem.currentActivity, new String[]{Manifest.permission.CALL_PHONE}, 0, new CallBack.Permission() {
                    @Override
                    public void onPass() {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        if (ActivityCompat.checkSelfPermission(XSystem.currentActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }

                        XSystem.currentActivity.startActivity(intent);
                    }

                    @Override
                    public void onApply() {

                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void openWindow(String url) {
        // Opens a new MyWebActivity with the URL as its only argument.
        XSystem.pushActivity(XSystem.currentActivity, new MyWebActivity(), new String[]{url});
    }

    @JavascriptInterface
    public void shareWechat(final String url,final String title,final String image,final String desc) {
        ArrayList<String> list = new ArrayList<>();
        list.add("分享给好友");
        list.add("分享到朋友圈");

        final OptionCenterDialog optionCenterDialog = new OptionCenterDialog();
        optionCenterDialog.show(XSystem.currentActivity, list);
        //添加Item监听
        optionCenterDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, final long id) {
            // 初始化一个WXWebpageObject,填写url
                WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;

            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            final WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
            wxMediaMessage.title = title;
            wxMediaMessage.description = desc;

                CallBack.Result call = new CallBack.Result() {
                    @Override
                    public void onSuccess(Object body) {
                        Bitmap bitmap = (Bitmap)body;
                        // The thumbnail is shrunk and the bitmap recycled, so each call needs a
                        // fresh bitmap. Both fallback paths decode a new launcher icon for this
                        // reason.
                        wxMediaMessage.thumbData = AndroidJs.bmpToByteArray(bitmap, true);


            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = wxMediaMessage;
            // An item id of 1 shares to the timeline; any other id sends to a chat session.
            req.scene = id == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            // 调用api接口，发送数据到微信
            IWXAPI api = (IWXAPI)XSystem.data.get("WX_API");
            api.sendReq(req);
            }
        };

        // A null image, or a failed download, falls back to the launcher icon, so a share is
        // attempted either way.
        if (image == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(XSystem.currentActivity.getResources(), R.mipmap.ic_launcher);
            call.onSuccess(bitmap);
        } else {
            new UI.XImage(image, new CallBack.NetImage() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    call.onSuccess(bitmap);
                }

                @Override
                public void onError(String error) {
                    Bitmap bitmap = BitmapFactory.decodeResource(XSystem.currentActivity.getResources(), R.mipmap.ic_launcher);
                    call.onSuccess(bitmap);
                }
            });
        }

        // The dialog closes right after the choice, while the thumbnail download may still be
        // running.
        optionCenterDialog.dismiss();
            }
        });
    }

    /**
     * Starts at quality 80 and lowers it by 10 per pass until the JPEG is at most 32768 bytes or
     * quality 0 has been tried. For example, if 80 gives 50 KB and 70 gives 30 KB, the loop stops
     * after two passes with the 70 encoding. There are at most nine passes, and the result can
     * still exceed 32 KB.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        //质量压缩
        int quality = 80;	//压缩比例0-100
        int bitmapSize = bmp.getByteCount();
        do {	//如果压缩后大于32K,继续压缩
            XSystem.print(bmp.getByteCount());
            XSystem.print(quality);
            // Clears earlier passes so the stream holds only the latest encoding.
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);//压缩
            bitmapSize = output.toByteArray().length;
            quality -= 10;
        } while ( bitmapSize > 32768 && quality >= 0 );
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, e.g. "webpage" followed by the
        // millisecond digits; a null type gives just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}

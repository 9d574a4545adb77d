/*
 * Static helpers for login state, Alipay payment and authorization, a confirmation dialog and JSON
 * API calls. Every network path goes through api. It posts to XSystem.data's API_URL plus a path,
 * checks the response code, and only then passes the parsed JSONObject to the caller's onSuccess.
 * Alipay SDK calls block, so they run on a new thread and report back to handler by message code.
 * handler then finishes whichever Activity lastContext holds. lastContext is a shared static that
 * alipayPay, alipayLogin, dialog and api each overwrite, so it points at the most recent caller.
 */
package cn.brilezo.phbj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import cn.brilezo.phbj.alipay.AuthResult;
import cn.brilezo.phbj.alipay.PayResult;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.longsh.optionframelibrary.OptionMaterialDialog;
import com.solveza.android.xframe.Cache;
import com.solveza.android.xframe.CallBack;
import com.solveza.android.xframe.Neter;
import com.solveza.android.xframe.XSystem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Common {

    /* 是否登录 */
    public static boolean isLogined() {
        // A user counts as logged in when both the username and token entries are non-null. logout
        // clears both, and the Alipay login path sets both.
        return XSystem.data.get("login.username") != null && XSystem.data.get("login.token") != null;
    }

    /* 登出 */
    public static void logout() {
        // Storing null instead of removing the keys is enough for isLogined to return false.
        XSystem.data.put("login.username", null);
        XSystem.data.put("login.token", null);
    }

    /**
     * Every code constant in this class holds a distinct number, so any of them can be told apart
     * in one switch.
     */
    public static final int RESULT_PAY_INFO = 1;

    /* 支付宝支付 */
    public static void alipayPay(final Activity activity, String nextLevel) {
        // Kept so handler can finish this Activity once the server confirms the payment.
        lastContext = activity;
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("level", nextLevel);
        api(activity, "/api/app/alipayOrder", postData, new CallBack.Net() {

            @Override
            public void onSuccess(Object body) {
                XSystem.print(body);
                try {
                    // body is the JSONObject that api produced; String.valueOf turns it back into
                    // text before it is parsed again, and the order string sits under data.
                    final String orderInfo = new JSONObject(String.valueOf(body)).getString("data");
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(activity);
                            // payV2 blocks until the Alipay flow ends, which is why it runs on its
                            // own thread; the result map is handed to handler as RESULT_ALI_PAY.
                            Map<String, String> result = alipay.payV2(orderInfo, true);

                            Message msg = new Message();
                            msg.what = RESULT_ALI_PAY;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (JSONException e) {
                    // A missing data field only logs the exception, so no payment starts and the
                    // user sees nothing.
                    XSystem.print(e);
                }
            }

            // Left empty because api has already shown an error dialog before calling onError.
            @Override
            public void onError(Object body) {
            }
        });
    }

    public static final int RESULT_LOGIN = 6;

    /* 支付宝登录 */
    public static void alipayLogin(final Activity activity) {
        lastContext = activity;
        XSystem.print("支付宝登录");
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no app handles the alipays scheme, the user is told to install Alipay and no auth
        // request is sent.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Common.dialog(activity, "登陆失败", "请先安装支付宝", null);
        } else {
            api(activity, "/api/app/alipayauth", null, new CallBack.Net() {

                @Override
                public void onSuccess(Object body) {
                    try {
                        // Unlike alipayPay, this casts the body directly to the JSONObject that
                        // api passes on success.
                        final String authInfo = ((JSONObject) body).getString("data");
                        Runnable authRunnable = new Runnable() {
                            @Override
                            public void run() {
                                AuthTask authTask = new AuthTask(activity);
                                // authV2 blocks in the same way, so its result map also travels to
                                // handler, tagged RESULT_ALI_AUTH.
                                Map<String, String> result = authTask.authV2(authInfo, true);

                                Message msg = new Message();
                                msg.what = RESULT_ALI_AUTH;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        Thread authThread = new Thread(authRunnable);
                        authThread.start();
                    } catch (JSONException e) {
                        XSystem.print(e);
                    }
                }

                @Override
                public void onError(Object body) {
                }
            });
        }
    }

    public static final int RESULT_ALI_AUTH = 2;
    public static final int RESULT_ALI_PAY = 4;

    @SuppressLint("HandlerLeak")
    public static Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            XSystem.print(msg);
            switch (msg.what) {
                case RESULT_ALI_PAY:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // Only status 9000 goes on; for any other status nothing is shown and the
                    // Activity stays open.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        final Activity lastActivity = (Activity) lastContext;
                        final int loadingId = XSystem.showLoading(lastActivity);
                        // resultInfo is passed as a String, so api posts it unchanged as the raw
                        // body instead of building a form map.
                        api(lastActivity, "/api/app/alipayNotifyByApp", resultInfo, new CallBack.Net() {

                            @Override
                            public void onSuccess(Object body) {
                                XSystem.hideLoading(lastActivity, loadingId);
                                // RESULT_OK tells the Activity that started this one that the
                                // payment went through.
                                lastActivity.setResult(Activity.RESULT_OK);
                                lastActivity.finish();
                            }

                            @Override
                            public void onError(Object body) {
                                XSystem.hideLoading(lastActivity, loadingId);
                            }
                        });
                    }
                    break;
                case RESULT_ALI_AUTH:
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String authStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(authStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        HashMap<String, Object> postData = new HashMap<>();
                        final Activity lastActivity = (Activity) lastContext;
                        final int loadingId = XSystem.showLoading(lastActivity);
                        // With an existing session the Alipay account is bound to it via the auth
                        // code; otherwise the Alipay user id is used to log in.
                        if (Common.isLogined()) { // 绑定
                            postData.put("authCode", authResult.getAuthCode());
                            api(lastActivity, "/api/app/alipayUserInfo", postData, new CallBack.Net() {

                                @Override
                                public void onSuccess(Object body) {
                                    XSystem.hideLoading(lastActivity, loadingId);
                                    try {
                                        final String nickname = ((JSONObject) body).getString("data");
                                        // The nickname from data goes back to the caller under the
                                        // callback extra.
                                        lastActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("callback", nickname));
                                        lastActivity.finish();
                                    } catch (JSONException e) {
                                        XSystem.print(e);
                                    }
                                }

                                @Override
                                public void onError(Object body) {
                                    XSystem.hideLoading(lastActivity, loadingId);
                                    XSystem.print(body);
                                }
                            });
                        } else { // 登录
                            postData.put("formValue", authResult.getUserId());
                            api(lastActivity, "/api/app/alipaylogin", postData, new CallBack.Net() {
                                @Override
                                public void onSuccess(Object body) {
                                    XSystem.hideLoading(lastActivity, loadingId);
                                    try {
                                        JSONObject data = ((JSONObject) body).getJSONObject("data");
                                        // The whole login record is cached under LOGIN_INFO, and
                                        // username and token are stored so isLogined returns true
                                        // from here on.
                                        Cache.set("LOGIN_INFO", data.toString(), 0);
                                        XSystem.data.put("login.username", data.getString("username"));
                                        XSystem.data.put("login.token", data.getString("token"));
                                        // Reads the shared lastContext again instead of the
                                        // captured Activity; the two match unless another helper
                                        // has run since.
                                        Activity lastActivity = (Activity) lastContext;
                                        // Extra callback 1 marks a login, whereas the binding path
                                        // returns a nickname string.
                                        lastActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("callback", 1));
                                        lastActivity.finish();
                                    } catch (JSONException e) {
                                        XSystem.print(e);
                                    }
                                }

                                @Override
                                public void onError(Object body) {
                                    XSystem.hideLoading(lastActivity, loadingId);
                                    XSystem.print(body);
                                }
                            });
                        }

                    } else {
                        // 其他状态值则为授权失败
                        XSystem.print ("授权失败\n" + String.format("authCode:%s", authResult.getAuthCode()));

                    }
                    break;
            }
        }
    };

    /**
     * Shows a title and message, both parsed as HTML, with one confirm button. callback runs only
     * after that button dismisses the dialog; touching outside closes it without running callback.
     * c also becomes lastContext.
     */
    public static void dialog(Context c, String title, String message, final CallBack.Default callback) {
        lastContext = c;
        final OptionMaterialDialog mMaterialDialog = new OptionMaterialDialog(c);
        mMaterialDialog.setTitle(Html.fromHtml(title))
                .setMessage(Html.fromHtml(message))
                .setPositiveButton("确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                if (callback != null)
                                    callback.run();
                            }
                        })
                .setCanceledOnTouchOutside(true)
                .show();
    }

    /* 网络请求 */
    public static void api(Activity c, final String url, final Object postData, final CallBack.Net callback) {
        // The cast selects the Context overload, so this method does not call itself.
        api((Context) c, url, postData, callback);
    }

    /**
     * Posts a form-encoded request to API_URL plus url and wraps callback so that only code 200
     * reaches callback.onSuccess, with the parsed JSONObject rather than the raw String.
     */
    public static void api(final Context c, final String url, final Object postData, final CallBack.Net callback) {
        lastContext = c;
        HashMap<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        CallBack.Net _callback = new CallBack.Net() {
            @Override
            public void onSuccess(Object body) {
                try {
                    JSONObject json = new JSONObject((String) body);
                    String code = json.getString("code");
                    // Any other code shows the server's text, and code 000001 also clears the
                    // session first. Example: {"code":"000001","data":"..."} logs out, shows data,
                    // and calls callback.onError only after the user taps confirm.
                    if (!code.equals("200")) {
                        if (code.equals("000001"))
                            logout();
                        // Code 000017 carries its text under msg; every other error code carries
                        // it under data.
                        Common.dialog(c, "请求出错", json.getString(code.equals("000017") ? "msg" : "data"), new CallBack.Default() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.onError(body);
                                    }
                                });
                    } else if (callback != null)
                        callback.onSuccess(json);
                } catch (JSONException e) {
                    // A body that is not JSON or lacks code shows a parse-failure dialog and calls
                    // onError at once, without waiting for the button.
                    XSystem.print(body);
                    Common.dialog(c, "接口请求失败", "网络返回数据解析失败", null);
                    if (callback != null)
                        callback.onError(body);
                }
            }

            @Override
            public void onError(Object body) {
                // Every transport failure is reported as a timeout, whatever the cause.
                XSystem.print(body);
                Common.dialog(c, "请求超时", "请检测请求地址是否正常", null);
                if (callback != null)
                    callback.onError(body);
            }
        };

        // postData decides the body: a HashMap becomes form fields, a String is sent as is, and
        // anything else, null included, sends an empty body.
        if (postData instanceof HashMap) {
            XSystem.print("接口：" + XSystem.data.get("API_URL") + url + "，参数：(HashMap) " + postData);
            try {/* 构建新map */
                HashMap<String, Object> post = new HashMap<>();
                // Only String keys are copied, so {"level":"3", 5:"x"} posts just level.
                for (Object key : ((HashMap) postData).keySet()) {
                    if (key instanceof String)
                        post.put((String) key, ((HashMap) postData).get(key));
                }
                Neter.post(XSystem.data.get("API_URL") + url, header, post, _callback);
            } catch(Exception e) {
                // If building or posting throws, the exception is logged and neither callback
                // method is called.
                XSystem.print(e);
            }
        } else if (postData instanceof String) {
            XSystem.print("接口：" + XSystem.data.get("API_URL") + url + "，参数：(String) " + postData);
            Neter.post(XSystem.data.get("API_URL") + url, header, (String) postData, _callback);
        } else {
            XSystem.print("接口：" + XSystem.data.get("API_URL") + url + "，参数：(NULL) " + postData);
            Neter.post(XSystem.data.get("API_URL") + url, header, "", _callback);
        }
    }

    public static final int RESULT_UP_VIP = 12;

    public static final int ALBUM_REQUEST_CODE = 9;
    public static final int CAMERA_REQUEST_CODE = 10;
    public static final int CROP_REQUEST_CODE = 11;

    public static final int RESULT_WX_AUTH = 3;
    public static final int RESULT_WX_PAY = 5;
    public static final int RESULT_GET_PERMISSION = 8;
    public static final int RESULT_VERIFY = 7;
    public static final int RESULT_CAMERA = 13;
    public static final int RESULT_USER_INFO = 14;
    public static final int RESULT_ADD_CARD = 15;
    public static final int RESULT_QrCode = 16;
    public static final int CHECK_LIVE = 17;
    /**
     * Most recent Context passed to alipayPay, alipayLogin, dialog or api. handler casts it to
     * Activity, so the last caller before a result arrives must be an Activity.
     */
    public static Context lastContext;
}

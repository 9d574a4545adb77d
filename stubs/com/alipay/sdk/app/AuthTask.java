package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's sign-in task, a sign-in service that is not rebuilt here. It answers
 * not authorised (resultStatus 6001) unless a test's own call to setUserId names the Alipay user who
 * agrees; then the result carries that user and, as the auth code, the target_id of the auth string.
 */
public class AuthTask {

    private static String userId;

    public static void setUserId(String id) {
        userId = id;
    }

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (userId == null) {
            result.put("resultStatus", "6001");
            result.put("result", "");
            return result;
        }
        String authCode = Uri.parse("?" + authInfo).getQueryParameter("target_id");
        result.put("resultStatus", "9000");
        result.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"" + authCode + "\"&user_id=\"" + userId + "\"");
        return result;
    }
}

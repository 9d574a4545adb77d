package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's payment task, a billing service that is not rebuilt here. It answers
 * unpaid (resultStatus 6001) unless a test's own call to setPaid(true) says the user pays; then the
 * result string is the order it was given, marked as paid.
 */
public class PayTask {

    private static boolean paid;

    public static void setPaid(boolean pays) {
        paid = pays;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo + "&trade_status=TRADE_SUCCESS" : "");
        result.put("memo", paid ? "" : "用户取消");
        return result;
    }
}

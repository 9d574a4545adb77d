/*
 * Parses an Alipay authorization result map. resultStatus is copied as is. The "result" string,
 * made of key=value pairs joined by '&', is scanned for result_code, auth_code and user_id. A null
 * map or a missing result leaves those fields null.
 */
package cn.brilezo.phbj.alipay;

import java.util.Map;

//支付宝授权结果, result 为 key=value&... , removeBrackets 去掉值两边的引号
public class AuthResult {
    private String resultStatus;
    private String resultCode;
    private String authCode;
    private String userId;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // Example: 'result_code="200"&auth_code="a"' with removeBrackets true gives resultCode 200
        // and authCode a.
        for (String pair : result.split("&")) {
            // Only the first '=' splits a pair, so a value may itself contain '='. Pairs without
            // any '=' are skipped.
            int index = pair.indexOf('=');
            if (index < 0) {
                continue;
            }
            String value = pair.substring(index + 1);
            // The length check stops a lone quote character, which both starts and ends with a
            // quote, from reaching substring(1, 0) and throwing.
            if (removeBrackets && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            switch (pair.substring(0, index)) {
                case "result_code":
                    resultCode = value;
                    break;
                case "auth_code":
                    authCode = value;
                    break;
                case "user_id":
                    userId = value;
                    break;
                // Unknown keys are ignored. If a key repeats, the last occurrence wins.
                default:
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getUserId() {
        return userId;
    }
}

/*
 * Loads card-bins.txt once in start, splitting each line not starting with # at its commas into a
 * prefix mapped to a bank name and a card type. It then serves all paths with one handler: the
 * body is read as a URL-encoded form, answer picks the reply by path, and a JSONException becomes
 * code 500. A reply goes out with HTTP status 200 whatever its code field says. bin takes the
 * first prefix, in file order, that the card number starts with once its spaces are removed. Order
 * and auth ids share the counter sequence, and all these maps last until the JVM ends.
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app's backend server, which can't be had here: a small in-memory HTTP server (the
 * JDK's own) on a local port. It answers the app's form posts with {"code":"200","data":…}, or a
 * refusal with another code and its message in data, computed from the request, from one account and
 * from the card-number prefixes in card-bins.txt beside this file. Reading a card photo can't be had:
 * a photo answers the number that a test's own call registered for it.
 */
public class Backend {

    static final String PHONE = "13800138000";
    static final String USERNAME = "demo";
    static final String NICKNAME = "演示用户";
    static final String ALIPAY_USER_ID = "2088000000000001";
    static final String CREDIT = "贷记卡";

    private static HttpServer server;
    private static final Map<String, String[]> bins = new LinkedHashMap<>();
    private static final Map<String, String> cards = new HashMap<>();
    private static final Map<String, String> cardPhotos = new HashMap<>();
    private static final Map<String, Boolean> orders = new HashMap<>();
    private static final Set<String> authCodes = new HashSet<>();
    private static int sequence;

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Backend.class.getResourceAsStream("card-bins.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.startsWith("#")) {
                    String[] fields = line.split(",");
                    bins.put(fields[0], new String[]{fields[1], fields[2]});
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String reply;
            try {
                reply = answer(exchange.getRequestURI().getPath(), read(exchange.getRequestBody()));
            } catch (JSONException e) {
                reply = "{\"code\":\"500\",\"data\":\"" + e.getMessage() + "\"}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** A test's own call: the card number that reading this photo (the bank_pic data URL) gives. */
    public static synchronized void registerCardPhoto(String bankPic, String cardNo) {
        cardPhotos.put(bankPic, cardNo);
    }

    static synchronized String answer(String path, String body) throws JSONException, UnsupportedEncodingException {
        Map<String, String> form = parse(body);
        switch (path) {
            case "/app/user/userMessage":
                return ok(new JSONObject().put("phone", PHONE));
            case "/app/user/queryCardInfoByCardNo": {
                String[] bin = bin(form.get("cardNo"));
                return bin == null ? refuse("无法识别的卡号") : ok(new JSONObject().put("name", bin[0]).put("type", bin[1]));
            }
            case "/app/user/addCard": {
                String cardNo = form.get("card_no");
                String[] bin = bin(cardNo);
                if (bin == null) {
                    return refuse("无法识别的卡号");
                }
                if (bin[1].equals(CREDIT) && (isEmpty(form.get("valid_date")) || isEmpty(form.get("cvv2")))) {
                    return refuse("请填写有效期和CVV码");
                }
                cards.put(cardNo, form.get("mobile"));
                return ok(new JSONObject().put("card_no", cardNo).put("bank", bin[0]).put("type", bin[1]));
            }
            case "/app/user/bankCardPic": {
                String cardNo = cardPhotos.get(form.get("bank_pic"));
                String[] bin = bin(cardNo);
                JSONObject data = new JSONObject().put("bank_card_number", cardNo == null ? JSONObject.NULL : cardNo);
                if (cardNo == null) {
                    return ok(data.put("bank_name", JSONObject.NULL).put("bank_card_type", JSONObject.NULL));
                }
                return ok(data.put("bank_name", bin == null ? "未知银行" : bin[0]).put("bank_card_type", bin == null ? "0" : bin[1].equals(CREDIT) ? "2" : "1"));
            }
            case "/api/app/alipayOrder": {
                if (isEmpty(form.get("level"))) {
                    return refuse("缺少会员等级");
                }
                String order = "O" + (++sequence);
                orders.put(order, false);
                return ok("out_trade_no=" + order + "&subject=level" + form.get("level"));
            }
            case "/api/app/alipayNotifyByApp": {
                String order = form.get("out_trade_no");
                if (!orders.containsKey(order) || !"TRADE_SUCCESS".equals(form.get("trade_status"))) {
                    return refuse("订单未支付");
                }
                orders.put(order, true);
                return ok(order);
            }
            case "/api/app/alipayauth": {
                String targetId = "T" + (++sequence);
                authCodes.add(targetId);
                return ok("apiname=com.alipay.account.auth&target_id=" + targetId);
            }
            case "/api/app/alipayUserInfo":
                return authCodes.remove(form.get("authCode")) ? ok(NICKNAME) : refuse("授权码无效");
            case "/api/app/alipaylogin":
                if (!ALIPAY_USER_ID.equals(form.get("formValue"))) {
                    return refuse("支付宝账号未绑定");
                }
                return ok(new JSONObject().put("username", USERNAME).put("token", UUID.randomUUID().toString()));
            default:
                return new JSONObject().put("code", "404").put("data", "接口不存在").toString();
        }
    }

    private static String[] bin(String cardNo) {
        for (Map.Entry<String, String[]> entry : bins.entrySet()) {
            if (cardNo != null && cardNo.replace(" ", "").startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static String ok(Object data) throws JSONException {
        return new JSONObject().put("code", "200").put("data", data).toString();
    }

    private static String refuse(String message) throws JSONException {
        return new JSONObject().put("code", "400").put("data", message).toString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parse(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                form.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"), URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

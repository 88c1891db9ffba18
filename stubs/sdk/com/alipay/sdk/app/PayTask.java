// Stand-in for the Alipay SDK's PayTask (billing stand-in): answers "cancelled by the user"
// unless a test has called setPaid(true); then it notifies the merchant's notify_url as the
// payment platform does and answers paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static final Pattern PAIR = Pattern.compile("([^&=]+)=(\"([^\"]*)\"|[^&]*)");

    private static volatile boolean paid;

    /** The activity is not used: nothing is shown while paying. */
    public PayTask(Activity activity) {
    }

    /** Test hook: true makes later payments succeed (false by default). */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * Pays the order described by {@code orderInfo} (key="value" pairs joined by &amp;). Blocks on
     * the network, so it must be called off the main thread.
     *
     * @return resultStatus ("9000" paid, "6001" cancelled, "4000" failed), memo and result
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // Without setPaid(true), every order ends as cancelled with no network call. The real
        // PayTask hands the order to Alipay and shows its payment screen.
        if (!paid) {
            return result("6001", "用户中途取消", "");
        }
        // Only notify_url, out_trade_no and total_fee are read. The order's signature is never
        // checked, unlike in the real payment flow.
        Map<String, String> order = parseOrder(orderInfo);
        String notifyUrl = order.get("notify_url");
        String outTradeNo = order.get("out_trade_no");
        String totalFee = order.get("total_fee");
        if (notifyUrl == null || outTradeNo == null || totalFee == null) {
            return result("4000", "订单支付失败", "");
        }
        try {
            // Here the client itself POSTs the trade notice to notify_url. With the real SDK,
            // Alipay's servers send that notice and the client never calls notify_url.
            if (!notifyMerchant(notifyUrl, outTradeNo, totalFee)) {
                return result("4000", "订单支付失败", "");
            }
        } catch (IOException e) {
            return result("4000", "订单支付失败", "");
        }
        return result("9000", "", orderInfo);
    }

    private static Map<String, String> parseOrder(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        if (orderInfo == null) {
            return order;
        }
        Matcher matcher = PAIR.matcher(orderInfo);
        while (matcher.find()) {
            String value = matcher.group(3) != null ? matcher.group(3) : decode(matcher.group(2));
            order.put(matcher.group(1), value);
        }
        return order;
    }

    /** POSTs the trade notice; the merchant has taken it when it answers "success". */
    private static boolean notifyMerchant(String notifyUrl, String outTradeNo, String totalFee) throws IOException {
        byte[] form = ("out_trade_no=" + encode(outTradeNo)
                + "&total_fee=" + encode(totalFee)
                + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            connection.setFixedLengthStreamingMode(form.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form);
            } finally {
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            return "success".equals(body.toString("UTF-8").trim());
        } finally {
            connection.disconnect();
        }
    }

    private static Map<String, String> result(String resultStatus, String memo, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("memo", memo);
        map.put("result", result);
        return map;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }
}

/*
 * Reads the text decoded from a QR code. When the text contains Config.DOWNLOAD_URL,
 * getQueryString returns the value of the first '&'-separated pair holding key=. matchDeposit and
 * matchBalance compare couponType with "2" and "1", and matchFreeRide checks that freeride is
 * nonempty. getCouponCode and getFreeRideCode return the raw value. Every public method except
 * getQueryString wraps its work in a try, so null input gives false or an empty string.
 */
package com.sybevex.usersinglebike.utils;

import android.text.TextUtils;

import com.sybevex.usersinglebike.config.Config;

public class QRcodeMatcher {
    public static final String COUPON_TYPE = "couponType"; // 优惠券类型参数key
    public static final String COUPON_TYPE_BALANCE = "1"; // 优惠券类型－余额
    public static final String COUPON_TYPE_DEPOSIT = "2"; // 优惠券类型－押金
    public static final String COUPON_VALUE = "couponKey"; // 优惠券数值参数key

    public static final String FREE_RIDE = "freeride"; // 免费骑行参数key

    /**
     * 匹配押金券二维码
     *
     * @param result 二维码解析出来的内容
     * @return true:是 false:否
     */
    public static boolean matchDeposit(String result) {
        boolean match = false;
        try {
            if (result.contains(Config.DOWNLOAD_URL)) {

                String couponType = getQueryString(COUPON_TYPE, result);
                // getQueryString returns "" rather than null when no pair matches, and "" never
                // equals "2", so a missing couponType gives false.
                if (TextUtils.equals(COUPON_TYPE_DEPOSIT, couponType)) {
                    match = true;
                }
            }
            else {
                match = false;
            }
        }
        catch (Exception e) {
            match = false;
        }
        return match;
    }

    /**
     * Worked example: for DOWNLOAD_URL + "?couponType=2&couponKey=AB" with key couponKey, the
     * replace leaves "couponType=2&couponKey=AB". The first pair lacks "couponKey=", so the loop
     * returns "AB" from the second.
     */
    public static String getQueryString(String key, String result) {
        if (result.contains(Config.DOWNLOAD_URL)) {
            String params = result.replace(Config.DOWNLOAD_URL + "?", "");
            String[] array = params.split("&");
            for (String p : array) {
                if (p.contains(key +"=")) {
                    return p.replace(key +"=", "");
                }
            }
        }
        return "";
    }

    /**
     * 获取优惠码
     *
     * @param result 二维码解析出来的内容
     */
    public static String getCouponCode(String result) {
        String code = "";
        try {
            code = getQueryString(COUPON_VALUE, result);
        }
        catch (Exception e) {
        }
        return code;
    }

    /**
     * 匹配余额充值二维码
     *
     * @param result 二维码解析出来的内容
     * @return true:是 false:否
     */
    public static boolean matchBalance(String result) {
        boolean match = false;
        try {
            if (result.contains(Config.DOWNLOAD_URL)) {

                String couponType = getQueryString(COUPON_TYPE, result);
                if (TextUtils.equals(COUPON_TYPE_BALANCE, couponType)) {
                    match = true;
                }
            }
            else {
                match = false;
            }
        }
        catch (Exception e) {
            match = false;
        }
        return match;
    }

    /**
     * 匹配免费骑行二维码
     *
     * @param result 二维码解析出来的内容
     * @return true:是 false:否
     */
    public static boolean matchFreeRide(String result) {
        boolean match = false;
        try {
            if (result.contains(Config.DOWNLOAD_URL)) {
                String couponCode = getQueryString(FREE_RIDE, result);
                // Any nonempty freeride value counts as a match; the value itself is not checked
                // here.
                if (!TextUtils.isEmpty(couponCode)) {
                    match = true;
                }
            }
            else {
                match = false;
            }
        }
        catch (Exception e) {
            match = false;
        }
        return match;
    }

    /**
     * 获取免费骑行码
     *
     * @param result 二维码解析出来的内容
     */
    public static String getFreeRideCode(String result) {
        String code = "";
        try {
            code = getQueryString(FREE_RIDE, result);
        }
        catch (Exception e) {
        }
        return code;
    }
}

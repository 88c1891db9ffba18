/*
 * Validates user input. The mobile and password checks use full-string regex matches that return
 * false for null, and isEmpty treats null, empty and whitespace-only text the same way.
 */
package com.sybevex.usersinglebike.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class ValidateHelper {

    // 11位手机号：1开头，第二位3-9
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    // 密码为6-16位字母或数字
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    public static boolean isMobileNum(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * trim removes only characters up to U+0020, so text made only of full-width spaces does not
     * count as empty here.
     */
    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text) || text.trim().length() == 0;
    }
}

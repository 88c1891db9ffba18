/*
 * Makes a random four-digit string from 1000 to 9999, and the current epoch time in milliseconds
 * as a decimal string.
 */
package com.sybevex.usersinglebike.utils;

import java.util.Calendar;

public class EncryptUtil {

    /**
     * 生成4位随机数
     *
     */
    public static String setFourNumber() {
        int pass = (int) (Math.random() * 9000 + 1000);
        return pass + "";
    }
    public static String getTime() {
        Calendar calendar = Calendar.getInstance();
        long mills = calendar.getTimeInMillis();
        return mills + "";
    }
}

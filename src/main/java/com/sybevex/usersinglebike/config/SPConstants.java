/*
 * Stored values are found only by these exact strings, so renaming a key loses data already saved
 * under the old name.
 */
package com.sybevex.usersinglebike.config;

/**
 * SharedPreferences 中保存数据的key
 */

public class SPConstants {
    /**
     * MessageFragment reads the literal "userid", which matches this key.
     */
    public static final String USERID = "userid";
    public static final String DEPOSIT = "deposit";
    public static final String PRACTICE_BALANCE = "practiceBalance";
    public static final String AUTH = "auth";
    public static final String USE_LEVEL = "useLevel";
    public static final String IS_DEPOSIT = "isDeposit";
    public static final String DEPOSIT_COUPON = "depositCoupon";
}

/*
 * Shared extra keys, so the sending and receiving screens spell each key identically.
 */
package com.sybevex.usersinglebike.config;

/**
 * intent 跳转时需要携带的数据的key
 */

public class IntentKeyConstant {
    public static final String userId = "userId";
    public static final String amount = "amount";
    public static final String isDeposit = "isDeposit";
}

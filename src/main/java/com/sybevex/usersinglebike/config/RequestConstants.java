package com.sybevex.usersinglebike.config;

/**
 * 关于请求部分的常量
 */

public class RequestConstants {
    /**
     * 请求中携带的 userid 的key
     */
    public static final String USER_ID = "userid" ;
}

/*
 * Holds the server base address the app connects to, picked by build type, along with fixed page
 * addresses and the logging switches that other code reads statically.
 */
package com.sybevex.usersinglebike.config;

import android.util.Log;

import com.sybevex.usersinglebike.BuildConfig;

/**
 * 程序配置信息
 */
public class Config {

    private static final String CONNECT_URL_RELEASE = "http://bike.example/index.php/Home/";
    private static final String CONNECT_URL_TEST_COUPON_0 = "http://203.0.113.60:9900/index.php/Home/";
    private static final String CONNECT_URL_TEST_COUPON_1 = "http://bike-test.example/index.php/Home/";//优惠券测试版1

    public static final boolean DEBUG = BuildConfig.DEBUG ;

    /**
     * Resolved once when the class loads. A debug build gets CONNECT_URL_TEST_COUPON_1 and any
     * other build gets CONNECT_URL_RELEASE, so CONNECT_URL_TEST_COUPON_0 is never chosen here.
     */
    public static final String CONNECT_URL = DEBUG ? CONNECT_URL_TEST_COUPON_1 : CONNECT_URL_RELEASE;
// 图片访问地址
    public static String RUL_IMAGE_PATH = "http://bike.example/";

    public static String  WEB_SERVICE = "http://bike.example/user_agreement.html" ;

    public static String DOWNLOAD_URL = "http://bike-test.example/statics/statics/app_downpage.html"; // 测试环境下载地址

    /**
     * 日志相关的配置信息
     */
    public static class LogConfig {
        /**
         * Logging follows the build flag, so it is on only in debug builds.
         */
        public static final boolean LOG_MODE = DEBUG;
        public static final int LOG_LEVEL = Log.VERBOSE;
    }
}

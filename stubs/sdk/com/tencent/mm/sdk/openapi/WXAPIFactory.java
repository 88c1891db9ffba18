// Stand-in for the WeChat SDK's WXAPIFactory (billing stand-in): the client it hands out takes
// requests but never pays; no payment result is ever delivered.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    private static volatile boolean installed = true;
    private static volatile boolean supported = true;
    private static volatile BaseReq lastRequest;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Context and app id are ignored; the SDK ties the client to them.
        return new LocalWXAPI();
    }

    /** Test hook: whether the WeChat client counts as installed (true by default). */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    /** Test hook: whether the WeChat client counts as supporting the API (true by default). */
    public static void setSupported(boolean value) {
        supported = value;
    }

    /** Test hook: the last request sent through any client, or null. */
    public static BaseReq getLastRequest() {
        return lastRequest;
    }

    private static class LocalWXAPI implements IWXAPI {

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return supported;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Kept only; the SDK hands the request to the WeChat app.
            lastRequest = req;
            return true;
        }
    }
}

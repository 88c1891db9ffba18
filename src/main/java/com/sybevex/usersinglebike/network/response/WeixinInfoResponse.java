/*
 * Gson model of a WeChat payment order reply. The data object holds the trade number and the app,
 * partner, prepay, sign, package, nonce and timestamp values as strings.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * weixin pay result response
 */
public class WeixinInfoResponse extends Response {

    public static class Data {

        @SerializedName("outTradeNo")
        public String outTradeNo;

        @SerializedName("appId")
        public String appId;

        @SerializedName("partnerId")
        public String partnerId;

        @SerializedName("prepayId")
        public String prepayId;

        @SerializedName("sign")
        public String sign;

        /**
         * Read from the key spackage under the same name. The timestamp below is kept as a string
         * as well.
         */
        @SerializedName("spackage")
        public String spackage;

        @SerializedName("noncestr")
        public String noncestr;

        @SerializedName("timeStamp")
        public String timeStamp;

    }

    @SerializedName("data")
    public Data data;
}

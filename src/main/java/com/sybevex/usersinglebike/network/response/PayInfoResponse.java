/*
 * Gson model of a payment order reply: a trade number and a payment string.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * alipay response
 */
public class PayInfoResponse extends Response {

    public static class Data {

        @SerializedName("outTradeNo")
        public String outTradeNo;

        /**
         * The alibabaStr key is read into authInfo.
         */
        @SerializedName("alibabaStr")
        public String authInfo;
    }

    @SerializedName("data")
    public Data data;
}

/*
 * Gson model whose data object carries a single message string about the payment check.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * val payment result response
 */
public class ValPayResponse extends Response {

    public static class Data {

        @SerializedName("msg")
        public String msg;
    }

    @SerializedName("data")
    public Data data;
}

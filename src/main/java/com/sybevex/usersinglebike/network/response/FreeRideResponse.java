package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * response of the request used to get the free right to ride
 */
public class FreeRideResponse extends Response {

    public static class Data {
        /**
         * These are the values of auth. A missing auth key leaves the int at 0, which reads as not
         * granted.
         */
        public static final int AUTH = 1;
        public static final int NO_AUTH = 0;

        @SerializedName("auth")
        public int auth;//是否免费骑行 ( 0未免费骑行资格 1获得免费骑行资格)
    }

    @SerializedName("data")
    public Data data;
}

/*
 * Gson model of a coupon reply. The data object holds a type and an amount as strings, and both
 * classes print their fields for logging.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * coupon response
 */
public class CouponAmountResponse extends Response {

    public static class Data {

        @SerializedName("couponType")
        public String couponType;

        @SerializedName("couponAmount")
        public String couponAmount;

        @Override
        public String toString() {
            // An absent field prints as null, for example "Data{couponAmount='null',
            // couponType='5'}".
            return "Data{" +
                    "couponAmount='" + couponAmount + '\'' +
                    ", couponType='" + couponType + '\'' +
                    '}';
        }
    }

    @SerializedName("data")
    public Data data;

    @Override
    public String toString() {
        // Includes the inherited status (held in code), message and responsetime. data is printed
        // through Data.toString, or as "null" when absent.
        return "CouponAmountResponse{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", responsetime='" + responsetime + '\'' +
                ", data=" + data +
                '}';
    }
}

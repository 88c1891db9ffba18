/*
 * Gson model of the scanned-bike lookup. The data object holds position, status, unit price,
 * expense, user id and bike serial, all as strings.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * 扫码解析二维码返回解析
 */
public class ScanInfoResponse extends Response {

    public static class Data {

        @SerializedName("latitude")
        public String latitude;

        @SerializedName("longitude")
        public String longitude;

        /**
         * Keys are renamed: bicycleStatus becomes type, carRentalUnitPrice becomes price, userId
         * becomes u_id, and bicycleSn becomes bicycleCode.
         */
        @SerializedName("bicycleStatus")
        public String type;

        @SerializedName("carRentalUnitPrice")
        public String price;

        @SerializedName("expense")
        public String expense;

        @SerializedName("userId")
        public String u_id;

        @SerializedName("bicycleSn")
        public String bicycleCode;
    }

    @SerializedName("data")
    public Data data;

}

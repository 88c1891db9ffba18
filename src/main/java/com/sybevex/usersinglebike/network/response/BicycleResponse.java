/*
 * Gson model of a bicycle list reply. Each entry holds serial, status, position, type, two time
 * strings and a name, all read as strings.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BicycleResponse extends Response {

    public static class Bicycle {

        /**
         * Constant strings to compare with bicycleType.
         */
        public static final String BICYCLE_TYPE_NORMAL = "普通单车";
        public static final String BICYCLE_TYPE_ELECTRIC = "电动单车";

        /**
         * The Java field names differ from the JSON keys (bicycleSn becomes code, bicycleStatus
         * becomes state), so renaming a field never changes what is read.
         */
        @SerializedName("bicycleSn")
        public String code;

        @SerializedName("bicycleStatus")
        public String state;

        /**
         * Coordinates arrive as strings and must be parsed before any numeric use.
         */
        @SerializedName("longitude")
        public String longitude;

        @SerializedName("latitude")
        public String latitude;

        @SerializedName("bicycleType")
        public String bicycleType;

        @SerializedName("proceedTime")
        public String proceedTime;

        @SerializedName("leaseTime")
        public String leaseTime;

        @SerializedName("name")
        public String name;
    }

    @SerializedName("data")
    public List<Bicycle> data;

}

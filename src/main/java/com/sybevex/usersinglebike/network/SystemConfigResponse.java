/*
 * Gson model of the system config reply: a list of items, each with a code, a value and a display
 * name, all strings.
 */
package com.sybevex.usersinglebike.network;

import com.google.gson.annotations.SerializedName;
import com.sybevex.usersinglebike.network.response.Response;

import java.util.List;

/**
 * get system config item interface response
 */
public class SystemConfigResponse extends Response {

    public static class Data {
        /**
         * Constant values to compare with fieldCode when picking the two bicycle deposit items out
         * of the list.
         */
        public static final String FIELD_CODE_BICYCLE_NORMAL = "ordinaryBicycleDeposit";
        public static final String FIELD_CODE_BICYCLE_ELECTRIC = "electricBicycleDeposit";

        @SerializedName("fieldCode")
        public String fieldCode;

        @SerializedName("fieldValue")
        public String fieldValue;

        @SerializedName("fieldName")
        public String fieldName;
    }

    @SerializedName("data")
    public List<Data> data;
}

/*
 * Gson model of a list of finance records, each with amounts, lease and return positions, a lease
 * time, income text and a creation time, all as strings.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GooutResponse extends Response {

    public static class Finance {

        @SerializedName("money")
        public String money;

        /**
         * Field names differ from the keys: leaseTime becomes longTime, leasePosition becomes
         * startPath, revertPosition becomes stopPath, and createTime becomes time.
         */
        @SerializedName("leaseTime")
        public String longTime;

        @SerializedName("leasePosition")
        public String startPath;

        @SerializedName("revertPosition")
        public String stopPath;

        @SerializedName("incomeContent")
        public String incomeContent;

        @SerializedName("createTime")
        public String time;

        @SerializedName("expense")
        public String expense;
    }

    @SerializedName("data")
    public List<Finance> data;
}

/*
 * Gson model of the login reply. Its data object carries the user id, balance, deposit and deposit
 * coupon, deposit flag and use level, all read as strings.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends Response {

    public static class Data {

        @SerializedName("userId")
        public String userId;

        @SerializedName("practiceBalance")
        public String practiceBalance;

        @SerializedName("deposit")
        public String deposit;

        @SerializedName("depositCoupon")
        public String depositCoupon;

        @SerializedName("isDeposit")
        public String isDeposit;

        /**
         * Read as a string here, while UserInfoResponse reads the same key as an int.
         */
        @SerializedName("useLevel")
        public String useLevel;
    }

    @SerializedName("data")
    public Data data;
}

/*
 * Gson model of the user profile reply. The data object holds name, balance, ids, host, image
 * path, phones, deposit fields, push and borrow flags as strings, and useLevel as an int.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * get UserInfo response
 */
public class UserInfoResponse extends Response {

    public static class Data {

        /**
         * Constant values to compare with useLevel. A reply without useLevel leaves the int at 0,
         * which equals USE_LEVEL_BICYCLE_NONE.
         */
        public static final int USE_LEVEL_BICYCLE_NONE = 0;
        public static final int USE_LEVEL_BICYCLE_NORMAL = 1;
        public static final int USE_LEVEL_BICYCLE_ELECTRIC = 2;

        /**
         * Several fields are renamed from their keys: userName becomes nickName, practiceBalance
         * becomes balance, imgUrl becomes imgPath, and loginPhone becomes phone.
         */
        @SerializedName("userName")
        public String nickName;

        @SerializedName("practiceBalance")
        public String balance;

        @SerializedName("userId")
        public String userId;

        @SerializedName("host")
        public String host;

        @SerializedName("imgUrl")
        public String imgPath;

        @SerializedName("loginPhone")
        public String phone;

        @SerializedName("telephone")
        public String telephone;

        @SerializedName("deposit")
        public String deposit;

        @SerializedName("depositCoupon")
        public String depositCoupon;

        @SerializedName("isDeposit")
        public String isDeposit;//1表示选择你需要交的金额交押金2表示以交押金

        /**
         * Gson matches keys case-sensitively, so only "DepositStatus" with a capital D fills this
         * field.
         */
        @SerializedName("DepositStatus")
        public String DepositStatus;

        @SerializedName("isPushed")
        public String isPushed;

        @SerializedName("isBorrowCar")
        public String isBorrowCar;

        /**
         * The only numeric field here: a number, or a numeric string such as "2", reads as 2,
         * while any other text makes parsing fail.
         */
        @SerializedName("useLevel")
        public int useLevel;
    }

    @SerializedName("data")
    public Data data;

}

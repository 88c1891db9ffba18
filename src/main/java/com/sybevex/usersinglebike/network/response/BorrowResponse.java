/*
 * Gson model whose data object carries practiceBalance and expense as strings, alongside the
 * shared status, message and responsetime.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

public class BorrowResponse extends Response {

    public static class Data {

        @SerializedName("practiceBalance")
        public String practiceBalance;

        @SerializedName("expense")
        public String expense;
    }

    @SerializedName("data")
    public Data data;
}

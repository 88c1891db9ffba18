/*
 * Gson model whose data object carries a state and a time, both read as strings.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

public class BorrowTimeRespone extends Response {

    public static class Data {

        @SerializedName("state")
        public String state;

        @SerializedName("time")
        public String time;
    }

    @SerializedName("data")
    public Data data;
}

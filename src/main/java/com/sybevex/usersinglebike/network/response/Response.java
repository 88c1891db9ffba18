/*
 * Base of every reply model here. It holds the shared status, message and responsetime keys as
 * strings.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

public class Response {

    /**
     * The JSON key status is read into code. ZuHuansFragment compares it with Constants.CODE to
     * decide whether a call succeeded.
     */
    @SerializedName("status")
    public String code;

    @SerializedName("message")
    public String message;

    @SerializedName("responsetime")
    public String responsetime;
}

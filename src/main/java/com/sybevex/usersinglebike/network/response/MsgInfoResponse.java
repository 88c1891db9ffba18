/*
 * Gson model of a message list keyed by messageId. Each item holds type, type value, content and
 * creation time as strings.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 消息接口的返回
 */
public class MsgInfoResponse extends Response {

    public static class New {

        @SerializedName("messageType")
        public String messageType;

        /**
         * messageTypeValue fills type, while messageType keeps its own name.
         */
        @SerializedName("messageTypeValue")
        public String type;

        @SerializedName("messageContent")
        public String content;

        @SerializedName("messageId")
        public String messageId;

        @SerializedName("createTime")
        public String time;
    }

    @SerializedName("data")
    public List<New> data;
}

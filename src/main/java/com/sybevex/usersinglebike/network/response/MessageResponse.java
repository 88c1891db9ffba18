/*
 * Gson model of a message list. Each message holds type, type value, content, read flag and
 * creation time as strings.
 */
package com.sybevex.usersinglebike.network.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 消息接口的返回
 */
public class MessageResponse extends Response {

    public static class Message {

        /**
         * Note the mapping: messageType fills value and messageTypeValue fills type. isRead is
         * kept as the raw string.
         */
        @SerializedName("messageType")
        public String value;

        @SerializedName("messageTypeValue")
        public String type;

        @SerializedName("messageContent")
        public String content;

        @SerializedName("isRead")
        public String isRead;

        @SerializedName("createTime")
        public String time;
    }

    @SerializedName("data")
    public List<Message> data;

}

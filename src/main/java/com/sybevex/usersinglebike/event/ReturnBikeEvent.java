package com.sybevex.usersinglebike.event;

/**
 * 还车相关事件，消息保存在静态字段中
 */

public class ReturnBikeEvent extends Event {
    /**
     * Shared by all instances. Each construction overwrites it, so getMsg returns the latest
     * message.
     */
    public static String mMsg;
    public ReturnBikeEvent(String msg){
        mMsg = msg;
    }

    public static String getMsg() {
        return mMsg;
    }
}

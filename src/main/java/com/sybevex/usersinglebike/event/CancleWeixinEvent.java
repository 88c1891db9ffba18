/*
 * Event carrying one integer about a cancelled payment. The only constructor always sets it.
 */
package com.sybevex.usersinglebike.event;

/**
 * 用来传递微信支付取消信息
 */

public class CancleWeixinEvent extends Event {
    private int cancle = 0;

    public CancleWeixinEvent(int cancle) {
        this.cancle = cancle;
    }

    public int getCancle() {
        return cancle;
    }

    public void setCancle(int cancle) {
        this.cancle = cancle;
    }
}

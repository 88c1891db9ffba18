/*
 * Extends a scan result with a coupon amount response, so subscribers to scan results can also
 * receive coupon data.
 */
package com.sybevex.usersinglebike.event;

import com.sybevex.usersinglebike.network.response.CouponAmountResponse;

/**
 * 扫描优惠券后传递优惠券结果
 */
public class ScanCouponResultEvent extends ScanResultEvent {
    public static final int TYPE_COUPON_DEPOSIT = 1;
    public static final int TYPE_COUPON_BALANCE = 2;
    public final CouponAmountResponse response;
    /**
     * Hides the inherited type. Both constructors give both fields the same value, so reads
     * through either reference agree.
     */
    public final int type;
    public ScanCouponResultEvent(ScanResultEvent scanResultEvent, CouponAmountResponse response) {
        // The inherited type is set too, for readers that hold the event as a ScanResultEvent.
        super(scanResultEvent.type, scanResultEvent.result);
        this.type = scanResultEvent.type;
        this.response = response;
        this.result = scanResultEvent.result;
    }
    /**
     * No scanned text is passed, so result stays null.
     */
    public ScanCouponResultEvent(int type, CouponAmountResponse response){
        super(type, null);
        this.type =type;
        this.response = response;
    }
}

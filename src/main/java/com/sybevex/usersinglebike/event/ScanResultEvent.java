/*
 * Event holding scanned text and an integer type naming the kind of code scanned. Types 3 to 5 are
 * defined here and 1 and 2 in ScanCouponResultEvent, so new types must avoid those values.
 */
package com.sybevex.usersinglebike.event;

public class ScanResultEvent extends Event {

    public static final int TYPE_BIKE = 3;
    public static final int TYPE_BIKE_FREE_RIDE = 4;
    //维修车辆二维码
    public static final int TYPE_REPAIR = 5;
    public String result;
    public int type;
    /**
     * Leaves result null and type 0, which matches no defined type.
     */
    public ScanResultEvent() {
    }



    public ScanResultEvent(int type, String result) {
        this.result = result;
        this.type = type;
    }

    @Override
    public String toString() {
        return "ScanResultEvent{" +
                "type=" + type +
                ", result='" + result + '\'' +
                '}';
    }
}

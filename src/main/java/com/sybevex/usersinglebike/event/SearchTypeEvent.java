/*
 * Immutable value that SearchActivity posts through EventBus; all three fields are set once in the
 * constructor. For the "1" and "2" choices, SearchActivity passes 0 for both coordinates.
 */
package com.sybevex.usersinglebike.event;

/**
 * 搜索页面的选择：address 为 "1" 表示回到当前位置，"2" 表示返回不做改变，其他为选中的地点及其经纬度
 */
public class SearchTypeEvent extends Event {
    private final String address;
    private final double lat;
    private final double lon;

    public SearchTypeEvent(String address, double lat, double lon) {
        this.address = address;
        this.lat = lat;
        this.lon = lon;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}

/*
 * Converts LatLonPoint coordinates from the search services into LatLng objects for drawing on the
 * map, and formats route length and duration as display text.
 */
package com.sybevex.usersinglebike.utils.map;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.sybevex.usersinglebike.config.Constants;

import java.util.ArrayList;
import java.util.List;

public class AMapUtil {

    public static LatLng convertToLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * Returns a new list in the same order as the input; an empty input gives an empty list.
     */
    public static ArrayList<LatLng> convertArrList(List<LatLonPoint> points) {
        ArrayList<LatLng> lineShapes = new ArrayList<>();
        for (LatLonPoint point : points) {
            lineShapes.add(convertToLatLng(point));
        }
        return lineShapes;
    }

    /**
     * 距离：1000米以内为"米"，以上为"公里"（一位小数）
     */
    public static String getFriendlyLength(int lenMeter) {
        if (lenMeter >= Constants.NUM1000) {
            // Dividing by 1000f keeps the fraction, so 1234 meters gives 1.2 followed by
            // Constants.Kilometer; %.1f uses the default locale's decimal separator.
            return String.format("%.1f", lenMeter / 1000f) + Constants.Kilometer;
        }
        return lenMeter + Constants.Meter;
    }

    /**
     * 时长：分钟，满一小时为"小时"和"分钟"
     */
    public static String getFriendlyTime(int second) {
        // minute is the integer quotient of second plus Constants.NUM59, divided by
        // Constants.NUM60, so the offset is added before the remainder is dropped; the hour form
        // splits minute again into a quotient and a remainder.
        int minute = (second + Constants.NUM59) / Constants.NUM60;
        if (minute >= Constants.NUM60) {
            return minute / Constants.NUM60 + "小时" + minute % Constants.NUM60 + "分钟";
        }
        return minute + "分钟";
    }
}

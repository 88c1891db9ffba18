// Stand-in for the AMap SDK's GeocodeSearch: geocoding both ways over a small built-in list of places.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Answers are posted to the main looper with code 1000. The places lie within about 3 km of
 * 30.2741, 120.1551; the first one is exactly there.
 */
public class GeocodeSearch {
    private static final int SUCCESS = 1000;

    private static final List<GeocodeAddress> PLACES = Collections.unmodifiableList(Arrays.asList(
            new GeocodeAddress("市民中心", new LatLonPoint(30.2741, 120.1551)),
            new GeocodeAddress("图书馆", new LatLonPoint(30.2800, 120.1480)),
            new GeocodeAddress("人民广场", new LatLonPoint(30.2690, 120.1640)),
            new GeocodeAddress("体育馆", new LatLonPoint(30.2625, 120.1430)),
            new GeocodeAddress("火车东站", new LatLonPoint(30.2870, 120.1790)),
            new GeocodeAddress("大学城", new LatLonPoint(30.2960, 120.1380))));

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The nearest place's name when it lies within the query's radius, else the coordinates as text. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        // No network request is made, unlike the AMap SDK: the answer comes from the six built-in
        // places, and the listener always gets 1000, never an error code.
        LatLonPoint point = query.getPoint();
        GeocodeAddress nearest = null;
        float nearestDistance = Float.MAX_VALUE;
        for (GeocodeAddress place : PLACES) {
            float distance = distance(point, place.getLatLonPoint());
            if (distance < nearestDistance) {
                nearest = place;
                nearestDistance = distance;
            }
        }
        String text = nearest != null && nearestDistance <= query.getRadius()
                ? nearest.getFormatAddress()
                : String.format(Locale.US, "%.5f,%.5f", point.getLatitude(), point.getLongitude());
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(text));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, SUCCESS);
                }
            }
        });
    }

    /** The places whose name contains the query's text (none for an empty text). */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        // The city is never read, and matching is a plain substring test on the built-in names,
        // where the AMap SDK asks its geocoding service.
        String name = query.getLocationName() == null ? "" : query.getLocationName().trim();
        List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
        for (GeocodeAddress place : PLACES) {
            if (name.length() > 0 && place.getFormatAddress().contains(name)) {
                found.add(place);
            }
        }
        final GeocodeResult result = new GeocodeResult(found);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, SUCCESS);
                }
            }
        });
    }

    private static float distance(LatLonPoint from, LatLonPoint to) {
        float[] results = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), results);
        return results[0];
    }
}

// Stand-in for the AMap SDK's RouteSearch: ride routes, computed as a straight ride from start to target.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Answers are posted to the main looper with code 1000. */
public class RouteSearch {
    private static final int SUCCESS = 1000;
    private static final double EARTH_RADIUS_METRES = 6371000;
    private static final double RIDE_SPEED_METRES_PER_SECOND = 15000.0 / 3600;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class RideRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        /** The mode is kept; every ride is the straight one. */
        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** One path of one step, start to target, at 15 km/h. */
    public void calculateRideRouteAsyn(RideRouteQuery query) {
        LatLonPoint start = query.fromAndTo.from;
        LatLonPoint target = query.fromAndTo.to;
        // AMap's SDK asks its route service and returns road-following steps, possibly with other
        // error codes; here the distance is the great-circle one from haversine, so points 1000 m
        // apart give a duration of round(1000 / 4.1667) = 240 s.
        float distance = (float) haversine(start, target);
        long duration = Math.round(distance / RIDE_SPEED_METRES_PER_SECOND);
        RideStep step = new RideStep(Collections.unmodifiableList(Arrays.asList(start, target)));
        List<RidePath> paths = Collections.singletonList(new RidePath(distance, duration, Collections.singletonList(step)));
        final RideRouteResult result = new RideRouteResult(start, target, paths);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRideRouteSearched(result, SUCCESS);
                }
            }
        });
    }

    private static double haversine(LatLonPoint from, LatLonPoint to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}

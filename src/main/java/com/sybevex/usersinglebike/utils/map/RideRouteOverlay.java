/*
 * Draws one ride route on an AMap. addToMap builds a single polyline from the start point through
 * every step's points to the end point and puts a node marker at each step's first point.
 * removeFromMap takes all of these off again, and zoomToSpan moves the camera to fit the route.
 * Markers and lines are kept in lists so they can be removed or shown and hidden later.
 */
package com.sybevex.usersinglebike.utils.map;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideStep;
import com.sybevex.usersinglebike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 骑行路线图层：路线的折线和每一段的节点标记
 */
public class RideRouteOverlay {

    private static final int ROUTE_COLOR = Color.parseColor("#00b150");
    private static final float ROUTE_WIDTH = 18f;
    private static final int SPAN_PADDING = 50;

    private final AMap mAMap;
    private final RidePath ridePath;
    private final LatLng startPoint;
    private final LatLng endPoint;
    /**
     * Holds the markers added by addToMap, one for each step that has points;
     * setNodeIconVisibility and removeFromMap work through this list.
     */
    private final List<Marker> stationMarkers = new ArrayList<>();
    private final List<Polyline> allPolyLines = new ArrayList<>();
    /**
     * Remembered so that markers added after setNodeIconVisibility start with the chosen
     * visibility.
     */
    private boolean nodeIconVisible = true;

    /**
     * Start and end are converted once here and shared by addToMap and zoomToSpan.
     */
    public RideRouteOverlay(Context context, AMap amap, RidePath path, LatLonPoint start, LatLonPoint end) {
        mAMap = amap;
        ridePath = path;
        startPoint = AMapUtil.convertToLatLng(start);
        endPoint = AMapUtil.convertToLatLng(end);
    }

    public void addToMap() {
        PolylineOptions line = new PolylineOptions().width(ROUTE_WIDTH).color(ROUTE_COLOR).add(startPoint);
        for (RideStep step : ridePath.getSteps()) {
            List<LatLng> points = AMapUtil.convertArrList(step.getPolyline());
            // A step with no points gets no marker and adds nothing to the line.
            if (!points.isEmpty()) {
                Marker node = mAMap.addMarker(new MarkerOptions().position(points.get(0)).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.route_node)));
                node.setVisible(nodeIconVisible);
                stationMarkers.add(node);
            }
            // Points are appended in step order after the start point, so the one line runs start,
            // step 1, step 2 and so on, then end.
            line.addAll(points);
        }
        // Each call adds a new polyline and new markers, so calling addToMap twice draws the route
        // twice; removeFromMap clears every copy.
        allPolyLines.add(mAMap.addPolyline(line.add(endPoint)));
    }

    public void removeFromMap() {
        for (Marker marker : stationMarkers) {
            marker.remove();
        }
        for (Polyline line : allPolyLines) {
            line.remove();
        }
        stationMarkers.clear();
        allPolyLines.clear();
    }

    public void zoomToSpan() {
        // Bounds are rebuilt from the path on every call rather than kept from addToMap, so
        // zooming works even if the route was never drawn.
        LatLngBounds.Builder b = LatLngBounds.builder().include(startPoint).include(endPoint);
        for (RideStep step : ridePath.getSteps()) {
            for (LatLng point : AMapUtil.convertArrList(step.getPolyline())) {
                b.include(point);
            }
        }
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(b.build(), SPAN_PADDING));
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
        for (Marker marker : stationMarkers) {
            marker.setVisible(visible);
        }
    }
}

// Stand-in for the AMap SDK's CameraUpdate: a camera move, applied by AMap.moveCamera/animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/** Either new values (null / NaN keep the current ones) or bounds to fit into the view. */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final float tilt;
    private final float bearing;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
        this.bounds = null;
        this.padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.target = null;
        this.zoom = Float.NaN;
        this.tilt = Float.NaN;
        this.bearing = Float.NaN;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds != null) {
            return fit(width, height);
        }
        return new CameraPosition(target != null ? target : current.target,
                AMap.clampZoom(Float.isNaN(zoom) ? current.zoom : zoom),
                Float.isNaN(tilt) ? current.tilt : tilt,
                Float.isNaN(bearing) ? current.bearing : bearing);
    }

    /** The largest zoom at which the bounds, plus padding on every side, fit the view; north up. */
    private CameraPosition fit(int width, int height) {
        double west = AMap.worldX(bounds.southwest.longitude, 0);
        double east = AMap.worldX(bounds.northeast.longitude, 0);
        double north = AMap.worldY(bounds.northeast.latitude, 0);
        double south = AMap.worldY(bounds.southwest.latitude, 0);
        double roomX = Math.max(1, width - 2 * padding);
        double roomY = Math.max(1, height - 2 * padding);
        double fitZoom = AMap.MAX_ZOOM;
        if (east > west) {
            fitZoom = Math.min(fitZoom, Math.log(roomX / (east - west)) / Math.log(2));
        }
        if (south > north) {
            fitZoom = Math.min(fitZoom, Math.log(roomY / (south - north)) / Math.log(2));
        }
        LatLng centre = new LatLng(AMap.latitudeAt((north + south) / 2, 0), AMap.longitudeAt((west + east) / 2, 0));
        return new CameraPosition(centre, AMap.clampZoom((float) fitZoom), 0, 0);
    }
}

// Stand-in for the AMap SDK's RegeocodeQuery: which point to name, and how far to look for a place.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    /** radius in metres; latLonType names the coordinate system and is kept. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    /**
     * Package-private here; AMap's RegeocodeQuery makes getPoint and getRadius public.
     */
    LatLonPoint getPoint() {
        return point;
    }

    float getRadius() {
        return radius;
    }
}

// Stand-in for the AMap SDK's Polyline: a line through points drawn on the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Subclassed by the map that draws it; the protected members are for that map. */
public abstract class Polyline {
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean dottedLine;

    protected Polyline(PolylineOptions options) {
        points = new ArrayList<LatLng>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
        dottedLine = options.isDottedLine();
    }

    public void remove() {
        onRemoved();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * Width, colour and dotted flag are protected here; the AMap SDK's Polyline makes their
     * getters public.
     */
    protected float getWidth() {
        return width;
    }

    protected int getColor() {
        return color;
    }

    protected boolean isDottedLine() {
        return dottedLine;
    }

    protected abstract void onRemoved();
}

// Stand-in for the AMap SDK's CircleOptions: what AMap.addCircle draws.
package com.amap.api.maps.model;

public class CircleOptions {
    private LatLng center;
    private double radius;
    private float strokeWidth = 1f;
    private int fillColor;
    private int strokeColor = 0xFF000000;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** Metres. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    /** Pixels. */
    public CircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    /**
     * The getters below are package-private here, unlike the AMap SDK's CircleOptions, where they
     * are public.
     */
    LatLng getCenter() {
        return center;
    }

    double getRadius() {
        return radius;
    }

    float getStrokeWidth() {
        return strokeWidth;
    }

    int getFillColor() {
        return fillColor;
    }

    int getStrokeColor() {
        return strokeColor;
    }
}

// Stand-in for the AMap SDK's Circle: a circle of a radius in metres drawn on the map.
package com.amap.api.maps.model;

/** Subclassed by the map that draws it; the protected members are for that map. */
public abstract class Circle {
    private LatLng center;
    private double radius;
    private final float strokeWidth;
    private final int fillColor;
    private final int strokeColor;

    protected Circle(CircleOptions options) {
        center = options.getCenter();
        radius = options.getRadius();
        strokeWidth = options.getStrokeWidth();
        fillColor = options.getFillColor();
        strokeColor = options.getStrokeColor();
    }

    public void setCenter(LatLng center) {
        this.center = center;
        onChanged();
    }

    public void setRadius(double radius) {
        this.radius = radius;
        onChanged();
    }

    public void remove() {
        onRemoved();
    }

    /**
     * The centre and radius are protected here, unlike the AMap SDK's Circle, whose getCenter and
     * getRadius apps can call.
     */
    protected LatLng getCenter() {
        return center;
    }

    protected double getRadius() {
        return radius;
    }

    protected float getStrokeWidth() {
        return strokeWidth;
    }

    protected int getFillColor() {
        return fillColor;
    }

    protected int getStrokeColor() {
        return strokeColor;
    }

    protected abstract void onChanged();

    protected abstract void onRemoved();
}

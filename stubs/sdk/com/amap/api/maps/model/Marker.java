// Stand-in for the AMap SDK's Marker: a picture pinned to a point of the map.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The marker's state. The map that owns it (com.amap.api.maps) subclasses it: the protected
 * members are how the map reads the state and hears of changes.
 */
public abstract class Marker {
    private LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;
    private final String title;
    private final String snippet;
    private Object object;
    private float rotation;
    private boolean visible = true;

    protected Marker(MarkerOptions options) {
        position = options.getPosition();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChanged();
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    /** Degrees, clockwise, about the anchor. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        onChanged();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChanged();
    }

    public void remove() {
        onRemoved();
    }

    public void showInfoWindow() {
        onShowInfoWindow();
    }

    public void hideInfoWindow() {
        onHideInfoWindow();
    }

    public String getTitle() {
        return title;
    }

    /** The icon's bitmap, or null when the options named none. */
    protected Bitmap getIconBitmap(Context context) {
        return icon == null ? null : icon.getBitmap(context);
    }

    protected float getAnchorU() {
        return anchorU;
    }

    protected float getAnchorV() {
        return anchorV;
    }

    /**
     * The snippet, rotation and visibility are protected here, while the AMap SDK's Marker lets
     * apps read them.
     */
    protected String getSnippet() {
        return snippet;
    }

    protected float getRotation() {
        return rotation;
    }

    protected boolean isVisible() {
        return visible;
    }

    protected abstract void onChanged();

    protected abstract void onRemoved();

    protected abstract void onShowInfoWindow();

    protected abstract void onHideInfoWindow();
}

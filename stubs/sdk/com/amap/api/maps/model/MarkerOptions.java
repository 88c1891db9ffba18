// Stand-in for the AMap SDK's MarkerOptions: what AMap.addMarker puts on the map.
package com.amap.api.maps.model;

/** The map copies the values when the marker is added, so one options object can serve many markers. */
public class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private boolean draggable;
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The point of the picture that sits on the position: (0, 0) top left, (1, 1) bottom right. */
    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        // The flag is stored but Marker never copies it, so markers here cannot be dragged, unlike
        // the AMap SDK, where draggable markers move after a long press.
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    LatLng getPosition() {
        return position;
    }

    BitmapDescriptor getIcon() {
        return icon;
    }

    float getAnchorU() {
        return anchorU;
    }

    float getAnchorV() {
        return anchorV;
    }

    String getTitle() {
        return title;
    }

    String getSnippet() {
        return snippet;
    }
}

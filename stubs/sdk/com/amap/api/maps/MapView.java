// Stand-in for the AMap SDK's MapView: a plain view that shows an AMap's overlays (no map tiles).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Paints a light background with the circles and polylines on it; each marker is a child ImageView,
 * its info window a child view above it. A tap calls the map-click listener and a long press the
 * map-long-click listener, with the point under the last touch-down (the centre when none).
 */
public class MapView extends FrameLayout {
    private static final int BACKGROUND = 0xFFF2EFE9;
    private static final String STATE_CAMERA = "com.amap.api.maps.MapView.camera";

    private AMap map;
    private float touchX = Float.NaN;
    private float touchY = Float.NaN;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(BACKGROUND);
        setClickable(true);
        setLongClickable(true);
    }

    /** Restores the camera that onSaveInstanceState kept. */
    public void onCreate(Bundle savedInstanceState) {
        double[] saved = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (saved != null && saved.length == 5) {
            getMap().restoreCamera(new CameraPosition(new LatLng(saved[0], saved[1]),
                    (float) saved[2], (float) saved[3], (float) saved[4]));
        }
    }

    /** Nothing runs in the background, so there is nothing to resume. */
    public void onResume() {
    }

    /** Nothing runs in the background, so there is nothing to pause. */
    public void onPause() {
    }

    /** Drops pending callbacks, deactivates the location source and clears the map. */
    public void onDestroy() {
        if (map != null) {
            map.destroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = getMap().getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[] {camera.target.latitude, camera.target.longitude,
                camera.zoom, camera.tilt, camera.bearing});
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = event.getX();
            touchY = event.getY();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return (map != null && map.dispatchMapClick(touchPointX(), touchPointY())) || handled;
    }

    @Override
    public boolean performLongClick() {
        if (map != null && map.dispatchMapLongClick(touchPointX(), touchPointY())) {
            return true;
        }
        return super.performLongClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map != null) {
            map.drawOverlays(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map != null) {
            map.layoutOverlays();
        }
    }

    private float touchPointX() {
        return Float.isNaN(touchX) ? getWidth() / 2f : touchX;
    }

    private float touchPointY() {
        return Float.isNaN(touchY) ? getHeight() / 2f : touchY;
    }
}

// Stand-in for the AMap SDK's AMap: the map controller of a MapView (overlays, camera, listeners).
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what it is given and shows it in its MapView. Projection: Web Mercator with 256-pixel tiles,
 * so a pixel covers 156543.03392 * cos(latitude) / 2^zoom metres, centred on the camera target.
 * Tilt and bearing are kept but do not turn the drawing.
 */
public class AMap {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;
    private static final double TILE_SIZE = 256;
    private static final double METRES_PER_PIXEL_AT_ZOOM_0 = 156543.03392;
    private static final double MAX_LATITUDE = 85.05112878;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        /** True consumes the click; false lets the marker's info window show. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    /** getInfoWindow gives the whole window; when it returns null, getInfoContents fills a plain frame. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<MapMarker> markers = new ArrayList<MapMarker>();
    private final List<MapCircle> circles = new ArrayList<MapCircle>();
    private final List<MapPolyline> polylines = new ArrayList<MapPolyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 15, 0, 0);

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType;
    private Location myLocation;
    private final LocationSource.OnLocationChangedListener myLocationListener =
            new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The fix is only stored. No location dot is drawn and the camera does not
                    // follow it, whatever setMyLocationType chose, unlike the AMap SDK, which
                    // shows the position and moves the camera as the type asks.
                    myLocation = location;
                }
            };

    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedListener mapLoadedListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLongClickListener mapLongClickListener;
    private boolean loadReported;

    private MapMarker infoMarker;
    private View infoWindow;

    AMap(MapView view) {
        this.view = view;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** True activates the location source (again, on every call); false deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(myLocationListener);
        } else {
            locationSource.deactivate();
        }
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The map reports itself loaded once, posted to the main looper after the first listener is set. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (listener != null && !loadReported) {
            loadReported = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mapLoadedListener != null) {
                        mapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        MapMarker marker = new MapMarker(this, options);
        markers.add(marker);
        View markerView = marker.getView();
        int index = infoWindow == null ? -1 : view.indexOfChild(infoWindow);
        view.addView(markerView, index, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        MapCircle circle = new MapCircle(this, options);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        MapPolyline polyline = new MapPolyline(this, options);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    /** Removes every marker, circle, polyline and the info window. */
    public void clear() {
        closeInfoWindow();
        for (MapMarker marker : markers) {
            view.removeView(marker.getView());
        }
        markers.clear();
        circles.clear();
        polylines.clear();
        view.invalidate();
    }

    public final void moveCamera(CameraUpdate update) {
        changeCamera(update);
    }

    /** Jumps like moveCamera; there is no animation. */
    public final void animateCamera(CameraUpdate update) {
        changeCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The markers now on the map, oldest first. */
    public List<Marker> getMapScreenMarkers() {
        // Every marker added and not removed is returned, off-screen ones included, unlike the
        // AMap SDK, which gives only the markers inside the visible area.
        return new ArrayList<Marker>(markers);
    }

    private void changeCamera(CameraUpdate update) {
        camera = update.apply(camera, sizeForFit(true), sizeForFit(false));
        refresh();
        final CameraPosition moved = camera;
        // Each update gives exactly one onCameraChange and then one onCameraChangeFinish, both
        // with the final position, posted after the camera has already jumped. The AMap SDK
        // reports intermediate positions while an animation runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(moved);
                    listener.onCameraChangeFinish(moved);
                }
            }
        });
    }

    /** The view's size, or the screen's while the view has not been laid out. */
    private int sizeForFit(boolean width) {
        int size = width ? view.getWidth() : view.getHeight();
        if (size > 0) {
            return size;
        }
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return width ? metrics.widthPixels : metrics.heightPixels;
    }

    void restoreCamera(CameraPosition position) {
        camera = position;
        refresh();
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        myLocationEnabled = false;
        clear();
    }

    void refresh() {
        view.requestLayout();
        view.invalidate();
    }

    MapView getView() {
        return view;
    }

    // ---- projection ----

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * TILE_SIZE * Math.pow(2, zoom);
    }

    static double worldY(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE_SIZE * Math.pow(2, zoom);
    }

    static double longitudeAt(double worldX, double zoom) {
        return worldX / (TILE_SIZE * Math.pow(2, zoom)) * 360 - 180;
    }

    static double latitudeAt(double worldY, double zoom) {
        double n = 2 * Math.PI * (0.5 - worldY / (TILE_SIZE * Math.pow(2, zoom)));
        return Math.toDegrees(2 * Math.atan(Math.exp(n)) - Math.PI / 2);
    }

    PointF toScreen(LatLng point) {
        double zoom = camera.zoom;
        float x = (float) (view.getWidth() / 2.0 + worldX(point.longitude, zoom) - worldX(camera.target.longitude, zoom));
        float y = (float) (view.getHeight() / 2.0 + worldY(point.latitude, zoom) - worldY(camera.target.latitude, zoom));
        return new PointF(x, y);
    }

    LatLng fromScreen(float x, float y) {
        double zoom = camera.zoom;
        double wx = worldX(camera.target.longitude, zoom) + x - view.getWidth() / 2.0;
        double wy = worldY(camera.target.latitude, zoom) + y - view.getHeight() / 2.0;
        return new LatLng(latitudeAt(wy, zoom), longitudeAt(wx, zoom));
    }

    double metresPerPixel(double latitude) {
        return METRES_PER_PIXEL_AT_ZOOM_0 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, camera.zoom);
    }

    // ---- called by MapView ----

    void drawOverlays(Canvas canvas) {
        for (MapCircle circle : circles) {
            circle.draw(canvas);
        }
        for (MapPolyline polyline : polylines) {
            polyline.draw(canvas);
        }
    }

    void layoutOverlays() {
        for (MapMarker marker : markers) {
            marker.place();
        }
        if (infoWindow != null) {
            placeInfoWindow();
        }
    }

    boolean dispatchMapClick(float x, float y) {
        if (mapClickListener == null) {
            return false;
        }
        mapClickListener.onMapClick(fromScreen(x, y));
        return true;
    }

    boolean dispatchMapLongClick(float x, float y) {
        if (mapLongClickListener == null) {
            return false;
        }
        mapLongClickListener.onMapLongClick(fromScreen(x, y));
        return true;
    }

    // ---- called by the overlays ----

    void markerClicked(MapMarker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            showInfoWindow(marker);
        }
    }

    void removeMarker(MapMarker marker) {
        if (markers.remove(marker)) {
            if (marker == infoMarker) {
                closeInfoWindow();
            }
            view.removeView(marker.getView());
        }
    }

    void removeCircle(MapCircle circle) {
        if (circles.remove(circle)) {
            view.invalidate();
        }
    }

    void removePolyline(MapPolyline polyline) {
        if (polylines.remove(polyline)) {
            view.invalidate();
        }
    }

    void showInfoWindow(final MapMarker marker) {
        if (!markers.contains(marker) || !marker.isShown()) {
            return;
        }
        closeInfoWindow();
        View window = createInfoWindow(marker);
        if (window == null) {
            return;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        infoMarker = marker;
        infoWindow = window;
        view.addView(window, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow(MapMarker marker) {
        if (marker == infoMarker) {
            closeInfoWindow();
        }
    }

    private void closeInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
        }
        infoWindow = null;
        infoMarker = null;
    }

    /** The adapter's window, or its contents in a plain frame, or the title and snippet in one. */
    private View createInfoWindow(MapMarker marker) {
        FrameLayout holder = new FrameLayout(view.getContext());
        View content = null;
        if (infoWindowAdapter != null) {
            content = infoWindowAdapter.getInfoWindow(marker);
            if (content == null) {
                content = infoWindowAdapter.getInfoContents(marker);
                frame(holder);
            }
        } else if (marker.getTitle() != null) {
            content = defaultContents(marker);
            frame(holder);
        }
        if (content == null) {
            return null;
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        holder.addView(content);
        return holder;
    }

    private void frame(FrameLayout holder) {
        float density = view.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setStroke(Math.max(1, Math.round(density)), Color.LTGRAY);
        background.setCornerRadius(4 * density);
        holder.setBackground(background);
        int padding = Math.round(8 * density);
        holder.setPadding(padding, padding, padding, padding);
    }

    private View defaultContents(MapMarker marker) {
        LinearLayout column = new LinearLayout(view.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(view.getContext());
        title.setText(marker.getTitle());
        title.setTextColor(Color.BLACK);
        column.addView(title);
        String snippet = marker.snippet();
        if (snippet != null && snippet.length() > 0) {
            TextView text = new TextView(view.getContext());
            text.setText(snippet);
            text.setTextColor(Color.DKGRAY);
            column.addView(text);
        }
        return column;
    }

    /** Centred above the marker's picture, kept inside the map view where it fits. */
    private void placeInfoWindow() {
        if (infoWindow.getVisibility() == View.GONE) {
            return;
        }
        int width = infoWindow.getMeasuredWidth();
        int height = infoWindow.getMeasuredHeight();
        PointF top = infoMarker.topCentre();
        int left = Math.round(top.x - width / 2f);
        int bottom = Math.round(top.y);
        if (width <= view.getWidth()) {
            left = Math.max(0, Math.min(view.getWidth() - width, left));
        }
        if (bottom - height < 0 && height <= view.getHeight()) {
            bottom = height;
        }
        infoWindow.layout(left, bottom - height, left + width, bottom);
    }
}

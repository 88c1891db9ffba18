// Part of the AMap SDK stand-in: a marker on this map, shown as an ImageView child of the MapView.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

final class MapMarker extends Marker {
    private final AMap map;
    private final ImageView view;

    MapMarker(AMap map, MarkerOptions options) {
        super(options);
        this.map = map;
        view = new ImageView(map.getView().getContext());
        Bitmap icon = getIconBitmap(view.getContext());
        view.setImageBitmap(icon != null ? icon : defaultIcon(view.getResources().getDisplayMetrics().density));
        view.setVisibility(isShown() ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapMarker.this.map.markerClicked(MapMarker.this);
            }
        });
    }

    View getView() {
        return view;
    }

    /** Visible and with a position, so it can be drawn. */
    boolean isShown() {
        return isVisible() && getPosition() != null;
    }

    String snippet() {
        return getSnippet();
    }

    /** Lays the picture out so that its anchor point sits on the projected position. */
    void place() {
        if (view.getVisibility() == View.GONE) {
            return;
        }
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        PointF point = map.toScreen(getPosition());
        int left = Math.round(point.x - getAnchorU() * width);
        int top = Math.round(point.y - getAnchorV() * height);
        view.setPivotX(getAnchorU() * width);
        view.setPivotY(getAnchorV() * height);
        view.layout(left, top, left + width, top + height);
    }

    /** The middle of the picture's top edge, on screen. */
    PointF topCentre() {
        PointF point = map.toScreen(getPosition());
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        return new PointF(point.x + (0.5f - getAnchorU()) * width, point.y - getAnchorV() * height);
    }

    @Override
    protected void onChanged() {
        view.setVisibility(isShown() ? View.VISIBLE : View.GONE);
        view.setRotation(getRotation());
        if (!isShown()) {
            map.hideInfoWindow(this);
        }
        map.refresh();
    }

    @Override
    protected void onRemoved() {
        map.removeMarker(this);
    }

    @Override
    protected void onShowInfoWindow() {
        map.showInfoWindow(this);
    }

    @Override
    protected void onHideInfoWindow() {
        map.hideInfoWindow(this);
    }

    /** A red dot with a white rim, for markers given no icon. */
    private static Bitmap defaultIcon(float density) {
        // The AMap SDK draws its own pin image for a marker with no icon; this stub draws a plain
        // dot instead.
        int size = Math.max(8, Math.round(20 * density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.rgb(230, 60, 50));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - Math.max(1, 2 * density), paint);
        return bitmap;
    }
}

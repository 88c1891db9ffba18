// Part of the AMap SDK stand-in: a circle on this map, painted on the MapView's canvas.
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;

final class MapCircle extends Circle {
    private final AMap map;

    MapCircle(AMap map, CircleOptions options) {
        super(options);
        this.map = map;
    }

    void draw(Canvas canvas) {
        if (getCenter() == null) {
            return;
        }
        PointF centre = map.toScreen(getCenter());
        float radius = (float) (getRadius() / map.metresPerPixel(getCenter().latitude));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getFillColor());
        canvas.drawCircle(centre.x, centre.y, radius, paint);
        if (getStrokeWidth() > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getStrokeWidth());
            paint.setColor(getStrokeColor());
            canvas.drawCircle(centre.x, centre.y, radius, paint);
        }
    }

    @Override
    protected void onChanged() {
        map.getView().invalidate();
    }

    @Override
    protected void onRemoved() {
        map.removeCircle(this);
    }
}

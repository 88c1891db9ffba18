// Part of the AMap SDK stand-in: a polyline on this map, painted on the MapView's canvas.
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

final class MapPolyline extends Polyline {
    private final AMap map;

    MapPolyline(AMap map, PolylineOptions options) {
        super(options);
        this.map = map;
    }

    void draw(Canvas canvas) {
        if (getPoints().size() < 2) {
            return;
        }
        Path path = new Path();
        boolean first = true;
        for (LatLng point : getPoints()) {
            PointF p = map.toScreen(point);
            if (first) {
                path.moveTo(p.x, p.y);
                first = false;
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getWidth());
        paint.setColor(getColor());
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (isDottedLine()) {
            paint.setPathEffect(new DashPathEffect(new float[] {getWidth() * 2, getWidth() * 1.5f}, 0));
        } else {
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onRemoved() {
        map.removePolyline(this);
    }
}

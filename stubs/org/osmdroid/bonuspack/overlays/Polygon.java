/*
 * Stand-in for osmbonuspack's Polygon (no registry serves osmbonuspack here), built on osmdroid's
 * Overlay: fills and strokes the projected points as one closed path.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

public class Polygon extends Overlay {

    private final Paint fillPaint = new Paint();
    private final Paint strokePaint = new Paint();
    private List<GeoPoint> points = new ArrayList<>();

    public Polygon(Context context) {
        super(context);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
    }

    public List<GeoPoint> getPoints() {
        return points;
    }

    public void setPoints(List<GeoPoint> points) {
        this.points = new ArrayList<>(points);
    }

    /** Points on the circle of the given radius in metres around the centre, one every 10 degrees. */
    public static ArrayList<GeoPoint> pointsAsCircle(GeoPoint center, double radiusInMeters) {
        ArrayList<GeoPoint> circle = new ArrayList<>();
        for (int bearing = 0; bearing < 360; bearing += 10) {
            circle.add(center.destinationPoint(radiusInMeters, bearing));
        }
        return circle;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || points.isEmpty()) {
            return;
        }
        Path path = new Path();
        for (GeoPoint geoPoint : points) {
            Point point = mapView.getProjection().toPixels(geoPoint, null);
            if (path.isEmpty()) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }
}

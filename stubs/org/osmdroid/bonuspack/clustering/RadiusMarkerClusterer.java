/*
 * Stand-in for osmbonuspack's RadiusMarkerClusterer (no registry serves osmbonuspack here), built
 * on osmdroid's Overlay. Above the maximum clustering zoom level it draws every marker; at or below
 * it, markers that lie within RADIUS pixels of a group's first marker join that group, and a group
 * of more than one is drawn as the cluster icon with the group's size written on it.
 */
package org.osmdroid.bonuspack.clustering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;

import java.util.ArrayList;
import java.util.List;

public class RadiusMarkerClusterer extends Overlay {

    private static final int RADIUS = 100;

    private final Context context;
    private final ArrayList<Marker> items = new ArrayList<>();
    private Bitmap clusterIcon;
    private int maxClusteringZoomLevel = 17;

    public RadiusMarkerClusterer(Context context) {
        super(context);
        this.context = context;
    }

    public void setIcon(Bitmap icon) {
        clusterIcon = icon;
    }

    public void setMaxClusteringZoomLevel(int zoomLevel) {
        maxClusteringZoomLevel = zoomLevel;
    }

    public void add(Marker marker) {
        items.add(marker);
    }

    public ArrayList<Marker> getItems() {
        return items;
    }

    /** The markers as drawn at the map's zoom level: single markers and one marker per group. */
    private List<Marker> clusterer(MapView mapView) {
        if (mapView.getZoomLevel() > maxClusteringZoomLevel) {
            return items;
        }
        List<List<Marker>> groups = new ArrayList<>();
        List<Point> groupPoints = new ArrayList<>();
        for (Marker marker : items) {
            Point point = mapView.getProjection().toPixels(marker.getPosition(), null);
            int group = 0;
            while (group < groups.size() && squaredDistance(point, groupPoints.get(group)) > RADIUS * RADIUS) {
                group++;
            }
            if (group == groups.size()) {
                groups.add(new ArrayList<Marker>());
                groupPoints.add(point);
            }
            groups.get(group).add(marker);
        }
        List<Marker> shown = new ArrayList<>();
        for (List<Marker> group : groups) {
            if (group.size() == 1) {
                shown.add(group.get(0));
            } else {
                Marker cluster = new Marker(mapView);
                cluster.setPosition(group.get(0).getPosition());
                cluster.setTitle(String.valueOf(group.size()));
                cluster.setIcon(new BitmapDrawable(context.getResources(), iconWithText(String.valueOf(group.size()))));
                shown.add(cluster);
            }
        }
        return shown;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (!shadow) {
            OverlayManager shown = new OverlayManager(null);
            shown.addAll(clusterer(mapView));
            shown.onDraw(canvas, mapView);
        }
    }

    private Bitmap iconWithText(String text) {
        Bitmap bitmap = clusterIcon.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(bitmap.getHeight() / 3f);
        new Canvas(bitmap).drawText(text, bitmap.getWidth() / 2f, (bitmap.getHeight() - paint.descent() - paint.ascent()) / 2f, paint);
        return bitmap;
    }

    private static int squaredDistance(Point a, Point b) {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }
}

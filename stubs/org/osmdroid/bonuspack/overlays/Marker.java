/*
 * Stand-in for osmbonuspack's Marker (no registry serves osmbonuspack here), built on osmdroid's
 * Overlay: draws its icon with the icon's bottom centre at the projected position.
 */
package org.osmdroid.bonuspack.overlays;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class Marker extends Overlay {

    private String title;
    private GeoPoint position;
    private Drawable icon;

    public Marker(MapView mapView) {
        super(mapView.getContext());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * Unlike osmbonuspack's Marker, this stub handles no taps, so the title is only stored and
     * never shown in an info window.
     */
    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || icon == null || position == null) {
            return;
        }
        Point point = mapView.getProjection().toPixels(position, null);
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        icon.setBounds(point.x - width / 2, point.y - height, point.x + width - width / 2, point.y);
        icon.draw(canvas);
    }
}

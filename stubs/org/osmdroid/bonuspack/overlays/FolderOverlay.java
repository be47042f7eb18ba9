/*
 * Stand-in for osmbonuspack's FolderOverlay (no registry serves osmbonuspack here): a group of
 * overlays, drawn by an osmdroid OverlayManager of its own.
 */
package org.osmdroid.bonuspack.overlays;

import android.content.Context;
import android.graphics.Canvas;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayManager;

import java.util.List;

public class FolderOverlay extends Overlay {

    private final OverlayManager items = new OverlayManager(null);

    public FolderOverlay(Context context) {
        super(context);
    }

    public boolean add(Overlay item) {
        return items.add(item);
    }

    public List<Overlay> getItems() {
        return items;
    }

    @Override
    protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // the manager draws the shadow and the normal pass of its items itself
        if (!shadow) {
            items.onDraw(canvas, mapView);
        }
    }
}

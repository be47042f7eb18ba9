package cz.cybelio.android.freewificzech;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's own ZoomButtonsController shadow, under which osmdroid's MapView crashes
 * in setTileSource; this empty one lets the real constructor run.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtonsController {
}

/*
 * Static helpers used across the app: debug-only logging, opening the system location settings,
 * widening an osmdroid bounding box, and drawing centred text onto a drawable.
 */
package cz.cybelio.android.freewificzech.application;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;

import cz.cybelio.android.freewificzech.BuildConfig;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

/**
 * Pomocne metody pro celou aplikaci.
 */
public abstract class Utility {

    /**
     * Loguje jen v debug buildu.
     */
    public static void log(String tag, String message) {
        // BuildConfig.DEBUG is false in release builds, so nothing is logged there.
        if (BuildConfig.DEBUG) {
            Log.d(tag, message);
        }
    }

    /**
     * Otevre systemove nastaveni polohy.
     */
    public static void startSettingsActivity(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Bounding box of the two corners, widened on each side by the given amounts in degrees.
     */
    public static BoundingBoxE6 makeBoundingBoxE6Bigger(GeoPoint topRight, GeoPoint bottomLeft, double latitude, double longitude) {
        // BoundingBoxE6 takes north, east, south, west; with topRight (50.1, 14.5), bottomLeft
        // (50.0, 14.4), latitude 0.01 and longitude 0.02 the box becomes north 50.11, east 14.52,
        // south 49.99, west 14.38.
        return new BoundingBoxE6(topRight.getLatitude() + latitude, topRight.getLongitude() + longitude,
                bottomLeft.getLatitude() - latitude, bottomLeft.getLongitude() - longitude);
    }

    /**
     * Bitmapa drawable s textem uprostred.
     */
    public static Drawable writeTextOnDrawable(Context context, int drawableId, String text) {
        // Bitmaps decoded from resources are immutable, so a mutable ARGB_8888 copy is needed
        // before a Canvas can draw on it.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(bitmap.getHeight() / 3f);

        Canvas canvas = new Canvas(bitmap);
        // Ascent is negative, so this baseline centres the text vertically: for height 60, ascent
        // -15 and descent 4 the baseline is (60 - 4 + 15) / 2 = 35.5, and the glyphs span 20.5 to
        // 39.5 around the middle 30.
        canvas.drawText(text, bitmap.getWidth() / 2f, (bitmap.getHeight() - paint.descent() - paint.ascent()) / 2f, paint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }
}

/*
 * Tests MapActivity against the database filled by MainActivity in setup. Zoomed out, the map
 * splits the visible area into six parts, counts each part's networks in the background and shows
 * one marker per part at its middle; the counts are checked against SQL run over all sixteen
 * tables. Zoomed in, a clusterer holds the networks around the centre and is swapped for a new one
 * when the zoom crosses between modes. A network intent shows a single marker, recreation keeps
 * what is shown, a fix adds the current-location marker, recentring and an accuracy circle, and a
 * fix during a running count starts no second count.
 */
package cz.cybelio.android.freewificzech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import cz.cybelio.android.freewificzech.database.DBA;
import cz.cybelio.android.freewificzech.database.WifiDBA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polygon;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTest {

    @Before
    public void fillDatabase() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForDatabase();
    }

    @Test
    public void zoomedOutMapCountsTheNetworksOfEachScreenPart() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The loading view is hidden once the background count ends, so waiting for GONE means the
        // counts are in.
        idleUntil("the count", () -> activity.findViewById(R.id.activity_map_loading).getVisibility() == View.GONE);

        // The split of the screen is private, so it is read by reflection to get each part's
        // corners and count.
        MapActivity.SplitScreen splitScreen = org.robolectric.util.ReflectionHelpers.getField(activity, "splitScreen");
        // only() also fails if more than one clusterer is on the map.
        List<Marker> markers = only(map(activity), RadiusMarkerClusterer.class).getItems();
        assertEquals(6, markers.size());
        int total = 0;
        for (int i = 0; i < 6; i++) {
            MapActivity.SplitScreen.Part part = splitScreen.parts.get(i);
            int expected = countInBox(part.bottomLeft, part.topRight);
            assertEquals("part " + i, expected, part.wifiCount);
            // Marker i sits at the middle of part i, so marker order follows the part order.
            assertEquals(part.middle, markers.get(i).getPosition());
            total += expected;
        }
        // Guards against all six parts being empty, which would let the comparisons above pass
        // with zeros.
        assertTrue("the visible box holds networks", total > 0);
    }

    @Test
    public void zoomedInMapShowsTheNetworksAroundTheCentre() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapView map = map(activity);
        map.getController().setCenter(new GeoPoint(50.0875, 14.4213));
        map.getController().setZoom(14);
        List<String> around = list("Florenc", "Hotel Centrum", "Kavarna Slavia", "Knihovna Praha", "Namesti Republiky");
        // poiTitles sorts its titles, so the expected list is alphabetical and the order markers
        // are loaded in does not matter.
        idleUntil("the markers", () -> poiTitles(map).equals(around));

        map.getController().setCenter(new GeoPoint(50.1500, 14.5000));
        // Moving the centre must replace the markers, not add to them.
        idleUntil("the new area", () -> poiTitles(map).equals(list("Letnany")));
    }

    @Test
    public void mapFromTheDialogShowsTheNetwork() {
        Intent intent = networkIntent(MapActivity.class, "Jihlava Kino", 49.3961, 15.5912);
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        idle();

        // A network intent draws its single marker in a FolderOverlay rather than a clusterer.
        List<Overlay> items = only(map(activity), FolderOverlay.class).getItems();
        assertEquals(1, items.size());
        Marker marker = (Marker) items.get(0);
        assertEquals("Jihlava Kino", marker.getTitle());
        assertEquals(new GeoPoint(49.3961, 15.5912), marker.getPosition());
    }

    @Test
    public void zoomingBackOutRedrawsTheCounts() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapView map = map(activity);
        idleUntil("the count", () -> activity.findViewById(R.id.activity_map_loading).getVisibility() == View.GONE);
        RadiusMarkerClusterer counts = only(map, RadiusMarkerClusterer.class);

        map.getController().setZoom(13);
        // Compared by identity: the zoom change must install a new clusterer, not refill the old
        // one.
        idleUntil("the single networks", () -> only(map, RadiusMarkerClusterer.class) != counts);
        RadiusMarkerClusterer single = only(map, RadiusMarkerClusterer.class);

        map.getController().setZoom(10);
        // Back at zoom 10 a new clusterer again holds six part markers.
        idleUntil("the counts again", () -> only(map, RadiusMarkerClusterer.class) != single
                && only(map, RadiusMarkerClusterer.class).getItems().size() == 6);
    }

    @Test
    public void fixDuringACountStartsNoSecondCount() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        idleUntil("the count", () -> activity.findViewById(R.id.activity_map_loading).getVisibility() == View.GONE);
        // The private method is called by reflection, as a map move would, and the task it starts
        // is kept for comparison.
        ReflectionHelpers.callInstanceMethod(activity, "startCountOfRowsAsync"); // the map moved
        WifiDBA.CountOfRowsAsyncTask running = activity.countOfRowsAsyncTask;

        // A fix arrives, then another move, while the first count is still the current one.
        activity.onGPLocationChanged(new Location(LocationManager.NETWORK_PROVIDER));
        ReflectionHelpers.callInstanceMethod(activity, "startCountOfRowsAsync"); // and moved again
        // The same task object means neither the fix nor the second move started another count.
        assertSame(running, activity.countOfRowsAsyncTask);
    }

    @Test
    public void zoomingCloseBeforeAnyFixDrawsNoCircle() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        map(activity).getController().setZoom(17);
        // With no fix there is no accuracy circle, even at a zoom where one would be drawn.
        assertTrue(map(activity).getOverlays().stream().noneMatch(overlay -> overlay instanceof Polygon));
    }

    @Test
    public void recreatedMapKeepsWhatItShows() {
        ActivityController<MapActivity> plain = Robolectric.buildActivity(MapActivity.class).setup();
        plain.recreate();
        idleUntil("the count", () -> plain.get().findViewById(R.id.activity_map_loading).getVisibility() == View.GONE);
        // The recreated browse map again shows the six part counts.
        assertEquals(6, only(map(plain.get()), RadiusMarkerClusterer.class).getItems().size());

        Intent intent = networkIntent(MapActivity.class, "Jihlava Kino", 49.3961, 15.5912);
        ActivityController<MapActivity> navigation = Robolectric.buildActivity(MapActivity.class, intent).setup();
        navigation.recreate();
        idle();
        // The recreated navigation map still shows the network from its intent.
        assertEquals("Jihlava Kino", ((Marker) only(map(navigation.get()), FolderOverlay.class).getItems().get(0)).getTitle());
    }

    @Test
    public void fixShowsTheCurrentLocationAndTheButtonRecentres() {
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapView map = map(activity);
        View button = activity.findViewById(R.id.activity_map_current_location_button);
        // The recentring button stays hidden until the first fix.
        assertEquals(View.GONE, button.getVisibility());

        feedFix(LocationManager.NETWORK_PROVIDER, 49.8370, 18.2860, 30);

        Marker current = only(map, Marker.class);
        assertEquals(new GeoPoint(49.8370, 18.2860), current.getPosition());
        assertEquals(View.VISIBLE, button.getVisibility());
        // The first fix zooms to 15 and centres on the fix.
        assertEquals(15, map.getZoomLevel());
        assertEquals(49.8370, map.getMapCenter().getLatitude(), 0.001);

        map.getController().setCenter(new GeoPoint(49.7, 18.0));
        button.performClick();
        // After the map is moved away, the button returns the centre to the fix.
        assertEquals(18.2860, map.getMapCenter().getLongitude(), 0.001);

        map.getController().setZoom(17);
        Polygon circle = only(map, Polygon.class);
        assertEquals(36, circle.getPoints().size());
        // The circle's first point lies the fix's 30 m accuracy from its centre, within 1 m.
        assertEquals(30, new GeoPoint(49.8370, 18.2860).distanceTo(circle.getPoints().get(0)), 1);

        activity.findViewById(R.id.activity_map_settings_button).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static MapView map(MapActivity activity) {
        return (MapView) activity.findViewById(R.id.activity_map_map);
    }

    /** Titles of the markers of the POI clusterer, once there is one. */
    private static List<String> poiTitles(MapView map) {
        // Returns an empty list while no clusterer is present, so idleUntil keeps waiting instead
        // of failing.
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof RadiusMarkerClusterer) {
                return titles(((RadiusMarkerClusterer) overlay).getItems());
            }
        }
        return list();
    }

    private static <T extends Overlay> T only(MapView map, Class<T> type) {
        T found = null;
        for (Overlay overlay : map.getOverlays()) {
            if (type.isInstance(overlay)) {
                // Fails as soon as a second overlay of the type is found.
                assertEquals("one " + type.getSimpleName(), null, found);
                found = type.cast(overlay);
            }
        }
        // Fails when no overlay of the type is present.
        assertNotNull(type.getSimpleName(), found);
        return found;
    }

    private static List<String> titles(List<Marker> markers) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers) {
            titles.add(marker.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    private static List<String> list(String... items) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, items);
        return list;
    }

    /**
     * Counts rows whose coordinates fall inside the box, bounds included since BETWEEN is
     * inclusive, summed over all sixteen tables, with the corner values bound as query parameters.
     */
    private int countInBox(GeoPoint bottomLeft, GeoPoint topRight) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(DBA.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        int count = 0;
        for (int i = 0; i < 16; i++) {
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM wifi_" + i + " WHERE latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?",
                    new String[]{String.valueOf(bottomLeft.getLatitude()), String.valueOf(topRight.getLatitude()),
                            String.valueOf(bottomLeft.getLongitude()), String.valueOf(topRight.getLongitude())});
            cursor.moveToFirst();
            count += cursor.getInt(0);
            cursor.close();
        }
        db.close();
        return count;
    }
}

/*
 * Tests how location reaches MainActivity and its fallback screen. A network fix fed through the
 * shadow LocationManager sets locationCurrent and location and enables the distance seek bar; a
 * GPS fix fed before the activity exists is still delivered when the client connects. With both
 * providers off the list is replaced by an error view and FindingLocationNotAvailable is started
 * for result 10, and its settings button opens the system location settings and finishes it.
 * Closing that screen disconnects its GoogleApiClient.
 */
package cz.cybelio.android.freewificzech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppTest {

    @Test
    public void platformFixReachesMainActivity() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDatabase();
        // Before any fix there is no current location and the distance seek bar is disabled.
        assertNull(activity.locationCurrent);
        assertTrue(!activity.findViewById(R.id.seekBmax_distance).isEnabled());

        // feedFix first advances the clock 15 seconds, so this update is not dropped as too soon
        // after the previous one.
        feedFix(LocationManager.NETWORK_PROVIDER, 50.0875, 14.4213, 20);

        assertEquals(50.0875, activity.locationCurrent.getLatitude(), 1e-6);
        assertEquals(14.4213, activity.locationCurrent.getLongitude(), 1e-6);
        // After the first fix the activity's location and current location are equal.
        assertEquals(activity.locationCurrent, activity.location);
        assertTrue(activity.findViewById(R.id.seekBmax_distance).isEnabled());
        // With the network provider on, the location-off screen is not offered.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lastKnownFixIsDeliveredOnConnect() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Fed before the activity is built, so only a last-known location can supply this position
        // on connect.
        feedFix(LocationManager.GPS_PROVIDER, 49.1905, 16.6127, 5);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDatabase();

        assertEquals(49.1905, activity.location.getLatitude(), 1e-6);
    }

    @Test
    public void withLocationOffTheSettingsScreenIsOffered() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDatabase();

        // With no provider the error view replaces the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_tableWifi_location_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_tableWifi).getVisibility());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FindingLocationNotAvailable.class.getName(), started.intent.getComponent().getClassName());
        // The request code the activity uses when it offers the location-off screen.
        assertEquals(10, started.requestCode);

        // Built from the captured intent, as the system would start it.
        ActivityController<FindingLocationNotAvailable> screen = Robolectric.buildActivity(FindingLocationNotAvailable.class, started.intent).setup();
        screen.get().findViewById(R.id.finding_location_button_settings).performClick();
        Intent settings = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void closedScreenReleasesItsLocationClient() {
        ActivityController<FindingLocationNotAvailable> screen = Robolectric.buildActivity(FindingLocationNotAvailable.class).setup();
        idle();
        // The client is read by reflection from the screen's location manager and must be
        // connected after setup and idling.
        GoogleApiClient client = ReflectionHelpers.getField(screen.get().getLocationManagerGP(), "mGoogleApiClient");
        assertTrue(client.isConnected());

        screen.pause().stop().destroy();
        // Pausing, stopping and destroying the screen must leave the same client disconnected.
        assertFalse(client.isConnected());
    }
}

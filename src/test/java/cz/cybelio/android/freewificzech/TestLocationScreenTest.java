/*
 * Drives the location test screen under Robolectric, with providers switched on or off through the
 * base class's location manager before any activity is built. The first test opens the screen from
 * the main screen's button. It then feeds fixes and checks which of them reach the latitude,
 * longitude and accuracy fields as the GPS and network boxes are ticked and unticked. The second
 * test ticks GPS while that provider is disabled and expects a toast and a box left unticked.
 */
package cz.cybelio.android.freewificzech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestLocationScreenTest extends AppTest {

    @Test
    public void showsFixesOfTheProvidersTurnedOn() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDatabase();
        main.findViewById(R.id.main_test_start_testlocation).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TestLocation.class.getName(), intent.getComponent().getClassName());
        TestLocation screen = Robolectric.buildActivity(TestLocation.class, intent).setup().get();

        CheckBox network = (CheckBox) screen.findViewById(R.id.test_location_network);
        CheckBox gps = (CheckBox) screen.findViewById(R.id.test_location_gps);
        // Both providers are enabled, yet only the network box starts ticked, so at first only
        // network fixes may reach the fields.
        assertTrue(network.isChecked());
        assertFalse(gps.isChecked());

        feedFix(LocationManager.NETWORK_PROVIDER, 50.0875, 14.4213, 25.7f);
        // The screen must drop the accuracy's fraction, so 25.7 is expected as 25.0. The
        // coordinates appear as the double's plain text.
        assertEquals("50.0875 14.4213 25.0 m", shown(screen));

        feedFix(LocationManager.GPS_PROVIDER, 49.1905, 16.6127, 5);
        assertEquals("50.0875 14.4213 25.0 m", shown(screen)); // GPS is off

        gps.performClick();
        feedFix(LocationManager.GPS_PROVIDER, 49.8370, 18.2860, 8);
        // Ticking GPS starts its updates, so this GPS fix replaces the network one. 49.8370 is
        // expected as 49.837, with no trailing zero.
        assertEquals("49.837 18.286 8.0 m", shown(screen));

        network.performClick();
        feedFix(LocationManager.NETWORK_PROVIDER, 50.7663, 15.0543, 40);
        // Unticking network must stop its updates; otherwise this later network fix would
        // overwrite the GPS values.
        assertEquals("49.837 18.286 8.0 m", shown(screen)); // its listener was removed
    }

    @Test
    public void tickingGpsWithTheProviderOffSaysSoAndUnticksTheBox() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        TestLocation screen = Robolectric.buildActivity(TestLocation.class).setup().get();
        CheckBox gps = (CheckBox) screen.findViewById(R.id.test_location_gps);

        gps.performClick();

        assertEquals("GPS není dostupná.", ShadowToast.getTextOfLatestToast());
        assertFalse(gps.isChecked());
    }

    /**
     * Joins the three fields with single spaces, so one string checks latitude, longitude and
     * accuracy at once, each as displayed, including the unit text.
     */
    private static String shown(TestLocation screen) {
        return ((TextView) screen.findViewById(R.id.test_location_latitude)).getText() + " "
                + ((TextView) screen.findViewById(R.id.test_location_longitude)).getText() + " "
                + ((TextView) screen.findViewById(R.id.test_location_accuracy)).getText();
    }
}

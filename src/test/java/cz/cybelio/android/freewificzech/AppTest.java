package cz.cybelio.android.freewificzech;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import cz.cybelio.android.freewificzech.database.DBA;
import cz.cybelio.android.freewificzech.database.WifiDBA;
import cz.cybelio.android.freewificzech.database.model.WifiModel;

import org.junit.Before;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers shared by the tests. Robolectric keeps static state between tests, and DBA.tables
 * grows by 16 entries with every new DBA, so each test starts with it empty, as a new process
 * would.
 */
public abstract class AppTest {

    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void resetStaticTables() {
        DBA.tables.clear();
    }

    /** Runs the main looper until the condition holds, giving background tasks time to finish. */
    protected static void idleUntil(String what, java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the first start's fill of the database to end with its toast. */
    protected void waitForDatabase() {
        idleUntil("the database fill", () -> ShadowToast.getTextOfLatestToast() != null);
    }

    protected ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /** Feeds a fix to the platform provider, as a device would: a few seconds after the last one. */
    protected void feedFix(String provider, double latitude, double longitude, float accuracy) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locationManager().simulateLocation(location);
        idle();
    }

    /** An intent carrying one network's extras, as the list and the dialog write them. */
    protected Intent networkIntent(Class<?> screen, String ssid, double latitude, double longitude) {
        WifiModel wifi = new WifiModel();
        wifi.setSSID(ssid);
        wifi.setLatitude(latitude);
        wifi.setLongitude(longitude);
        Intent intent = new Intent(context, screen);
        WifiModel.fillIntent(intent, wifi);
        return intent;
    }

    protected int countRows() {
        WifiDBA wifiDBA = new WifiDBA(context);
        wifiDBA.open();
        int count = wifiDBA.countOfAllRows();
        wifiDBA.close();
        return count;
    }
}

/*
 * Robolectric tests for the compass path: the navigation dialog opens CompassActivity only once an
 * orientation sensor is registered and passes the target as float extras, the dialog keeps its
 * network when recreated, and the compass shows the distance to the target and rotates its image
 * as headings arrive. Setup enables the network provider and keeps the shadow sensor manager so
 * tests can add sensors and push events. Distances come from one network fix fed through
 * AppTest.feedFix.
 */
package cz.cybelio.android.freewificzech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CompassTest extends AppTest {

    private ShadowSensorManager sensors;

    @Before
    public void userIsInPrague() {
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Kept as a field because tests add the orientation sensor and send events through this
        // shadow.
        sensors = shadowOf((SensorManager) context.getSystemService(android.content.Context.SENSOR_SERVICE));
    }

    @Test
    public void dialogOpensTheCompassOnlyWithAnOrientationSensor() {
        Intent intent = networkIntent(ChooseMethodNavigationDialogActivity.class, "Knihovna Praha", 50.0875, 14.4225);
        ChooseMethodNavigationDialogActivity dialog = Robolectric.buildActivity(ChooseMethodNavigationDialogActivity.class, intent).setup().get();

        // With no sensor registered the click only toasts: nothing is started and the dialog stays
        // open.
        dialog.findViewById(R.id.choose_dialog_button_compass).performClick();
        assertEquals(context.getString(R.string.compass_no_sensors), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertFalse(dialog.isFinishing());

        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        dialog.findViewById(R.id.choose_dialog_button_compass).performClick();
        Intent compass = shadowOf(dialog).getNextStartedActivity();
        assertEquals(CompassActivity.class.getName(), compass.getComponent().getClassName());
        // The dialog writes the coordinates as floats under "latitude" and "longtitude", the same
        // keys startCompass uses below.
        assertEquals(50.0875f, compass.getFloatExtra("latitude", 0), 0);
        assertEquals(14.4225f, compass.getFloatExtra("longtitude", 0), 0);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void recreatedDialogKeepsTheNetwork() {
        Intent intent = networkIntent(ChooseMethodNavigationDialogActivity.class, "Knihovna Praha", 50.0875, 14.4225);
        ActivityController<ChooseMethodNavigationDialogActivity> dialog = Robolectric.buildActivity(ChooseMethodNavigationDialogActivity.class, intent).setup();
        dialog.recreate();

        assertEquals("Knihovna Praha", ((TextView) dialog.get().findViewById(R.id.choose_dialog_value_ssid)).getText().toString());
        // The dialog formats latitude with seven decimals, so the expected text is built with the
        // same format.
        assertEquals(String.format("%.7f", 50.0875), ((TextView) dialog.get().findViewById(R.id.choose_dialog_value_latitude)).getText().toString());
    }

    @Test
    public void compassShowsDistanceAndPointsAtTheTarget() {
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // Target 0.001 degrees east of the fix at latitude 50: about 111320 m x cos 50 x 0.001,
        // roughly 71.6 m, shown as 72.0 m.
        CompassActivity near = startCompass(50.0f, 14.001f);
        feedFix(LocationManager.NETWORK_PROVIDER, 50.0, 14.0, 10);

        turnDevice(0); // facing north, the target due east
        assertEquals("Vzdalenost: 72.0 m", ((TextView) near.findViewById(R.id.distance)).getText().toString());
        // The target lies at bearing 90 and the device heads 0, so the image turns by 90 - 0 = 90;
        // heading 90 below gives 0.
        assertEquals(90, imageRotation(near), 0.5);

        turnDevice(90); // facing east
        assertEquals(0, imageRotation(near), 0.5);

        near.findViewById(R.id.compass_setting_button).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(near).getNextStartedActivity().getAction());

        // 0.0325 degrees east at latitude 50 is about 71.6 m x 32.5, roughly 2327 m, so the text
        // switches to kilometres as 2.3 km; no new fix is fed for this second compass.
        CompassActivity far = startCompass(50.0f, 14.0325f);
        turnDevice(0);
        assertEquals("Vzdalenost: 2.3 km", ((TextView) far.findViewById(R.id.distance)).getText().toString());
    }

    private CompassActivity startCompass(float latitude, float longitude) {
        Intent intent = new Intent(context, CompassActivity.class);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longtitude", longitude);
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class, intent).setup().get();
        // Lets work posted during setup run before the test feeds fixes or headings.
        idle();
        return activity;
    }

    private void turnDevice(float heading) {
        Sensor orientation = ((SensorManager) context.getSystemService(android.content.Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // The first value of an orientation event is the azimuth in degrees, used here as the
        // device heading.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{heading, 0, 0}).build());
    }

    private static float imageRotation(CompassActivity activity) {
        // Reads the end angle of the image's current rotation animation by reflection, since the
        // view itself exposes no rotation target.
        return ReflectionHelpers.getField(activity.findViewById(R.id.imageViewCompass).getAnimation(), "mToDegrees");
    }
}

/*
 * Turns a compass image toward a target location and shows the distance to it. The target comes
 * from the "latitude"/"longtitude" float extras. The device position comes from the location
 * callback registered through the base Activity. Each orientation sensor event stores the heading
 * and calls calculate, which recomputes the distance text and animates the image to its new angle.
 * The sensor listener is registered in onCreate and onResume and removed in onPause.
 */
package cz.cybelio.android.freewificzech;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cz.cybelio.android.freewificzech.application.Activity;
import cz.cybelio.android.freewificzech.application.Utility;

public class CompassActivity extends Activity
        implements SensorEventListener
{

    /**
     * End angle of the previous animation; the next rotation starts from it so the image turns
     * from where it last stopped.
     */
    private float currentDegree = 0f;
    /**
     * Latest azimuth in degrees, taken from values[0] of the orientation sensor.
     */
    float orientace = 0;
    /**
     * Static, so every instance shares it; it is reassigned in each onCreate and also used by
     * onResume and onPause.
     */
    private static SensorManager mSensorManager;
    private Sensor orientation;
    private ImageView image;
    private TextView distance;
    /**
     * Both locations start at latitude 0, longitude 0. Until the first fix, distance and bearing
     * are measured from that point.
     */
    private Location point = new Location("network"); //a komu jdu
    private Location user = new Location("network");// kde jsem
    private FrameLayout buttonGpsOnOf;
    private ImageView buttonGpsOnOfIcon;

    private LocationCallbackClass locationCallbackClass = new LocationCallbackClass();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_compass_activity);

        initLocation(); // inicializace GPS modulu a nastavení
        Bundle bundle = getIntent().getExtras();
        // Bundle.getFloat returns 0 for a missing key, so a caller using other keys would send the
        // compass to 0, 0.
        point.setLatitude(bundle.getFloat("latitude"));// X souradnice
        point.setLongitude(bundle.getFloat("longtitude"));// y souradnice

        image = (ImageView) findViewById(R.id.imageViewCompass);
        distance = (TextView) findViewById(R.id.distance);

        // initialize your android device sensor capabilities
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        orientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mSensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_GAME);

        initSettingsButton();

        // Draws once before any sensor event arrives, with the heading still 0.
        calculate();
    }

    private void initSettingsButton(){
        findViewById(R.id.compass_setting_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.startSettingsActivity(CompassActivity.this);
            }
        });
    }

    private void initLocation() {
        registerLocationCallback(locationCallbackClass);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, orientation, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause()
    {
        // to stop the listener and save battery
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    /**
     * Callers check this before starting the activity; it is true only when a default orientation
     * sensor exists.
     */
    public static boolean sensors(Context context)
    {
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor s = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if(s != null)
        {
            Log.d("MyLocationListener", "Senzory OK");
            return true;
        }
        else
        {
            Log.d("MyLocationListener", "Senzor NENÍ!!!");
            return false;
        }
    }

    /**
     * Distance is in meters. Math.round gives an integer, which Double.toString prints with ".0".
     * So 734.4 m shows "734.0 m", and 2345 m becomes round(23.45)=23, then 2.3, shown as "2.3 km".
     */
    private void calculate()
    {
        if(user.distanceTo(point) < 1000) {
            distance.setText("Vzdalenost: " + Double.toString(Math.round(user.distanceTo(point))) + " m");
        }
        else {
            distance.setText("Vzdalenost: " + Double.toString(Math.round(user.distanceTo(point)/100)/10.0) + " km");
        }
        // The angle is heading minus bearing. For heading 30 and bearing 90, degree is -60 and the
        // image animates to +60, turning 60° clockwise from the top of the screen toward the
        // target.
        float degree = orientace + (float)getAngle();

        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // how long the animation will take place
        ra.setDuration(210);

        // set the animation after the end of the reservation status
        ra.setFillAfter(true);

        // Start the animation
        image.startAnimation(ra);
        // Stored negated to match the animation's end value, so the next RotateAnimation starts
        // exactly where this one stopped.
        currentDegree = -degree;

    }

    // minus the bearing to the target, so that -(orientation + angle) turns the image from the
    // device heading toward the target
    public double getAngle() {
        return -user.bearingTo(point);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // get the angle around the z-axis rotated
        orientace = event.values[0];

        // Redraws at SENSOR_DELAY_GAME rate, which is also how location updates reach the screen.
        calculate();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not in use
    }

    public class LocationCallbackClass implements Activity.LocationCallback{
        public LocationCallbackClass(){

        }

        @Override
        public void onLocationChanged(Location newLocation) {
            // Only stores the new position. The distance and arrow update on the next sensor
            // event, not here.
            user = getLocationManagerGP().getCurrentLocation();
        }

        @Override
        public void onLocationNotAvailabel() {
            // Request code 10 is passed to startActivityForResult.
            FindingLocationNotAvailable.startThisActivity(CompassActivity.this, 10);
        }
    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            user = location;
            calculate();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };
}

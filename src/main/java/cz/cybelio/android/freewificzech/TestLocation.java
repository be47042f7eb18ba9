/*
 * Test screen that lets the user switch the app's own network and GPS location sources on and off
 * with two checkboxes, and shows the latitude, longitude and accuracy of each update. The activity
 * is the callback of its LocationManager, which is created in onCreate, started in onResume and
 * stopped in onPause, so updates arrive only while the screen is in the foreground. When a source
 * reports it is unavailable, a toast is shown and that source's checkbox is unchecked.
 */
package cz.cybelio.android.freewificzech;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cz.cybelio.android.freewificzech.application.Activity;
import cz.cybelio.android.freewificzech.application.LocationManager;

/**
 * Obrazovka pro testovani lokace z NETWORK a GPS pres LocationManager.
 */
public class TestLocation extends Activity implements LocationManager.LocationManagerCallback {

    /**
     * The app's own LocationManager wrapper from the application package, not
     * android.location.LocationManager; it holds which sources are active and reports back through
     * this activity's callback methods.
     */
    private LocationManager locationManager;

    private CheckBox cbNetwork;
    private CheckBox cbGps;
    private TextView tvLatitude;
    private TextView tvLongitude;
    private TextView tvAccuracy;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_location);

        // Must be created before the checkboxes below read its state, and is given this activity
        // as the receiver of location and availability callbacks.
        locationManager = new LocationManager(getContext(), this);

        tvLatitude = (TextView) findViewById(R.id.test_location_latitude);
        tvLongitude = (TextView) findViewById(R.id.test_location_longitude);
        tvAccuracy = (TextView) findViewById(R.id.test_location_accuracy);

        cbNetwork = (CheckBox) findViewById(R.id.test_location_network);
        // The initial state is set before the listener is attached, so syncing the box to the
        // manager does not call back into the manager.
        cbNetwork.setChecked(locationManager.isNetworkLocationActive());
        cbNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                locationManager.setNetworkLocationActive(isChecked);
            }
        });

        cbGps = (CheckBox) findViewById(R.id.test_location_gps);
        cbGps.setChecked(locationManager.isGpsLocationActive());
        cbGps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                locationManager.setGpsLocationActive(isChecked);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stop() in onPause so the manager requests updates only between resume and
        // pause.
        locationManager.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationManager.stop();
    }

    @Override
    public void onLocationChanged(Location location) {
        tvLatitude.setText(String.valueOf(location.getLatitude()));
        tvLongitude.setText(String.valueOf(location.getLongitude()));
        // Accuracy is read from the manager rather than from the Location passed in, so it
        // reflects whatever the manager keeps as its current accuracy.
        tvAccuracy.setText(String.valueOf(locationManager.getCurrentLocationAccuracy()) + " m");
    }

    @Override
    public void onLocationNetworkUnavailable() {
        Toast.makeText(getContext(), R.string.test_location_network_unavailable, Toast.LENGTH_SHORT).show();
        // If the box was checked, unchecking it fires the listener above, which also switches the
        // network source off in the manager; the GPS case below works the same way.
        cbNetwork.setChecked(false);
    }

    @Override
    public void onLocationGpsUnavailable() {
        Toast.makeText(getContext(), R.string.test_location_gps_unavailable, Toast.LENGTH_SHORT).show();
        cbGps.setChecked(false);
    }
}

/*
 * Base activity that creates a Google Play Services location manager in onCreate and passes its
 * callbacks on to one registered LocationCallback. Location updates are started in onResume and
 * stopped in onPause, but only after a subclass has called registerLocationCallback. The manager's
 * client is disconnected in onDestroy.
 */
package cz.cybelio.android.freewificzech.application;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

/**
 * Abstraktní třída pro všechny activity v aplikaci.
 */
public abstract class Activity extends ActionBarActivity implements LocationManagerGP.LocationManagerGPCallback {

    private static final String TAG = "Activity";

    private LocationManagerGP locationManager;
    /**
     * Stays null until registerLocationCallback is called. While it is null, onResume and onPause
     * leave location updates alone, and the manager's callbacks only log an error.
     */
    private LocationCallback callback; // vlastni callback

    public static interface LocationCallback {
        public abstract void onLocationChanged(Location location);

        public abstract void onLocationNotAvailabel();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing this makes the activity the receiver of onGPLocationChanged and
        // onGPLocationNotAvailabel. The manager's constructor already starts connecting the
        // client.
        locationManager = new LocationManagerGP(getContext(), this);

        boolean isNetworkLocationAvailable = getLocationManagerGP().isNetworkLocationAvailable();
        boolean isGPSLocationAvailable = getLocationManagerGP().isGPSLocationAvailable();

        Utility.log(TAG, "isNetworkLocationAvailable = " + String.valueOf(isNetworkLocationAvailable));
        Utility.log(TAG, "isGPSLocationAvailable = " + String.valueOf(isGPSLocationAvailable));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // kdyz je nastaven callback, tak spustime aktualizaci lokace
        if (callback != null) {
            // startLocationUpdates does nothing until the client is connected. If resume comes
            // before the connection, the updates start later in onConnected, because registration
            // has set turnedOn.
            locationManager.startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // kdyz je nastaven callback, tak pozastavime aktualizaci lokace
        if (callback != null) {
            locationManager.stopLocationUpdates();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs whether or not a callback was registered, because the client was connected in
        // onCreate in every case.
        locationManager.disconnect();
    }

    /**
     * Vrati instanci tridy Application.
     */
    public Application getApp() {
        // The cast succeeds only if the application context is an instance of Application.
        return (Application) getApplicationContext();
    }

    public Context getContext() {
        return getApplicationContext();
    }

    public LocationManagerGP getLocationManagerGP() {
        return locationManager;
    }


    ////////////////////////////// Callback pro aktualizaci lokace //////////////////////////////


    /**
     * Zaregistruje callback a zapne aktualizaci lokace.
     */
    public void registerLocationCallback(LocationCallback callback) {
        // A second registration replaces the first callback. Turning the manager on starts updates
        // now if the client is connected, and otherwise when onConnected fires.
        this.callback = callback;
        getLocationManagerGP().setTurnedOn(true);
    }

    @Override
    public void onGPLocationChanged(Location location) {
        Utility.log(TAG, "onGPLocationChanged() - prijata nova lokace");

        if (this.callback != null) {
            this.callback.onLocationChanged(location);

        } else {
            Log.e("Activity - abstraktni trida", "callback je null. Jestli chces prijimat zmenu aktualni lokace, zaregistruj si callback");
        }
    }

    @Override
    public void onGPLocationNotAvailabel() {
        if (this.callback != null) {
            this.callback.onLocationNotAvailabel();

        } else {
            Log.e("Activity - abstraktni trida", "callback je null. Jestli chces prijimat zmenu aktualni lokace, zaregistruj si callback");
        }
    }
}

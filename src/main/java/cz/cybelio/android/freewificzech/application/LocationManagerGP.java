package cz.cybelio.android.freewificzech.application;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.osmdroid.util.GeoPoint;

/**
 * Location manazer z Google Play Service.
 */
public class LocationManagerGP {

    private static final String TAG = Const.APP_TAG + "LocationManagerGP";

    private Context context;
    private LocationManagerGPCallback callback;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    private Listeners listeners;

    private boolean turnedOn; // pouze pro tvorbu callback z Activity
    private boolean isLocationUpdatesStarted; // true, kdyz uz je aktualizace lokace spustena

    // promenne pro uchovavani aktualni pozice
    private Location currentLocation;
    private GeoPoint currentLocationGeoPoint;
    private float currentLocationAccuracy = Float.MAX_VALUE;

    public static interface LocationManagerGPCallback {
        public abstract void onGPLocationChanged(Location location);

        public abstract void onGPLocationNotAvailabel();
    }

    public LocationManagerGP(Context context, LocationManagerGPCallback callback) {
        // Listeners must exist before buildGoogleApiClient, which registers them as the connection
        // callbacks.
        this.listeners = new Listeners();
        this.turnedOn = false;
        this.isLocationUpdatesStarted = false;

        this.context = context;
        this.callback = callback;

        // The request is built before connect so that onConnected can start updates with it.
        initLocationRequestObject();
        buildGoogleApiClient();
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public GeoPoint getCurrentLocationGeoPoint() {
        return currentLocationGeoPoint;
    }

    public float getCurrentLocationAccuracy() {
        return currentLocationAccuracy;
    }

    public boolean isNetworkLocationAvailable() {
        return getLocationManager().isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
    }

    public boolean isGPSLocationAvailable() {
        return getLocationManager().isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    public boolean isLocationAvailable() {
        // if one is available => we are ok showing user local position
        return isNetworkLocationAvailable() || isGPSLocationAvailable();
    }

    public void startLocationUpdates() {
        Utility.log(TAG, "startLocationUpdates()");

        // kdyz je klient pripojen a aktualizace jeste neni spustena, tak zapni
        if (mGoogleApiClient.isConnected() && !isLocationUpdatesStarted) {
            // The flag prevents a second requestLocationUpdates for the same listener while
            // updates are already running.
            isLocationUpdatesStarted = true;

            // setup the update of location
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, listeners);
        }
    }

    public void stopLocationUpdates() {
        Utility.log(TAG, "stopLocationUpdates()");
        // Cleared even when disconnected, so the next startLocationUpdates after reconnecting can
        // request again.
        isLocationUpdatesStarted = false;
        // odhlaseni je mozne jen u pripojeneho klienta
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, listeners);
        }
    }

    public boolean isTurnedOn() {
        return turnedOn;
    }

    public void setTurnedOn(boolean turnedOn) {
        this.turnedOn = turnedOn;

        // Passing false only clears the flag. Running updates continue until stopLocationUpdates.
        if (turnedOn) {
            startLocationUpdates();
        }
    }

    private android.location.LocationManager getLocationManager() {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Nastaveni potrebnych promennych.
     *
     * @param location
     */
    private void setCurrentLocationVariables(Location location) {
        if (location != null) {
            currentLocation = location;
            currentLocationGeoPoint = new GeoPoint(location);
            // Truncated to whole meters, e.g. 8.9 becomes 8.0. A null location leaves the previous
            // values.
            currentLocationAccuracy = (int) location.getAccuracy();
        }
    }

    /**
     * Metoda pro setup the updates of the location.
     */
    private void initLocationRequestObject() {
        // setup the update of location
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is inexact. You may not receive updates at all if no location sources are
        // available, or you may receive them slower than requested. You may also receive updates faster than requested if other applications are requesting
        // location at a faster interval.
        mLocationRequest.setInterval(2000);

        // Sets the fastest rate for active location updates. This interval is exact, and your application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(1000);

        // Set the priority of the request, which gives the Google Play Services client a strong hint about which location sources to use. For this app,
        // we want the most accurate location possible.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Setup next things:
     * - location API
     * - connection to Google Play Services.
     */
    synchronized private void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(context).addConnectionCallbacks(listeners).addOnConnectionFailedListener(listeners)
                .addApi(LocationServices.API).build();

        // pripojeni ke Google Play Services
        mGoogleApiClient.connect();
    }

    /**
     * Odpojeni od Google Play Services, kdyz screen konci.
     */
    public void disconnect() {
        mGoogleApiClient.disconnect();
    }


    /////////////////////////////////////////////// Listeners ////////////////////////////////////////////////////////


    private class Listeners implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            Utility.log(TAG, "onLocationChanged()");

            // Null fixes are ignored, so neither the stored location nor the callback changes.
            if (location != null) {
                setCurrentLocationVariables(location);
                callback.onGPLocationChanged(location);
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Utility.log(TAG, "onConnectionFailed()");
            callback.onGPLocationNotAvailabel();
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            Utility.log(TAG, "onConnected()");

            // get last known location
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            setCurrentLocationVariables(location);

            if (location != null) {
                callback.onGPLocationChanged(getCurrentLocation());
            }

            // zapneme aktualizaci lokace
            if (isTurnedOn()) {
                startLocationUpdates();
            }

            // Reported after any last known location has been delivered, and only when both the
            // network and GPS providers are disabled.
            if (!isLocationAvailable()) {
                callback.onGPLocationNotAvailabel();
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Utility.log(TAG, "onConnectionSuspended()");
        }
    }
}

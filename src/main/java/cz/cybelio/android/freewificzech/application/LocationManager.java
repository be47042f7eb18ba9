/*
 * Older location manager that uses the platform LocationManager directly, with one listener for
 * the network provider and one for GPS. Two flags say which providers are wanted. start() runs
 * init(), which registers a listener for each wanted provider that is enabled and not yet
 * registered. For a wanted provider that is disabled, init() clears its flag and notifies the
 * callback. Each listener keeps the latest fix from its provider, picks the best location against
 * the stored current one, stores it and reports it. The setters change a flag, remove that
 * provider's listener, and call start() to register again.
 */
package cz.cybelio.android.freewificzech.application;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

import org.osmdroid.util.GeoPoint;

/**
 * Lokační manažér.
 */
@Deprecated
public class LocationManager {

    private static final String TAG = Const.APP_TAG + "LocalizationManager";

    private Context context;
    private LocationManagerCallback callback;

    public static interface LocationManagerCallback {
        public abstract void onLocationChanged(Location location);

        public abstract void onLocationNetworkUnavailable();

        public abstract void onLocationGpsUnavailable();
    }

    // promenne pro listenery
    private MyLocationListener locationListenerNetwork;
    /**
     * Each listener is registered for one provider only. So in each instance one of the two
     * last-fix fields only changes if a fix from the other provider arrives.
     */
    private MyLocationListener locationListenerGps;

    // promenne pro aktivaci/deaktivaci lokaci
    private boolean locationActiveNetwork; // je nastaveno v konstruktoru
    /**
     * Network starts on and GPS off. init() clears a flag when its provider is disabled, and after
     * that start() no longer retries that provider. Only the matching setter turns it back on.
     */
    private boolean locationActiveGps; // je nastaveno v konstruktoru

    // promenne pro uchovavani aktualni pozice
    private Location currentLocation;
    private GeoPoint currentLocationGeoPoint;
    /**
     * Float.MAX_VALUE means no fix has been stored yet. After the first fix it holds the accuracy
     * truncated to whole metres.
     */
    private float currentLocationAccuracy = Float.MAX_VALUE;

    public LocationManager(Context context, LocationManagerCallback callback) {
        this.context = context;
        this.callback = callback;
        this.locationActiveNetwork = true; // deafultne NETWORK zapnuto
        this.locationActiveGps = false; // defaultne GPS vypnuto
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

    public boolean isNetworkLocationActive() {
        return locationActiveNetwork;
    }

    public boolean isGpsLocationActive() {
        return locationActiveGps;
    }

    public void setNetworkLocationActive(boolean isActive) {
        locationActiveNetwork = isActive;
        // Removing the listener first lets init() register again under the new flag. For example,
        // setNetworkLocationActive(false) clears the flag and removes the network listener.
        // start() then registers only GPS, and only if GPS is active.
        stopNetwork();
        start();
    }

    public void setGpsLocationActive(boolean isActive) {
        Utility.log(TAG, "setGpsLocationActive-isActive=" + String.valueOf(isActive));

        locationActiveGps = isActive;
        stopGps();
        start();
    }

    /**
     * Inicializuje location listenery, pokud je pouzita lokace z network
     * i gps, tak se pouzije ta novejsi.
     */
    private void init() {

        Utility.log(TAG, "init()");

        // NETWORK
        Utility.log(TAG, "locationActiveNetwork-" + String.valueOf(locationActiveNetwork));
        Utility.log(TAG, "isNetworkLocationAvailable-" + String.valueOf(isNetworkLocationAvailable()));
        if (locationActiveNetwork) {

            if (isNetworkLocationAvailable()) {
                // The null check stops a second registration of the same provider when start() is
                // called again.
                if (locationListenerNetwork == null) {
                    Utility.log(TAG, "zapinam network lokaci");
                    locationListenerNetwork = new MyLocationListener();

                    // zaregistrovat poslouchace lokaci z NETWORK
                    getLocationManager().requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, Const.LOCATION_NETWORK_MIN_TIME_REFRESH,
                            Const.LOCATION_NETWORK_MIN_DISTANCE, locationListenerNetwork);
                }

            } else {
                // The flag is cleared before the callback is told, so the next start() does not
                // report the same provider again.
                locationActiveNetwork = false;
                callback.onLocationNetworkUnavailable();
            }
        }

        // GPS
        Utility.log(TAG, "locationActiveGps-" + String.valueOf(locationActiveGps));
        Utility.log(TAG, "isGPSLocationAvailable-" + String.valueOf(isGPSLocationAvailable()));
        if (locationActiveGps) {

            if (isGPSLocationAvailable()) {
                if (locationListenerGps == null) {
                    Utility.log(TAG, "zapinam GPS lokaci");
                    locationListenerGps = new MyLocationListener();

                    // zaregistrovat poslouchace lokaci z GPS
                    getLocationManager().requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, Const.LOCATION_GPS_MIN_TIME_REFRESH,
                            Const.LOCATION_GPS_MIN_DISTANCE, locationListenerGps);
                }

            } else {
                locationActiveGps = false;
                callback.onLocationGpsUnavailable();
            }
        }
    }

    public void start() {
        // While GPS is inactive its listener stays null, so every call runs init() again. The null
        // checks inside init() keep an existing network registration as it is.
        if (locationListenerNetwork == null || locationListenerGps == null) {
            init();
        }
    }

    public void stop() {
        stopNetwork();
        stopGps();
    }

    private void stopNetwork() {
        if (locationListenerNetwork != null) {
            Utility.log(TAG, "vypinam network lokaci");
            getLocationManager().removeUpdates(locationListenerNetwork);
            locationListenerNetwork = null;
        }
    }

    private void stopGps() {
        if (locationListenerGps != null) {
            Utility.log(TAG, "vypinam GPS lokaci");
            getLocationManager().removeUpdates(locationListenerGps);
            locationListenerGps = null;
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
            // The int cast truncates the value, so 12.7 m is stored as 12.0.
            currentLocationAccuracy = (int) location.getAccuracy();
        }
    }


    ///////////////////////////////////////////  Listener  //////////////////////////////////////////////////////////


    private class MyLocationListener implements LocationListener {

        private Location lastLocationNetwork;
        private Location lastLocationGps;

        @Override
        public void onLocationChanged(Location location) {
            // The provider string decides which last-fix field is updated. A fix from any other
            // provider updates neither field, but the best location is still computed again.
            if (location.getProvider().equals(android.location.LocationManager.NETWORK_PROVIDER)) {
                Utility.log(TAG, "onLocationChanged() - nova lokace NETWORK");
                lastLocationNetwork = location;

            } else if (location.getProvider().equals(android.location.LocationManager.GPS_PROVIDER)) {
                Utility.log(TAG, "onLocationChanged() - nova lokace GPS");
                lastLocationGps = location;
            }

            // setCurrentLocationVariables ignores null. If no best location is found, the previous
            // current location stays and is reported again.
            setCurrentLocationVariables(getLastBestStaleLocation());
            callback.onLocationChanged(getCurrentLocation());


            //TODO provizorni logovani
            Log.d(TAG, "onLocationChanged");
            Log.d(TAG, "onLocationChanged - currentLocation.getLongitude() = " + String.valueOf(currentLocation.getLongitude()));
            Log.d(TAG, "onLocationChanged - currentLocation.getLatitude() = " + String.valueOf(currentLocation.getLatitude()));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "onStatusChanged()");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "onProviderEnabled()");
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "onProviderDisabled()");
        }


        //////////////////////////////// Stara location util metoda  ////////////////////////////////


        public Location getLastBestStaleLocation() {
            // The stored current location takes part here, so a stale fix from this listener
            // cannot replace a newer fix that another listener already stored.
            Location bestResult = null;
            Location lastFusedLocation = currentLocation;
            Location gpsLocation = lastLocationGps;
            Location networkLocation = lastLocationNetwork;

            // bestResult is going to be the most recent of the cached GPS
            // and network location fixes, if not null
            if (gpsLocation != null && networkLocation != null) {
                if (gpsLocation.getTime() > networkLocation.getTime()) {
                    bestResult = gpsLocation;
                }
            } else if (gpsLocation != null) {
                // With only one provider's fix present, that fix becomes the candidate.
                bestResult = gpsLocation;
            } else if (networkLocation != null) {
                bestResult = networkLocation;
            }

            // return most recent available location
            if (bestResult != null && lastFusedLocation != null) {
                // The stored current location wins when it is strictly newer. For example, a
                // candidate with time 1000 and a current location with time 1500 gives back the
                // current location.
                if (bestResult.getTime() < lastFusedLocation.getTime()) {
                    bestResult = lastFusedLocation;
                }
            }
            return bestResult;
        }
    }
}

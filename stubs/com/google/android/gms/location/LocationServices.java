/*
 * Stand-in for Google Play services' LocationServices (no registry serves the Play services
 * client here, and the real one needs the Play services app on the device).
 */
package com.google.android.gms.location;

public class LocationServices {

    public static final Object API = new Object();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}

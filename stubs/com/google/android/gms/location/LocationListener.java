/*
 * Stand-in for Google Play services' fused location listener (no registry serves the Play
 * services client here); FusedLocationProviderApi forwards platform fixes to it.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}

/*
 * Stand-in for Google Play services' ConnectionResult (no registry serves the Play services
 * client here, and the real one needs the Play services app on the device). The stand-in client
 * never fails to connect, so nothing creates one.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}

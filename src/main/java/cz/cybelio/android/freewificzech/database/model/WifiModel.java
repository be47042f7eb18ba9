/*
 * Holds one Wi-Fi hotspot's MAC, SSID, coordinates, altitude and distance, and carries them
 * between components as Intent extras. fillIntent writes six extras under fixed string keys, and
 * the Bundle constructor reads the same keys back, so a key renamed in one must be renamed in the
 * other. Distance has no plain setter: it is computed from the stored coordinates and a given
 * point.
 */
package cz.cybelio.android.freewificzech.database.model;

import android.content.Intent;
import android.os.Bundle;

import org.osmdroid.util.GeoPoint;

//pro snadny prenos info o jednom wifi spotu
public class WifiModel {
	private String MAC;
	
	private String SSID;
	
	private double latitude;
	
	private double longitude;
	
	private int altitude;
	
	private int distance;

	public WifiModel(){}
	
	/**
	 * A key absent from the Bundle leaves strings null and numbers zero, as Bundle's getters
	 * default.
	 */
	public WifiModel(Bundle extras){
		MAC = extras.getString("MAC");
		SSID = extras.getString("SSID");
		latitude = extras.getDouble("latitude");
		longitude = extras.getDouble("longitude");
		altitude = extras.getInt("altitude");
		distance = extras.getInt("distance");
	}
	
	public static void fillIntent(Intent intent, WifiModel wifi){
		intent.putExtra("MAC", wifi.getMAC());
		intent.putExtra("SSID", wifi.getSSID());
		intent.putExtra("latitude", wifi.getLatitude());
		intent.putExtra("longitude", wifi.getLongitude());
		intent.putExtra("altitude", wifi.getAltitude());
		intent.putExtra("distance", wifi.getDistance());
	}
	
	public String getMAC() {
		return MAC;
	}

	public void setMAC(String mAC) {
		MAC = mAC;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String sSID) {
		SSID = sSID;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getAltitude() {
		return altitude;
	}

	public void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public int getDistance() {
		return distance;
	}

	/**
	 * Call only after latitude and longitude are set, because the hotspot point is built from
	 * them; otherwise the distance is measured to 0,0.
	 */
	public void setDistance(GeoPoint locationFrom) {
		GeoPoint wLoc = new GeoPoint(latitude, longitude);
		this.distance = locationFrom.distanceTo(wLoc);
	}
	
}

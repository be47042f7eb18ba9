/*
 * Loads the stored hotspots around a point as WifiModel objects, each with its distance from that
 * point filled in. It opens WifiDBA and queries it with a degree tolerance derived from the range.
 * It then copies every row of each returned cursor, closes each cursor, and finally closes the
 * database.
 */
package cz.cybelio.android.freewificzech.myLocation;

import android.content.Context;
import android.database.Cursor;

import cz.cybelio.android.freewificzech.database.WifiDBA;
import cz.cybelio.android.freewificzech.database.model.WifiModel;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

//trida pro nalezeni vsech hotspotu v okruhu
public abstract class GetRangeClass {

	/*
	 * @param: kontext, stred a rozsah
	 */
	public static ArrayList<WifiModel> GetRange(Context context, GeoPoint location, int range) {
		ArrayList<Cursor> listC;
		ArrayList<WifiModel> listW = new ArrayList<WifiModel>();
		WifiDBA wDBA = new WifiDBA(context);
		wDBA.open();
		Cursor cT;
		WifiModel wT;
		
		// prevod rozsahu na odchylku ve stupnich pro dotaz do db
		listC = wDBA.get(location.getLatitude(), location.getLongitude(), 8.0*range/1000000.0);
		
		// With range 1000 the tolerance is 8.0*1000/1000000 = 0.008 degrees.
		for (int i=0; i<listC.size();i++){
			cT=listC.get(i);
			// An empty cursor is skipped but still closed below.
			if (cT.moveToFirst()){
				do{
					wT=new WifiModel();
					wT.setAltitude(cT.getInt(cT.getColumnIndex(WifiDBA.ROW_ALTITUDE)));
					wT.setLatitude(cT.getDouble(cT.getColumnIndex(WifiDBA.ROW_LATITUDE)));
					wT.setLongitude(cT.getDouble(cT.getColumnIndex(WifiDBA.ROW_LONGITUDE)));
					wT.setMAC(cT.getString(cT.getColumnIndex(WifiDBA.ROW_MAC)));
					wT.setSSID(cT.getString(cT.getColumnIndex(WifiDBA.ROW_SSID)));
					// Runs after the coordinates are set, since setDistance measures from them.
					wT.setDistance(location);
					listW.add(wT);
				}while(cT.moveToNext());
			}
			cT.close();
		}
		
		wDBA.close();
		return listW;
	}
}

package cz.cybelio.android.freewificzech.application;

/**
 * Knihovna s konstatnami a pod.
 */
public abstract class Const {

    public static final String APP_TAG = "FreeWifiCzech - ";

    public static final String MAP_QUEST_CONSUMER_KEY = "YOUR_MAPQUEST_CONSUMER_KEY";

    public static final double MAP_CZECH_REPUBLIC_MID_LATITUDE = 49.74375;
    public static final double MAP_CZECH_REPUBLIC_MID_LONGITUDE = 15.338639;
    public static final int MAP_MIN_ZOOM_LEVEL = 8;
    public static final int MAP_MAX_CLUSTERING_ZOOM_LEVEL = 15;
    /**
     * Map bounding box in degrees. North is above south and east above west, and the midpoint
     * constants above lie inside it.
     */
    public static final double MAP_BOUNDING_BOX_NORTH = 51.317467;
    public static final double MAP_BOUNDING_BOX_EAST = 19.121092;
    public static final double MAP_BOUNDING_BOX_SOUTH = 48.482554;
    public static final double MAP_BOUNDING_BOX_WEST = 11.954929;

    public static final String MAP_ROAD_MANAGER_ROTE_TYPE_BICYCLE = "routeType=bicycle"; // pro jizdu na kole - chodnicky atd

    /** Jmeno souboru, ktery obsahuje informace o WiFileaks. **/
    public static final String FILE_NAME_WIFILEAKS = "wifileaks_filtered.tsv";

    /**
     * Location manager
     */
    public static final long LOCATION_NETWORK_MIN_TIME_REFRESH = 0; // kdyz je 0 tak se refreshuje okamzite
    public static final float LOCATION_NETWORK_MIN_DISTANCE = 0; // aktualizuj lokaci po zmene o tolik metru (je potreba nastavit minTime = 0)
    /**
     * Passed as minTime in milliseconds (10000 ms = 10 s) and minDistance in meters to
     * requestLocationUpdates.
     */
    public static final long LOCATION_GPS_MIN_TIME_REFRESH = 10000; // milisekund - 10 sekund
    public static final float LOCATION_GPS_MIN_DISTANCE = 10; // aktualizuj lokaci po zmene o tolik metru
}

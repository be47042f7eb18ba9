/*
 * Shows free Wi‑Fi networks on an osmdroid map and switches between three display modes held in
 * the state field. In NAVIGATION, set from the launching extras or saved state, it marks one
 * network. In ZOOM_IN it loads single network markers from WifiDBA around the map centre. In
 * ZOOM_OUT it splits the visible box into six parts and starts a background count, and the count
 * markers are drawn when onPostExecute is called. MyMapListener picks the state from the zoom
 * level and waits for scroll and zoom events to stop before reloading markers. The location
 * callback moves the user marker and its accuracy circle.
 */
package cz.cybelio.android.freewificzech;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import cz.cybelio.android.freewificzech.application.Activity;
import cz.cybelio.android.freewificzech.application.Const;
import cz.cybelio.android.freewificzech.application.Utility;
import cz.cybelio.android.freewificzech.database.WifiDBA;
import cz.cybelio.android.freewificzech.database.model.WifiModel;

import java.util.ArrayList;
import java.util.Date;

import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.clustering.RadiusMarkerClusterer;
import org.osmdroid.bonuspack.overlays.FolderOverlay;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polygon;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class MapActivity extends Activity implements WifiDBA.CountOfRowsAsyncTaskCallback {

    private final static String TAG = "MapActivity";

    private MapView             map;                        // hlavní org.osmdroid mapa
    private Marker              currentLocationMarker;      // marker, co ikonou ukazuje, kde se uživatel nachází
    private FrameLayout         buttonLocation;             // tlačítko GPS v pravo od mapy
    private Polygon             currentLocationMarkerAccuracyCircle;
    /**
     * Accuracy radius passed to Polygon.pointsAsCircle for the circle, copied from each location
     * fix and truncated to int.
     */
    private int                 currentLocationMarkerAccuracy;
    private LocationCallbackClass locationCallbackClass   = new LocationCallbackClass();
    private WifiModel wifiModel;                        // wifiModel, pokud existuje je dle parametrů (pokud existuje intent)

    /**
     * Cluster overlay of single network markers built in ZOOM_IN; clearPoiMakers removes it and
     * sets it to null.
     */
    private RadiusMarkerClusterer poiMarkers = null;
    /**
     * Overlay of the six count markers built in ZOOM_OUT. A null value tells the listener that the
     * counts must be loaded again.
     */
    private RadiusMarkerClusterer poiMarkersCLustered = null;

    /**
     * Centre of the last ZOOM_IN query, null until the first one. The listener compares the map
     * centre against it to decide when to query again.
     */
    private GeoPoint    lastPoiLocation;

    /**
     * Range in degrees, used both as the database query range and, times 1,000,000, as the E6
     * distance the centre may move before a new query: 0.04 gives 40000.
     */
    private final double POI_LOCATION_RANGE = 0.04;

    private MyMapListener mapListener;


    /**
     * Non-null while a count task runs, which stops a second one from starting.
     */
    WifiDBA.CountOfRowsAsyncTask countOfRowsAsyncTask;
    /**
     * Split whose parts list the running or finished count task received. addPoisZoomOut reads the
     * counts from it.
     */
    private SplitScreen splitScreen = null;

    private enum State { ZOOM_IN, ZOOM_OUT, NAVIGATION };
    private State state = State.ZOOM_OUT;

    /**
     * Null until the first fix arrives. Both the location button and showCurrentLocation depend on
     * it.
     */
    public GeoPoint     currentLocation;
    /**
     * Makes sure the first fix centres the map once, and later fixes only move the marker.
     */
    private boolean currentLocationShowen;

    // konstruktor
    public MapActivity() { }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.log(TAG, "onCreate()");

        // nastavit navrh
        setContentView(R.layout.activity_map);
        // schovat action bar
        getSupportActionBar().hide();

        // načtení data z Intentu - pokud existuje
        getData(savedInstanceState);

        // inicializace samotné mapy
        initMap();

        // registrace callbacku na změnu polohy
        initLocation();
        // Runs after initLocation and reads currentLocation, so the button starts hidden unless a
        // fix was delivered already.
        initLocationButton();
        initSettingsButton();
        initMapListener();
        // Must run after initMap, because addPois uses the map, and after the map's first layout,
        // because the count splits the visible box. Outside NAVIGATION the state starts as
        // ZOOM_OUT, so this starts the first count task. The centre is the country's middle, or
        // the user's position when a last known fix came first.
        map.post(new Runnable() {
            @Override
            public void run() {
                addPois((GeoPoint) map.getMapCenter());
            }
        });
    }

    // načíst data - Intent, pokud existuje, pak nastavit wifiModel a nastavit stav na NAVIGATION
    private void getData(Bundle savedInstanceState) {
        Bundle intent;
        // A saved instance state takes priority over intent extras. A bundle that holds a network
        // (see onSaveInstanceState) switches the activity into NAVIGATION.
        if(savedInstanceState != null) intent = savedInstanceState;
        else intent = getIntent().getExtras();
        // The "MAC" key alone marks a bundle as describing a network. WifiModel builds itself from
        // the same bundle.
        if (intent!= null && intent.containsKey("MAC")) {
            state = State.NAVIGATION;
            wifiModel = new WifiModel(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the network, if any, under the keys that getData reads back
        if (wifiModel != null) {
            // fillIntent writes the model into the extras of a blank Intent, and those extras are
            // copied into outState.
            Intent intent = new Intent();
            WifiModel.fillIntent(intent, wifiModel);
            outState.putAll(intent.getExtras());
        }
    }

    // nastavení wifi do mapy
    private void setMapWifiModel() {
        // The local overlay named poiMarkers hides the field of the same name, so clearPoiMakers
        // does not remove this marker.
        if (wifiModel != null && state == State.NAVIGATION) { // pokud je rozkliknuta stránka detailu a máme wifi objekt
            // Now handle a marker which displays the position of the POI
            final FolderOverlay poiMarkers = new FolderOverlay(this);
            map.getOverlays().add(poiMarkers);
            Drawable poiIcon = getResources().getDrawable(R.drawable.marker_poi);
            Marker poiMarker = new Marker(map);
            poiMarker.setTitle(wifiModel.getSSID());
            poiMarker.setPosition(new GeoPoint(wifiModel.getLatitude(), wifiModel.getLongitude()));
            poiMarker.setIcon(poiIcon);
            poiMarkers.add(poiMarker);
        }
    }

    // inicializace tlačítka GPS v pravo od mapy
    private void initLocationButton() {
        Utility.log(TAG, "initLocationButton()");
        buttonLocation = (FrameLayout)findViewById(R.id.activity_map_current_location_button);
        // The click handler checks currentLocation again, because the button only reflects the
        // state at the time initLocationButton last ran.
        buttonLocation.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // po kliknutí na tlačitko se mapa vycentruje na polohu uživatele a zoom level je 15
                        if (currentLocation != null) {
                            showCurrentLocation();
                        }
                    }
                }
        );
        if (currentLocation != null) buttonLocation.setVisibility(View.VISIBLE);
        else buttonLocation.setVisibility(View.GONE);
    }

    private void initSettingsButton() {
        findViewById(R.id.activity_map_settings_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.startSettingsActivity(MapActivity.this);
                    }
                }
        );
    }

    // inicializaec map org.osmdroid
    private void initMap() {
        Utility.log(TAG, "initMap()");
        map = (MapView) this.findViewById(R.id.activity_map_map); //inflate and create the map
        // Uses Mapnik tiles, with built-in zoom buttons and pinch zoom.
        map.setTileSource(TileSourceFactory.MAPNIK);
        map.setBuiltInZoomControls(true);
        map.setMultiTouchControls(true);
        // nastavit mapě nějaká omezení
        setMapRestraints();
        // přesunout mapu na střed ČR
        showCzechMiddle();
    }

    private void showLoading() {
        findViewById(R.id.activity_map_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.activity_map_loading).setVisibility(View.GONE);
    }


    private void setMapRestraints() {
        Utility.log(TAG, "setMapRestraints()");
        // BoundingBoxE6 takes its edges in the order north, east, south, west.
        BoundingBoxE6 boundingBoxE6 = new BoundingBoxE6(Const.MAP_BOUNDING_BOX_NORTH, Const.MAP_BOUNDING_BOX_EAST,
                Const.MAP_BOUNDING_BOX_SOUTH, Const.MAP_BOUNDING_BOX_WEST);
        map.setScrollableAreaLimit(boundingBoxE6);
        map.setMinZoomLevel(Const.MAP_MIN_ZOOM_LEVEL);
    }

    private void invalidateMap() {
        Utility.log(TAG, "invalidateMap()");
        map.invalidate();
    }

    private void initLocation() {
        // registruju getch locace, kvuli zobrazení markeru uživatele
        registerLocationCallback(locationCallbackClass);
    }

    // zobrazím location uživatele
    private void initCurrentLocation() {
        // Creates the user marker only on the first fix and then only moves it. The accuracy
        // circle follows the current zoom level.
        Utility.log(TAG, "initCurrentLocation()");
        if (currentLocation != null) {
            // pokud je první spuštění a uživateli nebyl zjištěn marker, vytvořím jej
            if (currentLocationMarker == null) {
                Drawable markerIcon = getResources().getDrawable(R.drawable.marker_location_current);
                currentLocationMarker = new Marker(map);
                currentLocationMarker.setIcon(markerIcon);
                map.getOverlays().add(currentLocationMarker);
            }

            currentLocationMarker.setPosition(currentLocation);

            // pokud je mapa velký zoom, zobrazí přesnost v kruhu

            showHideMarkerAccuracyCircle(map.getZoomLevel());

            invalidateMap();

            // pokud je první spuštění, tak ukáže
            if (!currentLocationShowen) showCurrentLocation();

            // Set after the check above, so only the first fix with a known location centres the
            // map.
            currentLocationShowen = true;
        }
    }

    /**
     * Zooms to 15 on the user and reloads markers. addPois uses the current state, and only
     * getData and MyMapListener.checkState change state.
     */
    private void showCurrentLocation() {
        Utility.log(TAG, "showCurrentLocation()");
        IMapController mapController = map.getController();
        mapController.setZoom(15);
        mapController.setCenter(currentLocation);
        locationButtonShow();
        addPois(currentLocation);
    }

    /**
     * Starts the map at the minimum zoom level over the configured middle of the country.
     */
    private void showCzechMiddle() {
        Utility.log(TAG, "showCzechMiddle()");
        GeoPoint czechMiddleGeoPoint = new GeoPoint(Const.MAP_CZECH_REPUBLIC_MID_LATITUDE, Const.MAP_CZECH_REPUBLIC_MID_LONGITUDE);
        IMapController mapController = map.getController();
        mapController.setZoom(Const.MAP_MIN_ZOOM_LEVEL);
        mapController.setCenter(czechMiddleGeoPoint);
    }

    private void locationButtonShow() {
        Utility.log(TAG, "locationButtonShow()");
        buttonLocation.setVisibility(View.VISIBLE);
    }
    private void locationButtonHide() {
        Utility.log(TAG, "locationButtonHide()");
        buttonLocation.setVisibility(View.GONE);
    }


    // tiskne nebo schovává přesnost v metrech v okolí uživatele
    private void showHideMarkerAccuracyCircle(int zoomLevel) {
        Utility.log(TAG, "showHideMarkerAccuracyCircle()");
        // The accuracy circle exists only at zoom 17 and above, once a location is known. It is
        // created lazily, and otherwise it is removed and set to null, so it is rebuilt later.
        if(zoomLevel >= 17 && currentLocation != null) {
            if(currentLocationMarkerAccuracyCircle == null) {
                currentLocationMarkerAccuracyCircle = new Polygon(getContext());
                // The circle gets a translucent fill and an orange outline 2 px wide.
                currentLocationMarkerAccuracyCircle.setFillColor(0x12121212);
                currentLocationMarkerAccuracyCircle.setStrokeColor(Color.parseColor("#FF6100"));
                currentLocationMarkerAccuracyCircle.setStrokeWidth(2);
                map.getOverlays().add(currentLocationMarkerAccuracyCircle);
            }
            // Points are recomputed on every call, so the circle follows both the position and the
            // newest accuracy.
            currentLocationMarkerAccuracyCircle.setPoints(Polygon.pointsAsCircle(currentLocation, currentLocationMarkerAccuracy));
        } else {
            map.getOverlays().remove(currentLocationMarkerAccuracyCircle);
            currentLocationMarkerAccuracyCircle = null;
        }
    }

    private void initMapListener() {
        Utility.log(TAG, "initMapListener()");
        mapListener = new MyMapListener();
        map.setMapListener(mapListener);
    }



    /***************************
     *      DATABAZE
     ***************************/

    // funkce, která vybírá správné funkce na přidání POI bodů, a to adleo podle stavu a suřadnic
    private void addPois(GeoPoint centerLocation) {
        Utility.log(TAG, "addPois()");

        if (state == State.ZOOM_IN)             addPoisZoomIn(centerLocation);
        else if (state == State.ZOOM_OUT)       startCountOfRowsAsync();
        else                                    setMapWifiModel();

        Utility.log(TAG, "addPois() - pred map.invalidate()");
        map.invalidate();
        Utility.log(TAG, "addPois() - za map.invalidate()");
        Utility.log(TAG, "addPois() - konec");
    }

    private void startCountOfRowsAsync() {
        // Only one count task runs at a time. A new one starts only after onPostExecute clears
        // the reference. Each start builds a new split from the current view and passes its parts
        // list to the task.
        if(countOfRowsAsyncTask==null) {
            splitScreen = new SplitScreen();
            // The constructor of SplitScreen sets each wifiCount to 0 in this list, and
            // addPoisZoomOut later reads the counts from the same list.
            countOfRowsAsyncTask = new WifiDBA.CountOfRowsAsyncTask(getContext(), this, splitScreen.parts);
            countOfRowsAsyncTask.execute();
            // Hidden again in onPostExecute.
            showLoading();
        }
    }


    // namaže POI markery
    private void clearPoiMakers() {
        // Both overlays are removed, so only the mode that is being built next has markers on the
        // map.
        if (poiMarkers!=null) {
            map.getOverlays().remove(poiMarkers);
            poiMarkers = null;
        }
        if (poiMarkersCLustered!=null) {
            map.getOverlays().remove(poiMarkersCLustered);
            poiMarkersCLustered = null;
        }
    }

    // přidá POI body
    // nastavení POI bodů podle pozice uživatele
    private void addPoisZoomIn(GeoPoint centerLocation) {
        // Checks the state again because the method only makes sense in ZOOM_IN. lastPoiLocation
        // is set before the query so the listener measures movement from this centre.
        if (state == State.ZOOM_IN) {
            clearPoiMakers();
            lastPoiLocation = centerLocation;
            poiMarkers = new RadiusMarkerClusterer(getContext());
            Drawable clusterIconD = getResources().getDrawable(R.drawable.marker_cluster);
            // The cluster drawable must be a BitmapDrawable for this cast to work.
            Bitmap clusterIcon = ((BitmapDrawable)clusterIconD).getBitmap();
            poiMarkers.setIcon(clusterIcon);
            poiMarkers.setMaxClusteringZoomLevel(Const.MAP_MAX_CLUSTERING_ZOOM_LEVEL);
            map.getOverlays().add(poiMarkers);

            // Now handle a marker which displays the position of the POI
            Drawable poiIcon = getResources().getDrawable(R.drawable.marker_poi_default);

            WifiDBA wifiDBA = new WifiDBA(getContext());
            wifiDBA.open();
            // Asks for networks within POI_LOCATION_RANGE degrees of the centre. The result is a
            // list of cursors, and each one is read fully and then closed.
            ArrayList<Cursor> cursors = wifiDBA.get(centerLocation.getLatitude(), centerLocation.getLongitude(), POI_LOCATION_RANGE);
            for (int i=0;i<cursors.size();i++) {
                Cursor cursor = cursors.get(i);
                // moveToFirst returns false on an empty cursor, so the loop is skipped but the
                // cursor is still closed below.
                if (cursor.moveToFirst()) {
                    do {
                        final Marker poiMarker = new Marker(map);
                        poiMarker.setIcon(poiIcon);

                        GeoPoint geoPoint = new GeoPoint(cursor.getDouble(cursor.getColumnIndex(WifiDBA.ROW_LATITUDE)), cursor.getDouble(cursor.getColumnIndex(WifiDBA.ROW_LONGITUDE)));
                        poiMarker.setPosition(geoPoint);
                        poiMarker.setTitle(cursor.getString(cursor.getColumnIndex(WifiDBA.ROW_SSID)));
                        poiMarkers.add(poiMarker);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            // The database is closed only after every cursor has been read.
            wifiDBA.close();


        }
    }

    // přidá klastry poi bodů
    // nastavení POI bodů podle pozice uživatele
    private void addPoisZoomOut() {
        // Builds one marker per part of the split, with the part's count written on the cluster
        // icon.
        if (state == State.ZOOM_OUT) {
            clearPoiMakers();

            poiMarkersCLustered = new RadiusMarkerClusterer(getContext());
            Drawable clusterIconD = getResources().getDrawable(R.drawable.marker_cluster);
            Bitmap clusterIcon = ((BitmapDrawable)clusterIconD).getBitmap();
            poiMarkersCLustered.setIcon(clusterIcon);
            // A maximum clustering zoom of 1 means that above zoom 1 the count markers are shown
            // one by one and are not merged.
            poiMarkersCLustered.setMaxClusteringZoomLevel(1);
            map.getOverlays().add(poiMarkersCLustered);

            // splitScreen is replaced only when no task runs, so these parts are the ones whose
            // counts the finished task received.
            for(int i = 0; i < splitScreen.parts.size(); i++) {
                addPoisZoomOutAddToMap(splitScreen.parts.get(i));
            }
            map.invalidate();
        }
    }

    private void addPoisZoomOutAddToMap(SplitScreen.Part part) {
        Utility.log(TAG, "addPoisZoomOutAddToMap()");
        // The cluster icon with the part's network count drawn on it as text, for example "37".
        Drawable poiIcon = Utility.writeTextOnDrawable(getContext(), R.drawable.marker_cluster, String.valueOf(part.wifiCount));
        Marker poiMarker = new Marker(map);
        poiMarker.setIcon(poiIcon);
        // The marker sits at the middle of its part, not at any network.
        GeoPoint geoPoint = new GeoPoint(part.middle);
        poiMarker.setPosition(geoPoint);
        poiMarker.setTitle("pocet wifin v trojuhelniku");
        poiMarkersCLustered.add(poiMarker);
    }

    private BoundingBoxE6 getMapBoundingBox() {
        // Visible area of the map in microdegrees, taken from the current projection.
        return map.getProjection().getBoundingBox();
    }


    /***************************
     *      OBECE CLASSS
     ***************************/


    @Override
    public void onPostExecute() {
        // Draws the counts first, then hides the loading view, and clears the task last so that a
        // new count can start after this one is fully shown.
        addPoisZoomOut();
        hideLoading();
        countOfRowsAsyncTask = null;
    }

    public class LocationCallbackClass implements Activity.LocationCallback {
        @Override
        public void onLocationChanged(Location newLocation) {
            // Position and accuracy come from the location manager, not from the newLocation
            // argument.
            currentLocation = getLocationManagerGP().getCurrentLocationGeoPoint();
            // Accuracy is read before initCurrentLocation draws the circle, so the circle uses
            // this fix's accuracy.
            currentLocationMarkerAccuracy = (int) getLocationManagerGP().getCurrentLocationAccuracy();
            initCurrentLocation();
            // Called again on each fix so the button appears once a position is known. Each call
            // also sets its click listener again.
            initLocationButton();
        }

        @Override
        public void onLocationNotAvailabel() {
            FindingLocationNotAvailable.startThisActivity(MapActivity.this, 10);
        }
    }


    /**
     * Waits for scroll and zoom events to stop before updating the map. Each event records its
     * time. A single background thread waits until UPDATE_DELAY ms pass with no new event, then
     * posts invalidateMap to the main thread, which reloads markers as the state needs.
     */
    private class MyMapListener implements MapListener {

        private final static String TAG = "MyMapListener";

        // konstanty
        private final static int ZOOM_IN_TRESHOLD = 13;
        /**
         * Pause in milliseconds with no map events before the update runs.
         */
        private final long UPDATE_DELAY = 200;

        // atributy
        private Thread updateThread;
        /**
         * Time of the last map event. The background thread reads it and the main thread writes
         * it, so it is accessed through the synchronized getter and setter.
         */
        private Date updateLast = new Date();

        // konstruktor
        private MyMapListener() {
        }

        @Override
        public boolean onScroll(ScrollEvent event) {
            userAction();
            // Returning false reports that the event was not consumed.
            return false;
        }

        @Override
        public boolean onZoom(ZoomEvent event) {
            Utility.log(TAG, "onScroll()");
            // The circle is updated right away, while the markers wait for userAction.
            showHideMarkerAccuracyCircle(event.getZoomLevel());
            Utility.log(TAG, "onZoom - zoom level="+String.valueOf(event.getZoomLevel()));
            checkState(event.getZoomLevel());
            return false;
        }

        // pokud se zminil state, provedme odpovídající operace
        private void invalidateMap() {

            // zjistím polohu středu mapy
            BoundingBoxE6 boundingBox = map.getProjection().getBoundingBox();
            int latMiddle = (boundingBox.getLatSouthE6() + boundingBox.getLatNorthE6()) / 2;
            int lngMiddle = (boundingBox.getLonEastE6() + boundingBox.getLonWestE6()) / 2;
            GeoPoint screenMiddle = new GeoPoint(latMiddle, lngMiddle);

            // The first ZOOM_IN update loads markers and sets lastPoiLocation to screenMiddle. The
            // range test below then finds no movement, so the query does not run twice.
            if(state == State.ZOOM_IN && lastPoiLocation==null) {   // pokud nejsem ve stave ZOOM_OUT, pak poprve udelam markery
                addPois(screenMiddle);
            } else if(state == State.NAVIGATION) {  // pokud jsem ve stavu navigace, pak nic nedelej
                // In NAVIGATION only the chosen network stays on the map.
                return;
            }

            if(state == State.ZOOM_IN) {  // pokud je zoom velky
                // pokud se posunul a ma se zobrazit castecne jiny region, upravim markery
                if(latMiddle >= lastPoiLocation.getLatitudeE6()+POI_LOCATION_RANGE*1000000 || latMiddle <= lastPoiLocation.getLatitudeE6()-POI_LOCATION_RANGE*1000000) {
                    addPois(screenMiddle);
                } else if(lngMiddle >=lastPoiLocation.getLongitudeE6()+POI_LOCATION_RANGE*1000000 || lngMiddle <=lastPoiLocation.getLongitudeE6()-POI_LOCATION_RANGE*1000000) {
                    addPois(screenMiddle);
                }
            } else if (state == State.ZOOM_OUT) {
                // the count markers are gone after ZOOM_IN showed single networks
                if(splitScreen==null || poiMarkersCLustered==null) {
                    addPois(screenMiddle);
                } else {
                    // A small move keeps the old counts. Only a move that generateNew judges large
                    // starts a new count.
                    if(splitScreen.generateNew()) {
                        addPois(screenMiddle);
                    }
                }
            } else {
                Utility.log(TAG, "onScroll() - state, ktery neni zpracovan");
            }
        }

        /**
         * Zoom 13 and above means ZOOM_IN, and anything lower means ZOOM_OUT. This also replaces
         * NAVIGATION, so the first zoom event ends navigation.
         */
        private void checkState (int zoomLevel) {
            // zkotrolovat, jaký je zoom level
            if(zoomLevel >= ZOOM_IN_TRESHOLD) {
                state =  State.ZOOM_IN;
            } else {
                state = State.ZOOM_OUT;
            }
            userAction();
        }

        /** vytvoří vlákno s pododbin updateDelay, které updateuje mapu, pokud je počet ms od poslední changeSET větší než updateDelay */
        private void userAction() {
            setUpdateLast(new Date());
            if (updateThread==null) {
                updateThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                Thread.sleep(UPDATE_DELAY);
                            } catch (InterruptedException e) {
                                // An interrupt is only logged, and the loop goes on checking the
                                // time.
                                e.printStackTrace();
                            }
                            Date current = new Date();
                            if((current.getTime()-getUpdateLast().getTime())>=UPDATE_DELAY) break;
                        }
                        // Map and overlay changes must run on the UI thread, so the update is
                        // posted to the main looper.
                        Handler mainHandler = new Handler(getContext().getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                invalidateMap();
                                updateThread = null;
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                });
                updateThread.start();
            }
        }

        synchronized private Date getUpdateLast() { return updateLast; }
        synchronized private void setUpdateLast(Date updateLast) { this.updateLast = updateLast; }
    }

    /**
     * Takes a snapshot of the visible box when it is created and cuts it into 3 rows by 2 columns.
     * The six parts go into one list that the count task fills and the count markers are drawn
     * from.
     */
    public class SplitScreen {

        final int ROWS = 3;
        final int COLUMNS = 2;

        /** definice klasy */
        public class Part {
            private static final String TAG = "MapActivity - SplitScreen";
            public GeoPoint bottomLeft;
            public GeoPoint topRight;
            public GeoPoint middle;
            public int wifiCount;

            public void debugPrint() {
                Utility.log(TAG, "bottomLeft.getLatitude()="+String.valueOf(bottomLeft.getLatitude()));
                Utility.log(TAG, "bottomLeft.getLongitude()="+String.valueOf(bottomLeft.getLongitude()));
                Utility.log(TAG, "topRight.getLatitude()="+String.valueOf(topRight.getLatitude()));
                Utility.log(TAG, "topRight.getLongitude()="+String.valueOf(topRight.getLongitude()));
                Utility.log(TAG, "middle.getLatitude()="+String.valueOf(middle.getLatitude()));
                Utility.log(TAG, "middle.getLongitude()="+String.valueOf(middle.getLongitude()));
                Utility.log(TAG, "wifiCount="+String.valueOf(wifiCount));
            }
        }

        ArrayList<Part> parts = new ArrayList<>();
        /**
         * A field initializer, so it runs before the constructor body and needs the map to be laid
         * out already, which is why onCreate posts its first addPois.
         */
        BoundingBoxE6 partsForBox = getMapBoundingBox();
        BoundingBoxE6 partsForBoxExtended;
        GeoPoint partsForBoxMiddle;

        public SplitScreen() {

            // pomocná extended aplikace
            GeoPoint screenExtendedTopLeft         = new GeoPoint(partsForBox.getLatNorthE6(),partsForBox.getLonWestE6());
            GeoPoint screenExtendedTopRight        = new GeoPoint(partsForBox.getLatNorthE6(),partsForBox.getLonEastE6());
            GeoPoint screenExtendedBottomRight     = new GeoPoint(partsForBox.getLatSouthE6(),partsForBox.getLonEastE6());
            GeoPoint screenExtendedBottomLeft      = new GeoPoint(partsForBox.getLatSouthE6(),partsForBox.getLonWestE6());
            double extendedLengthLongitude          = screenExtendedTopRight.getLongitude()-screenExtendedTopLeft.getLongitude();   // dlouha strana
            double extendedLengthLatitude           = screenExtendedTopLeft.getLatitude()-screenExtendedBottomLeft.getLatitude();    // krátka strana
            // The grid below is laid over this box, not over partsForBox directly.
            partsForBoxExtended                     = Utility.makeBoundingBoxE6Bigger(screenExtendedTopRight, screenExtendedBottomLeft, 0, 0);

            Utility.log(TAG, "SplitScreen konstruktor");

            GeoPoint screenTopLeft         = new GeoPoint(partsForBoxExtended.getLatNorthE6(),partsForBoxExtended.getLonWestE6());
            GeoPoint screenTopRight        = new GeoPoint(partsForBoxExtended.getLatNorthE6(),partsForBoxExtended.getLonEastE6());
            GeoPoint screenBottomRight     = new GeoPoint(partsForBoxExtended.getLatSouthE6(),partsForBoxExtended.getLonEastE6());
            GeoPoint screenBottomLeft      = new GeoPoint(partsForBoxExtended.getLatSouthE6(),partsForBoxExtended.getLonWestE6());
            double screenLengthLongitude          = screenTopRight.getLongitude()-screenTopLeft.getLongitude();   // dlouha strana
            double screenLengthLatitude           = screenTopLeft.getLatitude()-screenBottomLeft.getLatitude();    // krátka strana
            // Centre of the split. generateNew measures map movement from this point.
            partsForBoxMiddle                     = new GeoPoint(
                    (screenTopLeft.getLatitude()+screenBottomLeft.getLatitude()) /2,
                    (screenTopRight.getLongitude()+screenTopLeft.getLongitude()) /2);

            // dělení na 6 částí

            for(int i=0;i<ROWS;i++) {   // 3 iterace - NS
                for(int j=0;j<COLUMNS;j++) {
                    SplitScreen.Part part = new SplitScreen.Part();
                    part.bottomLeft = new GeoPoint(
                                screenBottomLeft.getLatitude() + i*(screenLengthLatitude/ROWS),
                                screenBottomLeft.getLongitude()+j*(screenLengthLongitude/COLUMNS)
                    );
                    part.topRight = new GeoPoint(
                            screenBottomLeft.getLatitude() + (i+1.0)*(screenLengthLatitude/ROWS),
                            (screenBottomLeft.getLongitude()+(j+1.0)*(screenLengthLongitude/COLUMNS))
                    );
                    part.middle = new GeoPoint(
                            (screenBottomLeft.getLatitude() + i*(screenLengthLatitude/ROWS)) + (screenLengthLatitude / ROWS)/2.0,
                            (screenBottomLeft.getLongitude() + j*(screenLengthLongitude)/COLUMNS) + ((screenLengthLongitude)/COLUMNS)/2.0
                    );
                    // Starts at 0 until the count task fills it in.
                    part.wifiCount = 0;
                    parts.add(part);
                }
            }

        }

        /**
         * Returns true when the current centre is more than a third of the current screen height,
         * or more than half its width, away from the split's centre. For example, on a screen one
         * degree high, a move of 0.4 degrees north gives true, because 0.4 > 0.333.
         */
        public boolean generateNew() {
            GeoPoint screenTopLeft         = new GeoPoint(getMapBoundingBox().getLatNorthE6(),getMapBoundingBox().getLonWestE6());
            GeoPoint screenTopRight        = new GeoPoint(getMapBoundingBox().getLatNorthE6(),getMapBoundingBox().getLonEastE6());
            GeoPoint screenBottomRight     = new GeoPoint(getMapBoundingBox().getLatSouthE6(),getMapBoundingBox().getLonEastE6());
            GeoPoint screenBottomLeft      = new GeoPoint(getMapBoundingBox().getLatSouthE6(),getMapBoundingBox().getLonWestE6());
            double screenLengthLongitude          = screenTopRight.getLongitude()-screenTopLeft.getLongitude();   // dlouha strana
            double screenLengthLatitude           = screenTopLeft.getLatitude()-screenBottomLeft.getLatitude();    // krátka strana
            GeoPoint screenMiddle                     = new GeoPoint(
                    (screenTopLeft.getLatitude()+screenBottomLeft.getLatitude()) /2,
                    (screenTopRight.getLongitude()+screenTopLeft.getLongitude()) /2);
            if(Math.abs(screenMiddle.getLatitude()-partsForBoxMiddle.getLatitude()) > screenLengthLatitude/3.0 ||
                    Math.abs(screenMiddle.getLongitude()-partsForBoxMiddle.getLongitude()) > screenLengthLongitude/2.0) return true;
            else return false;
        }

    }

}

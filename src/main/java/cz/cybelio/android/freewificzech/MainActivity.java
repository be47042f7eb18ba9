/*
 * The main screen: a list of Wi-Fi networks near the device, sorted by distance and limited by a
 * seek-bar range. At startup it counts the database rows and, if there are none, starts
 * FillSQLiteDatabase, which reports back through onDoneInitDatabase. The list is queried from the
 * location stored in `location`, which is set on the first fix. Later fixes only update
 * locationCurrent until the user taps refresh. Three views share one slot: the list, an empty
 * message and a location error, chosen by initVisibilityList. Tapping a row opens the navigation
 * dialog for that network.
 */
package cz.cybelio.android.freewificzech;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.cybelio.android.freewificzech.application.Activity;
import cz.cybelio.android.freewificzech.application.Utility;
import cz.cybelio.android.freewificzech.database.DBA;
import cz.cybelio.android.freewificzech.database.FillSQLiteDatabase;
import cz.cybelio.android.freewificzech.database.WifiDBA;
import cz.cybelio.android.freewificzech.database.model.WifiModel;
import cz.cybelio.android.freewificzech.myLocation.GetRangeClass;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.osmdroid.util.GeoPoint;

public class MainActivity extends Activity
    implements FillSQLiteDatabase.FillSQLiteDatabaseCallback {

    /**
     * A field so the location callback can call onStopTrackingTouch directly, loading the list
     * without a user touch.
     */
    private SeekBarChangeListenerClass seekBarChangeListenerClass = new SeekBarChangeListenerClass();

    private TextView tvDistance;
    private SeekBar sbRange;
    private View btnMap;
    private ListView lvTable;
    private TextView lvTableEmpty;
    private TextView lvTableLocationError;
    private ListAdapter lvAdapter;
    /**
     * The point the shown list was computed from. It changes only on the first fix or on refresh.
     */
    public GeoPoint location;
    /**
     * Latest fix from the location callback. It is copied into location only by refresh or on the
     * first fix.
     */
    public GeoPoint locationCurrent;

    private LocationCallbackClass locationCallbackClass = new LocationCallbackClass();
    /**
     * Stays null until the first query, which initTable and initVisibilityList both check for.
     */
    protected ArrayList<WifiModel> wifiList = null;

    private DBA db;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.ic_launcher);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        setContentView(R.layout.activity_main);
        registerLocationCallback(locationCallbackClass);

        initSQLiteDatabase();

        lvTable = (ListView) findViewById(R.id.lv_tableWifi);
        lvTableEmpty = (TextView) findViewById(R.id.lv_tableWifi_empty);
        lvTableLocationError = (TextView) findViewById(R.id.lv_tableWifi_location_error);
        lvAdapter = new ListAdapter(this);
        lvTable.setAdapter(lvAdapter);
        lvTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes wifiList directly, because the adapter holds a copy of
                // wifiList in the same sorted order.
                ChooseMethodNavigationDialogActivity.startThisActivity(MainActivity.this, wifiList.get(i));
            }
        });


        tvDistance = (TextView) findViewById(R.id.tv_maxVzdalenost);
        sbRange = (SeekBar) findViewById(R.id.seekBmax_distance);
        sbRange.setOnSeekBarChangeListener(seekBarChangeListenerClass);
        // Kept disabled until the first fix, since a range means nothing without a location.
        sbRange.setEnabled(false);

        btnMap = findViewById(R.id.main_show_map);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMapActivity();
            }
        });

        Button bt1 = (Button) findViewById(R.id.main_test_start_testlocation);
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent testclass = new Intent(MainActivity.this, TestLocation.class);
                MainActivity.this.startActivity(testclass);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from settings or the not-available screen updates
        // which view is shown.
        initVisibilityList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                menuRefreshOnClick();
                break;
            case R.id.menu_settings:
                Utility.startSettingsActivity(this);
                break;
            default:
                // Unhandled items go to the superclass, and its answer is returned.
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Refresh needs both working location finding and a fix. It moves the query point to the
     * latest fix and reloads with the current seek-bar range.
     */
    private void menuRefreshOnClick() {
        if(FindingLocationNotAvailable.isFindingLocationAvailable(getLocationManagerGP())){
            if(locationCurrent != null) {
                location = locationCurrent;
                initTable(sbRange.getProgress());
            }
            else{
                Toast.makeText(getContext(), R.string.action_refresh_error_message2, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(getContext(), R.string.action_refresh_error_message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Location finding off shows only the error text. With no query point yet, or an empty result,
     * only the empty text is shown. A null wifiList with a location set still shows the list,
     * which is then empty.
     */
    private void initVisibilityList(){
        if(!FindingLocationNotAvailable.isFindingLocationAvailable(getLocationManagerGP())){
            lvTable.setVisibility(View.GONE);
            lvTableEmpty.setVisibility(View.GONE);
            lvTableLocationError.setVisibility(View.VISIBLE);
        } else {
            if(location == null || (wifiList!= null && wifiList.isEmpty())){
                lvTable.setVisibility(View.GONE);
                lvTableEmpty.setVisibility(View.VISIBLE);
                lvTableLocationError.setVisibility(View.GONE);
            } else {
                lvTable.setVisibility(View.VISIBLE);
                lvTableEmpty.setVisibility(View.GONE);
                lvTableLocationError.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The range is the seek-bar progress, passed unchanged to GetRangeClass.GetRange. Without a
     * location the old wifiList is redisplayed.
     */
    private void initTable(int range) {
        Log.d("Main Activity", "vzdálenost: " + range);
        if (location != null) {
            wifiList = GetRangeClass.GetRange(getContext(), location, range);
            // Sorted before copying into the adapter, so rows and wifiList share one order.
            Collections.sort(wifiList, new ListComparator());
        }
        // The adapter owns its own list, so it is cleared and refilled rather than replaced.
        lvAdapter.getData().clear();
        // no list yet when the database is filled before the first location fix
        if (wifiList != null) {
            lvAdapter.getData().addAll(wifiList);
        }
        lvAdapter.notifyDataSetChanged();

        initVisibilityList();
    }

    /**
     * Only a row count of 0 triggers filling, so a partly filled table is never refilled.
     */
    private void initSQLiteDatabase() {
        db = new DBA(getContext());
        db.open();
        db.close();

        WifiDBA wifiDBA = new WifiDBA(getContext());
        wifiDBA.open();
        int countOfRows = wifiDBA.countOfAllRows();
        wifiDBA.close();

        Log.d("MainActivity", "initSQLiteDatabase - countOfRows=" + String.valueOf(countOfRows));

        if (countOfRows == 0) {
            initSQLiteDatabaseFillTable();
        }
    }

    private void initSQLiteDatabaseFillTable() {
        FillSQLiteDatabase f = new FillSQLiteDatabase(this, getContext(), this);
        f.execute();
    }

    @Override
    public void onDoneInitDatabase() {
        // Loads with range 200, the same default the first fix sets on the seek bar.
        initTable(200);
    }

    private void startMapActivity() {
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
    }

    public class LocationCallbackClass implements Activity.LocationCallback {
        public LocationCallbackClass() {

        }

        @Override
        public void onLocationChanged(Location newLocation) {
            Utility.log("MainActivity", "LocationCallbackClass - nova lokace");

            // Every fix updates locationCurrent, but the list's location is set only on the first
            // one.
            locationCurrent = getLocationManagerGP().getCurrentLocationGeoPoint();
            if (location == null) {
                location = locationCurrent;
                sbRange.setEnabled(true);
                // 200 is the default range. Calling onStopTrackingTouch next loads the list, since
                // no touch event has happened.
                sbRange.setProgress(200);
                seekBarChangeListenerClass.onStopTrackingTouch(sbRange);
            }
        }

        @Override
        public void onLocationNotAvailabel() {
            FindingLocationNotAvailable.startThisActivity(MainActivity.this, 10);
        }
    }

    /**
     * Keeps its own ArrayList, refilled by initTable through getData.
     */
    private static class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<WifiModel> wifiList;

        public ListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            wifiList = new ArrayList<>();
        }

        public ArrayList<WifiModel> getData() {
            return wifiList;
        }

        @Override
        public int getCount() {
            return wifiList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the model; click handling reads wifiList instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // Row views are recycled: a new row is inflated only when none is passed in, and the
            // holder saves repeated findViewById calls.
            if (view == null) {
                view = mInflater.inflate(R.layout.table_row, null);
                holder = new ViewHolder();

                holder.SSID = (TextView) view.findViewById(R.id.tv_rowSSID);
                holder.distance = (TextView) view.findViewById(R.id.tv_rowVzdalenost);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.SSID.setText(wifiList.get(i).getSSID());
            holder.distance.setText(String.valueOf(wifiList.get(i).getDistance()));

            return view;
        }

        static class ViewHolder {
            TextView SSID;
            TextView distance;
        }

    }

    /**
     * Sorts by ascending distance; equal distances compare as 0.
     */
    public class ListComparator implements Comparator<WifiModel> {
        @Override
        public int compare(WifiModel o1, WifiModel o2) {
            return ((o1.getDistance() > o2.getDistance()) ? 1 : ((o1.getDistance() < o2.getDistance()) ? -1 : 0));
        }
    }

    private class SeekBarChangeListenerClass implements SeekBar.OnSeekBarChangeListener {

        int progressChanged = 0;

        public SeekBarChangeListenerClass() {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Stores the value read by onStopTrackingTouch; the list itself reloads only when
            // tracking stops.
            progressChanged = progress;
            changeText();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            changeText();
            // Reloads only when the drag ends, not on every progress step.
            initTable(progressChanged);
        }

        private void changeText() {
            String text = getContext().getString(R.string.main_maximum_distance);
            // Fills the "{value}" placeholder of the string resource with the current range.
            text = text.replace("{value}", String.valueOf(progressChanged));
            tvDistance.setText(text);
        }
    }
}

/*
 * Tests of MainActivity's network list on a filled database. Each test starts with GPS off and
 * network on, waits for the fill and clears its toast, then feeds network fixes and reads the list
 * back as "SSID distance" strings through the adapter. They cover the default 200 m range,
 * nearest-first order, widening the range from the seek bar, the grid-cell lookup near a corner,
 * refresh toasts and recentring, the empty text, the row dialog and its map button, and the map
 * button and settings menu.
 */
package cz.cybelio.android.freewificzech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.cybelio.android.freewificzech.database.WifiDBA;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    private MainActivity activity;

    @Before
    public void startOnFilledDatabase() {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDatabase();
        // Clears the fill's toast so refresh tests see only their own toast.
        ShadowToast.reset();
    }

    @Test
    public void firstFixListsNetworksInRangeNearestFirstAndWiderRangeBringsMore() {
        // Before any fix the empty view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_tableWifi_empty).getVisibility());

        feedFix(LocationManager.NETWORK_PROVIDER, 50.0875, 14.4213, 20);

        assertEquals("Maximální vzdálenost: 200 m", text(R.id.tv_maxVzdalenost));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_tableWifi).getVisibility());
        // Only networks within the default 200 m are listed, nearest first: 55, 85, then 145 m.
        assertEquals(list("Kavarna Slavia 55", "Knihovna Praha 85", "Hotel Centrum 145"), rows());

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBmax_distance);
        seekBar.setProgress(1000);
        // The listener's onStopTrackingTouch is called directly, as at the end of a drag.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

        assertEquals("Maximální vzdálenost: 1000 m", text(R.id.tv_maxVzdalenost));
        // Namesti Republiky at 278 m appears only once the range reaches 1000 m.
        assertEquals(list("Kavarna Slavia 55", "Knihovna Praha 85", "Hotel Centrum 145", "Namesti Republiky 278"), rows());
    }

    @Test
    public void boxAcrossAGridCornerListsTheNetworkInTheCellOnlyItsNorthWestCornerReaches() {
        // A row is stored by hand in the table of a neighbouring cell to check that the search
        // reaches tables other than the one holding the fix.
        ContentValues values = new ContentValues();
        values.put(WifiDBA.ROW_MAC, "00:11:22:33:44:99");
        values.put(WifiDBA.ROW_SSID, "Rohova sit");
        values.put(WifiDBA.ROW_LATITUDE, 49.9030);
        values.put(WifiDBA.ROW_LONGITUDE, 15.5360);
        WifiDBA wifiDBA = new WifiDBA(context).open();
        wifiDBA.create(values, "wifi_9"); // the fix below lies in wifi_6
        wifiDBA.close();

        feedFix(LocationManager.NETWORK_PROVIDER, 49.8990, 15.5390, 20);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBmax_distance);
        seekBar.setProgress(1000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

        // Fix 49.8990, 15.5390 to network 49.9030, 15.5360 is 0.004 degrees north (about 445 m)
        // and 0.003 degrees west (about 215 m at this latitude), so sqrt(445^2 + 215^2) gives
        // about 494 m.
        assertEquals(list("Rohova sit 494"), rows());
    }

    @Test
    public void refreshRecentresOnTheLatestFix() {
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Refresh before any fix gives the second error message.
        assertEquals(context.getString(R.string.action_refresh_error_message2), ShadowToast.getTextOfLatestToast());

        feedFix(LocationManager.NETWORK_PROVIDER, 50.0875, 14.4213, 20);
        feedFix(LocationManager.NETWORK_PROVIDER, 50.1500, 14.5000, 20);
        // The second fix, at Letnany, does not change the three rows listed for the first one.
        assertEquals(3, rows().size()); // later fixes wait for a refresh

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Refresh recentres on the latest fix, where Letnany lies at 0 m, and returns the range to
        // 200.
        assertEquals(list("Letnany 0"), rows());
        assertEquals(200, ((SeekBar) activity.findViewById(R.id.seekBmax_distance)).getProgress());
    }

    @Test
    public void nothingInRangeShowsTheEmptyText() {
        // No stored network lies within 200 m of this point, so the list gives way to the empty
        // text.
        feedFix(LocationManager.NETWORK_PROVIDER, 49.0, 13.0, 20);

        assertEquals(View.GONE, activity.findViewById(R.id.lv_tableWifi).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_tableWifi_empty).getVisibility());
    }

    @Test
    public void refreshWithLocationOffToasts() {
        // Turning the provider off after start makes refresh toast the first error message.
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(context.getString(R.string.action_refresh_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowOpensTheDialogWhoseMapButtonCarriesTheNetwork() {
        feedFix(LocationManager.NETWORK_PROVIDER, 50.0875, 14.4213, 20);
        ListView listView = (ListView) activity.findViewById(R.id.lv_tableWifi);
        // Position 1 is the second-nearest row, Knihovna Praha at 85 m.
        shadowOf(listView).performItemClick(1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseMethodNavigationDialogActivity.class.getName(), intent.getComponent().getClassName());
        ChooseMethodNavigationDialogActivity dialog = Robolectric.buildActivity(ChooseMethodNavigationDialogActivity.class, intent).setup().get();
        assertEquals("Knihovna Praha", text(dialog, R.id.choose_dialog_value_ssid));
        assertEquals("85 m", text(dialog, R.id.choose_dialog_value_distance));
        assertEquals("00:11:22:33:44:02", text(dialog, R.id.choose_dialog_value_mac));
        assertEquals(String.format("%.7f", 50.0875), text(dialog, R.id.choose_dialog_value_latitude));
        // The dialog shows the network's own coordinates, 14.4225, not the fix's 14.4213.
        assertEquals(String.format("%.7f", 14.4225), text(dialog, R.id.choose_dialog_value_longitude));

        dialog.findViewById(R.id.choose_dialog_button_map).performClick();
        Intent map = shadowOf(dialog).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Knihovna Praha", map.getStringExtra("SSID"));
        assertEquals(50.0875, map.getDoubleExtra("latitude", 0), 1e-9);
        // The map button passes the network as a String SSID and double coordinates, unlike the
        // float extras the compass gets.
        assertEquals(14.4225, map.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void buttonsAndSettingsMenuStartTheirScreens() {
        activity.findViewById(R.id.main_show_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The main map button starts MapActivity with no extras, which the map treats as a plain
        // browse.
        assertNull(map.getExtras());

        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private List<String> rows() {
        ListView listView = (ListView) activity.findViewById(R.id.lv_tableWifi);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so each row is read as it
            // would be drawn.
            View row = listView.getAdapter().getView(i, null, listView);
            rows.add(((TextView) row.findViewById(R.id.tv_rowSSID)).getText() + " " + ((TextView) row.findViewById(R.id.tv_rowVzdalenost)).getText());
        }
        return rows;
    }

    private static List<String> list(String... rows) {
        List<String> list = new ArrayList<>();
        java.util.Collections.addAll(list, rows);
        return list;
    }

    private String text(int id) {
        return text(activity, id);
    }

    /**
     * Static so it also reads views of the dialog activity, not only the main screen.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

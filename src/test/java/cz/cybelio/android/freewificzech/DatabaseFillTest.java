/*
 * Checks the first-start database fill run by MainActivity: rows are spread over sixteen tables
 * wifi_0 to wifi_15 by their coordinates, progress shows in a dialog that ends closed on its last
 * step, and a success toast follows. A second start must show neither dialog nor toast and leave
 * the row count unchanged. Table contents are read straight from the SQLite file.
 */
package cz.cybelio.android.freewificzech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cz.cybelio.android.freewificzech.database.DBA;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatabaseFillTest extends AppTest {

    @Test
    public void firstStartFillsGridTablesAndSecondStartSkipsTheFill() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Blocks until the toast that ends the fill appears, so the assertions below see a
        // finished fill.
        waitForDatabase();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog(); // the last dialog shown

        assertFalse(dialog.isShowing());
        // The dialog keeps the message of its last step after it is dismissed.
        assertEquals("Plním databázi WiFi sítí, krok 2 z 2", shadowOf(dialog).getMessage().toString());
        assertEquals(context.getString(R.string.activity_main_progress_dialog_result_ok), ShadowToast.getTextOfLatestToast());

        // SSID -> table its coordinates give; the two rows outside the box are absent
        Map<String, String> expected = new HashMap<>();
        // These six networks share one grid cell, so all map to wifi_9.
        for (String ssid : new String[]{"Kavarna Slavia", "Knihovna Praha", "Hotel Centrum", "Namesti Republiky", "Florenc", "Letnany"}) {
            expected.put(ssid, "wifi_9");
        }
        expected.put("Budejovice Radnice", "wifi_1");
        expected.put("Brno Hlavni nadrazi", "wifi_2");
        expected.put("Plzen Namesti", "wifi_4");
        expected.put("Jihlava Kino", "wifi_6");
        expected.put("Ostrava Stodolni", "wifi_7");
        expected.put("Liberec Jested", "wifi_13");
        assertEquals(expected, rowsByTable());

        // Clearing both shadows means any dialog or toast seen afterwards must come from the
        // second start.
        ShadowToast.reset();
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Twelve rows is the six Prague networks plus the six others, so the second start added
        // nothing.
        assertEquals(12, countRows());
    }

    private Map<String, String> rowsByTable() {
        Map<String, String> found = new HashMap<>();
        // Opened read-only straight from the file named by DBA.DB_NAME, independent of the app's
        // own database helpers.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(DBA.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        for (int i = 0; i < 16; i++) {
            Cursor cursor = db.rawQuery("SELECT ssid FROM wifi_" + i, null);
            while (cursor.moveToNext()) {
                // put returns the previous table for that SSID, so a non-null value means the same
                // network was stored in two tables.
                assertNull("stored once", found.put(cursor.getString(0), "wifi_" + i));
            }
            cursor.close();
        }
        db.close();
        return found;
    }
}

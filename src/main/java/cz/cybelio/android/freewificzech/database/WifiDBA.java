/*
 * Reads and writes the grid tables of the WiFi database through a helper that opens the same file
 * as DBA but creates no schema. Each instance builds its own 16-cell list and uses it to route
 * work to tables. Call open before anything else and close afterwards. fillTable bulk-inserts rows
 * tagged with their table, and get returns open cursors for a square search box. countOfRows adds
 * per-part counts onto screen parts, and CountOfRowsAsyncTask runs it off the UI thread before
 * calling back.
 */
package cz.cybelio.android.freewificzech.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import cz.cybelio.android.freewificzech.MapActivity;
import cz.cybelio.android.freewificzech.application.Const;
import cz.cybelio.android.freewificzech.application.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Database access object.
 * <Tato implementace neresi vyuziti paralelismu a synchronizaci v ramci pristupu k databazi!!! >
 *
 */
public class WifiDBA {

    private static final String TAG = Const.APP_TAG + "WifiDBA";

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;
    private final Context ctx;

    public static final String ROW_ID = "_id";
    public static final String ROW_MAC = "mac";
    public static final String ROW_SSID = "ssid";
    public static final String ROW_LATITUDE = "latitude";
    public static final String ROW_LONGITUDE = "longitude";
    public static final String ROW_ALTITUDE = "altitude";

    /**
     * Per-instance cells in grid order; get, countOfAllRows and countOfRows pick which tables to
     * query from this list.
     */
    public ArrayList<WifiDBATable> tables = new ArrayList<>();

    public WifiDBA(Context ctx) {
        Log.d("WifiDBA", "Konstruktor");

        WifiDBATable.initTablesArray(tables);

        this.ctx = ctx;
    }

    /**
     * A new helper is made on every open and released by close, so open must come before create,
     * fillTable, get or either count method.
     */
    public WifiDBA open() throws SQLException {
        dbHelper = new DatabaseHelper(ctx);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails, since that call reports
     * errors this way instead of throwing.
     */
    public long create(ContentValues contentValues, String tableName) {
        return db.insert(tableName, null, contentValues);
    }

    /**
     * Pairs one row of values with the cell table it belongs to, so a single batch can span
     * several tables.
     */
    public class ContentValuesTable {
        ContentValues contentValues;
        String tableName;

        public ContentValuesTable(ContentValues contentValues, String tableName) {
            this.contentValues = contentValues;
            this.tableName = tableName;
        }
    }

    /**
     * All rows go into one transaction, so SQLite commits them together rather than once per
     * insert. The result is true whatever each create returns.
     */
    public boolean fillTable(List<ContentValuesTable> contentValuesTableList) {
        db.beginTransaction();
        for (ContentValuesTable entry : contentValuesTableList) {
            create(entry.contentValues, entry.tableName);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * Method for getting data of wifi networks
     * @param latitude  from - we want nearest wifi networks
     * @param longitude from - we want nearest wifi networks
     * @param range     is maximum distance between center of location:(latitude,longitude)
     *                  and wifi networks
     * @return vector of results (cursors), one for each table covering the range
     */
    public ArrayList<Cursor> get(double latitude, double longitude, double range) {
        Utility.log(TAG, "get() - zacatek");
        // The filter is a square box, not a circle, with inclusive ends. Latitude 50, longitude 15
        // and range 0.1 keep rows with latitude 49.9 to 50.1 and longitude 14.9 to 15.1, in
        // whichever cells overlap that box.
        String SELECT_QUERY = "SELECT * from {TABLE_NAME} "
                + " WHERE "
                + " ( latitude BETWEEN " + String.valueOf(latitude - range) + " AND " + String.valueOf(latitude + range) + " )"
                + " AND "
                + "( longitude BETWEEN " + String.valueOf(longitude - range) + " AND " + String.valueOf(longitude + range) + " ); ";

        ArrayList<Cursor> cursors = new ArrayList<>();

        // Only tables whose cell overlaps the box are queried.
        ArrayList<WifiDBATable> tablesForRange =
                WifiDBATable.getTablesForRange(tables, latitude, longitude, range);

        Utility.log(TAG,
                "get() - latitude=" + String.valueOf(latitude)
                        + " longitude=" + String.valueOf(longitude)
                        + " range=" + String.valueOf(range)
                        + " tablesForRange.size()=" + tablesForRange.size());

        // Each cursor is added while still open; reading and closing every one falls to the
        // caller.
        for (int i = 0; i < tablesForRange.size(); i++) {
            WifiDBATable table = tablesForRange.get(i);
            String selectQuery = SELECT_QUERY;
            selectQuery = selectQuery.replace("{TABLE_NAME}", table.tableName);

            Cursor cursor = db.rawQuery(selectQuery, null);
            cursors.add(cursor);
        }

        Utility.log(TAG, "get() - konec");

        return cursors;
    }

    /**
     * Adds up COUNT(*) over all sixteen cell tables, one query and cursor per table, closing each
     * cursor before the next.
     */
    public int countOfAllRows() {
        Utility.log(TAG, "countOfAllRows()");
        int count = 0;

        for (int i = 0; i < tables.size(); i++) {
            String sqlStatement = "SELECT COUNT(*) FROM {TABLE_NAME} ;";
            sqlStatement = sqlStatement.replace("{TABLE_NAME}", tables.get(i).tableName);
            Cursor mCount= db.rawQuery(sqlStatement, null);
            mCount.moveToFirst();

            Utility.log(TAG, "countOfAllRows() - table=" + tables.get(i).tableName +" count=" + String.valueOf(mCount.getInt(0)));

            count+= mCount.getInt(0);
            mCount.close();
        }
        Utility.log(TAG, "countOfAllRows() konec");


        return count;
    }

    /**
     * Method for getting count of Rows from selected db table.
     * Db table must exist and must have latitude and longitude columns.
     *
     * @param parts screen parts whose wifiCount is increased by the counted rows
     */
    public void countOfRows(ArrayList<MapActivity.SplitScreen.Part> parts) {
        // Builds a single SELECT with one SUM(CASE ...) column per part, named by the part's
        // index, so each table is scanned once for all parts. For two parts the statement reads
        // SELECT SUM(...) AS "0", SUM(...) AS "1" FROM wifi_5 ; and returns one row holding both
        // counts.
        String SQL_STATEMENT = "SELECT {SELECT_BODY} FROM {TABLE_NAME} ;";
        String SELECT_BODY = " SUM( CASE WHEN"
                + " ( ( latitude BETWEEN {LATITUDE_START} AND {LATITUDE_END} )"
                + " AND "
                + " ( longitude BETWEEN {LONGITUDE_START} AND {LONGITUDE_END} ) ) = 1"
                + " THEN '1' ELSE '0' END)"
                + " "
                + " AS  \"{COLUMN_NAME}\"";

        String selectBody = "";
        for (int i = 0; i < parts.size(); i++) {
            String forSelectBody = SELECT_BODY;
            MapActivity.SplitScreen.Part part = parts.get(i);
            // BETWEEN is inclusive, so a row lying on an edge that two parts share is counted in
            // both.
            forSelectBody = forSelectBody.replace("{LATITUDE_START}", String.valueOf(part.bottomLeft.getLatitude()));
            forSelectBody = forSelectBody.replace("{LATITUDE_END}", String.valueOf(part.topRight.getLatitude()));
            forSelectBody = forSelectBody.replace("{LONGITUDE_START}", String.valueOf(part.bottomLeft.getLongitude()));
            forSelectBody = forSelectBody.replace("{LONGITUDE_END}", String.valueOf(part.topRight.getLongitude()));
            forSelectBody = forSelectBody.replace("{COLUMN_NAME}", String.valueOf(i));

            if (i < parts.size()-1) {
                forSelectBody +=", ";
            }
            selectBody+= forSelectBody;
        }

        SQL_STATEMENT = SQL_STATEMENT.replace("{SELECT_BODY}", selectBody);

        Utility.log(TAG, "countOfRows() - SQL_STATEMENT:\n" + SQL_STATEMENT);

        // Only tables whose cell overlaps some part are scanned.
        ArrayList<WifiDBATable> tablesForParts = WifiDBATable.getTablesForParts(tables, parts);

        Utility.log(TAG, "countOfRows() - tablesForParts.size()=" + String.valueOf(tablesForParts.size()));

        // Only cells overlapping some part are queried. Their counts are added onto each part's
        // existing wifiCount, which this method does not reset.
        for (int i = 0; i < tablesForParts.size(); i++) {
            WifiDBATable table = tablesForParts.get(i);
            String sqlStatement = SQL_STATEMENT;
            sqlStatement = sqlStatement.replace("{TABLE_NAME}", table.tableName);

            Cursor mCount= db.rawQuery(sqlStatement, null);
            mCount.moveToFirst();

            for (int j = 0; j < parts.size(); j++) {
                int columnIndex = mCount.getColumnIndex(String.valueOf(j));
                parts.get(columnIndex).wifiCount += mCount.getInt(j);
            }
            mCount.close();
        }
    }

    /**
     * Opens DBA's file through the same name and version but creates and upgrades nothing, so the
     * grid tables exist only if DBA's helper made them first.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DBA.DB_NAME, null, DBA.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Runs countOfRows with its own WifiDBA on a background thread, then calls back on the UI
     * thread. Results reach the caller through the parts list, which is changed in place.
     */
    public static class CountOfRowsAsyncTask extends AsyncTask<Void, Void, Void> {
        private static final String TAG = "CountOfRowsAsyncTask";
        Context context;
        CountOfRowsAsyncTaskCallback callback;
        ArrayList<MapActivity.SplitScreen.Part> parts;

        public CountOfRowsAsyncTask(Context context, CountOfRowsAsyncTaskCallback callback, ArrayList<MapActivity.SplitScreen.Part> parts) {
            Utility.log(TAG, "konstruktor");

            this.context = context;
            this.callback = callback;
            this.parts = parts;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Utility.log(TAG, "doInBackground(...)");
            WifiDBA wifiDBA = new WifiDBA(context);
            wifiDBA.open();
            wifiDBA.countOfRows(parts);
            wifiDBA.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void rows) {
            super.onPostExecute(rows);
            Utility.log(TAG, "onPostExecute(...)");

            // callback must be non-null here; updated counts are read from the parts list given to
            // the constructor.
            callback.onPostExecute();
        }
    }

    public interface CountOfRowsAsyncTaskCallback {
        void onPostExecute();
    }
}

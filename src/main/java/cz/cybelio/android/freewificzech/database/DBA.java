/*
 * Creates the SQLite database for the WiFi records, with one table per grid cell from
 * WifiDBATable.initTablesArray. The constructor fills the static table list before it builds the
 * helper. When open first creates the database file, the helper's onCreate then finds those names
 * and issues one CREATE TABLE per cell. A version change drops and recreates the same tables,
 * which discards their rows. Call open before using the database and close afterwards.
 */
package cz.cybelio.android.freewificzech.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Database access object.
 * <Tato implementace neresi vyuziti paralelismu a synchronizaci v ramci pristupu k databazi!!! >
 *
 */
public class DBA {

    private DBHelper dbHelper;
    private final Context context;
    private SQLiteDatabase db;
    /**
     * Template for every grid table: {TABLE_NAME} is replaced per cell, so all cells share the
     * same columns.
     */
    private static final String CRATE_TABLE_WIFI = "CREATE TABLE {TABLE_NAME} "
            + " (_id integer primary key autoincrement, mac text NOT NULL, ssid text NOT NULL, latitude real NOT NULL, longitude real NOT NULL, altitude integer);";
    public static ArrayList<WifiDBATable> tables = new ArrayList<>();

    public static final String DB_NAME = "rootdb";
    public static final int DB_VERSION = 1;

    public DBA(Context context) {
        Log.d("DBA", "Konstruktor");

        WifiDBATable.initTablesArray(tables);

        this.context = context;
        dbHelper = new DBHelper(this.context);
    }

    public DBA open() throws SQLException {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Runs only from the helper's onCreate or onUpgrade; if the static list is empty, no table is
     * created.
     */
    private static void createTables(SQLiteDatabase db) {
        for (int i = 0; i < tables.size(); i++) {
            String createString = CRATE_TABLE_WIFI;
            createString = createString.replace("{TABLE_NAME}", tables.get(i).tableName);
            db.execSQL(createString);
        }
    }

    private static void dropTables(SQLiteDatabase db) {
        for (int i = 0; i < tables.size(); i++) {
            db.execSQL("DROP TABLE IF EXISTS " + tables.get(i).tableName);
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context ctx) {
            super(ctx, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("DBA", "DBhelper - onCreate - vytvarim databazi - bez tabulek");
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropTables(db);
            createTables(db);
        }
    }
}

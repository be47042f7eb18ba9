/*
 * Divides the map bounding box from Const into four rows by four columns. Each cell becomes one
 * database table, wifi_0 to wifi_15, with its latitude and longitude bounds. Static helpers work
 * on a list built by initTablesArray: one maps a point to its cell's name, and others return the
 * cells that a query box or a set of screen parts overlaps, so callers query only those tables.
 * Every method relies on the same grid order, row·4 + column, with rows running south to north and
 * columns west to east.
 */
package cz.cybelio.android.freewificzech.database;

import cz.cybelio.android.freewificzech.MapActivity;
import cz.cybelio.android.freewificzech.application.Const;
import cz.cybelio.android.freewificzech.application.Utility;

import java.util.ArrayList;

public class WifiDBATable {

    public static final String TABLE_NAME_PREFIX = "wifi_";
    public static final int ROWS = 4;
    public static final int COLUMNS = 4;
    /**
     * Each column spans a quarter of the box's width and ROW_STEP a quarter of its height, so the
     * 16 cells tile the box with shared edges.
     */
    public static final double COLUMN_STEP = (Const.MAP_BOUNDING_BOX_EAST - Const.MAP_BOUNDING_BOX_WEST) / COLUMNS;
    // 0.7087. degrees = 78.66km
    public static final double ROW_STEP = (Const.MAP_BOUNDING_BOX_NORTH - Const.MAP_BOUNDING_BOX_SOUTH) / ROWS;
    public String tableName;
    public double latitudeStart;
    public double latitudeEnd;
    public double longitudeStart;
    public double longitudeEnd;

    /**
     * Inclusive on all four edges, matching getTableName's clamping of the northern and eastern
     * borders; the list argument is not consulted.
     */
    public static boolean isInCzechRepublic(ArrayList<WifiDBATable> tables , double latitude, double longitude) {
        return between(latitude, Const.MAP_BOUNDING_BOX_SOUTH, Const.MAP_BOUNDING_BOX_NORTH)
                && between(longitude, Const.MAP_BOUNDING_BOX_WEST, Const.MAP_BOUNDING_BOX_EAST);
    }

    public static String getTableName(ArrayList<WifiDBATable> tables, double latitude, double longitude) {
        // A latitude of SOUTH + 2.5·ROW_STEP gives 2.5, truncated to row 2; with column 3 the
        // index is 2·4 + 3 = 11, which is wifi_11.
        int row = Math.min((int) ((latitude - Const.MAP_BOUNDING_BOX_SOUTH) / ROW_STEP), ROWS - 1);
        int column = Math.min((int) ((longitude - Const.MAP_BOUNDING_BOX_WEST) / COLUMN_STEP), COLUMNS - 1);
        // Casting truncates toward zero. Callers check isInCzechRepublic first, so row and column
        // are never negative, and a point on the northern or eastern border falls into the last
        // row or column. The row·4 + column index must match the i·4 + j order used in
        // initTablesArray.
        return tables.get(row * COLUMNS + column).tableName;
    }

    public static void initTablesArray(ArrayList<WifiDBATable> tables) {
        /***************************************************
         * Init of wifi tables for each location by
         * latitude and longitude
         **************************************************/
        if (tables == null) tables = new ArrayList<>();
        // i = 2 and j = 3 build wifi_11, spanning latitudes SOUTH + 2·ROW_STEP to SOUTH +
        // 3·ROW_STEP. Cells are appended after whatever the list already holds.
        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < COLUMNS; j++) {
                WifiDBATable table = new WifiDBATable();
                String tableName = TABLE_NAME_PREFIX;
                tableName += String.valueOf((i * COLUMNS) + j);
                table.tableName = tableName;
                table.latitudeStart = (Const.MAP_BOUNDING_BOX_SOUTH + i * ROW_STEP);
                table.latitudeEnd = (Const.MAP_BOUNDING_BOX_SOUTH + (i+1) * ROW_STEP);
                table.longitudeStart = (Const.MAP_BOUNDING_BOX_WEST + j * COLUMN_STEP);
                table.longitudeEnd = (Const.MAP_BOUNDING_BOX_WEST + (j+1) * COLUMN_STEP);
                tables.add(table);
            }
        }
    }

    public void debugPrint() {
        Utility.log("WifiDBATable", "tableName=" + tableName);
        Utility.log("WifiDBATable", "latitudeStart=" + String.valueOf(latitudeStart));
        Utility.log("WifiDBATable", "latitudeEnd=" + String.valueOf(latitudeEnd));
        Utility.log("WifiDBATable", "longitudeStart=" + String.valueOf(longitudeStart));
        Utility.log("WifiDBATable", "longitudeEnd=" + String.valueOf(longitudeEnd));
    }

    public static ArrayList<WifiDBATable> getTablesForParts(ArrayList<WifiDBATable> tables, ArrayList<MapActivity.SplitScreen.Part> parts) {
        ArrayList<WifiDBATable> tablesResult = new ArrayList<>();
        for (int i = 0; i < parts.size(); i++) {
            MapActivity.SplitScreen.Part part = parts.get(i);
            double partLatitudeStart = part.bottomLeft.getLatitude();
            double partLatitudeEnd =  part.topRight.getLatitude();
            double partLongitudeStart = part.bottomLeft.getLongitude();
            double partLongitudeEnd = part.topRight.getLongitude();
            // Closed-interval overlap, so a part that merely touches a cell's edge still selects
            // it. contains compares by identity, which suffices because every entry comes from the
            // same list.
            for (int j = 0; j < tables.size(); j++) {
                WifiDBATable table = tables.get(j);
                // if the part overlaps the table
                if (partLatitudeStart <= table.latitudeEnd && partLatitudeEnd >= table.latitudeStart
                        && partLongitudeStart <= table.longitudeEnd && partLongitudeEnd >= table.longitudeStart
                        // check if table is not already in tablesResult
                        && (!tablesResult.contains(table))) {
                    tablesResult.add(table);
                }
            }
        }
        return tablesResult;
    }

    public static String getTablesForPartString(ArrayList<WifiDBATable> tables, ArrayList<MapActivity.SplitScreen.Part> parts) {
        ArrayList<WifiDBATable> tablesForParts = getTablesForParts(tables, parts);
        return getNamesTablesString(tablesForParts);
    }

    /**
     * Joins names with ", ", for example "wifi_5, wifi_6"; an empty list gives an empty string.
     */
    public static String getNamesTablesString(ArrayList<WifiDBATable> tables) {
        String result = "";

        for (int i = 0; i < tables.size(); i++) {
            result+= tables.get(i).tableName;
            if (i < tables.size()-1) result+= ", ";
        }

        return result;
    }

    /**
     * A table is added when the box (centre ± range on both axes) overlaps its cell.
     */
    public static ArrayList<WifiDBATable> getTablesForRange(ArrayList<WifiDBATable> tables, double latitude, double longitude, double range) {
        ArrayList<WifiDBATable> tablesResult = new ArrayList<>();
        for (int i = 0; i < tables.size(); i++) {
            WifiDBATable table = tables.get(i);
            // Centre latitude 50 with range 0.1 selects every cell whose span meets 49.9 to 50.1
            // on that axis. A box crossing a cell edge therefore picks up both neighbours.
            if (latitude - range <= table.latitudeEnd && latitude + range >= table.latitudeStart
                    && longitude - range <= table.longitudeEnd && longitude + range >= table.longitudeStart) {
                tablesResult.add(table);
            }
        }
        return tablesResult;
    }

    /**
     * Both ends are inclusive, so a point exactly on the bounding box edge counts as inside.
     */
    private static boolean between(double value, double betweenStart, double betweenEnd) {
        return (value >= betweenStart) && (value <= betweenEnd);
    }
}

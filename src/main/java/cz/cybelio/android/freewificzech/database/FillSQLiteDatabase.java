/*
 * Loads the bundled tab-separated WiFi list into the grid tables in the background, while a
 * non-cancelable dialog shows which of two steps is running. onPreExecute shows the dialog and
 * opens a WifiDBA on the UI thread. doInBackground reads every line, keeps points inside the map
 * bounding box, tags each with its cell table, then inserts the batch. onPostExecute shows success
 * or failure in a toast, closes the database and notifies the callback. All three phases share the
 * WifiDBA field, so it is opened before and closed after the background work.
 */
package cz.cybelio.android.freewificzech.database;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cz.cybelio.android.freewificzech.R;
import cz.cybelio.android.freewificzech.application.Activity;
import cz.cybelio.android.freewificzech.application.Const;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FillSQLiteDatabase extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "FillSQLiteDatabase";

    private ProgressDialog progressDialog;
    private Context context;
    private FillSQLiteDatabaseCallback callback;
    private WifiDBA wifiDBA;
    /**
     * Step shown in the dialog: 1 while the file is read and 2 while rows are inserted; stepMax is
     * the total the template shows.
     */
    int step = 1;
    final int stepMax = 2;

    public FillSQLiteDatabase(Activity activity, Context context, FillSQLiteDatabaseCallback callback) {
        this.context = context;
        this.callback = callback;
        progressDialog = new ProgressDialog(activity);
    }

    private void setDialogMessage() {
        // Posts to the main looper because doInBackground also calls this method, and Android
        // allows dialogs to be changed only on the UI thread. The step value is read when the
        // runnable runs, not when it is posted.
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                String message = context.getString(R.string.activity_main_progress_dialog_message);
                message = message.replace("{step_1}", String.valueOf(step));
                message = message.replace("{step_all}", String.valueOf(stepMax));
                progressDialog.setMessage(message);
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        setDialogMessage();
        progressDialog.show();
        progressDialog.setCancelable(false);
        wifiDBA = new WifiDBA(context);
        wifiDBA.open();
    }

    /**
     * @param result true if initialize database was successfully
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(progressDialog.isShowing())
            progressDialog.dismiss();


        if (result) {
            Toast.makeText(context, context.getString(R.string.activity_main_progress_dialog_result_ok)
                    , Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(context, context.getString(R.string.activity_main_progress_dialog_result_failed)
                    , Toast.LENGTH_LONG).show();
        }

        wifiDBA.close();

        // Reached on both success and failure, so the callback learns only that the attempt has
        // finished.
        if (callback != null)
            callback.onDoneInitDatabase();
        else
            Log.e(TAG, "callback je null - NEposlu zpravu, ze je incializace hotova");
    }

    /**
     * @param params no param
     * @return  true if inicialization was successfully done - false otherwise
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");
        // Open tsv
        InputStream is = null;

        try {
            is = context.getResources().getAssets()
                    .open(Const.FILE_NAME_WIFILEAKS);
        } catch (IOException e) {
            e.printStackTrace();
            // Without the asset file the task reports failure, and onPostExecute still closes the
            // database opened in onPreExecute.
            return false;
        }

        // Local cell list built in the same grid order as WifiDBA's, so the names chosen here
        // match existing tables.
        ArrayList<WifiDBATable> tables = new ArrayList<>();
        WifiDBATable.initTablesArray(tables);

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;

        List<WifiDBA.ContentValuesTable> contentValuesTablesList = new ArrayList<>();

        try {
            while ((line = br.readLine()) != null) {
                // Each line needs at least six tab-separated fields: 0 MAC, 1 SSID, 3 latitude, 4
                // longitude and 5 altitude, with 3 and 4 numeric. Field 2 is not stored.
                String[] columns = line.split("\t");

                ContentValues contentValues = new ContentValues();
                contentValues.put(WifiDBA.ROW_MAC, columns[0]);
                contentValues.put(WifiDBA.ROW_SSID, columns[1]);
                contentValues.put(WifiDBA.ROW_LATITUDE, columns[3]);
                contentValues.put(WifiDBA.ROW_LONGITUDE, columns[4]);
                contentValues.put(WifiDBA.ROW_ALTITUDE, columns[5]);

                // Points outside the bounding box are dropped. Every kept row waits in the list,
                // so the whole import sits in memory before the first insert.
                if (WifiDBATable.isInCzechRepublic(tables, Double.valueOf(columns[3]), Double.valueOf(columns[4]))) {
                    String tableName = WifiDBATable.getTableName(tables, Double.valueOf(columns[3]), Double.valueOf(columns[4]));
                    contentValuesTablesList.add(wifiDBA.new ContentValuesTable(contentValues, tableName));
                }
            }

            Log.d(TAG, "contentValuesList je naplnen, zacnu pridavat do databaze");

            // Moves the dialog to step 2 just before the bulk insert, which runs as a single
            // transaction.
            step++;
            setDialogMessage();
            wifiDBA.fillTable(contentValuesTablesList);

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public interface FillSQLiteDatabaseCallback {
        void onDoneInitDatabase();
    }
}

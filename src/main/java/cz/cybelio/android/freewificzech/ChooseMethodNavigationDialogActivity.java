/*
 * A detail screen for one Wi-Fi network, offering navigation to it by compass or by map. The
 * network arrives as intent extras written by WifiModel.fillIntent and is rebuilt with the
 * WifiModel(Bundle) constructor. On recreation the same extras come back from the saved state. The
 * compass path passes only the coordinates and closes this screen. The map path passes the whole
 * model and leaves this screen on the back stack.
 */
package cz.cybelio.android.freewificzech;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cz.cybelio.android.freewificzech.application.Activity;
import cz.cybelio.android.freewificzech.database.model.WifiModel;

public class ChooseMethodNavigationDialogActivity extends Activity {
    private WifiModel wifiModel;

    /**
     * Callers must use this launcher: getData rebuilds the model from the extras that fillIntent
     * writes here.
     */
    public static void startThisActivity(Activity activity, WifiModel wifiModel){
        Intent i = new Intent(activity, ChooseMethodNavigationDialogActivity.class);
        WifiModel.fillIntent(i, wifiModel);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog_choose_method_navigation);

        getData(savedInstanceState);
        initButtons();
        initViews();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the network under the keys that getData reads back
        Intent intent = new Intent();
        WifiModel.fillIntent(intent, wifiModel);
        outState.putAll(intent.getExtras());
    }

    /**
     * The saved state wins over the launching intent, so after a rotation the model comes from the
     * bundle written in onSaveInstanceState.
     */
    private void getData(Bundle savedInstanceState){
        Bundle bundle;
        if(savedInstanceState != null){
            bundle = savedInstanceState;
        } else {
            bundle = getIntent().getExtras();
        }

        wifiModel = new WifiModel(bundle);
    }

    private void initButtons(){
        View buttonCompass = findViewById(R.id.choose_dialog_button_compass);
        View buttonMap = findViewById(R.id.choose_dialog_button_map);

        buttonCompass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonCompassClick();
            }
        });

        buttonMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonMapClick();
            }
        });
    }

    /**
     * The distance gets a " m" suffix. Coordinates are formatted with seven decimals using the
     * default locale, so the decimal separator may be a comma.
     */
    private void initViews(){
        ((TextView)findViewById(R.id.choose_dialog_value_ssid)).setText(String.valueOf(wifiModel.getSSID()));
        ((TextView)findViewById(R.id.choose_dialog_value_distance)).setText(String.valueOf(wifiModel.getDistance()) + " m");
        ((TextView)findViewById(R.id.choose_dialog_value_mac)).setText(String.valueOf(wifiModel.getMAC()));
        ((TextView)findViewById(R.id.choose_dialog_value_latitude)).setText(String.format("%.7f", wifiModel.getLatitude()));
        ((TextView)findViewById(R.id.choose_dialog_value_longitude)).setText(String.format("%.7f", wifiModel.getLongitude()));
    }

    /**
     * The compass needs the orientation sensor, so without one only a toast is shown and the
     * screen stays open.
     */
    private void buttonCompassClick(){
        if(!CompassActivity.sensors(getContext()))
        {
            Toast.makeText(getContext(),R.string.compass_no_sensors,Toast.LENGTH_LONG).show();
        }
        else {
            Intent in = new Intent(getApplicationContext(), CompassActivity.class);
            Bundle bundle = new Bundle();
            // The keys must match the ones CompassActivity reads, spelling included. Casting to
            // float keeps about seven significant digits, so a coordinate like 14.4378005 keeps
            // only about five decimal places.
            bundle.putFloat("latitude",(float)wifiModel.getLatitude());
            bundle.putFloat("longtitude",(float)wifiModel.getLongitude());

            in.putExtras(bundle);
            startActivity(in);
            // Finishing here means Back from the compass skips this dialog. The map path below
            // does not finish, so Back returns here.
            finish();
        }
    }

    private void buttonMapClick(){
        Intent intent = new Intent(getApplicationContext(), MapActivity.class);
        WifiModel.fillIntent(intent, wifiModel);
        startActivity(intent);
    }
}

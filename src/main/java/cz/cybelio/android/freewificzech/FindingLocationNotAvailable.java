/*
 * A screen shown when the device location cannot be found, with a button that opens settings
 * through Utility and then closes itself. Pressing Back from settings returns to the screen that
 * launched it. The static availability check delegates to LocationManagerGP. MainActivity uses it
 * to decide between the list and an error message.
 */
package cz.cybelio.android.freewificzech;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cz.cybelio.android.freewificzech.application.Activity;
import cz.cybelio.android.freewificzech.application.LocationManagerGP;
import cz.cybelio.android.freewificzech.application.Utility;

public class FindingLocationNotAvailable extends Activity {

    public static boolean isFindingLocationAvailable(LocationManagerGP locationManagerGP){
        return locationManagerGP.isLocationAvailable();
    }

    /**
     * The caller's request code is used only for startActivityForResult; this screen never calls
     * setResult.
     */
    public static void startThisActivity(Activity activity, int requestCode){
        Intent i = new Intent(activity, FindingLocationNotAvailable.class);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finding_location_not_available);

        findViewById(R.id.finding_location_button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.startSettingsActivity(FindingLocationNotAvailable.this);
                // Closing right after opening settings keeps this screen from reappearing when the
                // user comes back.
                finish();
            }
        });
    }
}

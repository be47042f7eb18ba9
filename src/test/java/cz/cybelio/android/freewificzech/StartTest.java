/*
 * Checks that the package manager's launch intent for the app's package names MainActivity. It
 * then builds the activity from that intent and checks that it shows a support action bar using
 * the logo and holds an object of the app's own Application class.
 */
package cz.cybelio.android.freewificzech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.ActionBar;


import cz.cybelio.android.freewificzech.application.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the manifest's launcher activity, as the launcher would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void launcherStartsMainActivityWithLogoAndApplication() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cz.cybelio.android.freewificzech");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the support action bar exists before it is read.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        waitForDatabase();

        ActionBar actionBar = activity.getSupportActionBar();
        assertNotNull(actionBar);
        assertTrue(actionBar.isShowing());
        // DISPLAY_USE_LOGO is one bit of the option mask, so the test masks it out; other display
        // options may be set as well without failing.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO) != 0);
        assertTrue(activity.getApp() instanceof Application);
    }
}

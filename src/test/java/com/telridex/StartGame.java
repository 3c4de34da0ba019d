/*
 * Runs the app's launcher activity through its full start-up with logs printed to the console,
 * then prints whether it ended resumed or finishing.
 */
package com.telridex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as the launcher would: mvn test -Dtest=StartGame (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        // Sends Android log output to standard output so the run can be followed.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent, so this runs whichever
        // activity the manifest names.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity game = Robolectric.buildActivity(launcher, launch).create().start().resume().visible().get();
        System.out.println("Running " + game.getClass().getName() + " of " + game.getPackageName()
                + (game.isFinishing() ? ": finishing" : ": resumed and visible"));
    }
}

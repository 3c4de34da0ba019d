/*
 * Checks the static helpers on TelriDexUtilities: binding the plug-in wrappers to the current
 * activity, back-button handling, storage paths and the error dialog. It also covers mounting OBB
 * files from external storage and the ChartBoost calls tied to the activity's stop and restart.
 * Each test launches the game first, because the helpers act on the static activity that launch
 * sets. OBB files are made empty by obb(), and mount results are checked as paths under /mnt/obb.
 */
package com.telridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.view.WindowManager;

import com.valtalor.ase.ASE_AdMob;
import com.valtalor.ase.ASE_ChartBoost;
import com.valtalor.ase.ASE_Facebook;
import com.valtalor.ase.ASE_Flurry;
import com.valtalor.ase.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TelriDexUtilitiesTest {

    @Test
    public void theLauncherStartsWithTheWrappersBoundToIt() {
        TelriDexUtilitiesWithGamesServices game = Game.launch().get();

        // Launching stores the game as the static activity and binds each wrapper singleton to it.
        assertSame(game, TelriDexUtilities.activity);
        assertSame(ASE_AdMob.Instance(), TelriDexUtilities.getAdMob());
        assertSame(ASE_ChartBoost.Instance(), TelriDexUtilities.getChartBoost());
        assertSame(ASE_Facebook.Instance(), TelriDexUtilities.getFacebook());
        assertSame(ASE_Flurry.Instance(), TelriDexUtilities.getFlurry());
        for (Activity bound : Arrays.asList(ASE_AdMob.Instance().GetActivity(), ASE_ChartBoost.Instance().GetActivity(),
                ASE_Facebook.Instance().GetActivity(), ASE_Flurry.Instance().GetActivity())) {
            assertSame(game, bound);
        }
        // A fresh launch is not signed in to games services.
        assertFalse(game.isSignedIn());
    }

    @Test
    public void setActivityRebindsTheWrappersFullScreen() {
        Game.launch();
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();

        // Rebinding to another activity also switches the asset manager and sets that window to
        // full screen.
        TelriDexUtilities.setActivity(plain);

        assertSame(plain, TelriDexUtilities.getAdMob().GetActivity());
        assertSame(plain.getAssets(), TelriDexUtilities.am);
        assertTrue((plain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void backButtonClosesTheGameOrGoesHome() {
        TelriDexUtilitiesWithGamesServices game = Game.launch().get();

        // false sends the user home in a new task and leaves the game running; true finishes the
        // game.
        TelriDexUtilities.backButton(false);
        Intent home = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(game.isFinishing());

        TelriDexUtilities.backButton(true);
        assertTrue(game.isFinishing());
    }

    @Test
    public void backupPathMakesTheStorageFolder() {
        TelriDexUtilitiesWithGamesServices game = Game.launch().get();
        File root = Environment.getExternalStorageDirectory();
        // The storage root is removed first, so the call must create it.
        root.delete();

        String path = TelriDexUtilities.backupPath();

        assertEquals(root.getAbsolutePath(), path);
        assertEquals(TelriDexUtilities.getStorageDir(), path);
        assertTrue(new File(path).isDirectory());
        assertEquals(game.getPackageName(), TelriDexUtilities.getPackName());
    }

    @Test
    public void theErrorDialogShowsTheMessageAndOkFinishes() {
        TelriDexUtilitiesWithGamesServices game = Game.launch().get();

        // The game is not finished until OK is pressed and the click is handled.
        TelriDexUtilities.errorDialog("The data is damaged", "Fatal error");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The data is damaged", shadowOf(dialog).getMessage().toString());
        assertEquals("Fatal error", shadowOf(dialog).getTitle().toString());
        assertFalse(game.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void mountObbPackageMountsTheExpansionFileOrANamedOne() throws Exception {
        Game.launch();
        String pkg = TelriDexUtilities.getPackName();
        // An empty name mounts the main expansion file, named from the package and
        // Constants.OBB_VERSIONCODE. Other names are relative to external storage, and a missing
        // file gives an empty string.
        File main = obb("Android/obb/" + pkg + "/main." + Constants.OBB_VERSIONCODE + "." + pkg + ".obb");
        obb("extra/level.obb");

        assertEquals("/mnt/obb/" + main.getName(), TelriDexUtilities.mountObbPackage(""));
        assertEquals("/mnt/obb/level.obb", TelriDexUtilities.mountObbPackage("extra/level.obb"));
        assertEquals("", TelriDexUtilities.mountObbPackage("extra/missing.obb"));
    }

    @Test
    public void aMountedFileIsRemountedAndAnUnmountIsHeard() throws Exception {
        TelriDexUtilitiesWithGamesServices game = Game.launch().get();
        String path = obb("again.obb").getAbsolutePath();
        StorageManager storage = (StorageManager) game.getSystemService(Context.STORAGE_SERVICE);
        assertEquals("/mnt/obb/again.obb", TelriDexUtilities.mountObbPackage("again.obb"));

        // Mounting a file that is already mounted returns the same path instead of failing.
        assertEquals("/mnt/obb/again.obb", TelriDexUtilities.mountObbPackage("again.obb"));
        assertTrue(storage.isObbMounted(path));

        ObbStateChangeListener listener = new ObbStateChangeListener();
        storage.unmountObb(path, true, listener);
        // The listener reads -1 until the unmount result arrives, which happens only once
        // Game.idle() runs.
        assertEquals(-1, listener.getState(path));
        Game.idle();
        assertEquals(OnObbStateChangeListener.UNMOUNTED, listener.getState(path));
        assertFalse(storage.isObbMounted(path));
    }

    @Test
    public void theGameShowsMoreAppsOnceAndCachesAnInterstitialOnStop() {
        ActivityController<TelriDexUtilitiesWithGamesServices> controller = Game.launch();
        ASE_ChartBoost chartBoost = TelriDexUtilities.getChartBoost();
        Game.Events events = new Game.Events();
        // Events go to a test list, and an empty app id makes every load fail, so each attempt
        // shows up as a LOADFAIL event.
        chartBoost.SetCallback(events);
        chartBoost.init("", "");
        // Cleared so the test can see it turn true later.
        chartBoost.dismissed = false;

        // Stopping the game caches an interstitial, which fails at the Default location.
        controller.pause().stop();
        Game.idle();
        assertEquals(Arrays.asList(ASE_ChartBoost.ChartBoostEvent.CBEVENT_INTERSTITIAL_LOADFAIL.index() + ":Default"), events);
        events.clear();

        // The first restart shows more apps, which fails and sets dismissed.
        controller.restart();
        Game.idle();
        assertEquals(Arrays.asList(ASE_ChartBoost.ChartBoostEvent.CBEVENT_MOREAPPS_LOADFAIL.index() + ":"), events);
        assertTrue(chartBoost.dismissed);

        // On a second stop and restart, the stop events are cleared and the restart does not show
        // more apps again, so nothing is reported.
        controller.resume().pause().stop();
        Game.idle();
        events.clear();
        controller.restart();
        Game.idle();
        assertTrue(events.isEmpty());
    }

    /**
     * Makes an empty file, with its folders, under external storage.
     */
    private static File obb(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }
}

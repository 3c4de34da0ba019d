/*
 * Exercises the ChartBoost wrapper: caching and showing interstitials and the more-apps page, the
 * events each user action reports, loading with no app id, and the rules that turn display off.
 * Events are compared as "index:location" strings built by event(). An interstitial without a
 * location reports Default, and more apps reports an empty location. shown() takes the latest
 * dialog and checks it is on screen before the test taps it.
 */
package com.valtalor.ase;

import static com.valtalor.ase.ASE_ChartBoost.ChartBoostEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.chartboost.sdk.Chartboost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ASE_ChartBoostTest {

    private final Game.Events events = new Game.Events();
    private ASE_ChartBoost chartBoost;

    @Before
    public void setUp() {
        // Clears the SDK's static shared field so that no instance from an earlier test carries
        // over.
        ReflectionHelpers.setStaticField(Chartboost.class, "shared", null);
        chartBoost = new ASE_ChartBoost();
        chartBoost.SetActivity(Game.launch().get());
        chartBoost.SetCallback(events);
    }

    @Test
    public void interstitialsAndMoreAppsAreCachedShownAndReported() {
        chartBoost.init("app-id", "app-signature");
        chartBoost.cacheInterstitial("level-end");
        Game.idle();
        // Caching alone opens nothing.
        assertNull(ShadowDialog.getLatestDialog());

        chartBoost.showInterstitial("level-end");
        assertFalse(chartBoost.dismissed);
        // Tapping the ad reports a click and then a dismiss, and sets dismissed.
        Game.tap(shown(), "Ad");
        assertEquals(Arrays.asList(event(CBEVENT_INTERSTITIAL_CLICK, "level-end"), event(CBEVENT_INTERSTITIAL_DISMISS, "level-end")), Game.drain(events));
        assertTrue(chartBoost.dismissed);

        chartBoost.showInterstitial("");
        Game.idle();
        // Closing reports a close and then a dismiss, with the empty location reported as Default.
        Game.tap(shown(), "Close");
        assertEquals(Arrays.asList(event(CBEVENT_INTERSTITIAL_CLOSE, "Default"), event(CBEVENT_INTERSTITIAL_DISMISS, "Default")), Game.drain(events));

        chartBoost.cacheMoreApps();
        Game.idle();
        chartBoost.showMoreApps();
        Game.tap(shown(), "More Apps");
        assertEquals(Arrays.asList(event(CBEVENT_MOREAPPS_CLICK, ""), event(CBEVENT_MOREAPPS_DISMISS, "")), Game.drain(events));

        chartBoost.showMoreApps();
        Game.idle();
        Dialog moreApps = shown();
        // Back closes the more-apps page with close and dismiss events.
        chartBoost.onBackPressed();
        assertFalse(moreApps.isShowing());
        assertEquals(Arrays.asList(event(CBEVENT_MOREAPPS_CLOSE, ""), event(CBEVENT_MOREAPPS_DISMISS, "")), Game.drain(events));

        chartBoost.showInterstitial("pause");
        Game.idle();
        Dialog interstitial = shown();
        // These lifecycle calls close an open interstitial without reporting any event.
        chartBoost.onStop();
        chartBoost.onStart();
        chartBoost.onDestroy();
        assertFalse(interstitial.isShowing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void withoutAnAppIdNothingLoads() {
        chartBoost.init("", "");
        chartBoost.cacheInterstitial("menu");
        chartBoost.showInterstitial("");
        chartBoost.showMoreApps();
        Game.idle();

        // With no app id, each load fails with one LOADFAIL event in call order, dismissed is set
        // and no dialog opens.
        assertEquals(Arrays.asList(event(CBEVENT_INTERSTITIAL_LOADFAIL, "menu"), event(CBEVENT_INTERSTITIAL_LOADFAIL, "Default"),
                event(CBEVENT_MOREAPPS_LOADFAIL, "")), events);
        assertTrue(chartBoost.dismissed);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theRulesTurnRequestingAndShowingOff() {
        chartBoost.init("app-id", "app-signature");
        // With either of these two flags false, showing opens nothing and reports nothing, as the
        // later call with the flags swapped also shows.
        chartBoost.setInterstitialRules("", false, true);
        chartBoost.setMoreAppsRules(true, false);

        chartBoost.showInterstitial("shop");
        chartBoost.showMoreApps();
        Game.idle();
        assertNull(ShadowDialog.getLatestDialog());

        chartBoost.setInterstitialRules("", true, false);
        chartBoost.showInterstitial("shop");
        Game.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(events.isEmpty());
    }

    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String event(ASE_ChartBoost.ChartBoostEvent event, String location) {
        return event.index() + ":" + location;
    }
}

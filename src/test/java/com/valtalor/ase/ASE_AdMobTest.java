/*
 * Exercises the AdMob wrapper on the launched game: banners of each type at the top or bottom, a
 * banner on a plain activity, interstitial request and display, and the hashed device ID. Each
 * test uses a fresh ASE_AdMob bound to the game, with its callbacks collected in events as
 * "index:detail" strings. The tests read the wrapper's private popup and layout by field name. Ad
 * results arrive only after Game.idle(), so each request is followed by a call to it.
 */
package com.valtalor.ase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telridex.TelriDexUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class ASE_AdMobTest {

    /**
     * Stored in secure settings so that GetAndroidID() has a known input to hash.
     */
    private static final String ANDROID_ID = "9774d56d682e549c";

    private final Game.Events events = new Game.Events();
    private Activity game;
    private ASE_AdMob admob;

    @Before
    public void setUp() {
        game = Game.launch().get();
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        admob = new ASE_AdMob();
        admob.SetActivity(game);
        admob.SetCallback(events);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannersOfEachSizeShowInTheGamesPopup() {
        admob.init("pub-1", false);
        // Sizes for types 0 to 3 in dp. Under xhdpi the density is 2, so each shows at twice that
        // in pixels, for example 320x50 as 640x100. Type 4 fills the width.
        int[][] sizes = {{320, 50}, {300, 250}, {468, 60}, {728, 90}};
        for (int type = 0; type < 5; type++) {
            for (boolean bottom : new boolean[] {false, true}) {
                admob.createBanner("banner", type, bottom);
                Game.idle();
                assertEquals(Collections.singletonList(ASE_AdMob.AdMobEvent.AD_DID_RECEIVED_AD.index() + ":"), Game.drain(events));
                PopupWindow popup = ReflectionHelpers.getField(admob, "pPopupWindow");
                assertTrue(popup.isShowing());
                if (type < 4) {
                    assertEquals(sizes[type][0] * 2, popup.getWidth());
                    assertEquals(sizes[type][1] * 2, popup.getHeight());
                } else {
                    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getWidth());
                }
                RelativeLayout layout = ReflectionHelpers.getField(admob, "pLayout");
                assertSame(layout, popup.getContentView());
                // 0x70 masks the vertical gravity, which must match the requested edge.
                assertEquals(bottom ? android.view.Gravity.BOTTOM : android.view.Gravity.TOP, layout.getGravity() & 0x70);
                TextView ad = (TextView) ((AdView) layout.getChildAt(0)).getChildAt(0);
                assertEquals("Ad", ad.getText().toString());
                // The test ad's text view spans the layout's full width.
                assertEquals(layout.getWidth(), ad.getWidth());
            }
        }

        // A refresh loads again and reports one more received ad.
        admob.refreshAd();
        Game.idle();
        assertEquals(Collections.singletonList(ASE_AdMob.AdMobEvent.AD_DID_RECEIVED_AD.index() + ":"), Game.drain(events));

        // Destroying hides the layout and removes the ad view from it.
        admob.destroyBanner();
        RelativeLayout layout = ReflectionHelpers.getField(admob, "pLayout");
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(0, layout.getChildCount());

        // Read before onPause, because onPause dismisses the popup and clears the field.
        PopupWindow popup = ReflectionHelpers.getField(admob, "pPopupWindow");
        admob.onPause();
        assertFalse(popup.isShowing());
        assertNull(ReflectionHelpers.getField(admob, "pPopupWindow"));
    }

    @Test
    public void aPlainActivityShowsTheBannerInItsContentAndABareRequestFails() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        TelriDexUtilities.setActivity(plain);
        admob.SetActivity(plain);
        // An empty ad unit makes the request invalid, so the failure carries
        // ERROR_CODE_INVALID_REQUEST.
        admob.init("", true);

        admob.createBanner("", ASE_AdMob.AdMobBannerType.phone_320x50, true);
        Game.idle();

        assertEquals(Arrays.asList(ASE_AdMob.AdMobEvent.AD_FAILED_TO_RECEIVED_AD.index() + ":" + AdRequest.ERROR_CODE_INVALID_REQUEST), events);
        ViewGroup content = plain.findViewById(android.R.id.content);
        // On an activity other than the game, the banner layout is added as the last child of the
        // content view and no popup is made.
        assertSame(ReflectionHelpers.getField(admob, "pLayout"), content.getChildAt(content.getChildCount() - 1));
        assertNull(ReflectionHelpers.getField(admob, "pPopupWindow"));
    }

    @Test
    public void anInterstitialIsRequestedShownOnceAndCarriesTheTestDevice() throws Exception {
        admob.init("pub-1", true);
        // Nothing is ready before a request has loaded.
        assertFalse(admob.isInterstitalReady());

        admob.requestInterstital("pub-1/interstitial");
        Game.idle();
        assertEquals(Arrays.asList(ASE_AdMob.AdMobEvent.INTERSTITIAL_DID_RECEIVED_AD.index() + ":"), events);
        assertTrue(admob.isInterstitalReady());
        // Asks from another thread, as the engine would. Idling on each pass lets any work the
        // call hands to the main thread run, and the loop ends once the call returns.
        FutureTask<Boolean> fromTheEngine = new FutureTask<>(admob::isInterstitalReady);
        new Thread(fromTheEngine).start();
        while (!fromTheEngine.isDone()) Game.idle();
        assertTrue(fromTheEngine.get());

        // Showing uses up the loaded ad, so it is no longer ready.
        admob.showInterstital();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("Test Ad", ((TextView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
        assertFalse(admob.isInterstitalReady());

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // BigInteger with signum 1 reads the digest as a positive number, and %032X gives 32
        // uppercase hex digits with leading zeros kept.
        String expected = String.format("%032X", new BigInteger(1, md5.digest(ANDROID_ID.getBytes())));
        assertEquals(expected, admob.GetAndroidID());
    }

    @Test
    public void anInterstitialWithoutAnAdUnitFails() {
        admob.init("", false);
        // Without an ad unit the request fails, nothing becomes ready and show opens no dialog.
        admob.requestInterstital("");
        Game.idle();

        assertEquals(Arrays.asList(ASE_AdMob.AdMobEvent.INTERSTITIAL_FAILED_TO_RECEIVED_AD.index() + ":" + AdRequest.ERROR_CODE_INVALID_REQUEST), events);
        assertFalse(admob.isInterstitalReady());
        admob.showInterstital();
        assertNull(ShadowDialog.getLatestDialog());
    }
}

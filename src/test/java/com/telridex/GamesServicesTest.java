/*
 * Checks the games-services sign-in flow of the game activity. Each sign-in step starts an
 * activity for a result, which signIn() answers with OK or CANCELED. The tests cover the sign-in
 * question dialog, achievements kept only while signed in, and that the native side hears of a
 * sign-in only after nativeMethodInitialized() has run.
 */
package com.telridex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import com.google.gameservices.basegameutils.GameHelper;
import com.valtalor.ase.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GamesServicesTest {

    /**
     * JUnit builds a new instance for each test, so every test gets a freshly launched game.
     */
    private final TelriDexUtilitiesWithGamesServices game = Game.launch().get();

    @Test
    public void theSignInQuestionSignsInAndAchievementsShow() {
        game.askForSignInDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Would you like to sign in with Google to earn Achievements?", shadowOf(dialog).getMessage().toString());
        // Both buttons show their label as a drawable background rather than as text.
        assertBackground(dialog.getButton(DialogInterface.BUTTON_POSITIVE), "gplussignin_button");
        assertBackground(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), "gplusno_button");

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle();
        // Clicking yes starts the sign-in activity, which signIn() then answers.
        signIn(Activity.RESULT_OK);
        assertTrue(game.isSignedIn());

        game.unlockAchievement("first_step");
        game.displayAchievements();
        Intent achievements = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(GameHelper.ACTION_ACHIEVEMENTS, achievements.getAction());
        assertArrayEquals(new String[] {"first_step"}, achievements.getStringArrayExtra(GameHelper.EXTRA_UNLOCKED));

        game.signOutGamesServices();
        assertFalse(game.isSignedIn());
    }

    @Test
    public void signedOutAchievementsAskForSignInAndUnlocksAreDropped() {
        // An unlock made while signed out is dropped rather than kept for later, so the list shown
        // after signing in is empty.
        game.unlockAchievement("dropped");
        // Showing achievements while signed out starts the sign-in flow instead.
        game.displayAchievements();
        signIn(Activity.RESULT_CANCELED);
        assertFalse(game.isSignedIn());

        game.signInGamesServices();
        signIn(Activity.RESULT_OK);
        game.displayAchievements();
        assertArrayEquals(new String[0], shadowOf(game).getNextStartedActivityForResult().intent.getStringArrayExtra(GameHelper.EXTRA_UNLOCKED));
    }

    @Test
    public void signInSuccessReachesTheNativeSideOnlyOnceItIsInitialized() {
        game.signInGamesServices();
        signIn(Activity.RESULT_OK);
        assertTrue(game.isSignedIn());
        // Before nativeMethodInitialized() the success is not passed on, so nothing is logged
        // under the engine tag.
        assertTrue(ShadowLog.getLogsForTag("GameEngine").isEmpty());

        game.nativeMethodInitialized();
        game.signInGamesServices();
        signIn(Activity.RESULT_OK);
        assertEquals("heard TeOnGooglePlusSignInSucceeded", ShadowLog.getLogsForTag("GameEngine").get(0).msg);
    }

    /**
     * Answers the pending sign-in request with the given result and checks that no further
     * activity for result was started.
     */
    private void signIn(int result) {
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GameHelper.ACTION_SIGN_IN, signIn.intent.getAction());
        shadowOf(game).receiveResult(signIn.intent, result, null);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    private void assertBackground(Button button, String drawable) {
        // Each button's text is a single space. getIdentifier returns 0 for a missing drawable,
        // hence the non-zero check.
        assertEquals(" ", button.getText().toString());
        int id = game.getResources().getIdentifier(drawable, "drawable", game.getPackageName());
        assertTrue(id != 0);
        assertEquals(id, shadowOf(button.getBackground()).getCreatedFromResId());
    }
}

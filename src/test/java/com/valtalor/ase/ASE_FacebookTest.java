/*
 * Drives the Facebook wrapper under Robolectric the way a player would. Each test gets a fresh
 * wrapper and game from Game.facebook and starts a login or reauthorisation. Game.facebookLogin
 * then plays the proxy activity and the login screen with a chosen result code, and the test
 * checks the session, token, permissions and user fields. The SDK's active Session and its kept
 * token carry over from one call to the next, and later calls such as init and logout read or
 * clear them, so the order of steps within each test matters.
 */
package com.valtalor.ase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;

import com.facebook.Session;
import com.facebook.SessionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ASE_FacebookTest {

    private Activity game;
    private ASE_Facebook facebook;

    /**
     * Game.facebook clears the wrapper singleton, the kept token and the active session, so no
     * test starts from another test's login.
     */
    @Before
    public void setUp() {
        facebook = Game.facebook(new Game.Events());
        game = facebook.GetActivity();
    }

    @Test
    public void aLoginOpensTheSessionAndLogoutClosesIt() {
        facebook.init(false);
        assertTrue(facebook.isConnected());
        assertFalse(facebook.isSessionValid());

        // login only starts the proxy activity. The session opens once facebookLogin hands
        // RESULT_OK back to the proxy and the main looper has run.
        facebook.login();
        Game.facebookLogin(Activity.RESULT_OK);
        assertTrue(facebook.isSessionValid());
        assertFalse(facebook.getAccessToken().isEmpty());
        assertEquals("[]", facebook.getSessionPermissions());
        // The user id and name come from the Graph file that Game.facebook names, so these
        // expectations follow that file's "me" object.
        assertEquals("100001", facebook.getUserId());
        assertEquals("Ann Player", facebook.getUserName());

        // With the active session dropped, init alone brings back a valid session from the token
        // the SDK keeps, with no login screen driven.
        Session.setActiveSession(null);
        facebook.init(false);
        assertTrue(facebook.isSessionValid());

        facebook.logout();
        assertFalse(facebook.isSessionValid());
        assertEquals("", facebook.getAccessToken());
        assertEquals("", facebook.getUserId());
        // After logout the kept token is gone as well, so init has nothing to reopen and leaves no
        // active session.
        facebook.init(false);
        assertNull(Session.getActiveSession());
    }

    @Test
    public void aPublishLoginAsksForItsPermissionsAndACancelledOneFails() {
        facebook.loginWithPublishPermissions(new String[] {"publish_actions"});
        // The returned intent is the login screen the proxy started; its EXTRA_PUBLISH flag tells
        // a publish login from a read one.
        Intent loginScreen = Game.facebookLogin(Activity.RESULT_OK);
        assertTrue(loginScreen.getBooleanExtra(Session.EXTRA_PUBLISH, false));
        assertEquals("[\"publish_actions\"]", facebook.getSessionPermissions());

        facebook.loginWithReadPermissions(new String[] {"email"});
        loginScreen = Game.facebookLogin(Activity.RESULT_CANCELED);
        // The default of true makes this check fail unless the read login sets the flag to false
        // explicitly.
        assertFalse(loginScreen.getBooleanExtra(Session.EXTRA_PUBLISH, true));
        // A cancelled result leaves the session CLOSED_LOGIN_FAILED, after which the wrapper
        // reports no valid session and an empty user name.
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
        assertFalse(facebook.isSessionValid());
        assertEquals("", facebook.getUserName());
    }

    @Test
    public void reauthorisationAddsReadAndPublishPermissions() {
        facebook.login();
        Game.facebookLogin(Activity.RESULT_OK);
        Session session = Session.getActiveSession();
        String firstToken = facebook.getAccessToken();

        // Reauthorisation takes permissions as JSON array text, and the parsed names reach the
        // login screen as the EXTRA_PERMISSIONS string array.
        facebook.reauthorizeWithReadPermissions("[\"user_friends\"]");
        Intent loginScreen = Game.facebookLogin(Activity.RESULT_OK);
        assertArrayEquals(new String[] {"user_friends"}, loginScreen.getStringArrayExtra(Session.EXTRA_PERMISSIONS));
        assertEquals(SessionState.OPENED_TOKEN_UPDATED, session.getState());

        // The audience argument is passed to the login screen unchanged as EXTRA_AUDIENCE.
        facebook.reauthorizeWithPublishPermissions("[\"publish_actions\"]", "EVERYONE");
        loginScreen = Game.facebookLogin(Activity.RESULT_OK);
        assertTrue(loginScreen.getBooleanExtra(Session.EXTRA_PUBLISH, false));
        assertEquals("EVERYONE", loginScreen.getStringExtra(Session.EXTRA_AUDIENCE));

        // Reauthorising keeps the same Session object but gives it a new token. Permissions add up
        // in the order asked: ["user_friends"] and then ["publish_actions"] give both, in that
        // order.
        assertSame(session, Session.getActiveSession());
        assertEquals("[\"user_friends\",\"publish_actions\"]", facebook.getSessionPermissions());
        assertNotEquals(firstToken, facebook.getAccessToken());
        assertTrue(facebook.isSessionValid());
    }

    @Test
    public void badPermissionJsonLaunchesNothing() {
        // The first text is an array that is never closed, and the second is a JSON object rather
        // than an array; after both calls, no activity at all has been started.
        facebook.reauthorizeWithReadPermissions("[user_friends");
        facebook.reauthorizeWithPublishPermissions("{}", "FRIENDS");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theKeyHashAndResourcesAreFound() throws Exception {
        // These bytes are installed as the package's only signature, so they are exactly what
        // init(true) must hash.
        byte[] certificate = {48, -126, 1, 2, 3, 4, 5};
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[] {new Signature(certificate)};

        facebook.init(true);

        // The expected key hash is the Base64 of the SHA-1 digest of the signature bytes ("SHA"
        // names SHA-1 in the JDK), followed by a trailing newline.
        byte[] sha = MessageDigest.getInstance("SHA").digest(certificate);
        assertEquals(Base64.getEncoder().encodeToString(sha) + "\n", facebook.getKeyHash());
        // idForResource must agree with the framework's getIdentifier and give 0 for a name that
        // is not found. idArrayForResource gives an empty array both for a missing name and for a
        // resource that is not an array.
        assertEquals(game.getResources().getIdentifier("gplusno_button", "drawable", game.getPackageName()),
                ASE_Facebook.idForResource("gplusno_button", "drawable"));
        assertNotEquals(0, ASE_Facebook.idForResource("app_name", "string"));
        assertEquals(0, ASE_Facebook.idForResource("missing", "drawable"));
        assertEquals(0, ASE_Facebook.idArrayForResource("missing", "array").length);
        assertEquals(0, ASE_Facebook.idArrayForResource("app_name", "string").length);
    }
}

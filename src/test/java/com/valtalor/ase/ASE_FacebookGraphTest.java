/*
 * Drives the Facebook wrapper through graph and REST requests, web dialogs, invites and shares
 * that wait for login, the like button and profile pictures. setUp takes a wrapper from
 * Game.facebook with events as its callback. login() completes a login by answering it with
 * RESULT_OK through Game.facebookLogin. Graph answers arrive in answers as JSONObjects in call
 * order, and events hold "index:detail" strings; both fill only once Game.idle() runs.
 */
package com.valtalor.ase;

import static com.valtalor.ase.ASE_Facebook.FacebookEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.widget.WebDialog;
import com.telridex.TelriDexUtilities;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ASE_FacebookGraphTest {

    private final Game.Events events = new Game.Events();
    private final List<JSONObject> answers = new ArrayList<>();
    private Activity game;
    private ASE_Facebook facebook;

    @Before
    public void setUp() {
        facebook = Game.facebook(events);
        game = facebook.GetActivity();
    }

    /**
     * The login is only complete once its result is answered.
     */
    private void login() {
        facebook.login();
        Game.facebookLogin(Activity.RESULT_OK);
    }

    @Test
    public void graphRequestsAnswerFriendsRequestsDeletesAndActions() throws Exception {
        login();
        facebook.getFriends(answers::add);
        facebook.getAppRequests(answers::add);
        // Deleting the same request twice: the first succeeds, the second fails with the graph's
        // error text, and the later request list holds only the other request.
        facebook.deleteRequest("5001_100001");
        facebook.deleteRequest("5001_100001");
        facebook.getAppRequests(answers::add);
        facebook.postAction("http://game.example/puzzle", "puzzle", "http://game.example/puzzle", "game:solve");
        Bundle notification = new Bundle();
        notification.putString("message", "Your turn");
        // The REST call is logged under the Request tag as a POST to /method/ with its parameters
        // as JSON; it is the second entry in that log.
        facebook.restRequest("post", "notifications.send", notification);
        Game.idle();

        // answers holds the friends, the first request list and the list after the delete, in that
        // order.
        assertEquals("Ben Friend", answers.get(0).getJSONArray("data").getJSONObject(0).getString("name"));
        assertEquals("5001_100001", answers.get(1).getJSONArray("data").getJSONObject(0).getString("id"));
        assertEquals("[{\"id\":\"5002_100002\"}]", answers.get(2).getJSONArray("data").toString());
        assertEquals(List.of(FBEVENT_REQUEST_DID_DELETED.index() + ":5001_100001",
                FBEVENT_REQUEST_DID_FAILED_DELETED.index() + ":no object at /5001_100001",
                FBEVENT_DID_POST_ACTION.index() + ":"), events);
        assertTrue(ShadowLog.getLogsForTag("Request").get(1).msg.startsWith("POST /method/notifications.send: {\"message\":\"Your turn\""));
    }

    @Test
    public void withoutASessionRequestsFail() {
        // Without a session, graph queries answer null and the action fails with a message; only
        // the post reports an event.
        facebook.getFriends(answers::add);
        facebook.getAppRequests(answers::add);
        facebook.postAction("x", "puzzle", "x", "game:solve");
        Game.idle();

        assertEquals(2, answers.size());
        assertNull(answers.get(0));
        assertNull(answers.get(1));
        assertEquals(List.of(FBEVENT_DID_FAILED_POST_ACTION.index() + ":no open session"), events);
    }

    @Test
    public void dialogsReportWhatTheUserDid() {
        login();
        Bundle feed = new Bundle();
        feed.putString("name", "I solved it");
        // Dialog names match regardless of case.
        facebook.showDialog("feeds", feed);
        // Confirm reports success with the result's query string, and Close reports a cancel with
        // an empty detail.
        Game.tap(ShadowDialog.getLatestDialog(), "Confirm");
        facebook.showDialog("Feeds", feed);
        Game.tap(ShadowDialog.getLatestDialog(), "Close");
        Bundle request = new Bundle();
        request.putString("to", "100002");
        facebook.showDialog("apprequests", request);
        Game.tap(ShadowDialog.getLatestDialog(), "Confirm");
        // Null parameters are accepted.
        facebook.showDialog("APPREQUESTS", null);
        Game.tap(ShadowDialog.getLatestDialog(), "Close");
        facebook.showDialog("send", null);
        Dialog send = ShadowDialog.getLatestDialog();
        // The send dialog's text shows the app id.
        assertTrue(text(send).contains("app_id: 000000000000000"));
        Game.tap(send, "Confirm");

        assertTrue(events.get(0).matches(FBEVENT_PUBLICATION_DID_SHARED.index() + ":post_id=\\d+"));
        assertEquals(FBEVENT_PUBLICATION_DID_CANCELED.index() + ":", events.get(1));
        assertTrue(events.get(2).startsWith(FBEVENT_REQUEST_DID_SENT.index() + ":"));
        // %5B and %5D are the URL-encoded brackets of to[0], the recipient.
        assertTrue(events.get(2).matches(".*request=\\d+.*") && events.get(2).contains("to%5B0%5D=100002"));
        assertEquals(List.of(FBEVENT_REQUEST_DID_CANCELED.index() + ":", FBEVENT_PUBLICATION_DID_CANCELED.index() + ":"), events.subList(3, 5));
    }

    @Test
    public void invitesAndSharesWhileLoggedOutWaitForTheLogin() {
        // While logged out the invite waits; it opens as an apprequests WebDialog once the login
        // completes.
        facebook.inviteFriends("Invite", "Play with me", "level-3");
        assertNull(ShadowDialog.getLatestDialog());
        Game.facebookLogin(Activity.RESULT_OK);
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite instanceof WebDialog && invite.isShowing());
        assertTrue(text(invite).startsWith("apprequests") && text(invite).contains("message: Play with me"));
        assertEquals("100001", facebook.getUserId());
        // A reauthorization login shows no second dialog, so the latest dialog stays the invite.
        facebook.reauthorizeWithReadPermissions("[\"user_friends\"]");
        Game.facebookLogin(Activity.RESULT_OK);
        assertSame(invite, ShadowDialog.getLatestDialog());

        // Once logged in, an invite opens at once.
        facebook.inviteFriends("Invite", "Once more", "level-4");
        assertTrue(text(ShadowDialog.getLatestDialog()).contains("message: Once more"));

        facebook.logout();
        // The five-argument form builds a feed dialog and, after logout, likewise waits for login.
        facebook.showDialog("Solved", "A caption", "A description", "http://game.example", "http://game.example/p.png");
        Game.facebookLogin(Activity.RESULT_OK);
        String share = text(ShadowDialog.getLatestDialog());
        assertTrue(share.startsWith("feed") && share.contains("caption: A caption") && share.contains("link: http://game.example"));
    }

    @Test
    public void theLikeButtonShowsInThePopupOrTheContentAndHides() {
        // On the game, the like button goes into the wrapper's popup as a WebView loading the like
        // plugin with the URL-encoded href.
        facebook.showLikeButton("http://game.example", 10, 20);
        PopupWindow popup = ReflectionHelpers.getField(facebook, "pPopupWindow");
        RelativeLayout like = ReflectionHelpers.getField(facebook, "likeRelativeLayout");
        assertTrue(popup.isShowing());
        assertSame(like, popup.getContentView());
        assertTrue(shadowOf((WebView) like.getChildAt(0)).getLastLoadedUrl().startsWith("https://www.facebook.com/plugins/like.php?href=http%3A%2F%2Fgame.example&"));
        // Hiding only sets the layout to GONE, and showing again makes the same layout visible.
        facebook.hideLikeButton();
        assertEquals(View.GONE, like.getVisibility());
        facebook.showLikeButton("http://game.example", 10, 20);
        assertEquals(View.VISIBLE, like.getVisibility());

        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        TelriDexUtilities.setActivity(plain);
        ASE_Facebook onPlain = new ASE_Facebook();
        onPlain.SetActivity(plain);
        // On a plain activity the button is added as the last child of the content view instead.
        onPlain.showLikeButton("http://game.example", 0, 0);
        ViewGroup content = plain.findViewById(android.R.id.content);
        assertSame(ReflectionHelpers.getField(onPlain, "likeRelativeLayout"), content.getChildAt(content.getChildCount() - 1));
    }

    @Test
    public void profilePicturesLoadFromTheGraph() throws Exception {
        ImageView small = new ImageView(game);
        ImageView large = new ImageView(game);

        facebook.LoadProfilePicture(small, "100001");
        facebook.LoadProfilePicture(large, "100001", ASE_Facebook.FacebookTypePicture.LARGE);
        // Polls for up to 200 rounds of 10 ms, letting real time pass and then running main-thread
        // work, until both images are set.
        for (int i = 0; i < 200 && (small.getDrawable() == null || large.getDrawable() == null); i++) {
            Thread.sleep(10);
            Game.idle();
        }

        // The default picture is 50 pixels wide and LARGE is 200.
        assertEquals(50, small.getDrawable().getIntrinsicWidth());
        assertEquals(200, large.getDrawable().getIntrinsicWidth());
    }

    /**
     * A dialog's text is the first child of the first view in its content.
     */
    private static String text(Dialog dialog) {
        ViewGroup content = dialog.findViewById(android.R.id.content);
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }
}

package com.valtalor.ase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.telridex.TelriDexUtilitiesWithGamesServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: the launched game, the engine's callback, and a user's taps. */
public class Game {

    /** The engine's part: records each message as "id:msg". */
    public static class Events extends ArrayList<String> implements ASE_Callback {
        public void SendMessage(int msgID, String msg) {
            add(msgID + ":" + msg);
        }
    }

    public static ActivityController<TelriDexUtilitiesWithGamesServices> launch() {
        return Robolectric.buildActivity(TelriDexUtilitiesWithGamesServices.class).setup();
    }

    /**
     * Runs tasks posted to the main looper, such as the stubs' delayed loads and Graph answers.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing that text in the dialog, then lets the main looper run. */
    public static void tap(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in the dialog");
        view.performClick();
        idle();
    }

    /**
     * Depth-first; the first TextView, buttons included, whose text equals the given one wins.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A new singleton Facebook wrapper on a newly launched game, with no session and no kept token. */
    public static ASE_Facebook facebook(ASE_Callback callback) {
        // Set first: Request reads the Graph file only at its first use.
        System.setProperty(Request.GRAPH_FILE_PROPERTY, "src/test/resources/graph.json");
        // Cleared so Instance() builds a new wrapper instead of returning the previous test's.
        ReflectionHelpers.setStaticField(ASE_Facebook.class, "pInstance", null);
        // Without this, a token kept by an earlier login would let init restore a session.
        ReflectionHelpers.setStaticField(Session.class, "keptToken", null);
        Session.setActiveSession(null);
        launch();
        ASE_Facebook facebook = ASE_Facebook.Instance();
        facebook.SetCallback(callback);
        return facebook;
    }

    /** Does the Facebook login screen's part for the proxy that the game started; gives the screen's intent. */
    public static Intent facebookLogin(int result) {
        // The game opens the login through the proxy activity, so its intent comes first.
        Intent proxyIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ASE_FacebookProxyActivity.class.getName(), proxyIntent.getComponent().getClassName());
        ASE_FacebookProxyActivity proxy = Robolectric.buildActivity(ASE_FacebookProxyActivity.class, proxyIntent).create().get();
        Intent loginScreen = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Session.ACTION_LOGIN, loginScreen.getAction());
        // An empty result intent; only the result code differs between success and cancel.
        shadowOf(proxy).receiveResult(loginScreen, result, new Intent());
        assertTrue(proxy.isFinishing());
        // Cleared so the next call sees only the next login's proxy.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        idle();
        return loginScreen;
    }

    static List<String> drain(Events events) {
        List<String> copy = new ArrayList<>(events);
        events.clear();
        return copy;
    }
}

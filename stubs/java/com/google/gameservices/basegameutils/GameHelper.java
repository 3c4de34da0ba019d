package com.google.gameservices.basegameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Google Play Games' BaseGameUtils (a sign-in service). Sign-in goes through the
 * Google sign-in screen, started for a result; achievements are kept in memory.
 */
public class GameHelper {

    public static final int CLIENT_GAMES = 1;

    public static final String ACTION_SIGN_IN = "com.google.android.gms.games.SIGN_IN";
    public static final String ACTION_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED = "unlocked";
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_UNUSED = 5001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private Activity activity;
    private final int clients;
    private final GoogleApiClient apiClient = new GoogleApiClient();
    private GameHelperListener listener;
    private int maxAutoSignInAttempts = 3;
    private int autoSignInAttempts;
    private final Set<String> unlocked = new LinkedHashSet<>();

    public GameHelper(Activity activity, int clients) {
        this.activity = activity;
        this.clients = clients;
    }

    public void setMaxAutoSignInAttempts(int max) {
        maxAutoSignInAttempts = max;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        // Each start while unconnected opens the sign-in screen and uses one attempt, so with the
        // default of 3 the fourth such start opens nothing, and this count, kept only in this
        // object, never resets; BaseGameUtils first tries a silent connection.
        if (!apiClient.isConnected() && autoSignInAttempts < maxAutoSignInAttempts) {
            autoSignInAttempts++;
            beginUserInitiatedSignIn();
        }
    }

    /** The connection is kept while the activity is stopped. */
    public void onStop() {
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN).putExtra("clients", clients), RC_SIGN_IN);
    }

    public void onActivityResult(int request, int response, Intent data) {
        if (request != RC_SIGN_IN) return;
        if (response == Activity.RESULT_OK) {
            apiClient.connect();
            listener.onSignInSucceeded();
        } else {
            listener.onSignInFailed();
        }
    }

    public void signOut() {
        apiClient.disconnect();
    }

    public void unlockAchievement(String id) {
        unlocked.add(id);
    }

    public void displayAchievements() {
        activity.startActivityForResult(new Intent(ACTION_ACHIEVEMENTS)
                .putExtra(EXTRA_UNLOCKED, unlocked.toArray(new String[0])), RC_UNUSED);
    }
}

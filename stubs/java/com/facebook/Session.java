package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.internal.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's login (a sign-in service). Logins go through the Facebook login
 * screen, started for a result; a successful one gives a new access token, which is kept for the
 * rest of the process so that openActiveSession can open from it.
 */
public class Session {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_PUBLISH = "publish";
    public static final String EXTRA_AUDIENCE = "audience";
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    private static Session activeSession;
    private static String keptToken;
    private static List<String> keptPermissions;

    private final Context context;
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final List<String> permissions = new ArrayList<>();
    private final List<StatusCallback> callbacks = new ArrayList<>();
    private AuthorizationRequest pending;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    Session(Context context) {
        this.context = context;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens, without a login screen, from the token of an earlier login in this process; null when there is none. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // allowLoginUI is ignored here. With no kept token this stub returns null even when it is
        // true, where the SDK would open with its login screen.
        if (keptToken == null) return null;
        Session session = new Session(activity);
        session.callbacks.add(callback);
        session.accessToken = keptToken;
        session.permissions.addAll(keptPermissions);
        setActiveSession(session);
        session.setState(SessionState.OPENED, null);
        return session;
    }

    public void openForRead(OpenRequest request) {
        open(request, false);
    }

    public void openForPublish(OpenRequest request) {
        open(request, true);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request, false);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request, true);
    }

    private void open(OpenRequest request, boolean publish) {
        if (request.callback != null) callbacks.add(request.callback);
        setState(SessionState.OPENING, null);
        authorize(request, publish);
    }

    private void requestNewPermissions(NewPermissionsRequest request, boolean publish) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: new permissions need an open session, not one in state " + state);
        }
        authorize(request, publish);
    }

    private void authorize(AuthorizationRequest request, boolean publish) {
        pending = request;
        request.activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_PERMISSIONS, request.permissions.toArray(new String[0]))
                .putExtra(EXTRA_PUBLISH, publish)
                .putExtra(EXTRA_AUDIENCE, String.valueOf(request.defaultAudience)), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    }

    /** Takes the login screen's result: RESULT_OK opens the session with the asked permissions, any other result fails it. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (pending == null || requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) return false;
        AuthorizationRequest request = pending;
        pending = null;
        boolean newPermissions = request instanceof NewPermissionsRequest;
        if (resultCode != Activity.RESULT_OK) {
            FacebookException error = new FacebookException("The login was not completed (result " + resultCode + ")");
            if (newPermissions) {
                setState(state, error);
            } else {
                accessToken = null;
                setState(SessionState.CLOSED_LOGIN_FAILED, error);
            }
            return true;
        }
        if (!newPermissions) permissions.clear();
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) permissions.add(permission);
        }
        // The token is 32 random hex digits made locally, whereas the SDK's token comes from
        // Facebook's login.
        accessToken = UUID.randomUUID().toString().replace("-", "");
        keptToken = accessToken;
        keptPermissions = new ArrayList<>(permissions);
        setState(newPermissions ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
        return true;
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        keptToken = null;
        setState(SessionState.CLOSED, null);
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        for (StatusCallback callback : new ArrayList<>(callbacks)) {
            callback.call(this, newState, exception);
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public String getApplicationId() {
        return Utility.getMetadataApplicationId(context);
    }

    static class AuthorizationRequest {
        final Activity activity;
        List<String> permissions = Collections.emptyList();
        StatusCallback callback;
        SessionDefaultAudience defaultAudience = SessionDefaultAudience.FRIENDS;

        AuthorizationRequest(Activity activity) {
            this.activity = activity;
        }
    }

    public static final class OpenRequest extends AuthorizationRequest {

        public OpenRequest(Activity activity) {
            super(activity);
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest extends AuthorizationRequest {

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            super(activity);
            this.permissions = permissions;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
            this.defaultAudience = defaultAudience;
            return this;
        }
    }

    public static final class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }
}

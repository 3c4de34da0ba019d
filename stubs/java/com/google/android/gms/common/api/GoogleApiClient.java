package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (a sign-in service): the connection to Google Play Games.
 */
public class GoogleApiClient {

    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        // Connects at once, with no callbacks; Google's client connects asynchronously.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }
}

package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK (a sign-in service): plain, it logs the app's activation.
 */
public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
        // Only logs; the SDK also sends the activation event.
        Log.i("AppEventsLogger", "app activated: " + applicationId);
    }
}

package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK (a sign-in service): plain, it keeps nothing across the
 * activity's life.
 */
public class UiLifecycleHelper {

    /**
     * The callback is ignored, unlike the SDK's helper, which passes it session changes.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }
}

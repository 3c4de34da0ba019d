package com.google.android.gms.ads;

/**
 * Stand-in for Google's ads SDK (AdMob, an ad service): hears an ad request's answer.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

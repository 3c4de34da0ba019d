package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (an ad service). Loads answer later on the main looper and
 * succeed only in a session started with an app id and signature; a shown impression is a plain
 * dialog holding the ad, which can be clicked, closed, or closed with back.
 */
public final class Chartboost {

    private static final String DEFAULT_LOCATION = "Default";
    private static final String MORE_APPS = null;

    private static Chartboost shared;

    private Activity activity;
    private String appId;
    private String appSignature;
    private ChartboostDelegate delegate;
    private boolean sessionStarted;
    /** The cached impressions by location; more-apps under null. */
    private final Set<String> cached = new HashSet<>();
    private Dialog impression;
    private String impressionLocation;

    public static Chartboost sharedChartboost() {
        if (shared == null) shared = new Chartboost();
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        this.appId = appId;
        this.appSignature = appSignature;
        this.delegate = delegate;
    }

    /** Impressions show as dialogs here either way. */
    public void setImpressionsUseActivities(boolean impressionsUseActivities) {
    }

    /**
     * The real SDK reports a session start to Chartboost over the network. This stub makes no
     * request and only checks that the app id and signature are both non-empty.
     */
    public void startSession() {
        sessionStarted = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
    }

    public void onStart(Activity activity) {
        this.activity = activity;
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        if (impression != null) impression.dismiss();
        impression = null;
        this.activity = null;
    }

    /** Closes a shown impression; true when there was one. */
    public boolean onBackPressed() {
        if (impression == null) return false;
        close();
        return true;
    }

    public void cacheInterstitial() {
        cacheInterstitial(DEFAULT_LOCATION);
    }

    public void cacheInterstitial(String location) {
        if (delegate.shouldRequestInterstitial(location)) load(location, false);
    }

    public void cacheMoreApps() {
        if (delegate.shouldRequestMoreApps()) load(MORE_APPS, false);
    }

    public void showInterstitial() {
        showInterstitial(DEFAULT_LOCATION);
    }

    public void showInterstitial(String location) {
        if (cached.contains(location)) display(location);
        else if (delegate.shouldRequestInterstitial(location)) load(location, true);
    }

    public void showMoreApps() {
        if (cached.contains(MORE_APPS)) display(MORE_APPS);
        else if (delegate.shouldRequestMoreApps()) load(MORE_APPS, true);
    }

    private void load(final String location, final boolean thenShow) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                boolean moreApps = location == MORE_APPS;
                if (!sessionStarted) {
                    if (moreApps) delegate.didFailToLoadMoreApps();
                    else delegate.didFailToLoadInterstitial(location);
                    return;
                }
                cached.add(location);
                if (moreApps) delegate.didCacheMoreApps();
                else delegate.didCacheInterstitial(location);
                if (thenShow) display(location);
            }
        });
    }

    private void display(String location) {
        boolean moreApps = location == MORE_APPS;
        if (impression != null || activity == null
                || !(moreApps ? delegate.shouldDisplayMoreApps() : delegate.shouldDisplayInterstitial(location))) {
            return;
        }
        cached.remove(location);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button ad = new Button(activity);
        ad.setText(moreApps ? "More Apps" : "Ad");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
        ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                click();
            }
        });
        Button closeButton = new Button(activity);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                close();
            }
        });
        layout.addView(ad);
        layout.addView(closeButton);

        impression = new Dialog(activity);
        impression.setContentView(layout);
        impression.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                close();
            }
        });
        impressionLocation = location;
        impression.show();
        if (moreApps) delegate.didShowMoreApps();
        else delegate.didShowInterstitial(location);
    }

    private void click() {
        String location = dismissImpression();
        if (location == MORE_APPS) delegate.didClickMoreApps();
        else delegate.didClickInterstitial(location);
        dismissed(location);
    }

    private void close() {
        String location = dismissImpression();
        if (location == MORE_APPS) delegate.didCloseMoreApps();
        else delegate.didCloseInterstitial(location);
        dismissed(location);
    }

    private String dismissImpression() {
        impression.setOnCancelListener(null);
        impression.dismiss();
        impression = null;
        return impressionLocation;
    }

    private void dismissed(String location) {
        if (location == MORE_APPS) delegate.didDismissMoreApps();
        else delegate.didDismissInterstitial(location);
    }
}

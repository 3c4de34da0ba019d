package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google's ads SDK (AdMob, an ad service): a banner view. A request answers later on
 * the main looper, as the network would: with an ad unit id and a size it shows a placeholder ad
 * of that size, otherwise it fails as an invalid request.
 */
public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Google's AdView throws IllegalStateException from loadAd here rather than
                // calling the listener.
                if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
                    if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                int width = adSize.width == AdSize.FULL_WIDTH ? getResources().getDisplayMetrics().widthPixels : (int) (adSize.width * density);
                removeAllViews();
                addView(placeholder(getContext(), request), new LayoutParams(width, (int) (adSize.height * density)));
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    /** A plain ad: white words on blue, marked as a test ad for a test request. */
    static TextView placeholder(Context context, AdRequest request) {
        TextView ad = new TextView(context);
        // Any test device marks it; the SDK needs the running device's id.
        ad.setText(request.testDevices.isEmpty() ? "Ad" : "Test Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x1A, 0x73, 0xE8));
        return ad;
    }
}

package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK (an ad service): the rules and events of its impressions.
 */
public interface ChartboostDelegate {

    boolean shouldRequestInterstitial(String location);

    boolean shouldRequestInterstitialsInFirstSession();

    boolean shouldDisplayInterstitial(String location);

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location);

    void didShowInterstitial(String location);

    void didClickInterstitial(String location);

    void didCloseInterstitial(String location);

    void didDismissInterstitial(String location);

    boolean shouldRequestMoreApps();

    boolean shouldDisplayLoadingViewForMoreApps();

    boolean shouldDisplayMoreApps();

    void didCacheMoreApps();

    void didFailToLoadMoreApps();

    void didShowMoreApps();

    void didClickMoreApps();

    void didCloseMoreApps();

    void didDismissMoreApps();

    void didFailToLoadUrl(String url);
}

package com.google.android.vending.expansion.downloader.impl;

/**
 * Replacement for Google Play's downloader library (expansion files), which is not served here: 
 * the download notification, which flags a finished download.
 */
public class V14CustomNotification {

    public static boolean downloadFinished = false;
}

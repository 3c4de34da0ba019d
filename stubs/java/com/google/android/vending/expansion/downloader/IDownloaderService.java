package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Replacement for Google Play's downloader library (expansion files), which is not served here: 
 * what a client asks of the download service.
 */
public interface IDownloaderService {

    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    /**
     * Unlike the library's interface, this one has no requestAbortDownload or
     * requestDownloadStatus.
     */
    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}

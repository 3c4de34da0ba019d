package com.google.android.vending.expansion.downloader;

import android.os.Bundle;
import android.os.Messenger;

/**
 * Replacement for Google Play's downloader library (expansion files), which is not served here: 
 * the service's side of the link: the proxy sends a client's calls to the service's Messenger.
 */
public class DownloaderServiceMarshaller {

    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 4;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 5;
    public static final String PARAMS_FLAGS = "flags";
    public static final String PARAM_MESSENGER = "messenger";

    public static IDownloaderService CreateProxy(final Messenger serviceMessenger) {
        // The proxy covers only pause, continue, flags and client update; the library's
        // IDownloaderService also has abort and download-status requests, which this one lacks.
        return new IDownloaderService() {
            public void requestPauseDownload() {
                DownloaderClientMarshaller.send(serviceMessenger, MSG_REQUEST_PAUSE_DOWNLOAD, new Bundle());
            }

            public void requestContinueDownload() {
                DownloaderClientMarshaller.send(serviceMessenger, MSG_REQUEST_CONTINUE_DOWNLOAD, new Bundle());
            }

            public void setDownloadFlags(int flags) {
                Bundle data = new Bundle();
                data.putInt(PARAMS_FLAGS, flags);
                DownloaderClientMarshaller.send(serviceMessenger, MSG_SET_DOWNLOAD_FLAGS, data);
            }

            public void onClientUpdated(Messenger clientMessenger) {
                Bundle data = new Bundle();
                data.putParcelable(PARAM_MESSENGER, clientMessenger);
                DownloaderClientMarshaller.send(serviceMessenger, MSG_REQUEST_CLIENT_UPDATE, data);
            }
        };
    }
}

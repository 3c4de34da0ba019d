package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

/**
 * Replacement for Google Play's downloader library (expansion files), which is not served here: 
 * the download service. Before any download it checks the app's licence with Google Play's
 * licence server, which can't be had here: its stand-in always refuses, so the service reports
 * STATE_FAILED_UNLICENSED and downloads nothing.
 */
public abstract class DownloaderService extends Service implements IDownloaderService {

    public static final String EXTRA_PENDING_INTENT = "EPI";

    private IDownloaderClient client;
    private int state = IDownloaderClient.STATE_IDLE;
    private int flags;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    requestPauseDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    requestContinueDownload();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    setDownloadFlags(data.getInt(DownloaderServiceMarshaller.PARAMS_FLAGS));
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    onClientUpdated((Messenger) data.getParcelable(DownloaderServiceMarshaller.PARAM_MESSENGER));
                    break;
            }
        }
    });

    /** The app's public key, which the licence check sends to the licence server. */
    public abstract String getPublicKey();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicense();
        return START_NOT_STICKY;
    }

    public void requestPauseDownload() {
        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
    }

    public void requestContinueDownload() {
        // Here continuing only checks the licence again, which fails again; the library's service
        // resumes the download.
        checkLicense();
    }

    public void setDownloadFlags(int flags) {
        // Kept but never read, so allowing cellular download changes nothing, unlike the library's
        // service.
        this.flags = flags;
    }

    public void onClientUpdated(Messenger clientMessenger) {
        client = DownloaderClientMarshaller.CreateProxy(clientMessenger);
        client.onDownloadStateChanged(state);
    }

    private void checkLicense() {
        if (!licenseServerAllows(getPackageName(), getPublicKey())) setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    /** Stand-in for Google Play's licence server: it refuses every app. */
    private static boolean licenseServerAllows(String packageName, String publicKey) {
        return false;
    }

    private void setState(int newState) {
        state = newState;
        if (client != null) client.onDownloadStateChanged(newState);
    }
}

/*
 * CreateStub gives the client a main-looper Messenger that turns state and progress messages into
 * IDownloaderClient calls. Its connect binds the service and hands the client the service's
 * Messenger. CreateProxy packs the calls the other way, with progress as total, done and remaining
 * plus a float speed.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Replacement for Google Play's downloader library (expansion files), which is not served here: 
 * the client's side of the link with the download service. The stub binds the service and passes
 * the state and progress messages that the service sends on to the client; the proxy sends them.
 */
public class DownloaderClientMarshaller {

    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;
    public static final String PARAM_NEW_STATE = "newState";
    public static final String PARAM_PROGRESS = "progress";
    public static final String PARAM_SPEED = "speed";

    public static final int LVL_CHECK_REQUIRED = 1;

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService) {
        return new IStub() {
            private boolean bound;

            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    Bundle data = msg.getData();
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(data.getInt(PARAM_NEW_STATE));
                    } else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
                        long[] progress = data.getLongArray(PARAM_PROGRESS);
                        client.onDownloadProgress(new DownloadProgressInfo(progress[0], progress[1], progress[2], data.getFloat(PARAM_SPEED)));
                    }
                }
            });

            private final ServiceConnection connection = new ServiceConnection() {
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                public void onServiceDisconnected(ComponentName name) {
                }
            };

            public Messenger getMessenger() {
                return messenger;
            }

            public void connect(Context c) {
                bound = c.bindService(new Intent(c, downloaderService), connection, Context.BIND_AUTO_CREATE);
            }

            public void disconnect(Context c) {
                if (bound) c.unbindService(connection);
                bound = false;
            }
        };
    }

    /** The service's way to the client: each call becomes a message to the client's stub. */
    public static IDownloaderClient CreateProxy(final Messenger clientMessenger) {
        return new IDownloaderClient() {
            public void onServiceConnected(Messenger m) {
            }

            public void onDownloadStateChanged(int newState) {
                Bundle data = new Bundle();
                data.putInt(PARAM_NEW_STATE, newState);
                send(clientMessenger, MSG_ONDOWNLOADSTATE_CHANGED, data);
            }

            public void onDownloadProgress(DownloadProgressInfo progress) {
                Bundle data = new Bundle();
                data.putLongArray(PARAM_PROGRESS, new long[] {progress.mOverallTotal, progress.mOverallProgress, progress.mTimeRemaining});
                data.putFloat(PARAM_SPEED, progress.mCurrentSpeed);
                send(clientMessenger, MSG_ONDOWNLOADPROGRESS, data);
            }
        };
    }

    static void send(Messenger messenger, int what, Bundle data) {
        Message message = Message.obtain(null, what);
        message.setData(data);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Starts the download service with the intent that reopens the client; a client asks only while its files are missing. */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        context.startService(new Intent(context, serviceClass).putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient));
        // Unlike the library, which checks for the files and can return that no download is
        // needed, this stub always starts the service and always returns LVL_CHECK_REQUIRED.
        return LVL_CHECK_REQUIRED;
    }
}

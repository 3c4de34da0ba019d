/*
 * Drives the expansion-file download screen under Robolectric, doing the system's part itself:
 * open() launches the screen through the game, starts and binds the download service the screen
 * asked for, and then resumes the screen. Tests then read the screen's private views by field
 * name. They push state and progress reports into the screen through a proxy on its client
 * messenger, as the service would. The screen, service and started intent are per-test fields set
 * by open(), so each test must call open() before reading them.
 */
package com.example.expansion.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.util.SuperNotCalledException;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.V14CustomNotification;
import com.valtalor.ase.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class SampleDownloaderActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SampleDownloaderActivity screen;
    private SampleDownloaderService service;
    /**
     * Stays null when the screen finds the expansion files present and asks for no service.
     */
    private Intent started;

    /** Starts the screen from the game; does the host's part: runs the service that the screen starts, and binds it. */
    private ActivityController<SampleDownloaderActivity> open() {
        // The game activity triggers the download check, and the screen is then built from the
        // start request that call queued on the application.
        SampleDownloaderActivity.initiateDownload(Game.launch().get());
        Intent launch = shadowOf(app).getNextStartedActivity();
        ActivityController<SampleDownloaderActivity> controller = Robolectric.buildActivity(SampleDownloaderActivity.class, launch).create();
        screen = controller.get();
        // Read after create() because the screen asks for the service while being created. When
        // none was asked for this is null: the start command is skipped, but the service is still
        // built so that binding below has an instance.
        started = shadowOf(app).getNextStartedService();
        ServiceController<SampleDownloaderService> host = Robolectric.buildService(SampleDownloaderService.class, started).create();
        if (started != null) host.startCommand(0, 1);
        service = host.get();
        // Registers the service's binder before controller.start(), so that the screen's bind
        // during start reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SampleDownloaderService.class), service.onBind(started));
        controller.start().resume();
        // Lets pending main-looper messages between screen and service be handled before the test
        // reads the views.
        Game.idle();
        return controller;
    }

    @Test
    public void theDownloadServiceStartsAndReportsTheAppUnlicensed() {
        open();
        assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
        // In this environment the licence check fails, so the status shows the not-purchased
        // message, the progress dashboard stays hidden and the button offers to resume.
        assertEquals("Download failed because you may not have purchased this app", text("mStatusText"));
        assertEquals(View.GONE, view("mDashboard").getVisibility());
        assertEquals("Resume Download", text("mPauseButton"));
    }

    @Test
    public void noDownloadStartsWhenTheFilesAreThere() throws Exception {
        // Creates the main and patch expansion files at these exact sizes, so the screen concludes
        // they are already delivered.
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
        folder.mkdirs();
        sized(new File(folder, "main.3." + app.getPackageName() + ".obb"), 687801613L);
        sized(new File(folder, "patch.4." + app.getPackageName() + ".obb"), 512860L);

        open();

        // No service start request was queued, so open() skipped the start command.
        assertNull(started);
        assertEquals("Waiting for download to start", text("mStatusText"));
        // A screen that was only created never bound to the service; clicking pause there must not
        // throw, and that is all this step checks.
        SampleDownloaderActivity unconnected = Robolectric.buildActivity(SampleDownloaderActivity.class).create().get();
        ReflectionHelpers.<View>getField(unconnected, "mPauseButton").performClick();
    }

    @Test
    public void theButtonsPauseResumeOverCellularAndOpenWifiSettings() {
        open();
        // A proxy on the screen's client messenger sends reports as if from the service; each is
        // handled only after Game.idle().
        IDownloaderClient report = DownloaderClientMarshaller.CreateProxy(ReflectionHelpers.<IStub>getField(screen, "mDownloaderClientStub").getMessenger());
        report.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        Game.idle();
        assertEquals("Pause Download", text("mPauseButton"));

        // Pausing from the screen changes the status and turns the button back to resume.
        view("mPauseButton").performClick();
        Game.idle();
        assertEquals("Download paused", text("mStatusText"));
        assertEquals("Resume Download", text("mPauseButton"));

        // A pause for cellular permission shows the cellular prompt, and accepting it hides the
        // prompt again.
        report.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        Game.idle();
        assertEquals(View.VISIBLE, view("mCellMessage").getVisibility());
        view("mResumeOverCellular").performClick();
        Game.idle();
        assertEquals(View.GONE, view("mCellMessage").getVisibility());
        // The service's private flags field is expected to read 1 after the cellular resume, and
        // the status again shows the licence failure.
        assertEquals(1, (int) ReflectionHelpers.getField(service, "flags"));
        assertEquals("Download failed because you may not have purchased this app", text("mStatusText"));

        // The Wi-Fi button opens the system Wi-Fi settings.
        view("mWiFiSettingsButton").performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void progressAndCompletionShowAsTheServiceReportsThem() {
        open();
        IDownloaderClient report = DownloaderClientMarshaller.CreateProxy(ReflectionHelpers.<IStub>getField(screen, "mDownloaderClientStub").getMessenger());
        // 343900806 of 687801613 bytes is just under half (half is 343900806.5), so the percent
        // reads 49. The 90000 ms left read as 01:30. Dividing each byte count by 1048576 gives
        // 327.97MB and 655.94MB.
        report.onDownloadProgress(new DownloadProgressInfo(687801613L, 343900806L, 90000L, 2.048f));
        Game.idle();
        assertEquals("49%", text("mProgressPercent"));
        assertEquals("2.00 KB/s", text("mAverageSpeed"));
        assertEquals("Time remaining: 01:30", text("mTimeRemaining"));
        assertEquals("327.97MB / 655.94MB", text("mProgressFraction"));

        // Completion forces 100%, sets the static finished flag and finishes the screen.
        report.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        Game.idle();
        assertEquals("100%", text("mProgressPercent"));
        assertTrue(SampleDownloaderActivity.mDownloadFinished);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFinishedDownloadClosesTheScreenAndBackGoesHome() {
        // The flag is static, so it is reset in finally to keep it from leaking into other tests.
        V14CustomNotification.downloadFinished = true;
        try {
            // With the flag set, opening is expected to end in SuperNotCalledException rather than
            // return.
            open();
            fail("the screen started");
        } catch (SuperNotCalledException expected) {
            // on a device killProcess has ended the process before this
            assertTrue(screen.isFinishing());
        } finally {
            V14CustomNotification.downloadFinished = false;
        }
        // Back on the finished screen sends the user to the home screen.
        screen.onBackPressed();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Reads a private view of the screen by field name, so a renamed field fails here at run time.
     */
    private View view(String field) {
        return ReflectionHelpers.getField(screen, field);
    }

    private String text(String field) {
        return ((TextView) view(field)).getText().toString();
    }

    /**
     * setLength gives the file its exact size without writing any data.
     */
    private static void sized(File file, long length) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
    }
}

/*
 * Shows expansion-file download progress and drives the downloader service from an activity whose
 * whole layout is built in code. onCreate builds the views once and then, if any expected
 * expansion file is absent or the wrong size, hands the download service a PendingIntent that
 * reopens this screen. The client stub created with the views connects in onStart and disconnects
 * in onStop. Once the service answers in onServiceConnected, the stub's messenger is registered
 * with it, so state and progress arrive in onDownloadStateChanged and onDownloadProgress, and the
 * buttons send pause, resume and cellular requests back through the proxy. Reaching the completed
 * state cancels all notifications, sets the static finished flag, finishes the activity and kills
 * the process.
 */
package com.example.expansion.downloader;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.google.android.vending.expansion.downloader.impl.V14CustomNotification;
import com.google.android.vending.expansion.downloader.impl.V3CustomNotification;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The shim activity to handle downloading expansion files.
 *
 * It builds its download progress UI in code.
 */
public class SampleDownloaderActivity extends Activity implements IDownloaderClient {

    /**
     * Tag for the error logged when the download service cannot be started from onCreate.
     */
    private static final String LOG_TAG = "TeApkDownloader";

    /**
     * The expansion files the app expects, with the APK version they belong to and their size in bytes.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    0x3,  // the version of the APK that the file was uploaded against
                    687801613L // the length of the file in bytes
            ),
            new XAPKFile(
                    false, // false signifies a patch file
                    4, // the version of the APK that the file was uploaded against
                    512860L // the length of the file in bytes
            )
    };

    /**
     * Go through each of the APK Expansion files defined in the structure above and determine if the files are present
     * and match the required size.
     *
     * @return true if they are delivered correctly; false if not.
     */
    boolean expansionFilesDelivered() {
        // Each entry is turned into the file name the helper derives from its main/patch flag and
        // version, and the helper checks that file against the exact recorded byte length; the
        // first mismatch returns false, and an empty table would return true.
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        return true;
    }

    private static final float SMOOTHING_FACTOR = 0.005f;

    private boolean mCancelValidation;

    /**
     * The download information strings.
     */
    private TextView mStatusText;
    /**
     * Shows the done/total text from Helpers.getDownloadProgressString, starting at "0MB/0MB"; its
     * id is the anchor the progress bar is placed below.
     */
    private TextView mProgressFraction;
    /**
     * Whole-number percentage, right-aligned with the bar's right edge.
     */
    private TextView mProgressPercent;
    private TextView mAverageSpeed;
    private TextView mTimeRemaining;

    /**
     * The download information views.
     */
    private View mDashboard;
    /**
     * Panel asking whether to download over cellular; hidden until onDownloadStateChanged reports
     * a state that needs that permission.
     */
    private View mCellMessage;

    /**
     * The buttons
     */
    private Button mPauseButton;
    private Button mWiFiSettingsButton;
    /**
     * Its tap sets the cellular flag on the service, asks it to continue and hides the panel; it
     * reads mRemoteService, which is assigned only in onServiceConnected.
     */
    private Button mResumeOverCellular;

    /**
     * Also serves as the "views already built" marker: initializeDownloadUI creates the stub and
     * views only while this is null.
     */
    private ProgressBar mPB = null;
    /**
     * Last known total byte count, kept across state changes.
     */
    private long mOverallTotal = 0L;

    /**
     * Last state passed to setState; it starts at 0 and is compared with STATE_COMPLETED each time
     * the UI is initialized.
     */
    private int mState;
    /**
     * Drives both the pause button's label and whether a tap asks the service to pause or to
     * continue.
     */
    private boolean mStatePaused;
    /**
     * Proxy to the download service; null until onServiceConnected runs, and used by the pause and
     * cellular buttons.
     */
    private IDownloaderService mRemoteService;
    /**
     * Receives the service's callbacks for this activity; connected in onStart and disconnected in
     * onStop.
     */
    private IStub mDownloaderClientStub;

    /**
     * Most recent progress report, replayed by initializeDownloadUI when the state is already
     * completed.
     */
    private DownloadProgressInfo mLastProgress;

    /**
     * Static, so it outlives this instance; set to true just before the process is killed on
     * completion.
     */
    public static boolean mDownloadFinished = false;

    /**
     * Builds the download progress UI once and wires up the button listeners.
     */
    private void initializeDownloadUI() {
        // Everything inside runs only on the first call, so views, stub and content view are
        // created once per instance.
        if (mPB == null) {
            // The stub is bound to SampleDownloaderService and delivers its callbacks to this
            // activity; it must exist before onStart can connect it.
            mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, SampleDownloaderService.class);
            this.mPB = new android.widget.ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
            // Gives the bar an id so the percent, speed and time views can position themselves
            // relative to it.
            mPB.setId(53063);
            mStatusText = new TextView(this);
            mProgressFraction = new TextView(this);
            mProgressPercent = new TextView(this);
            mAverageSpeed = new TextView(this);
            mTimeRemaining = new TextView(this);
            mDashboard = new LinearLayout(this);
            mPauseButton = new Button(this);
            LinearLayout main = new LinearLayout(this);
            main.setOrientation(LinearLayout.VERTICAL);
            main.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            ));

            // Progress display
            LinearLayout progressLayout = new LinearLayout(this);
            progressLayout.setOrientation(LinearLayout.VERTICAL);
            progressLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0f));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 10, 5, 10);
            mStatusText.setTypeface(null, Typeface.BOLD);
            mStatusText.setLayoutParams(layoutParams);
            mStatusText.setId(654321);
            progressLayout.addView(mStatusText);

            LinearLayout dashboardLayout = new LinearLayout(this);
            dashboardLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Places the dashboard below the view with id 574785, the id given to
            // mProgressFraction further down.
            relativeParams.addRule(RelativeLayout.BELOW, 574785);
            dashboardLayout.setLayoutParams(relativeParams);

            RelativeLayout progressLayoutTwo = new RelativeLayout(this);
            progressLayoutTwo.setId(746087);
            progressLayoutTwo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.0f));

            RelativeLayout.LayoutParams layoutParamsProgressFraction = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mProgressFraction.setText("0MB/0MB");
            mProgressFraction.setId(574785);
            mProgressFraction.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
            layoutParamsProgressFraction.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mProgressFraction.setLayoutParams(layoutParamsProgressFraction);
            progressLayoutTwo.addView(mProgressFraction);

            RelativeLayout.LayoutParams layoutParamsProgressPercent = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mProgressPercent.setText("0%");
            mProgressPercent.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
            // Aligns the percentage's right edge with the bar's right edge, opposite the fraction
            // text on the left.
            layoutParamsProgressPercent.addRule(RelativeLayout.ALIGN_RIGHT, mPB.getId());
            mProgressPercent.setLayoutParams(layoutParamsProgressPercent);
            progressLayoutTwo.addView(mProgressPercent);

            RelativeLayout.LayoutParams layoutParamsPB = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParamsPB.setMargins(10, 10, 10, 10);
            // The bar sits below the fraction text, and the speed and time views below the bar.
            layoutParamsPB.addRule(RelativeLayout.BELOW, mProgressFraction.getId());
            mPB.setLayoutParams(layoutParamsPB);
            progressLayoutTwo.addView(mPB);

            RelativeLayout.LayoutParams layoutParamsAverageSpeed = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mAverageSpeed.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
            layoutParamsAverageSpeed.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // Speed is pinned left and time remaining right, both on the row under the bar.
            layoutParamsAverageSpeed.addRule(RelativeLayout.BELOW, mPB.getId());
            mAverageSpeed.setLayoutParams(layoutParamsAverageSpeed);
            progressLayoutTwo.addView(mAverageSpeed);

            RelativeLayout.LayoutParams layoutParamsTimeRemaining = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            mTimeRemaining.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
            layoutParamsTimeRemaining.addRule(RelativeLayout.ALIGN_RIGHT, mPB.getId());
            layoutParamsTimeRemaining.addRule(RelativeLayout.BELOW, mPB.getId());
            mTimeRemaining.setLayoutParams(layoutParamsTimeRemaining);
            progressLayoutTwo.addView(mTimeRemaining);
            dashboardLayout.addView(progressLayoutTwo);


            // mDashboard was created above as a LinearLayout, so the cast holds; it becomes the
            // horizontal row holding the pause button.
            LinearLayout h = (LinearLayout) mDashboard;
            h.setOrientation(LinearLayout.HORIZONTAL);
            h.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f);
            mPauseButton.setMinimumWidth(94);
            mPauseButton.setMinimumHeight(40);
            layoutParams.setMargins(10, 10, 5, 10);
            mPauseButton.setLayoutParams(layoutParams);
            h.addView(mPauseButton);
            // This extra button is added with visibility GONE, so it takes no space in the row.
            Button hideit = new Button(this);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f);
            hideit.setVisibility(View.GONE);
            hideit.setLayoutParams(layoutParams2);
            h.addView(hideit);
            mDashboard = h;
            dashboardLayout.addView(mDashboard);
            progressLayout.addView(dashboardLayout);


            // Cellular Message
            LinearLayout cellMessageLayout = new LinearLayout(this);
            cellMessageLayout.setOrientation(LinearLayout.VERTICAL);
            cellMessageLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            TextView cellMessage = new TextView(this);
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            cellMessage.setText("Would you like to enable downloading over cellular connections? Depending on your data plan, this may cost you money.");
            cellMessage.setLayoutParams(layoutParams);
            cellMessageLayout.addView(cellMessage);

            cellMessage = new TextView(this);
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            cellMessage.setText("If you choose not to enable downloading over cellular connections, the download will automatically resume when wi-fi is available.");
            cellMessage.setLayoutParams(layoutParams);
            cellMessageLayout.addView(cellMessage);

            LinearLayout buttonLayout = new LinearLayout(this);
            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            mResumeOverCellular = new Button(this);
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mResumeOverCellular.setText("Resume download");
            mResumeOverCellular.setLayoutParams(layoutParams);
            buttonLayout.addView(mResumeOverCellular);
            mWiFiSettingsButton = new Button(this);
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mWiFiSettingsButton.setText("Wi-Fi settings");
            mWiFiSettingsButton.setLayoutParams(layoutParams);
            buttonLayout.addView(mWiFiSettingsButton);
            cellMessageLayout.addView(buttonLayout);

            mCellMessage = cellMessageLayout;
            // The cellular panel starts hidden; onDownloadStateChanged shows it only for the two
            // cellular-permission states.
            mCellMessage.setVisibility(View.GONE);
            progressLayout.addView(mCellMessage);

            main.addView(progressLayout);

            // The content view is set once, on the first build.
            setContentView(main);
        }

        // When the state is already completed, the last progress is replayed and then the percent,
        // fraction and bar are forced to the full total, e.g. a total of 1000 bytes shows "100%";
        // the pause button turns into an OK button that ends the app.
        if (mState == IDownloaderClient.STATE_COMPLETED) {
            onDownloadProgress(mLastProgress);
            long max = mOverallTotal;
            long progress = mOverallTotal;
            mProgressPercent.setText(Long.toString(progress * 100 / max) + "%");
            mProgressFraction.setText(Helpers.getDownloadProgressString(progress, max));
            // Byte counts are shifted right by 8 (divided by 256) so long totals fit the bar's int
            // range, e.g. 687801613 >> 8 = 2686725.
            mPB.setMax((int) (max >> 8));
            mPB.setProgress((int) (progress >> 8));
            mPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDownloadFinished = true;
                    NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNM.cancelAll();
                    finish();
                    // killProcess after finish ends the whole app process, not just this screen.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
            mPauseButton.setText("OK");
        } else {
            mPauseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // mRemoteService stays null until onServiceConnected runs; until then there is
                    // no service to ask, so the tap does nothing.
                    if (mRemoteService == null) return;
                    // While paused a tap asks to continue, otherwise to pause; the label is then
                    // flipped locally, and the next state callback sets it again from the reported
                    // state.
                    if (mStatePaused) {
                        mRemoteService.requestContinueDownload();
                    } else {
                        mRemoteService.requestPauseDownload();
                    }
                    setButtonPausedState(!mStatePaused);
                }
            });
        }

        mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system Wi-Fi settings so the user can connect to Wi-Fi instead of
                // allowing cellular data.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        mResumeOverCellular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cellular flag is set before continuing, so the resumed download may use the
                // mobile network.
                mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                mRemoteService.requestContinueDownload();
                mCellMessage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Can be called from any thread: it posts the launch onto the given activity's UI thread.
     */
    public static void initiateDownload(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initiateDownloadUI(activity);
            }
        });
    }

    public static void initiateDownloadUI(Activity activity) {
        Intent launchIntent = new Intent(activity, SampleDownloaderActivity.class);
        launchIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the launch proceed from whatever activity context is passed in.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(launchIntent);
    }

    /**
     * The status text is rewritten only when the state really changes, using the helper's string
     * for that state.
     */
    private void setState(int newState) {
        if (this.mState != newState) {
            this.mState = newState;
            this.mStatusText.setText(Helpers.getDownloaderStringFromState(newState));
        }
    }

    private void setButtonPausedState(boolean paused) {
        this.mStatePaused = paused;
        String buttonText = paused ? "Resume Download" :
                "Pause Download";
        mPauseButton.setText(buttonText);
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // The status text is updated first, for every state, including completion.
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        boolean indeterminate;
        // Each case decides whether the dashboard and the cellular panel show, whether the button
        // reads as paused and whether the bar is indeterminate; cases that leave showDashboard
        // alone keep its default of true.
        switch (newState) {
            case IDownloaderClient.STATE_COMPLETED:
                // Skipped when no total is known yet, so the percent is only computed for a
                // nonzero total; a full download gives progress*100/total = 100.
                if (mOverallTotal != 0L) {
                    long progress = mOverallTotal;
                    mProgressPercent.setText(Long.toString(progress * 100 / mOverallTotal) + "%");
                }
                mProgressFraction.setText(Helpers.getDownloadProgressString(mOverallTotal, mOverallTotal));
                mPB.setMax((int) (mOverallTotal >> 8));
                mPB.setProgress((int) (mOverallTotal >> 8));
                mPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNM.cancelAll();
                        mDownloadFinished = true;
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                mPauseButton.setText("OK");
                // Completion does not wait for the OK tap: notifications are cancelled, the flag
                // is set and the process killed right here, and the return skips the visibility
                // updates below.
                NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNM.cancelAll();
                mDownloadFinished = true;
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            // Idle keeps the dashboard visible with an indeterminate bar and the button in its
            // pause state.
            case IDownloaderClient.STATE_IDLE:
                paused = false;
                indeterminate = true;
                break;
            case IDownloaderClient.STATE_FETCHING_URL:
            case IDownloaderClient.STATE_CONNECTING:
                showDashboard = true;
                paused = false;
                indeterminate = true;
                break;

            case IDownloaderClient.STATE_DOWNLOADING:
                paused = false;
                showDashboard = true;
                indeterminate = false;
                break;

            // Both cellular-permission states swap the dashboard for the cellular panel, letting
            // the user allow cellular data or open Wi-Fi settings.
            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                paused = true;
                showDashboard = false;
                showCellMessage = true;
                indeterminate = false;
                break;

            // Roaming and missing storage mark the download paused but keep the dashboard visible.
            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                indeterminate = false;
                break;

            // Every failure hides the dashboard without showing the cellular panel, leaving the
            // status text set by setState as the visible message.
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            case IDownloaderClient.STATE_FAILED_CANCELED:
            case IDownloaderClient.STATE_FAILED:
                paused = true;
                showDashboard = false;
                indeterminate = false;
                break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                paused = true;
                indeterminate = false;
                break;
            // Any other state shows the dashboard with an indeterminate bar and the button in its
            // resume state.
            default:
                paused = true;
                indeterminate = true;
                showDashboard = true;
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is only written when it differs from the current value.
        if (mDashboard.getVisibility() != newDashboardVisibility) {
            mDashboard.setVisibility(newDashboardVisibility);
        }
        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (mCellMessage.getVisibility() != cellMessageVisibility) {
            mCellMessage.setVisibility(cellMessageVisibility);
        }

        mPB.setIndeterminate(indeterminate);
        // Syncs the button label and mStatePaused with the state just reported.
        setButtonPausedState(paused);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Multiplies by 1000 and divides by 1024 before formatting with two decimals, e.g. 2.048
        // becomes "2.00 KB/s".
        mAverageSpeed.setText(String.format("%.2f", progress.mCurrentSpeed * 1000 / 1024) + " KB/s");

        SimpleDateFormat f;
        // 3600000 ms is one hour: longer estimates show hours and minutes, shorter ones minutes
        // and seconds.
        if (progress.mTimeRemaining > 3600000)
            f = new SimpleDateFormat("HH:mm", Locale.getDefault());
        else
            f = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // Subtracting the raw time-zone offset cancels the offset the formatter adds back, so the
        // duration prints as clock time, e.g. 90000 ms gives "01:30" as mm:ss, and 5400000 ms
        // gives "01:30" as HH:mm.
        mTimeRemaining.setText("Time remaining: " + f.format(new java.util.Date(progress.mTimeRemaining - TimeZone.getDefault().getRawOffset())));

        // Same divide-by-256 scaling as the completed state, so max and progress stay in
        // proportion.
        mPB.setMax((int) (progress.mOverallTotal >> 8));
        mPB.setProgress((int) (progress.mOverallProgress >> 8));
        // Integer division rounds down, e.g. 999 of 1000 bytes shows "99%" and only a full
        // download shows "100%".
        mProgressPercent.setText(Long.toString(progress.mOverallProgress
                * 100 /
                progress.mOverallTotal) + "%");
        mProgressFraction.setText(Helpers.getDownloadProgressString
                (progress.mOverallProgress,
                        progress.mOverallTotal));
        // Kept so the completed state can fill the bar and text to the full total later.
        mOverallTotal = progress.mOverallTotal;
        mLastProgress = progress;
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service's messenger; from here on the buttons can reach the service.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Registers this activity's stub messenger with the service so state and progress
        // callbacks are sent here.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    protected void onStart() {
        // If either notification class reports the download finished, the screen closes and the
        // process ends instead of reconnecting.
        if (V14CustomNotification.downloadFinished || V3CustomNotification.downloadFinished) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            if (null != mDownloaderClientStub) {
                // Reconnects the stub so callbacks resume while the screen is visible; paired with
                // the disconnect in onStop.
                mDownloaderClientStub.connect(this);
            }

            super.onStart();
        }
    }

    @Override
    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.mCancelValidation = true;
        super.onDestroy();
    }

    /**
     * Sends the user to the home screen instead of leaving the download screen.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the activity is not finished: the home screen comes to the front
        // and this screen stays in its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Wrapper class for an expansion file.
     */
    private static class XAPKFile {
        /**
         * True marks the main file and false a patch; together with mFileVersion it picks the
         * expected file name, and mFileSize is the exact length that file must have.
         */
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and stub are built before the file check, so the stub exists by the time onStart
        // connects it.
        initializeDownloadUI();

        // Start the download service when the expansion files are missing or have the wrong size.
        if (!expansionFilesDelivered()) {
            try {
                // The reopen intent copies the launching intent's action and categories so the
                // notification brings the screen back the same way.
                Intent launchIntent = SampleDownloaderActivity.this.getIntent();
                Intent intentToLaunchThisActivityFromNotification =
                        new Intent(SampleDownloaderActivity.this, getClass());
                // NEW_TASK allows the start from a notification, and CLEAR_TOP brings an existing
                // instance forward instead of stacking another copy above it.
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                // getCategories returns null when the launching intent has none, so the copy is
                // skipped in that case.
                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // PendingIntent handed to the download service to reopen this activity
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(
                                SampleDownloaderActivity.this,
                                0
                                , intentToLaunchThisActivityFromNotification
                                , PendingIntent.FLAG_UPDATE_CURRENT
                        );
                // Request to start the download
                DownloaderClientMarshaller
                        .startDownloadServiceIfRequired(
                                this,
                                pendingIntent,
                                SampleDownloaderService.class
                        );
            } catch (PackageManager.NameNotFoundException e) {
                // The package lookup failed, so the download service is not started; the error is
                // only logged and the screen stays open.
                Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        }
    }
}

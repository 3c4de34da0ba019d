package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/**
 * Replacement for Google Play's downloader library (expansion files), which is not served here: 
 * expansion file names and checks, and the texts of the download.
 */
public class Helpers {

    private static final String[] STATE_TEXTS = {
            "Waiting for download to start",
            "Looking for resources to download",
            "Connecting to the download server",
            "Downloading resources",
            "Download finished",
            "Download paused because no network is available",
            "Download paused",
            "Download paused because wifi is disabled",
            "Download paused because wifi is unavailable",
            "Download paused because wifi is disabled",
            "Download paused because wifi is unavailable",
            "Download paused because you are roaming",
            "Download paused. Test a website in browser",
            "Download paused because the external storage is unavailable",
            "Download failed because you may not have purchased this app",
            "Download failed because the resources could not be found",
            "Download failed because the external storage is full",
            "Download cancelled",
            "Download failed",
    };

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** Where the expansion files are kept: <external storage>/Android/obb/<package>. */
    public static String getSaveFilePath(Context c) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName();
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(getSaveFilePath(c), fileName);
        if (!file.exists()) return false;
        if (file.length() == fileSize) return true;
        if (deleteFileOnMismatch) file.delete();
        return false;
    }

    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
    }

    public static String getDownloaderStringFromState(int state) {
        // Texts are fixed English strings found at state − 1 (state 4 gives "Downloading
        // resources"), where the library takes them from string resources; states outside 1 to 19
        // give "Unknown download state".
        return state >= 1 && state <= STATE_TEXTS.length ? STATE_TEXTS[state - 1] : "Unknown download state";
    }
}

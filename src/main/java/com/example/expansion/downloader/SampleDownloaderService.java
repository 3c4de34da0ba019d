package com.example.expansion.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.telridex.Constants;

/**
 * The game's download service for its expansion files.
 */
public class SampleDownloaderService extends DownloaderService {

    @Override
    public String getPublicKey() {
        // The downloader library checks licensing responses against this key, which is kept in
        // Constants.
        return Constants.BASE64_PUBLIC_KEY;
    }
}

/*
 * Downloads a URL to a local file path on the IntentService worker thread; the static start method
 * passes the URL and path as intent extras. onHandleIntent accepts only intents carrying its own
 * action and runs each download synchronously, so queued requests finish one after another. The
 * outcome is reported only as analytics events.
 */
package com.fendaro.adlib;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import unnamed.Analytics;
import unnamed.Downloader;

public class DownloadService extends IntentService {
    private static final String ACTION_DOWNLOAD = "sdoxwaf23ds";
    private static final String EXTRA_URL = "xcv";
    private static final String EXTRA_PATH = "asdf";

    public DownloadService() {
        super("DownloadService");
    }

    public static void start(Context context, String url, String path) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_PATH, path);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // A null intent or one with any other action is ignored.
            if (ACTION_DOWNLOAD.equals(action)) {
                final String url = intent.getStringExtra(EXTRA_URL);
                final String path = intent.getStringExtra(EXTRA_PATH);
                download(url, path);
            }
        }
    }

    private void download(String url, String path) {
        if (url != null && path != null) {
            File file = new File(path);
            // A file that already exists is never downloaded again, so repeated start calls for
            // the same path cost one download.
            if (!file.exists()) {
                Downloader downloader = new Downloader(
                        url,
                        path,
                        null,
                        new Downloader.DownloadCallback() {
                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onSuccess(String content) {
                                Analytics.trackEvent("Download", "OK", "");
                            }

                            @Override
                            public void onFailure(int errorCode, Exception ex) {
                                // The label is the error code plus the exception message; for
                                // example, code 404 with no exception gives "404-null".
                                Analytics.trackEvent("Download", "Failed", errorCode + (ex == null ? "-null" : ("-" + ex.getMessage())));
                            }
                        }
                );
                downloader.run();
            }
        }
    }
}

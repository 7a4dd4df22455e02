/*
 * Each download call starts a new thread that runs save and posts the outcome to the main looper,
 * so the callbacks always run on the main thread. save streams the HTTP body into a file and
 * reports the running byte count to ProgressManager under the url and a per-download id. Failures
 * of any kind, a non-200 status included, reach both ProgressManager's error notification and the
 * callback's onError. The shared instance keeps no state between downloads.
 */
package com.solvefen.download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.jessyan.progressmanager.ProgressManager;

/**
 * Downloader over HttpURLConnection: saves the file of the url under the external storage
 * directory with the name FileUtils.getFileName gives, reports the bytes read to ProgressManager
 * listeners of that url, and calls back on the main thread with the saved file's path.
 */
public class DownloaderImpl implements Downloader {

    /**
     * Created on first use inside the synchronized getInstance.
     */
    private static DownloaderImpl instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloaderImpl() {
    }

    public static synchronized DownloaderImpl getInstance() {
        if (instance == null) {
            instance = new DownloaderImpl();
        }
        return instance;
    }

    @Override
    public void download(final String url, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The start time in ms ties together the progress and error notifications of one
                // download; two downloads started in the same millisecond share it.
                final long id = System.currentTimeMillis();
                try {
                    final String path = save(url, id);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(path);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // The error is reported to ProgressManager on the worker thread, before the
                    // callback is posted.
                    ProgressManager.getInstance().notifyError(url, id, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    });
                }
            }
        }, "DownloaderImpl").start();
    }

    private String save(String url, long id) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The connect and each read wait up to 20 s; a timeout throws and ends up in onError.
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 counts as a failure, 204 and 206 included.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // -1 when the server sends no length; it is passed on unchanged.
            long contentLength = connection.getContentLength();
            File file = new File(Environment.getExternalStorageDirectory(), FileUtils.getFileName(url));
            InputStream in = connection.getInputStream();
            // An existing file of the same name is truncated and overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long read = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    // Example: a 20000-byte body read in full 8192-byte chunks reports 8192, 16384
                    // and 20000 as not done, then 20000 once more as done.
                    ProgressManager.getInstance().notifyProgress(url, id, read, contentLength, false);
                }
                ProgressManager.getInstance().notifyProgress(url, id, read, contentLength, true);
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } finally {
            // The outer finally disconnects even when the status check or the file write throws.
            connection.disconnect();
        }
    }
}

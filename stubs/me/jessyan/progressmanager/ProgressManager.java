/*
 * Stand-in for the ProgressManager library (me.jessyan:progressmanager), which no registry here
 * serves: only what the app calls. Listeners register for a URL; the app's own downloader
 * (com.solvefen.download.DownloaderImpl) reports that URL's bytes read through
 * notifyProgress/notifyError, and the listeners hear of it on the main thread.
 */
package me.jessyan.progressmanager;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.progressmanager.body.ProgressInfo;

public final class ProgressManager {

    private static volatile ProgressManager sInstance;

    /**
     * The library keeps listeners in a WeakHashMap; this stub's HashMap holds every URL and
     * listener for the life of the process.
     */
    private final Map<String, List<ProgressListener>> mResponseListeners = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ProgressManager() {
    }

    public static ProgressManager getInstance() {
        if (sInstance == null) {
            synchronized (ProgressManager.class) {
                if (sInstance == null) {
                    sInstance = new ProgressManager();
                }
            }
        }
        return sInstance;
    }

    /** Registers a listener for the download progress of url. */
    public synchronized void addResponseListener(String url, ProgressListener listener) {
        // There is no null check on url or listener here, unlike the library, which rejects both.
        List<ProgressListener> listeners = mResponseListeners.get(url);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mResponseListeners.put(url, listeners);
        }
        listeners.add(listener);
    }

    /** Reports that currentBytes of contentLength (-1 if unknown) of url's body have been read. */
    public void notifyProgress(String url, long id, long currentBytes, long contentLength, boolean finish) {
        final List<ProgressListener> listeners = listenersOf(url);
        if (listeners.isEmpty()) {
            return;
        }
        final ProgressInfo info = new ProgressInfo(id);
        info.setCurrentbytes(currentBytes);
        info.setContentLength(contentLength);
        info.setFinish(finish);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener listener : listeners) {
                    listener.onProgress(info);
                }
            }
        });
    }

    /** Reports that the download of url with this id failed. */
    public void notifyError(String url, final long id, final Exception e) {
        final List<ProgressListener> listeners = listenersOf(url);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener listener : listeners) {
                    listener.onError(id, e);
                }
            }
        });
    }

    private synchronized List<ProgressListener> listenersOf(String url) {
        List<ProgressListener> listeners = mResponseListeners.get(url);
        return listeners == null ? new ArrayList<ProgressListener>() : new ArrayList<>(listeners);
    }
}

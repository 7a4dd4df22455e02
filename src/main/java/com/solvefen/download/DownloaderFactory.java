package com.solvefen.download;

/**
 * common factory to produce downloader
 */
public class DownloaderFactory {
    public static Downloader getDownloader() {
        // Callers see only the Downloader interface; the concrete class is chosen here.
        return DownloaderImpl.getInstance();
    }
}

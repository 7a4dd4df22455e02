package com.solvefen.download;

/**
 * custom download interface
 */
public interface Downloader {
    /**
     * download the file specified by url
     * @param url
     * @param callback downloadCallback
     */
    void download(String url, DownloadCallback callback);
}

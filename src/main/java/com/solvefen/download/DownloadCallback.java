package com.solvefen.download;

/**
 * custom downloadCallback interface
 */
public interface DownloadCallback {
    /**
     * onSuccess
     *
     * @param path result path
     */
    void onSuccess(String path);

    /**
     * onError
     * @param e Throwable
     */
    void onError(Throwable e);
}

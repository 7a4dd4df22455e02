/*
 * Stand-in for the ProgressManager library (me.jessyan:progressmanager), which no registry here
 * serves: only what the app calls. Receives the progress of one URL's download.
 */
package me.jessyan.progressmanager;

import me.jessyan.progressmanager.body.ProgressInfo;

public interface ProgressListener {

    /** Called on the main thread each time more of the body has been read. */
    void onProgress(ProgressInfo progressInfo);

    /** Called on the main thread when the download with this id fails. */
    void onError(long id, Exception e);
}

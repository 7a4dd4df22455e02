/*
 * Stand-in for the ProgressManager library (me.jessyan:progressmanager), which no registry here
 * serves: only what the app calls. One progress report of a download.
 */
package me.jessyan.progressmanager.body;

public class ProgressInfo {

    private final long id;// 下载的编号
    private long currentBytes;
    private long contentLength;
    private boolean finish;

    public ProgressInfo(long id) {
        this.id = id;
    }

    public void setCurrentbytes(long currentBytes) {
        this.currentBytes = currentBytes;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /** Percent of the body read, 0-100; 100 once finished; -1 while the length is unknown. */
    public int getPercent() {
        // The library gives 0 without a length; this stub gives -1, and 100 once finished.
        if (finish) {
            return 100;
        }
        if (contentLength <= 0) {
            return -1;
        }
        return (int) (currentBytes * 100 / contentLength);
    }
}

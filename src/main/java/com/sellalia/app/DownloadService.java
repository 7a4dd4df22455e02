/*
 * Downloads an update package through the system DownloadManager, then opens the package
 * installer. onStartCommand registers a receiver for download-complete broadcasts and enqueues the
 * URL from the "upgrade_url" extra, remembering the returned id. When the broadcast for that id
 * arrives and the download did not fail, the service starts the install screen, stops itself and
 * exits the app.
 */
package com.sellalia.app;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.sellalia.utils.DebugLog;

import java.io.File;

public class DownloadService extends Service {
    private BroadcastReceiver downloadReceiver;
    /**
     * -1 means nothing has been enqueued, and the receiver ignores every broadcast until enqueue
     * stores the real id.
     */
    private long downloadId = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logInfo("---onStartCommand---");
        downloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                DebugLog.logInfo("---onReceive---");
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The broadcast fires for every completed download on the device, so any other id
                // is skipped.
                if (downloadId == -1 || id != downloadId) {
                    return;
                }
                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
                // A null cursor, an empty result or STATUS_FAILED all count as failure; any other
                // status goes on to install.
                boolean failed = cursor == null || !cursor.moveToFirst()
                        || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED;
                if (cursor != null) {
                    cursor.close();
                }
                if (failed) {
                    return;
                }
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the activity is started from a service context, not
                // from an activity.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/ZTQQB.apk")), "application/vnd.android.package-archive");
                startActivity(installIntent);
                DownloadService.this.stopSelf();
                QlMobileApp.getInstance().ExitApp();
            }
        };
        this.registerReceiver(this.downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // After a restart under START_STICKY the intent can be null; url is then null and
        // startDownload returns without enqueuing.
        String url = intent != null ? intent.getStringExtra("upgrade_url") : null;
        startDownload(url);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        this.unregisterReceiver(this.downloadReceiver);
        super.onDestroy();
    }

    private void startDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DebugLog.logInfo("---startDownload---");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // An old file of this name would make the download manager save a renamed copy.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ZTQQB.apk").delete();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ZTQQB.apk");
        request.setDescription("期权宝下载");
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/vnd.android.package-archive");
        // The stored id lets the receiver match its own completion broadcast.
        downloadId = ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}

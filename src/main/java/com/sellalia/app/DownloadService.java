package com.sellalia.app;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.sellalia.utils.DebugLog;

import java.io.File;

public class DownloadService extends Service {
    private BroadcastReceiver downloadReceiver;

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
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/ZTQQB.apk")), "application/vnd.android.package-archive");
                startActivity(installIntent);
                DownloadService.this.stopSelf();
                QlMobileApp.getInstance().ExitApp();
            }
        };
        this.registerReceiver(this.downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        String url = intent.getStringExtra("upgrade_url");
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
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "ZTQQB.apk");
        request.setDescription("期权宝下载");
        request.setVisibleInDownloadsUi(true);
        request.setMimeType("application/vnd.android.package-archive");
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}

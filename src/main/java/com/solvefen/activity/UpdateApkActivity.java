/*
 * Downloads an APK from a URL passed in the launching intent, shows its progress, and then hands
 * the file to the system package installer. onCreate reads the URL, makes sure storage write
 * permission is held, and calls startDownload. The progress listener swaps the cancel button for
 * the update button at 100 percent. That button runs checkInstallPermission, which goes through
 * the permission result for code 10010 and the settings return for code 10012 until installApk can
 * launch the installer. downloadUrl is the key shared by all of these steps.
 */
package com.solvefen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.utils.DebugLog;
import com.sellalia.view.ConfirmDialog;
import com.solvefen.download.DownloadCallback;
import com.solvefen.download.DownloaderFactory;
import com.solvefen.download.FileUtils;

import java.io.File;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

public class UpdateApkActivity extends Activity {

    private static final String TAG = UpdateApkActivity.class.getSimpleName();

    TextView tvProgress;
    TextView tvProgressPercent;
    TextView tvCancel;
    TextView tvUpdate;

    LinearLayout llContent;
    ProgressBar progressBar;

    /**
     * Set once in onCreate from the "download_apk_url" extra, and null if that extra is absent. It
     * is the download source, the ProgressManager key and, through FileUtils.getFileName, the name
     * of the file installApk opens.
     */
    private String downloadUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResources.opt_trade_activity_update_apk);
        tvProgress = (TextView)findViewById(AppResources.ViewIdResources.tv_progress);
        tvProgressPercent = (TextView)findViewById(AppResources.ViewIdResources.tv_progress_precent);
        tvCancel = (TextView)findViewById(AppResources.ViewIdResources.tv_cancel);
        tvUpdate = (TextView)findViewById(AppResources.ViewIdResources.tv_update);

        llContent = (LinearLayout) findViewById(AppResources.ViewIdResources.ll_content);
        progressBar = (ProgressBar) findViewById(AppResources.ViewIdResources.progressBar);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //安装应用
                checkInstallPermission();
            }
        });

        try {
            downloadUrl = getIntent().getStringExtra("download_apk_url");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Below Android M, storage permission is granted at install time, so the download starts
        // at once. From M on it is checked at runtime, and a missing grant defers the download to
        // onRequestPermissionsResult with request code 10000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查是否有存储权限
            boolean isAllGranted = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            // 已有权限, 则直接开始下载
            if (isAllGranted) {
                startDownload();
                return;
            }

            // 请求存储权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);

        }else {
            startDownload();
        }
    }

    private void startDownload(){
        // Success and failure are only logged here. The screen is driven by the progress listener
        // below, so the update button appears only if that listener reports 100.
        DownloaderFactory.getDownloader().download(downloadUrl,new DownloadCallback() {
            @Override
            public void onSuccess(String path) {

                Log.i(TAG,path);

            }

            @Override
            public void onError(Throwable th) {
                Log.i(TAG, "onFailure" + th.getMessage());
            }
        });

        // Progress is matched to the download by the URL string, so this must be the same value
        // passed to download above.
        ProgressManager.getInstance().addResponseListener(downloadUrl, new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {

                // For example, 42 shows "42%" and "42/100". Only exactly 100 hides cancel and
                // shows update, so installation is offered only after a complete download.
                int progress = progressInfo.getPercent();

                progressBar.setProgress(progress);
                tvProgress.setText(progress+"%");
                tvProgressPercent.setText(progress+"/100");
                if(progress == 100){
                    tvCancel.setVisibility(View.GONE);
                    tvUpdate.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onError(long id, Exception e) {
                DebugLog.logError(TAG, "ProgressManager--> onError:" + e.toString());
            }
        });
    }

    private void checkInstallPermission() {

        // From Android O, installing from unknown sources needs a per-app grant, which
        // canRequestPackageInstalls reports. Older versions go straight to installApk.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                installApk();
            }else {
                // Confirming requests REQUEST_INSTALL_PACKAGES with code 10010. Cancelling only
                // closes the dialog, and the update button stays available to try again.
                new ConfirmDialog(this, "", "安装应用需要打开未知来源权限，请去设置中开启权限？", "确定", "取消").setListener(
                        new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onPositiveClick(View v, DialogInterface dialog, int which) {
                                //去进行权限申请
                                ActivityCompat.requestPermissions(UpdateApkActivity.this,
                                        new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 10010);
                                dialog.dismiss();
                            }

                            @Override
                            public void onNegativeClick(View v, DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).show2();
            }
        }else {
            installApk();
        }
    }

    /**
     * Back is ignored, so the cancel button's finish is the only way out, and that button is
     * hidden at 100 percent.
     */
    @Override
    public void onBackPressed() {
        // 更新期间屏蔽返回键
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults counts as a denial. A denied storage request (10000) leaves no
        // download started. A denied install request (10010) opens this package's
        // unknown-app-sources settings with code 10012.
        switch (requestCode){
            case 10000://存储权限
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 获取权限成功
                    startDownload();
                }
                break;
            case 10010://安装权限
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 获取权限成功
                    installApk();
                }else {
                    //没有授权， 去授权
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI), 10012);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Returning from settings re-runs the whole check instead of reading resultCode. A
            // grant made there reaches installApk, and a refusal shows the dialog again.
            case 10012:
                checkInstallPermission();
                break;
        }
    }

    private void installApk(){
        try{
            Intent it = new Intent(Intent.ACTION_VIEW);
            // The APK is looked for at the root of external storage under the name FileUtils
            // derives from downloadUrl, so this must match where the downloader saves it.
            File toInstall = new File(Environment.getExternalStorageDirectory(), FileUtils.getFileName(downloadUrl));
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // From API 24 a file URI cannot be handed to another app. The file is therefore
            // exposed through a FileProvider with authority package name plus ".provider", and the
            // installer gets read permission. That provider must cover this path.
            if (Build.VERSION.SDK_INT >= 24) {
                DebugLog.logInfo(TAG, "getPackageName():" + getPackageName());
                Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", toInstall);
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                it.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                it.setDataAndType(Uri.fromFile(toInstall), "application/vnd.android.package-archive");
            }

            startActivity(it);

        } catch (Exception e) {
            DebugLog.logError(TAG, "update-->" + e.toString());
        }
    }
}

/*
 * Runs one background pass that collects notices and a message text, then stops itself. onCreate
 * prepares NoticeManager's database and points its callbacks at the service handler.
 * onStartCommand gives NoticeManager a snapshot of the T-menu quotes, starts its sync thread, and
 * fires two requests. The first borrows the quote connection's handler, and the second uses the
 * message connection. Every reply comes back through the one handler. When the notice reply
 * arrives or the connection fails, finishNotices gives the quote connection its previous handler
 * back. After SAVE_DELAY it asks the sync thread to stop, and the sync thread's end message
 * triggers stopSelf. The order must hold: the sync thread must already be running before replies
 * are added, and stopSelf only happens after the sync thread reports back.
 */
package com.sellalia.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.sellalia.app.QLDataLoad;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.PositionGroup;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.constant.NoticeManager;
import com.sellalia.protocol.PacketSender;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;

import java.util.ArrayList;

/**
 * 重要通告后台服务（[OpenImportantNotice]openNotice 为 0 时由 QLDataLoad / QLGFMainActivity 启动）
 * 1. T型菜单的标的(145,26)与重要通告(145,29)交给 NoticeManager 的同步线程存入数据库
 * 2. 向资讯服务器请求消息文本(145,110 → 145,111)，文本由 ProtocolClient 存入 "MESSAGE"
 */
public class ImportantNoticeService extends Service {
    private static final String TAG = ImportantNoticeService.class.getSimpleName();
    /** 最后一批数据交出后等待同步线程存库的时间 */
    private static final long SAVE_DELAY = 1000;

    /**
     * Application singleton that owns both network connections and the preferences used below.
     */
    private QlMobileApp app;
    private NoticeManager noticeManager;
    /**
     * Read from the ini file on every start and passed with both message-server requests.
     */
    private int qsCode;
    /** 请求重要通告前行情连接上的 handler，收到回包后还原 */
    private Handler hqHandler;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                // Handles replies from both the quote and the message connections; arg1 tells
                // which request each reply answers.
                case 100:
                    if (msg.arg1 == 29 && msg.obj instanceof PositionGroup) {
                        // 重要通告回包
                        noticeManager.addPendingNotices(((PositionGroup) msg.obj).positions, true);
                        finishNotices();
                    } else if (msg.arg1 == 110 && msg.obj instanceof RecordTable) {
                        // 消息文件信息：文件名(20)，类型(21)为0时请求其文本
                        RecordTable response = (RecordTable) msg.obj;
                        String fileName = response.getString(20);
                        // Both conditions must hold: an empty name or any other type value means
                        // no text request is sent.
                        if (!TextUtils.isEmpty(fileName) && response.getInt(21) == 0) {
                            PacketSender.sendCode(app.mMessageNet, fileName, qsCode);
                        }
                    } else if (msg.arg1 == 111) {
                        // Nothing is parsed here; the text has already been stored under "MESSAGE"
                        // before this message arrives, and it is only logged.
                        DebugLog.logInfo(TAG, "消息文本: " + app.spUtils.getString("MESSAGE"));
                    }
                    break;
                case -100:
                    // 连接失败
                    finishNotices();
                    break;
                case 1000:
                    // 同步线程已结束
                    stopSelf();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = QlMobileApp.getInstance();
        noticeManager = NoticeManager.getInstance(this);
        // The database must exist before the sync thread started in onStartCommand writes to it.
        noticeManager.initDatabase();
        noticeManager.setHandler(handler);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        qsCode = app.getMIniFile().getInt("login", "qsdm", 0);
        // T型菜单的标的及其到期日
        noticeManager.setPendingEntries(new ArrayList<StockQuoteItem>(app.mTMenu.quotes));
        // Started before the requests, so the thread is already consuming when the first reply
        // arrives.
        noticeManager.startSyncThread();
        requestNotices();
        requestMessage();
        // If the process is killed, the system does not recreate the service; a new pass happens
        // only on an explicit start.
        return START_NOT_STICKY;
    }

    /** 请求重要通告(145,29)，回包交给本服务 */
    private void requestNotices() {
        if (app.mHqNet == null) {
            // Without a quote connection the service goes straight to the delayed shutdown and no
            // notices are stored.
            finishNotices();
            return;
        }
        // The current handler is saved only when it is not already this one. A repeated start then
        // cannot overwrite the saved handler with the service's own, which would leave nothing to
        // restore.
        if (app.mHqNet.getHandler() != handler) {
            hqHandler = app.mHqNet.getHandler();
        }
        QLDataLoad.getInstance(this).send_145_29((short) 0);
        app.mHqNet.setHandler(handler);
    }

    /** 请求资讯服务器的消息文本(145,110) */
    private void requestMessage() {
        // The connection is built from the server list stored under "addr_message"; if that gives
        // no connection, the message request is skipped.
        app.initMessageNet(app.spUtils.getList("addr_message"));
        if (app.mMessageNet != null) {
            app.mMessageNet.setHandler(handler);
            PacketSender.sendFlag(app.mMessageNet, qsCode);
        }
    }

    /** 还原行情连接的 handler，待同步线程存完数据后结束它 */
    private void finishNotices() {
        // The handler is restored only while this service's handler is still installed, so a
        // handler that some page has set since is left alone.
        if (app.mHqNet != null && app.mHqNet.getHandler() == handler) {
            app.mHqNet.setHandler(hqHandler);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread after SAVE_DELAY, which gives the sync thread time to
                // store the last batch.
                noticeManager.stopSyncAndNotify();
            }
        }, SAVE_DELAY);
    }

    @Override
    public void onDestroy() {
        // Stops the sync thread even if the normal shutdown path never ran, for example when the
        // system destroys the service early.
        noticeManager.requestStop();
        // From here on NoticeManager has no handler of this service to post to.
        noticeManager.setHandler(null);
        // Drops the pending delayed stop and any queued replies, so none run after the service is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

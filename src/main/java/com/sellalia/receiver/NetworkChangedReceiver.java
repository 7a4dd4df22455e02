/*
 * Turns system connectivity broadcasts into EventBus traffic. On each matching broadcast it asks
 * ConnectivityManager for the active network and reduces it to a single connected flag. It then
 * posts that flag sticky, so EventBus keeps only the newest NetworkChangedEvent and hands it to
 * any subscriber that registers later.
 */
package com.sellalia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellalia.utils.DebugLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化监听，在代码中注册(QlMobileApp.registerNetListener)。每次连接状态变化时把
 * NetworkChangedEvent 以 sticky 方式发到 EventBus，后注册的页面也能拿到最近一次状态。
 */
public class NetworkChangedReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so registering this receiver for extra actions posts nothing
        // for them.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // No service, no active network, or a network that is still connecting all count as
        // disconnected.
        boolean connected = info != null && info.isConnected();
        DebugLog.logInfo(TAG, "onReceive--->connected:" + connected);
        // postSticky replaces the previously kept event of this type, so only the newest state is
        // replayed.
        EventBus.getDefault().postSticky(new NetworkChangedEvent(connected));
    }
}

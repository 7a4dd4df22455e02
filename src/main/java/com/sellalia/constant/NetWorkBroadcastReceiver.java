/*
 * Turns Android connectivity-change broadcasts into a simpler app broadcast with action
 * "com.android.test.receive.data" and an int extra "data". The extra is 101 for Wi-Fi, 100 for
 * mobile data, and 102 when there is no active network or it is unavailable. Other network types
 * send nothing.
 */
package com.sellalia.constant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetWorkBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = NetWorkBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            // Any other action falls through, so the receiver does nothing for it.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing ConnectivityManager is treated the same as having no active network,
                // so it produces the 102 broadcast.
                NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
                if (activeNetwork == null) {
                    Log.d(TAG, "onReceive: activeNetwork is null 没有网络");
                    Intent intentNotify = new Intent();
                    intentNotify.setAction("com.android.test.receive.data");
                    intentNotify.putExtra("data", 102);
                    context.sendBroadcast(intentNotify);
                } else if (activeNetwork.isAvailable()) {
                    // Only Wi-Fi and mobile are mapped; an available network of any other type,
                    // such as ethernet, sends no broadcast at all.
                    if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {// wifi
                        Intent intentNotify = new Intent();
                        intentNotify.setAction("com.android.test.receive.data");
                        intentNotify.putExtra("data", 101);
                        context.sendBroadcast(intentNotify);
                    } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Intent intentNotify = new Intent();
                        intentNotify.setAction("com.android.test.receive.data");
                        intentNotify.putExtra("data", 100);
                        context.sendBroadcast(intentNotify);
                    }
                } else {// 无网络
                    Log.d(TAG, "onReceive: activeNetwork is not Available 没有网络");
                    Intent intentNotify = new Intent();
                    intentNotify.setAction("com.android.test.receive.data");
                    intentNotify.putExtra("data", 102);
                    context.sendBroadcast(intentNotify);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so onReceive always returns normally and no
            // broadcast is sent for that event.
            e.printStackTrace();
            Log.d(TAG, "onReceive: 网络连接异常" + e.getLocalizedMessage());
        }
    }
}

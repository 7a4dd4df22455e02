/*
 * Wraps android.util.Log so that output appears only while the application's debug flag is set.
 * Every method logs under the fixed tag "TAG", and the parameter named tag is used as message
 * text.
 */
package com.sellalia.utils;

import android.util.Log;

import com.sellalia.app.QlMobileApp;

public class DebugLog {
    // 输出Log.i信息
    public static void logInfo(String tag) {
        // The flag is read through QlMobileApp.getInstance() on every call, so toggling it takes
        // effect immediately.
        if (QlMobileApp.getInstance().getIsDebug())
            Log.i("TAG", tag);
    }
    // 输出Log.d信息
    public static void logDebug(String tag) {
        if (QlMobileApp.getInstance().getIsDebug())
            Log.d("TAG", tag);
    }
    // 输出Log.e信息
    public static void logError(String tag) {
        if (QlMobileApp.getInstance().getIsDebug())
            Log.e("TAG", tag);
    }
    // 输出Log.i信息
    public static void logInfo(String tag, String msg) {
        // Two-argument forms join both parts with "--->"; for example, ("Net", "ok") logs
        // Net--->ok.
        if (QlMobileApp.getInstance().getIsDebug())
            Log.i("TAG", tag + "--->" + msg);
    }
    // 输出Log.d信息
    public static void logDebug(String tag, String msg) {
        if (QlMobileApp.getInstance().getIsDebug())
            Log.d("TAG", tag + "--->" + msg);
    }
    // 输出Log.e信息
    public static void logError(String tag, String msg) {
        if (QlMobileApp.getInstance().getIsDebug())
            Log.e("TAG", tag + "--->" + msg);
    }
    // 输出Log.w信息
    public static void logWarn(String tag, String msg) {
        if (QlMobileApp.getInstance().getIsDebug())
            Log.w("TAG", tag + "--->" + msg);
    }
}

package com.sellalia.utils;

import com.sellalia.app.QlMobileApp;

import java.util.Properties;

/**
 * 异常捕获处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private final Properties properties = new Properties();

    /**
     * No instance can be created outside this class; getInstance hands out the one instance.
     */
    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        // Any uncaught exception exits the app. The throwable is neither logged nor passed on.
        QlMobileApp.getInstance().ExitApp();

    }
}

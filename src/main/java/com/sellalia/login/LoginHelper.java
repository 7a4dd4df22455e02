/*
 * Drives the trade login handshake for a LoginView. start shows progress and connects the network
 * object held by the app, and its replies arrive as Messages on handler. A connect-success message
 * triggers an IP lookup, after which a LoginRequest filled by the view plus device details is
 * sent. Success, error and failure messages close the progress and call back into the view. The
 * app field is set only in connectTradeServer, so start must run before any handler path reaches
 * sendLoginRequest.
 */
package com.sellalia.login;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellalia.AppResources;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.LoginRequest;
import com.sellalia.utils.CityIpFetcher;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DeviceUtils;

/**
 * 登录帮助类：负责LoginView跟回调部分的相关逻辑
 */
class LoginHelper {

    private static final String TAG = LoginHelper.class.getSimpleName();
    private final LoginView view;
    /**
     * Set by connectTradeServer from the view; it is null until start runs, and sendLoginRequest
     * dereferences it.
     */
    private QlMobileApp app = null;
    private Context context = null;



    /**
     * LoginHelper构造函数
     * @param view
     */
    public LoginHelper(LoginView view) {
        this.view = view;
        this.context = view.getContext();
    }


    /**
     * 开始登录
     */
    public void start() {
        view.showProgress();

        /* 连接服务器 */
        connectTradeServer();
    }


    /**
     * 连接服务器
     */
    private void connectTradeServer() {
        app = view.initScreenSize();
        // 初始化期权交易服务
        app.initQqTradeNet(app.spUtils.getList("addr_trade_qq"));
        // When mTradeqqNet is still null after initQqTradeNet, no connection can be attempted, so
        // progress is closed and an error is shown.
        if (app.mTradeqqNet == null) {
            view.dismissProgress();
            view.showError("无期权交易连接地址");
        } else {
            // 添加事件接口监听
            app.mTradeqqNet.setHandler(handler);
            // 检测是否已连接
            DebugLog.logInfo(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
            // The handler is already attached, so replies to either a fresh connect or the version
            // message sent over an open link reach it.
            if (!app.mTradeqqNet.isConnected()) {
                app.mTradeqqNet.connect();
            } else {
                // 已连接
                app.mTradeqqNet.sendVersion("20090514.01");
            }
        }
    }


    /**
     * 创建消息处理器
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dispatches on what and arg1: what 100 with arg1 0 starts the login request and arg1
            // 1 is success; 102 and 106 show obj as the error only when it is a String; 204
            // reports a connection failure. Other codes leave progress showing.
            switch (msg.what) {
                case 100://登录
                    if (msg.arg1 == 0) {
                        //连接成功后发送登录请求
                        fetchDeviceInfo();
                    } else if (msg.arg1 == 1) {
                        view.dismissProgress();
                        view.onLoginSuccess();
                    } else if (msg.arg1 == 25) {
                        Log.d(TAG, "handleMessage: empty body");
                    }
                    break;
                case 102:
                case 106:
                    view.dismissProgress();
                    if (msg.obj instanceof String) {
                        view.showError((String)msg.obj);
                    }
                    break;
                case 204:
                    view.dismissProgress();
                    view.showError("连接服务器失败");
                    break;
            }
        }
    };

    /**
     * 获取IP后发送登录请求
     */
    private void fetchDeviceInfo() {

        // Both callbacks end in sendLoginRequest; on failure the local device IP is sent instead
        // of the fetched one.
        CityIpFetcher.fetchCityIp(new CityIpFetcher.CityIpCallback() {
            @Override
            public void onSuccess(String cityIp) {
                sendLoginRequest(cityIp);
            }

            @Override
            public void onFailure() {
                sendLoginRequest(DeviceUtils.getLocalIp());
            }
        });
    }

    /**
     * 发送交易登录
     * @param ip IP地址
     */
    private void sendLoginRequest(String ip) {
        // The view supplies the account, password and auth fields; the rest is filled from app
        // state and device info.
        LoginRequest request = view.initApp();

        request.requestType = 6;
        request.subType = 0;
        request.phone = app.spUtils.getString("phone");
        request.ip = ip;
        request.mac = DeviceUtils.getMacAddress(context);
        request.imei = app.IMEI;
        request.imsi = app.IMSI;
        request.appVersion = context.getString(AppResources.StringResources.ql_version);
        request.yybCode = app.yybCode;
        request.deviceModel = Build.MODEL + "," + Build.VERSION.RELEASE;
        request.protocolVersion = "20150215.01";

        // The handler is set again before sending so the login reply reaches this helper.
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendLogin(request);
    }

}

/*
 * Lazily created singleton that reconnects the app's trade link and logs in again with a request
 * saved as JSON. Creating it registers it on EventBus. reLogin drops any live session, connects or
 * resends the version, and marks re-login unfinished. TradeEvent type 1 with what 100 drives the
 * rest: arg1 0 sends the stored request, and arg1 1 sets both login flags.
 */
package com.sellalia.login;

import com.google.gson.Gson;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.LoginRequest;
import com.sellalia.event.TradeEvent;
import com.sellalia.utils.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单例设计模式
 */
public class ReLoginForQq {

    private static ReLoginForQq instance = null;
    private final QlMobileApp app;

    private ReLoginForQq() {
        app = QlMobileApp.getInstance();
        registerEventBus();
    }

    /**
     * The first call builds the instance and so registers it on EventBus; later calls return the
     * same object.
     */
    public static ReLoginForQq getInstance() {
        if (instance == null) {
            instance = new ReLoginForQq();
        }
        return instance;
    }

    public void reLogin() {
        DebugLog.logInfo("ReLoginForQq","期权登陆重连");
        // A live session is closed first, so isTradeLogin stays false until the success event
        // arrives.
        if (app.isTradeLogin) {
            //和服务器断开连接
            app.isTradeLogin = false;
            app.mTradeqqNet.disconnect();
        }

        if (!app.mTradeqqNet.isConnected()){
            app.mTradeqqNet.connect();//发起tcp连接
        } else {
            app.mTradeqqNet.sendVersion("20090514.01");
        }
        app.isReLoginFinish = false;
    }

    private void restoreLoginInfo() {
        String qqLoginInfo = app.spUtils.getString("qqlogin_info");

        Gson gson = new Gson();
        // Rebuilds the LoginRequest from the JSON stored under qqlogin_info and sends it
        // unchanged.
        LoginRequest request = gson.fromJson(qqLoginInfo, LoginRequest.class);
        app.mTradeqqNet.sendLogin(request);
    }

    /**
     * 注册EventBus 事件
     */
    private void registerEventBus(){
        // The guard keeps a second registration from being attempted for the same object.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent e) {
        int type = e.getType();
        // Mapping to note: arg1 holds getWhat and suType holds getArg1, so the checks below read
        // what 100 with arg1 0 or 1.
        int arg1 = e.getWhat();
        int suType = e.getArg1();
        switch (type){
            case 1:
                if (arg1 == 100) {
                    if (suType == 0) {
                        //TCP连接成功
                        DebugLog.logInfo("ReLoginForQq", "onEvent--->type:" + type + "--->[" + arg1 + "," + suType + "]");
                        restoreLoginInfo();//发送登陆请求
                    } else if (suType == 1) {
                        DebugLog.logInfo("ReLoginForQq", "onEvent--->type:" + type + "--->[" + arg1 + "," + suType + "]");
                        //登陆成功
                        app.isTradeLogin = true;
                        app.isReLoginFinish = true;
                    }
                }
                break;
        }
    }

}

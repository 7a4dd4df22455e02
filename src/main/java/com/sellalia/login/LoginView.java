/*
 * Callbacks LoginHelper uses to drive the screen and to obtain the app object and the login
 * request fields.
 */
package com.sellalia.login;

import android.content.Context;

import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.LoginRequest;

/**
 * 登录View层
 */
interface LoginView {
    void showProgress();
    void dismissProgress();
    void showError(String errorMsg);
    void onLoginSuccess();
    LoginRequest initApp();
    QlMobileApp initScreenSize();
    Context getContext();
}

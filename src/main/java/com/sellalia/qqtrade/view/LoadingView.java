/*
 * Contract for showing and hiding a screen's loading indicator.
 */
package com.sellalia.qqtrade.view;

public interface LoadingView {// 页面loading 交互

    void showLoading();

    void hideLoading();
}

/*
 * Contract between the home presenter and the T-shaped quote screen: the presenter takes context
 * and app from it, then pushes quote data, list refreshes, month text, scroll targets and which
 * column groups to show.
 */
package com.sellalia.gf.qlgfhome.view;

import android.content.Context;

import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.StockInfo;

import java.util.List;

/**
 * T型报价首页视图，由 HomePresenter 驱动，QLGFTxbjFragment 实现。
 */
public interface HomeView {

    Context getContext();

    QlMobileApp getApp();

    /**
     * 首次数据到达，隐藏加载进度显示内容
     */
    void showContent();

    /**
     * 显示标的行情
     */
    void showQuote(StockInfo stockInfo);

    /**
     * 左、中、右列表数据已重建，刷新适配器
     */
    void updateAdapters();

    /**
     * 打开合约详情或下单页面
     */
    void openSubPage(boolean isFromAtteninStrategy, int subIndex);

    void setMonth(String month);

    /**
     * 滚动到平值期权所在行
     */
    void scrollToMarker(List<StockInfo> stockInfos);

    /**
     * 首次加载后左侧滚动到最右
     */
    void scrollToEnd();

    void showBothColumns();

    void showFirstColumnsOnly();

    void showSecondColumnsOnly();
}

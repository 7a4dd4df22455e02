/*
 * Callbacks the futures presenter uses to show tabs, column headers and loading.
 */
package com.sellalia.futures;

import com.sellalia.stockmarket.SortColumn;

import java.util.ArrayList;

interface FuturesView {
    void showSubtitles(ArrayList<SortColumn> list);
    //右边表头
    void showRightTitles(ArrayList<SortColumn> list);
    //正在加载
    void showLoading();



}

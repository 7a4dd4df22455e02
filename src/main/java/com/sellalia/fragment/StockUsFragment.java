/*
 * Shows the US dollar account's six figures under six titles in the shared stock-account layout.
 * newInstance stores the summary in a static field, and createContentView inflates the layout into
 * rootView. initView labels the header and finds the twelve text views, and initData fills them,
 * with titles from the trade configuration and values from the stored summary. initView uses
 * rootView, and initData uses the views that initView found, so the three must run in that order.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.bean.AccountSummary;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;

public class StockUsFragment extends BaseFragment {

    private static final String TAG = StockUsFragment.class.getSimpleName();

    /**
     * Static, so every instance of this class shares it: each newInstance call replaces it, and a
     * fragment shows whichever summary was stored last.
     */
    private static AccountSummary accountInfo;
    private TextView tv_zzc;//总资产
    private TextView tv_fdyk;//浮动盈亏
    private TextView tv_zsz;//证券市值
    private TextView tv_kqzj;//可取资金
    private TextView tv_kyzj;//可用资金
    private TextView tv_yk;//盈亏
    private TextView tv_zzc_title;//总资产叙述
    private TextView tv_fdyk_title;//浮动盈亏叙述
    private TextView tv_zsz_title;//证券市值叙述
    private TextView tv_kqzj_title;//可取资金叙述
    private TextView tv_kyzj_title;//可用资金叙述
    private TextView tv_yk_title;//盈亏叙述
    /**
     * Titles filled by loadAccountValues in configuration order c1, c2 and so on. initData maps
     * the first six onto the title views.
     */
    private ArrayList<String> list_values;
    /**
     * Fetched from the app on the first loadAccountValues call and reused after that.
     */
    private IniFileReader tradeConfig5 = null;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutResources.ql_fragment_stock_rmb, container, false);
        return rootView;
    }

    public static StockUsFragment newInstance(AccountSummary accountInfo) {
        StockUsFragment fragment = new StockUsFragment();
        StockUsFragment.accountInfo = accountInfo;
        return fragment;
    }

    @Override
    public void initView() {
        TextView tv_rmb = rootView.findViewById(ViewIdResources.tv_rmb);
        // The layout is shared with the other currency fragments, and this header text, "US dollar
        // account", is the only thing that tells them apart.
        tv_rmb.setText("  美元账户");
        tv_zzc = rootView.findViewById(ViewIdResources.tv_zzc);
        tv_fdyk = rootView.findViewById(ViewIdResources.tv_fdyk);
        tv_zsz = rootView.findViewById(ViewIdResources.tv_zsz);
        tv_kqzj = rootView.findViewById(ViewIdResources.tv_kqzj);
        tv_kyzj = rootView.findViewById(ViewIdResources.tv_kyzj);
        tv_yk = rootView.findViewById(ViewIdResources.tv_yk);
        tv_zzc_title = rootView.findViewById(ViewIdResources.tv_zzc_text);
        tv_fdyk_title = rootView.findViewById(ViewIdResources.tv_fdyk_text);
        tv_zsz_title = rootView.findViewById(ViewIdResources.tv_zsz_text);
        tv_kqzj_title = rootView.findViewById(ViewIdResources.tv_kqzj_text);
        tv_kyzj_title = rootView.findViewById(ViewIdResources.tv_kyzj_text);
        tv_yk_title = rootView.findViewById(ViewIdResources.tv_yk_text);
    }

    @Override
    public void initData() {
        loadAccountValues();
        // Whenever any titles load, at least six are expected. Entries c1 to c6 go in order onto
        // the total assets, floating profit, market value, withdrawable, available and profit-loss
        // titles. With none loaded, the layout's own titles stay.
        if (list_values.size() > 0) {
            tv_zzc_title.setText(list_values.get(0));
            tv_fdyk_title.setText(list_values.get(1));
            tv_zsz_title.setText(list_values.get(2));
            tv_kqzj_title.setText(list_values.get(3));
            tv_kyzj_title.setText(list_values.get(4));
            tv_yk_title.setText(list_values.get(5));
        }
        if (accountInfo != null) {
            // An empty string shows as "0.0". Any other value is shown exactly as received.
            tv_zzc.setText("".equals(accountInfo.totalAssets) ? "0.0" : accountInfo.totalAssets);
            tv_fdyk.setText("".equals(accountInfo.floatingProfit) ? "0.0" : accountInfo.floatingProfit);
            // The floating-profit text color follows profitLoss. Any "-" in it gives text_blue,
            // and anything else gives red, so an empty profitLoss gives red.
            if (accountInfo.profitLoss.contains("-")) {
                tv_fdyk.setTextColor(android.support.v4.content.ContextCompat.getColor(this.context, ColorResources.text_blue));
            } else {
                tv_fdyk.setTextColor(android.support.v4.content.ContextCompat.getColor(this.context, ColorResources.red));
            }
            tv_zsz.setText("".equals(accountInfo.marketValue) ? "0.0" : accountInfo.marketValue);
            tv_kqzj.setText("".equals(accountInfo.withdrawableFunds) ? "0.0" : accountInfo.withdrawableFunds);
            tv_kyzj.setText("".equals(accountInfo.availableFunds) ? "0.0" : accountInfo.availableFunds);
            tv_yk.setText("".equals(accountInfo.profitLoss) ? "0.0" : accountInfo.profitLoss);
        }
    }

    /**
     * 加载账户信息
     */
    private void loadAccountValues() {
        if (tradeConfig5 == null) {
            tradeConfig5 = app.getTradeCfg();
        }

        // The entry count comes from key "cn" and is 0 when the key is missing, which adds no
        // titles. For example, cn=6 reads keys c1 through c6.
        int total = tradeConfig5.getInt("tra_股票持仓资金", "cn", 0);
        ArrayList<Integer> list_keys = new ArrayList<>();
        list_values = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            String sKey = "c" + (i + 1);
            String sTra = tradeConfig5.getValue("tra_股票持仓资金", sKey, "");
            // Each entry is comma-separated. Field 1 is the title, and field 3 holds a
            // colon-separated part whose field 1 is parsed as an int and logged.
            String sTitle = QuoteFormatUtils.extractField(sTra, 1, ',');
            String sInfo = QuoteFormatUtils.extractField(sTra, 3, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(sInfo, 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey);
            list_keys.add(filedKey);
            list_values.add(sTitle);
        }
    }

    /**
     * Acts on no message, because the display depends only on the stored summary and the
     * configuration.
     */
    @Override
    public void handleMessage2(Message msg) {

    }
}

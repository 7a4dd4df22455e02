/*
 * Lists every option contract that matches three filters: underlying (menuItems, taken from
 * app.mTMenu with a leading "全部" entry), expiry (dateFilter) and call or put (typeFilter). Each
 * filter change calls requestContracts, which sends command 28 over app.mHqNet with this
 * fragment's handler. The reply comes back through handleMessage2 as a PositionList and replaces
 * the list. Tapping a contract saves an OrderStatusInfo as JSON under "hyinfo", opens
 * TradeQqActivity and closes the host activity.
 */
package com.sellalia.gf.qlgfordre.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.ContractFilter;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.qqtrade.activity.TradeQqActivity;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.SortUtils;
import com.sellalia.view.DueDatePopupWindow;
import com.sellalia.view.MarketPickerWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部合约
 */
public class QLGFChooseAllContractFragment extends BaseFragment {

    private static final String TAG = QLGFChooseAllContractFragment.class.getSimpleName();

    public static QLGFChooseAllContractFragment newInstance() {
        return new QLGFChooseAllContractFragment();
    }

    private LinearLayout llRoot;
    private TextView tvStock, tvDate;
    private TextView tvSubscribe, tvPut;
    private ListView listView;

    /**
     * The underlying whose marketCode and stockCode go into each request; it starts as the "全部"
     * entry with an empty code and market 0.
     */
    private StockQuoteItem currentMenu;
    private final List<StockQuoteItem> menuItems = new ArrayList<>();
    /**
     * typeFilter is 0 for calls and 1 for puts; dateFilter runs from -1 (all) to 3 and starts at 0
     * (current month).
     */
    private byte typeFilter = 0, dateFilter = 0;
    private MultiItemAdapter<StockInfo> adapter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.qlgf_fragment_choose_all_contract, container, false);
    }

    @Override
    public void initView() {
        llRoot = (LinearLayout) rootView.findViewById(ViewIdResources.ll_root);

        rootView.findViewById(ViewIdResources.rl_market).setOnClickListener(clickListener);
        tvStock = (TextView) rootView.findViewById(ViewIdResources.tv_stock);
        rootView.findViewById(ViewIdResources.rl_stock).setOnClickListener(clickListener);
        tvDate = (TextView) rootView.findViewById(ViewIdResources.tv_date);
        rootView.findViewById(ViewIdResources.rl_date).setOnClickListener(clickListener);

        tvSubscribe = (TextView) rootView.findViewById(ViewIdResources.tv_subscribe);
        tvSubscribe.setSelected(true);
        tvSubscribe.setOnClickListener(clickListener);
        tvPut = (TextView) rootView.findViewById(ViewIdResources.tv_put);
        tvPut.setOnClickListener(clickListener);

        listView = (ListView) rootView.findViewById(ViewIdResources.listview);
    }

    @Override
    public void initData() {

        // Set before any picker is built, so the pickers below are configured by the time they are
        // shown.
        MarketPickerWindow.setReusable(true);
        DueDatePopupWindow.setResetPending(true);

        // If the in-memory menu is missing or empty, the cached JSON under "txbj_menu" is used,
        // but only when it parses and has entries.
        if (app.mTMenu == null || app.mTMenu.quotes.size() == 0) {
            QuoteList obj = new Gson().fromJson(app.spUtils.getString("txbj_menu"), QuoteList.class);
            if (obj != null && obj.quotes.size() > 0) {
                app.mTMenu = obj;
            }
        }

        // Cleared first so a second initData does not duplicate the menu entries.
        menuItems.clear();
        StockQuoteItem item = new StockQuoteItem();
        item.stockName = "全部";
        item.stockCode = "";
        item.marketCode = 0;
        menuItems.add(item);

        currentMenu = item;

        for (StockQuoteItem smi : app.mTMenu.quotes) {
            menuItems.add(smi);
        }

        tvStock.setText(currentMenu.stockName);

        String string = "";
        // Labels for the expiry values; a value outside -1..3 leaves the label empty.
        switch (dateFilter) {
            case -1:
                string = "全部";
                break;
            case 0:
                string = "当月";
                break;
            case 1:
                string = "下月";
                break;
            case 2:
                string = "下季";
                break;
            case 3:
                string = "隔季";
                break;
        }
        tvDate.setText(string);

        setupAdapter();

        // The first request uses the defaults: all underlyings, calls, current month.
        requestContracts();
    }

    private void setupAdapter() {
        adapter = new MultiItemAdapter<StockInfo>(getActivity(), LayoutResources.ql_item_textview) {
            @Override
            protected void convert(AdapterViewHolder helper, StockInfo item) {
                helper.setText2(ViewIdResources.tvContent, item.code);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            // Only what 100 with arg1 28 is handled; the instanceof check drops replies without a
            // PositionList, and each accepted reply replaces the whole list.
            case 100: {
                switch (msg.arg1) {
                    case 28: { // 获取期权合约
                        if (msg.obj instanceof PositionList) {
                            PositionList obj = (PositionList) msg.obj;
                            adapter.replaceAll(obj.positions);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIdResources.tv_subscribe) { // 认购
                typeFilter = 0;
                tvSubscribe.setSelected(true);
                tvPut.setSelected(false);
                requestContracts();
            } else if (id == ViewIdResources.tv_put) { // 认沽
                typeFilter = 1;
                tvSubscribe.setSelected(false);
                tvPut.setSelected(true);
                requestContracts();
            } else if (id == ViewIdResources.rl_market) {
                // The market row only logs and opens no picker.
                DebugLog.logDebug(TAG,"onClick: empty body");
            } else if (id == ViewIdResources.rl_stock) {
                showStockPicker();
            } else if (id == ViewIdResources.rl_date) {
                showDatePicker();
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StockInfo item = adapter.getItem(position);

            OrderStatusInfo info = new OrderStatusInfo();
            info.stockCode = item.code;
            info.orderDirection = item.market;
            info.underlying = item.underlying;
            // optionType 0 maps to "C" and any other value to "P"; the contract's market goes into
            // orderDirection.
            info.callPut = item.optionType == 0 ? "C" : "P";
            PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));

            // 跳转到业务界面
            Intent intent = new Intent(getActivity(), TradeQqActivity.class);
            startActivity(intent);
            // Finishes the host activity, so back from the trade screen does not return to the
            // chooser.
            getActivity().finish();

        }
    };

    private void showStockPicker() {

        if (menuItems.size() == 0) return;

        // The old window is released first so the new one is built from the current menuItems.
        MarketPickerWindow.releaseInstance();
        MarketPickerWindow window = MarketPickerWindow.getInstance(getActivity(), menuItems);
        // Preselects the current underlying by name, so two entries with the same name cannot be
        // told apart.
        window.selectByName(currentMenu.stockName);
        window.setOnMarketSelectedListener(new MarketPickerWindow.OnMarketSelectedListener() {
            @Override
            public void onMarketSelected(StockQuoteItem item) {
                currentMenu = item;
                tvStock.setText(item == null ? "" : item.stockName);
                requestContracts();
            }
        });
        window.showAt(llRoot);
    }

    private void showDatePicker() {
        DueDatePopupWindow.resetInstance();
        DueDatePopupWindow window = DueDatePopupWindow.getInstance(getActivity());
        // Window indexes are shifted by one from dateFilter, so "全部" (-1) is index 0 and the
        // current month (0) is index 1.
        window.setSelectedIndex(dateFilter + 1);
        window.setOnDateSelectListener(new DueDatePopupWindow.DateSelectListener() {
            @Override
            public void onDateSelected(String text, int key) {
                // The key is stored as-is, so it must use dateFilter's own -1..3 range and not the
                // shifted window index.
                dateFilter = (byte) key;

                tvDate.setText(text);

                requestContracts();
            }
        });

        window.showAtBottom(llRoot);
    }

    private void requestContracts() {
        ContractFilter filter = new ContractFilter();
        // -1 levels apply no virtual or activity filtering; the list always starts at position 0.
        filter.virtualLevel = -1;
        filter.activityLevel = -1;

        // Sort type comes from SortUtils; filterFlag 1 marks the request as filtered.
        filter.sortType = (byte) SortUtils.getSortType(188, true);
        filter.filterFlag = 1;

        filter.startPosition = 0;
        // 不限制
        filter.requestCount = -1;

        // direction carries the call or put choice and expiryDate the raw dateFilter value.
        filter.direction = typeFilter;
        filter.expiryDate = dateFilter;

        filter.marketCode = currentMenu.marketCode;
        filter.contractCode = currentMenu.stockCode;

        DebugLog.logInfo(TAG, filter.toString());

        // The handler is set on the shared quote connection before sending, so the command-28
        // reply reaches this fragment's handleMessage2.
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd28(app.mHqNet, filter, new ArrayList<>());

    }
}

/*
 * Lets the user pick a market, an underlying, call or put and an expiry class, then requests and
 * lists the matching option contracts. selectedMarket, filteredMarkets, contractType and
 * expiryType hold the current choice; the side buttons and the three pickers change them and each
 * change calls requestContracts. The reply arrives in handleMessage2 and replaces the list
 * contents. Tapping a contract stores it as JSON under "hyinfo" in preferences, sets result 989 on
 * the activity and finishes it.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.ContractFilter;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.SortUtils;
import com.sellalia.view.DueDatePopupWindow;
import com.sellalia.view.MarketPickerPopupWindow;
import com.sellalia.view.MarketPickerWindow;

import java.util.ArrayList;
import java.util.List;

public class ChooseAllContractFragment extends BaseFragment {

    private static final String TAG = ChooseAllContractFragment.class.getSimpleName();

    public static ChooseAllContractFragment newInstance() {
        return new ChooseAllContractFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutResources.ql_fragment_choose_all_contract, container, false);
    }

    private LinearLayout rootLayout;
    private TextView marketView;
    private TextView stockView;
    private TextView dateView;
    private TextView subscribeView;
    private TextView putView;

    private ListView listView;

    private MultiItemAdapter<StockInfo> contractAdapter;
    //认购(0)或认沽(1)
    private byte contractType = 0;
    //到期日
    private byte expiryType = 0;
    /**
     * Underlying whose marketCode and stockCode go into every contract request; while it is null
     * requestContracts sends nothing.
     */
    private StockQuoteItem selectedMarket;
    /**
     * Underlyings the stock picker offers, normally those sharing the chosen market's code; the
     * market picker rebuilds it.
     */
    private final List<StockQuoteItem> filteredMarkets = new ArrayList<>();


    @Override
    public void initView() {
        rootLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_root);
        rootView.findViewById(AppResources.ViewIdResources.rl_market).setOnClickListener(clickListener);
        rootView.findViewById(AppResources.ViewIdResources.rl_stock).setOnClickListener(clickListener);
        rootView.findViewById(AppResources.ViewIdResources.rl_date).setOnClickListener(clickListener);
        marketView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_market);
        stockView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_stock);
        dateView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_date);
        subscribeView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_subscribe);
        subscribeView.setSelected(true);
        subscribeView.setOnClickListener(clickListener);
        putView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_put);
        putView.setOnClickListener(clickListener);

        listView = (ListView) rootView.findViewById(AppResources.ViewIdResources.listview);
    }

    @Override
    public void initData() {
        // The picker windows are held as shared instances, so these static flags are set before
        // any picker is opened from this screen.
        MarketPickerPopupWindow.setResetPending(true);
        MarketPickerWindow.setReusable(true);
        DueDatePopupWindow.setResetPending(true);

        QuoteList quoteList = null;
        // The menu kept in app.mTMenu is used when it has quotes; otherwise it is rebuilt from the
        // JSON saved under "txbj_menu", and a null result leaves selectedMarket null so nothing is
        // requested.
        if (app.mTMenu.quotes.size() <= 0) {
            quoteList = new Gson().fromJson(app.spUtils.getString("txbj_menu"), QuoteList.class);
        } else {
            quoteList = app.mTMenu;
        }
        if (quoteList != null) {
            // The first quote becomes the default underlying; marketCode 1 is labelled 上海 and any
            // other code 深圳.
            selectedMarket = quoteList.quotes.get(0);
            marketView.setText(selectedMarket.marketCode == 1 ? "上海" : "深圳");
            stockView.setText(selectedMarket.stockName);
        }

        if (selectedMarket != null) {
            byte marketCode = selectedMarket.marketCode;
            // The initial stock-picker choices are taken from app.mTMenu.quotes, matching the
            // default underlying's market code.
            for (StockQuoteItem item : app.mTMenu.quotes) {
                if (item.marketCode == marketCode) {
                    filteredMarkets.add(item);
                }
            }
        }
        String date = "";
        // expiryType starts at 0, so the first label shown is 当月; a value outside -1..3 leaves the
        // label empty.
        switch (expiryType) {
            case -1://全部
                date = "全部";
                break;
            case 0://当月
                date = "当月";
                break;
            case 1://下月
                date = "下月";
                break;
            case 2://下季
                date = "下季";
                break;
            case 3://隔季
                date = "隔季";
                break;
        }
        dateView.setText(date);
        setupList();
        requestContracts();
    }

    private void setupList() {
        // Created with no items; the list stays empty until a reply fills it through replaceAll.
        contractAdapter = new MultiItemAdapter<StockInfo>(getActivity(),
                AppResources.LayoutResources.ql_item_textview) {

            @Override
            protected void convert(AdapterViewHolder holder, StockInfo item) {
                holder.setText2(AppResources.ViewIdResources.tvContent, item.name);
            }
        };
        listView.setAdapter(contractAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void handleMessage2(Message msg) {
        // Only a message with what 100 and arg1 28 carrying a PositionList is handled; it replaces
        // the whole list with the reply's positions.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    //填充合约列表
                    case 28:
                        if (msg.obj instanceof PositionList) {
                            PositionList positions = (PositionList) msg.obj;
                            contractAdapter.replaceAll(positions.positions);
                        }
                        break;
                }
                break;
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The call and put buttons act as a pair: one is selected, the other cleared, and the
            // list is requested again for the new side.
            if (id == AppResources.ViewIdResources.tv_subscribe) {
                contractType = 0;
                subscribeView.setSelected(true);
                putView.setSelected(false);
                requestContracts();

            } else if (id == AppResources.ViewIdResources.tv_put) {
                contractType = 1;
                subscribeView.setSelected(false);
                putView.setSelected(true);
                requestContracts();

            } else if (id == AppResources.ViewIdResources.rl_market) {//市场
                showMarketPicker();

            } else if (id == AppResources.ViewIdResources.rl_stock) {//标的选择
                showStockPicker();

            } else if (id == AppResources.ViewIdResources.rl_date) {//日期
                showDatePicker();

            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The chosen contract is packed into an OrderStatusInfo: orderNo holds its name,
            // orderDirection its market, stockCode its code, and statusText "C" when optionType is
            // 0, otherwise "P".
            StockInfo selectedStock = contractAdapter.getItem(position);
            OrderStatusInfo orderStatusInfo = new OrderStatusInfo();
            orderStatusInfo.orderNo = selectedStock.name;
            orderStatusInfo.orderDirection = selectedStock.market;
            orderStatusInfo.stockCode = selectedStock.code;
            orderStatusInfo.statusText = (selectedStock.optionType == 0 ? "C" : "P");
            PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(orderStatusInfo));
            // The caller reads the stored JSON after seeing result 989; the preference is written
            // before finish, so it is in place when the result arrives.
            getActivity().setResult(989);
            getActivity().finish();
        }
    };

    private void showMarketPicker() {
        if (selectedMarket == null) {
            return;
        }

        // The shared window is reset before getInstance so a fresh window is made with the current
        // selection and the listener set below.
        MarketPickerPopupWindow.resetInstance();

        MarketPickerPopupWindow marketPickerWindow = MarketPickerPopupWindow.getInstance(getActivity());
        marketPickerWindow.setSelectedMarket(selectedMarket.marketCode == 1 ? "上海" : "深圳");
        marketPickerWindow.setOnMarketSelectListener(new MarketPickerPopupWindow.OnMarketSelectListener() {

            @Override
            public void onMarketSelected(String market) {
                filteredMarkets.clear();

                // "全部" takes every quote in the menu; any other label maps to a code, with "深圳"
                // giving 2 and everything else 1.
                if (TextUtils.equals(market, "全部")) {
                    for (StockQuoteItem q : app.mTMenu.quotes) {
                        filteredMarkets.add(q);
                    }
                    if (filteredMarkets.size() == 0) {
                        return;
                    }

                } else {
                    int marketCode = TextUtils.equals(market, "深圳") ? 2 : 1;

                    for (StockQuoteItem q : app.mTMenu.quotes) {
                        if (q.marketCode == marketCode) {
                            filteredMarkets.add(q);
                        }
                    }
                    // When the chosen market has no underlyings, a toast is shown and
                    // filteredMarkets is filled with the other market's quotes. It then returns
                    // without changing the market label or selectedMarket and without a new
                    // request.
                    if (filteredMarkets.size() == 0) {
                        if (marketCode == 2) {
                            showToast("当前深圳市场无标的");

                            for (StockQuoteItem q : app.mTMenu.quotes) {
                                if (q.marketCode == 1) {
                                    filteredMarkets.add(q);
                                }
                            }
                            return;

                        } else if (marketCode == 1) {
                            showToast("当前上海市场无标的");

                            for (StockQuoteItem q : app.mTMenu.quotes) {
                                if (q.marketCode == 2) {
                                    filteredMarkets.add(q);
                                }
                            }
                            return;
                        }
                    }
                }
                marketView.setText(TextUtils.isEmpty(market) ? "" : market);
                // With "全部" this reads the first quote of app.mTMenu; an empty list returns
                // earlier.
                selectedMarket = filteredMarkets.get(0);
                stockView.setText(selectedMarket.stockName);
                // The flag is set again so the stock picker's shared instance may be reused for
                // the new filtered set.
                MarketPickerWindow.setReusable(true);
                requestContracts();
            }
        });
        marketPickerWindow.showAtBottom(rootLayout);
    }

    private void showStockPicker() {
        if (filteredMarkets.size() == 0) {
            return;
        }

        // The old stock picker is released first because it is built from filteredMarkets, which
        // the market picker may have replaced.
        MarketPickerWindow.releaseInstance();
        MarketPickerWindow marketPickerWindow = MarketPickerWindow.getInstance(getActivity(), filteredMarkets);
        marketPickerWindow.selectByName(selectedMarket.stockName);

        marketPickerWindow.setOnMarketSelectedListener(new MarketPickerWindow.OnMarketSelectedListener() {

            @Override
            public void onMarketSelected(StockQuoteItem item) {
                selectedMarket = item;
                // A null choice clears the label and also reaches requestContracts with
                // selectedMarket null, where it sends nothing.
                stockView.setText(item == null ? "" : item.stockName);
                requestContracts();
            }
        });
        marketPickerWindow.showAt(rootLayout);
    }

    private void showDatePicker() {
        DueDatePopupWindow.resetInstance();

        DueDatePopupWindow dueDatePickerWindow = DueDatePopupWindow.getInstance(getActivity());
        // The picker index is one past expiryType, so expiryType -1 (全部) maps to index 0 and 3
        // (隔季) to index 4.
        dueDatePickerWindow.setSelectedIndex(expiryType + 1);
        dueDatePickerWindow.setOnDateSelectListener(new DueDatePopupWindow.DateSelectListener() {

            @Override
            public void onDateSelected(String date, int type) {

                // The picker's type is taken as the new expiryType and sent as expiryDate in the
                // next request.
                expiryType = (byte) type;
                dateView.setText(date);
                requestContracts();
            }
        });
        dueDatePickerWindow.showAtBottom(rootLayout);
    }

    private void requestContracts() {
        // A request goes out only once an underlying is chosen; the side, expiry, market and
        // contract code all come from the current selection.
        if (selectedMarket != null) {
            ContractFilter filter = new ContractFilter();
            filter.virtualLevel = -1;
            filter.activityLevel = -1;
            // The sort type comes from SortUtils for column id 188 with the boolean set to true.
            filter.sortType = (byte) SortUtils.getSortType(188, true);
            filter.filterFlag = 1;//过滤方式
            filter.startPosition = 0;//起始位置
            filter.requestCount = -1;//请求数量
            filter.direction = contractType;
            filter.expiryDate = expiryType;
            filter.marketCode = selectedMarket.marketCode;
            filter.contractCode = selectedMarket.stockCode;
            DebugLog.logInfo(TAG, filter.toString());

            // Pointing the shared network object at this fragment's handler before sending routes
            // the reply to handleMessage2 here.
            app.mHqNet.setHandler(handler);

            List<Integer> columnIds = new ArrayList<>();
            // An empty column list is passed with the filter.
            QuoteRequests.requestCmd28(app.mHqNet, filter, columnIds);
        }
    }
}

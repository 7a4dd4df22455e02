/*
 * Shows a filterable, sortable contract list. initData builds one clickable header cell per stored
 * sort field, and the same field list goes to HybjAdapter. onResume and onHiddenChanged either
 * replay the selections last returned by HybjFilterActivity or saved in preferences, or send a
 * default request built from menu entry 0. Each path fills the shared request field and sends it
 * through app.mHqNet with this fragment's handler, and handleMessage2 passes the returned
 * positions to the adapter. The refresh and sort clicks reuse that request, and syncScroll keeps
 * the header and registered row scroll views at one horizontal offset.
 */
package com.sellalia.gf.qlgfhome.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.HybjFilterActivity;
import com.sellalia.bean.ContractFilter;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.gf.adapter.HybjAdapter;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.AmountFormatter;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.FilterTextUtils;
import com.sellalia.utils.SortUtils;
import com.sellalia.view.GFHScrollViewContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:合约筛选, 页面
 */
public class QLGFHysxFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = QLGFHysxFragment.class.getSimpleName();
    private TextView backView;
    private ListView hybjListView;
    private TextView titleView;
    private GFHScrollViewContract headerScrollContract;
    private LinearLayout groupLayout;
    private TextView nameView;
    private ImageView filterIcon;
    private ImageView refreshIcon;

    private HybjAdapter adapter;
    public HorizontalScrollView headerScrollView;
    /**
     * Set to true only in onActivityResult on RESULT_OK. After that, resume and unhide replay the
     * selected values instead of sending the default request.
     */
    private boolean hasFilterResult;
    private List<Integer> sortColumns;
    private TextView filterTextView;
    /**
     * The last filter request that was built, shared with the refresh button and the sort
     * listeners, which change its sortType and resend it. It stays null until requestHqData's
     * onPostExecute or requestSavedData runs, and the guards on contractCode depend on that.
     */
    private ContractFilter request;
    /**
     * A value of -1 means no choice was made. These values are cast straight to byte in the
     * request, so -1 is sent as byte -1.
     */
    private StockQuoteItem selectedTitle;
    private int selectedType = -1;
    private int selectedDate = -1;
    private int selectedXsd = -1;
    private int selectedHyd = -1;

    /**
     * Remembers the header cell clicked last, so that clicking a different column can clear the
     * old arrow and highlight.
     */
    private int lastSortColumn = -1;
    private TextView lastSortView;
    private View lastSortHeaderView;
    /**
     * The header scroll view is added first in initData. addScrollView then appends each row and
     * copies the offset of the last entry, so the header leads the list.
     */
    private final List<GFHScrollViewContract> scrollContracts = new ArrayList<>();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set here because initView looks up every child view through it.
        rootView = inflater.inflate(LayoutResources.qlgf_fragment_hysx, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        backView = (TextView) rootView.findViewById(ViewIdResources.tv_back);
        hybjListView = (ListView) rootView.findViewById(ViewIdResources.lv_hybj);
        titleView = (TextView) rootView.findViewById(ViewIdResources.tv_title);
        filterTextView = (TextView) rootView.findViewById(ViewIdResources.tv_showSx);
        headerScrollContract = (GFHScrollViewContract) rootView.findViewById(ViewIdResources.hsvc);
        groupLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_group);
        nameView = (TextView) rootView.findViewById(ViewIdResources.tv_name);
        filterIcon = (ImageView) rootView.findViewById(ViewIdResources.iv_sx);
        refreshIcon = (ImageView) rootView.findViewById(ViewIdResources.iv_refresh);

        // backView gets this fragment as its listener here, and initData replaces that listener
        // when the back button is shown.
        setListeners();
    }

    @Override
    public void initData() {
        // Registering the header first means that the first row added by addScrollView takes its
        // starting offset from the header.
        scrollContracts.add(headerScrollContract);
        titleView.setText("合约筛选");

        // The back button is visible only in open SDK mode, and there it finishes the host
        // activity.
        if (app.getIsOpenSdk()) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else
            backView.setVisibility(View.GONE);

        nameView.setTextColor(ContextCompat.getColor(context, ColorResources.ql_zx_list_text));
        nameView.setBackgroundColor(ContextCompat.getColor(context, ColorResources.ql_zx_list_title_bg));

        // One header cell is built per stored field, each a fifth of the screen wide. For example,
        // a 1080 px screen gives 216 px per column, so six fields overflow into the horizontal
        // scroll.
        sortColumns = app.spUtils.getHybjFields();
        for (int sortId : sortColumns) {
            LinearLayout layout = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, -1);
            layout.setLayoutParams(params);
            layout.setGravity(Gravity.CENTER);
            layout.setBackgroundColor(ContextCompat.getColor(context, ColorResources.ql_zx_list_title_bg));

            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(SortUtils.getFieldName(sortId));
            textView.setTextColor(ContextCompat.getColor(context, ColorResources.ql_zx_list_text));
            // Each column gets its own SortClickListener, so each column keeps its own ascending
            // or descending state.
            layout.setOnClickListener(new SortClickListener(sortId, textView));
            layout.addView(textView);
            groupLayout.addView(layout);
        }
        // The adapter receives the same sortColumns list, so the row cells line up with the header
        // order.
        adapter = new HybjAdapter(this, screenWidth, sortColumns);
        hybjListView.setAdapter(adapter);
        hybjListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        //判断是否保存过上一次筛选结果
        if (app.spUtils.getBoolean("is_save_hysx")) {
            Gson gson = new Gson();
            String listStr = app.spUtils.getString("hybj_title");
            selectedTitle = gson.fromJson(listStr, StockQuoteItem.class);
            selectedType = app.spUtils.getInt("hybj_type", -1);
            selectedDate = app.spUtils.getInt("hybj_date", -1);
            selectedXsd = app.spUtils.getInt("hybj_xsd", -1);
            selectedHyd = app.spUtils.getInt("hybj_hyd", -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logDebug(TAG, "onResume()");
        //确保是当前显示的fragment才请求
        if (!isHidden()) {
            try {
                // A filter result or a saved filter is replayed as it is. Otherwise the default
                // uses menu entry 0 with all four filters set to -1.
                if (hasFilterResult || app.spUtils.getBoolean("is_save_hysx"))
                    requestSavedData(selectedTitle, selectedType, selectedDate, selectedXsd, selectedHyd);
                else
                    requestHqData(0, -1, -1, -1, -1);
            } catch (Exception e) {
                // Exceptions are only logged, so on failure the list keeps its previous contents.
                DebugLog.logError(TAG, e.toString());
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.logInfo(TAG, "hidden:" + hidden);
        // Makes the same replay-or-default choice as onResume each time the fragment is shown
        // again.
        if (!hidden) {
            try {
                if (hasFilterResult || app.spUtils.getBoolean("is_save_hysx"))
                    requestSavedData(selectedTitle, selectedType, selectedDate, selectedXsd, selectedHyd);
                else
                    requestHqData(0, -1, -1, -1, -1);
            } catch (Exception e) {
                DebugLog.logError(TAG, e.toString());
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // What codes 100 and 101 are handled the same way, and only when arg1 is 28. The loading
        // dialog closes in both cases, but the list changes only if obj is a PositionList.
        // Positions are tagged with the marketCode of the current request.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 28) {
                    dismissLoading();
                    if (msg.obj instanceof PositionList) {
                        PositionList bean = (PositionList) msg.obj;
                        adapter.setData(bean.positions, request.marketCode);
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 28) {
                    dismissLoading();
                    if (msg.obj instanceof PositionList) {
                        PositionList bean = (PositionList) msg.obj;
                        adapter.setData(bean.positions, request.marketCode);
                    }
                }
                break;
        }
    }

    private void setListeners() {
        backView.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
    }

    /**
     * @param index     标题的index
     * @param direction 方向
     * @param date      日期
     * @param xsd       xsd
     * @param hyd       hyd
     */
    @SuppressLint("StaticFieldLeak")
    private void requestHqData(final int index, final int direction, final int date, final int xsd, final int hyd) {
        // Builds a request with the given filters and the fixed initial sort. It then checks on a
        // background thread that app.mTMenu has usable entries, falling back to the menu cached as
        // JSON under "txbj_menu". On the UI thread, it fills the market and contract codes from
        // entry index, shows the filter text and sends the request.
        DebugLog.logInfo(TAG, "direction:" + direction + " date:" + date + " xsd:" + xsd + " hyd:" + hyd);
        //清除之前的数据
        app.mStockInfos.clear();
        request = new ContractFilter();
        request.direction = (byte) direction;
        request.expiryDate = (byte) date;
        request.virtualLevel = (byte) xsd;
        request.activityLevel = (byte) hyd;
        // The initial sort uses key 188 in ascending order. A header click later replaces sortType
        // on this same request.
        request.sortType = (byte) SortUtils.getSortType(188, true);
        request.filterFlag = 1;
        request.startPosition = 0;
        request.requestCount = -1;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean hasTitle;
                // Every path through the loop body breaks or returns, so the body runs once.
                while (true) {
                    try {
                        // The cache is read when the menu is empty or the entry at index has no
                        // name. An index outside the list throws, and the catch turns that into
                        // false.
                        if (app.mTMenu.quotes.size() <= 0 || TextUtils.isEmpty(app.mTMenu.quotes.get(index).stockName)) {
                            //如果菜单没有请求回来, 则取本地缓存的菜单数据
                            Gson gson = new Gson();
                            String json = app.spUtils.getString("txbj_menu");
                            QuoteList bean = gson.fromJson(json, QuoteList.class);
                            if (bean != null && bean.quotes.size() > 0) {
                                app.mTMenu = bean;
                            } else
                                return false;
                        }
                        hasTitle = true;
                        break;
                    } catch (Exception e) {
                        hasTitle = false;
                        break;
                    }
                }
                return hasTitle;
            }

            @Override
            protected void onPostExecute(Boolean hasTitle) {
                // On false, nothing is sent and both selectedTitle and the filter text stay as
                // they were.
                if (hasTitle) {
                    selectedTitle = app.mTMenu.quotes.get(index);
                    request.marketCode = selectedTitle.marketCode;
                    request.contractCode = selectedTitle.stockCode;
                    // The filter text joins the contract name and the four filter texts with "+",
                    // in the order direction, date, xsd, hyd.
                    String filter = selectedTitle.stockName + "+" + FilterTextUtils.getDirectionText(direction) +
                            "+" + FilterTextUtils.getDateText(date) + "+" +
                            FilterTextUtils.getXsdText(xsd) + "+" + FilterTextUtils.getHydText(hyd);
                    filterTextView.setText(filter);
                    // The handler is set before every send so that the reply reaches this
                    // fragment's handleMessage2.
                    app.mHqNet.setHandler(handler);
                    QuoteRequests.requestCmd28(app.mHqNet, request, sortColumns);
                }
            }
        }.execute();
    }

    /**
     * 请求保存的数据
     *
     * @param title     标题
     * @param direction 方向
     * @param date      日期
     * @param xsd       xsd
     * @param hyd       hyd
     */
    private void requestSavedData(StockQuoteItem title, int direction, int date, int xsd, int hyd) {
        // Builds the same request as requestHqData, but takes the market and contract codes
        // straight from the given title without any menu lookup. When title is null, nothing
        // happens, and request keeps its previous value.
        if (title != null) {
            DebugLog.logInfo(TAG, title.toString());
            DebugLog.logInfo(TAG, "direction:" + direction + " date:" + date + " xsd:" + xsd + " hyd:" + hyd);
            //清除之前的数据
            app.mStockInfos.clear();
            request = new ContractFilter();
            request.direction = (byte) direction;
            request.expiryDate = (byte) date;
            request.virtualLevel = (byte) xsd;
            request.activityLevel = (byte) hyd;
            request.sortType = (byte) SortUtils.getSortType(188, true);
            request.filterFlag = 1;
            request.startPosition = 0;
            request.requestCount = -1;
            request.marketCode = title.marketCode;
            request.contractCode = title.stockCode;
            String filter = title.stockName + "+" + FilterTextUtils.getDirectionText(direction) +
                    "+" + FilterTextUtils.getDateText(date) + "+" +
                    FilterTextUtils.getXsdText(xsd) + "+" + FilterTextUtils.getHydText(hyd);
            filterTextView.setText(filter);
            app.mHqNet.setHandler(handler);
            QuoteRequests.requestCmd28(app.mHqNet, request, sortColumns);
        }
    }

    @Override
    public void onClick(View view) {
        // Fast repeated clicks are dropped for every view handled here.
        if (AmountFormatter.isFastClick())
            return;
        int id = view.getId();
        if (id == ViewIdResources.iv_sx) {
            Intent filterIntent = new Intent(context, HybjFilterActivity.class);
            // onActivityResult does not check request code 11, only the result code.
            startActivityForResult(filterIntent, 11);
        } else if (id == ViewIdResources.iv_refresh) {
            // Refresh resends the current request unchanged, including any sortType set by a
            // header click. It needs a request that already has a contract code.
            if (request == null || TextUtils.isEmpty(request.contractCode))
                return;
            // The loading dialog is closed only in handleMessage2, when a reply with arg1 28
            // arrives.
            showLoading("请求数据，请稍侯...");
            app.mHqNet.setHandler(handler);
            QuoteRequests.requestCmd28(app.mHqNet, request, sortColumns);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.logDebug(TAG, "onActivityResult()");
        // Only the selections are stored here. The request itself is sent by onResume or
        // onHiddenChanged through requestSavedData.
        if (resultCode == Activity.RESULT_OK) {
            hasFilterResult = true;
            selectedTitle = (StockQuoteItem) data.getSerializableExtra("hybj_title");
            selectedType = data.getIntExtra("hybj_type", -1);
            selectedDate = data.getIntExtra("hybj_date", -1);
            selectedXsd = data.getIntExtra("hybj_xsd", -1);
            selectedHyd = data.getIntExtra("hybj_hyd", -1);
        }
    }

    /**
     * Click handler for one header column. Its ascending flag starts as true and flips before each
     * send, so the first click sorts descending with the down arrow and the second sorts ascending
     * with the up arrow.
     */
    private class SortClickListener implements View.OnClickListener {
        private final int sortKey;
        private final TextView textView;
        private boolean ascending = true;

        public SortClickListener(int sortKey, TextView textView) {
            this.sortKey = sortKey;
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            // Sorting does nothing until a request with a contract code exists.
            if (request == null || TextUtils.isEmpty(request.contractCode))
                return;
            v.setBackgroundColor(ContextCompat.getColor(context, ColorResources.ql_hybj_filed_selected_bg));
            // The previous column's arrow and background are reset only when a different column is
            // clicked. Clicking the same column again keeps its highlight and just flips the
            // arrow.
            if (lastSortColumn != -1 && lastSortColumn != sortKey) {
                if (lastSortView != null) {
                    lastSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);   //去除原来的
                }
                if (lastSortHeaderView != null) {
                    lastSortHeaderView.setBackgroundColor(ContextCompat.getColor
                            (context, ColorResources.ql_hybj_filed_bg));   //去除原来的
                }
            }
            if (ascending) {
                ascending = false;
                DrawableUtils.setCompoundDrawables(context, textView, 0, 0, DrawableIconResources.sort_down, 0);
            } else {
                ascending = true;
                DrawableUtils.setCompoundDrawables(context, textView, 0, 0, DrawableIconResources.sort_up, 0);
            }

            // Writes the new sort into the shared request, so a later refresh keeps this column
            // and direction.
            request.sortType = (byte) SortUtils.getSortType(sortKey, ascending);
            app.mHqNet.setHandler(handler);
            QuoteRequests.requestCmd28(app.mHqNet, request, sortColumns);
            lastSortColumn = sortKey;
            lastSortView = textView;
            lastSortHeaderView = v;
        }
    }

    /**
     * Registers a row's scroll view and aligns it with the last registered view. For example, if
     * that view sits at scrollX 240, the new one is scrolled to 240 once the list posts the
     * runnable. At 0, no post is made.
     */
    public void addScrollView(final GFHScrollViewContract scrollContract) {
        if (!scrollContracts.isEmpty()) {
            int size = scrollContracts.size();
            final GFHScrollViewContract oldScrollView = scrollContracts.get(size - 1);
            final int scrollX = oldScrollView.getScrollX();
            if (scrollX != 0) {
                hybjListView.post(new Runnable() {
                    @Override
                    public void run() {
                        //scrollTo必须在view确定之后执行, 所以post执行
                        scrollContract.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        scrollContracts.add(scrollContract);
    }

    /**
     * 被滚动的view, 通知其他的view滚动
     */
    public void syncScroll(int l, int t, int oldl, int oldt) {
        for (final GFHScrollViewContract scrollView : scrollContracts) {
            if (headerScrollView == scrollView)
                continue;
            scrollView.smoothScrollTo(l, t);
        }
    }
}

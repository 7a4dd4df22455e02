/*
 * Shows one kind of order query as a table. Its first column stays fixed while the other columns
 * scroll horizontally in step across the header and the rows. The query_child_type argument picks
 * the config section for the header (221, 224 or 225) and the request that is sent; type 225
 * instead sends a history query over the startdate and enddate arguments. Replies come back
 * through handleMessage2, which passes record tables to fillOrders to build a fresh adapter.
 * Queries run on resume, when the fragment becomes visible and after a disconnect event, each only
 * while logged in.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.OrderQueryAdapter;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.CancelRequest;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.StatusRequest;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

public class OrderQueryFragment extends BaseFragment implements LinkageHScrollView.ScrollListener {
    private static final String TAG = OrderQueryFragment.class.getSimpleName();

    private TextView nameView;
    private LinearLayout headerGroup;
    private RelativeLayout loadingLayout;
    private ProgressBar progressBar;
    private ListView listView;

    private int queryType; // 委托类型

    /**
     * Record field keys of every column after the first, in header order; the adapter gets the
     * same list so row cells match the header.
     */
    private final List<Integer> fieldKeys = new ArrayList<>();
    /**
     * Holds the header scroll view plus any views registered by rows; onScrolled keeps them all at
     * one offset.
     */
    private final List<LinkageHScrollView> scrollViews = new ArrayList<>();
    private int headerFieldKey;
    private int dividerColor;

    /**
     * Both factories only store the arguments, which must hold query_child_type and, for type 225,
     * startdate and enddate.
     */
    public static OrderQueryFragment newInstance(
            OrderOptionsFragment parentFragment, Bundle arguments) {
        OrderQueryFragment fragment = new OrderQueryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static OrderQueryFragment newInstance(
            Bundle arguments) {
        OrderQueryFragment fragment = new OrderQueryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.ql_fragment_order_query, container, false);
    }

    @Override
    public void initView() {
        dividerColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_divider);

        nameView = (TextView) rootView.findViewById(ViewIdResources.tv_name);
        nameView.setBackgroundColor(dividerColor);
        registerScrollView((LinkageHScrollView) rootView.findViewById(ViewIdResources.lhsv));
        this.headerGroup = (LinearLayout) rootView.findViewById(ViewIdResources.ll_group);
        this.listView = (ListView) rootView.findViewById(ViewIdResources.lv_query);

        this.loadingLayout = (RelativeLayout) rootView.findViewById(ViewIdResources.rl_buffer);
        this.progressBar = (ProgressBar) rootView.findViewById(ViewIdResources.pb);
    }

    @Override
    public void initData() {
        this.queryType = getArguments().getInt("query_child_type");
        // Any other type builds no header, which leaves fieldKeys empty and nameView as laid out.
        switch (queryType) {
            case 221:
                buildHeader("f_221");
                break;
            case 224:
                buildHeader("f_224");
                break;
            case 225:
                buildHeader("f_225");
                break;
        }
    }

    /**
     * The section has a count under cn and entries c1..cN split on ','. Index 1 is the label, and
     * index 3 holds a ':'-separated spec whose index-1 part is the record field key. c1 sets
     * headerFieldKey and the fixed name cell; each later entry adds a cell a fifth of the screen
     * wide and appends its key to fieldKeys, so cn=4 gives three scrolling columns.
     */
    private void buildHeader(String header) {
        tradeConfig = this.app.getTradeCfg();
        int cn = tradeConfig.getInt(header, "cn", 0);
        for (int i = 0; i < cn; i++) {

            String cName = "c" + (i + 1);
            String item = tradeConfig.getValue(header, cName, "");
            String name = QuoteFormatUtils.extractField(item, 1, ',');
            String field = QuoteFormatUtils.extractField(item, 3, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(field, 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey);

            if (i == 0) {
                this.headerFieldKey = filedKey;
                this.nameView.setText(name);
            } else {
                TextView view = new TextView(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setGravity(Gravity.CENTER);
                view.setText(name);
                view.setTextColor(ContextCompat.getColor(context, ColorResources.text_gray));
                view.setTextSize(14f);
                view.setBackgroundColor(dividerColor);
                headerGroup.addView(view);
                fieldKeys.add(Integer.valueOf(filedKey));
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(app.isTradeLogin && !isHidden()) {
            // Type 225 uses the date range from the arguments; every other type is sent as its own
            // request code.
            if (queryType == 225) {
                String startDate = getArguments().getString("startdate");
                String endDate = getArguments().getString("enddate");
                queryByDate(startDate, endDate);
            } else {
                queryByType(queryType);
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // Only replies for the three query codes are taken, and loading is hidden even
                // when obj is not a RecordTable.
                if (msg.arg1 == 221 ||
                        msg.arg1 == 224 ||
                        msg.arg1 == 225) {
                    this.loadingLayout.setVisibility(View.GONE);
                    this.listView.setVisibility(View.VISIBLE);
                    if (msg.obj instanceof RecordTable) {
                        fillOrders((RecordTable) msg.obj);
                    }
                }
                break;
            // what 102 only ends loading; the list keeps whatever it held before.
            case 102:
                this.loadingLayout.setVisibility(View.GONE);
                this.listView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                break;
        }
    }

    public void registerScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        this.scrollViews.add(scrollView);
    }

    @Override
    public void onScrolled(LinkageHScrollView sender, int x, int y, int oldx, int oldy) {
        for (LinkageHScrollView scrollView : this.scrollViews) {
            if (sender != scrollView) {
                scrollView.scrollTo(x, y);
            }
        }
    }

    /**
     * The type doubles as the request code, so the reply's arg1 matches one of the codes handled
     * above.
     */
    public void queryByType(int type) {
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);

        this.app.mTradeqqNet.setHandler(handler);
        StatusRequest bean = new StatusRequest();
        bean.fundAccount = this.app.qqAccountInfo.basicInfo.fundAccount;
        bean.tradePassword = this.app.qqAccountInfo.basicInfo.tradePassword;
        this.app.mTradeqqNet.requestQuery(bean, type);
    }

    /**
     * The history query puts the start date in orderNo and the end date in contractCode of a
     * CancelRequest, and it is sent without a request code.
     */
    private void queryByDate(String startDate, String endDate) {
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.GONE);

        DebugLog.logInfo(TAG, "startDate:"+startDate+" endDate:"+endDate);
        this.app.mTradeqqNet.setHandler(handler);
        CancelRequest bean = new CancelRequest();
        bean.fundAccount = this.app.qqAccountInfo.basicInfo.fundAccount;
        bean.tradePassword = this.app.qqAccountInfo.basicInfo.tradePassword;
        bean.orderNo = startDate;
        bean.contractCode = endDate;

        this.app.mTradeqqNet.requestHistoryQuery(bean);
    }


    /**
     * Returns early once the fragment is detached, because the adapter needs an activity. Each row
     * takes its name from headerFieldKey without trimming, field 33 as actionSuffix, and trimmed
     * values for fieldKeys. A new adapter is built each time and is passed this fragment.
     */
    private void fillOrders(RecordTable response) {
        if (getActivity() == null) {
            return;
        }

        List<QueryItem> orders = new ArrayList<>();
        int num = response.getRowCount();
        for (int i = 0; i < num; i++) {
            response.moveToRow(i);
            QueryItem item = new QueryItem();
            item.name = response.getString(this.headerFieldKey);
            item.actionSuffix = response.getString(33);
            for (Integer col : this.fieldKeys) {
                item.values.put(col.intValue(), response.getString(col.intValue()).trim());
            }
            orders.add(item);
        }

        final OrderQueryAdapter adapter = new OrderQueryAdapter(
                getActivity(), screenWidth, this.fieldKeys, this);
        listView.setAdapter(adapter);
        adapter.setOrders(orders);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-runs the same query as onResume each time the fragment is shown while logged in.
        if(app.isTradeLogin && !isHidden()) {
            if (queryType == 225) {
                String startDate = getArguments().getString("startdate");
                String endDate = getArguments().getString("enddate");
                queryByDate(startDate, endDate);
            } else {
                queryByType(queryType);
            }
        }
    }

    @Override
    public void onEvent(IndexedValue event) {
        super.onEvent(event);
        // Index 3 with DisconnectQQSucceed repeats the resume query, but only when logged in,
        // visible and resumed.
        if (event.getIndex() == 3) {
            if (event.getValue() instanceof String) {
                if (TextUtils.equals("DisconnectQQSucceed", (String)event.getValue()))  {
                    if(app.isTradeLogin && !isHidden() && resumed) {
                        if (queryType == 225) {
                            String startDate = getArguments().getString("startdate");
                            String endDate = getArguments().getString("enddate");
                            queryByDate(startDate, endDate);
                        } else {
                            queryByType(queryType);
                        }
                    }
                }
            }
        }
    }
}

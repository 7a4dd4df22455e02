/*
 * Shows the transfer query results as a table whose first column stays fixed while the other
 * columns scroll sideways together. initView reads the isBank argument and registers the header's
 * scroll view; initData then builds the header from the matching trade config section and creates
 * the adapter with the scrolling column ids. Every registered scroll view reports its scrolling to
 * onScrolled, which moves all the others to the same offset. Results come from the host through
 * newInstance or setData, and the list current when the adapter is created is shown.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.BankQueryAdapter;
import com.sellalia.bean.ClientInfo;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;
import cn.seldato.skin.manager.loader.SkinManager;

/**
 * 银证(银衍)转账---转账查询列表。标题取交易配置 opt_银衍转账 (isBank) 或 tra_银证转账 的 c1..cn：
 * 第一列固定在左边，其余列与每行的单元格一起横向联动滚动。数据由宿主查询后通过 setData 传入。
 */
public class BankQueryFragment extends BaseFragment implements LinkageHScrollView.ScrollListener {

    private static final String TAG = BankQueryFragment.class.getSimpleName();

    /**
     * true selects the opt_ section and false the tra_ section; stays true when no argument is
     * given.
     */
    private boolean isBank = true;
    /**
     * Field ids of the scrolling columns only, in header order; the first configured column is
     * left out.
     */
    private final List<Integer> columnIds = new ArrayList<>();
    /**
     * Every scroll view registered through addScrollView, the header's included; all are kept at
     * the same horizontal offset.
     */
    private final List<LinkageHScrollView> scrollViews = new ArrayList<>();
    private List<ClientInfo> clientInfos = new ArrayList<>();
    private BankQueryAdapter adapter;
    private TextView nameTitle;
    private LinearLayout titleContainer;
    private ListView listView;

    /**
     * The list is stored by reference and shown when initData creates the adapter.
     */
    public static BankQueryFragment newInstance(Bundle args, List<ClientInfo> clientInfos) {
        BankQueryFragment fragment = new BankQueryFragment();
        fragment.setArguments(args);
        fragment.clientInfos = clientInfos;
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutResources.ql_fragment_bank_query, container, false);
        return rootView;
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            isBank = getArguments().getBoolean("isBank", true);
        }
        nameTitle = (TextView) rootView.findViewById(ViewIdResources.tv_name);
        titleContainer = (LinearLayout) rootView.findViewById(ViewIdResources.ll_group);
        listView = (ListView) rootView.findViewById(ViewIdResources.lv_grid);
        addScrollView((LinkageHScrollView) rootView.findViewById(ViewIdResources.lhsv));
    }

    @Override
    protected void initData() {
        IniFileReader tradeCfg = app.getTradeCfg();
        String section = isBank ? "opt_银衍转账" : "tra_银证转账";
        // cn is the number of entries; 0 or a missing section builds no columns and an adapter
        // with none.
        int cn = tradeCfg.getInt(section, "cn", 0);
        int textColor = SkinManager.getInstance().getColor(ColorResources.ql_text_main);
        // Clearing first keeps columns from doubling if initData runs again.
        columnIds.clear();
        titleContainer.removeAllViews();
        for (int i = 0; i < cn; i++) {
            String value = tradeCfg.getValue(section, "c" + (i + 1), "");
            String title = QuoteFormatUtils.extractField(value, 1, ',');
            String filedStr = QuoteFormatUtils.extractField(value, 3, ',');
            // The field id is the first ':'-separated part of the third ','-separated part, e.g.
            // "title,x,12:y" gives 12.
            int filedKey = QuoteFormatUtils.parseFieldInt(filedStr, 1, ':');
            // 第一列固定显示，其余列横向滚动
            if (i == 0) {
                nameTitle.setText(title);
                continue;
            }
            columnIds.add(filedKey);
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(title);
            textView.setTextColor(textColor);
            titleContainer.addView(textView);
        }
        // The adapter is created only after columnIds is complete, because it receives that list.
        adapter = new BankQueryAdapter(context, screenWidth, columnIds, this);
        listView.setAdapter(adapter);
        adapter.setItems(clientInfos);
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    /**
     * 收集联动滚动的 View（标题和每一行）
     */
    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    @Override
    public void onScrolled(LinkageHScrollView scrollView, int l, int t, int oldl, int oldt) {
        // Skipping the view that reported the scroll leaves it where the user moved it.
        for (LinkageHScrollView view : scrollViews) {
            if (scrollView != view) {
                view.smoothScrollTo(l, t);
            }
        }
    }

    /**
     * 显示查询结果
     */
    public void setData(List<ClientInfo> data) {
        clientInfos = data;
        // 视图还没创建时，数据在 initData 中显示
        if (adapter != null) {
            adapter.setItems(clientInfos);
        }
    }
}

/*
 * Shows the watch list as a table with a fixed name column and twenty horizontally scrolled field
 * columns. Each time the fragment is resumed while visible, or unhidden, it uploads the local code
 * list (reply arg1 53). It then requests the list with command 17 (reply arg1 17), which fills the
 * adapter and saves the stock keys as JSON under "zx_data". Header clicks resend command 17 with a
 * sort type kept in the shared sortRequest. Every request first points app.mHqNet's handler at
 * this fragment.
 */
package com.sellalia.fragment;

import android.content.Intent;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StringResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.ManageZxActivity;
import com.sellalia.adapter.ZxItemAdapter;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.ProtocolSettings;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.VersionInfo;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.SortUtils;
import com.sellalia.view.HScrollViewZx;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：自选界面
 */
public class ZxFragment extends BaseFragment {

    private static final String TAG = ZxFragment.class.getSimpleName();

    private ZxItemAdapter adapter;
    private ListView stockList;

    /**
     * Every horizontal scroller registered through addScrollView; each one is handed this same
     * list.
     */
    private final List<HScrollViewZx> scrollViews = new ArrayList<>();
    private HScrollViewZx headerScroll;
    private LinearLayout sortGroup;
    /**
     * Field ids of the columns in display order. The same list builds the header, is given to the
     * adapter and is sent with every command 17 request.
     */
    private List<Integer> sortFields;
    private TextView nameText;

    /**
     * Header text, field id and header cell of the last clicked sort column. selectedSortIndex
     * holds a field id rather than a position, and -1 means no column has been clicked yet.
     */
    private TextView selectedSortView;
    private int selectedSortIndex = -1;
    private View selectedSortRow;
    /**
     * Cached fragment created by obtain. It is an instance field, so the cache belongs to
     * whichever fragment obtain is called on.
     */
    private ZxFragment instance = null;

    /**
     * Request settings shared by list reloads and header clicks; its minorVersion carries the sort
     * type.
     */
    private ProtocolSettings sortRequest;

    /**
     * Creates the fragment on the first call and returns the same one afterwards, each time
     * replacing its arguments with a bundle whose isshowback flag controls the back button.
     */
    public ZxFragment obtain(boolean isShowBack){
        if(instance==null){
            instance = new ZxFragment();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback",isShowBack);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutResources.ql_fragment_zx,
                container, false);
        return rootView;
    }

    @Override
    public void initView() {
        TextView tvTitle = rootView.findViewById(ViewIdResources.tv_title);
        tvTitle.setText(StringResources.ql_title_zx);
        TextView tvBack = rootView.findViewById(ViewIdResources.tv_back);
        // getArguments is dereferenced directly, so the fragment needs arguments such as those set
        // by obtain. The back button is shown in SDK mode or when isshowback is true, and it
        // finishes the host activity.
        if(app.getIsOpenSdk()||getArguments().getBoolean("isshowback")){
            tvBack.setVisibility(View.VISIBLE);
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }else{
            tvBack.setVisibility(View.GONE);
        }
        TextView tvRight = rootView.findViewById(ViewIdResources.tv_right);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(manageClickListener);
        stockList = rootView.findViewById(ViewIdResources.lv_zx);
        headerScroll = rootView.findViewById(ViewIdResources.hsvc);
        sortGroup = rootView.findViewById(ViewIdResources.ll_group);
        nameText = rootView.findViewById(ViewIdResources.tv_name);
    }

    @Override
    public void initData() {
        addScrollView(headerScroll);
        nameText.setTextColor(ContextCompat.getColor(context,ColorResources.ql_zx_list_text));
        nameText.setBackgroundColor(ContextCompat.getColor(context,ColorResources.ql_zx_list_title_bg));

        // 初始化表头
        sortFields = new ArrayList<>();
        // Twenty field ids are added in column order; SortUtils supplies each header's label and
        // later its sort type.
        sortFields.add(5);
        sortFields.add(17);
        sortFields.add(23);
        sortFields.add(6);
        sortFields.add(160);
        sortFields.add(72);
        sortFields.add(73);
        sortFields.add(182);
        sortFields.add(178);
        sortFields.add(179);
        sortFields.add(177);
        sortFields.add(180);
        sortFields.add(181);
        sortFields.add(171);
        sortFields.add(183);
        sortFields.add(172);
        sortFields.add(173);
        sortFields.add(174);
        sortFields.add(175);
        sortFields.add(176);

        for (int field : sortFields) {
            LinearLayout container = new LinearLayout(context);
            // Each column is a fifth of the screen wide, so on a 1080 px screen it is 216 px, five
            // columns fit at once and the twenty columns span four screen widths.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 5,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(lp);
            container.setGravity(Gravity.CENTER);
            container.setBackgroundColor(ContextCompat.getColor(context,ColorResources.ql_zx_list_title_bg));

            TextView text = new TextView(context);
            text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            text.setGravity(Gravity.CENTER);
            text.setText(SortUtils.getFieldName(field));
            text.setTextColor(ContextCompat.getColor(context, ColorResources.ql_zx_list_text));

            // Each column has its own listener, which keeps that column's sort direction between
            // clicks.
            container.setOnClickListener(new SortClickListener(field,text));
            container.addView(text);
            sortGroup.addView(container);
        }

        // 初始化列表
        adapter = new ZxItemAdapter(getActivity(), screenWidth, sortFields,this);
        // Paging is enabled only when the ini entry HaveStock/isHave equals 1; a missing entry
        // reads as the default 0.
        if (app.getMIniFile().getInt("HaveStock","isHave", 0)==1) {
            adapter.setNextPageEnabled(true);
        }
        stockList.setAdapter(adapter);
        stockList.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!this.isHidden()){
            // 上传自选股
            uploadZxStocks();
        }
    }

    // 请求自选股列表
    private void requestZxList() {
        DebugLog.logDebug(TAG, "请求自选股列表");
        // Clears the app-wide stock cache and starts from a new ProtocolSettings, so a reload
        // replaces any sort type that a header click stored.
        app.mStockInfos.clear();
        sortRequest = new ProtocolSettings();
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd17(app.mHqNet, sortRequest, sortFields);
    }



    // 上传自选股
    private void uploadZxStocks() {
        DebugLog.logDebug(TAG, "上传自选股");
        app.mHqNet.setHandler(handler);
        // Sends the watch-list codes from app.getZxCodeList. A null or empty list becomes an empty
        // string, so the upload is still sent and its success still triggers the list reload.
        VersionInfo context = new VersionInfo();
        context.extraInfo = app.getZxCodeList();
        if (TextUtils.isEmpty(context.extraInfo)) {
            context.extraInfo = "";
        }
        QuoteRequests.requestCurrentCmd(app.mHqNet, context);
    }


    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // what 100 with arg1 53 confirms the upload and chains the list request. what 100 with
        // arg1 17 fills the adapter and saves the keys, while what 101 with arg1 17 only fills the
        // adapter and saves nothing.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 17) {
                    if (msg.obj instanceof PositionList) {
                        PositionList stockList = (PositionList) msg.obj;
                        adapter.setStockList(stockList.positions);
                        //将自选股关键字保留在本地
                        saveZxStocks(stockList.positions);
                    }
                } else if (msg.arg1 == 53) {
                    DebugLog.logDebug(TAG, "成功上传自选股");
                    requestZxList();
                }
                break;
            case 101:
                if (msg.arg1 == 17) {
                    if (msg.obj instanceof PositionList) {
                        PositionList stockList = (PositionList) msg.obj;
                        adapter.setStockList(stockList.positions);
                    }
                }
                break;
        }
    }

    /**
     * Adds the view to the shared list and hands it that same list, so every registered view holds
     * one reference that also sees views added later.
     */
    public void addScrollView(HScrollViewZx view) {
        scrollViews.add(view);
        view.setViews(scrollViews);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.logInfo(TAG,"hidden:"+hidden);
        if (!hidden) {
            // 上传自选股
            uploadZxStocks();
        }
    }

    private void saveZxStocks(List<StockInfo> infoList){
        // A null list leaves both the cache and the stored JSON unchanged. Otherwise the in-memory
        // list is rebuilt from code, market and name, with the market stored in orderDirection and
        // the name in orderNo. The whole list is then written as JSON under "zx_data".
        if(infoList!=null){
            app.mZxStockInfos.clear();
            for(StockInfo info:infoList){
                OrderStatusInfo stockKey = new OrderStatusInfo();
                stockKey.stockCode = info.code;
                stockKey.orderDirection = info.market;
                stockKey.orderNo = info.name;
                app.mZxStockInfos.add(stockKey);
            }
            Gson gson = new Gson();
            app.spUtils.putString("zx_data",gson.toJson(app.mZxStockInfos));
        }
    }

    /**
     * Header click handler for one column. ascending starts true, so the first click switches it
     * to false, shows sort_down and requests the sort type for descending order; the next click
     * flips it back and shows sort_up.
     */
    private class SortClickListener implements View.OnClickListener {
        private final TextView headerText;
        private final int sortField;
        private boolean ascending = true;

        public SortClickListener(int sortField, TextView headerText) {
            this.sortField = sortField;
            this.headerText = headerText;
        }

        @Override
        public void onClick(View v) {
            v.setBackgroundColor(ContextCompat.getColor(context,
                    ColorResources.ql_hybj_filed_selected_bg));//字段点击时的背景颜色
            // When another column was selected before, its arrow is removed and its background
            // reset, while a repeat click on the same column keeps its highlight. The reset colour
            // is not the header background set in initData.
            if (selectedSortIndex!=-1&&selectedSortIndex != sortField) {
                if (selectedSortView != null) {
                    selectedSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                if (selectedSortRow != null) {
                    selectedSortRow.setBackgroundColor(ContextCompat.getColor(context,
                            ColorResources.ql_hybj_filed_bg));//恢复字段默认背景颜色
                }
            }

            if(ascending) {
                ascending = false;
                DrawableUtils.setCompoundDrawables(context, headerText, 0, 0, DrawableIconResources.sort_down, 0);
            } else {
                ascending = true;
                DrawableUtils.setCompoundDrawables(context, headerText, 0, 0, DrawableIconResources.sort_up, 0);
            }
            // sortRequest is still null if a header is clicked before any list reload. The sort
            // type is stored in it, and a later reload replaces it.
            if(sortRequest==null){
                sortRequest = new ProtocolSettings();
            }
            sortRequest.minorVersion = (byte)SortUtils.getSortType(sortField, ascending);
            app.mHqNet.setHandler(handler);
            QuoteRequests.requestCmd17(app.mHqNet, sortRequest, sortFields);
            // The selection is recorded after the request, so the next click on another column can
            // clear this column's arrow and background.
            selectedSortIndex = sortField;
            selectedSortView = headerText;
            selectedSortRow = v;
        }
    }

    private final View.OnClickListener manageClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Only the right title button is handled; it opens the watch-list management screen.
            switch(v.getId()) {
                case ViewIdResources.tv_right:
                    startActivity(new Intent(getActivity(), ManageZxActivity.class));
                    break;
            }
        }
    };
}

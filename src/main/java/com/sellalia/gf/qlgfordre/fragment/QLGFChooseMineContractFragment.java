/*
 * Shows the option contracts found in the user's watchlist. initData sets up the list, then
 * uploads the watchlist codes. A reply with arg1 53 triggers refreshZxList, which requests command
 * 17, and its arg1 17 reply is filtered to markets 18 and 19 and shown. Tapping a contract saves
 * it as JSON under "hyinfo" and opens TradeQqActivity, the same as on the all-contracts screen.
 */
package com.sellalia.gf.qlgfordre.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.ProtocolSettings;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.VersionInfo;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.qqtrade.activity.TradeQqActivity;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选股票列表中包含可交易得股票的合约
 */
public class QLGFChooseMineContractFragment extends BaseFragment {

    public static QLGFChooseMineContractFragment newInstance() {
        return new QLGFChooseMineContractFragment();
    }

    private ListView listView;
    private MultiItemAdapter<StockInfo> adapter;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.qlgf_fragment_choose_mine_contract, container, false);
    }

    @Override
    public void initView() {
        listView = (ListView) rootView.findViewById(ViewIdResources.listview);
    }

    @Override
    public void initData() {
        adapter = new MultiItemAdapter<StockInfo>(getActivity(), LayoutResources.ql_item_textview) {
            @Override
            protected void convert(AdapterViewHolder helper, StockInfo item) {
                helper.setText2(ViewIdResources.tvContent, item.code);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // The list stays empty until the upload is acknowledged (53) and the following refresh
        // (17) returns.
        uploadZxStocks();
    }

    @Override
    public void handleMessage2(Message msg) {
        // Logs every message, including those ignored below.
        DebugLog.logInfo("ChooseMineContractFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100: {
                switch (msg.arg1) {
                    case 17: { // 刷新自选股
                        if (msg.obj instanceof PositionList) {
                            PositionList obj = (PositionList) msg.obj;
                            // 过滤出期权列表
                            List<StockInfo> filterBeen = new ArrayList<>();
                            for (StockInfo item : obj.positions) {
                                if (item.market == 18 || item.market == 19)
                                    filterBeen.add(item);
                            }
                            // Replaces the whole list, so contracts removed from the watchlist
                            // disappear on refresh.
                            adapter.replaceAll(filterBeen);
                        }
                        break;
                    }
                    case 53: { // 成功上传自选股
                        DebugLog.logDebug("ChooseMineContractFragment", "成功上传自选股");
                        // The refresh is requested only after the upload is confirmed, so the
                        // server's list reflects the uploaded codes.
                        refreshZxList();
                        break;
                    }
                }
                break;
            }
        }
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            StockInfo item = adapter.getItem(position);

            OrderStatusInfo info = new OrderStatusInfo();
            info.stockCode = item.code; // 代碼
            info.orderDirection = item.market; // 市場代碼
            info.underlying = item.underlying; // 标的物
            // optionType 0 maps to "C" and any other value to "P".
            info.callPut = item.optionType == 0 ? "C" : "P"; // 认购认沽
            PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));

            // 跳转到业务界面
            Intent intent = new Intent(getActivity(), TradeQqActivity.class);
            startActivity(intent);
            // Closes the host activity so back from the trade screen skips the chooser.
            getActivity().finish();
        }
    };

    /**
     * 上传自选股数据
     */
    private void uploadZxStocks() {
        DebugLog.logDebug("ChooseMineContractFragment", "上传自选股");

        // Points the shared connection at this fragment again, since the all-contracts fragment
        // may have taken it.
        app.mHqNet.setHandler(handler);
        VersionInfo info = new VersionInfo();
        info.extraInfo = app.getZxCodeList();
        // A null or empty code list is sent as an empty string.
        if (TextUtils.isEmpty(info.extraInfo)) info.extraInfo = "";
        QuoteRequests.requestCurrentCmd(app.mHqNet, info);
    }

    /**
     * 上传完自选股后需要重刷自选列表数据
     */
    private void refreshZxList() {
        // Handler is set again before the command-17 request so its reply comes to this fragment.
        app.mHqNet.setHandler(handler);
        // Default settings, with an empty code list passed alongside.
        ProtocolSettings settings = new ProtocolSettings();
        QuoteRequests.requestCmd17(app.mHqNet, settings, new ArrayList<>());
    }

}

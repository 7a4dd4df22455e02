/*
 * Shows the user's own option contracts and returns the one tapped. initData first uploads the
 * local optional-code list; the success reply (arg1 53) triggers a query with request 17, and its
 * reply is filtered to markets 18 and 19 and shown. The upload must finish before the query, as
 * the query is sent only from that reply. A tap writes the same "hyinfo" JSON and result 989 as
 * the all-contracts screen and finishes the activity.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.ProtocolSettings;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.VersionInfo;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的合约
 */
public class ChooseMineContractFragment extends BaseFragment {

    private ListView listView;

    public static ChooseMineContractFragment newInstance() {
        return new ChooseMineContractFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutResources.ql_fragment_choose_mine_contract, container, false);
    }

    @Override
    public void initView() {
        listView = (ListView) rootView.findViewById(AppResources.ViewIdResources.listview);
    }

    private MultiItemAdapter<StockInfo> contractAdapter;

    @Override
    public void initData() {
        // Created empty; it is filled only when the reply to request 17 arrives.
        contractAdapter = new MultiItemAdapter<StockInfo>(getActivity(),
                AppResources.LayoutResources.ql_item_textview) {

            @Override
            protected void convert(AdapterViewHolder holder, StockInfo item) {
                holder.setText2(AppResources.ViewIdResources.tvContent, item.name);
            }
        };
        listView.setAdapter(contractAdapter);
        listView.setOnItemClickListener(itemClickListener);

        uploadOptionalStocks();
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Packs the contract the same way as the all-contracts list, so the caller reads one
            // format whichever screen was used.
            StockInfo selectedStock = contractAdapter.getItem(position);
            OrderStatusInfo orderStatusInfo = new OrderStatusInfo();
            orderStatusInfo.orderNo = selectedStock.name;
            orderStatusInfo.orderDirection = selectedStock.market;
            orderStatusInfo.stockCode = selectedStock.code;
            orderStatusInfo.statusText = (selectedStock.optionType == 0 ? "C" : "P");
            PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(orderStatusInfo));
            getActivity().setResult(989);
            getActivity().finish();
        }
    };

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo("ChooseMineContractFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 17://用户自选信息
                        if (msg.obj instanceof PositionList) {
                            PositionList positions = (PositionList) msg.obj;
                            List<StockInfo> positions2 = new ArrayList<>();
                            for (StockInfo item : positions.positions) {
                                // Only positions whose market is 18 or 19 are kept; the rest of
                                // the reply is dropped before the list is replaced.
                                if (item.market == 18 || item.market == 19) {
                                    positions2.add(item);
                                }
                            }
                            contractAdapter.replaceAll(positions2);
                        }
                        break;

                    case 53://存储自选信息
                        DebugLog.logDebug("ChooseMineContractFragment", "成功上传自选股");
                        // The query is started only after the upload is confirmed, so the list
                        // reflects the codes just uploaded.
                        queryOptionalStocks();
                        break;
                }
                break;
        }
    }

    /**
     * 上传客户端自选序列串
     */
    private void uploadOptionalStocks() {
        DebugLog.logDebug("ChooseMineContractFragment", "上传自选股");
        // The handler is set before each request so both the upload reply and the later query
        // reply come to handleMessage2 here.
        app.mHqNet.setHandler(handler);
        //上传自选序列
        VersionInfo fileInfo = new VersionInfo();
        fileInfo.extraInfo = app.getZxCodeList();//自选股列表
        // An empty or missing code list is sent as an empty string, so extraInfo is never null
        // when the request is built.
        if (TextUtils.isEmpty(fileInfo.extraInfo))
            fileInfo.extraInfo = "";
        QuoteRequests.requestCurrentCmd(app.mHqNet, fileInfo);
    }

    /**
     * 查询客户端自选合约
     */
    private void queryOptionalStocks() {
        app.mHqNet.setHandler(handler);

        ProtocolSettings parameters = new ProtocolSettings();
        List<Integer> columnIds = new ArrayList<>();
        // Sends request 17 with default ProtocolSettings and an empty column list; the reply is
        // handled under arg1 17.
        QuoteRequests.requestCmd17(app.mHqNet, parameters, columnIds);
    }
}

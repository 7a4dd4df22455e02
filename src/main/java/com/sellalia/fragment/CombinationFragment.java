/*
 * Lists the account's option holdings as candidate combination declarations of the kind picked in
 * a type grid, and submits the one the user confirms. queryHoldings sends the holdings request,
 * and parseHoldings turns the returned table into PositionInfo rows. It then asks the quote
 * connection for prices, and messageHandler merges the reply into those rows before calling
 * buildCombinations. buildCombinations splits holdings by market and side, runs candidate pairs
 * through a chain of match methods, and has addCombination compute quantity and margin rows.
 * Tapping a row opens GroupDepositDialog, and confirming calls sendGroupDeposit; ZXJ rows first
 * send a stock-info request and open the dialog only when the matching reply arrives.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableBackgroundResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StatusRequest;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.bean.StockBlockInfo;
import com.sellalia.bean.CombinationType;
import com.sellalia.bean.GroupDepositBean;
import com.sellalia.bean.CombinationItem;
import com.sellalia.event.TradeEvent;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.utils.StringUtils;
import com.sellalia.view.GroupDepositDialog;
import com.sellalia.view.HScrollViewZHSB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click and list-item listener. It keeps holdings, displayed rows and the selected
 * type in fields that the network callbacks, the type grid and the row taps all read and rewrite.
 */
public class CombinationFragment extends BaseFragment implements View.OnClickListener, CombinationListAdapter.OnItemActionListener {
    private static final String TAG = CombinationFragment.class.getSimpleName();

    /**
     * Header container; loadTradeConfig adds one TextView per merged column title to it.
     */
    private LinearLayout titleGroup;
    public HScrollViewZHSB headerScrollView;
    public HScrollViewZHSB bodyScrollView;
    private GridView typeGridView;
    /**
     * Field keys of the configured columns, one per configured column, filled by loadTradeConfig
     * and used by parseHoldings to copy each row's column values.
     */
    protected List<Integer> columnKeys = new ArrayList<>();
    /**
     * Read in initView and used as the title background in loadTradeConfig, so initView has to run
     * before initData.
     */
    private int dividerColor;
    private ListView groupListView;
    CombinationListAdapter listAdapter;
    /**
     * Rebuilt by every parseHoldings call, enriched in place by the quote reply, and read by
     * buildCombinations as its only source of positions.
     */
    private List<PositionInfo> holdings = new ArrayList<>();
    /**
     * First leg of a ZXJ row whose stock-info reply is awaited; a reply counts only if its field
     * 736 equals this leg's code.
     */
    PositionInfo pendingItem;
    PositionInfo backupItem;
    /**
     * Replies still awaited for pendingItem: -1 before any tap, set to 1 by onItemClick2,
     * decremented per matching reply; the dialog opens when it reaches 0.
     */
    private int pendingCount = -1;
    /**
     * One StockInfo per holding row, in the same order as holdings, sent as the quote request
     * list.
     */
    List<StockInfo> quoteList = new ArrayList<>();
    /**
     * Quote menu searched by stock code to fill empty underlyingName values after quotes arrive.
     */
    private QuoteList tradeMenu = null;
    List<List<CombinationItem>> groupedPositions = new ArrayList<>();
    List<String> labels = new ArrayList<>();
    /**
     * Horizontal scroll views kept in step; the header is added first, and addScrollView appends
     * row views and aligns them with the last one.
     */
    protected List<HScrollViewZHSB> scrollViews = new ArrayList<>();
    /**
     * 查询类别
     */
    private int filterType = 18;

    /**
     * Types shown in the grid; setTypeList may replace it before or after initAdapters has created
     * typeAdapter.
     */
    private List<CombinationType> typeList = new ArrayList<>();
    private MultiItemAdapter<CombinationType> typeAdapter;
    /**
     * Type passed to buildCombinations after each quote reply; while it is null no rows are built.
     */
    private CombinationType selectedType = null;
    /**
     * Grid position painted as selected by typeAdapter; -1 means no cell is highlighted.
     */
    private int selectedTypeIndex = -1;
    private int selectedSubIndex = -1;
    /**
     * 显示在listview上的条目
     */
    List<CombinationItem> displayItems = new ArrayList<>();
    // #region CombinationFragment_动态列索引
    private int ccfxIndex;
    /**
     * Field keys found by matching column labels in loadTradeConfig; each stays 0 when no label
     * contains its text, and the last match wins when several do.
     */
    private int contractNameCol;
    private int avgPriceCol;
    private int lastPriceCol;
    private int profitCol;
    private int qsdm;
    // #endregion
    private ProgressBar progressBar;
    /**
     * Row tapped last. The dialog's confirm submits this field, and the ZXJ reply updates its
     * margins before the dialog is shown.
     */
    private CombinationItem selectedItem;


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView so that initView can look up child views in it.
        rootView = inflater.inflate(LayoutResources.ql_fragment_combination, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        // Binds the views and registers the header scroll view as the first entry of scrollViews.
        // Rows added later take their starting offset from the last registered view.
        titleGroup = (LinearLayout) rootView.findViewById(ViewIdResources.ll_title_group);
        groupListView = (ListView) rootView.findViewById(ViewIdResources.lv_group);
        typeGridView = (GridView) rootView.findViewById(ViewIdResources.lv_type);
        headerScrollView = (HScrollViewZHSB) rootView.findViewById(ViewIdResources.hsvc);
        progressBar = (ProgressBar) rootView.findViewById(ViewIdResources.progressBar);
        // Divider colour comes from the skin manager, so the title backgrounds follow the active
        // skin.
        dividerColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_divider);

        this.scrollViews.add(headerScrollView);
        headerScrollView.setViews(scrollViews, this);
    }

    /**
     * Switches the market filter. It empties the visible rows at once so rows of the other market
     * disappear before the new holdings arrive, and then requests holdings again. The adapter
     * check lets this run before initData has created the adapter.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
        if (listAdapter != null) {
            displayItems.clear();
            listAdapter.setItems(displayItems);
        }
        refresh();
    }

    /**
     * Stores the types. Once the adapter exists, it selects the first type whose id is "KS" and
     * builds rows for it while the fragment is visible. Without a "KS" entry the previous
     * selection is kept.
     */
    public void setTypeList(List<CombinationType> typeList) {
        this.typeList = typeList;
        if (typeAdapter != null) {
            typeAdapter.replaceAll(this.typeList);

            for (int i = 0; i < typeList.size(); i++) {
                CombinationType type = typeList.get(i);
                if (type != null && !StringUtils.isEmpty(type.id) && "KS".equals(type.id)) {
                    selectedType = type;
                    selectedTypeIndex = i;
                    // While hidden nothing is built; onHiddenChanged later requests holdings, and
                    // the quote reply rebuilds with this selection.
                    if (!isHidden()) {
                        buildCombinations(selectedType);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void initData() {
        // Reads the column layout first, because the headers and columnKeys it fills are needed
        // before any holdings table is parsed.
        loadTradeConfig();

        // 菜单为空时使用本地缓存的菜单
        if (app.mTMenu.quotes.size() <= 0) {
            //取本地报价保存
            tradeMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), QuoteList.class);
        } else {
            // The shared menu is used when it has quotes; otherwise the JSON cached under
            // "txbj_menu" is used, and the quote handler skips the name lookup when this ends up
            // null.
            tradeMenu = app.mTMenu;
        }

        // qsdm is read from the "login" section of the ini file, with 0 when absent.
        qsdm = app.getMIniFile().getInt("login", "qsdm", 0);

        initAdapters();
        bindListeners();

        // Hands the still empty row list to the adapter so the list starts blank until the first
        // build.
        listAdapter.setItems(displayItems);
    }

    // #region CombinationFragment_初始化
    private void initAdapters() {
        // The fragment is passed twice: once as the general listener and once for item actions,
        // which arrive in onItemClick2.
        listAdapter = new CombinationListAdapter(context, this, this);

        // Each grid cell shows the type name. The cell at selectedTypeIndex gets the red
        // background and every other cell the gray one, so a selection change only needs
        // notifyDataSetChanged to repaint.
        typeAdapter = new MultiItemAdapter<CombinationType>(context, LayoutResources.ql_item_deposit_type) {
            @Override
            protected void convert(AdapterViewHolder helper, CombinationType item) {
                helper.setText2(ViewIdResources.tv_type, item.name);
                //区别选中
                helper.findView(ViewIdResources.ll_group).setBackgroundDrawable(selectedTypeIndex == helper.getPosition() ? getResources().getDrawable(DrawableBackgroundResources.btn_red_full) : getResources().getDrawable(DrawableBackgroundResources.btn_gray1_full));
            }
        };
        typeGridView.setAdapter(typeAdapter);
        // Loads whatever typeList holds now, which may already have been set by setTypeList before
        // the adapters existed.
        typeAdapter.replaceAll(typeList);

        groupListView.setAdapter(listAdapter);
        groupListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Builds the header and columnKeys from section "opt_期权组合申报持仓new". "cn" gives the count and
     * c1..cN the entries; each entry is split on commas for a label (field 1) and a
     * colon-separated part whose item 1 is parsed as the field key. With cn = 5, titles come out
     * as label1 (width screenWidth/3), "label2/label3" and "label4/label5" (each 2/9), filling 7/9
     * of the screen.
     */
    private void loadTradeConfig() {
        tradeConfig = app.getTradeCfg();
        // A missing count gives 0 columns: no titles and an empty columnKeys.
        int colCount = tradeConfig.getInt("opt_期权组合申报持仓new", "cn", 0);
        ccfxIndex = tradeConfig.getInt("opt_期权组合申报持仓new", "ccfx", 0);

        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < colCount; i++) {
            String key = "c" + (i + 1);
            String value = tradeConfig.getValue("opt_期权组合申报持仓new", key, "");
            String label = QuoteFormatUtils.extractField(value, 1, ',');
            String rawFieldKey = QuoteFormatUtils.extractField(value, 3, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(rawFieldKey, 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey + " label:" + label);

            if (label.contains("合约名称")) {
                contractNameCol = filedKey;
            }
            if (label.contains("均价")) {
                avgPriceCol = filedKey;
            }
            if (label.contains("现价")) {
                lastPriceCol = filedKey;
            }
            if (label.contains("盈亏")) {
                profitCol = filedKey;
            }

            // 第2、4列与后一列合并为一个标题
            if (i != 1 && i != 3) {
                // Indices other than 1 and 3 flush the buffer into a new title, so a label held
                // from the previous index is shown in front of this one.
                buf.append(label);
                TextView title = new TextView(context);
                if (i == 0) {
                    // -1 is LayoutParams.MATCH_PARENT for the height, and gravity 17 below is
                    // Gravity.CENTER.
                    title.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 3, -1));
                } else {
                    title.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 2 / 9, -1));
                }
                title.setGravity(17);
                title.setText(buf.toString());
                title.setTextColor(getResources().getColor(ColorResources.text_gray));
                title.setTextSize(14);
                title.setBackgroundColor(dividerColor);
                titleGroup.addView(title);
                // Clearing after each title keeps held labels from leaking into the next title.
                buf.delete(0, buf.length());
            } else {
                // Indices 1 and 3 only buffer their label with a trailing slash and wait for the
                // next index to emit it.
                buf.append(label);
                buf.append("/");
            }

            // Every configured key is kept, merged or not, so columnKeys gets cn entries in
            // configuration order.
            columnKeys.add(filedKey);
        }
    }
    // #endregion

    // #region CombinationFragment_事件处理
    private void bindListeners() {
        // Only the type grid needs a listener here; row taps reach onItemClick2 through the
        // adapter.
        typeGridView.setOnItemClickListener(typeClickListener);
    }
    // #endregion

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

        // Handles trade replies with what 100, dispatching on arg1. It is also called from the
        // EventBus handler, which forwards arg1 115 and 1. Any what other than 100 and 102 hides
        // the progress bar.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 218) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable packet = (RecordTable) msg.obj;
                    }
                } else if (msg.arg1 == 8) {
                    if (msg.obj instanceof RecordTable) {
                        parseHoldings((RecordTable) msg.obj);
                    }
                } else if (msg.arg1 == 1) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable recordTable = (RecordTable) msg.obj;
                        String wth = recordTable.getString(736);
                        String zqdm = recordTable.getString(183);
                        String zhlb = recordTable.getString(184);
                        String pcjg = recordTable.getString(1714);

                        // Replies for any other code are ignored and do not decrement
                        // pendingCount.
                        if (pendingItem != null && !StringUtils.isEmpty(pendingItem.code) && TextUtils.equals(pendingItem.code, wth)) {
                            pendingCount--;
                            pendingItem.underlyingCode = zqdm;
                            pendingItem.underlyingName = zhlb;
                            pendingItem.unitMargin = pcjg;

                            // Margins are recomputed only while the selected row is ZXJ and the
                            // leg still has coveredFlag 1, positionSide 1 and option type "C".
                            // These are the same checks addCombination applies to ZXJ.
                            if (selectedItem != null && !StringUtils.isEmpty(selectedItem.typeCode) && TextUtils.equals(selectedItem.typeCode, "ZXJ")) {
                                if (pendingItem != null && selectedItem.firstLeg != null) {
                                    PositionInfo item = pendingItem;
                                    if (item != null && item.coveredFlag == 1 && item.positionSide == 1 && TextUtils.equals(item.optionType, "C")) {
                                        selectedItem.quantity = item.quantity;
                                        selectedItem.maxQuantity = item.quantity;
                                        // Per-unit margin is marginAmount over quantity at scale
                                        // 2, for example 1200 and 3 give 400. When either value is
                                        // not positive, unitMargin from this reply is used. Both
                                        // strings must parse as numbers, since parseDouble throws
                                        // otherwise.
                                        if (Double.parseDouble(item.marginAmount) > 0 && Double.parseDouble(item.quantity) > 0) {
                                            selectedItem.combinedMargin = DecimalUtils.divideStrings(item.marginAmount, item.quantity, 2);
                                        } else {
                                            selectedItem.combinedMargin = item.unitMargin;
                                        }
                                        selectedItem.releasedMargin = "0";
                                        selectedItem.totalReleasedMargin = "0";
                                        selectedItem.hasCombinedMargin = true;
                                        selectedItem.hasReleasedMargin = false;

                                        // With pendingCount set to 1 on tap, the first matching
                                        // reply opens the dialog.
                                        if (pendingCount == 0) {
                                            showDepositDialog(selectedItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (msg.arg1 == 113) {
                    if (msg.obj instanceof RecordTable) {
                        String errInfo = "委托编号:" + ((RecordTable) msg.obj).getString(193);
                        showErrorDialog(errInfo);
                        refresh();
                    }
                } else if (msg.arg1 == 115) {
                    if (msg.obj instanceof StockBlockInfo) {
                        StockBlockInfo blockInfo = (StockBlockInfo) msg.obj;
                        if (blockInfo != null && blockInfo.blockType == queryCode) {
                            if (blockInfo.blocks != null && blockInfo.blocks.size() != 0) {
                                selectedType = buildType(blockInfo.blocks.get(0));
                                buildCombinations(selectedType);
                            }
                        }
                    }
                }
                break;
            // what 102 is deliberately left out of the default branch, so the progress bar stays
            // as it is.
            case 102:
                break;

            // Any other reply type ends the loading state.
            default:
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Each return to the foreground re-queries holdings, but only while the trade login flag is
     * set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (app.isTradeLogin) {
            refresh();
        }
    }

    /**
     * Showing the fragment again re-queries under the same login condition; hiding it does nothing
     * extra.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.logInfo(TAG, "hidden:" + hidden);

        if (!hidden && app.isTradeLogin) {
            refresh();
        }
    }

    /**
     * Clears and refills holdings and quoteList in step, one PositionInfo and one StockInfo per
     * table row, then asks the quote connection for the fields listed below. The reply arrives in
     * messageHandler as what 100 and arg1 36, which in turn triggers buildCombinations.
     */
    public void parseHoldings(RecordTable recordTable) {
        holdings.clear();
        quoteList.clear();

        int nRow = recordTable.getRowCount();
        for (int row = 0; row < nRow; row++) {
            // The getters read the current row, so the cursor must be moved before any field is
            // read.
            recordTable.moveToRow(row);
            //持仓记录
            PositionInfo stockHolding = new PositionInfo();
            stockHolding.marketType = recordTable.getInt(22);
            stockHolding.exchangeCode = recordTable.getString(190);
            stockHolding.name = recordTable.getString(737);
            stockHolding.code = recordTable.getString(736);
            stockHolding.contractId = recordTable.getString(1752);
            stockHolding.quantity = recordTable.getString(212);
            stockHolding.availableQuantity = recordTable.getString(198);
            stockHolding.isHolding = true;
            stockHolding.costPrice = recordTable.getString(1753);
            stockHolding.optionType = recordTable.getString(1704);
            stockHolding.coveredFlag = recordTable.getInt(1751);
            stockHolding.openPrice = recordTable.getString(1754);
            stockHolding.costAmount = recordTable.getString(287);
            stockHolding.frozenQuantity = recordTable.getString(264);
            stockHolding.closableQuantity = recordTable.getString(285);
            stockHolding.marginAmount = recordTable.getString(1755);
            stockHolding.latestPrice = recordTable.getString(192);
            stockHolding.todayQuantity = recordTable.getString(288);
            stockHolding.positionSide = recordTable.getInt(1032);
            stockHolding.currentPrice = recordTable.getString(192);
            stockHolding.openQuantity = recordTable.getString(263);
            // Any exception while reading field 2091 is printed, extraInfo stays unset, and the
            // row is still kept.
            try {
                stockHolding.extraInfo = recordTable.getString(2091);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //设置列数据
            for (int key : columnKeys) {
                // Fills the per-column values keyed by the configured field keys, trimmed, for the
                // adapter's dynamic columns.
                stockHolding.columnValues.put(key, recordTable.getString(key).trim());
            }
            holdings.add(stockHolding);

            // build quote
            StockInfo item = new StockInfo();
            item.code = stockHolding.code; // 证券代码
            // 按持仓的市场类型设置行情市场
            item.market = (byte) (stockHolding.marketType == 1 ? 18 : 19);
            quoteList.add(item);
        }

        // Fixed quote field ids sent with the request, in this order.
        List<Integer> fieldList = new ArrayList<>();
        fieldList.add(10);
        fieldList.add(32);
        fieldList.add(19);
        fieldList.add(188);
        fieldList.add(5);
        fieldList.add(72);
        fieldList.add(73);
        fieldList.add(163);
        fieldList.add(160);
        fieldList.add(189);

        //获取持仓报价
        app.mHqNet.setHandler(messageHandler);
        QuoteRequests.requestCmd36(app.mHqNet, quoteList, fieldList);
    }

    @Override
    public void onEvent(IndexedValue event) {
        super.onEvent(event);
        if (event.getIndex() == 3) {
            if (event.getValue() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getValue())) {
                if (app.isTradeLogin && resumed) {
                    refresh();
                }
            }
        }
    }

    /**
     * Holds no state of its own; every refresh is a full holdings query that ends in a rebuild of
     * the rows.
     */
    private void refresh() {
        queryHoldings();
    }

    /**
     * Requests stock info for one holding with the account credentials, code, name, holder account
     * and tradeFlag. The reply comes back as a TradeEvent with arg1 1 and is forwarded to
     * handleMessage2.
     */
    private void sendItemRequest(PositionInfo info) {
        StockFields fields = new StockFields();
        fields.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        fields.password = app.qqAccountInfo.basicInfo.tradePassword;
        // 1 and 2 pass through, 18 maps to 1 and 19 maps to 2. Any other value leaves market
        // unset.
        if (info.marketType == 1 || info.marketType == 2) {
            fields.market = info.marketType;
        } else if (info.marketType == 18) {
            fields.market = 1;
        } else if (info.marketType == 19) {
            fields.market = 2;
        }
        fields.holderAccount = info.exchangeCode;
        fields.optionCode = info.code;
        fields.optionName = info.name;
        fields.costPrice = info.tradeFlag;

        app.mTradeqqNet.queryStockInfo(fields);
    }

    /**
     * Shows the progress bar and sends request 254 with the account credentials on the trade
     * connection, with handler as its receiver. Exceptions are printed and the method returns.
     */
    public void queryHoldings() {
        try {
            DebugLog.logInfo(TAG, "[16,8] 个股持仓查询");
            progressBar.setVisibility(View.VISIBLE);
            app.mTradeqqNet.setHandler(handler);
            StatusRequest info = new StatusRequest();
            info.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
            info.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
            app.mTradeqqNet.sendRequest254(info);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the declaration from the item's legs: the market comes from the first leg, and the
     * second leg's code and side are set only for two-leg rows. comboId is sent empty, and number
     * is passed on unchanged as the order count.
     */
    private void sendGroupDeposit(CombinationItem item, String number) {
        GroupDepositBean info = new GroupDepositBean();
        info.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        info.password = app.qqAccountInfo.basicInfo.tradePassword;
        info.market = item.firstLeg.marketType;
        info.comboCode = item.typeCode;
        info.comboId = "";
        info.type = item.businessType;
        info.legCode1 = item.firstLeg.code;
        info.legDirect1 = item.firstLeg.positionSide;
        if (item.secondLeg != null) {
            info.legCode2 = item.secondLeg.code;
            info.legDirect2 = item.secondLeg.positionSide;
        }
        info.orderCount = number;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.submitGroupDeposit(info);
        DebugLog.logInfo(info.toString());
    }

    /**
     * The dialog shows item, but confirming submits selectedItem. Both shown callers pass
     * selectedItem, so the two refer to the same row.
     */
    public void showDepositDialog(CombinationItem item) {
        GroupDepositDialog dialog = GroupDepositDialog.newInstance(item);
        dialog.setOnConfirmListener(new GroupDepositDialog.OnConfirmListener() {
            @Override
            public void onConfirm(String number) {
                sendGroupDeposit(selectedItem, number);
            }
        });
        dialog.show(getFragmentManager(), "GroupDepositDialog");
    }

    // #region CombinationFragment_EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent event) {
        // Runs on the main thread per the Subscribe annotation. Events with request code 115 or 1
        // are repackaged as a Message with what, arg1, arg2 and obj copied over, so they take the
        // same path through handleMessage2 as other replies.
        event.logEvent();
        int receiveCode = event.getWhat();
        int requestCode = event.getArg1();
        int errorNumber = event.getArg2();

        if (requestCode == 115 || (requestCode == 1)) {
            Message msg = new Message();
            msg.arg1 = requestCode;
            msg.arg2 = errorNumber;
            msg.obj = event.getData();
            msg.what = receiveCode;
            handleMessage2(msg);
        }
    }

    // #endregion

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Receives quote-connection replies. what -100, 102 and 106 end the loading state, and what
     * 100 with arg1 36 merges quote data into holdings and rebuilds the rows.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case -100:
                case 102:
                case 106:
                    progressBar.setVisibility(View.GONE);
                    break;
                case 100:
                    if (msg.arg1 == 36) {
                        // For arg1 36 the payload is the quote list, cast without a check.
                        List<StockInfo> quotes = (List<StockInfo>) msg.obj;
                        for (StockInfo quote : quotes) {
                            // Each quote is compared with every holding, so all holdings sharing a
                            // code get the same prices.
                            for (int i = 0; i < holdings.size(); i++) {
                                PositionInfo info = holdings.get(i);
                                if (TextUtils.equals(quote.code, info.code)) {
                                    // 持仓价格为空时用行情价格赋值
                                    if (info.latestPrice == null || StringUtils.isEmpty(info.latestPrice)) {
                                        if (quote.nowPrice != 0) {
                                            info.latestPrice = DecimalUtils.formatFloatScaled((float) quote.nowPrice, (int) quote.decimals, (int) quote.decimals);
                                        } else {
                                            info.latestPrice = DecimalUtils.formatFloatScaled((float) quote.closePrice, (int) quote.decimals, (int) quote.decimals);
                                        }
                                    }
                                    // Prices are formatted with the quote's decimals count, and
                                    // the resulting strings are what matchPriceOrder and the
                                    // margin formulas parse.
                                    info.bidPrice = DecimalUtils.formatFloatScaled((float) quote.bidPrice, (int) quote.decimals, (int) quote.decimals);
                                    info.askPrice = DecimalUtils.formatFloatScaled((float) quote.askPrice, (int) quote.decimals, (int) quote.decimals);
                                    info.referencePrice = DecimalUtils.formatFloatScaled((float) quote.referencePrice, (int) quote.decimals, (int) quote.decimals);
                                    info.strikePrice = DecimalUtils.formatFloatScaled((float) quote.strikePrice, (int) quote.decimals, (int) quote.decimals);
                                    // contractUnit is narrowed to short; matchStrike compares it,
                                    // and the spread and straddle margins multiply by it.
                                    info.contractUnit = quote.contractUnit.shortValue();
                                    // Stored as the text of the quote's numeric expiry, which
                                    // matchExpiry compares for exact equality.
                                    info.expiryDate = String.valueOf(quote.expiryDate);

                                    SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
                                    // Days between the expiry and today, computed by DateUtils.
                                    info.daysToExpiry = DateUtils.daysBetween(String.valueOf(quote.expiryDate), DateUtils.getToday());
                                }
                            }
                        }

                        // Holdings still missing an underlying name take it from the first menu
                        // entry whose stockCode equals the holding's underlyingCode.
                        for (PositionInfo info : holdings) {
                            if (TextUtils.isEmpty(info.underlyingName) && tradeMenu != null) {
                                for (StockQuoteItem item : tradeMenu.quotes) {
                                    if (TextUtils.equals(item.stockCode, info.underlyingCode)) {
                                        info.underlyingName = item.stockName;
                                        break;
                                    }
                                }
                            }
                        }
                        // Rebuilds with the current type; a null selectedType makes this a no-op.
                        buildCombinations(selectedType);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Tapping the cell that is already selected does nothing. Otherwise the highlight moves, the
     * grid repaints, and the rows are rebuilt for the new type from the holdings already loaded,
     * with no new query.
     */
    private AdapterView.OnItemClickListener typeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (selectedTypeIndex != position) {
                if (typeList != null && typeList.size() > 0) {
                    selectedTypeIndex = position;

                    typeAdapter.notifyDataSetChanged();
                    selectedType = typeList.get(position);
                    buildCombinations(selectedType);
                }
            }
        }
    };
    /**
     * Block type that a 115 reply must carry before its first block becomes the selected type.
     */
    public static int queryCode = 106;

    /**
     * Registers a row scroll view and aligns it with the last registered view. If that view sits
     * at scrollX 120, the new one is scrolled to 120 in a post, so the scroll runs after layout.
     * At 0 nothing is posted.
     */
    public void addScrollView(final HScrollViewZHSB scrollView) {

        if (!scrollViews.isEmpty()) {
            int size = scrollViews.size();
            final int scrollX = scrollViews.get(size - 1).getScrollX();
            if (scrollX != 0) {
                groupListView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }

        this.scrollViews.add(scrollView);
        scrollView.setViews(scrollViews, this);
    }

    /**
     * Rebuilds displayItems for type from holdings. Holdings with positionSide 0 go to listA and
     * those with positionSide 1 to listB, limited to the market group named by filterType (18 or 1
     * selects marketType 18 or 1; 19 or 2 selects 19 or 2). Two-leg types pair holdings across the
     * chosen lists, and one-leg types take each holding of one list.
     */
    public void buildCombinations(CombinationType type) {
        if (type == null) {
            return;
        }

        // 每次build时初始化displayItems
        displayItems.clear();

        // positionSide为0的持仓
        List<PositionInfo> listA = new ArrayList<>();
        // positionSide为1的持仓
        List<PositionInfo> listB = new ArrayList<>();

        // 根据filterType对holdings进行分割,保存到listA和listB
        for (PositionInfo holding : holdings) {
            // Empty, zero and negative quantities are dropped. A quantity that is not a number
            // makes parseDouble throw.
            if (TextUtils.isEmpty(holding.quantity) || Double.parseDouble(holding.quantity) <= 0) {
                continue;
            }
            // Sides other than 0 and 1 are dropped, and a filterType outside 18, 1, 19 and 2 drops
            // every holding.
            if (holding.positionSide == 0) {
                if (filterType == 18 || filterType == 1) {
                    if (holding.marketType == 18 || holding.marketType == 1) {
                        listA.add(holding);
                    }
                } else if (filterType == 19 || filterType == 2) {
                    if (holding.marketType == 19 || holding.marketType == 2) {
                        listA.add(holding);
                    }
                }
            } else if (holding.positionSide == 1) {
                if (filterType == 18 || filterType == 1) {
                    if (holding.marketType == 18 || holding.marketType == 1) {
                        listB.add(holding);
                    }
                } else if (filterType == 19 || filterType == 2) {
                    if (holding.marketType == 19 || holding.marketType == 2) {
                        listB.add(holding);
                    }
                }
            }
        }

        // leg1_Invest_type 2 means two legs. leg1_Lost picks the list for the first leg ("0"
        // listA, "1" listB), and the string leg2_Invest_type picks the list for the second in the
        // same way.
        if (type.leg1_Invest_type == 2) {
            List<PositionInfo> groupA = null;
            List<PositionInfo> groupB = null;
            if ("0".equals(type.leg1_Lost)) {
                groupA = listA;
            } else if ("1".equals(type.leg1_Lost)) {
                groupA = listB;
            }

            if ("0".equals(type.leg2_Invest_type)) {
                groupB = listA;
            } else if ("1".equals(type.leg2_Invest_type)) {
                groupB = listB;
            }

            // An unknown selector returns with displayItems already cleared but before the adapter
            // and progress bar are updated.
            if (null == groupA || null == groupB) {
                return;
            }

            // Every A item is tried against every B item. When both legs use the same list, a
            // holding meets itself and each other holding in both orders; the option-type check in
            // matchUnderlying is what limits a pair to one order.
            for (PositionInfo itemA : groupA) {
                if (itemA == null) {
                    continue;
                }
                if (StringUtils.isEmpty(itemA.quantity) || "0".equals(itemA.quantity)) {
                    continue;
                }

                for (PositionInfo itemB : groupB) {
                    if (itemB == null) {
                        continue;
                    }
                    if (StringUtils.isEmpty(itemB.quantity) || "0".equals(itemB.quantity)) {
                        continue;
                    }

                    matchPair(type, itemA, itemB);
                }
            }

        } else if (type.leg1_Invest_type == 1) {
            List<PositionInfo> group = null;
            if ("0".equals(type.leg1_Lost)) {
                group = listA;
            } else if ("1".equals(type.leg1_Lost)) {
                group = listB;
            }

            if (null == group) {
                return;
            }

            for (PositionInfo itemA : group) {
                if (itemA == null) {
                    continue;
                }
                if (StringUtils.isEmpty(itemA.quantity) || "0".equals(itemA.quantity)) {
                    continue;
                }

                addCombination(type, itemA, null);
            }
        }

        // Reached after the loops; the adapter receives the final sorted rows and loading ends.
        listAdapter.setItems(displayItems);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Start of the match chain. Each stage forwards the pair to the next only if its test passes,
     * and any failure drops the pair silently. The tests run in this order: same market, not
     * covered, option types, name prefix, expiry, contract unit, strike order, and finally
     * addCombination.
     */
    private void matchPair(CombinationType type, PositionInfo itemA, PositionInfo itemB) {
        if (type == null || itemA == null || itemB == null) {
            return;
        }

        matchTradeType(type, itemA, itemB);
    }

    private void matchTradeType(CombinationType type, PositionInfo itemA, PositionInfo itemB) {
        if (type == null || itemA == null || itemB == null) {
            return;
        }
        // Pairs are rejected unless marketType is equal.
        if (itemA.marketType == itemB.marketType) {
            matchNotClosed(type, itemA, itemB);
        }
    }

    private void matchNotClosed(CombinationType type, PositionInfo itemA, PositionInfo itemB) {
        if (type == null || itemA == null || itemB == null) {
            return;
        }
        // A pair is rejected if either holding has coveredFlag 1.
        if (itemA.coveredFlag != 1 && itemB.coveredFlag != 1) {
            matchUnderlying(type, itemA, itemB);
        }
    }

    private void matchUnderlying(CombinationType type, PositionInfo itemA, PositionInfo itemB) {
        if (type == null || itemA == null || itemB == null) {
            return;
        }

        // leg1_Strike and leg2_Strike hold the option type letters each leg must have, compared
        // with optionType in order. With "C" and "P", a put-then-call pair is rejected while
        // call-then-put passes.
        if (!StringUtils.isEmpty(itemA.optionType) && !StringUtils.isEmpty(itemB.optionType)
                && !StringUtils.isEmpty(type.leg1_Strike) && !StringUtils.isEmpty(type.leg2_Strike)) {
            if (TextUtils.equals(itemA.optionType, type.leg1_Strike)
                    && TextUtils.equals(itemB.optionType, type.leg2_Strike)) {
                matchContractPrefix(type, itemA, itemB);
            }
        }
    }

    /**
     * When legStuff1_A_Type is "S", both names must share the text before the first 购 or 沽, for
     * example "ABC购…" and "ABC沽…" share "ABC". A name with neither character yields an empty
     * prefix, and the pair is rejected.
     */
    private void matchContractPrefix(CombinationType type, PositionInfo itemA, PositionInfo itemB) {
        if (type == null || itemA == null || itemB == null) {
            return;
        }

        if (!StringUtils.isEmpty(type.legStuff1_A_Type) && TextUtils.equals(type.legStuff1_A_Type, "S")) {
            if (!StringUtils.isEmpty(itemA.name) && !StringUtils.isEmpty(itemB.name)) {
                String prefixA = "";
                String prefixB = "";

                if (itemA.name.contains("购")) {
                    int splitIndex = itemA.name.indexOf("购");
                    prefixA = itemA.name.substring(0, splitIndex);
                } else if (itemA.name.contains("沽")) {
                    int splitIndex = itemA.name.indexOf("沽");
                    prefixA = itemA.name.substring(0, splitIndex);
                }

                if (itemB.name.contains("购")) {
                    int splitIndex = itemB.name.indexOf("购");
                    prefixB = itemB.name.substring(0, splitIndex);
                } else if (itemB.name.contains("沽")) {
                    int splitIndex = itemB.name.indexOf("沽");
                    prefixB = itemB.name.substring(0, splitIndex);
                }

                if (!StringUtils.isEmpty(prefixA) && !StringUtils.isEmpty(prefixB)
                        && TextUtils.equals(prefixA, prefixB)) {
                    matchExpiry(type, itemA, itemB);
                }
            }
        } else {
            matchExpiry(type, itemA, itemB);
        }
    }

    private void matchExpiry(CombinationType type, PositionInfo itemA, PositionInfo itemB) {
        if (type == null || itemA == null || itemB == null) {
            return;
        }
        // When legStuff1_B_Type is "S", both expiry strings must be non-empty and equal; otherwise
        // the check is skipped.
        if (!StringUtils.isEmpty(type.legStuff1_B_Type) && TextUtils.equals(type.legStuff1_B_Type, "S")) {
            if (!StringUtils.isEmpty(itemA.expiryDate) && !StringUtils.isEmpty(itemB.expiryDate)) {
                if (TextUtils.equals(itemA.expiryDate, itemB.expiryDate)) {
                    matchStrike(type, itemA, itemB);
                }
            }
        } else {
            matchStrike(type, itemA, itemB);
        }
    }

    private void matchStrike(CombinationType type, PositionInfo itemA, PositionInfo itemB) {
        if (type == null || itemA == null || itemB == null) {
            return;
        }
        if (!StringUtils.isEmpty(type.legStuff1_C_Type) && TextUtils.equals(type.legStuff1_C_Type, "S")) {
            // When legStuff1_C_Type is "S", the two contractUnit values must be equal.
            if (itemA.contractUnit == itemB.contractUnit) {
                matchPriceOrder(type, itemA, itemB);
            }
        } else {
            matchPriceOrder(type, itemA, itemB);
        }
    }

    /**
     * Compares strikes by leg1_RiseFall and leg2_RiseFall. The pair 1/2 needs strikeA > strikeB,
     * 2/1 needs strikeA < strikeB, and 1/1 or 2/2 need exactly equal doubles; for example, 1/2
     * with strikes 2.6 and 2.5 is kept. Other code pairs add nothing, and an empty strike rejects
     * the pair.
     */
    private void matchPriceOrder(CombinationType type, PositionInfo itemA, PositionInfo itemB) {
        if (type == null || itemA == null || itemB == null) {
            return;
        }
        if (StringUtils.isEmpty(itemA.strikePrice) || StringUtils.isEmpty(itemB.strikePrice)) {
            return;
        }

        double strikeA = Double.parseDouble(itemA.strikePrice);
        double strikeB = Double.parseDouble(itemB.strikePrice);

        if (type.leg1_RiseFall == 1) {
            if (type.leg2_RiseFall == 2) {
                if (strikeA > strikeB) {
                    addCombination(type, itemA, itemB);
                }
            } else if (type.leg2_RiseFall == 1) {
                if (strikeA == strikeB) {
                    addCombination(type, itemA, itemB);
                }
            }
        } else if (type.leg1_RiseFall == 2) {
            if (type.leg2_RiseFall == 1) {
                if (strikeA < strikeB) {
                    addCombination(type, itemA, itemB);
                }
            } else if (type.leg2_RiseFall == 2) {
                if (strikeA == strikeB) {
                    addCombination(type, itemA, itemB);
                }
            }
        }
    }

    /**
     * Builds one row for type.id, fills quantity and margins per branch, then sets the legs and
     * name and adds it. Any branch that rejects the legs returns before adding. An id outside the
     * eight handled still adds a row that has only the legs, type, business fields and name set.
     */
    private void addCombination(CombinationType type, PositionInfo itemA, PositionInfo itemB) {
        if (type == null) {
            return;
        }

        CombinationItem order = new CombinationItem();
        if ("CNSJC".equals(type.id)) {
            // 认购牛市价差
            if (itemA == null || itemB == null) {
                return;
            }
            if (!TextUtils.equals(itemA.optionType, "C") || !TextUtils.equals(itemB.optionType, "C")) {
                return;
            }
            PositionInfo buyItem = null;
            PositionInfo sellItem = null;
            // positionSide 1 fills buyItem and 0 fills sellItem. Two legs on the same side leave
            // one of them null, and the pair is rejected.
            if (itemA.positionSide == 1) {
                buyItem = itemA;
            } else if (itemA.positionSide == 0) {
                sellItem = itemA;
            }
            if (itemB.positionSide == 1) {
                buyItem = itemB;
            } else if (itemB.positionSide == 0) {
                sellItem = itemB;
            }
            if (buyItem == null || sellItem == null) {
                return;
            }
            // Quantity is the smaller leg quantity without decimals, e.g. 5 and 3 give 3.
            order.quantity = DecimalUtils.stripDecimal(DecimalUtils.minOf(itemA.quantity, itemB.quantity));
            order.maxQuantity = DecimalUtils.stripDecimal(DecimalUtils.minOf(itemA.quantity, itemB.quantity));
            order.combinedMargin = "0";
            // Released margin is the positionSide-1 leg's per-unit margin at scale 2, and the
            // total is that times quantity. marginAmount 3000 over 5 gives 600, and with quantity
            // 3 the total is 1800.
            order.releasedMargin = DecimalUtils.divideStrings(buyItem.marginAmount, buyItem.quantity, 2);
            order.totalReleasedMargin = DecimalUtils.multiplyFormatted(order.releasedMargin, order.quantity, 2);
            order.hasCombinedMargin = false;
            order.hasReleasedMargin = true;
        } else if ("CXSJC".equals(type.id)) {
            // 认购熊市价差
            if (itemA == null || itemB == null) {
                return;
            }
            if (!TextUtils.equals(itemA.optionType, "C") || !TextUtils.equals(itemB.optionType, "C")) {
                return;
            }
            PositionInfo buyItem = null;
            PositionInfo sellItem = null;
            if (itemA.positionSide == 1) {
                buyItem = itemA;
            } else if (itemA.positionSide == 0) {
                sellItem = itemA;
            }
            if (itemB.positionSide == 1) {
                buyItem = itemB;
            } else if (itemB.positionSide == 0) {
                sellItem = itemB;
            }
            if (buyItem == null || sellItem == null) {
                return;
            }
            order.quantity = DecimalUtils.stripDecimal(DecimalUtils.minOf(sellItem.quantity, buyItem.quantity));
            order.maxQuantity = DecimalUtils.stripDecimal(DecimalUtils.minOf(itemA.quantity, itemB.quantity));
            // Combined margin is (sell strike − buy strike) × the buy leg's contractUnit, e.g.
            // (2.6 − 2.5) × 10000 = 1000. Released is the buy leg's per-unit margin minus that, so
            // 3000 − 1000 = 2000, and ×3 gives 6000 in total.
            order.combinedMargin = DecimalUtils.multiplyFormatted(DecimalUtils.subtractStrings(sellItem.strikePrice, buyItem.strikePrice), String.valueOf(buyItem.contractUnit), 2);
            order.releasedMargin = DecimalUtils.subtractStrings(DecimalUtils.divideStrings(buyItem.marginAmount, buyItem.quantity, 2), order.combinedMargin);
            order.totalReleasedMargin = DecimalUtils.multiplyFormatted(order.releasedMargin, order.quantity, 2);
            order.hasCombinedMargin = true;
            order.hasReleasedMargin = true;
        } else if ("PNSJC".equals(type.id)) {
            // 认沽牛市价差
            if (itemA == null || itemB == null) {
                return;
            }
            if (!TextUtils.equals(itemA.optionType, "P") || !TextUtils.equals(itemB.optionType, "P")) {
                return;
            }
            PositionInfo buyItem = null;
            PositionInfo sellItem = null;
            if (itemA.positionSide == 1) {
                buyItem = itemA;
            } else if (itemA.positionSide == 0) {
                sellItem = itemA;
            }
            if (itemB.positionSide == 1) {
                buyItem = itemB;
            } else if (itemB.positionSide == 0) {
                sellItem = itemB;
            }
            if (buyItem == null || sellItem == null) {
                return;
            }
            order.quantity = DecimalUtils.stripDecimal(DecimalUtils.minOf(sellItem.quantity, buyItem.quantity));
            order.maxQuantity = DecimalUtils.stripDecimal(DecimalUtils.minOf(itemA.quantity, itemB.quantity));
            // Same as the previous branch with the strike difference reversed: (buy strike − sell
            // strike) × the buy leg's contractUnit.
            order.combinedMargin = DecimalUtils.multiplyFormatted(DecimalUtils.subtractStrings(buyItem.strikePrice, sellItem.strikePrice), "" + buyItem.contractUnit, 2);
            order.releasedMargin = DecimalUtils.subtractStrings(DecimalUtils.divideStrings(buyItem.marginAmount, buyItem.quantity, 2), order.combinedMargin);
            order.totalReleasedMargin = DecimalUtils.multiplyFormatted(order.releasedMargin, order.quantity, 2);
            order.hasCombinedMargin = true;
            order.hasReleasedMargin = true;
        } else if ("PXSJC".equals(type.id)) {
            // 认沽熊市价差
            if (itemA == null || itemB == null) {
                return;
            }
            if (!TextUtils.equals(itemA.optionType, "P") || !TextUtils.equals(itemB.optionType, "P")) {
                return;
            }
            // Only the positionSide-1 leg is located, with itemA checked before itemB. The margin
            // then follows the CNSJC branch, with combined margin 0.
            PositionInfo buyItem = null;
            if (itemA.positionSide == 1) {
                buyItem = itemA;
            } else if (itemB.positionSide == 1) {
                buyItem = itemB;
            }
            if (buyItem == null) {
                return;
            }
            order.quantity = DecimalUtils.stripDecimal(DecimalUtils.minOf(itemA.quantity, itemB.quantity));
            order.maxQuantity = DecimalUtils.stripDecimal(DecimalUtils.minOf(itemA.quantity, itemB.quantity));
            order.combinedMargin = "0";
            order.releasedMargin = DecimalUtils.divideStrings(buyItem.marginAmount, buyItem.quantity, 2);
            order.totalReleasedMargin = DecimalUtils.multiplyFormatted(order.releasedMargin, order.quantity, 2);
            order.hasCombinedMargin = false;
            order.hasReleasedMargin = true;
        } else if ("KS".equals(type.id)) {
            // 跨式空头
            if (itemA == null || itemB == null) {
                return;
            }
            // Both legs must have positionSide 1, and one must be "C" and the other "P"; two calls
            // or two puts are rejected.
            if (itemA.positionSide != 1 || itemB.positionSide != 1) {
                return;
            }
            PositionInfo callItem = null;
            PositionInfo putItem = null;
            if (TextUtils.equals(itemA.optionType, "C")) {
                callItem = itemA;
            } else if (TextUtils.equals(itemA.optionType, "P")) {
                putItem = itemA;
            }
            if (TextUtils.equals(itemB.optionType, "C")) {
                callItem = itemB;
            } else if (TextUtils.equals(itemB.optionType, "P")) {
                putItem = itemB;
            }
            if (callItem == null || putItem == null) {
                return;
            }
            order.quantity = DecimalUtils.stripDecimal(DecimalUtils.minOf(itemA.quantity, itemB.quantity));
            order.maxQuantity = DecimalUtils.stripDecimal(DecimalUtils.minOf(itemA.quantity, itemB.quantity));
            // Per-unit margin of each leg, left at 0 when its quantity is not positive.
            double rateA = 0.0d;
            double rankSumA = Double.parseDouble(itemA.marginAmount);
            double rankCountA = Double.parseDouble(itemA.quantity);
            if (rankCountA > 0) {
                rateA = rankSumA / rankCountA;
            }
            double rateB = 0.0d;
            double rankSumB = Double.parseDouble(itemB.marginAmount);
            double rankCountB = Double.parseDouble(itemB.quantity);
            if (rankCountB > 0) {
                rateB = rankSumB / rankCountB;
            }
            double marginPricePerUnit;
            // Equal rates take the larger referencePrice; otherwise the referencePrice of the leg
            // with the lower rate is used.
            if (rateA == rateB) {
                marginPricePerUnit = Double.parseDouble(DecimalUtils.maxOf(itemA.referencePrice, itemB.referencePrice));
            } else if (rateA > rateB) {
                marginPricePerUnit = Double.parseDouble(itemB.referencePrice);
            } else {
                marginPricePerUnit = Double.parseDouble(itemA.referencePrice);
            }
            // Combined margin is the higher rate plus that price × itemA.contractUnit, and
            // released margin is both rates minus the combined margin. Rates 3000 and 2500 with
            // price 0.05 and unit 10000 give 3000 + 500 = 3500 combined and 5500 − 3500 = 2000
            // released.
            order.combinedMargin = DecimalUtils.addToString(String.valueOf(Math.max(rateA, rateB)), String.valueOf(marginPricePerUnit * itemA.contractUnit), 2);
            order.releasedMargin = DecimalUtils.addToString(String.valueOf(rateA + rateB - (Math.max(rateA, rateB) + marginPricePerUnit * itemA.contractUnit)), "0", 2);
            order.totalReleasedMargin = DecimalUtils.multiplyFormatted(order.releasedMargin, order.quantity, 2);
            order.hasCombinedMargin = true;
            order.hasReleasedMargin = true;
        } else if ("KKS".equals(type.id)) {
            // 宽跨式空头
            if (itemA == null || itemB == null) {
                return;
            }
            // Applies the leg checks and formulas of the KS branch above, so identical inputs give
            // identical margins.
            if (itemA.positionSide != 1 || itemB.positionSide != 1) {
                return;
            }
            PositionInfo callItem = null;
            PositionInfo putItem = null;
            if (TextUtils.equals(itemA.optionType, "C")) {
                callItem = itemA;
            } else if (TextUtils.equals(itemA.optionType, "P")) {
                putItem = itemA;
            }
            if (TextUtils.equals(itemB.optionType, "C")) {
                callItem = itemB;
            } else if (TextUtils.equals(itemB.optionType, "P")) {
                putItem = itemB;
            }
            if (callItem == null || putItem == null) {
                return;
            }
            order.quantity = DecimalUtils.stripDecimal(DecimalUtils.minOf(itemA.quantity, itemB.quantity));
            order.maxQuantity = DecimalUtils.stripDecimal(DecimalUtils.minOf(itemA.quantity, itemB.quantity));
            // Rates, price choice and both margins follow the KS formulas line for line.
            double rateA = 0.0d;
            double rankSumA = Double.parseDouble(itemA.marginAmount);
            double rankCountA = Double.parseDouble(itemA.quantity);
            if (rankCountA > 0) {
                rateA = rankSumA / rankCountA;
            }
            double rateB = 0.0d;
            double rankSumB = Double.parseDouble(itemB.marginAmount);
            double rankCountB = Double.parseDouble(itemB.quantity);
            if (rankCountB > 0) {
                rateB = rankSumB / rankCountB;
            }
            double marginPricePerUnit;
            if (rateA == rateB) {
                marginPricePerUnit = Double.parseDouble(DecimalUtils.maxOf(itemA.referencePrice, itemB.referencePrice));
            } else if (rateA > rateB) {
                marginPricePerUnit = Double.parseDouble(itemB.referencePrice);
            } else {
                marginPricePerUnit = Double.parseDouble(itemA.referencePrice);
            }
            order.combinedMargin = DecimalUtils.addToString(String.valueOf(Math.max(rateA, rateB)), String.valueOf(marginPricePerUnit * itemA.contractUnit), 2);
            order.releasedMargin = DecimalUtils.addToString(String.valueOf(rateA + rateB - (Math.max(rateA, rateB) + marginPricePerUnit * itemA.contractUnit)), "0", 2);
            order.totalReleasedMargin = DecimalUtils.multiplyFormatted(order.releasedMargin, order.quantity, 2);
            order.hasCombinedMargin = true;
            order.hasReleasedMargin = true;
        } else if ("ZBD".equals(type.id)) {
            // 普通转备兑
            if (itemA == null) {
                return;
            }
            if (itemA.coveredFlag != 0) {
                return;
            }
            if (itemA.positionSide != 1) {
                return;
            }
            if (!TextUtils.equals(itemA.optionType, "C")) {
                return;
            }
            order.quantity = itemA.quantity;
            order.maxQuantity = itemA.quantity;
            order.combinedMargin = "0";
            order.releasedMargin = DecimalUtils.divideStrings(itemA.marginAmount, itemA.quantity, 2);
            order.totalReleasedMargin = DecimalUtils.multiplyFormatted(order.releasedMargin, order.quantity, 2);
            order.hasCombinedMargin = false;
            order.hasReleasedMargin = true;
        } else if ("ZXJ".equals(type.id)) {
            // 备兑转普通
            if (itemA == null) {
                return;
            }
            if (itemA.coveredFlag != 1) {
                return;
            }
            if (itemA.positionSide != 1) {
                return;
            }
            if (!TextUtils.equals(itemA.optionType, "C")) {
                return;
            }
            order.quantity = itemA.quantity;
            order.maxQuantity = itemA.quantity;
            if (Double.parseDouble(itemA.marginAmount) > 0 && Double.parseDouble(itemA.quantity) > 0) {
                order.combinedMargin = DecimalUtils.divideStrings(itemA.marginAmount, itemA.quantity, 2);
            } else {
                order.combinedMargin = itemA.unitMargin;
            }
            order.releasedMargin = "0";
            order.totalReleasedMargin = "0";
            order.hasCombinedMargin = true;
            order.hasReleasedMargin = false;
        }

        // 构建CombinationItem
        order.firstLeg = itemA;
        // Null for one-leg types; sendGroupDeposit then leaves the second-leg fields unset.
        order.secondLeg = itemB;
        order.typeCode = type.id;
        order.typeName = type.name;
        // Business type 45 is sent as the declaration type by sendGroupDeposit.
        order.businessType = 45;
        order.businessName = "组合申报";
        // Display name is the text before 购 or 沽 in each leg name. Equal prefixes show once,
        // otherwise both are joined with a space, so a one-leg "ABC" row reads "ABC " with a
        // trailing space. The row is then added, the whole list is re-sorted by CombinationItem's
        // natural order, and it is pushed to the adapter on each add.
        String nameA = "";
        String nameB = "";
        if (itemA != null && !StringUtils.isEmpty(itemA.name)) {
            if (itemA.name.contains("购")) {
                int splitIndex = itemA.name.indexOf("购");
                nameA = itemA.name.substring(0, splitIndex);
            } else if (itemA.name.contains("沽")) {
                int splitIndex = itemA.name.indexOf("沽");
                nameA = itemA.name.substring(0, splitIndex);
            }
        }
        if (itemB != null && !StringUtils.isEmpty(itemB.name)) {
            if (itemB.name.contains("购")) {
                int splitIndex = itemB.name.indexOf("购");
                nameB = itemB.name.substring(0, splitIndex);
            } else if (itemB.name.contains("沽")) {
                int splitIndex = itemB.name.indexOf("沽");
                nameB = itemB.name.substring(0, splitIndex);
            }
        }
        order.name = TextUtils.equals(nameA, nameB) ? nameA : nameA + " " + nameB;

        // 在displayItems中添加CombinationItem
        displayItems.add(order);
        // 排序
        Collections.sort(displayItems);
        // 刷新UI,将displayItems显示在listview上
        listAdapter.setItems(displayItems);
    }

    @Override
    public void onItemClick2(final CombinationItem item, int position, View view) {
        // Resets the pending state for the new tap.
        selectedItem = item;
        backupItem = null;
        pendingItem = null;

        if (item != null) {
            // ZXJ waits for the stock-info reply on its first leg, which then opens the dialog;
            // every other type opens it at once. A ZXJ row without a first leg opens nothing.
            if (item != null && !StringUtils.isEmpty(item.typeCode) && TextUtils.equals("ZXJ", item.typeCode)) {
                // 备兑转普通需先查询持仓合约信息,返回后再弹出申报框
                if (item != null && item.firstLeg != null) {
                    pendingItem = item.firstLeg;
                    pendingCount = 1;
                    sendItemRequest(pendingItem);
                }
            } else {
                showDepositDialog(selectedItem);
            }
        }
    }

    /**
     * Sets the name of the given type from its id and returns the same object. Each label matches
     * the branch comment in addCombination, and an unknown id gets an empty name.
     */
    private CombinationType buildType(CombinationType type) {
        String label = "";
        switch (type.id) {
            case "CNSJC":
                label = "认购牛市价差";
                break;
            case "CXSJC":
                label = "认购熊市价差";
                break;
            case "PNSJC":
                label = "认沽牛市价差";
                break;
            case "PXSJC":
                label = "认沽熊市价差";
                break;
            case "KS":
                label = "跨式空头";
                break;
            case "KKS":
                label = "宽跨式空头";
                break;
            case "ZBD":
                label = "普通转备兑";
                break;
            case "ZXJ":
                label = "备兑转普通";
                break;
            default:
                break;
        }
        type.name = label;
        return type;
    }
}

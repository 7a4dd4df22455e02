/*
 * Options order-entry screen: it shows one contract's five-level book, last price and limit
 * prices, lets the user pick a price kind and a hand count, and sends open or close orders, with
 * four child query pages switched by a tab bar below. Quote and trade replies come back through
 * handleMessage2, which updates the shared quote, the level table, the three-key prices, the
 * account figures and the max-volume labels, or forwards query replies to the visible child. The
 * price text is the hub of the price state: each change runs priceTextWatcher, which sets
 * priceKind, priceMode, fokFlag and priceType, and the steppers, submitOrder and placeOrder read
 * these later. An order runs confirmOrder, then an optional risk dialog, then submitOrder, which
 * fixes side, open/close and covered flags and builds the confirmation text, then placeOrder,
 * which may split it into batches. refreshAccount restores the saved contract and resubscribes
 * quotes and trade data whenever the page becomes active.
 */
package com.sellalia.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StringResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.ChooseContractActivity;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.IClickCallBack;
import com.sellalia.app.IndexedValue;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.ContractOrder;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.bean.TableCell;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.OrderConfirmDialog;
import com.sellalia.view.PricePopupWindow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 期权 界面
 */
public class OrderOptionsFragment extends BaseFragment implements SubMainActivity.RefreshListener, PositionsFragment.PositionListener {

    private LinearLayout contractLayout;
    private EditText handEdit;
    private TextView contractNameView;
    private TextView priceView;
    private LinearLayout priceAddLayout;
    private LinearLayout priceDelLayout;
    private TextView handAddView;
    private TextView handDelView;
    private TextView delUnitView;
    private TextView addUnitView;
    private TextView nowPriceView;
    private TextView changeRateView;
    private TextView buyNumView;
    private TextView sellNumView;
    /**
     * Visible only while the price text is a known kind; its state sets fokFlag for a numeric
     * price and adds or drops the "F" suffix on the named kinds.
     */
    private CheckBox fokCheckBox;
    private ListView fiveListView;
    private TextView priceUpView;
    private TextView priceDownView;
    private LinearLayout order1Layout;
    private LinearLayout order2Layout;
    private LinearLayout order3Layout;
    private LinearLayout threeKeyLayout;
    /**
     * buyPriceView and sellPriceView show the three-key buy and sell prices; submitOrder reads the
     * order price back from one of them and queryMaxVolume sends them as the entrust price.
     */
    private TextView buyPriceView;
    private TextView buyNameView;
    private TextView sellPriceView;
    private TextView coveredLabelView;
    /**
     * Shows the close price for the selected position, or "无仓位" whenever positionSide is 0.
     */
    private TextView positionPriceView;
    private TextView actionLabelView;
    private LinearLayout traditionalLayout;
    private Button kcButton;
    private Button pcButton;
    private Button traditionalBuyButton;
    private Button traditionalSellButton;
    private CheckBox coveredCheckBox;

    private static final String TAG = OrderOptionsFragment.class.getSimpleName();

    private int handCount = 1;// 手数输入框的值
    private StockInfo quote;
    /**
     * Price text last set by priceTextWatcher or the steppers, then overwritten by submitOrder
     * from the buy or sell view; placeOrder sends it only when isNumeric accepts it.
     */
    private String priceText = "";
    /**
     * Raw price text as last typed or chosen; the steppers compare it exactly, and submitOrder
     * tests it with isNumeric to label the order as a limit price or a named kind.
     */
    private String priceType = "";
    /**
     * True for the four named kinds (matched with contains, so their "F" variants count too) and
     * for numeric text; it decides whether the FOK checkbox is shown and whether that checkbox has
     * any effect.
     */
    private boolean priceTypeKnown = false;
    /**
     * Ten rows, five ask rows then five bid rows; the adapter draws a divider only under row index
     * 4, which sits between the last ask row and the first bid row.
     */
    private final List<TableCell> fiveQuotes = new ArrayList<>();
    private MultiItemAdapter<TableCell> fiveAdapter;

    /**
     * Formatted limit-up, limit-down and last price cells from the latest fillPriceLevels; they
     * stay null until the first quote arrives, so the quick-price taps ignore clicks before then.
     */
    private CellValue upPriceInfo;
    private CellValue downPriceInfo;
    private CellValue nowPriceInfo;

    // 父标签页参数
    private RadioGroup tabGroup;
    private ImageView cursorView;
    private int tabIndex = 0;
    /**
     * -1 means no child is shown yet; TabSwitchListener then skips the hide step, and
     * handleMessage2 indexes childFragments with this value, so a tab has to be selected before
     * forwarded replies arrive.
     */
    private int currentTab = -1; // 当前标签页
    private int tabWidth = 0; // 标签页宽度
    private final String[] tabTitles = {"持仓", "撤单", "委托", "成交"};

    // 逻辑参数
    private String contractName = ""; // 合约名称
    private String contractCode = ""; // 合约代码
    /**
     * orderSide (1 buy, 2 sell) and offsetFlag (1 open, 2 close) are set only in submitOrder and
     * read by placeOrder, so every order must pass through submitOrder first.
     */
    private int orderSide = 1; // 买卖类型
    private int offsetFlag = 1; // 开平类型
    /**
     * Quote market passed to requestCmd10 and to the price popup; onPositionChanged sets 18 for
     * exchangeType 1 and 19 otherwise.
     */
    private int marketType = 18; // 合约市场类型
    private int exchangeType = 0; // 合约交易市场
    /**
     * Stays empty until a contract yields an account; while empty, queryMaxVolume only clears its
     * two labels instead of querying.
     */
    private String stockAccount = ""; // 交易市场对应的股东账号
    private boolean coveredOrder = false; // 备兑标识
    /**
     * Holds the selected position's coveredFlag and is reset to 0 on each selection; the value 1
     * makes the close labels read "平备兑仓" and makes close orders covered in submitOrder.
     */
    private int positionCount = 0;

    private int brokerCode;

    private List<OrderStatusInfo> hyInfos = new ArrayList<>();
    // 价格参数
    private int priceKind = 1; // 价格类型
    private int fokFlag = 0; // 价格FOK标志 0:普通委托 1:FOK委托
    /**
     * Also -1, which every new price text sets first and which market kinds and numeric input
     * keep; updateOrderPrices then returns at once, so quote pushes leave the shown prices alone.
     */
    private int priceMode = 0; // 显示价格类型 0:对手 1:挂单 2:涨停 3:跌停 4:最新
    private boolean priceFromInput = false; // 价格来自于用户输入
    /**
     * The same value is handed to confirmOrder by the third three-key button, so 3 and 4 double as
     * the buy-close and sell-close order codes.
     */
    private int positionSide = 0; // 持仓价类型 0:无仓位 3:买平 4:卖平

    // UI参数
    private boolean openMode = true;
    private String unitDeposit = "";
    private final List<String> assetTitles = new ArrayList<>();
    private final List<String> assetValues = new ArrayList<>();
    private final List<Integer> assetKeys = new ArrayList<>();

    /**
     * Tells handleMessage2 whether a 212 reply answers the buy query; the buy reply fires the sell
     * query and clears the flag, so the two labels fill in that order.
     */
    private boolean buyFirst = true;
    /**
     * When true, the next refreshAccount resets to tab 0 once and clears it; onActivityResult sets
     * it again on result code 989.
     */
    private boolean needTabRefresh = true;
    /**
     * When false, the next loadSettings returns at once and sets it back to true; onRefresh clears
     * it only while tab 0 is shown.
     */
    private boolean skipRefresh = true;

    // 子Fragment
    private final List<BaseFragment> childFragments = new ArrayList<>();

    // 批量下单控制
    private int pendingBatches = 1;
    private String occupiedMargin;
    private String holdingVolume;
    /**
     * Partial copy of the latest quote that stepPrice moves; each quote reply replaces it through
     * copyQuote, which drops any earlier steps.
     */
    private StockInfo editQuote;
    /**
     * Field 27 of the account reply (0.0 when empty); getRiskWarning compares it with the strike
     * or previous-close price.
     */
    private double depositValue;
    private int riskLevel;
    private String expiryDate;
    private QuoteList menuConfig;
    /**
     * Batch size for split orders, read from settings by loadSettings and capped at 10 there.
     */
    private int splitSize = 10;
    /**
     * True for priceKind 6, 7 or 8; while true, submitOrder and placeOrder do not split the order.
     */
    private boolean fokMode = false;
    private boolean riskRemind = true;
    private String unitMargin;
    /**
     * Option type text; "C" enables the covered checkbox and selects the first ratio rule in
     * getRiskWarning.
     */
    private String positionFlag;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated layout in rootView, which every later findViewById call in this class
        // searches.
        return this.rootView = inflater.inflate(LayoutResources.ql_fragment_order_options, container, false);
    }

    @Override
    public void initView() {

        // The broker code read below decides the search icon here and, for 208, a separate layout
        // of the account figures in onQueryResponse.
        ImageView imgBDSearch = (ImageView) rootView.findViewById(ViewIdResources.tbt_search);
        app = QlMobileApp.getInstance();
        tradeConfig = app.getMIniFile();
        brokerCode = tradeConfig.getInt("login", "qsdm", 0);

        if (61 == brokerCode) {
            imgBDSearch.setImageResource(DrawableIconResources.qqbd_search);
        }

        TextView zzcView = (TextView) rootView.findViewById(ViewIdResources.tv_zzc);
        TextView kyzjView = (TextView) rootView.findViewById(ViewIdResources.tv_kyzj);
        TextView fxdView = (TextView) rootView.findViewById(ViewIdResources.tv_fxd);
        // The order of these three labels is the order loadTradeConfig titles them and
        // onQueryResponse fills them: each index pairs with the same index in assetTitles and
        // assetValues.
        assetLabels.add(zzcView);
        assetLabels.add(kyzjView);
        assetLabels.add(fxdView);

        // 合约选择布局
        contractLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_contract);
        // 手数
        handEdit = (EditText) rootView.findViewById(ViewIdResources.et_hand);
        // 合约名称
        contractNameView = (TextView) rootView.findViewById(ViewIdResources.tv_contract);
        // 委托价格
        priceView = (TextView) rootView.findViewById(ViewIdResources.tv_price);
        // P1
        priceAddLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_price_add);
        // P2
        priceDelLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_price_del);
        // H1
        handAddView = (TextView) rootView.findViewById(ViewIdResources.tv_hand_add);
        // H2
        handDelView = (TextView) rootView.findViewById(ViewIdResources.tv_hand_del);
        // 委托价单位
        delUnitView = (TextView) rootView.findViewById(ViewIdResources.tv_del_unit);
        addUnitView = (TextView) rootView.findViewById(ViewIdResources.tv_add_unit);
        // 最新价、涨跌幅
        nowPriceView = (TextView) rootView.findViewById(ViewIdResources.tv_price_now);
        changeRateView = (TextView) rootView.findViewById(ViewIdResources.tv_fd);
        // 最大可买
        buyNumView = (TextView) rootView.findViewById(ViewIdResources.tv_buy_num);
        // 最大可卖
        sellNumView = (TextView) rootView.findViewById(ViewIdResources.tv_sell_num);

        fokCheckBox = (CheckBox) rootView.findViewById(ViewIdResources.cb_fok);
        // 盘口资料档
        fiveListView = (ListView) rootView.findViewById(ViewIdResources.lv_five);
        // 涨跌停价格
        priceUpView = (TextView) rootView.findViewById(ViewIdResources.tv_price_up);
        priceDownView = (TextView) rootView.findViewById(ViewIdResources.tv_price_down);

        // 三键委托 1
        order1Layout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_order1);
        // 三键委托 2
        order2Layout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_order2);
        // 三键委托 3
        order3Layout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_order3);
        // 三键委托布局
        threeKeyLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_main_threekey);
        // B1
        buyPriceView = (TextView) rootView.findViewById(ViewIdResources.tv_bPrice);
        // B2
        buyNameView = (TextView) rootView.findViewById(ViewIdResources.tv_cName1);
        // S1
        sellPriceView = (TextView) rootView.findViewById(ViewIdResources.tv_sPrice);
        // S2
        coveredLabelView = (TextView) rootView.findViewById(ViewIdResources.tv_cName2);
        // C1
        positionPriceView = (TextView) rootView.findViewById(ViewIdResources.tv_cPrice);
        // C2
        actionLabelView = (TextView) rootView.findViewById(ViewIdResources.tv_cName3);

        // 传统委托布局
        traditionalLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_main_traditional);
        // 开仓状态
        kcButton = (Button) rootView.findViewById(ViewIdResources.btn_kc);
        // 平仓状态
        pcButton = (Button) rootView.findViewById(ViewIdResources.btn_pc);
        // T1
        traditionalBuyButton = (Button) rootView.findViewById(ViewIdResources.btn_traditional_buy);
        // T2
        traditionalSellButton = (Button) rootView.findViewById(ViewIdResources.btn_traditional_sell);
        // C3
        coveredCheckBox = (CheckBox) rootView.findViewById(ViewIdResources.cb_covered);
        // This listener only relabels the sell-open key; the covered choice itself is read
        // straight from the checkbox in submitOrder.
        coveredCheckBox.setOnCheckedChangeListener(coveredChangeListener);

        // 标签切换控件
        tabGroup = (RadioGroup) rootView.findViewById(ViewIdResources.rl_tab);

        // Listeners are attached here so that the tab listener already exists when initData calls
        // selectTab; without it the first child would never be added.
        bindListeners();
    }

    // 标签切换监听
    private class TabSwitchListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * checkedId equals the tab index because initData gives each RadioButton its index as id,
         * so it also indexes childFragments.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // 偏移宽度
            int currentTabIndex = checkedId;
            // The cursor slides from the old tab's x to the new one's; with tabWidth 270, moving
            // from tab 1 to tab 3 runs from 270 to 810, and the first selection starts from -270
            // because currentTab is still -1.
            Animation animation = new TranslateAnimation(tabWidth * currentTab, tabWidth * currentTabIndex, 0, 0);
            tabIndex = checkedId;

            animation.setFillAfter(true); // True:图片停在动画结束位置
            animation.setDuration(300);
            // 开始动画
            cursorView.startAnimation(animation);
            // Hides the old child, adds the new one into fl_query only on first use and then shows
            // it, so each child keeps its state between switches; commitAllowingStateLoss lets
            // this run even after the state has been saved.
            if (currentTab != currentTabIndex) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (currentTab != -1)
                    transaction.hide(childFragments.get(currentTab));
                if (!childFragments.get(currentTabIndex).isAdded()) {
                    transaction.add(ViewIdResources.fl_query, childFragments.get(currentTabIndex));
                }
                transaction.show(childFragments.get(currentTabIndex)).commitAllowingStateLoss();
                currentTab = currentTabIndex;
            }
        }
    }

    private void initCursor() {
        cursorView = (ImageView) rootView.findViewById(ViewIdResources.cursor);
        // Each tab gets an equal share of the screen, and the 60dp cursor image is centred in the
        // first tab: with a 1080px screen and 60dp equal to 180px, tabWidth is 270 and the offset
        // is (270 - 180) / 2 = 45.
        tabWidth = screenWidth / tabTitles.length;
        int offset = (int) ((tabWidth - DensityUtils.dp2px(context, 60)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursorView.setImageMatrix(matrix);// 设置动画初始位置
    }

    @Override
    public void initData() {
        // Order matters here: the asset titles, settings, level table and child fragments must all
        // exist before selectTab(0) at the end, because selecting a tab shows a child and the
        // quote and account replies fill these views.
        loadTradeConfig();

        //快捷操作
        loadSettings();

        // 盘口
        initFiveList();

        // 子Fragment
        initChildFragments();

        // 标签页
        ColorStateList stateList = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColorStateList(AppResources.ColorResources.text_main_red_selector);
        int tabCount = tabTitles.length;
        // Tabs are built at runtime with their index as id, each screenWidth / tabCount wide and
        // as tall as the group (-1).
        for (int i = 0; i < tabCount; i++) {
            RadioButton rbt = new RadioButton(context);
            rbt.setId(i);
            rbt.setButtonDrawable(android.R.color.transparent);
            rbt.setGravity(Gravity.CENTER);
            rbt.setText(tabTitles[i]);
            rbt.setTextColor(stateList);
            rbt.setTextSize(18);
            tabGroup.addView(rbt, screenWidth / tabCount, -1);
        }

        // Uses the in-memory menu when it has quotes, otherwise the stored "txbj_menu" JSON;
        // getRiskWarning uses it to find a previous close when the quote has no strike price.
        if (app.mTMenu.quotes.size() > 0) {
            menuConfig = app.mTMenu;
        } else {
            menuConfig = new Gson().fromJson(app.spUtils.getString("txbj_menu"), QuoteList.class);
        }
        // initCursor must run before selectTab, since the tab listener animates cursorView.
        initCursor();

        // 默认选择
        selectTab(0);
    }

    // 交易配置
    private void loadTradeConfig() {
        IniFileReader iniFileReader = app.getTradeCfg();
        // Reads the count from key "cn" of this section, then keys "c1" to "cN"; each entry is
        // comma separated, and field 1 gives the title while field 3 holds the account-packet
        // field number in its part after ':'.
        int zjsl = iniFileReader.getInt("opt_期权下单资金", "cn", 0); // 资金栏个数
        int index = 0;
        for (int i = 0; i < zjsl; i++) {
            String zjlj = iniFileReader.getValue("opt_期权下单资金", "c" + (i + 1), "");
            String title = QuoteFormatUtils.extractField(zjlj, 1, ',');
            assetTitles.add(title);
            // Titles beyond the three labels are still stored; onQueryResponse uses those extra
            // entries to choose which risk figure the last label shows.
            if (index < assetLabels.size()) {
                assetLabels.get(index).setText(title); // 显示名称
            }
            String filedKey = QuoteFormatUtils.extractField(zjlj, 3, ',');
            int intFiledKey = QuoteFormatUtils.parseFieldInt(filedKey, 1, ':'); // 赋值
            DebugLog.logInfo(TAG, "filedKey:" + intFiledKey);
            assetKeys.add(intFiledKey);
            index ++;
        }
    }

    // Startup default five-level table
    private void initFiveList() {
        // Placeholder rows with null cells, so the adapter draws "- - - -" in every price and
        // volume column until the first quote arrives.
        fiveQuotes.add(new TableCell("卖5", null, ""));
        fiveQuotes.add(new TableCell("卖4", null, ""));
        fiveQuotes.add(new TableCell("卖3", null, ""));
        fiveQuotes.add(new TableCell("卖2", null, ""));
        fiveQuotes.add(new TableCell("卖1", null, ""));
        fiveQuotes.add(new TableCell("买1", null, ""));
        fiveQuotes.add(new TableCell("买2", null, ""));
        fiveQuotes.add(new TableCell("买3", null, ""));
        fiveQuotes.add(new TableCell("买4", null, ""));
        fiveQuotes.add(new TableCell("买5", null, ""));
        fiveAdapter = new MultiItemAdapter<TableCell>(context, LayoutResources.ql_item_listview_five_disc, fiveQuotes) {
            @Override
            protected void convert(AdapterViewHolder viewHolder, TableCell tableCell) {
                viewHolder.setText2(ViewIdResources.tv_name, tableCell.label);
                TextView priceView = (TextView) viewHolder.findView(ViewIdResources.tv_price);
                // A null cell falls back to the placeholder text and the rising-price color;
                // otherwise cell.value is used directly as the text color, so CellValue.value
                // carries a color.
                priceView.setText(tableCell.cell == null ? "- - - -" : tableCell.cell.displayText);
                priceView.setTextColor(tableCell.cell == null ? ContextCompat.getColor(OrderOptionsFragment.this.context,
                        ColorResources.ql_price_up) : tableCell.cell.value);
                viewHolder.setText2(ViewIdResources.tv_num,
                        TextUtils.isEmpty(tableCell.suffix) ? "- - - -" : tableCell.suffix);
                viewHolder.findView(ViewIdResources.divider_line).setVisibility(
                        viewHolder.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        fiveListView.setAdapter(fiveAdapter);
        fiveListView.setOnItemClickListener(fiveItemClickListener);
    }

    // 五档点击
    private final AdapterView.OnItemClickListener fiveItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a row copies its price text, or the placeholder, into priceView, which runs
            // priceTextWatcher; a numeric price becomes a limit price, while the placeholder ends
            // in the watcher's last non-numeric branch.
            if (fiveQuotes.size() == 0) return;
            TableCell tableCell = fiveQuotes.get(position);
            String price = tableCell.cell == null ? "- - - -" : tableCell.cell.displayText;
            priceView.setText(price);
        }
    };

    // 初始化子Fragment view
    private void initChildFragments() {
        // The add order fixes the tab mapping: 0 positions, 1 cancel, 2 the query of type 221, 3
        // the query of type 224, which is the same mapping refreshPositions uses when it
        // re-queries.
        PositionsFragment positionFragment = new PositionsFragment();
        positionFragment.setListener(this);
        OrderCancelFragment cancelFragment = new OrderCancelFragment();
        Bundle args = new Bundle();
        args.putInt("query_child_type", 221);
        OrderQueryFragment chengjiaoFragment = OrderQueryFragment.newInstance(args);
        args = new Bundle();
        args.putInt("query_child_type", 224);
        OrderQueryFragment weituoFragment = OrderQueryFragment.newInstance(this, args);
        childFragments.add(positionFragment);
        childFragments.add(cancelFragment);
        childFragments.add(chengjiaoFragment);
        childFragments.add(weituoFragment);
    }

    // 获取精简版首页选择合约数据
    private OrderStatusInfo loadHyInfo() {
        // Returns null when nothing is stored, and refreshAccount then keeps the contract it
        // already has.
        String data = app.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(data)
                ? null : new Gson().fromJson(data, OrderStatusInfo.class);
    }

    private void bindListeners() {
        // 资金刷新
        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity activity = (SubMainActivity) getActivity();
            activity.setRefreshListener((SubMainActivity.RefreshListener) this);
        }
        tabGroup.setOnCheckedChangeListener(new TabSwitchListener());

        // 标题部分点击事件
        contractLayout.setOnClickListener(titleClickListener);
        priceView.setOnClickListener(titleClickListener);
        // 三键委托
        order1Layout.setOnClickListener(orderTypeClickListener);
        order2Layout.setOnClickListener(orderTypeClickListener);
        order3Layout.setOnClickListener(orderTypeClickListener);
        // 传统委托
        traditionalBuyButton.setOnClickListener(tradeClickListener);
        traditionalSellButton.setOnClickListener(tradeClickListener);
        kcButton.setOnClickListener(modeClickListener);
        pcButton.setOnClickListener(modeClickListener);
        // 价格、手数增减
        priceAddLayout.setOnClickListener(priceStepListener);
        priceDelLayout.setOnClickListener(priceStepListener);
        handAddView.setOnClickListener(handStepListener);
        handDelView.setOnClickListener(handStepListener);
        // fok监听
        fokCheckBox.setOnCheckedChangeListener(fokCheckListener);
        // 快捷价格
        rootView.findViewById(ViewIdResources.ll_price_now).setOnClickListener(priceClickListener);
        priceUpView.setOnClickListener(priceClickListener);
        priceDownView.setOnClickListener(priceClickListener);
        priceView.addTextChangedListener(priceTextWatcher);
    }

    // 备兑复选框监听
    private final CompoundButton.OnCheckedChangeListener coveredChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean p2) {
            DebugLog.logDebug(TAG, "是否备兑:" + p2);
            if (p2) {
                coveredLabelView.setText("备兑开仓");
            } else {
                coveredLabelView.setText("卖开");
            }
        }
    };

    // 点击弹出窗口确认监听
    private final OrderConfirmDialog.ConfirmListener confirmListener = new OrderConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // placeOrder relies on the side, open/close and covered fields that submitOrder set
            // just before this dialog was shown.
            placeOrder();
        }
    };

    private final View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // Each quick-price tap writes formatted text into priceView and so runs
            // priceTextWatcher; before the first quote the cells are null and the tap does
            // nothing.
            if (vId == ViewIdResources.ll_price_now && nowPriceInfo != null) {
                priceView.setText(nowPriceInfo.displayText);
            } else if (vId == ViewIdResources.tv_price_up && upPriceInfo != null) {
                priceView.setText(upPriceInfo.displayText);
            } else if (vId == ViewIdResources.tv_price_down && downPriceInfo != null) {
                priceView.setText(downPriceInfo.displayText);
            }
        }
    };

    // 下单价格输入监听，fok设置现实逻辑
    private final TextWatcher priceTextWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            DebugLog.logDebug(TAG, "onTextChanged s--->" + s.toString());
        }

        public void afterTextChanged(Editable s) {
            DebugLog.logDebug(TAG, "afterTextChanged s--->" + s.toString());
            // Every change starts from an unknown, non-FOK state with priceMode -1, and only the
            // branches below restore them, so market texts and free text keep priceMode -1.
            priceFromInput = false;
            priceTypeKnown = false;
            priceMode = -1;
            fokFlag = 0;
            String text = s.toString();
            priceText = text;
            priceType = text;

            String buyPrice;
            String sellPrice;
            String counterPrice;

            // The four named kinds are matched with contains, so "对手价F" counts as "对手价", while the
            // market kinds below must match the whole text exactly.
            if (!isNumeric(s.toString())) {
                if (text.contains("对手价")) {
                    priceTypeKnown = true;
                    priceMode = 0;
                    priceKind = 1;
                    // For "对手价" a buy uses ask level one and a sell uses bid level one; the close
                    // price follows positionSide, 3 taking the buy price and 4 the sell price, and
                    // shows the raw text when there is no position.
                    buyPrice = quote == null ?
                            "- - - -" :
                            DecimalUtils.formatFloatScaled((float) quote.askPrices[0],
                                    quote.decimals, quote.decimals);
                    sellPrice = quote == null ?
                            "- - - -" :
                            DecimalUtils.formatFloatScaled((float) quote.bidPrices[0],
                                    quote.decimals, quote.decimals);
                    counterPrice = positionSide == 3 ? buyPrice : (positionSide == 4 ? sellPrice : text);
                } else if (text.contains("挂单价")) {
                    priceTypeKnown = true;
                    priceMode = 1;
                    priceKind = 2;
                    // "挂单价" swaps the sides: a buy uses bid level one and a sell uses ask level
                    // one.
                    buyPrice = quote == null ?
                            "- - - -" : DecimalUtils.formatFloatScaled((float) quote.bidPrices[0],
                            quote.decimals, quote.decimals);
                    sellPrice = quote == null ?
                            "- - - -" : DecimalUtils.formatFloatScaled((float) quote.askPrices[0],
                            quote.decimals, quote.decimals);
                    counterPrice = positionSide == 3 ? buyPrice : (positionSide == 4 ? sellPrice : text);
                } else if (text.contains("涨停价")) {
                    priceTypeKnown = true;
                    priceMode = 2;
                    priceKind = 3;
                    // The limit kinds put the same limit price on the buy, sell and close keys.
                    buyPrice = quote == null ?
                            "- - - -" : DecimalUtils.formatFloatScaled((float) quote.limitUpPrice,
                            quote.decimals, quote.decimals);
                    sellPrice = buyPrice;
                    counterPrice = buyPrice;
                } else if (text.contains("跌停价")) {
                    priceTypeKnown = true;
                    priceMode = 3;
                    priceKind = 4;
                    buyPrice = quote == null ?
                            "- - - -" : DecimalUtils.formatFloatScaled((float) quote.limitDownPrice,
                            quote.decimals, quote.decimals);
                    sellPrice = buyPrice;
                    counterPrice = buyPrice;
                } else if (TextUtils.equals(text, "市价转限")) {
                    // The market texts only set priceKind; priceTypeKnown stays false, so the FOK
                    // box is hidden and the keys show the text itself.
                    priceKind = 6;
                    buyPrice = text;
                    sellPrice = text;
                    counterPrice = buyPrice;
                } else if (TextUtils.equals(text, "市价FOK")) {
                    priceKind = 8;
                    buyPrice = text;
                    sellPrice = text;
                    counterPrice = buyPrice;
                } else if (TextUtils.equals(text, "市价IOC")) {
                    priceKind = 7;
                    buyPrice = text;
                    sellPrice = text;
                    counterPrice = buyPrice;
                } else if (TextUtils.equals(text, "对方最优价")) {
                    priceKind = 20;
                    buyPrice = text;
                    sellPrice = text;
                    counterPrice = buyPrice;
                } else if (TextUtils.equals(text, "本方最优价")) {
                    priceKind = 21;
                    buyPrice = text;
                    sellPrice = text;
                    counterPrice = buyPrice;
                } else if (TextUtils.equals(text, "即时成交剩余撤销")) {
                    priceKind = 22;
                    buyPrice = text;
                    sellPrice = text;
                    counterPrice = buyPrice;
                } else if (TextUtils.equals(text, "五档即成剩撤")) {
                    priceKind = 23;
                    buyPrice = text;
                    sellPrice = text;
                    counterPrice = buyPrice;
                } else if (TextUtils.equals(text, "全额成交或撤销")) {
                    priceKind = 24;
                    buyPrice = text;
                    sellPrice = text;
                    counterPrice = buyPrice;
                } else {
                    // Any other text, such as "- - - -" or "最新价", leaves priceKind as it was and
                    // keeps priceMode -1.
                    buyPrice = text;
                    sellPrice = text;
                    counterPrice = buyPrice;
                }
            } else {
                // A numeric text is a limit price typed or picked by the user; here fokFlag comes
                // from the checkbox, since the text has no "F" suffix to read.
                priceFromInput = true;
                priceTypeKnown = true;
                if (fokCheckBox.isChecked()) {
                    buyPrice = text;
                    sellPrice = text;
                    counterPrice = buyPrice;
                    fokFlag = 1; // fok
                } else {
                    buyPrice = text;
                    sellPrice = text;
                    counterPrice = buyPrice;
                }
            }
            fokCheckBox.setVisibility(priceTypeKnown
                    ? View.VISIBLE : View.INVISIBLE);
            // For a named kind the "F" suffix decides the box and the flag; if setChecked changes
            // the box, fokCheckListener rewrites the same text, this watcher runs again, and the
            // loop stops because the box already matches.
            if (priceTypeKnown && !priceFromInput) {
                boolean containsF = text.contains("F");
                fokCheckBox.setChecked(containsF);
                fokFlag = containsF ? 1 : 0;
            }
            buyPriceView.setText(formatPrice(buyPrice));
            sellPriceView.setText(formatPrice(sellPrice));
            if (positionSide == 0) {
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPrice(counterPrice));
            }
            // Starts the max-volume chain with the buy query; the buy reply in handleMessage2 then
            // sends the sell query.
            queryMaxVolume(true, handler);
        }
    };

    // fok复选框监听
    private final CompoundButton.OnCheckedChangeListener fokCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Ignored while the text is an unknown kind; otherwise it toggles the "F" suffix, and
            // re-setting the text runs priceTextWatcher again. For numeric text the text stays the
            // same, and the rerun reads the box into fokFlag; for example checking it on "挂单价"
            // turns the text into "挂单价F" and sets fokFlag to 1.
            if (priceTypeKnown) {
                fokFlag = b ? 1 : 0;
                String priceText = priceView.getText().toString().trim();
                String name;
                if (priceText.contains("对手价")) {
                    name = b ? "对手价F" : "对手价";
                } else if (priceText.contains("挂单价")) {
                    name = b ? "挂单价F" : "挂单价";
                } else if (priceText.contains("涨停价")) {
                    name = b ? "涨停价F" : "涨停价";
                } else if (priceText.contains("跌停价")) {
                    name = b ? "跌停价F" : "跌停价";
                } else {
                    name = priceText;
                }
                priceView.setText(name);
            }
        }
    };

    // 价格输入框增加减少操作
    private final View.OnClickListener priceStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DebugLog.logDebug(TAG, "点击 委托价格 + -" + priceType);
            // Only the exact plain texts reach stepPrice; their "F" variants fall through to the
            // numeric check below and stop there.
            if (TextUtils.equals(priceType, "对手价")) { // 增加减少对手价
                stepPrice(view);
            } else if (TextUtils.equals(priceType, "挂单价")) { // 增加减少挂单价
                stepPrice(view);
            } else {
                // A limit kind is replaced by its shown limit price, so the step works on a
                // number; the new text then runs priceTextWatcher, which stores it in priceType,
                // so later clicks keep stepping numerically.
                if (TextUtils.equals(priceType, "涨停价")) { // 增加减少涨停
                    priceType = upPriceInfo.displayText;
                } else if (TextUtils.equals(priceType, "跌停价")) { // 增加减少跌停
                    priceType = downPriceInfo.displayText;
                }
                DebugLog.logDebug(TAG, "委托价格--->" + priceType);
                if (!isNumeric(priceType)) return;
                if (quote == null) return;
                DebugLog.logDebug(TAG, "是数值 进行 + -");
                int viewId = view.getId();
                if (viewId == ViewIdResources.ll_price_del) {
                    try {
                        float priceNum = Float.parseFloat(priceType);
                        // At zero the minus button writes the same price back instead of going
                        // lower, and an unparsable value shows the placeholder.
                        if (priceNum == 0) {
                            priceText = priceType;
                            priceView.setText(priceText);
                            return;
                        }
                    } catch (Exception ex) {
                        priceText = "- - - -";
                        priceView.setText(priceText);
                        return;
                    }
                    // The scaled add and subtract use the quote's decimals, so one click moves the
                    // price by the step unit shown next to the buttons.
                    priceText = DecimalUtils.subtractScaled(priceType, quote.decimals);
                } else if (viewId == ViewIdResources.ll_price_add) {
                    priceText = DecimalUtils.addScaled(priceType, quote.decimals);
                }
                priceView.setText(priceText);
            }
        }
    };

    // 手数操作监听
    private final View.OnClickListener handStepListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Empty or unparsable text is ignored; the minus button stops at 1, so "3" becomes "2"
            // and "1" stays "1", and plus has no upper bound.
            String handText = handEdit.getText().toString().trim();
            if (TextUtils.isEmpty(handText)) return;
            try {
                handCount = Integer.parseInt(handText);
            } catch (Exception ex) {
                return;
            }
            if (v.getId() == ViewIdResources.tv_hand_del) {
                if (handCount == 1) return;
                handCount = handCount - 1;
            } else if (v.getId() == ViewIdResources.tv_hand_add) {
                handCount = handCount + 1;
            }
            handEdit.setText(String.valueOf(handCount));
        }
    };

    // 开平仓按钮监听
    private final View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Used only by the traditional layout; openMode decides which order codes
            // tradeClickListener sends and is reapplied by updateTradeButtons.
            int viewId = v.getId();
            if (viewId == ViewIdResources.btn_kc) {
                openMode = true;
            } else if (viewId == ViewIdResources.btn_pc) {
                openMode = false;
            }
            setBuySellMode(openMode);
        }
    };

    // 交易按钮监听
    private final View.OnClickListener tradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Maps the two traditional buttons to the order codes submitOrder knows: 1 buy open, 2
            // sell open, 3 buy close, 4 sell close; checkHandInput also stores the parsed hand
            // count.
            if (viewId == ViewIdResources.btn_traditional_buy) {
                if (openMode && checkHandInput()) {
                    confirmOrder(1);
                } else if (!openMode && checkHandInput()) {
                    confirmOrder(3);
                }
            } else if (viewId == ViewIdResources.btn_traditional_sell) {
                if (openMode && checkHandInput()) {
                    confirmOrder(2);
                } else if (!openMode && checkHandInput()) {
                    confirmOrder(4);
                }
            }
        }
    };

    // 三键委托
    private final View.OnClickListener orderTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == ViewIdResources.ll_order1) {
                if (checkHandInput()) {
                    confirmOrder(1);
                }
            } else if (viewId == ViewIdResources.ll_order2) {
                if (checkHandInput()) {
                    confirmOrder(2);
                }
            } else if (viewId == ViewIdResources.ll_order3) {
                // The third key closes with the code taken from the selected position (3 or 4);
                // with no position, or a hand count that does not parse, it only shows the warning
                // dialog.
                if (positionSide == 0 || checkHandInput() == false){
                    showDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!","",true);
                }else {
                    confirmOrder(positionSide);
                }
            }
        }
    };

    // 标题点击监听
    private final View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int vId = view.getId();
            if (vId == ViewIdResources.tv_back) {
                getActivity().finish();
            } else if (vId == ViewIdResources.ll_contract) {
                // Request code 2; onActivityResult only looks at the result code.
                startActivityForResult(new Intent(getActivity(), ChooseContractActivity.class), 2);
            } else if (vId == ViewIdResources.tv_price) {
                // The popup needs the quote's decimals, so it opens only after a quote has
                // arrived; the chosen text is written back through priceSelectListener.
                if (quote == null) return;
                priceView.setSelected(true);
                PricePopupWindow pricePopupWindow = new PricePopupWindow(getActivity(),
                        priceType, priceFromInput, quote.decimals, marketType);
                pricePopupWindow.setListener(priceSelectListener);
                pricePopupWindow.showPopup(rootView.findViewById(ViewIdResources.ll_main));
                pricePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        priceView.setSelected(false);
                    }
                });
            }
        }
    };

    // 对手价 最新价 涨停价 跌停价 点击弹出框 选择监听
    private final PricePopupWindow.PriceListener priceSelectListener = new PricePopupWindow.PriceListener() {
        @Override
        public void onPriceChanged(String selectPrice) {
            priceView.setText(selectPrice);
        }
    };

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Every message closes the loading view, so the one placeOrder shows closes at the next
        // message of any kind, quote pushes included.
        dismissLoading();
        switch (msg.what) {
            case 204:
                DebugLog.logError(TAG, "----期权断开----");
                break;
            case 106:
                DebugLog.logError(TAG, "----期权超时----");
                break;
            case 100:
                // Code 100 carries replies and arg1 names the request: 217 positions, 212 max
                // volume, 10 quote, 252 account, 213 order, and the query types that go to the
                // visible child.
                if (msg.arg1 == 217) { // 持仓信息
                    RecordTable packet2;
                    if (msg.obj instanceof RecordTable) {
                        packet2 = (RecordTable) msg.obj;
                        onQueryResponse(packet2);
                    }
                } else if (msg.arg1 == 212) { // 查询最大可交易量
                    RecordTable response;
                    if (!(msg.obj instanceof RecordTable)) break;
                    response = (RecordTable) msg.obj;
                    String maxVolume = response.getString(27);
                    // The first reply of a chain fills the buy label and sends the sell query; the
                    // second fills the sell label. Field 27 holds the volume in this reply.
                    if (buyFirst) {
                        DebugLog.logDebug(TAG, "买开:" + maxVolume);
                        buyNumView.setText(String.format("买开:%s", maxVolume));
                        queryMaxVolume(false, handler);
                        buyFirst = false;
                    } else {
                        DebugLog.logDebug(TAG, "卖开:" + maxVolume);
                        sellNumView.setText(String.format("卖开:%s", maxVolume));
                    }
                } else if (msg.arg1 == 10) { // 行情
                    if (msg.obj instanceof StockInfo) {
                        // A quote reply does the full refresh, including loadSettings, which
                        // re-applies the saved price kind and hand count unless skipRefresh was
                        // cleared.
                        quote = (StockInfo) msg.obj;
                        // 订阅后 填充编辑框
                        copyQuote(quote);
                        refreshQuoteView(quote);
                    }
                } else if (msg.arg1 == 252) { // 查询账户信息
                    if (msg.obj instanceof RecordTable) {
                        RecordTable packet = (RecordTable) msg.obj;
                        parseAccountInfo(packet);
                    }
                } else if (msg.arg1 == 213) { // 委托下单
                    if (msg.obj instanceof String) {
                        // Each order reply counts down one batch, and the toast shows once the
                        // last batch is acknowledged; the current tab is then selected again.
                        pendingBatches--;
                        if (pendingBatches == 0) {
                            Toast.makeText(context, "委托成功", Toast.LENGTH_LONG).show();
                        }
                        selectTab(currentTab); // 下单成功刷新当前页
                    }
                } else if (msg.arg1 == 218 || msg.arg1 == 222 || msg.arg1 == 221 || msg.arg1 == 224) {
                    // Query replies go to whichever child is visible; currentTab must already be a
                    // valid index here.
                    if (childFragments.get(currentTab) == null) return;
                    childFragments.get(currentTab).handleMessage2(msg);
                }
                break;
            case 101: {
                // A pushed quote takes the lighter path: it refreshes the level table and order
                // prices but does not reload the settings or the step labels.
                if (msg.arg1 == 10) { // 行情
                    if (msg.obj instanceof StockInfo) {
                        quote = (StockInfo) msg.obj;
                        copyQuote(quote);
                        fillPriceLevels(quote);
                        updateOrderPrices(quote);
                    }
                }
                break;
            }
            case 102: {
                if (msg.arg1 == 218 || msg.arg1 == 222 || msg.arg1 == 221 || msg.arg1 == 224) {
                    if (childFragments.get(currentTab) == null) return;
                    childFragments.get(currentTab).handleMessage2(msg);
                }
            }
            break;
        }
    }

    // 检查手数输入是否合法
    private boolean checkHandInput() {
        // Returns true for any text Integer.parseInt accepts and stores it in handCount, which
        // submitOrder and placeOrder then use; empty text shows a toast, other unparsable text
        // fails without a message.
        String handText = handEdit.getText().toString().trim();
        if (TextUtils.isEmpty(handText)) {
            showToast("请输入手数");
            return false;
        }
        try {
            handCount = Integer.parseInt(handText);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 加载持仓信息
     */
    @Override
    public void onPositionSelected(PositionInfo positionInfo) {
        // Called when a position is picked in the positions child; the contract fields change only
        // when the position exists.
        DebugLog.logInfo(TAG, "加载仓位信息--->loadPositionsInfo");
        PositionInfo curPositionInfo;
        // If position exist, set contract info,
        positionCount = 0;
        if (positionInfo.hasPosition) {
            curPositionInfo = positionInfo;
            contractName = positionInfo.contractName;
            contractCode = positionInfo.contractCode;
            exchangeType = positionInfo.exchangeType;
            stockAccount = positionInfo.stockAccount;
            positionFlag = curPositionInfo.optionType;
            positionCount = curPositionInfo.coveredFlag;
            holdingVolume = curPositionInfo.holdingVolume;
            occupiedMargin = curPositionInfo.occupiedMargin;
        }
        DebugLog.logDebug(TAG, "----开始加载仓位信息-----" + positionInfo.optionType);
        // updateTradeButtons sets positionSide from the direction, which both the close key and
        // the shown close price depend on.
        updateTradeButtons(positionInfo.hasPosition, positionInfo.direction);
        // Without a position, positionFlag keeps its earlier value, so the covered checkbox
        // follows the previous contract.
        updateCoveredCheck(positionFlag);
        // 刷新账户信息
        queryAccount();
    }

    /**
     * Filled in initView in label order; onQueryResponse writes one title-value pair into each.
     */
    private final List<TextView> assetLabels = new ArrayList<>();

    /**
     * onQueryAccount
     */
    @Override
    public void onQueryResponse(RecordTable packet) {
        // Replies that arrive after the fragment has left its activity are dropped; otherwise
        // assetValues is rebuilt from scratch.
        if (getActivity() == null) return;
        assetValues.clear();
        // For broker 208 the three labels are fixed: fields 24 and 20 raw, then the ratio below;
        // this needs at least three titles from loadTradeConfig.
        if (brokerCode == 208) {
            String field46 = packet.getString(46);
            String field23 = packet.getString(23);
            if (TextUtils.isEmpty(field46))
                field46 = "0.0";
            if (TextUtils.isEmpty(field23))
                field23 = "0.0";
            assetValues.add(packet.getString(24));
            assetValues.add(packet.getString(20));
            double result = 0.0;
            double divisor = Double.parseDouble(field23);
            double dividend = Double.parseDouble(field46);
            // Ratio is field 46 over field 23 as a percent with one decimal. Example: 1500 / 20000
            // gives 7.5%. A zero divisor shows 0.0%.
            if (divisor != 0) {
                BigDecimal bigDecimal = new BigDecimal((dividend / divisor) * 100);
                result = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
            assetValues.add(result + "%");
            int position = 0;
            for (TextView view : assetLabels) {
                assetLabels.get(position).setText(String.format("%s%s",
                        assetTitles.get(position), assetValues.get(position)));
                ++position;
            }
        } else {
            // Other brokers show one value per configured field key, in title order.
            int riskIndex = 0;
            int realRiskIndex = 0;
            int keyIndex = 0;
            for (Integer assetKey : assetKeys) {
                String title = assetTitles.get(keyIndex);
                String value = packet.getString(assetKey);
                DebugLog.logInfo(TAG, "key:" + assetKey + "  " + title + value);
                // Remembers the indices of the "风险度" and "实时风险度" titles; both stay 0 when a title
                // is missing.
                if (title.contains("风险度")) {
                    if (title.contains("实时风险度")) {
                        realRiskIndex = keyIndex;
                    } else {
                        riskIndex = keyIndex;
                    }
                }
                if (title.contains("风险度")) {
                    // A risk value without '%' is taken as a fraction and turned into a percent:
                    // "0.5" becomes "50.0%"; a value that does not parse is logged and kept as it
                    // is.
                    if (!value.contains("%")) {
                        float parseFloat = 0.0f;
                        try {
                            parseFloat = Float.parseFloat(value);
                            value = String.valueOf(parseFloat * 100) + "%";
                        } catch (Exception e) {
                            DebugLog.logError(TAG, e.toString());
                        }
                    }
                }
                if (TextUtils.isEmpty(value))
                    value = "0.0";
                assetValues.add(value);
                ++keyIndex;
            }
            int position = 0;
            for (TextView view : assetLabels) {
                // With more values than labels, the last label shows whichever risk figure is
                // larger, and the real-time one wins ties: "12.0%" against "15.0%" shows the 15.0%
                // entry with its own title.
                if (assetValues.size() > assetLabels.size()) {
                    if (position >= assetLabels.size() - 1) {
                        float fxd = Float.parseFloat(assetValues.get(riskIndex).split("%")[0]);
                        float fxd2 = Float.parseFloat(assetValues.get(realRiskIndex).split("%")[0]);
                        if (fxd <= fxd2) {
                            assetLabels.get(position).setText(String.format("%s%s",
                                    assetTitles.get(realRiskIndex), assetValues.get(realRiskIndex)));
                        } else {
                            assetLabels.get(position).setText(String.format("%s%s",
                                    assetTitles.get(riskIndex), assetValues.get(riskIndex)));
                        }
                    } else {
                        assetLabels.get(position).setText(String.format("%s%s",
                                assetTitles.get(position), assetValues.get(position)));
                    }
                } else {
                    assetLabels.get(position).setText(String.format("%s%s",
                            assetTitles.get(position), assetValues.get(position)));
                }
                ++position;
            }
        }
    }

    /**
     * Position changed
     */
    @Override
    public void onPositionChanged(PositionInfo positionInfo) {
        // A null position is ignored.
        if (positionInfo == null) return;
        DebugLog.logInfo(TAG, "onClickPosition--->合约名称:" + positionInfo.contractName
                + "hydm:" + positionInfo.contractCode);
        contractNameView.setText(positionInfo.contractName);
        // marketType must be set before subscribeQuote, which sends it with the new code.
        marketType = (positionInfo.exchangeType == 1 ? 18 : 19);
        // 重新订阅行情
        subscribeQuote(positionInfo.contractCode);
        onPositionSelected(positionInfo);
        // Unchecks the covered box after the position's data has been applied, so a new contract
        // always starts uncovered.
        coveredCheckBox.setChecked(false);
    }

    @Override
    public void onRefresh() {
        DebugLog.logInfo(TAG, "点击刷新,更新网络请求");
        // On the positions tab the next loadSettings is skipped, so a refresh keeps the price and
        // hand count already entered.
        if (currentTab == 0) skipRefresh = false;
        refreshPositions();
    }

    /**
     * parse Account info
     */
    private void parseAccountInfo(RecordTable packet) {
        // Reads the first record: field 27 as a double (0.0 when empty), 36 the risk level, 41 the
        // expiry date, 28 and 42 two margin texts.
        packet.moveToFirst();
        if (TextUtils.isEmpty(packet.getString(27)))
            depositValue = 0.0;
        else
            depositValue = Double.parseDouble(packet.getString(27));
        riskLevel = packet.getInt(36);
        expiryDate = packet.getString(41);
        unitMargin = packet.getString(28);
        unitDeposit = packet.getString(42); // 单位保证金
        DebugLog.logDebug(TAG, "单位保证金:" + unitDeposit);
    }

    /**
     * trigger subscribe trade message
     */
    private void subscribeTrade() {
        // 订阅交易消息
        app.mTradeqqNet.setHandler(handler);
        // Sends the fund account and password; the handler is set first so that the reply comes
        // back through handleMessage2.
        TradeRequestBase request = new TradeRequestBase();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestAccount(request);
    }

    /**
     * Subscribe quote by code
     */
    private void subscribeQuote(String quoteCode) {
        // Without a contract code nothing is requested, so the book stays at its placeholders.
        if (TextUtils.isEmpty(quoteCode)) return;
        app.mHqNet.setHandler(handler);
        DebugLog.logInfo(TAG, "交易市场：" + exchangeType + " 合约市场:"
                + marketType + " 合约代码:" + quoteCode);
        QuoteRequests.requestCmd10(app.mHqNet, marketType, quoteCode);
    }

    /**
     * Auto apply auto fill data
     */
    private void refreshQuoteView(StockInfo quoteData) {
        if (getActivity() == null) return;
        if (quoteData == null) return;
        // The step label is the value 1 scaled by the quote's decimals, the same unit the price
        // steppers move by.
        String minUnit = DecimalUtils.formatFloatScaled(1f, quoteData.decimals, quoteData.decimals);
        addUnitView.setText(minUnit);
        delUnitView.setText(minUnit);
        //加载快捷操作设置
        loadSettings();
        // 填充盘口
        fillPriceLevels(quoteData);
        // 刷新委托价格(update op all price)
        updateOrderPrices(quoteData);
    }

    /**
     * Apply models to layout
     */
    private void fillPriceLevels(StockInfo quoteData) {
        if (getActivity() == null) return;
        if (quoteData == null) return;
        // basePrice is the reference each price is colored against.
        int theme = quoteData.basePrice;
        CellValue sellPrice5 = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quoteData.bidPrices[0], theme, quoteData.decimals, quoteData.decimals);
        CellValue sellPrice4 = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quoteData.bidPrices[1], theme, quoteData.decimals, quoteData.decimals);
        CellValue sellPrice3 = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quoteData.bidPrices[2], theme, quoteData.decimals, quoteData.decimals);
        CellValue sellPrice2 = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quoteData.bidPrices[3], theme, quoteData.decimals, quoteData.decimals);
        CellValue sellPrice1 = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quoteData.bidPrices[4], theme, quoteData.decimals, quoteData.decimals);
        CellValue buyPrice5 = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quoteData.askPrices[0], theme, quoteData.decimals, quoteData.decimals);
        CellValue buyPrice4 = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quoteData.askPrices[1], theme, quoteData.decimals, quoteData.decimals);
        CellValue buyPrice3 = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quoteData.askPrices[2], theme, quoteData.decimals, quoteData.decimals);
        CellValue buyPrice2 = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quoteData.askPrices[3], theme, quoteData.decimals, quoteData.decimals);
        CellValue buyPrice1 = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quoteData.askPrices[4], theme, quoteData.decimals, quoteData.decimals);
        fiveQuotes.clear();
        // Top rows take ask levels 5 down to 1 and bottom rows bid levels 1 to 5, each with the
        // matching volume divided by the contract unit.
        fiveQuotes.add(new TableCell("卖5", buyPrice1,
                formatVolume(quoteData.askVolumes[4], quoteData.contractUnit.shortValue())));
        fiveQuotes.add(new TableCell("卖4", buyPrice2,
                formatVolume(quoteData.askVolumes[3], quoteData.contractUnit.shortValue())));
        fiveQuotes.add(new TableCell("卖3", buyPrice3,
                formatVolume(quoteData.askVolumes[2], quoteData.contractUnit.shortValue())));
        fiveQuotes.add(new TableCell("卖2", buyPrice4,
                formatVolume(quoteData.askVolumes[1], quoteData.contractUnit.shortValue())));
        fiveQuotes.add(new TableCell("卖1", buyPrice5,
                formatVolume(quoteData.askVolumes[0], quoteData.contractUnit.shortValue())));
        fiveQuotes.add(new TableCell("买1", sellPrice5,
                formatVolume(quoteData.bidVolumes[0], quoteData.contractUnit.shortValue())));
        fiveQuotes.add(new TableCell("买2", sellPrice4,
                formatVolume(quoteData.bidVolumes[1], quoteData.contractUnit.shortValue())));
        fiveQuotes.add(new TableCell("买3", sellPrice3,
                formatVolume(quoteData.bidVolumes[2], quoteData.contractUnit.shortValue())));
        fiveQuotes.add(new TableCell("买4", sellPrice2,
                formatVolume(quoteData.bidVolumes[3], quoteData.contractUnit.shortValue())));
        fiveQuotes.add(new TableCell("买5", sellPrice1,
                formatVolume(quoteData.bidVolumes[4], quoteData.contractUnit.shortValue())));
        // The adapter gets the new rows, and the last-price cell set below also feeds the
        // quick-price tap.
        fiveAdapter.replaceAll(fiveQuotes);
        nowPriceInfo = QuoteFormatUtils.buildPriceChangeItem(context, quoteData.nowPrice, quoteData.basePrice, quoteData.decimals, quoteData.decimals);
        nowPriceView.setText(nowPriceInfo.displayText);
        nowPriceView.setTextColor(nowPriceInfo.value);
        // The change rate is formatted with two decimals and a sign, with '%' appended.
        CellValue changeItem = QuoteFormatUtils.buildSignedValueItem(context, quoteData.changeRate, 2, 2, true);
        changeRateView.setText(String.format("%s%%", changeItem.displayText));
        changeRateView.setTextColor(changeItem.value);
        upPriceInfo = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quoteData.limitUpPrice, theme, quoteData.decimals, quoteData.decimals);
        downPriceInfo = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quoteData.limitDownPrice, theme, quoteData.decimals, quoteData.decimals);
        priceUpView.setText(String.format(getString(
                StringResources.ql_sjwt_price_up), upPriceInfo.displayText));
        priceDownView.setText(String.format(getString(
                StringResources.ql_sjwt_price_down), downPriceInfo.displayText));
    }

    // 现手转换
    private String formatVolume(long vol, short hardCoded) {
        // Integer division by the contract unit: 2350 with a unit of 100 gives "23"; a unit of 0
        // returns the raw volume.
        if (hardCoded != 0) {
            String newList = String.valueOf(vol / (int) hardCoded);
            return newList;
        } else {
            return String.valueOf(vol);
        }
    }

    // 刷新委托价格
    private void updateOrderPrices(StockInfo quote) {
        if (getActivity() == null) return;
        // Market kinds and numeric prices (priceMode -1) keep their text; only the book, limit and
        // last modes follow the quote.
        if (priceMode < 0 || priceMode > 4) return;
        if (quote == null) return;

        int theme = quote.basePrice;
        // In this method counterPrice holds ask level one and buyPrice holds bid level one.
        CellValue counterPrice = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quote.askPrices[0], theme, quote.decimals, quote.decimals); // 对手价
        CellValue buyPrice = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quote.bidPrices[0], theme, quote.decimals, quote.decimals); // 挂单价
        CellValue lastPrice = QuoteFormatUtils.buildPriceItemWithTheme(context,
                quote.nowPrice, theme, quote.decimals, quote.decimals); // 最新价

        // Mode 0 buys at ask one and sells at bid one, and the close price takes ask one for
        // positionSide 3 and bid one otherwise.
        if (priceMode == 0) {
            buyPriceView.setText(formatPrice(counterPrice.displayText));
            sellPriceView.setText(formatPrice(buyPrice.displayText));
            if (positionSide == 0) {
                positionPriceView.setText("无仓位");
            } else if (positionSide == 3) {
                positionPriceView.setText(formatPrice(counterPrice.displayText));
            } else {
                positionPriceView.setText(formatPrice(buyPrice.displayText));
            }
        } else if (priceMode == 1) {
            // Mode 1 mirrors mode 0: buys at bid one and sells at ask one.
            buyPriceView.setText(formatPrice(buyPrice.displayText));
            sellPriceView.setText(formatPrice(counterPrice.displayText));
            if (positionSide == 0) {
                positionPriceView.setText("无仓位");
            } else if (positionSide == 3) {
                positionPriceView.setText(formatPrice(buyPrice.displayText));
            } else {
                positionPriceView.setText(formatPrice(counterPrice.displayText));
            }
        } else if (priceMode == 2) {
            // The limit modes format the raw limit price with the quote's decimals and use it on
            // every key.
            float upPrice = (float) quote.limitUpPrice;
            String price = DecimalUtils.formatFloatScaled(upPrice, (int) quote.decimals, (int) quote.decimals);
            buyPriceView.setText(formatPrice(price));
            sellPriceView.setText(formatPrice(price));
            if (positionSide == 0) {
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPrice(price));
            }
        } else if (priceMode == 3) {
            float downPrice = (float) quote.limitDownPrice;
            String price = DecimalUtils.formatFloatScaled(downPrice, (int) quote.decimals, (int) quote.decimals);
            buyPriceView.setText(formatPrice(price));
            sellPriceView.setText(formatPrice(price));
            if (positionSide == 0) {
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPrice(price));
            }
        } else if (priceMode == 4) {
            buyPriceView.setText(formatPrice(lastPrice.displayText));
            sellPriceView.setText(formatPrice(lastPrice.displayText));
            if (positionSide == 0) {
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPrice(lastPrice.displayText));
            }
        }
    }

    // 格式化委托价格显示
    private String formatPrice(String price) {
        // Keeps the keys from showing an empty text or the placeholder; since submitOrder reads
        // these views, a missing quote turns into the text "0.000".
        if (TextUtils.isEmpty(price)) price = "0.000";
        if (TextUtils.equals(price, "- - - -")) price = "0.000";
        return price;
    }

    // 更新交易相关按钮
    private void updateTradeButtons(boolean hasPosition, int positionDirection) {
        // The "entrust_btn_style" setting, true by default, picks the three-key layout over the
        // traditional one.
        boolean isThreeKeyStyle = app.spUtils.getBoolean("entrust_btn_style", true);
        threeKeyLayout.setVisibility(isThreeKeyStyle ? View.VISIBLE : View.GONE);
        traditionalLayout.setVisibility(isThreeKeyStyle ? View.GONE : View.VISIBLE);
        if (isThreeKeyStyle) {
            if (hasPosition) {
                // Direction 0 gives positionSide 4 (sell close), any other value 3 (buy close); a
                // covered position relabels the key "平备兑仓".
                if (positionDirection == 0) { // 卖
                    positionSide = 4;
                    actionLabelView.setText(positionCount == 1 ? "平备兑仓" : "卖平");
                } else {
                    positionSide = 3;
                    actionLabelView.setText(positionCount == 1 ? "平备兑仓" : "买平");
                }
            } else {
                positionSide = 0;
                actionLabelView.setText("平仓");
                positionPriceView.setText("无仓位");
            }
            buyNameView.setText("买开");
            coveredLabelView.setText(coveredCheckBox.isChecked() ? "备兑开仓" : "卖开");
            // Reapplies the current price mode, so the new close price shows at once.
            updateOrderPrices(quote);
        } else {
            // The traditional layout only updates its button texts from openMode.
            setBuySellMode(openMode);
        }
    }

    // 更新备兑
    private void updateCoveredCheck(String optionType) {
        int textMainColorValues = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main);
        // Only option type "C" enables the covered checkbox; it is unchecked in every case.
        boolean isCovered = TextUtils.equals(optionType, "C");
        coveredCheckBox.setChecked(false);
        coveredCheckBox.setTextColor(isCovered ? textMainColorValues : ContextCompat.getColor(context,
                ColorResources.text_gray));
        coveredCheckBox.setEnabled(isCovered);
    }

    // 下单确认
    private void confirmOrder(final int positionSide) {
        // With risk reminders on, a non-empty warning asks first and submits only on OK; otherwise
        // the order goes straight to submitOrder.
        if (riskRemind) {
            String riskMsg = getRiskWarning();
            if (TextUtils.isEmpty(riskMsg)) {
                submitOrder(positionSide);
            } else {
                final DialogUtils dialog = new DialogUtils(context, "提醒", riskMsg, null, false);
                dialog.show();
                dialog.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        submitOrder(positionSide);
                    }

                    @Override
                    public void onClickCancel() {
                        dialog.dismiss();
                    }
                });
            }
        } else {
            submitOrder(positionSide);
        }
    }

    // 获取风险提示
    private String getRiskWarning() {
        if (quote == null) return "";
        // The strike price is used when positive; otherwise the previous close of the first menu
        // item whose code is contained in the quote code.
        double tzfxd = quote.strikePrice;
        if (!(tzfxd > 0) && menuConfig != null) {
            for (StockQuoteItem item : menuConfig.quotes) {
                if (quote.code.contains(item.stockCode.trim())) {
                    tzfxd = item.prevClose;
                    break;
                }
            }
        }
        // For type "C" the ratio is (price - deposit) / deposit: 2.7 against 3.0 gives -10.0 and
        // warns. Otherwise it is (deposit - price) / price: 3.3 against 3.0 gives 9.99999 before
        // rounding, which calcRatio rounds to 10.0, so it warns.
        if (TextUtils.equals(positionFlag, "C")) {
            DebugLog.logInfo("认购虚实度==" + calcRatio(tzfxd, depositValue));
            double ratio = calcRatio(tzfxd, depositValue);
            if (ratio <= -10) {
                return context.getResources().getString(StringResources.order_risk_xs);
            }
        } else {
            DebugLog.logInfo("认沽虚实度==" + calcRatio(depositValue, tzfxd));
            double ratio = calcRatio(depositValue, tzfxd);
            if (ratio >= 10) {
                return context.getResources().getString(StringResources.order_risk_xs);
            }
        }
        // expiryDate and DateUtils.getToday() are both yyyyMMdd; the warning counts calendar days
        // between them. Only the first matching warning is returned.
        if (!TextUtils.isEmpty(expiryDate)) {
            int expiry = Integer.parseInt(expiryDate);
            int today = Integer.parseInt(DateUtils.getToday());
            int txts = DateUtils.daysBetween(expiryDate, DateUtils.getToday());
            if (txts <= 5) {
                if (txts == 0) {
                    return context.getResources().getString(StringResources.order_risk_today_dq);
                } else {
                    return String.format(context.getResources().getString(
                            StringResources.order_risk_dq), txts);
                }
            }
        }
        // A non-zero risk level from the account reply is checked last, after the ratio and expiry
        // rules.
        if (riskLevel != 0) {
            return context.getResources().getString(StringResources.order_risk_tz);
        }
        return "";
    }

    // 提交委托下单
    private void submitOrder(int positionSide) {
        ArrayList<String> orderLines = new ArrayList<>();
        Bundle bundle = new Bundle();
        String name1 = "";
        String name2 = "";
        String name3 = "";
        // Sets the fields placeOrder sends: codes 1 and 2 open, 3 and 4 close; sell-open takes the
        // covered flag from the checkbox, and a close is covered when the position's flag is 1.
        switch (positionSide) {
            case 1:
                orderSide = 1; // buy
                offsetFlag = 1;
                name1 = "买入开仓";
                name2 = "开平类型:开仓";
                coveredOrder = false;
                name3 = "买卖类型:买入";
                break;
            case 2:
                orderSide = 2; // sell
                offsetFlag = 1;
                name1 = "卖出开仓";
                name2 = "开平类型:开仓";
                coveredOrder = coveredCheckBox.isChecked();
                name3 = "买卖类型:卖出";
                break;
            case 3:
                orderSide = 1; // buy
                offsetFlag = 2;
                name1 = "买入平仓";
                name3 = "买卖类型:买入";
                coveredOrder = (positionCount == 1);
                name2 = "开平类型:平仓";
                break;
            case 4:
                orderSide = 2; // sell
                offsetFlag = 2;
                name1 = "卖出平仓";
                name3 = "买卖类型:卖出";
                coveredOrder = (positionCount == 1);
                name2 = "开平类型:平仓";
                break;
        }
        // The order price is read back from the buy or sell key, so it is whatever those keys show
        // at this moment, "0.000" included.
        priceText = orderSide == 1
                ? buyPriceView.getText().toString() : sellPriceView.getText().toString();

        bundle.putString("order_name", name1);
        orderLines.add("资金账号：" + app.qqAccountInfo.basicInfo.fundAccount); // 设置资金账号
        orderLines.add("股东账号：" + stockAccount); // 设置股东账号
        orderLines.add("合约代码：" + contractCode + "(" + contractName + ")");
        orderLines.add(name3);
        orderLines.add(name2);
        if (coveredOrder) orderLines.add("备兑标识:备兑");
        // A numeric price is labelled as a limit with its price; for the book and limit kinds the
        // price line comes from the priceMode check just below instead.
        if (isNumeric(priceType)) {
            orderLines.add("价格类型：限价");
            orderLines.add("委托价格：" + priceText);
        } else {
            orderLines.add("价格类型：" + priceType);
        }
        if (priceMode != -1) orderLines.add("委托价格：" + priceText);
        orderLines.add("委托数量：" + handCount);

        // Uncovered sell-open shows the unit margin text; uncovered buy-close shows occupied
        // margin divided by the position volume, times hands: 1500 / 3 * 2 = 1000.0. A margin text
        // that does not parse leaves the line out.
        if (positionSide == 2 && !coveredOrder)
            orderLines.add("保证金:" + unitDeposit + " (预估值,仅供参考)");
        else if (positionSide == 3 && !coveredOrder) {
            try {
                float freedMargin = Float.parseFloat(occupiedMargin) / Float.parseFloat(holdingVolume) * handCount;
                DebugLog.logInfo(TAG, "占用保证金:" + occupiedMargin + " 实际持仓张数:" + holdingVolume + "委托张数:" + handCount);
                orderLines.add("释放保证金:" + freedMargin + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }

        // Kinds 6, 7 and 8 are never split.
        switch (priceKind) {
            case 6:
            case 7:
            case 8:
                fokMode = true;
                break;
            default:
                fokMode = false;
                break;
        }
        if (!fokMode && app.spUtils.getBoolean("dp_is_divide", false)) {
            // With splitting on, more hands than the batch size are described in batches: 30 with
            // size 10 gives "3笔委托,每笔10张", and 25 gives 3 orders, the first 2 of 10 and the last of
            // 5.
            if (handCount > splitSize) {
                int totalBatches = (handCount % splitSize > 0) ? (handCount / splitSize + 1) : (handCount / splitSize);
                int remainingShares = handCount % splitSize;
                if (remainingShares == 0) {
                    orderLines.add("将分成" + totalBatches + "笔委托,每笔" + splitSize + "张");
                } else {
                    totalBatches = handCount / splitSize;
                    orderLines.add("将分成" + (totalBatches + 1) + "笔委托,前" + totalBatches + "笔每笔" + splitSize + "张，最后1笔" + remainingShares + "张");
                }
            }
        }
        bundle.putStringArrayList("order_content", orderLines);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setListener(confirmListener);
        // The "is_order_confirm" setting, true by default, shows the dialog; when it is off the
        // order is sent immediately.
        boolean isShow = app.spUtils.getBoolean("is_order_confirm", true);
        if (isShow) {
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        } else {
            placeOrder();
        }
    }

    /**
     * trigger query account message
     */
    private void queryAccount() {
        // 查询账户(query account according to the account type)
        String account = app.qqAccountInfo.basicInfo.fundAccount;
        // Asks for the account figures of this contract and exchange; the reply fills depositValue
        // and the margin fields through parseAccountInfo.
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.request(account, exchangeType, contractCode, stockAccount);
    }

    private boolean isNumeric(String str) {
        // Needs at least one leading digit: "12" and "3.25" pass, while "", "-1" and "对手价" fail.
        return Pattern.compile("^[0-9]+(.[0-9]*)?$").matcher(str).matches();
    }

    // 查询最大可交易量
    private void queryMaxVolume(boolean buyRequest, Handler handler) {
        // The flag records which side this query is for; the reply handler reads it to pick the
        // label.
        this.buyFirst = buyRequest;
        String price1 = buyPriceView.getText().toString().trim();
        String price2 = sellPriceView.getText().toString().trim();
        if (TextUtils.isEmpty(stockAccount)) {
            buyNumView.setText("买开:");
            sellNumView.setText("卖开:");
        } else {
            ContractOrder request = new ContractOrder();
            request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
            request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
            request.marketCode = exchangeType;
            request.priceType = priceKind;
            request.fokFlag = fokFlag;
            request.coveredFlag = coveredOrder ? 1 : 0; // 备兑标识
            request.shareholderAccount = stockAccount;
            request.contractCode = contractCode;
            request.buySellType = buyRequest ? 1 : 2;
            request.entrustPrice = buyRequest ? price1 : price2; // 委托价格
            app.mTradeqqNet.setHandler(handler);
            DebugLog.logDebug(TAG, "最大可开权利仓/义务仓--->" + request.toString());
            app.mTradeqqNet.queryContractOrder(request);
        }
    }

    // 委托下单
    private void placeOrder() {
        // The loading view closes at the next message of any kind.
        showLoading("委托中，请稍后...");
        app.mTradeqqNet.setHandler(handler);
        OrderInfo orderRequest = new OrderInfo();
        orderRequest.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        orderRequest.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        orderRequest.shareholderAccount = stockAccount;
        orderRequest.contractCode = contractCode;
        orderRequest.marketCode = exchangeType;
        orderRequest.openCloseFlag = offsetFlag;
        orderRequest.buySellType = orderSide;
        // A non-numeric price is sent as "0.0", and the market kind goes in priceKind.
        if (isNumeric(priceText)) {
            orderRequest.entrustPrice = priceText;
        } else {
            orderRequest.entrustPrice = "0.0";
        }
        if (coveredOrder) orderRequest.coveredFlag = 1;
        orderRequest.priceType = priceKind;
        orderRequest.fokFlag = fokFlag;

        switch (priceKind) {
            case 6:
            case 7:
            case 8:
                fokMode = true;
                break;
            default:
                fokMode = false;
                break;
        }
        // The same batch rule as submitOrder: 25 hands with size 10 sends three orders of 10, 10
        // and 5, and pendingBatches becomes 3.
        if (!fokMode && app.spUtils.getBoolean("dp_is_divide", false) && handCount > splitSize) {
            int totalBatches = (handCount % splitSize > 0) ? (handCount / splitSize + 1) : (handCount / splitSize);
            pendingBatches = totalBatches;
            for (int i = 1; i <= totalBatches; i++) {
                orderRequest.entrustQuantity = splitSize;
                // 不能整除时最后一笔为余数
                if (i == totalBatches && handCount % splitSize > 0) {
                    orderRequest.entrustQuantity = handCount % splitSize;
                }
                app.mTradeqqNet.sendOrder(orderRequest);
            }
        } else {
            orderRequest.entrustQuantity = handCount;
            pendingBatches = 1;
            app.mTradeqqNet.sendOrder(orderRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SubMainActivity activity = (SubMainActivity) getActivity();
        // Refreshes only when the host's checkedId is 4 and this page is not hidden.
        if (activity.checkedId == 4 && !isHidden()) refreshAccount();
    }

    // 刷新账户
    private void refreshAccount() {
        OrderStatusInfo hyInfo = loadHyInfo();
        if (hyInfo != null) {
            // Restores the contract saved by the home screen: name from orderNo, code from
            // stockCode, quote market from orderDirection, with exchange 1 when that value is 18
            // and 2 otherwise.
            contractName = hyInfo.orderNo;
            contractCode = hyInfo.stockCode;
            marketType = hyInfo.orderDirection;
            exchangeType = hyInfo.orderDirection == 18 ? 1 : 2;
            positionFlag = hyInfo.statusText;
        }

        // The shareholder account follows the exchange just chosen, so it changes with the
        // restored contract.
        stockAccount = app.qqAccountInfo.getShareholderAccount(exchangeType);

        DebugLog.logDebug(TAG, "交易市场:" + exchangeType + " 股东账号:" + stockAccount);
        contractNameView.setText(TextUtils.isEmpty(contractName) ?
                "点击选择合约" : contractName);
        if (TextUtils.isEmpty(contractName)) {
            contractNameView.setSelected(true);
        }

        boolean exist = false;
        // Tells the side menu whether the current code is in app.mZxStockInfos.
        for (OrderStatusInfo info : app.mZxStockInfos) {
            if (TextUtils.equals(info.stockCode, contractCode)) {
                exist = true;
                break;
            }
        }

        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity activity = (SubMainActivity) getActivity();
            if (activity != null && activity.menuRightFragment != null) {
                activity.menuRightFragment.setSelfSelected(exist);
            }
        }
        subscribeTrade(); // trigger subscribe trade message
        subscribeQuote(contractCode); // trigger subscribe quote message
        // Returns to the first tab once after a contract change; otherwise it reselects the tab
        // that was showing.
        if (needTabRefresh) {
            tabIndex = 0;
            needTabRefresh = false;
        }
        selectTab(tabIndex);
    }

    private void selectTab(int tab) {
        try {
            // Checking the button fires TabSwitchListener, which shows that tab's child; an
            // out-of-range tab is just logged.
            View childAt = tabGroup.getChildAt(tab);
            if (childAt instanceof RadioButton) {
                ((RadioButton) childAt).setChecked(true);
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, "changeIndex--->" + e.toString());
        }
    }

    // 是否登录交易
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.logInfo(TAG, "onHiddenChanged--->isTradeLogin:" + app.isTradeLogin);
        // Only becoming visible matters: it refreshes when logged into trading and opens the login
        // screen when neither login flag is set.
        if (hidden) return;
        if (app.isTradeLogin) refreshPositions();
        if (!app.isTradeLogin && !app.isQQLogined) {
            startActivity(new Intent(getActivity(), LoginForQQActivity.class));
        }
        if (isHidden()) {
            try {
                FragmentTransaction localFragmentTransaction = getChildFragmentManager().beginTransaction();
                for (final BaseFragment f : childFragments) {
                    if (!f.isHidden()) {
                        localFragmentTransaction.hide(f).commit();
                    }
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "Hidden child fragment:" + e.toString());
            }
        }
    }

    // 加载快捷操作设置
    private void loadSettings() {
        // A cleared skipRefresh makes this call return once and re-arms it.
        if (!skipRefresh) {
            skipRefresh = true;
            return;
        }
        priceType = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(priceType)) priceType = "对手价";
        priceView.setText(priceType);
        // A non-empty app.dishPrice replaces the saved kind on screen; onPause clears it, so it
        // applies only while the page stays resumed.
        if (!TextUtils.isEmpty(app.dishPrice)) priceView.setText(app.dishPrice);
        // priceMode is set after setText, because the text change has just set it to -1 in
        // priceTextWatcher; "最新价" gets mode 4 only this way.
        if (TextUtils.equals(priceType, "对手价")) {
            priceMode = 0;
        } else if (TextUtils.equals(priceType, "挂单价")) {
            priceMode = 1;
        } else if (TextUtils.equals(priceType, "最新价")) {
            priceMode = 4;
        }
        String handText = app.spUtils.getString("dp_number");
        if (TextUtils.isEmpty(handText)) handText = "1";
        handEdit.setText(handText);
        String divideText = app.spUtils.getString("dp_divide_number");
        if (TextUtils.isEmpty(divideText)) divideText = "10";
        // The batch size defaults to 10 and is capped at 10: "15" gives 10, and "5" gives 5.
        splitSize = Integer.parseInt(divideText);
        if (splitSize >= 10) splitSize = 10;
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
    }

    // 步进对手价挂单价
    private void stepPrice(View view) {
        // Moves the raw level-one ask and bid values of editQuote by one unit, not below 0, then
        // redraws the keys; it does nothing before the first quote.
        if (editQuote == null) return;
        int viewId = view.getId();
        if (viewId == ViewIdResources.ll_price_del) {
            editQuote.askPrices[0] --;
            editQuote.bidPrices[0] --;
            if (editQuote.askPrices[0] < 0) {
                editQuote.askPrices[0] = 0;
            }
            if (editQuote.bidPrices[0] < 0) {
                editQuote.bidPrices[0] = 0;
            }
        } else if (viewId == ViewIdResources.ll_price_add) {
            editQuote.askPrices[0] ++;
            editQuote.bidPrices[0] ++;
        }
        updateOrderPrices(editQuote);
    }

    private void copyQuote(StockInfo quote) {
        // Copies only the fields updateOrderPrices reads, so stepping never touches the shared
        // quote.
        editQuote = new StockInfo();
        editQuote.basePrice = quote.basePrice;
        editQuote.decimals = quote.decimals;
        editQuote.nowPrice = quote.nowPrice;
        editQuote.askPrices[0] = quote.askPrices[0];
        editQuote.bidPrices[0] = quote.bidPrices[0];
        editQuote.limitUpPrice = quote.limitUpPrice;
        editQuote.limitDownPrice = quote.limitDownPrice;
    }

    // 设置买开买平
    private void setBuySellMode(boolean isOpenBuy) {
        // Selects one of the two mode buttons and relabels the buy and sell buttons to match.
        kcButton.setSelected(isOpenBuy);
        pcButton.setSelected(!isOpenBuy);
        traditionalBuyButton.setText(isOpenBuy ? "买入开仓" : "买入平仓");
        traditionalSellButton.setText(isOpenBuy ? "卖出开仓" : "卖出平仓");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logDebug(TAG, "onActivityResult:" + resultCode);
        // Only result code 989 matters; it makes the next refreshAccount return to the first tab.
        if (resultCode == 989) {
            needTabRefresh = true;
        }
    }

    private double calcRatio(double a, double b) {
        // Percent change of a from b, rounded to one decimal half up: a 3.3, b 3.0 gives 10.0. It
        // returns 0 when b is 0 or the two are equal.
        if (b == 0 || a == b) return 0;
        BigDecimal bigDecimal = new BigDecimal(((a - b) / b) * 100);
        DebugLog.logInfo("a=" + a + ",---b=" + b);
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private void refreshPositions() {
        // Re-subscribes and then re-queries whichever child is visible; an error, such as no tab
        // yet, is only logged.
        subscribeTrade(); // trigger subscribe trade message
        subscribeQuote(contractCode); // trigger subscribe quote message
        try {
            BaseFragment fragment = childFragments.get(currentTab);
            if (fragment instanceof PositionsFragment) {
                ((PositionsFragment) fragment).queryPositions();
            } else if (fragment instanceof OrderQueryFragment) {
                if (currentTab == 2) {
                    ((OrderQueryFragment) fragment).queryByType(221);
                } else {
                    ((OrderQueryFragment) fragment).queryByType(224);
                }
            } else if (fragment instanceof OrderCancelFragment) {
                ((OrderCancelFragment) fragment).queryOrders();
            }
        } catch (Exception ex) {
            DebugLog.logError(TAG, ex.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the dish price, so the next loadSettings falls back to the saved kind.
        app.dishPrice = "";
    }

    @Override
    public void onEvent(IndexedValue indexedValue) {
        switch (indexedValue.getIndex()) {
            // After a trade disconnect, the page refreshes only if still marked logged in, visible
            // and resumed.
            case 3: { //断开
                if (!(indexedValue.getValue() instanceof String))
                    return;
                String msg = (String) indexedValue.getValue();
                if (TextUtils.equals("DisconnectQQSucceed", msg)) {
                    if (app.isTradeLogin){ //断开交易,刷新界面
                        if (!isHidden() && resumed){
                            DebugLog.logError("=====");
                            refreshAccount(); //刷新界面
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible refreshes only when logged in, not hidden and resumed, and not before
        // the fragment has an activity.
        if (isVisibleToUser) {
            if (getActivity() == null) return;
            if (app.isTradeLogin && !isHidden() && resumed) {
                refreshAccount();
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}

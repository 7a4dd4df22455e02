/*
 * Runs an order-entry screen for contracts: it tracks a current contract, shows its quote and
 * price levels, turns the price text into an order price mode, and sends one or several orders
 * through TradeOrderPresenter. Data arrives through the QueryView callbacks and EventBus events
 * and leaves through presenter calls. Listeners, text watchers and callbacks share and rewrite
 * fields such as priceSource, priceMode_, fokFlag, positionSide and priceLocked. loadData must
 * create the presenter and timer before price text is first set, since the price watcher uses
 * both. An order passes checkHandCount, an optional risk tip and showOrderConfirm, which sets the
 * fields submitOrder sends.
 */
package com.sellalia.qqtrade.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableBackgroundResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StringResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.ChooseContractActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.IClickCallBack;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.ContractOrder;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.bean.TableCell;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.fragment.OrderQueryFragment;
import com.sellalia.gf.qlgfordre.fragment.QLGFOrderCancelFragment;
import com.sellalia.protocol.RecordTable;
import com.sellalia.qqtrade.message.AccountHolder;
import com.sellalia.qqtrade.message.SelectedPositionEvent;
import com.sellalia.qqtrade.message.StringHolder;
import com.sellalia.qqtrade.presenter.TradeOrderPresenter;
import com.sellalia.qqtrade.view.QueryView;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.utils.StringUtils;
import com.sellalia.view.HandKeyboardPopupWindow;
import com.sellalia.view.OrderConfirmDialog;
import com.sellalia.view.PricePopupWindow;
import com.sellalia.view.QueryHyKeyboardPopup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下单tab fragment
 */

public class OrderQqFragment extends BaseLazyFragment implements QueryView {

    /**
     * Log tag passed to the DebugLog calls that take one.
     */
    private final static String TAG = OrderQqFragment.class.getSimpleName();

    /**
     * Created in loadData; the price text watcher and most callbacks call it, so it has to exist
     * before priceView text first changes.
     */
    private TradeOrderPresenter presenter;
    /**
     * Quote menu that buildRiskTip falls back on when the current quote's underlyingPrice is not
     * positive; taken from app.mTMenu when that has quotes, else parsed from the JSON cached under
     * "txbj_menu".
     */
    private QuoteList tradeMenu;
    //当前行情
    private StockInfo currentQuote;
    /**
     * First query tab; this class also pushes order parameters into it through setOrderParams and
     * an empty position through saveOrderCache.
     */
    private PositionFragment positionFragment;
    /**
     * Code-input popup built on the first tap of the contract field and then reused; while it is
     * showing, loadPositionsInfo ignores position events.
     */
    private QueryHyKeyboardPopup contractPopup = null;
    /**
     * Adapter for code-search results from showHq11Info; a click on a row makes that entry the
     * current contract.
     */
    private MultiItemAdapter<StockInfo> codeAdapter = null;
    /**
     * Adapter over fiveList; its rows draw a divider only at index 4, the last sell row before the
     * buy rows.
     */
    private MultiItemAdapter<TableCell> fiveAdapter;

    private TextView titleView;
    private LinearLayout topLayout;
    private TextView contractView;
    private ImageView searchButton;
    private TextView priceView;
    private TextView handView;
    private TextView priceNowView;
    private TextView percentView;
    private TextView buyNumView;
    private TextView sellNumView;
    private LinearLayout priceAddLayout;
    private LinearLayout priceDelLayout;
    private TextView addUnitView;
    private TextView delUnitView;
    private TextView handAddView;
    private TextView handDelView;
    private CheckBox fokCheck;
    private ListView fiveListView;
    private TextView priceUpView;
    private TextView priceDownView;
    private LinearLayout threeKeyLayout;
    private LinearLayout orderLayout1;
    private LinearLayout orderLayout2;
    private LinearLayout orderLayout3;
    private TextView buyPriceView;
    private TextView buyNameView;
    private TextView sellPriceView;
    private TextView sellNameView;
    private TextView positionPriceView;
    private TextView positionNameView;
    private LinearLayout traditionalLayout;
    private Button kcButton;
    private Button pcButton;
    private Button traditionalBuyButton;
    private Button traditionalSellButton;
    private LinearLayout fourKeyLayout;
    private Button fourBuyButton;
    private Button fourSellButton;
    private Button fourBuyCloseButton;
    private Button fourSellCloseButton;
    private RadioGroup tabGroup;
    private ImageView cursorView;
    private LinearLayout orderTipLayout;
    private LinearLayout priceNowLayout;
    private TextView buyPriceTipView;
    private TextView sellPriceTipView;
    private CheckBox coveredCheck;
    private LinearLayout operLayout;
    private LinearLayout codeTableLayout;
    private TextView dragTipView;

    //委托价格
    private String entrustPrice = "";
    //当前价格类型
    private String priceType = "";
    //当前手数
    private int handCount = 1;
    //是否允许Fok
    private boolean canCheckFok = false;
    //五档盘口
    private final List<TableCell> fiveList = new ArrayList<>();
    //tab当前索引
    private int tabIndex = -1;
    //每个tab宽度
    private int tabWidth = 0;
    //tab名称
    private final String[] tabNames = {"持仓", "撤单", "委托", "成交"};
    //当前合约名称或当前持仓合约名称
    private String contractName = "";
    //当前合约代码
    private String contractCode = "";
    // 交易方向
    private int orderDirection = 1;
    //开平标识
    private int openCloseFlag = 1;
    //市场代码
    private int market = 18;
    //账户类型
    private int accountType = 0;
    // 当前持仓股东账户
    private String shareholderAccount = "";
    /**
     * Coordinates of the last ACTION_DOWN on the control area; the swipe-or-tap decision on
     * ACTION_UP compares against them.
     */
    private float touchDownX;
    private float touchDownY;
    private float touchMoveY;
    /**
     * Direction of the last loaded position, -1 before any; loadPositionsInfo resets price mode
     * and quantity for the same contract only when this differs from the incoming direction.
     */
    private int lastPositionKey = -1;
    /**
     * These three are set by loadFiveDisc and stay null until a quote for the shown code arrives;
     * priceAdjustListener copies their text into the price field.
     */
    private CellValue upLimitPrice; //涨停价
    private CellValue downLimitPrice; //跌停价
    private CellValue nowPrice; //最新价
    /**
     * Set by clearQuote; blocks the price popup, the step buttons, the quick-price taps and FOK
     * rewrites, and makes isSelf quote replies skip the price refresh. showQuoteInfo clears it on
     * a reply with isSelf false.
     */
    private boolean priceLocked;//锁定价格
    //备兑相关
    private boolean isCovered = false;//是否是备兑
    /**
     * Covered flag of the loaded position; 1 labels the close button as covered close and makes
     * close orders covered in showOrderConfirm. loadPositionsInfo resets it to 0 before reading a
     * position.
     */
    private int coveredFlag = 0;//持仓备兑标识
    /**
     * Contract unit from the latest quote; showOrderPriceTip multiplies price and quantity by it.
     */
    private Short multiplier = 1;//合约乘数
    private List<OrderStatusInfo> stockList = new ArrayList<>();
    /**
     * Price mode sent with the order: 1 for typed numbers and the quote-based modes, 6, 7, 8 and
     * 20 to 24 for the named market modes mapped in priceTextWatcher; 6 to 8 are never split.
     */
    private int priceMode_ = 1;//委托价格类型

    /**
     * Set from the saved contract, the loaded position or column 23 of the contract-info reply;
     * buildRiskTip compares it with "C" and "P".
     */
    private String hyType;//合约类型
    private int priceSource = 0;    //价格来源 -1无 0对手价 1挂单价 2涨停价 3跌停价 4最新价
    /**
     * Written by priceTextWatcher from a trailing "F" or from the checkbox, and by
     * fokCheckedListener; copied into both the max-amount request and the order.
     */
    private int fokFlag = 0;    //fok标识  0关闭 1开启
    /**
     * True only while the price text is a plain number; passed to PricePopupWindow, and stops
     * priceTextWatcher from forcing the FOK box from the text.
     */
    private boolean isPriceFromSelection = false;   //委托价格是否为数值

    /**
     * Set by updateOrderTypeText; close buttons and close-price rules read it, and
     * threeKeyListener passes it straight to showOrderConfirm as order type 3 or 4.
     */
    private int positionSide = 0;//0无仓  3买平  4卖平
    /**
     * Read only by the traditional layout (button style 0); tradeModeListener toggles it.
     */
    private boolean isKcMode = true;   //true开仓  false平仓

    /**
     * Per-unit margin text from column 42 of the contract-info reply; showOrderConfirm multiplies
     * it by the quantity for the sell-open estimate and treats non-numeric text as "0.0".
     */
    private String guaranteeNote = "";

    /**
     * Hides the order-amount tip three seconds after showOrderPriceTip last restarted it.
     */
    private CountdownHintTimer countdownTimer;

    /**
     * Parsed from column 27 of the contract-info reply, 0 when that column is empty; buildRiskTip
     * compares it with the underlying price.
     */
    private double guaranteeAmount;
    private String marginRatio;   //保证金比例
    /**
     * A nonzero value adds the adjustment paragraph in buildRiskTip.
     */
    private int adjustFlag;   //调整标志
    /**
     * Compared with today in buildRiskTip; empty skips the expiry paragraph.
     */
    private String expireDate;    //到期日

    //持仓相关
    private String marginAmount;//占用保证金
    /**
     * Together with marginAmount gives the released-margin estimate for a buy close: marginAmount
     * / positionQty × quantity.
     */
    private String positionQty;//实际持仓张数
    /**
     * True once a position has been loaded; setDefaultPrice then keeps the position's quantity
     * instead of the "dp_number" default. onActivityResult clears it.
     */
    private boolean positionLoaded = false;//是否由持仓加载

    /**
     * Three views added in initViews in display order; showMoneyInfo writes list entries 0 to 2
     * into them by index, so the list needs at least three items.
     */
    private final List<TextView> moneyViews = new ArrayList<>();

    /**
     * When false, setDefaultPrice only sets it back to true and returns; it starts true and is
     * only ever assigned true in this class.
     */
    private boolean skipDefaultPrice = true;

    //子fragment
    private final List<BaseFragment> queryFragments = new ArrayList<>();

    /**
     * Replies still expected from the last submitOrder; each success or failure decrements it, and
     * the success toast waits for 0.
     */
    private int pendingOrderCount = 1;    //待返回的委托笔数
    /**
     * Largest quantity per order when splitting is on; setDefaultPrice caps it at 10, while
     * loadDivideNumber reloads it without the cap before each confirmation.
     */
    private int splitSize = 10;  //分单数量
    /**
     * True for price modes 6, 7 and 8, which go out as a single order even when splitting is on.
     */
    private boolean isConditionalOrder = false; //市价类委托标识
    /**
     * From the "is_risk_remind" setting, default true; false sends open orders straight to the
     * confirmation without buildRiskTip.
     */
    private boolean riskRemindEnabled = true;//风险提示标志

    @Override
    public int getLayoutId() {
        return LayoutResources.ql_fragment_order_qq;
    }

    @Override
    public void loadData() {
        DebugLog.logInfo(TAG, "onFirstUserVisible");
        // Order matters: restorePriceMode below sets priceView text, which runs priceTextWatcher;
        // that calls presenter.queryPendingOrders, and a changed text also calls
        // showOrderPriceTip, which restarts countdownTimer, so both objects must exist first.
        presenter = new TradeOrderPresenter(this);

        // 3000 ms in total with 100 ms ticks; only onFinish acts.
        countdownTimer = new CountdownHintTimer(3 * 1000, 100);

        //恢复价格模式
        restorePriceMode();

        //默认价格
        setDefaultPrice();

        //初始化 盘口 列表
        initFiveDisc();
        // The four query fragments must exist before setTabIndex(0) below, because the tab
        // listener indexes queryFragments by the checked id.
        initFragments();

        //初始化tab样式 动态添加的
        ColorStateList colorStates = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColorStateList(ColorResources.text_main_red_selector);
        // Each tab button gets id i, so the RadioGroup's checked id equals the index into tabNames
        // and queryFragments; each is statusBarHeight divided by four wide, the same width
        // initCursor stores in tabWidth.
        int length = tabNames.length;
        for (int i = 0; i < length; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabNames[i]);
            radioButton.setTextColor(colorStates);
            radioButton.setTextSize(18);
            tabGroup.addView(radioButton, statusBarHeight / length, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Prefers the live menu; otherwise the cached JSON is parsed, and buildRiskTip checks the
        // result for null before using it.
        if (app.mTMenu.quotes.size() > 0) {
            tradeMenu = app.mTMenu;
        } else {//使用本地缓存的menu
            tradeMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), QuoteList.class);
        }
        // initCursor runs before setTabIndex(0) because checking the first tab starts the cursor
        // animation with tabWidth; with tabIndex still -1 the cursor slides from -tabWidth to 0.
        initCursor();
        setTabIndex(0);
        // Runs last, once views and tabs are ready, to load the saved contract and start the
        // presenter requests.
        initBase();
    }

    @Override
    public void onVisibleToUser() {
        DebugLog.logInfo(TAG, "onUserVisible");
        // Registers again each time the tab becomes visible, pairing with unregister in onPause;
        // initBase registers once more.
        presenter.register();
        // On return, FOK is turned off and the price text reset to the saved mode before the saved
        // contract is reloaded.
        fokCheck.setChecked(false);
        restorePriceMode();
        initBase();
    }

    private void initBase() {
        // The saved record maps orderNo to the contract name, stockCode to the code,
        // orderDirection to the market and statusText to hyType; with nothing saved the current
        // fields stay as they are.
        OrderStatusInfo hyInfo = getSavedContractInfo();
        if (hyInfo != null) {
            contractName = hyInfo.orderNo;
            contractCode = hyInfo.stockCode;
            market = hyInfo.orderDirection;
            // Market 18 gives account type 1 and any other market 2; codeItemClickListener and
            // onActivityResult use the same rule, and loadPositionsInfo maps back with 1 to 18 and
            // anything else to 19.
            accountType = hyInfo.orderDirection == 18 ? 1 : 2;
            hyType = hyInfo.statusText;
        }
        // Shareholder account for that account type; getQuMaxAmount and submitOrder both send it.
        shareholderAccount = app.qqAccountInfo.getShareholderAccount(accountType);
        titleView.setText(contractName);
        contractView.setText(contractCode);
        presenter.register();
        presenter.loadAccounts();
        // The quote reply comes back through showQuoteInfo.
        presenter.queryQuoteByType(market, contractCode);
        presenter.submitOrder(accountType, contractCode, shareholderAccount);
    }

    private OrderStatusInfo getSavedContractInfo() {
        // Null when nothing is saved, which tells callers to keep their fields.
        String hyJson = app.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(hyJson) ? null : new Gson().fromJson(hyJson, OrderStatusInfo.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Presenter deliveries stop while paused; clearing app.dishPrice makes the next
        // setDefaultPrice start from the saved price mode instead of a leftover price.
        presenter.unregister();
        app.dishPrice = "";
    }

    @Override
    public void initViews() {
        titleView = (TextView) rootView.findViewById(ViewIdResources.tv_title);
        topLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_top);
        // The three money views go into moneyViews in this order, which is the index order
        // showMoneyInfo fills.
        TextView moneyView1 = (TextView) rootView.findViewById(ViewIdResources.tv_zzc);
        TextView moneyView2 = (TextView) rootView.findViewById(ViewIdResources.tv_kyzj);
        TextView moneyView3 = (TextView) rootView.findViewById(ViewIdResources.tv_fxd);
        moneyViews.add(moneyView1);
        moneyViews.add(moneyView2);
        moneyViews.add(moneyView3);
        contractView = (TextView) rootView.findViewById(ViewIdResources.tv_contract);
        searchButton = (ImageView) rootView.findViewById(ViewIdResources.tbt_search);
        handView = (TextView) rootView.findViewById(ViewIdResources.et_hand);
        priceView = (TextView) rootView.findViewById(ViewIdResources.tv_price);
        priceAddLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_price_add);
        priceDelLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_price_del);
        handAddView = (TextView) rootView.findViewById(ViewIdResources.tv_hand_add);
        handDelView = (TextView) rootView.findViewById(ViewIdResources.tv_hand_del);
        delUnitView = (TextView) rootView.findViewById(ViewIdResources.tv_del_unit);
        addUnitView = (TextView) rootView.findViewById(ViewIdResources.tv_add_unit);
        priceNowView = (TextView) rootView.findViewById(ViewIdResources.tv_price_now);
        percentView = (TextView) rootView.findViewById(ViewIdResources.tv_fd);
        buyNumView = (TextView) rootView.findViewById(ViewIdResources.tv_buy_num);
        sellNumView = (TextView) rootView.findViewById(ViewIdResources.tv_sell_num);
        dragTipView = (TextView) rootView.findViewById(ViewIdResources.tv_dragtip);
        fokCheck = (CheckBox) rootView.findViewById(ViewIdResources.cb_fok);
        fiveListView = (ListView) rootView.findViewById(ViewIdResources.lv_five);
        priceUpView = (TextView) rootView.findViewById(ViewIdResources.tv_price_up);
        priceDownView = (TextView) rootView.findViewById(ViewIdResources.tv_price_down);
        orderLayout1 = (LinearLayout) rootView.findViewById(ViewIdResources.ll_order1);
        orderLayout2 = (LinearLayout) rootView.findViewById(ViewIdResources.ll_order2);
        orderLayout3 = (LinearLayout) rootView.findViewById(ViewIdResources.ll_order3);
        threeKeyLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_main_threekey);
        buyPriceView = (TextView) rootView.findViewById(ViewIdResources.tv_bPrice);
        buyNameView = (TextView) rootView.findViewById(ViewIdResources.tv_cName1);
        sellPriceView = (TextView) rootView.findViewById(ViewIdResources.tv_sPrice);
        sellNameView = (TextView) rootView.findViewById(ViewIdResources.tv_cName2);
        positionPriceView = (TextView) rootView.findViewById(ViewIdResources.tv_cPrice);
        positionNameView = (TextView) rootView.findViewById(ViewIdResources.tv_cName3);
        traditionalLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_main_traditional);
        kcButton = (Button) rootView.findViewById(ViewIdResources.btn_kc);
        pcButton = (Button) rootView.findViewById(ViewIdResources.btn_pc);
        traditionalBuyButton = (Button) rootView.findViewById(ViewIdResources.btn_traditional_buy);
        traditionalSellButton = (Button) rootView.findViewById(ViewIdResources.btn_traditional_sell);
        fourKeyLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_main_fourkey);
        fourBuyButton = (Button) rootView.findViewById(ViewIdResources.bt_buy);
        fourSellButton = (Button) rootView.findViewById(ViewIdResources.bt_sell);
        fourBuyCloseButton = (Button) rootView.findViewById(ViewIdResources.bt_buy_ping);
        fourSellCloseButton = (Button) rootView.findViewById(ViewIdResources.bt_sell_ping);

        coveredCheck = (CheckBox) rootView.findViewById(ViewIdResources.cb_covered);
        // Bound here because loadPositionsInfo, updateCoveredCheck and the event handlers toggle
        // this box, and each change must reach isCovered and the sell label.
        coveredCheck.setOnCheckedChangeListener(coveredCheckedListener);

        tabGroup = (RadioGroup) rootView.findViewById(ViewIdResources.rl_tab);
        orderTipLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_order_tip);
        priceNowLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_price_now);
        buyPriceTipView = (TextView) rootView.findViewById(ViewIdResources.tv_buy_price);
        sellPriceTipView = (TextView) rootView.findViewById(ViewIdResources.tv_sell_price);
        // INVISIBLE hides the more button but keeps its space in the layout.
        rootView.findViewById(ViewIdResources.iv_more).setVisibility(View.INVISIBLE);

        bindListeners();
        initListView();

        // Initial button layout from the saved style with no position, so positionSide starts at
        // 0; currentQuote is still null, so the price refresh inside returns at once.
        applyButtonStyle(false, -1);
    }

    private void initListView() {
        operLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_oper);
        codeTableLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_code_table);
        ListView codeListView = (ListView) rootView.findViewById(ViewIdResources.lv_code);
        // Each search row shows code, name and market; markets 1 and 18 show as 上海, 2 and 19 as
        // 深圳, and any other market as its number.
        codeAdapter = new MultiItemAdapter<StockInfo>(context, LayoutResources.ql_item_listview_code) {
            @Override
            protected void convert(AdapterViewHolder holder, StockInfo stockInfo) {
                holder.setText2(ViewIdResources.tv_code, stockInfo.code);//代码
                holder.setText2(ViewIdResources.tv_name, stockInfo.name);//简称
                String marketText = String.valueOf(stockInfo.market);
                if (stockInfo.market == 1 || stockInfo.market == 18) {
                    marketText = "上海";
                } else if (stockInfo.market == 2 || stockInfo.market == 19) {
                    marketText = "深圳";
                }
                holder.setText2(ViewIdResources.tv_market, marketText);//市场
            }
        };
        codeListView.setAdapter(codeAdapter);
        codeListView.setOnItemClickListener(codeItemClickListener);
    }

    private void initCursor() {
        cursorView = (ImageView) rootView.findViewById(ViewIdResources.cursor);
        // Same width as each tab button; the offset centres a 60 dp cursor in the first slot, e.g.
        // a 270 px slot and 60 dp at 180 px give an offset of 45 px.
        tabWidth = statusBarHeight / tabNames.length;
        int offset = (int) ((tabWidth - DensityUtils.dp2px(context, 60)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursorView.setImageMatrix(matrix);
    }

    private void initFiveDisc() {
        // Ten placeholder rows, sell 5 down to sell 1 then buy 1 to buy 5; loadFiveDisc and
        // clearQuote rebuild the list in the same order, which fiveItemClickListener and the
        // divider at index 4 rely on.
        fiveList.add(new TableCell("卖5", null, ""));
        fiveList.add(new TableCell("卖4", null, ""));
        fiveList.add(new TableCell("卖3", null, ""));
        fiveList.add(new TableCell("卖2", null, ""));
        fiveList.add(new TableCell("卖1", null, ""));
        fiveList.add(new TableCell("买1", null, ""));
        fiveList.add(new TableCell("买2", null, ""));
        fiveList.add(new TableCell("买3", null, ""));
        fiveList.add(new TableCell("买4", null, ""));
        fiveList.add(new TableCell("买5", null, ""));

        fiveAdapter = new MultiItemAdapter<TableCell>(context, LayoutResources.ql_item_listview_five_disc, fiveList) {
            @Override
            protected void convert(AdapterViewHolder holder, TableCell model) {
                holder.setText2(ViewIdResources.tv_name, model.label);
                TextView priceView = (TextView) holder.findView(ViewIdResources.tv_price);
                // A row without a cell shows "- - - -" in the price-up colour; otherwise the
                // cell's display text, with the cell's value used as the colour.
                priceView.setText(model.cell == null ? "- - - -" : model.cell.displayText);
                priceView.setTextColor(model.cell == null
                        ? android.support.v4.content.ContextCompat.getColor(context, ColorResources.ql_price_up) : model.cell.value);
                holder.setText2(ViewIdResources.tv_num, TextUtils.isEmpty(model.suffix) ? "- - - -" : model.suffix);
                holder.findView(ViewIdResources.divider_line).setVisibility(holder.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        fiveListView.setAdapter(fiveAdapter);
        fiveListView.setOnItemClickListener(fiveItemClickListener);
    }

    private void initFragments() {
        // List order must match tabNames: position, cancel, query type 221, query type 224.
        positionFragment = new PositionFragment();
        QLGFOrderCancelFragment orderCancelFragment = new QLGFOrderCancelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("query_child_type", 221);
        OrderQueryFragment orderMayFragment = OrderQueryFragment.newInstance(bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("query_child_type", 224);
        OrderQueryFragment orderTodayFragment = OrderQueryFragment.newInstance(bundle2);
        queryFragments.add(positionFragment);
        queryFragments.add(orderCancelFragment);
        queryFragments.add(orderMayFragment);
        queryFragments.add(orderTodayFragment);
    }

    private void bindListeners() {
        // The back view finishes the host activity.
        rootView.findViewById(ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        tabGroup.setOnCheckedChangeListener(new TabChangeListener());
        ((FrameLayout) rootView.findViewById(ViewIdResources.fl_control)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DebugLog.logInfo(TAG, "--------onTouch---------");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        DebugLog.logInfo(TAG, "downY:" + touchDownY + " moveY:" + touchMoveY);
                        touchMoveY = event.getY();
                        // Up-swipe when down y minus up y is at least 50, e.g. 400 to 320 hides
                        // the top layout and shows the drag tip; a down-swipe does the reverse.
                        if (touchDownY - touchMoveY >= 50) {//向上滑动
                            topLayout.setVisibility(View.GONE);
                            dragTipView.setVisibility(View.VISIBLE);
                        } else if (touchMoveY - touchDownY >= 50) {//向下滑动
                            topLayout.setVisibility(View.VISIBLE);
                            dragTipView.setVisibility(View.GONE);
                        } else {
                            touchDownX = event.getX();
                            DebugLog.logInfo(TAG, "downX:" + touchDownX + " screenW:" + statusBarHeight);
                            // Tap x maps into four equal slots of statusBarHeight: with 1080, step
                            // is 270 and x 600 gives tab 2; x at or past three steps, or negative,
                            // gives tab 3.
                            float step = statusBarHeight / 4;
                            int toPos;
                            if (touchDownX >= 0.0f && touchDownX < step) {
                                toPos = 0;
                            } else if (touchDownX >= step && touchDownX < step * 2) {
                                toPos = 1;
                            } else if (touchDownX >= step * 2 && touchDownX < step * 3) {
                                toPos = 2;
                            } else {
                                toPos = 3;
                            }
                            setTabIndex(toPos);
                        }
                        v.performClick();
                        break;
                }
                return true;
            }
        });
        // The contract field opens the code keyboard; search, price and quantity fields share
        // contractPopupListener, which branches on view id.
        contractView.setOnClickListener(codeSelectListener);
        searchButton.setOnClickListener(contractPopupListener);
        priceView.setOnClickListener(contractPopupListener);
        orderLayout1.setOnClickListener(threeKeyListener);
        orderLayout2.setOnClickListener(threeKeyListener);
        orderLayout3.setOnClickListener(threeKeyListener);
        traditionalBuyButton.setOnClickListener(traditionalOrderListener);
        traditionalSellButton.setOnClickListener(traditionalOrderListener);
        fourBuyButton.setOnClickListener(fourKeyListener);
        fourSellButton.setOnClickListener(fourKeyListener);
        fourBuyCloseButton.setOnClickListener(fourKeyListener);
        fourSellCloseButton.setOnClickListener(fourKeyListener);
        kcButton.setOnClickListener(tradeModeListener);
        pcButton.setOnClickListener(tradeModeListener);
        priceAddLayout.setOnClickListener(priceStepListener);
        priceDelLayout.setOnClickListener(priceStepListener);
        handAddView.setOnClickListener(handStepListener);
        handDelView.setOnClickListener(handStepListener);
        fokCheck.setOnCheckedChangeListener(fokCheckedListener);
        rootView.findViewById(ViewIdResources.ll_price_now).setOnClickListener(priceAdjustListener);
        priceUpView.setOnClickListener(priceAdjustListener);
        priceDownView.setOnClickListener(priceAdjustListener);
        // The price watcher sets the price mode, the buy and sell watchers show the first amount
        // tip, and the quantity watcher shows the amount tip on change.
        priceView.addTextChangedListener(priceTextWatcher);
        buyPriceView.addTextChangedListener(buyTextWatcher);
        sellPriceView.addTextChangedListener(sellTextWatcher);
        handView.addTextChangedListener(handTextWatcher);
        handView.setOnClickListener(contractPopupListener);
    }

    /**
     * Slides the cursor, hides the old child fragment, adds the new one on its first show and
     * shows it.
     */
    private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Animates from tabWidth × old index to tabWidth × new index; fillAfter keeps the
            // cursor at the end position.
            Animation animation = new TranslateAnimation(tabWidth * tabIndex, tabWidth * checkedId, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);
            // Re-checking the same id only replays the animation.
            if (tabIndex != checkedId) {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                // With tabIndex -1 (the first selection) there is nothing to hide.
                if (tabIndex != -1)
                    fragmentTransaction.hide(queryFragments.get(tabIndex));
                // Each child fragment is added to fl_query once and afterwards only hidden and
                // shown, so its state survives tab switches.
                if (!queryFragments.get(checkedId).isAdded()) {
                    fragmentTransaction.add(ViewIdResources.fl_query, queryFragments.get(checkedId));
                }
                // commitAllowingStateLoss lets the switch run even after state has been saved, at
                // the cost of losing it if that state is restored.
                fragmentTransaction.show(queryFragments.get(checkedId)).commitAllowingStateLoss();
                tabIndex = checkedId;

                if (tabIndex == 0) {  //切换到持仓时通知当前合约
                    EventBus.getDefault().post(new StringHolder(contractCode));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountHolder accountHolder) {
        fokCheck.setChecked(false);
        coveredCheck.setChecked(false);
        contractView.setText(accountHolder.position.contractCode);
    }

    //收到持仓信息后加载
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedPositionEvent positionEvent) {
        // Events without a position are dropped.
        if (positionEvent.position == null) return;
        loadPositionsInfo(positionEvent.position);
    }

    //加载仓位信息
    private void loadPositionsInfo(PositionInfo position) {
        // While the code keyboard popup is showing, position events are ignored.
        if (contractPopup != null && contractPopup.isShowing()) return;
        DebugLog.logInfo(TAG, "加载仓位信息--->loadPositionsInfo===" + position.contractCode);
        coveredFlag = 0;
        // Only positions with hasPosition true change anything below; coveredFlag has already been
        // reset to 0 either way.
        if (position.hasPosition) {
            contractName = position.contractName;
            contractCode = position.contractCode;
            accountType = position.accountType;
            shareholderAccount = position.shareholderAccount;
            hyType = position.contractType;
            coveredFlag = position.coveredFlag;
            positionQty = position.actualQty;
            marginAmount = position.occupiedMargin;
            positionLoaded = true;
            try {
                // The reset block runs when the shown code differs from the position's code, or
                // when it matches and the direction changed from an earlier loaded one; the same
                // contract with the same direction, or the first load of the shown contract, keeps
                // the current price mode and quantity. Exceptions inside are swallowed.
                String currentCode = contractView.getText().toString().trim();
                if (!StringUtils.isEmpty(currentCode) && currentCode.equals(contractCode)) {
                    if (lastPositionKey != -1 && lastPositionKey != position.direction) {
                        //重置委托价格模式
                        restorePriceMode();
                        coveredCheck.setChecked(false);
                        fokCheck.setChecked(false);
                        // The quantity takes the integer part of availableQty, e.g. "12.00"
                        // becomes "12", so checkHandCount can parse it.
                        if (position.availableQty.contains(".")) {    //只显示整数部分
                            handView.setText(position.availableQty.split("\\.")[0]);
                        } else {
                            handView.setText(position.availableQty);
                        }
                        updateCoveredCheck(hyType);
                        presenter.submitOrder(accountType, contractCode, shareholderAccount);
                    }
                } else {
                    //重置委托价格模式
                    restorePriceMode();
                    coveredCheck.setChecked(false);
                    fokCheck.setChecked(false);
                    if (position.availableQty.contains(".")) {    //只显示整数部分
                        handView.setText(position.availableQty.split("\\.")[0]);
                    } else {
                        handView.setText(position.availableQty);
                    }
                    updateCoveredCheck(hyType);
                    presenter.submitOrder(accountType, contractCode, shareholderAccount);
                }
            } catch (Exception e) {
            }
            // Stored after the reset decision, so the next event compares against this direction.
            lastPositionKey = position.direction;
            titleView.setText(position.contractName);
            contractView.setText(position.contractCode);
            DebugLog.logDebug(TAG, "----开始加载仓位信息-----" + position.contractType);
            // Direction 0 becomes positionSide 4 (sell close) and any other direction 3 (buy
            // close), which picks the close labels, disables the opposite close button and steers
            // the close price.
            applyButtonStyle(position.hasPosition, position.direction);
            // Account type 1 requests market 18, anything else 19.
            presenter.queryQuoteByType(position.accountType == 1 ? 18 : 19, position.contractCode);
        }
    }

    /**
     * The chosen text goes through priceTextWatcher, FOK is cleared, and the position tab gets the
     * new close price and mode.
     */
    private final PricePopupWindow.PriceListener pricePopupCallback = new PricePopupWindow.PriceListener() {
        @Override
        public void onPriceChanged(String result) {
            priceView.setText(result);
            fokCheck.setChecked(false);
            positionFragment.setOrderParams(positionPriceView.getText().toString().trim(), priceMode_, marginAmount, positionQty);
        }
    };

    /**
     * Quantity from the keypad; handTextWatcher shows the amount tip when it changes.
     */
    private final HandKeyboardPopupWindow.OnNumberChangeListener handPopupCallback = new HandKeyboardPopupWindow.OnNumberChangeListener() {
        @Override
        public void onValueChanged(String number) {
            handView.setText(number);
        }
    };

    /**
     * Checking sets isCovered and relabels the sell-open button, then pending orders are requested
     * again; the null check covers toggles before loadData has built the presenter.
     */
    private final CompoundButton.OnCheckedChangeListener coveredCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isCovered = isChecked;
            if (isChecked) {
                sellNameView.setText("备兑开仓");
            } else {
                sellNameView.setText("卖开");
            }
            if (presenter != null) {
                presenter.queryPendingOrders();
            }
        }
    };

    /**
     * Empty input restores the order panel and clears the quote; input of up to 8 characters
     * clears the quote and searches by code, with results in showHq11Info; longer input only
     * updates the field.
     */
    private final QueryHyKeyboardPopup.QueryKeyboardListener codeCallback = new QueryHyKeyboardPopup.QueryKeyboardListener() {
        @Override
        public void onInputChanged(String input) {
            contractView.setText(input);
            if (TextUtils.isEmpty(input)) {
                codeTableLayout.setVisibility(View.GONE);
                operLayout.setVisibility(View.VISIBLE);
                // clearQuote locks prices and empties contractCode, so the order buttons ask for a
                // contract until one is chosen.
                clearQuote();
            } else if (input.length() <= 8) {
                clearQuote();
                presenter.queryQuoteByCode(input);
            }
        }

        @Override
        public void onClear() {
            codeTableLayout.setVisibility(View.GONE);
            operLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Confirm sends the order with the fields showOrderConfirm has just set.
     */
    private final OrderConfirmDialog.ConfirmListener orderConfirmCallback = new OrderConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            submitOrder();
        }
    };
    private final View.OnClickListener contractPopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIdResources.tv_back) {
                getActivity().finish();
            } else if (id == ViewIdResources.tbt_search) {
                Intent intent = new Intent(getActivity(), ChooseContractActivity.class);
                // Request code 2 opens the contract chooser; onActivityResult acts on result code
                // 989 without checking the request code.
                startActivityForResult(intent, 2);
            } else if (id == ViewIdResources.tv_price) {
                // No price popup before a quote exists or while prices are locked; the popup gets
                // the current mode, whether it is numeric, and the quote's decimals and market.
                if (currentQuote == null || priceLocked) return;
                priceView.setSelected(true);
                PricePopupWindow popupWindow = new PricePopupWindow(getActivity(), priceType, isPriceFromSelection, currentQuote.decimals, currentQuote.market);
                popupWindow.setListener(pricePopupCallback);
                popupWindow.showPopup(getActivity().findViewById(ViewIdResources.rg_btm));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        priceView.setSelected(false);
                    }
                });
            } else if (id == ViewIdResources.et_hand) {
                String temp = handView.getText().toString();
                // An empty quantity opens the keypad at 0.
                if (TextUtils.isEmpty(temp)) {
                    temp = "0";
                }
                handView.setSelected(true);
                HandKeyboardPopupWindow popupWindow = new HandKeyboardPopupWindow(getActivity(), Integer.parseInt(temp));
                popupWindow.setOnNumberChangeListener(handPopupCallback);
                popupWindow.showAtBottom(getActivity().findViewById(ViewIdResources.rg_btm));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        handView.setSelected(false);
                    }
                });
            }
        }
    };

    private final View.OnClickListener codeSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Built once and reused, so the keyboard listener is attached once.
            if (contractPopup == null) {
                contractPopup = new QueryHyKeyboardPopup(getActivity());
                contractPopup.setOnKeyboardListener(codeCallback);
            }
            String code = contractView.getText().toString().trim();
            // Seeds the popup with the current code so editing continues from it.
            contractPopup.setInput(code);
            contractPopup.showAt(getActivity().findViewById(ViewIdResources.rg_btm));
        }
    };

    private final AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A chosen result brings back the order panel, closes the popup and becomes the
            // current contract.
            operLayout.setVisibility(View.VISIBLE);
            codeTableLayout.setVisibility(View.GONE);
            if (contractPopup != null && contractPopup.isShowing()) {
                contractPopup.dismiss();
            }
            StockInfo stockInfo = codeAdapter.getItem(i);
            titleView.setText(stockInfo.name);
            contractView.setText(stockInfo.code);
            contractCode = stockInfo.code;
            contractName = stockInfo.name;
            market = stockInfo.market;
            // Same market rule as initBase: 18 gives account type 1, anything else 2.
            accountType = stockInfo.market == 18 ? 1 : 2;
            shareholderAccount = app.qqAccountInfo.getShareholderAccount(accountType);

            //发送空仓位信息
            sendPositionRequest();
            //设置订阅合约
            EventBus.getDefault().post(new StringHolder(contractCode));

            //重置当前买卖价
            app.dishPrice = "";

            // The quote arrives in showQuoteInfo; priceLocked from the earlier clearQuote stays
            // until a reply with isSelf false.
            presenter.queryQuoteByType(stockInfo.market, stockInfo.code);
            presenter.submitOrder(accountType, contractCode, shareholderAccount);
        }
    };

    private final AdapterView.OnItemClickListener fiveItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards clicks on an empty list.
            if (fiveList.size() == 0) {
                return;
            }
            fokCheck.setChecked(false);
            TableCell tableCell = fiveList.get(position);
            // The level's price text runs through priceTextWatcher as a typed number with mode 1;
            // an empty level's "- - - -" matches no name, keeps the previous priceMode_ and shows
            // 0.000 on both sides.
            String price = tableCell.cell == null ? "- - - -" : tableCell.cell.displayText;
            priceView.setText(price);
        }
    };

    /**
     * Timer that ends the amount tip; ticks do nothing.
     */
    private class CountdownHintTimer extends CountDownTimer {

        CountdownHintTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Swaps the tip row back for the latest-price row.
            orderTipLayout.setVisibility(View.GONE);
            priceNowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the field in handCount on success; empty and zero show a toast and return false,
     * leaving handCount as it was.
     */
    private boolean checkHandCount() {
        boolean isContinue = false;
        String hand = handView.getText().toString().trim();
        if (TextUtils.isEmpty(hand)) {
            showToast("请输入手数");
        } else {
            if (Integer.parseInt(hand) == 0) {
                showToast("手数为0");
            } else {
                try {
                    handCount = Integer.parseInt(hand);
                    isContinue = true;
                } catch (Exception e) {
                    isContinue = false;
                }
            }
        }
        return isContinue;
    }

    /**
     * Open mode runs the risk check before confirming buy-open (1) or sell-open (2); close mode
     * confirms buy-close (3) or sell-close (4) without a risk tip.
     */
    private final View.OnClickListener traditionalOrderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // An empty contractCode, e.g. after clearQuote, makes every order button show this
            // prompt.
            if (TextUtils.isEmpty(contractCode)) {
                showDialog("请先选择合约", "", true);
            } else {
                if (id == ViewIdResources.btn_traditional_buy) {
                    if (isKcMode && checkHandCount()) {
                        checkRiskAndOrder(1);
                    } else if (!isKcMode && checkHandCount()) {
                        showOrderConfirm(3);
                    }
                } else if (id == ViewIdResources.btn_traditional_sell) {
                    if (isKcMode && checkHandCount()) {
                        checkRiskAndOrder(2);
                    } else if (!isKcMode && checkHandCount()) {
                        showOrderConfirm(4);
                    }
                }
            }
        }
    };

    /**
     * Buy-open and sell-open pass the risk check; the close key uses positionSide directly as
     * order type 3 or 4, and with positionSide 0 shows the zero-available message.
     */
    private final View.OnClickListener threeKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (TextUtils.isEmpty(contractCode)) {
                showDialog("请先选择合约", "", true);
            } else {
                if (id == ViewIdResources.ll_order1) {
                    if (checkHandCount())
                        checkRiskAndOrder(1);
                } else if (id == ViewIdResources.ll_order2) {
                    if (checkHandCount())
                        checkRiskAndOrder(2);
                } else if (id == ViewIdResources.ll_order3) {
                    if (positionSide != 0 && checkHandCount()) {
                        showOrderConfirm(positionSide);
                    } else {
                        showDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!", "", true);
                    }
                }
            }
        }
    };

    /**
     * Close keys send fixed types 3 and 4; showFourKeyLayout makes the one that does not match
     * positionSide unclickable.
     */
    private final View.OnClickListener fourKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (TextUtils.isEmpty(contractCode)) {
                showDialog("请先选择合约", "", true);
            } else {
                if (id == ViewIdResources.bt_buy) {
                    if (checkHandCount())
                        checkRiskAndOrder(1);
                } else if (id == ViewIdResources.bt_sell) {
                    if (checkHandCount())
                        checkRiskAndOrder(2);
                } else if (id == ViewIdResources.bt_buy_ping) {
                    if (positionSide != 0 && checkHandCount()) {
                        showOrderConfirm(3);
                    } else {
                        showDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!", "", true);
                    }
                } else if (id == ViewIdResources.bt_sell_ping) {
                    if (positionSide != 0 && checkHandCount()) {
                        showOrderConfirm(4);
                    } else {
                        showDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!", "", true);
                    }
                }
            }
        }
    };

    /**
     * Switches the traditional buttons between open and close wording and re-evaluates which close
     * button is usable.
     */
    private final View.OnClickListener tradeModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIdResources.btn_kc) {
                isKcMode = true;
            } else if (id == ViewIdResources.btn_pc) {
                isKcMode = false;
            }
            updateDirectionButtons(isKcMode);
        }
    };

    @Override
    public void showMoneyInfo(List<String> list) {
        DebugLog.logInfo(TAG, "---showMoneyInfo---");
        int index = 0;
        for (TextView moneyView : moneyViews) {
            DebugLog.logInfo(TAG, list.get(index));
            moneyView.setText(list.get(index));
            index++;
        }
    }

    @Override
    public void showQuoteInfo(boolean isSelf, StockInfo hqItem) {
        // Contract unit and latest quote are stored for each reply before any price work.
        multiplier = hqItem.contractUnit;
        currentQuote = hqItem;
        // With isSelf true, a locked price is left alone; otherwise levels and prices refresh.
        // With isSelf false the lock is lifted and refreshPriceInfo also reruns setDefaultPrice.
        if (isSelf) {
            if (!priceLocked) {
                loadFiveDisc(hqItem);
                updatePriceByState(hqItem);
            }
        } else {
            priceLocked = false;
            refreshPriceInfo(hqItem);
        }
        // Each quote reply also requests pending orders.
        presenter.queryPendingOrders();
    }

    @Override
    public void showHq11Info(List<StockInfo> quoteList) {
        // Null or empty results bring back the order panel; otherwise the result table replaces
        // it.
        if (quoteList == null || quoteList.size() == 0) {
            codeTableLayout.setVisibility(View.GONE);
            operLayout.setVisibility(View.VISIBLE);
        } else {
            DebugLog.logInfo(TAG, "showHq11Info--->size:" + quoteList.size());
            codeTableLayout.setVisibility(View.VISIBLE);
            operLayout.setVisibility(View.GONE);
            codeAdapter.replaceAll(quoteList);
        }

    }

    @Override
    public void showContractInfo(RecordTable packet) {
        // Reads the first record only; an empty column 27 gives guaranteeAmount 0 instead of a
        // parse.
        packet.moveToFirst();
        if (TextUtils.isEmpty(packet.getString(27))) {
            guaranteeAmount = 0;
        } else {
            guaranteeAmount = Double.parseDouble(packet.getString(27));
        }
        hyType = packet.getString(23);//合约类型
        adjustFlag = packet.getInt(36);//调整标志
        expireDate = packet.getString(41);//到期日
        marginRatio = packet.getString(28);//保证金比例
        guaranteeNote = packet.getString(42);
        DebugLog.logDebug(TAG, "单位保证金:" + guaranteeNote);
        // The covered box is re-evaluated from the title before pending orders are requested.
        updateCoveredCheck(hyType);
        presenter.queryPendingOrders();
    }

    @Override
    public ContractOrder getQuMaxAmount(boolean isBuy) {
        ContractOrder ledEntrustInfo = null;
        DebugLog.logInfo(TAG, "getQuMaxAmount--->isBuy:" + isBuy + " gdzh:" + shareholderAccount);
        String buy = buyPriceView.getText().toString().trim();
        String sell = sellPriceView.getText().toString().trim();
        if (TextUtils.isEmpty(shareholderAccount)) {
            buyNumView.setText("买开:");
            sellNumView.setText("卖开:");
        } else if (!TextUtils.isEmpty(contractCode)) {
            ledEntrustInfo = new ContractOrder();
            ledEntrustInfo.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
            ledEntrustInfo.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
            ledEntrustInfo.marketCode = accountType;
            ledEntrustInfo.priceType = priceMode_;
            ledEntrustInfo.orderStatus = fokFlag;
            // A checked covered box gives entrustMode 1.
            ledEntrustInfo.entrustMode = coveredCheck.isChecked() ? 1 : 0;
            ledEntrustInfo.shareholderAccount = shareholderAccount;
            ledEntrustInfo.contractCode = contractCode;
            ledEntrustInfo.buySellType = isBuy ? 1 : 2;
            // Buy uses the buy-side price field and sell the sell-side field.
            ledEntrustInfo.entrustPrice = isBuy ? buy : sell;
            if (ledEntrustInfo.entrustPrice.isEmpty() || ledEntrustInfo.entrustPrice.equals("0.000")) {
                ledEntrustInfo = null;
            }
        }
        return ledEntrustInfo;
    }

    @Override
    public void showMaxAmount(String text, boolean isBuy) {
        // Shows only the integer part, e.g. "35.00" becomes "35".
        try {
            if (text.contains(".")) {    //只显示整数部分
                text = text.split("\\.")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isBuy) {
            DebugLog.logDebug(TAG, "买开:" + text);
            buyNumView.setText(String.format("买开:%s", text));
        } else {
            DebugLog.logDebug(TAG, "卖开:" + text);
            sellNumView.setText(String.format("卖开:%s", text));
        }
    }

    @Override
    public void onOrderSuccess(String msg) {
        if (presenter != null) {
            presenter.queryPendingOrders();
        }
        fokCheck.setChecked(false);
        coveredCheck.setChecked(false);

        dismissProgress();
        pendingOrderCount--;
        if (pendingOrderCount == 0) {
            //加入本地自选
            saveZxStock();
            showToast("委托成功");
        }

        // Re-checks the current tab's button.
        setTabIndex(tabIndex);
    }

    /**
     * Adds the current contract to app.mZxStockInfos unless a record with the same code exists,
     * then stores the whole list as JSON under "zx_data", using the same field layout initBase
     * reads from "hyinfo".
     */
    private void saveZxStock() {
        OrderStatusInfo stockInfo = new OrderStatusInfo();
        stockInfo.stockCode = contractCode;
        stockInfo.orderDirection = (byte) market;
        stockInfo.orderNo = contractName;
        boolean isExist = false;
        for (OrderStatusInfo info : app.mZxStockInfos) {
            if (TextUtils.equals(info.stockCode, contractCode)) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            app.mZxStockInfos.add(stockInfo);
            app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
        }
    }

    @Override
    public void onOrderFailed(String errorMsg) {
        // Failures are handled only while a submit is waiting. Each one is shown, and the flag is
        // cleared once every pending order has replied, until the next submitOrder.
        if (waitingOrderResult) {
            dismissProgress();
            pendingOrderCount--;
            if (pendingOrderCount <= 0) {
                waitingOrderResult = false;
            }
            showMessageDialog(errorMsg);
        }
    }

    private void refreshPriceInfo(StockInfo hqItem) {
        if (getActivity() == null || hqItem == null) return;//判断对象是否销毁
        // The unit labels next to the step buttons use one formatted at the quote's decimals.
        String decimal = DecimalUtils.formatFloatScaled(1f, hqItem.decimals, hqItem.decimals);
        addUnitView.setText(decimal);
        delUnitView.setText(decimal);
        //重置价格
        setDefaultPrice();
        // setDefaultPrice runs first so priceSource matches the saved mode before
        // updatePriceByState fills the buy, sell and close prices.
        loadFiveDisc(hqItem);
        updatePriceByState(hqItem);
    }

    private void loadFiveDisc(StockInfo hqItem) {
        if (getActivity() == null || hqItem == null) return;//判断对象是否销毁
        // Replies for a code that is no longer shown are dropped.
        String zqdmStr = contractView.getText().toString();
        DebugLog.logDebug(TAG, "loadFiveDisc: hydm = " + zqdmStr + "zqdm = " + hqItem.code);
        //判断当前选中合约是否和返回数据合约匹配
        if (zqdmStr.equals(hqItem.code)) {
            // Each price item gets preClose as its second argument, held here as priceUnit.
            int priceUnit = hqItem.preClose;
            CellValue bPrice1 = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.bidPrices[0], priceUnit, hqItem.decimals, hqItem.decimals);
            CellValue bPrice2 = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.bidPrices[1], priceUnit, hqItem.decimals, hqItem.decimals);
            CellValue bPrice3 = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.bidPrices[2], priceUnit, hqItem.decimals, hqItem.decimals);
            CellValue bPrice4 = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.bidPrices[3], priceUnit, hqItem.decimals, hqItem.decimals);
            CellValue bPrice5 = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.bidPrices[4], priceUnit, hqItem.decimals, hqItem.decimals);
            CellValue sPrice1 = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.askPrices[0], priceUnit, hqItem.decimals, hqItem.decimals);
            CellValue sPrice2 = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.askPrices[1], priceUnit, hqItem.decimals, hqItem.decimals);
            CellValue sPrice3 = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.askPrices[2], priceUnit, hqItem.decimals, hqItem.decimals);
            CellValue sPrice4 = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.askPrices[3], priceUnit, hqItem.decimals, hqItem.decimals);
            CellValue sPrice5 = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.askPrices[4], priceUnit, hqItem.decimals, hqItem.decimals);
            fiveList.clear();
            // Sell levels go in from 5 down to 1 and buy levels from 1 to 5, the order
            // initFiveDisc uses; volumes are divided by the contract unit.
            fiveList.add(new TableCell("卖5", sPrice5, formatDivided(hqItem.askVolumes[4], hqItem.contractUnit.shortValue())));
            fiveList.add(new TableCell("卖4", sPrice4, formatDivided(hqItem.askVolumes[3], hqItem.contractUnit.shortValue())));
            fiveList.add(new TableCell("卖3", sPrice3, formatDivided(hqItem.askVolumes[2], hqItem.contractUnit.shortValue())));
            fiveList.add(new TableCell("卖2", sPrice2, formatDivided(hqItem.askVolumes[1], hqItem.contractUnit.shortValue())));
            fiveList.add(new TableCell("卖1", sPrice1, formatDivided(hqItem.askVolumes[0], hqItem.contractUnit.shortValue())));
            fiveList.add(new TableCell("买1", bPrice1, formatDivided(hqItem.bidVolumes[0], hqItem.contractUnit.shortValue())));
            fiveList.add(new TableCell("买2", bPrice2, formatDivided(hqItem.bidVolumes[1], hqItem.contractUnit.shortValue())));
            fiveList.add(new TableCell("买3", bPrice3, formatDivided(hqItem.bidVolumes[2], hqItem.contractUnit.shortValue())));
            fiveList.add(new TableCell("买4", bPrice4, formatDivided(hqItem.bidVolumes[3], hqItem.contractUnit.shortValue())));
            fiveList.add(new TableCell("买5", bPrice5, formatDivided(hqItem.bidVolumes[4], hqItem.contractUnit.shortValue())));
            //刷新数据
            fiveAdapter.replaceAll(fiveList);

            //最新价
            nowPrice = QuoteFormatUtils.buildPriceChangeItem(context, hqItem.nowPrice, hqItem.preClose, hqItem.decimals, hqItem.decimals);
            priceNowView.setText(nowPrice.displayText);
            priceNowView.setTextColor(nowPrice.value);
            CellValue zf = QuoteFormatUtils.buildSignedValueItem(context, hqItem.changePercent, 2, 2, true);
            // Change percent with two decimals, shown with a percent sign.
            percentView.setText(String.format("%s%%", zf.displayText));//带百分号
            percentView.setTextColor(zf.value);

            //涨停
            upLimitPrice = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.limitUp, priceUnit, hqItem.decimals, hqItem.decimals);
            //跌停
            downLimitPrice = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.limitDown, priceUnit, hqItem.decimals, hqItem.decimals);
            // Limit prices fill their labels and are kept for priceAdjustListener and
            // priceStepListener.
            priceUpView.setText(String.format(getString(StringResources.ql_sjwt_price_up), upLimitPrice.displayText));
            priceDownView.setText(String.format(getString(StringResources.ql_sjwt_price_down), downLimitPrice.displayText));
        }
    }

    /**
     * Integer division, e.g. 50000 with multiplier 10000 gives "5" and 12345 gives "1"; a zero
     * multiplier returns the raw value.
     */
    private String formatDivided(long value, short multiplier) {
        if (multiplier == 0) {//除数不能为0
            return String.valueOf(value);
        }
        return String.valueOf(value / multiplier);
    }

    /**
     * Fills buy, sell and close prices for the current quote-based mode; typed numbers and market
     * modes (priceSource -1) and quotes for another code return early, so refreshes don't
     * overwrite them.
     */
    private void updatePriceByState(StockInfo hqItem) {
        String zqdmStr = contractView.getText().toString();
        if (hqItem == null || !zqdmStr.equals(hqItem.code)
                || getActivity() == null
                || priceSource < 0 || priceSource > 4) {
            return;
        }
        int priceUnit = hqItem.preClose;
        CellValue sPrice = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.askPrices[0], priceUnit, hqItem.decimals, hqItem.decimals);
        CellValue bPrice = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.bidPrices[0], priceUnit, hqItem.decimals, hqItem.decimals);
        CellValue nPrice = QuoteFormatUtils.buildPriceItemWithTheme(context, hqItem.nowPrice, priceUnit, hqItem.decimals, hqItem.decimals);

        // Opposite price: buy at ask 1, sell at bid 1; a buy close (side 3) uses ask 1 and a sell
        // close bid 1.
        if (priceSource == 0) {//对手价
            buyPriceView.setText(formatPrice(sPrice.displayText));
            sellPriceView.setText(formatPrice(bPrice.displayText));
            if (positionSide == 0) {
                positionPriceView.setText("无仓位");
            } else if (positionSide == 3) {//平仓看方向
                positionPriceView.setText(formatPrice(sPrice.displayText));
            } else {
                positionPriceView.setText(formatPrice(bPrice.displayText));
            }
        } else if (priceSource == 1) {//挂单价
            buyPriceView.setText(formatPrice(bPrice.displayText));
            sellPriceView.setText(formatPrice(sPrice.displayText));
            if (positionSide == 0) {
                positionPriceView.setText("无仓位");
            } else if (positionSide == 3) {//平仓看方向
                positionPriceView.setText(formatPrice(bPrice.displayText));
            } else {
                positionPriceView.setText(formatPrice(sPrice.displayText));
            }
        } else if (priceSource == 2) {//涨停价
            // Limit-up fills all sides; with no position the close field shows 无仓位.
            String up = formatPrice(DecimalUtils.formatFloatScaled((float) hqItem.limitUp, (int) hqItem.decimals, (int) hqItem.decimals));
            buyPriceView.setText(up);
            sellPriceView.setText(up);
            if (positionSide == 0) {
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPrice(up));
            }
        } else if (priceSource == 3) {//跌停价
            String down = formatPrice(DecimalUtils.formatFloatScaled((float) hqItem.limitDown, (int) hqItem.decimals, (int) hqItem.decimals));
            buyPriceView.setText(down);
            sellPriceView.setText(down);
            if (positionSide == 0) {
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPrice(down));
            }
        } else if (priceSource == 4) {//最新价
            buyPriceView.setText(formatPrice(nPrice.displayText));
            sellPriceView.setText(formatPrice(nPrice.displayText));
            if (positionSide == 0) {
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPrice(nPrice.displayText));
            }
        }

        // The close price and mode go to the position tab after each refresh.
        positionFragment.setOrderParams(positionPriceView.getText().toString().trim(), priceMode_, marginAmount, positionQty);
        multiplier = hqItem.contractUnit;
    }

    /**
     * Empty or placeholder prices become "0.000", which getQuMaxAmount and the buy and sell
     * watchers treat as no price.
     */
    private String formatPrice(String df) {
        if (TextUtils.isEmpty(df) || TextUtils.equals(df, "- - - -")) {
            return "0.000";
        }
        return df;
    }

    /**
     * Picks the button layout from "entrust_gf_btn_style", default 1: 0 traditional, 1 three keys,
     * 2 four keys; each case first sets positionSide through updateOrderTypeText, which the layout
     * code then reads.
     */
    private void applyButtonStyle(boolean positionChecked, int position) {
        int btnStyle = app.spUtils.getInt("entrust_gf_btn_style", 1);
        switch (btnStyle) {
            case 0:
                updateOrderTypeText(positionChecked, position);
                updateDirectionButtons(isKcMode);
                break;
            case 1:
                traditionalLayout.setVisibility(View.GONE);
                threeKeyLayout.setVisibility(View.VISIBLE);
                fourKeyLayout.setVisibility(View.GONE);
                updateOrderTypeText(positionChecked, position);
                if (!coveredCheck.isChecked()) {
                    buyNameView.setText("买开");
                    sellNameView.setText(coveredCheck.isChecked() ? "备兑开仓" : "卖开");
                }
                // Three-key mode refreshes the close price for the new positionSide; a null quote
                // returns at once.
                updatePriceByState(currentQuote);
                break;
            case 2:
                updateOrderTypeText(positionChecked, position);
                showFourKeyLayout();
                break;
        }
    }

    /**
     * With a position, direction 0 means sell close (side 4) and any other buy close (side 3),
     * labelled covered close when coveredFlag is 1; without one, side 0 and the close field shows
     * 无仓位.
     */
    private void updateOrderTypeText(boolean positionChecked, int position) {
        if (positionChecked) {
            if (position == 0) {
                positionSide = 4;
                positionNameView.setText(coveredFlag == 1 ? "备兑平仓" : "卖平");
            } else {
                positionSide = 3;
                positionNameView.setText(coveredFlag == 1 ? "备兑平仓" : "买平");
            }
        } else {
            positionSide = 0;
            positionNameView.setText("平仓");
            positionPriceView.setText("无仓位");
        }
    }

    /**
     * Decides from the title alone: a name containing 购 counts as "C" and enables the covered box,
     * anything else greys and disables it; the box is unchecked either way, and an empty title
     * changes nothing. The hyType argument is only logged.
     */
    private void updateCoveredCheck(String hyType) {
        DebugLog.logDebug(TAG, "showBdCovered: hyType = " + hyType);
        String contractName = titleView.getText().toString();
        if (!TextUtils.isEmpty(contractName)) {
            String type = contractName.contains("购") ? "C" : "P";
            int color = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main);
            coveredCheck.setChecked(false);
            coveredCheck.setTextColor(TextUtils.equals(type, "C") ? color : android.support.v4.content.ContextCompat.getColor(context, ColorResources.text_gray));
            DebugLog.logDebug(TAG, "showBdCovered: hyType = " + type);
            coveredCheck.setEnabled("C".equals(type));
        }
    }

    //进行风险提醒
    private void checkRiskAndOrder(final int orderType) {
        // With reminders on, an empty tip goes straight to the confirmation; otherwise OK on the
        // tip dialog continues to it and Cancel closes it.
        if (riskRemindEnabled) {
            String riskTip = buildRiskTip();
            if (TextUtils.isEmpty(riskTip)) {
                showOrderConfirm(orderType);
            } else {
                final DialogUtils dialogUtils = new DialogUtils(context, "提醒", riskTip, null, false);
                dialogUtils.show();
                dialogUtils.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        showOrderConfirm(orderType);
                    }

                    @Override
                    public void onClickCancel() {
                        dialogUtils.dismiss();
                    }
                });
            }
        } else {
            showOrderConfirm(orderType);
        }
    }

    /**
     * Builds the risk text from three checks, moneyness against guaranteeAmount, days to expiry
     * and the adjustment flag, each adding a paragraph; an empty result means no tip.
     */
    private String buildRiskTip() {
        String tip = "";
        if (currentQuote == null) return tip;
        double present = currentQuote.underlyingPrice;//现价

        // !(present > 0) also catches NaN; the first menu entry whose trimmed stock name appears
        // in the contract name supplies its prevClose.
        if (!(present > 0) && tradeMenu != null) {//现价无效时从菜单行情中取价格
            for (StockQuoteItem o : tradeMenu.quotes) {
                if (currentQuote.name.contains(o.stockName.trim())) {
                    present = o.prevClose;
                    break;
                }
            }
        }

        // Call: (present − guaranteeAmount) / guaranteeAmount; put: the reverse. −10 or below adds
        // the tip, e.g. present 2.5 and 3.0 give −16.7 for a call.
        if (TextUtils.equals(hyType, "C")) {
            DebugLog.logInfo("认购虚实度==" + calcRate(present, guaranteeAmount));
            if (calcRate(present, guaranteeAmount) <= -10) {
                tip += context.getResources().getString(StringResources.order_risk_xs) + "\n\n";
            }
        } else if (TextUtils.equals(hyType, "P")) {
            DebugLog.logInfo("认沽虚实度==" + calcRate(guaranteeAmount, present));
            if (calcRate(guaranteeAmount, present) <= -10) {
                tip += context.getResources().getString(StringResources.order_risk_xs) + "\n\n";
            }
        }

        if (!TextUtils.isEmpty(expireDate)) {
            // The day count is the number of calendar days between the two dates. 0 gives the
            // due-today tip, a negative value uses 0 in the due tip, and 1 to 5 uses the count
            // itself.
            int day = Integer.parseInt(expireDate);
            int curDay = Integer.parseInt(DateUtils.getToday());//当前日期
            // Any value up to 5 adds an expiry tip.
            day = DateUtils.daysBetween(expireDate, DateUtils.getToday());
            if (day <= 5) {
                if (day == 0) {
                    tip += context.getResources().getString(StringResources.order_risk_today_dq) + "\n\n";
                } else if (day < 0) {
                    //已到期
                    tip += String.format(context.getResources().getString(StringResources.order_risk_dq), 0) + "\n\n";

                } else {
                    tip += String.format(context.getResources().getString(StringResources.order_risk_dq), day) + "\n\n";
                }
            }
        }
        // A nonzero adjustment flag adds its own paragraph.
        if (adjustFlag != 0) {
            tip += context.getResources().getString(StringResources.order_risk_tz) + "\n\n";
        }
        return tip;
    }

    /**
     * Turns an order type into direction and open/close fields, builds the confirmation lines and
     * then shows the dialog or sends directly. Types: 1 buy open, 2 sell open, 3 buy close, 4 sell
     * close; covered is off for buy open, taken from the box for sell open and from coveredFlag
     * for closes.
     */
    private void showOrderConfirm(int orderType) {
        Bundle bundle = new Bundle();
        ArrayList<String> contentList = new ArrayList<>();
        String orderName = "";
        String openClose = "";
        String orderDirection = "";
        switch (orderType) {
            case 1://买开
                // These fields, not the local labels, are what submitOrder sends, so this method
                // must run before each submit.
                this.orderDirection = 1;
                openCloseFlag = 1;
                orderName = "买入开仓";
                openClose = "开平类型:开仓";
                isCovered = false;
                orderDirection = "买卖类型:买入";
                break;
            case 2://卖开
                this.orderDirection = 2;
                openCloseFlag = 1;
                orderName = "卖出开仓";
                openClose = "开平类型:开仓";
                isCovered = coveredCheck.isChecked();
                orderDirection = "买卖类型:卖出";
                break;
            case 3://买平
                this.orderDirection = 1;
                openCloseFlag = 2;
                orderName = "买入平仓";
                orderDirection = "买卖类型:买入";
                isCovered = coveredFlag == 1;
                openClose = "开平类型:平仓";
                break;
            case 4://卖平
                this.orderDirection = 2;
                openCloseFlag = 2;
                orderName = "卖出平仓";
                orderDirection = "买卖类型:卖出";
                isCovered = coveredFlag == 1;
                openClose = "开平类型:平仓";
                break;
        }

        // Direction 1 takes the buy field and direction 2 the sell field.
        entrustPrice = this.orderDirection == 1 ? buyPriceView.getText().toString() : sellPriceView.getText().toString();

        bundle.putString("order_name", orderName);
        contentList.add("资金账号：" + app.qqAccountInfo.basicInfo.fundAccount);
        contentList.add("股东账号：" + shareholderAccount);
        contentList.add("合约代码：" + contractCode + "(" + contractName + ")");
        // A quote-based mode (priceSource 0 to 3) lists the resolved price here and its mode name
        // further down; a typed number has priceSource −1 and lists the price once in the numeric
        // branch.
        if (priceSource != -1) {
            contentList.add("委托价格：" + entrustPrice);
        }
        contentList.add(orderDirection);
        contentList.add(openClose);
        if (isCovered) {
            contentList.add("备兑标识:备兑");
        }
        // A numeric priceType shows 限价, or 限价F when fokFlag is 1.
        if (isNumber2(priceType)) {
            if (fokFlag == 1) {
                contentList.add("价格类型：限价F");
            } else {
                contentList.add("价格类型：限价");
            }
            contentList.add("委托价格：" + entrustPrice);
        } else {
            contentList.add("价格类型：" + priceType);
        }
        contentList.add("委托数量：" + handCount);

        // Sell-open margin: guaranteeNote times the quantity through
        // DecimalUtils.multiplyFormatted at 2 decimals.
        if (orderType == 2 && !isCovered) {//备兑开仓不显示保证金
            if (!isNumber2(guaranteeNote)) {
                guaranteeNote = "0.0";
            }

            contentList.add("保证金:" + DecimalUtils.multiplyFormatted(guaranteeNote, handCount + "", 2) + " (预估值,仅供参考)");

        } else if (orderType == 3 && !isCovered) {
            try {
                // Released margin for a buy close, pro rata: marginAmount 3000, positionQty 10 and
                // quantity 4 give 1200.0; a parse error drops the line.
                float each = Float.parseFloat(marginAmount) / Float.parseFloat(positionQty) * handCount;
                float margin = !StringUtils.isNumeric(String.valueOf(each)) ? 0 : each;
                DebugLog.logInfo(TAG, "占用保证金:" + marginAmount + " 实际持仓张数:" + positionQty + "委托张数:" + handCount);
                contentList.add("释放保证金:" + (margin) + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }

        // Modes 6, 7 and 8 are not split; submitOrder repeats the same check.
        switch (priceMode_) {
            //市价类委托不分单
            case 6:
            case 7:
            case 8:
                isConditionalOrder = true;
                break;
            default:
                isConditionalOrder = false;
        }
        // With "dp_is_divide" on, a quantity above splitSize announces the split: 25 with size 10
        // gives orderCount 3 and remainder 5, and the post-decrement prints 3 orders, the first 2
        // of 10 and a last one of 5.
        if (!isConditionalOrder && app.spUtils.getBoolean("dp_is_divide", false)) {//分单提醒
            loadDivideNumber();
            if (handCount > splitSize) {
                int orderCount;
                if (handCount % splitSize > 0) {
                    orderCount = handCount / splitSize + 1;
                } else {
                    orderCount = handCount / splitSize;
                }
                int remainder = handCount % splitSize;
                if (remainder == 0) {//整数分单
                    contentList.add("将分成" + orderCount + "笔委托,每笔" + splitSize + "张");
                } else {//整数+1笔
                    contentList.add("将分成" + (orderCount--) + "笔委托,前" + (orderCount) + "笔每笔" + splitSize + "张，最后1笔" + remainder + "张");
                }
            }
        }

        bundle.putStringArrayList("order_content", contentList);

        final OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setListener(orderConfirmCallback);
        // With "is_order_confirm" (default true) off, the order goes out without the dialog.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        } else {
            submitOrder();
        }
    }

    /**
     * 加载分单数量
     */
    private void loadDivideNumber() {
        //从设置加载
        String number = app.spUtils.getString("dp_divide_number");
        // Missing or non-numeric settings fall back to 10; unlike setDefaultPrice, larger values
        // are kept.
        try {
            splitSize = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            splitSize = 10;//默认数
        }
    }

    /**
     * Plain-number check used for prices and the margin note: "0.150" and "12" match, "对手价" and ""
     * do not. The pattern is compiled on each call.
     */
    private boolean isNumber2(String str) {
        String patten = "^[0-9]+(.[0-9]*)?$";
        Pattern p = Pattern.compile(patten);
        return p.matcher(str).matches();
    }


    /**
     * Set by submitOrder; onOrderFailed reacts only while it is true.
     */
    private boolean waitingOrderResult = false;

    /**
     * Sends the order the fields from showOrderConfirm describe; a non-numeric price, as with a
     * named market mode, goes out as "0.0", and a covered order sets stopFlag 1.
     */
    private void submitOrder() {
        showProgress("委托中，请稍后...");
        waitingOrderResult = true;

        OrderInfo entrustInfo = new OrderInfo();
        entrustInfo.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        entrustInfo.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        entrustInfo.shareholderAccount = shareholderAccount;
        entrustInfo.contractCode = contractCode;
        entrustInfo.marketCode = accountType;
        entrustInfo.openCloseFlag = openCloseFlag;
        entrustInfo.buySellType = orderDirection;
        if (isNumber2(entrustPrice)) {
            entrustInfo.entrustPrice = entrustPrice;
        } else {
            entrustInfo.entrustPrice = "0.0";
        }

        if (isCovered) {
            entrustInfo.stopFlag = 1;
        }
        entrustInfo.priceType = priceMode_;
        entrustInfo.fokFlag = fokFlag;

        switch (priceMode_) {
            case 6:
            case 7:
            case 8:
                isConditionalOrder = true;
                break;
            default:
                isConditionalOrder = false;
        }

        // Split path: the same OrderInfo is passed orderCount times with entrustQuantity set
        // before each send; 25 with size 10 sends 10, 10 and 5.
        if (!isConditionalOrder && app.spUtils.getBoolean("dp_is_divide", false) && handCount > splitSize) {
            int orderCount;
            if (handCount % splitSize > 0) {
                orderCount = handCount / splitSize + 1;
            } else {
                orderCount = handCount / splitSize;
            }
            // Set before the sends so replies count down from the full number.
            pendingOrderCount = orderCount;
            for (int i = 1; i <= orderCount; i++) {
                entrustInfo.entrustQuantity = splitSize;
                if (i == orderCount && handCount % splitSize != 0) {
                    entrustInfo.entrustQuantity = handCount % splitSize;
                }
                presenter.sendOrder(entrustInfo);
            }
            return;
        }

        entrustInfo.entrustQuantity = handCount;
        // The unsplit path expects one reply.
        pendingOrderCount = 1;
        presenter.sendOrder(entrustInfo);
    }

    //切换查询tab
    private void setTabIndex(final int toPos) {
        // Checking the button fires TabChangeListener; an index with no button is ignored.
        try {
            View view = tabGroup.getChildAt(toPos);
            if ((view) instanceof RadioButton) {
                RadioButton rb = (RadioButton) view;
                rb.setChecked(true);
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, "changeIndex--->" + e.toString());
        }
    }

    /**
     * Restores defaults from settings: the price from app.dishPrice, priceSource from the mode
     * name, the quantity from "dp_number" (default "1") unless a position was loaded, the split
     * size and the risk flag.
     */
    private void setDefaultPrice() {
        DebugLog.logInfo(TAG, "---setDefaultPrice---");

        if (!skipDefaultPrice) {
            skipDefaultPrice = true;
            return;
        }
        // A non-empty app.dishPrice becomes the price text; otherwise a saved 最新价 mode becomes 挂单价
        // and is stored.
        if (!TextUtils.isEmpty(app.dishPrice)) {
            priceView.setText(app.dishPrice);
        } else {
            if (TextUtils.equals(priceType, "最新价")) {//最新价改为挂单价
                priceType = "挂单价";
                app.spUtils.putString("dp_name", "挂单价");
            }
        }

        //买卖价模式
        if (TextUtils.equals(priceType, "对手价")) {
            // Only these three names change priceSource; any other priceType keeps the value
            // priceTextWatcher gave it.
            priceSource = 0;
        } else if (TextUtils.equals(priceType, "挂单价")) {
            priceSource = 1;
        } else if (TextUtils.equals(priceType, "最新价")) {
            priceSource = 4;
        }

        if (!positionLoaded) {
            //默认委托数量
            String number = app.spUtils.getString("dp_number");
            if (TextUtils.isEmpty(number)) {
                number = "1";
            }
            handView.setText(number);
        }

        //分单数量默认值
        String dpDivideNumber = app.spUtils.getString("dp_divide_number");
        if (TextUtils.isEmpty(dpDivideNumber)) {
            dpDivideNumber = "10";
        }
        // Caps the split size at 10: a setting of 25 gives 10, 5 stays 5.
        splitSize = Integer.parseInt(dpDivideNumber);
        splitSize = splitSize < 10 ? splitSize : 10;

        riskRemindEnabled = app.spUtils.getBoolean("is_risk_remind", true);
    }

    /**
     * One-shot per watcher: the first buy price that is neither empty nor 0.000 shows the amount
     * tip and requests pending orders; later changes do not.
     */
    private final TextWatcher buyTextWatcher = new TextWatcher() {
        boolean first = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            //首次出现有效价格时提示并刷新
            if (first && !StringUtils.isEmpty(s.toString().trim()) && !"0.000".equals(s.toString().trim())) {
                first = false;
                showOrderPriceTip();
                presenter.queryPendingOrders();
            }
        }
    };

    /**
     * Same one-shot rule for the sell price field.
     */
    private final TextWatcher sellTextWatcher = new TextWatcher() {
        boolean first = true;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            //首次出现有效价格时提示并刷新
            if (first && !StringUtils.isEmpty(s.toString().trim()) && !"0.000".equals(s.toString().trim())) {
                first = false;
                showOrderPriceTip();
                presenter.queryPendingOrders();
            }
        }
    };

    /**
     * Quick-price taps copy the latest, limit-up or limit-down text into the price field unless
     * locked or not yet loaded; FOK is cleared in every case.
     */
    private final View.OnClickListener priceAdjustListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIdResources.ll_price_now) {//最新价
                if (nowPrice != null && !priceLocked) {
                    priceView.setText(nowPrice.displayText);
                }
            } else if (id == ViewIdResources.tv_price_up) {
                if (upLimitPrice != null && !priceLocked) {
                    priceView.setText(upLimitPrice.displayText); //涨停价
                }
            } else if (id == ViewIdResources.tv_price_down) {
                if (downLimitPrice != null && !priceLocked) {
                    priceView.setText(downLimitPrice.displayText);//跌停价
                }
            }
            fokCheck.setChecked(false);
        }
    };

    /**
     * Central price parser: on each change it resets the mode fields, maps the text to
     * priceSource, priceMode_ and the FOK state, fills the buy, sell and close prices and requests
     * pending orders.
     */
    private final TextWatcher priceTextWatcher = new TextWatcher() {
        String beforeText, afterText;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeText = s.toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            DebugLog.logDebug(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            DebugLog.logDebug(TAG, "afterTextChanged s--->" + s.toString());
            try {
                afterText = s.toString().trim();
                // The amount tip shows only when the trimmed text changed.
                if (!afterText.equals(beforeText)) {//价格变更时提示金额
                    showOrderPriceTip();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showOrderPriceTip();
            }
            // Defaults for text matching no known name: no quote source and no FOK, with
            // priceMode_ left as it was.
            isPriceFromSelection = false;
            canCheckFok = false;
            priceSource = -1;
            fokFlag = 0;
            //渲染价格变更
            String price0 = s.toString(), price1, price2, price3;
            // priceType keeps the raw text for setDefaultPrice, priceStepListener and the
            // confirmation; showOrderConfirm later replaces entrustPrice with the buy or sell
            // field.
            entrustPrice = price0;
            priceType = price0;
            // A number uses mode 1 on every side with FOK from the box, e.g. "0.150" puts 0.150 in
            // buy, sell and close.
            if (isNumber2(s.toString())) {
                isPriceFromSelection = true;
                canCheckFok = true;
                priceMode_ = 1;
                if (fokCheck.isChecked()) {
                    fokFlag = 1;
                }
                price1 = price2 = price3 = price0;
            } else if (price0.contains("对手价")) {
                canCheckFok = true;
                priceSource = 0;
                priceMode_ = 1;
                price1 = currentQuote == null ? "- - - -" : DecimalUtils.formatFloatScaled((float) (currentQuote.askPrices[0]), (int) currentQuote.decimals, (int) currentQuote.decimals);
                price2 = currentQuote == null ? "- - - -" : DecimalUtils.formatFloatScaled((float) (currentQuote.bidPrices[0]), (int) currentQuote.decimals, (int) currentQuote.decimals);
                if (positionSide == 3) {
                    price3 = price1;
                } else if (positionSide == 4) {
                    price3 = price2;
                } else {
                    price3 = price0;
                }
            } else if (price0.contains("挂单价")) {
                canCheckFok = true;
                priceSource = 1;
                priceMode_ = 1;
                price1 = currentQuote == null ? "- - - -" : DecimalUtils.formatFloatScaled((float) (currentQuote.bidPrices[0]), (int) currentQuote.decimals, (int) currentQuote.decimals);
                price2 = currentQuote == null ? "- - - -" : DecimalUtils.formatFloatScaled((float) (currentQuote.askPrices[0]), (int) currentQuote.decimals, (int) currentQuote.decimals);
                if (positionSide == 3) {
                    price3 = price1;
                } else if (positionSide == 4) {
                    price3 = price2;
                } else {
                    price3 = price0;
                }
            } else if (price0.contains("涨停价")) {
                canCheckFok = true;
                priceSource = 2;
                priceMode_ = 1;
                price3 = price1 = price2 = currentQuote == null ? "- - - -" : DecimalUtils.formatFloatScaled((float) (currentQuote.limitUp), (int) currentQuote.decimals, (int) currentQuote.decimals);
            } else if (price0.contains("跌停价")) {
                canCheckFok = true;
                priceSource = 3;
                priceMode_ = 1;
                price3 = price1 = price2 = currentQuote == null ? "- - - -" : DecimalUtils.formatFloatScaled((float) (currentQuote.limitDown), (int) currentQuote.decimals, (int) currentQuote.decimals);
            } else if (TextUtils.equals(price0, "市价转限")) {
                priceMode_ = 6;
                price3 = price1 = price2 = price0;
            } else if (TextUtils.equals(price0, "市价FOK")) {
                priceMode_ = 8;
                price3 = price1 = price2 = price0;
            } else if (TextUtils.equals(price0, "市价IOC")) {
                priceMode_ = 7;
                price3 = price1 = price2 = price0;
            } else if (TextUtils.equals(price0, "对方最优价")) {
                priceMode_ = 20;
                price3 = price1 = price2 = price0;
            } else if (TextUtils.equals(price0, "本方最优价")) {
                priceMode_ = 21;
                price3 = price1 = price2 = price0;
            } else if (TextUtils.equals(price0, "即时成交剩余撤销")) {
                priceMode_ = 22;
                price3 = price1 = price2 = price0;
            } else if (TextUtils.equals(price0, "五档即成剩撤")) {
                priceMode_ = 23;
                price3 = price1 = price2 = price0;
            } else {
                price3 = price1 = price2 = price0;
                // Other text keeps the previous priceMode_, except 全额成交或撤销, which sets 24.
                if (TextUtils.equals(price0, "全额成交或撤销")) {
                    priceMode_ = 24;
                }
            }
            // The FOK box shows only for numbers and quote-based modes; for the latter its state
            // follows a trailing F, e.g. "挂单价F" checks it and sets fokFlag 1. The box change may
            // make fokCheckedListener set the same text again, and that second pass sets the box
            // to its current state, which calls no listener.
            fokCheck.setVisibility(canCheckFok ? View.VISIBLE : View.INVISIBLE);
            if (canCheckFok && !isPriceFromSelection) {
                boolean enabled = price0.contains("F");
                fokCheck.setChecked(enabled);
                fokFlag = enabled ? 1 : 0;
            }
            buyPriceView.setText(formatPrice(price1));
            sellPriceView.setText(formatPrice(price2));
            // With no position the close field shows app.dishPrice, or 无仓位 when that is empty.
            if (positionSide == 0) {
                if (TextUtils.isEmpty(app.dishPrice)) {
                    positionPriceView.setText("无仓位");
                } else {
                    positionPriceView.setText(app.dishPrice);
                }
            } else {
                positionPriceView.setText(formatPrice(price3));
            }
            DebugLog.logInfo(TAG, "afterTextChanged--->buy price:" + buyPriceView.getText().toString().trim() + " sell price:" + sellPriceView.getText().toString().trim());
            presenter.queryPendingOrders();
        }
    };

    /**
     * A changed quantity shows the amount tip; handCount itself is read only by checkHandCount and
     * handStepListener.
     */
    private final TextWatcher handTextWatcher = new TextWatcher() {
        String beforeText, afterText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeText = s.toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            DebugLog.logDebug(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            DebugLog.logDebug(TAG, "afterTextChanged s--->" + s.toString());
            try {
                afterText = s.toString().trim();
                if (!afterText.equals(beforeText)) {//手数变更时提示金额
                    showOrderPriceTip();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showOrderPriceTip();
            }
        }
    };

    /**
     * Ignored unless the current price allows FOK; for a quote-based mode it adds or drops the
     * trailing F in the price text, which priceTextWatcher then parses, while a number only
     * updates fokFlag.
     */
    private final CompoundButton.OnCheckedChangeListener fokCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!canCheckFok) {
                return;
            }
            fokFlag = isChecked ? 1 : 0;
            String result;
            String priceViewText = priceView.getText().toString().trim();
            if (priceViewText.contains("对手价")) {
                result = isChecked ? "对手价F" : "对手价";
            } else if (priceViewText.contains("挂单价")) {
                result = isChecked ? "挂单价F" : "挂单价";
            } else if (priceViewText.contains("涨停价")) {
                result = isChecked ? "涨停价F" : "涨停价";
            } else if (priceViewText.contains("跌停价")) {
                result = isChecked ? "跌停价F" : "跌停价";
            } else {
                return;
            }
            if (!priceLocked) {
                priceView.setText(result);
            }
        }
    };

    /**
     * Opposite and queue modes step the first-level quote price through adjustPrice; limit modes
     * first become the limit price text; a number then steps through DecimalUtils with the quote's
     * decimals.
     */
    private final View.OnClickListener priceStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugLog.logDebug(TAG, "点击 委托价格 + -" + priceType);
            if (priceLocked) return;
            if (TextUtils.equals(priceType, "对手价")) {
                adjustPrice(v, currentQuote, true);
                return;
            } else if (TextUtils.equals(priceType, "挂单价")) {
                adjustPrice(v, currentQuote, false);
                return;
            } else if (TextUtils.equals(priceType, "涨停价")) {
                priceType = upLimitPrice.displayText;
            }
            if (TextUtils.equals(priceType, "跌停价")) {
                priceType = downLimitPrice.displayText;
            }

            DebugLog.logDebug(TAG, "委托价格--->" + priceType);
            if (isNumber2(priceType) && currentQuote != null) {
                DebugLog.logDebug(TAG, "是数值 进行 + -");
                int id = v.getId();
                if (id == ViewIdResources.ll_price_del) {
                    try {
                        // A zero price is not stepped lower; text that can't parse shows "- - -
                        // -".
                        if (Float.parseFloat(priceType) == 0) {
                            entrustPrice = priceType;
                            priceView.setText(entrustPrice);
                            return;
                        }
                    } catch (Exception e) {
                        entrustPrice = "- - - -";
                        priceView.setText(entrustPrice);
                        return;
                    }
                    entrustPrice = DecimalUtils.subtractScaled(priceType, currentQuote.decimals);
                } else if (id == ViewIdResources.ll_price_add) {
                    entrustPrice = DecimalUtils.addScaled(priceType, currentQuote.decimals);
                }
                fokCheck.setChecked(false);
                // Setting the text makes priceTextWatcher switch to the numeric mode.
                priceView.setText(entrustPrice);
            }
        }
    };

    /**
     * Ignores empty or non-numeric text; decrements stop at 1 (1 stays 1), and increments have no
     * upper bound.
     */
    private final View.OnClickListener handStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String handCountStr = handView.getText().toString().trim();
            if (!TextUtils.isEmpty(handCountStr)) {
                try {
                    handCount = Integer.parseInt(handCountStr);
                } catch (Exception e) {
                    return;
                }
            } else {
                return;
            }
            int id = v.getId();
            if (id == ViewIdResources.tv_hand_del) {
                if (handCount <= 1) return;
                handCount = handCount - 1;
            } else if (id == ViewIdResources.tv_hand_add) {
                handCount = handCount + 1;
            }
            handView.setText(String.valueOf(handCount));
        }
    };


    // 计算 (a - b) / b 的百分比，保留一位小数；b 为 0 或 a 等于 b 时为 0
    private double calcRate(double a, double b) {
        // Rounded half-up to one decimal, e.g. a 3.3 and b 3.0 give 10.0.
        double v = 0;
        if (b != 0) {
            if (a != b) {
                BigDecimal bigDecimal = new BigDecimal((a - b) / b * 100);
                DebugLog.logInfo("a=" + a + ",---b=" + b);
                v = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
        }
        return v;
    }

    /**
     * 将当前合约作为空仓位信息传给持仓页
     */
    private void sendPositionRequest() {
        // Direction and coveredFlag −1 mark a record without a position; the type is "C" when the
        // name contains 购, otherwise "P".
        PositionInfo position = new PositionInfo();
        position.contractName = contractName;
        position.contractCode = contractCode;
        position.accountType = accountType;
        position.contractType = contractName.contains("购") ? "C" : "P";
        position.direction = -1;
        position.coveredFlag = -1;
        positionFragment.saveOrderCache(position);
    }

    /**
     * 对手价/挂单价按一个价位加减
     */
    private void adjustPrice(View v, StockInfo hqItem, boolean isDf) {
        // Steps a clone so the stored quote keeps its real prices: opposite mode moves ask 1 by
        // one raw unit and copies it to bid 1, queue mode does the reverse, and decrements stop at
        // 0.
        if (hqItem == null) {
            return;
        }
        StockInfo tempHq = cloneQuote(hqItem);
        int id = v.getId();
        if (id == ViewIdResources.ll_price_del) {
            if (isDf) {
                tempHq.askPrices[0]--;
                tempHq.bidPrices[0] = tempHq.askPrices[0];
            } else {
                tempHq.bidPrices[0]--;
                tempHq.askPrices[0] = tempHq.bidPrices[0];
            }
            if (tempHq.askPrices[0] < 0) {
                tempHq.askPrices[0] = 0;
            }
            if (tempHq.bidPrices[0] < 0) {
                tempHq.bidPrices[0] = 0;
            }
        } else if (id == ViewIdResources.ll_price_add) {
            if (isDf) {
                tempHq.askPrices[0]++;
                tempHq.bidPrices[0] = tempHq.askPrices[0];
            } else {
                tempHq.bidPrices[0]++;
                tempHq.askPrices[0] = tempHq.bidPrices[0];
            }
        }

        // The stepped price goes into the price field, so priceTextWatcher treats it as a typed
        // number from then on.
        if (isDf) {
            CellValue bPrice1 = QuoteFormatUtils.buildPriceItemWithTheme(context, tempHq.askPrices[0], tempHq.preClose, tempHq.decimals, tempHq.decimals);
            priceView.setText(bPrice1.displayText);

        } else {
            CellValue sPrice1 = QuoteFormatUtils.buildPriceItemWithTheme(context, tempHq.bidPrices[0], tempHq.preClose, tempHq.decimals, tempHq.decimals);
            priceView.setText(sPrice1.displayText);
        }
        updatePriceByState(tempHq);
    }

    /**
     * Copies only preClose, decimals, the latest price, the first-level prices, the limits and the
     * contract unit; other fields keep StockInfo's defaults.
     */
    private StockInfo cloneQuote(StockInfo hqItem) {
        StockInfo tempHq = new StockInfo();
        tempHq.preClose = hqItem.preClose;
        tempHq.decimals = hqItem.decimals;
        tempHq.nowPrice = hqItem.nowPrice;
        //关键属性
        tempHq.askPrices[0] = hqItem.askPrices[0];
        tempHq.bidPrices[0] = hqItem.bidPrices[0];
        tempHq.limitUp = hqItem.limitUp;
        tempHq.limitDown = hqItem.limitDown;
        tempHq.contractUnit = hqItem.contractUnit;
        return tempHq;
    }

    /**
     * Both buttons are re-enabled first; in close mode the one opposite the position becomes grey
     * and unclickable: side 4 disables buy, side 3 disables sell.
     */
    private void updateDirectionButtons(boolean isKc) {
        traditionalLayout.setVisibility(View.VISIBLE);
        threeKeyLayout.setVisibility(View.GONE);
        fourKeyLayout.setVisibility(View.GONE);
        kcButton.setSelected(isKc);
        pcButton.setSelected(!isKc);
        traditionalBuyButton.setText(isKc ? "买入开仓" : "买入平仓");
        traditionalSellButton.setText(isKc ? "卖出开仓" : "卖出平仓");
        traditionalSellButton.setClickable(true);
        traditionalSellButton.setBackground(context.getResources().getDrawable(DrawableBackgroundResources.btn_green_full));
        traditionalBuyButton.setClickable(true);
        traditionalBuyButton.setBackground(context.getResources().getDrawable(DrawableBackgroundResources.btn_red_full));

        if (!isKc && (positionSide == 4 || positionSide == 3)) {
            if (positionSide == 4) {
                traditionalBuyButton.setClickable(false);
                traditionalBuyButton.setBackgroundColor(context.getResources().getColor(ColorResources.btn_gray_pressed_status));
            } else if (positionSide == 3) {
                traditionalSellButton.setClickable(false);
                traditionalSellButton.setBackgroundColor(context.getResources().getColor(ColorResources.btn_gray_pressed_status));
            }
        }
    }

    /**
     * Both close buttons are re-enabled, then side 4 disables buy close and side 3 sell close;
     * side 0 leaves both active, and the click handler reports zero available.
     */
    private void showFourKeyLayout() {
        traditionalLayout.setVisibility(View.GONE);
        threeKeyLayout.setVisibility(View.GONE);
        fourKeyLayout.setVisibility(View.VISIBLE);
        fourBuyCloseButton.setClickable(true);
        fourBuyCloseButton.setBackground(context.getResources().getDrawable(DrawableBackgroundResources.btn_green_full));
        fourSellCloseButton.setClickable(true);
        fourSellCloseButton.setBackground(context.getResources().getDrawable(DrawableBackgroundResources.btn_green_full));
        if (positionSide == 4) {
            fourBuyCloseButton.setClickable(false);
            fourBuyCloseButton.setBackgroundColor(context.getResources().getColor(ColorResources.btn_gray_pressed_status));
        } else if (positionSide == 3) {
            fourSellCloseButton.setClickable(false);
            fourSellCloseButton.setBackgroundColor(context.getResources().getColor(ColorResources.btn_gray_pressed_status));
        }
    }

    /**
     * Price × quantity × contract unit, rounded half-up to 2 decimals, e.g. 0.150 × 2 × 10000
     * gives 3000.0; non-numeric prices or empty fields show 0. Restarting the timer keeps the tip
     * for three seconds after the last change.
     */
    private void showOrderPriceTip() {
        String buyPrice = buyPriceView.getText().toString();
        String sellPrice = sellPriceView.getText().toString();
        String handCount = handView.getText().toString().trim();

        float buyAmount = 0;
        float sellAmount = 0;
        if (!TextUtils.isEmpty(buyPrice) && !TextUtils.isEmpty(sellPrice) && !TextUtils.isEmpty(handCount)) {
            if (isNumber2(buyPrice) && isNumber2(sellPrice)) {
                buyAmount = new BigDecimal(buyPrice).multiply(new BigDecimal(handCount)).multiply(new BigDecimal(multiplier.shortValue())).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                sellAmount = new BigDecimal(sellPrice).multiply(new BigDecimal(handCount)).multiply(new BigDecimal(multiplier.shortValue())).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            } else {
                DebugLog.logDebug(TAG, "showOrderPriceTip: !isNumber(buy) || !isNumber(sell)");
            }
        } else {
            DebugLog.logDebug(TAG, "showOrderPriceTip: buy or sell or num is null");
        }
        buyPriceTipView.setText(String.format("买开:%s", buyAmount));
        sellPriceTipView.setText(String.format("卖开:%s", sellAmount));
        countdownTimer.cancel();
        countdownTimer.start();
        orderTipLayout.setVisibility(View.VISIBLE);
        priceNowLayout.setVisibility(View.GONE);
    }

    //清除行情
    @SuppressLint("SetTextI18n")
    private void clearQuote() {
        // Locks prices until a quote with isSelf false arrives, then resets price text, levels,
        // limits and contract.
        priceLocked = true;
        //恢复
        restorePriceMode();
        fiveList.clear();
        fiveList.add(new TableCell("卖5", null, ""));
        fiveList.add(new TableCell("卖4", null, ""));
        fiveList.add(new TableCell("卖3", null, ""));
        fiveList.add(new TableCell("卖2", null, ""));
        fiveList.add(new TableCell("卖1", null, ""));
        fiveList.add(new TableCell("买1", null, ""));
        fiveList.add(new TableCell("买2", null, ""));
        fiveList.add(new TableCell("买3", null, ""));
        fiveList.add(new TableCell("买4", null, ""));
        fiveList.add(new TableCell("买5", null, ""));
        fiveAdapter.replaceAll(fiveList);
        //最新价
        priceNowView.setText("");
        percentView.setText("");

        //涨跌停
        priceUpView.setText(String.format(getString(StringResources.ql_sjwt_price_up), ""));
        priceDownView.setText(String.format(getString(StringResources.ql_sjwt_price_down), ""));

        // An empty contractCode makes the order buttons ask for a contract; the event below
        // carries that empty code.
        contractCode = "";
        positionPriceView.setText("无仓位");
        //重置委托买卖价
        buyPriceView.setText("0.000");
        sellPriceView.setText("0.000");
        buyNumView.setText("买开:");
        sellNumView.setText("卖开:");
        titleView.setText("");
        EventBus.getDefault().post(new StringHolder(contractCode));
    }

    /**
     * Empty gives 对手价, and 最新价 is rewritten to 挂单价 and stored; setting the text runs
     * priceTextWatcher.
     */
    private void restorePriceMode() {
        priceType = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(priceType)) {
            priceType = "对手价";
        } else if (TextUtils.equals(priceType, "最新价")) {
            priceType = "挂单价";
            app.spUtils.putString("dp_name", "挂单价");
        }
        priceView.setText(priceType);
    }

    @Override
    public void onEvent(IndexedValue indexedValue) {
        // Index 3 with "DisconnectQQSucceed" while logged in, visible and resumed only writes an
        // error log.
        if (indexedValue.getIndex() == 3) {
            Object obj = indexedValue.getValue();
            if (obj instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) obj)) {
                if (app.isTradeLogin && !isHidden() && resumed) {
                    DebugLog.logError("=====");
                }
            }
        }
    }

    //选择合约页返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 989 reloads the contract saved under "hyinfo", clears positionLoaded and
        // app.dishPrice and requests its quote; other results change nothing.
        if (resultCode == 989) {
            OrderStatusInfo hyInfo = getSavedContractInfo();
            if (hyInfo != null) {
                contractName = hyInfo.orderNo;
                contractCode = hyInfo.stockCode;
                market = hyInfo.orderDirection;
                accountType = hyInfo.orderDirection == 18 ? 1 : 2;
                hyType = hyInfo.statusText;
            }
            shareholderAccount = app.qqAccountInfo.getShareholderAccount(accountType);
            contractView.setText(contractCode);
            titleView.setText(contractName);
            positionLoaded = false;
            app.dishPrice = "";
            presenter.queryQuoteByType(market, contractCode);
            presenter.submitOrder(accountType, contractCode, shareholderAccount);
        }
    }
}

/*
 * Drives a bottom popup for placing option orders on one contract with a built-in keypad.
 * setStockInfo stores the contract, subscribes to EventBus and runs initData, which loads saved
 * defaults and asks for positions. Replies come back through onEvent on the main thread, keyed by
 * what/type/arg1. The positions reply refreshes the price fields and asks for contract info, which
 * feeds the risk tip and margin estimate. Every change to the price text goes through
 * priceTextWatcher, which sets priceIndex and priceTypeIndex and starts a paired buy-then-sell
 * max-open query. Order taps go from the risk tip to the confirm dialog to sendOrder, which may
 * split the quantity into several requests.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.app.IClickCallBack;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.ContractOrder;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.StatusRequest;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.event.TradeEvent;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.ProgressMessageDialog;
import com.sellalia.utils.QuoteFormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fields below are mutable state shared by the keypad listeners, the text watcher, onEvent and
 * the order path. All of these run on the UI thread: view callbacks do, and onEvent is subscribed
 * with ThreadMode.MAIN, so the fields have no locking.
 */
public class QuickOrderPopup extends PopupWindow implements View.OnClickListener {
    private static final String TAG = QuickOrderPopup.class.getSimpleName();

    /**
     * App singleton used for account details (qqAccountInfo), preferences (spUtils), the cached
     * quote menu (mTMenu) and the network client (mTradeqqNet). Every request and preference read
     * in this popup goes through it.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();
    private View mMenuView;
    private TextView latestPriceText, priceText;
    private TextView bidPriceText, handText, askPriceText, tipText;
    private LinearLayout keyboardLayout;
    /**
     * Set by setStockInfo and replaced by every quote event (what 101, type 0, arg1 10). Most
     * methods read contract.code, market or decimals without a null check, so setStockInfo must
     * run before any button or event can reach them.
     */
    private StockInfo contract;
    /**
     * "C" when contract.optionType is 0 and "P" when it is 1. Any other value keeps the previous
     * string, which starts out null. getRiskTip uses it to choose which way round to compute
     * moneyness; for any other value it adds no moneyness tip.
     */
    private String optionType;
    /**
     * Set from column 41 of the contract-info reply. getRiskTip parses it and today's
     * DateUtils.getToday() string with Integer.parseInt and subtracts them, so both must be
     * digit-only strings in the same format.
     */
    private String expireDate;
    /**
     * Set from column 36 of the contract-info reply; any non-zero value appends the order_risk_tz
     * text to the risk tip.
     */
    private int riskNotice;
    /**
     * Quantity hint shown in tipText in quantity mode. It stays null until both halves of the
     * max-open query have answered, because it is formatted from both values at once.
     */
    private String handTip;
    /**
     * Holds the buy-side reply of the paired max-open query until the sell-side reply arrives and
     * handTip can be formatted.
     */
    private String maxBuyOpenQty;
    /**
     * Holds only the position rows whose code equals contract.code. The list is created in
     * initData, so closePosition needs setStockInfo to have run first.
     */
    private List<PositionInfo> positions;
    /**
     * The watcher first sets it to the raw price text; showOrderConfirm then replaces it with the
     * bid or ask field, and sendOrder sends that as entrustPrice.
     */
    private String orderPrice;
    /**
     * Price hint rebuilt by updatePrices and shown in tipText when the price field is tapped. It
     * is only refreshed while priceIndex is between 0 and 4.
     */
    private String priceTip;
    /**
     * Chooses which quote updatePrices writes into the two price fields: 0 the counterparty label,
     * 1 the resting-order label, 2 limit up, 3 limit down, 4 last price. The watcher resets it to
     * -1 first, so typed numbers and market-type labels keep it at -1; that stops quote updates
     * from overwriting the fields and leaves out the extra price line in the confirm dialog.
     */
    private int priceIndex = 0;
    private final Context context;
    /**
     * Available quantities summed per kind (rights, obligation, covered) for the current contract.
     * onPositionsResult zeroes them on each reply, and closePosition uses them as the labels in
     * the selection list.
     */
    private int rightsCount = 0;
    private int obligationCount = 0;
    private int coveredCount = 0;
    /**
     * Read from the "is_risk_remind" preference, which defaults to true. When false,
     * checkRiskAndOrder goes straight to the confirm step without building a risk tip.
     */
    private boolean riskRemind = true;

    // 键盘输入stringbuffer
    private final StringBuilder priceInput = new StringBuilder();
    /**
     * Quantity digits typed on the keypad. handListener trims it back to three characters, so the
     * largest quantity that can be typed is 999; plus and minus keep it between 1 and 999.
     */
    private final StringBuilder handInput = new StringBuilder();
    // 价格模式输入是否合法
    private boolean PriceInputIsValid = false;

    // 手模式输入是否合法
    private boolean HandInputIsValid = false;

    // 价格输入状态（true=价格模式 false=手模式）
    private boolean priceState;
    // 价格输入模式
    private String inputPriceState = "";

    /**
     * Price-type code sent as priceType in both the order and the max-open request. The watcher
     * sets 1 for typed numbers and the "对手价" label, 2–4 for the other quote labels, and 6–8 and
     * 20–24 for the market labels. Text it does not recognise leaves the previous code. Codes 6, 7
     * and 8 count as market orders, and market orders are never split.
     */
    private int priceTypeIndex = 1;
    /**
     * Rows of price-type buttons. shLayout is shown for market 18 and szLayout for any other
     * market. sdLayout is shown in price mode whatever the market. All three are hidden in
     * quantity mode.
     */
    private LinearLayout shLayout;
    private LinearLayout szLayout;
    private LinearLayout sdLayout;

    /**
     * Quote list searched by name in getRiskTip for an underlying previous close when the contract
     * has no positive underlyingPrice. initData takes app.mTMenu, or parses the "txbj_menu"
     * preference JSON with Gson when that menu has no quotes.
     */
    private QuoteList riskMenu;
    /**
     * Dialog handles are kept so each new progress or message dialog can first close the one
     * already showing.
     */
    private ProgressMessageDialog dialog;
    private DialogUtils messageDialog;
    /**
     * The contract's decimal count. The price plus/minus keys pass it to
     * DecimalUtils.formatFloatScaled to build the step, then round their result to this many
     * places; updatePrices uses the same step in the price hint.
     */
    private int priceNum = 1;
    /**
     * Set by checkHand from the quantity text just before each order flow. showOrderConfirm shows
     * it and sendOrder sends it, whole or split.
     */
    private int orderQty = 1;
    /**
     * Largest quantity per request when splitting is on. initData reads "dp_divide_number",
     * defaults it to 10 and caps it at 10. loadSplitSize, called from showOrderConfirm, rereads
     * the same preference with no cap and falls back to 10 only when the text does not parse.
     */
    private int splitSize = 10;
    /**
     * 0 means no closable position has been chosen. selectPosition sets 4 for a rights position
     * (sell to close) and 3 for any other position (buy to close); the value is passed straight to
     * showOrderConfirm as the order type.
     */
    private int closeOrderType = 0;
    /**
     * Parsed from column 27 of the contract-info reply, or 0.0 when that column is empty.
     * getRiskTip compares it with the underlying price to measure moneyness.
     */
    private double settlePrice;
    /**
     * Tells onEvent which half of the paired max-open query the next arg1 212 reply belongs to.
     * true means the buy reply is awaited; queryMaxOpenQty(false) flips it for the sell reply.
     */
    private boolean direction = true;
    /**
     * Recomputed from priceTypeIndex in both showOrderConfirm and sendOrder. When it is true, the
     * split hint and the order split are both skipped.
     */
    private boolean isMarketOrder = false;

    /**
     * Only adds the covered line to the confirm dialog. Open orders clear it; close orders set it
     * from coveredType.
     */
    private boolean isCoveredOrder = false;
    /**
     * Copied from the coveredFlag of the last selected position and sent as coveredFlag in orders
     * and max-open queries. Opening an order does not reset it.
     */
    private int coveredType = 0;
    /**
     * 1 when contract.market is 18 and 2 otherwise. It selects the shareholder account and is sent
     * as marketCode.
     */
    private int marketType = 1;
    /**
     * 1 for open and 2 for close, as set in showOrderConfirm; sendOrder sends it as openCloseFlag.
     */
    private int openCloseType = 1;

    /**
     * Mirrors the price text; isNumeric(buyPrice) decides whether the confirm dialog shows a limit
     * price or the label as the price type. initData first loads it from the "dp_name" preference.
     */
    private String buyPrice;
    /**
     * Shareholder account for the contract's market, from getShareholderAccount(marketType) in
     * initData. It must be set before the first max-open query, which the price text set in
     * initData starts.
     */
    private String share_account = "";
    /**
     * Taken from the selected position together with holdingQty. showOrderConfirm uses both to
     * estimate the margin a buy-to-close order would free.
     */
    private String occupiedMargin;
    private String holdingQty;

    /**
     * Per-contract margin from column 42 of the contract-info reply. showOrderConfirm replaces it
     * with "0.0" when it is not numeric and multiplies it by the quantity for the sell-to-open
     * estimate.
     */
    private String deposit = "";
    /**
     * Order replies (arg1 213) still awaited. sendOrder sets it to the number of requests sent,
     * and onEvent shows the success toast when the count reaches zero.
     */
    private int queryTimes = 1;
    /**
     * 1 for buy and 2 for sell. It picks the bid field (buy) or ask field (sell) as the order
     * price and is sent as buySellType.
     */
    private int billType = 1;

    /**
     * Digit and point keys. The same keys write into priceInput in price mode and into handInput
     * in quantity mode, and each change is pushed to the matching TextView.
     */
    private final View.OnClickListener handListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Price mode only accepts keys while the buffer has fewer than 7 characters; at 7
            // characters every key is ignored and the text is not rewritten.
            if (priceState) {
                if (priceInput.length() < 7) {
                    if (v.getId() == AppResources.ViewIdResources.btn_0) {
                        // A buffer that is exactly "0" takes no further digit, so "05" can never
                        // be typed. The point key is still allowed, so "0", ".", "5" builds "0.5".
                        if (priceInput.length() == 1 && TextUtils.equals("0", priceInput.toString())) {
                            return;
                        }
                        priceInput.append("0");
                    } else if (v.getId() == AppResources.ViewIdResources.btn_1) {
                        if (priceInput.length() == 1 && TextUtils.equals("0", priceInput.toString())) {
                            return;
                        }
                        priceInput.append("1");
                    } else if (v.getId() == AppResources.ViewIdResources.btn_2) {
                        if (priceInput.length() == 1 && TextUtils.equals("0", priceInput.toString())) {
                            return;
                        }
                        priceInput.append("2");
                    } else if (v.getId() == AppResources.ViewIdResources.btn_3) {
                        if (priceInput.length() == 1 && TextUtils.equals("0", priceInput.toString())) {
                            return;
                        }
                        priceInput.append("3");
                    } else if (v.getId() == AppResources.ViewIdResources.btn_4) {
                        if (priceInput.length() == 1 && TextUtils.equals("0", priceInput.toString())) {
                            return;
                        }
                        priceInput.append("4");
                    } else if (v.getId() == AppResources.ViewIdResources.btn_5) {
                        if (priceInput.length() == 1 && TextUtils.equals("0", priceInput.toString())) {
                            return;
                        }
                        priceInput.append("5");
                    } else if (v.getId() == AppResources.ViewIdResources.btn_6) {
                        if (priceInput.length() == 1 && TextUtils.equals("0", priceInput.toString())) {
                            return;
                        }
                        priceInput.append("6");
                    } else if (v.getId() == AppResources.ViewIdResources.btn_7) {
                        if (priceInput.length() == 1 && TextUtils.equals("0", priceInput.toString())) {
                            return;
                        }
                        priceInput.append("7");
                    } else if (v.getId() == AppResources.ViewIdResources.btn_8) {
                        if (priceInput.length() == 1 && TextUtils.equals("0", priceInput.toString())) {
                            return;
                        }
                        priceInput.append("8");
                    } else if (v.getId() == AppResources.ViewIdResources.btn_9) {
                        if (priceInput.length() == 1 && TextUtils.equals("0", priceInput.toString())) {
                            return;
                        }
                        priceInput.append("9");
                    } else if (v.getId() == AppResources.ViewIdResources.iv_point) {
                        // The point is refused as the first character and when one is already
                        // present, so the buffer holds at most one point and never starts with it.
                        if (priceInput.length() == 0 || priceInput.toString().contains(".")) {
                            return;
                        }
                        priceInput.append(".");
                    }
                    // setText runs priceTextWatcher, which recomputes priceIndex, priceTypeIndex
                    // and the bid/ask fields and fires a max-open query. The flag set on the next
                    // line then overrides whatever validity the watcher chose.
                    priceText.setText(priceInput.toString());
                    PriceInputIsValid = true;
                }
            } else {
                // Quantity mode checks no length before appending; the trim below does that job
                // instead.
                if (v.getId() == AppResources.ViewIdResources.btn_0) {
                    if (handInput.length() == 1 && TextUtils.equals("0", handInput.toString())) {
                        return;
                    }
                    handInput.append("0");
                } else if (v.getId() == AppResources.ViewIdResources.btn_1) {
                    if (handInput.length() == 1 && TextUtils.equals("0", handInput.toString())) {
                        return;
                    }
                    handInput.append("1");
                } else if (v.getId() == AppResources.ViewIdResources.btn_2) {
                    if (handInput.length() == 1 && TextUtils.equals("0", handInput.toString())) {
                        return;
                    }
                    handInput.append("2");
                } else if (v.getId() == AppResources.ViewIdResources.btn_3) {
                    if (handInput.length() == 1 && TextUtils.equals("0", handInput.toString())) {
                        return;
                    }
                    handInput.append("3");
                } else if (v.getId() == AppResources.ViewIdResources.btn_4) {
                    if (handInput.length() == 1 && TextUtils.equals("0", handInput.toString())) {
                        return;
                    }
                    handInput.append("4");
                } else if (v.getId() == AppResources.ViewIdResources.btn_5) {
                    if (handInput.length() == 1 && TextUtils.equals("0", handInput.toString())) {
                        return;
                    }
                    handInput.append("5");
                } else if (v.getId() == AppResources.ViewIdResources.btn_6) {
                    if (handInput.length() == 1 && TextUtils.equals("0", handInput.toString())) {
                        return;
                    }
                    handInput.append("6");
                } else if (v.getId() == AppResources.ViewIdResources.btn_7) {
                    if (handInput.length() == 1 && TextUtils.equals("0", handInput.toString())) {
                        return;
                    }
                    handInput.append("7");
                } else if (v.getId() == AppResources.ViewIdResources.btn_8) {
                    if (handInput.length() == 1 && TextUtils.equals("0", handInput.toString())) {
                        return;
                    }
                    handInput.append("8");
                } else if (v.getId() == AppResources.ViewIdResources.btn_9) {
                    if (handInput.length() == 1 && TextUtils.equals("0", handInput.toString())) {
                        return;
                    }
                    handInput.append("9");
                } else if (v.getId() == AppResources.ViewIdResources.iv_point) {
                    // The point key is ignored for quantities, so the value stays a whole number.
                    return;
                }
                // Keeps at most three digits by dropping the key just typed. Example: "999" plus
                // "1" gives "9991", which is trimmed back to "999".
                if (handInput.length() > 3) {
                    handInput.deleteCharAt(handInput.length() - 1);
                }
                handText.setText(handInput.toString());
                HandInputIsValid = true;
            }
        }
    };

    /**
     * 加减删除事件监听器
     */
    private final View.OnClickListener addDelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delete, plus and minus share this listener and act on whichever buffer the current
            // mode selects. Plus and minus do nothing until the buffer has been marked valid,
            // because they parse it with BigDecimal.
            int viewId = v.getId();
            if (priceState) {
                if (viewId == AppResources.ViewIdResources.iv_del) {
                    // Delete removes the last character. The flag is cleared only once the buffer
                    // is empty, so a partial value such as "12." stays usable by plus and minus.
                    if (priceInput.length() > 0) {
                        priceInput.deleteCharAt(priceInput.length() - 1);
                    }
                    if (priceInput.length() == 0) {
                        PriceInputIsValid = false;
                    }
                } else if (viewId == AppResources.ViewIdResources.iv_plus) {
                    // Plus adds one step to the typed price and rounds half-up to priceNum
                    // decimals. If the result string would be 7 or more characters, for example
                    // "100.000", it is discarded and the field keeps its old value.
                    if (!PriceInputIsValid) {
                        return;
                    }
                    BigDecimal b1 = new BigDecimal(priceInput.toString());
                    BigDecimal b2 = new BigDecimal(DecimalUtils.formatFloatScaled(1.0F, priceNum, priceNum));
                    String priceBid = b1.add(b2).setScale(priceNum, BigDecimal.ROUND_HALF_UP).toString();
                    if (priceBid.length() >= 7) {
                        return;
                    }
                    priceInput.replace(0, priceInput.length(), priceBid);
                } else if (viewId == AppResources.ViewIdResources.iv_minus) {
                    if (!PriceInputIsValid) {
                        return;
                    }
                    BigDecimal b1 = new BigDecimal(priceInput.toString());
                    BigDecimal b2 = new BigDecimal(DecimalUtils.formatFloatScaled(1.0F, priceNum, priceNum));
                    String priceAsk = b1.subtract(b2).setScale(priceNum, BigDecimal.ROUND_HALF_UP).toString();
                    // The guard checks the value before subtracting, so minus stops once the
                    // current price is zero or below.
                    if (Double.parseDouble(priceInput.toString()) <= 0) {
                        return;
                    }
                    priceInput.replace(0, priceInput.length(), priceAsk);
                }
                // Rewriting the text runs the watcher again, so delete, plus and minus also
                // refresh the bid/ask fields and start a new max-open query.
                priceText.setText(priceInput.toString());
            } else {
                if (viewId == AppResources.ViewIdResources.iv_del) {
                    if (handInput.length() > 0) {
                        handInput.deleteCharAt(handInput.length() - 1);
                    }
                    if (handInput.length() == 0) {
                        HandInputIsValid = false;
                    }
                } else if (viewId == AppResources.ViewIdResources.iv_plus) {
                    // Plus adds 1 but refuses any result longer than three digits, so 999 is the
                    // largest value it reaches.
                    if (!HandInputIsValid) {
                        return;
                    }
                    BigDecimal b1 = new BigDecimal(handInput.toString());
                    BigDecimal b2 = new BigDecimal(1);
                    String handTemp = b1.add(b2).toString();
                    if (handTemp.length() > 3) {
                        return;
                    }
                    handInput.replace(0, handInput.length(), handTemp);
                } else if (viewId == AppResources.ViewIdResources.iv_minus) {
                    if (!HandInputIsValid) {
                        return;
                    }
                    BigDecimal b1 = new BigDecimal(handInput.toString());
                    BigDecimal b2 = new BigDecimal(1);
                    String handTemp = b1.subtract(b2).toString();
                    // Minus refuses when the current value is 1 or less, so the keys never take
                    // the quantity below 1.
                    if (Integer.parseInt(handInput.toString()) <= 1) {
                        return;
                    }
                    handInput.replace(0, handInput.length(), handTemp);
                }
                // handText has no watcher, so quantity edits do not trigger any query; checkHand
                // reads the text when an order is placed.
                handText.setText(handInput.toString());
            }
        }
    };

    /**
     * 价格文本框文字更改监听
     */
    private final TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            DebugLog.logDebug(TAG, "onTextChanged s--->" + s.toString());
        }

        // Runs on every change to the price text, whether typed, from a label button or set in
        // initData. It decides what the price means by matching the text, then refills both price
        // fields and asks again how much can be opened at that price.
        @Override
        public void afterTextChanged(Editable s) {
            DebugLog.logDebug(TAG, "afterTextChanged s--->" + s.toString());
            // Both flags are reset before matching, so text that matches no branch is invalid for
            // plus/minus and leaves updatePrices idle.
            PriceInputIsValid = false;
            priceIndex = -1;
            orderPrice = s.toString();
            buyPrice = s.toString();
            String bidPrice;
            String askPrice;
            // A plain number is a limit price. Both fields show it as typed, and price type 1 is
            // used.
            if (isNumeric(s.toString())) {
                bidPrice = s.toString();
                askPrice = s.toString();
                PriceInputIsValid = true;
                priceTypeIndex = 1;
            } else if (s.toString().contains("对手价")) {
                priceIndex = 0;
                priceTypeIndex = 1;
                bidPrice = contract == null ? "- - - -" : DecimalUtils.formatFloatScaled((float) contract.askPrices[0], (int) contract.decimals, (int) contract.decimals);
                askPrice = contract == null ? "- - - -" : DecimalUtils.formatFloatScaled((float) contract.bidPrices[0], (int) contract.decimals, (int) contract.decimals);
            } else if (s.toString().contains("挂单价")) {
                priceIndex = 1;
                priceTypeIndex = 2;
                bidPrice = contract == null ? "- - - -" : DecimalUtils.formatFloatScaled((float) contract.bidPrices[0], (int) contract.decimals, (int) contract.decimals);
                askPrice = contract == null ? "- - - -" : DecimalUtils.formatFloatScaled((float) contract.askPrices[0], (int) contract.decimals, (int) contract.decimals);
            } else if (s.toString().contains("涨停价")) {
                priceIndex = 2;
                priceTypeIndex = 3;
                bidPrice = contract == null ? "- - - -" : DecimalUtils.formatFloatScaled((float) contract.limitUpPrice, (int) contract.decimals, (int) contract.decimals);
                askPrice = bidPrice;
            } else if (s.toString().contains("跌停价")) {
                priceIndex = 3;
                priceTypeIndex = 4;
                bidPrice = contract == null ? "- - - -" : DecimalUtils.formatFloatScaled((float) contract.limitDownPrice, (int) contract.decimals, (int) contract.decimals);
                askPrice = bidPrice;
            } else if (TextUtils.equals(s.toString(), "市价转限")) {
                bidPrice = askPrice = s.toString();
                priceTypeIndex = 6;
            } else if (TextUtils.equals(s.toString(), "市价FOK")) {
                priceTypeIndex = 8;
                bidPrice = askPrice = s.toString();
            } else if (TextUtils.equals(s.toString(), "市价IOC")) {
                priceTypeIndex = 7;
                bidPrice = askPrice = s.toString();
            } else if (TextUtils.equals(s.toString(), "对方最优价")) {
                priceTypeIndex = 20;
                bidPrice = askPrice = s.toString();
            } else if (TextUtils.equals(s.toString(), "本方最优价")) {
                priceTypeIndex = 21;
                bidPrice = askPrice = s.toString();
            } else if (TextUtils.equals(s.toString(), "即时成交剩余撤销")) {
                priceTypeIndex = 22;
                bidPrice = askPrice = s.toString();
            } else if (TextUtils.equals(s.toString(), "五档即成剩撤")) {
                priceTypeIndex = 23;
                bidPrice = askPrice = s.toString();
            } else if (TextUtils.equals(s.toString(), "全额成交或撤销")) {
                priceTypeIndex = 24;
                bidPrice = askPrice = s.toString();
            } else {
                // Unrecognised text is copied to both fields and keeps the previous
                // priceTypeIndex, while priceIndex stays -1.
                bidPrice = askPrice = s.toString();
            }
            // formatPrice only replaces an empty string or the "- - - -" placeholder with "0.000";
            // any other text, labels included, is shown as it is.
            bidPriceText.setText(formatPrice(bidPrice));
            askPriceText.setText(formatPrice(askPrice));
            // Always starts with the buy side. onEvent issues the sell-side query when the buy
            // reply arrives.
            queryMaxOpenQty(true);
        }
    };

    /**
     * Builds the popup: full width, wrapped height, a ColorDrawable(0) background and the platform
     * dialog animation. It then binds the views; data is loaded later by setStockInfo.
     */
    public QuickOrderPopup(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, no content view is set and initView is skipped, so the view fields
        // stay null.
        if (inflater == null) {
            DebugLog.logDebug(TAG, "QuickOrderPoup: inflater is empty");
        } else {
            // The throwaway LinearLayout only supplies layout params for the inflated root; with
            // attachToRoot false, the view is not added to it.
            mMenuView = inflater.inflate(AppResources.LayoutResources.qlgf_dialog_quickorder, new LinearLayout(this.context), false);
            setContentView(mMenuView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            update();
            setBackgroundDrawable(new ColorDrawable(0));
            setAnimationStyle(android.R.style.Animation_Dialog);
            initView();
        }
    }

    /**
     * Must be called before the popup is used, because most handlers dereference contract and the
     * views filled by initData.
     */
    public void setStockInfo(StockInfo stockInfo) {
        this.contract = stockInfo;
        if (stockInfo.optionType == 0) {
            optionType = "C";
        } else if (stockInfo.optionType == 1) {
            optionType = "P";
        }
        // The isRegistered check lets this run again for a new contract without registering the
        // same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
    }

    /**
     * Resets the popup for the current contract: market and account, saved price and quantity
     * defaults, split size, risk settings and the risk menu. It ends by starting the positions
     * query that drives the rest of the loading.
     */
    private void initData() {
        // 18 为沪市，其余按深市处理
        marketType = contract.market == 18 ? 1 : 2;
        // share_account is filled before priceText is set below, because that setText runs the
        // watcher, whose max-open query sends the account.
        share_account = app.qqAccountInfo.getShareholderAccount(marketType);
        shLayout.setVisibility(marketType == 1 ? View.VISIBLE : View.GONE);
        szLayout.setVisibility(marketType == 1 ? View.GONE : View.VISIBLE);
        positions = new ArrayList<>();
        priceNum = contract.decimals;
        keyboardLayout.setVisibility(View.GONE);
        // "dp_name" holds the saved price label. Empty falls back to "对手价", and a saved "最新价" is
        // rewritten to "挂单价" both here and in the preference.
        buyPrice = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(buyPrice)) {
            buyPrice = "对手价";
        } else if (TextUtils.equals(buyPrice, "最新价")) {
            buyPrice = "挂单价";
            app.spUtils.putString("dp_name", "挂单价");
        }
        // This setText fires priceTextWatcher, which sets priceIndex and priceTypeIndex and sends
        // the first max-open query. The priceIndex branches below then set priceIndex again from
        // the same label.
        priceText.setText(buyPrice);
        if (TextUtils.equals(buyPrice, "对手价")) {
            priceIndex = 0;
        } else if (TextUtils.equals(buyPrice, "挂单价")) {
            priceIndex = 1;
        } else if (TextUtils.equals(buyPrice, "最新价")) {
            priceIndex = 4;
        }
        // "dp_number" holds the saved quantity, defaulting to "1". The text is shown directly, but
        // it is only copied into the keypad buffer when isNumeric accepts it.
        String hand = app.spUtils.getString("dp_number");
        if (TextUtils.isEmpty(hand)) {
            hand = "1";
        }
        handInput.setLength(0);
        priceInput.setLength(0);
        handText.setText(hand);
        if (isNumeric(hand)) {
            handInput.append(hand);
            HandInputIsValid = true;
        }
        if (isNumeric(buyPrice)) {
            priceInput.append(buyPrice);
            PriceInputIsValid = true;
        }
        String divideNumber = app.spUtils.getString("dp_divide_number");
        // A stored value that is not an integer makes Integer.parseInt throw here. Anything 10 or
        // above becomes 10, so a stored "25" gives splitSize 10.
        splitSize = Integer.parseInt(TextUtils.isEmpty(divideNumber) ? "10" : divideNumber);
        if (splitSize >= 10) {
            splitSize = 10;
        }
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
        // Uses the cached app menu when it has quotes. Otherwise it parses the JSON saved under
        // "txbj_menu".
        if (app.mTMenu.quotes.size() <= 0) {
            riskMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), QuoteList.class);
        } else {
            riskMenu = app.mTMenu;
        }
        // Resets the latest-price field to the placeholder text.
        latestPriceText.setText("- - - -");
        // Positions come back as arg1 218. Handling that reply then refreshes the price fields and
        // requests contract info, which fills the risk inputs.
        queryPositions();
    }

    /**
     * Binds views and listeners. It must run before initData, which writes to these views.
     */
    private void initView() {
        handText = (TextView) mMenuView.findViewById(AppResources.ViewIdResources.tv_hand);
        priceText = (TextView) mMenuView.findViewById(AppResources.ViewIdResources.tv_price);
        // The watcher is attached before initData sets any text, so the first setText already runs
        // the price logic.
        priceText.addTextChangedListener(priceTextWatcher);
        tipText = (TextView) mMenuView.findViewById(AppResources.ViewIdResources.tv_tip);
        bidPriceText = (TextView) mMenuView.findViewById(AppResources.ViewIdResources.tv_bPrice);
        askPriceText = (TextView) mMenuView.findViewById(AppResources.ViewIdResources.tv_sPrice);
        latestPriceText = (TextView) mMenuView.findViewById(AppResources.ViewIdResources.tv_cPrice);
        LinearLayout buyOpenLayout = (LinearLayout) mMenuView.findViewById(AppResources.ViewIdResources.ll_order1);
        LinearLayout sellOpenLayout = (LinearLayout) mMenuView.findViewById(AppResources.ViewIdResources.ll_order2);
        LinearLayout closeLayout = (LinearLayout) mMenuView.findViewById(AppResources.ViewIdResources.ll_order3);
        shLayout = (LinearLayout) mMenuView.findViewById(AppResources.ViewIdResources.ll_sh);
        szLayout = (LinearLayout) mMenuView.findViewById(AppResources.ViewIdResources.ll_sz);
        sdLayout = (LinearLayout) mMenuView.findViewById(AppResources.ViewIdResources.ll_sd);
        keyboardLayout = (LinearLayout) mMenuView.findViewById(AppResources.ViewIdResources.ll_keyboadrd);
        buyOpenLayout.setOnClickListener(this);
        sellOpenLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        handText.setOnClickListener(this);
        priceText.setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_dsj).setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_gdj).setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_ztj).setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_dtj).setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_clear).setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_sjzx).setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_sjfok).setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_sjioc).setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_sz1).setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_sz2).setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_sz3).setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_sz4).setOnClickListener(this);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_sz5).setOnClickListener(this);
        // Digit keys and the point go to handListener.
        mMenuView.findViewById(AppResources.ViewIdResources.btn_0).setOnClickListener(handListener);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_1).setOnClickListener(handListener);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_2).setOnClickListener(handListener);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_3).setOnClickListener(handListener);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_4).setOnClickListener(handListener);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_5).setOnClickListener(handListener);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_6).setOnClickListener(handListener);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_7).setOnClickListener(handListener);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_8).setOnClickListener(handListener);
        mMenuView.findViewById(AppResources.ViewIdResources.btn_9).setOnClickListener(handListener);
        mMenuView.findViewById(AppResources.ViewIdResources.iv_point).setOnClickListener(handListener);
        // Delete, plus and minus go to addDelListener. Dismiss only hides the keypad and keeps
        // both buffers.
        mMenuView.findViewById(AppResources.ViewIdResources.iv_del).setOnClickListener(addDelListener);
        mMenuView.findViewById(AppResources.ViewIdResources.iv_plus).setOnClickListener(addDelListener);
        mMenuView.findViewById(AppResources.ViewIdResources.iv_minus).setOnClickListener(addDelListener);
        mMenuView.findViewById(AppResources.ViewIdResources.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Handles order, field and label buttons. Opening orders first parse the quantity, then go
     * through the risk tip. The close button uses its own position-selection path, which skips the
     * risk tip.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == AppResources.ViewIdResources.ll_order1) {
            if (checkHand()) {
                checkRiskAndOrder(1);
            }
        } else if (viewId == AppResources.ViewIdResources.ll_order2) {
            if (checkHand()) {
                checkRiskAndOrder(2);
            }
        } else if (viewId == AppResources.ViewIdResources.ll_order3) {
            closePosition();
        } else if (viewId == AppResources.ViewIdResources.tv_hand) {
            // Quantity mode hides all price-type rows and shows handTip, which stays null until
            // both max-open replies have been handled.
            priceState = false;
            keyboardLayout.setVisibility(View.VISIBLE);
            shLayout.setVisibility(View.GONE);
            szLayout.setVisibility(View.GONE);
            sdLayout.setVisibility(View.GONE);
            tipText.setText(handTip);
            handText.setSelected(true);
            priceText.setSelected(false);
        } else if (viewId == AppResources.ViewIdResources.tv_price) {
            // Price mode shows the row for the contract's market plus sdLayout, and shows
            // priceTip.
            priceState = true;
            keyboardLayout.setVisibility(View.VISIBLE);
            shLayout.setVisibility(contract.market == 18 ? View.VISIBLE : View.GONE);
            szLayout.setVisibility(contract.market != 18 ? View.VISIBLE : View.GONE);
            sdLayout.setVisibility(View.VISIBLE);
            tipText.setText(priceTip);
            priceText.setSelected(true);
            handText.setSelected(false);
        } else if (viewId == AppResources.ViewIdResources.btn_dsj) {
            inputPriceState = "对手价";
        } else if (viewId == AppResources.ViewIdResources.btn_gdj) {
            inputPriceState = "挂单价";
        } else if (viewId == AppResources.ViewIdResources.btn_ztj) {
            inputPriceState = "涨停价";
        } else if (viewId == AppResources.ViewIdResources.btn_dtj) {
            inputPriceState = "跌停价";
        } else if (viewId == AppResources.ViewIdResources.btn_clear) {
            // Clear only acts in price mode. Setting empty text makes the watcher mark the price
            // invalid and set priceIndex to -1.
            if (priceState) {
                priceInput.delete(0, priceInput.length());
                priceText.setText(priceInput);
            }
        } else if (viewId == AppResources.ViewIdResources.btn_sjzx) {
            inputPriceState = "市价转限";
        } else if (viewId == AppResources.ViewIdResources.btn_sjfok) {
            inputPriceState = "市价FOK";
        } else if (viewId == AppResources.ViewIdResources.btn_sjioc) {
            inputPriceState = "市价IOC";
        } else if (viewId == AppResources.ViewIdResources.btn_sz1) {
            inputPriceState = "对方最优价";
        } else if (viewId == AppResources.ViewIdResources.btn_sz2) {
            inputPriceState = "本方最优价";
        } else if (viewId == AppResources.ViewIdResources.btn_sz3) {
            inputPriceState = "即时成交剩余撤销";
        } else if (viewId == AppResources.ViewIdResources.btn_sz4) {
            inputPriceState = "五档即成剩撤";
        } else if (viewId == AppResources.ViewIdResources.btn_sz5) {
            inputPriceState = "全额成交或撤销";
        }
        // Runs after every click. A pending label empties the price buffer and is written to the
        // price field only in price mode. In quantity mode it stays pending and is applied by the
        // next click made while priceState is true, such as tapping the price field.
        if (!TextUtils.isEmpty(inputPriceState)) {
            priceInput.delete(0, priceInput.length());
            if (priceState) {
                priceText.setText(inputPriceState);
                inputPriceState = "";
            }
        }
    }

    /**
     * Unregisters so a dismissed popup no longer receives trade events; setStockInfo registers it
     * again.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Acts as a toggle: it shows the popup at the bottom of the parent window, or dismisses it if
     * it is already showing. On API 21 only, the popup is raised by the navigation bar height.
     */
    public void showPopup(View parent) {
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                showAtLocation(parent, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    /**
     * 生成下单前的风险提示（虚实度、临近到期等），无风险时返回空串
     */
    private String getRiskTip() {
        // Builds the tip shown before an opening order. It joins up to three parts, each followed
        // by a blank line: deep out-of-the-money, near expiry, and the contract-info notice. An
        // empty result means no risk dialog is shown.
        String tip;
        if (contract == null) {
            tip = "";
        } else {
            double underlyingPrice = contract.underlyingPrice;
            // When the contract has no positive underlying price, it uses the prevClose of the
            // first menu quote whose trimmed stockName occurs in the contract name.
            if (!(underlyingPrice > 0.0) && riskMenu != null) {
                for (StockQuoteItem item : riskMenu.quotes) {
                    if (contract.name.contains(item.stockName.trim())) {
                        underlyingPrice = item.prevClose;
                        break;
                    }
                }
            }
            // For a call, moneyness is (underlying − settlePrice) / settlePrice. Example:
            // underlying 2.5 and settlePrice 2.8 give −10.7, which is at or below −10.0, so the
            // out-of-the-money tip is added.
            if (TextUtils.equals(optionType, "C")) {
                DebugLog.logInfo("认购虚实度==" + calcMoneyness(underlyingPrice, settlePrice));
                if (calcMoneyness(underlyingPrice, settlePrice) <= -10.0) {
                    tip = context.getResources().getString(AppResources.StringResources.order_risk_xs) + "\n\n";
                } else {
                    tip = "";
                }
            } else if (TextUtils.equals(optionType, "P")) {
                // For a put the arguments are swapped: (settlePrice − underlying) / underlying.
                // Example: settlePrice 2.5 and underlying 2.8 give (−0.3 / 2.8) × 100 ≈ −10.7, so
                // the same tip is added.
                DebugLog.logInfo("认沽虚实度==" + calcMoneyness(settlePrice, underlyingPrice));
                if (calcMoneyness(settlePrice, underlyingPrice) <= -10.0) {
                    tip = context.getResources().getString(AppResources.StringResources.order_risk_xs) + "\n\n";
                } else {
                    tip = "";
                }
            } else {
                tip = "";
            }
            if (!TextUtils.isEmpty(expireDate)) {
                // The integer difference is treated as a day count. Differences up to 5 add a tip:
                // 0 uses its own text, a negative difference is shown as 0, and 3 is formatted as
                // 3.
                int days = Integer.parseInt(expireDate) - Integer.parseInt(DateUtils.getToday());
                if (days <= 5) {
                    if (days == 0) {
                        tip = tip + context.getResources().getString(AppResources.StringResources.order_risk_today_dq) + "\n\n";
                    } else if (days < 0) {
                        tip = tip + String.format(context.getResources().getString(AppResources.StringResources.order_risk_dq),
                                Integer.valueOf(0)) + "\n\n";
                    } else {
                        tip = tip + String.format(context.getResources().getString(AppResources.StringResources.order_risk_dq),
                                Integer.valueOf(days)) + "\n\n";
                    }
                }
            }
            // Any non-zero riskNotice from the contract-info reply appends the notice text.
            if (riskNotice != 0) {
                tip = tip + context.getResources().getString(AppResources.StringResources.order_risk_tz) + "\n\n";
            }
        }
        return tip;
    }

    /**
     * (a - b) / b 的百分比，保留一位小数
     */
    private double calcMoneyness(double a, double b) {
        // Returns 0 when b is 0 or when a equals b. Otherwise it returns the percentage rounded
        // half-up to one decimal. Example: a 2.5 and b 2.8 give −10.714…, which rounds to −10.7.
        double result = 0.0;
        if (b != 0.0) {
            DebugLog.logInfo("a-->" + a + ",b-->" + b);
            if (a != b) {
                result = new BigDecimal((a - b) / b * 100.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
        }
        return result;
    }

    /**
     * Only the two opening buttons call this. If the tip is empty, or reminders are turned off, it
     * goes straight to the confirm step. Otherwise OK in the risk dialog continues to the confirm
     * step and Cancel just dismisses the dialog.
     */
    private void checkRiskAndOrder(final int orderType) {
        if (riskRemind) {
            String tip = getRiskTip();
            if (TextUtils.isEmpty(tip)) {
                showOrderConfirm(orderType);
            } else {
                // The risk dialog is not cancelable through its last argument, so the user must
                // choose OK or Cancel.
                final DialogUtils riskDialog = new DialogUtils(context, "提醒", tip, null, false);
                riskDialog.show();
                riskDialog.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        showOrderConfirm(orderType);
                    }

                    @Override
                    public void onClickCancel() {
                        riskDialog.dismiss();
                    }
                });
            }
        } else {
            showOrderConfirm(orderType);
        }
    }

    /**
     * @param orderType 1 买入开仓，2 卖出开仓，3 买入平仓，4 卖出平仓
     */
    private void showOrderConfirm(int orderType) {
        // Sets billType, openCloseType and isCoveredOrder for the chosen order type and lists the
        // order details for confirmation. sendOrder reads those fields, so this step must run
        // before any send. The confirm dialog, or sendOrder directly, runs once the list is built.
        List<String> items = new ArrayList<>();
        String title = "";
        String openCloseText = "";
        String buySellText;
        switch (orderType) {
            case 1:
                billType = 1;
                openCloseType = 1;
                title = "买入开仓";
                openCloseText = "开平类型:开仓";
                isCoveredOrder = false;
                buySellText = "买卖类型:买入";
                break;
            case 2:
                billType = 2;
                openCloseType = 1;
                title = "卖出开仓";
                openCloseText = "开平类型:开仓";
                isCoveredOrder = false;
                buySellText = "买卖类型:卖出";
                break;
            case 3:
                billType = 1;
                openCloseType = 2;
                title = "买入平仓";
                buySellText = "买卖类型:买入";
                // Close orders are marked covered when the selected position's coveredFlag is 1.
                isCoveredOrder = coveredType == 1;
                openCloseText = "开平类型:平仓";
                break;
            case 4:
                billType = 2;
                openCloseType = 2;
                title = "卖出平仓";
                buySellText = "买卖类型:卖出";
                isCoveredOrder = coveredType == 1;
                openCloseText = "开平类型:平仓";
                break;
            // An unknown type leaves billType, openCloseType and the title as they were and adds
            // empty text lines.
            default:
                buySellText = "";
                break;
        }
        // Buys take the bid field and sells take the ask field. With a market-type label in the
        // price text, that field holds the label, which then becomes the order price.
        orderPrice = billType == 1 ? bidPriceText.getText().toString() : askPriceText.getText().toString();
        if (isCoveredOrder) {
            items.add("备兑标识:备兑");
        }
        items.add("资金账号：" + app.qqAccountInfo.basicInfo.fundAccount);
        items.add("股东账号：" + share_account);
        items.add("合约代码：" + contract.code + "(" + contract.name + ")");
        items.add(buySellText);
        items.add(openCloseText);
        // A typed number shows the limit type and price. A label shows the label as the type, plus
        // a price line when priceIndex marks a quote label (0–4), so the two price lines never
        // both appear.
        if (isNumeric(buyPrice)) {
            items.add("价格类型：限价");
            items.add("委托价格：" + orderPrice);
        } else {
            items.add("价格类型：" + buyPrice);
        }
        if (priceIndex != -1) {
            items.add("委托价格：" + orderPrice);
        }
        items.add("委托数量：" + orderQty);
        // A non-covered sell-to-open order adds an estimated margin: deposit multiplied by the
        // quantity through DecimalUtils.multiplyFormatted with 2 as its scale argument.
        if (orderType == 2 && !isCoveredOrder) {
            if (!isNumeric(deposit)) {
                deposit = "0.0";
            }
            items.add("保证金:" + DecimalUtils.multiplyFormatted(deposit, "" + orderQty, 2)
                    + " (预估值,仅供参考)");
        } else if (orderType == 3 && !isCoveredOrder) {
            try {
                // A non-covered buy-to-close order adds an estimate of freed margin: occupied
                // margin ÷ held quantity × order quantity, in float. Example: 3000 over 2 held
                // with 1 ordered gives 1500.0. A missing or unparsable value throws inside the
                // try, and the line is simply left out.
                float releaseMargin = Float.parseFloat(occupiedMargin) / Float.parseFloat(holdingQty) * orderQty;
                DebugLog.logInfo(TAG,
                        "占用保证金:" + occupiedMargin + " 实际持仓张数:" + holdingQty
                        + "委托张数:" + orderQty);
                items.add("释放保证金:" + releaseMargin + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }
        // Codes 6, 7 and 8 are market orders; every other code, including 20–24, counts as
        // non-market here.
        switch (priceTypeIndex) {
            case 6:
            case 7:
            case 8:
                isMarketOrder = true;
                break;
            default:
                isMarketOrder = false;
                break;
        }
        // 非市价单且开启拆单时，提示拆分笔数
        if (!isMarketOrder && app.spUtils.getBoolean("dp_is_divide", false)) {
            // Rereads the split size with no cap before computing the hint, so the hint and
            // sendOrder both use the uncapped stored value.
            loadSplitSize();
            // Example: 25 with size 10 gives 3 orders. The post-decrement in the message prints 3,
            // then 2 as the count of full orders, then a last order of 5. An even 30 prints 3
            // orders of 10.
            if (orderQty > splitSize) {
                int splitCount;
                if (orderQty % splitSize > 0) {
                    splitCount = orderQty / splitSize + 1;
                } else {
                    splitCount = orderQty / splitSize;
                }
                int remainder = orderQty % splitSize;
                if (remainder == 0) {
                    items.add("将分成" + splitCount + "笔委托,每笔" + splitSize + "张");
                } else {
                    items.add("将分成" + splitCount-- + "笔委托,前" + splitCount + "笔每笔" + splitSize
                            + "张，最后1笔" + remainder + "张");
                }
            }
        }
        // The dialog is built in every case, but it is only shown when "is_order_confirm" is on
        // (the default). Otherwise sendOrder runs at once.
        OrderConfirmDialog2 confirmDialog = new OrderConfirmDialog2(context, title, items);
        confirmDialog.setOnConfirmListener(new OrderConfirmDialog2.OnConfirmListener() {
            @Override
            public void onConfirm() {
                sendOrder();
            }
        });
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            confirmDialog.show();
        } else {
            sendOrder();
        }
    }

    /**
     * Reads "dp_divide_number" again without the cap used in initData. A missing or non-numeric
     * value throws NumberFormatException, which falls back to 10.
     */
    private void loadSplitSize() {
        String divideNumber = app.spUtils.getString("dp_divide_number");
        try {
            splitSize = Integer.parseInt(divideNumber);
        } catch (NumberFormatException e) {
            splitSize = 10;
        }
    }

    /**
     * Sends the order in one request or in several split requests, and records how many order
     * replies to wait for. The progress dialog stays until the next trade event, because onEvent
     * hides it first thing.
     */
    private void sendOrder() {
        int index = 1;
        showProgress("委托中，请稍后...");
        // One OrderInfo is filled once and passed to every split send; only entrustQuantity
        // changes between calls.
        OrderInfo order = new OrderInfo();
        order.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        order.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        order.shareholderAccount = share_account;
        order.contractCode = contract.code;
        order.marketCode = marketType;
        order.openCloseFlag = openCloseType;
        order.buySellType = billType;
        order.entrustPrice = orderPrice;
        order.coveredFlag = coveredType;
        order.priceType = priceTypeIndex;
        order.orderMode = 0;
        switch (priceTypeIndex) {
            case 6:
            case 7:
            case 8:
                isMarketOrder = true;
                break;
            default:
                isMarketOrder = false;
                break;
        }
        // Splitting needs a non-market type, the "dp_is_divide" preference on, and a quantity
        // larger than splitSize.
        if (!isMarketOrder && app.spUtils.getBoolean("dp_is_divide", false) && orderQty > splitSize) {
            int total = orderQty;
            int splitCount;
            if (total % splitSize > 0) {
                splitCount = total / splitSize + 1;
            } else {
                splitCount = total / splitSize;
            }
            queryTimes = splitCount;
            // Every request carries splitSize except a last one that takes the remainder. Example:
            // 25 with size 10 sends 10, 10 and 5, and queryTimes becomes 3.
            for (; index <= splitCount; index++) {
                order.entrustQuantity = splitSize;
                if (index == splitCount && orderQty % splitSize != 0) {
                    order.entrustQuantity = orderQty % splitSize;
                }
                app.mTradeqqNet.sendOrder(order);
            }
        } else {
            order.entrustQuantity = orderQty;
            queryTimes = 1;
            app.mTradeqqNet.sendOrder(order);
        }
    }

    /**
     * Closes any progress dialog that is showing before opening a new one, so at most one is
     * tracked at a time.
     */
    private void showProgress(String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ProgressMessageDialog(context, message);
        dialog.show();
    }

    /**
     * Closes and forgets the tracked progress dialog if one exists.
     */
    private void hideProgress() {
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Replaces any showing message dialog. Both buttons just dismiss it. Callers put their text in
     * the title and pass an empty message. Any exception while showing is logged instead of
     * thrown.
     */
    private void showMessageDialog(String title, String message, boolean cancelable) {
        try {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.cancel();
                messageDialog.dismiss();
                messageDialog = null;
            }
            messageDialog = new DialogUtils(context, title, message, null, cancelable);
            messageDialog.show();
            messageDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    messageDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    messageDialog.dismiss();
                }
            });
        } catch (Exception e) {
            DebugLog.logError(TAG + e.toString());
        }
    }

    private void closePosition() {
        // With no matching positions, closeOrderType is reset and the zero-available message is
        // shown.
        if (positions.size() <= 0) {
            closeOrderType = 0;
            showMessageDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!",
                    "", true);
        } else if (positions.size() == 1) {
            selectPosition(positions.get(0));
            if (closeOrderType != 0 && checkHand()) {
                showOrderConfirm(closeOrderType);
            } else {
                showMessageDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!",
                        "", true);
            }
        } else {
            // Builds one label per position, in the same order as positions, so the selected index
            // maps straight back to the list. Each label shows the total for its kind, so two
            // positions of the same kind show the same number.
            String[] options = new String[positions.size()];
            int index = 0;
            for (PositionInfo position : positions) {
                if (position.holdType == 0) {
                    options[index] = position.coveredFlag == 1 ? "备兑仓" + coveredCount + "张" : "权利仓" + rightsCount + "张";
                } else {
                    options[index] = position.coveredFlag == 1 ? "备兑仓" + coveredCount + "张" : "义务仓" + obligationCount + "张";
                }
                index++;
            }
            ListSelectDialog selectDialog = new ListSelectDialog(context);
            selectDialog.setItems(Gravity.CENTER, options, new ListSelectDialog.OnItemSelectListener() {
                @Override
                public void onItemSelected(String item, int position) {
                    selectPosition(positions.get(position));
                    if (closeOrderType != 0 && checkHand()) {
                        showOrderConfirm(closeOrderType);
                    } else {
                        showMessageDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!",
                                "", true);
                    }
                }
            });
            selectDialog.show();
        }
    }

    /**
     * Runs only while priceIndex is between 0 and 4. Typed prices and market labels are therefore
     * never overwritten by quotes, and priceTip is not rebuilt for them either.
     */
    private void updatePrices(StockInfo stockInfo) {
        if (context != null && priceIndex >= 0 && priceIndex <= 4 && stockInfo != null) {
            int preClose = stockInfo.preClose;
            CellValue sellCell = QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.askPrices[0], preClose, stockInfo.decimals, stockInfo.decimals);
            CellValue buyCell = QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.bidPrices[0], preClose, stockInfo.decimals, stockInfo.decimals);
            CellValue lastCell = QuoteFormatUtils.buildPriceChangeItem(context, stockInfo.nowPrice, preClose, stockInfo.decimals, stockInfo.decimals);
            // With the counterparty label (index 0), the buy field shows ask 1 and the sell field
            // shows bid 1; index 1 swaps them. The change-colour cells use preClose, and only
            // their displayText is used here.
            if (priceIndex == 0) {
                bidPriceText.setText(formatPrice(sellCell.displayText));
                askPriceText.setText(formatPrice(buyCell.displayText));
            } else if (priceIndex == 1) {
                bidPriceText.setText(formatPrice(buyCell.displayText));
                askPriceText.setText(formatPrice(sellCell.displayText));
            } else if (priceIndex == 2) {
                String limitUp = formatPrice(DecimalUtils.formatFloatScaled((float) stockInfo.limitUpPrice, (int) stockInfo.decimals, (int) stockInfo.decimals));
                bidPriceText.setText(limitUp);
                askPriceText.setText(limitUp);
            } else if (priceIndex == 3) {
                String limitDown = formatPrice(DecimalUtils.formatFloatScaled((float) stockInfo.limitDownPrice, (int) stockInfo.decimals, (int) stockInfo.decimals));
                bidPriceText.setText(limitDown);
                askPriceText.setText(limitDown);
            } else if (priceIndex == 4) {
                bidPriceText.setText(formatPrice(lastCell.displayText));
                askPriceText.setText(formatPrice(lastCell.displayText));
            }
            // The price hint combines the keypad step with formatted limit-up and limit-down
            // prices, using the quick_orde_price format string.
            String limitUpPrice = DecimalUtils.formatFloatScaled((float) stockInfo.limitUpPrice, (int) stockInfo.decimals, (int) stockInfo.decimals);
            String limitDownPrice = DecimalUtils.formatFloatScaled((float) stockInfo.limitDownPrice, (int) stockInfo.decimals, (int) stockInfo.decimals);
            priceTip = String.format(context.getResources().getString(AppResources.StringResources.quick_orde_price),
                    "" + DecimalUtils.formatFloatScaled(1.0F, priceNum, priceNum), formatPrice(limitUpPrice), formatPrice(limitDownPrice));
        }
    }

    /**
     * Requests contract details for the current code and account. onEvent passes RecordTable
     * replies with arg1 218 on to onPositionsResult and those with arg1 252 to
     * onContractInfoResult, which fills settlePrice, riskNotice, expireDate and deposit.
     */
    private void queryContractInfo() {
        String accountId = app.qqAccountInfo.basicInfo.fundAccount;
        app.mTradeqqNet.request(accountId, marketType, contract.code, share_account);
    }

    /**
     * Requests the account's positions with the fund account and password. onEvent hands
     * RecordTable replies with arg1 218 to onPositionsResult.
     */
    private void queryPositions() {
        DebugLog.logInfo(TAG, "[146,218] 个股持仓查询");
        StatusRequest request = new StatusRequest();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestPositions(request);
    }

    /**
     * @param isBuy true 查询买开，false 查询卖开
     */
    private void queryMaxOpenQty(boolean isBuy) {
        // Stores the side so onEvent can pair the replies. It is called with true from the
        // watcher, and onEvent issues the false call after the buy reply. The price sent is the
        // field text, which may be a label or "0.000" rather than a number.
        direction = isBuy;
        String bidPrice = bidPriceText.getText().toString().trim();
        String askPrice = askPriceText.getText().toString().trim();
        ContractOrder request = new ContractOrder();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        request.marketCode = marketType;
        request.priceType = priceTypeIndex;
        request.fokFlag = 0;
        request.coveredFlag = coveredType;
        request.shareholderAccount = share_account;
        request.contractCode = contract.code;
        request.buySellType = isBuy ? 1 : 2;
        request.entrustPrice = isBuy ? bidPrice : askPrice;
        DebugLog.logDebug(TAG, "最大可开权利仓/义务仓--->" + request.toString());
        app.mTradeqqNet.queryContractOrder(request);
    }

    /**
     * Accepts one or more digits, optionally followed by one more character and more digits. "12",
     * "12." and "12.5" match; "" and ".5" do not.
     */
    private boolean isNumeric(String text) {
        return Pattern.compile("^[0-9]+(.[0-9]*)?$").matcher(text).matches();
    }

    /**
     * Turns an empty string or the "- - - -" placeholder into "0.000" and returns any other text
     * unchanged.
     */
    private String formatPrice(String price) {
        return TextUtils.isEmpty(price) || TextUtils.equals(price, "- - - -") ? "0.000" : price;
    }

    /**
     * Rebuilds positions and the three counters from the reply. Every row is read, but only rows
     * whose code equals contract.code are kept. Afterwards it refreshes the price fields and
     * requests contract info, which continues the loading chain started in initData.
     */
    private void onPositionsResult(RecordTable packet) {
        int count = packet.getRowCount();
        DebugLog.logInfo(TAG, "recNum:" + count);
        // Clearing first means a reply with zero rows leaves the close path with nothing to
        // select.
        positions.clear();
        this.coveredCount = 0;
        this.rightsCount = 0;
        obligationCount = 0;
        for (int i = 0; i < count; i++) {
            packet.moveToRow(i);
            PositionInfo position = new PositionInfo();
            position.holdType = packet.getInt(26);
            position.code = packet.getString(20);
            position.market = packet.getInt(7);
            position.stockAccount = packet.getString(5);
            position.selected = true;
            position.availableQty = packet.getString(31);
            position.name = packet.getString(23);
            position.coveredFlag = packet.getInt(28);
            position.costPrice = packet.getString(29);
            position.floatProfit = packet.getString(54);
            position.occupiedMargin = packet.getString(33);
            position.actualQty = packet.getString(34);
            // An empty available quantity becomes "0", and a decimal one is cut at the point, so
            // "3.00" becomes "3" before Integer.parseInt sums it.
            if (TextUtils.isEmpty(position.availableQty)) {
                position.availableQty = "0";
            } else if (position.availableQty.contains(".")) {
                position.availableQty = position.availableQty.substring(0, position.availableQty.indexOf("."));
            }
            if (TextUtils.equals(position.code, contract.code)) {
                positions.add(position);
                // A covered row counts only as covered whatever its holdType. Other rows count as
                // rights when holdType is 0 and as obligation otherwise.
                if (position.coveredFlag == 1) {
                    int covered = this.coveredCount;
                    this.coveredCount = Integer.parseInt(position.availableQty) + covered;
                } else if (position.holdType == 0) {
                    int rights = this.rightsCount;
                    this.rightsCount = Integer.parseInt(position.availableQty) + rights;
                } else {
                    int obligation = obligationCount;
                    obligationCount = Integer.parseInt(position.availableQty) + obligation;
                }
            }
        }
        // The quote refresh runs first, then the contract-info request.
        updatePrices(contract);
        queryContractInfo();
    }

    /**
     * Copies from the chosen position what the close path needs: the covered flag, the close order
     * type, and the quantity and margin for the release estimate. A null position only resets
     * closeOrderType.
     */
    private void selectPosition(PositionInfo position) {
        if (position == null) {
            closeOrderType = 0;
        } else {
            coveredType = position.coveredFlag;
            // 权利仓卖出平仓，义务仓买入平仓
            if (position.holdType == 0) {
                closeOrderType = 4;
            } else {
                closeOrderType = 3;
            }
            holdingQty = position.actualQty;
            occupiedMargin = position.occupiedMargin;
        }
    }

    /**
     * Valid means only that the trimmed quantity text parsed as an int, which becomes orderQty.
     * Empty text shows a toast; other parse failures return false silently.
     */
    private boolean checkHand() {
        boolean valid = false;
        String hand = handText.getText().toString().trim();
        if (TextUtils.isEmpty(hand)) {
            Toast.makeText(context, "请输入手数", Toast.LENGTH_SHORT).show();
        } else {
            try {
                orderQty = Integer.parseInt(hand);
                valid = true;
            } catch (Exception e) {
            }
        }
        return valid;
    }

    /**
     * Reads the first row of the contract-info reply into the fields getRiskTip and
     * showOrderConfirm use. An empty column 27 becomes a settle price of 0.0 instead of throwing.
     */
    private void onContractInfoResult(RecordTable packet) {
        packet.moveToFirst();
        if (TextUtils.isEmpty(packet.getString(27))) {
            settlePrice = 0.0;
        } else {
            settlePrice = Double.parseDouble(packet.getString(27));
        }
        riskNotice = packet.getInt(36);
        expireDate = packet.getString(41);
        deposit = packet.getString(42);
    }

    /**
     * Main-thread EventBus handler for every trade event while the popup is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent event) {
        DebugLog.logInfo(TAG, "onEvent--->" + event.getType() + "," + event.getWhat() + "," + event.getArg1());
        // Any event, including a quote update, closes the order progress dialog.
        hideProgress();
        // For what 100 and type 1, arg1 picks the handler: 218 positions, 212 max-open replies,
        // 213 order replies and 252 contract info.
        if (event.getWhat() == 100) {
            switch (event.getType()) {
                case 1:
                    if (event.getArg1() == 218) {
                        if (event.getData() instanceof RecordTable) {
                            onPositionsResult((RecordTable) event.getData());
                        }
                    } else if (event.getArg1() == 212) {
                        if (event.getData() instanceof RecordTable) {
                            // The first 212 reply (buy side) is stored and immediately triggers
                            // the sell query. The second reply is combined with it into handTip.
                            // queryMaxOpenQty(false) has already set direction to false before the
                            // assignment below.
                            String maxQty = ((RecordTable) event.getData()).getString(27);
                            if (direction) {
                                DebugLog.logDebug(TAG, "买开:" + maxQty);
                                queryMaxOpenQty(false);
                                maxBuyOpenQty = maxQty;
                                direction = false;
                            } else {
                                DebugLog.logDebug(TAG, "卖开:" + maxQty);
                                handTip = String.format(context.getResources().getString(AppResources.StringResources.quick_orde_hand), maxBuyOpenQty, maxQty);
                            }
                        }
                    } else if (event.getArg1() == 213) {
                        // Counts down one order reply per request. The success toast appears once
                        // the last reply expected by sendOrder arrives; replies beyond that count
                        // take it below zero and show nothing.
                        queryTimes--;
                        if (queryTimes == 0) {
                            Toast.makeText(context, "委托成功", Toast.LENGTH_LONG).show();
                        }
                    } else if (event.getArg1() == 252 && event.getData() instanceof RecordTable) {
                        onContractInfoResult((RecordTable) event.getData());
                    }
                    break;
                default:
                    break;
            }
        } else if (event.getWhat() == 101) {
            switch (event.getType()) {
                case 0:
                    // A fresh quote replaces contract entirely, then updatePrices refreshes the
                    // fields if priceIndex allows it.
                    if (event.getArg1() == 10 && event.getData() instanceof StockInfo) {
                        contract = (StockInfo) event.getData();
                        updatePrices(contract);
                    }
                    break;
                default:
                    break;
            }
        } else if (event.getWhat() == 102 && event.getData() instanceof String) {
            showMessageDialog((String) event.getData(), "", true);
        }
    }
}

/*
 * Lets the user pick a holding and lock or unlock a quantity of it over the trade connection, with
 * every reply coming back through onHandleMessage. initData builds the list adapter and sends a
 * first trade query through initScreenSize. List replies with arg1 245 or 228 are parsed into
 * lockStocks, and an empty 245 reply falls back to queryHoldings. Each parse subscribes quotes for
 * the parsed codes, and the quote reply fills stockInfos, supplies missing names and picks the
 * first row on first load. Choosing a row or a tab calls queryMaxQty, whose reply stores the
 * available quantity on selectedStock. The perform button validates the input, optionally confirms
 * it, and submitOrder sends it, after which reply 216 shows the order number and the quantity is
 * queried again.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.AccountQuery;
import com.sellalia.bean.LockStock;
import com.sellalia.bean.MarketQuery;
import com.sellalia.bean.MessageRequest;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.view.OrderConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁定解锁
 */
public class LockUnlockActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = LockUnlockActivity.class.getSimpleName();

    private RadioGroup tabGroup;
    private TextView titleView;
    private Button performButton;
    private ListView stockListView;
    private ImageView refreshIcon;
    private Button subDeleteButton;
    private Button subAddButton;

    private TextView stockCodeView;
    private TextView stockNameView;
    private TextView availQtyView;
    private EditText qtyInput;
    private TextView availLabel;
    private TextView sellQtyLabel;

    /**
     * Rows of the current lock or unlock list. The adapter and updateStockList both index this list
     * by position, so it is only ever cleared and refilled in place.
     */
    private final List<LockStock> lockStocks = new ArrayList<LockStock>();


    /**
     * Built in initApp over lockStocks; updateStockList pushes refreshed rows into it through
     * replaceAll.
     */
    private MultiItemAdapter<LockStock> stockAdapter;
    /**
     * Quote results from the last arg1 36 reply. refreshSelection looks up the displayed name here
     * by stock code and does nothing while this list is empty.
     */
    private List<StockInfo> stockInfos;
    /**
     * True while the first tab is checked. It decides which of lockQty or unlockQty is shown,
     * capped and refreshed, and whether queryMaxQty and submitOrder send 43 (lock) or 44 (unlock).
     */
    private boolean isLockMode = true;
    /**
     * Cleared once the first quote reply that finds rows auto-selects row 0, so later quote
     * replies keep the user's own selection.
     */
    private boolean isFirstLoad = true;
    /**
     * Row that the quantity query, the confirm dialog and submitOrder act on. It is null until a
     * quote reply or a row click sets it, and those three paths return early while it is null.
     */
    private LockStock selectedStock = null;


    private OrderConfirmDialog.ConfirmListener confirmCallback = new OrderConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {

        }
    };

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_lockunlock);
    }

    @Override
    protected void initViews() {
        tabGroup = findViewById(AppResources.ViewIdResources.rg_tab);
        titleView = findViewById(AppResources.ViewIdResources.tv_title);
        performButton = findViewById(AppResources.ViewIdResources.btn_perform);
        stockListView = findViewById(AppResources.ViewIdResources.listview);
        refreshIcon = findViewById(AppResources.ViewIdResources.iv_refresh);
        subDeleteButton = findViewById(AppResources.ViewIdResources.btn_sub_delete);
        subAddButton = findViewById(AppResources.ViewIdResources.btn_sub_add);

        stockCodeView = findViewById(AppResources.ViewIdResources.et_zqdm);
        stockNameView = findViewById(AppResources.ViewIdResources.et_zqmc);
        availQtyView = findViewById(AppResources.ViewIdResources.et_kssl);
        qtyInput = findViewById(AppResources.ViewIdResources.et_sdsl);
        availLabel = findViewById(AppResources.ViewIdResources.tv_kssl);
        sellQtyLabel = findViewById(AppResources.ViewIdResources.tv_sdsl);
    }

    @Override
    protected void initData() {
        titleView.setText("锁定解锁");
        refreshIcon.setVisibility(View.VISIBLE);
        // Checks the first tab so the screen opens in lock mode, matching the initial isLockMode
        // value.
        View childAt = tabGroup.getChildAt(0);
        if (childAt instanceof RadioButton) {
            ((RadioButton) childAt).setChecked(true);
        }

        // Must run before any reply arrives, because updateStockList calls replaceAll on the
        // adapter created here.
        initApp();
        // Created before the first query goes out, since the reply handlers and refreshSelection
        // read it.
        stockInfos = new ArrayList<StockInfo>();
        initScreenSize();
    }

    @Override
    protected void initListeners() {
        tabGroup.setOnCheckedChangeListener(this);
        performButton.setOnClickListener(this);
        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        subDeleteButton.setOnClickListener(this);
        subAddButton.setOnClickListener(this);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {
        DebugLog.logInfo(TAG, "what:" + (msg.what) + " arg1:" + (msg.arg1));
        switch (msg.what) {
            // Message code 100 carries results told apart by arg1. Under code 102, only arg1 245
            // is acted on.
            case 100:
                if (msg.arg1 == 245) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable response = (RecordTable) msg.obj;
                        if (response.getRowCount() == 0) { //无记录，改查持仓
                            queryHoldings(); //更新列表
                            return;
                        }
                        parseLockStocks(response);
                        // Stops the refresh spin started by the refresh icon click; the 228 branch
                        // does the same.
                        refreshIcon.clearAnimation();
                    }
                } else if (msg.arg1 == 216) { //委托成功
                    if (msg.obj instanceof RecordTable) {
                        // Column 24 of the reply is shown as the order number. The follow-up
                        // queryMaxQty refreshes the available quantity after the order.
                        String orderNo = ((RecordTable) (msg.obj)).getString(24);
                        Toast.makeText(context, "委托成功！委托编号：" + orderNo, Toast.LENGTH_LONG).show();
                        queryMaxQty();
                    }
                } else if (msg.arg1 == 215) {  //可成交数
                    if (msg.obj instanceof RecordTable) {
                        // Column 22 holds the quantity. An empty value becomes "0" and any decimal
                        // part is cut, so "1500.00" becomes "1500", which the add button can then
                        // parse as an int.
                        String maxQty = ((RecordTable) (msg.obj)).getString(22);
                        if (TextUtils.isEmpty(maxQty)) {
                            maxQty = "0";
                        }
                        if (maxQty.contains(".")) {
                            maxQty = maxQty.substring(0, maxQty.indexOf("."));
                        }
                        // Only the current mode's field is overwritten, so the other mode's figure
                        // keeps what the list reply gave.
                        if (isLockMode) {
                            selectedStock.lockQty = maxQty;
                        } else {
                            selectedStock.unlockQty = maxQty;
                        }
                        // refreshSelection shows the new figure and resets the input to 0;
                        // initScreenSize then sends its trade query again.
                        refreshSelection();
                        initScreenSize();
                    }
                } else if (msg.arg1 == 228) {
                    if (msg.obj instanceof RecordTable) {
                        // The unlock parser reads the two quantity columns the opposite way round
                        // from parseLockStocks.
                        parseUnlockStocks((RecordTable) msg.obj);
                        refreshIcon.clearAnimation();
                    }
                } else if (msg.arg1 == 236) {
                    if (msg.obj instanceof RecordTable) {
                        // Replies with arg1 236 are only logged.
                        DebugLog.logDebug(TAG, "handlerRecvMsg: msg.arg1 = " + msg.arg1 + msg.obj);
                    }
                } else if (msg.arg1 == 36) {  //更新列表
                    // The quote reply replaces stockInfos in place; the cast expects msg.obj to be
                    // a List of StockInfo.
                    stockInfos.clear();
                    stockInfos.addAll((List<StockInfo>) msg.obj);
                    updateStockList(stockInfos);
                }
                break;
            case 102:
                // Falls back to the holdings query, just as an empty 245 result does under code
                // 100.
                if (msg.arg1 == 245) {
                    queryHoldings(); //更新列表
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pairs quotes with rows by position: the i-th StockInfo names the i-th LockStock when that
     * row has no name, and quotes past the end of lockStocks are skipped. For example, two rows
     * and three quotes give two updated rows and one ignored quote. On the first call that finds a
     * row, row 0 becomes selectedStock, so the input area is filled without a click. The adapter
     * is then refreshed from lockStocks whenever stockInfos is not null.
     */
    private void updateStockList(List<StockInfo> stockInfos) {
        if (stockInfos == null || stockInfos.size() < 0) {
            return;
        }
        int i = 0;
        for (StockInfo si : stockInfos) {
            if (i < lockStocks.size()) {
                if (TextUtils.isEmpty(lockStocks.get(i).stockName)) {
                    lockStocks.get(i).stockName = si.name;
                }

                if (i == 0 && isFirstLoad) {
                    selectedStock = lockStocks.get(i);
                    isFirstLoad = false;
                    refreshSelection();
                }
                i++;
            }
        }
        stockAdapter.replaceAll(lockStocks);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the button with id rbtn_1 means lock mode; any other checked id switches to unlock.
        isLockMode = (checkedId == AppResources.ViewIdResources.rbtn_1);
        availLabel.setText(isLockMode ? "可锁数量" : "可解数量");
        sellQtyLabel.setText(isLockMode ? "锁定数量" : "解锁数量");
        performButton.setText(isLockMode ? "锁定" : "解锁");

        // refreshSelection swaps the shown available figure to the new mode and resets the input,
        // then queryMaxQty asks for that mode's figure for the selected row.
        refreshSelection();
        queryMaxQty();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.ViewIdResources.btn_perform) {
            // The quantity must be a non-empty, non-zero integer. Text that Integer.parseInt
            // rejects, such as a value above the int range, shows the too-large message. The
            // trimmed text, not the parsed number, is passed on.
            final String quantity = qtyInput.getText().toString().trim();
            if (TextUtils.isEmpty(quantity)) {
                showToast(isLockMode ? "请输入锁定量" : "请输入解锁量");
                return;
            }
            try {
                if (Integer.parseInt(quantity) == 0) {
                    showToast(isLockMode ? "锁定数量不能为0" : "解锁数量不能为0");
                    return;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                showToast("输入数值大于最大值");
                return;
            }
            showOrderConfirm(isLockMode, quantity);

        } else if (id == AppResources.ViewIdResources.tv_back) {
            finish();

        } else if (id == AppResources.ViewIdResources.iv_refresh) {
            // Acts only when app.isTradeLogin is set. The spin it starts is stopped when a 245 or
            // 228 list reply arrives.
            if (app.isTradeLogin) {
                Animation operatingAnim = AnimationUtils.loadAnimation(this, AppResources.AnimationResources.refresh);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                refreshIcon.startAnimation(operatingAnim);
                queryMaxQty();
            }
        } else if (id == AppResources.ViewIdResources.btn_sub_delete) {
            // Subtracts 10000 and clamps at 0, so 25000 becomes 15000 and 5000 becomes 0. Empty
            // input does nothing.
            if (!TextUtils.isEmpty(qtyInput.getText().toString().trim()) && qtyInput.getText().toString().trim().length() > 0) {
                try {
                    int qty = Integer.parseInt(qtyInput.getText().toString().trim()) - 10000;
                    qty = qty <= 0 ? 0 : qty;
                    qtyInput.setText(String.valueOf(qty));
                    qtyInput.setSelection(qtyInput.getText().toString().trim().length());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    showToast("输入数值大于最大值");
                }
            }
        } else if (id == AppResources.ViewIdResources.btn_sub_add) {
            // Adds 10000 and clamps at the current mode's available figure: with lockQty "15000",
            // 0 becomes 10000 and then 15000. It needs a selected row, and an unparsable input or
            // available figure shows the too-large message.
            if (!TextUtils.isEmpty(qtyInput.getText().toString().trim()) && qtyInput.getText().toString().trim().length() > 0 && selectedStock != null) {
                try {
                    int qty = Integer.parseInt(qtyInput.getText().toString().trim()) + 10000;
                    qty = qty >= (Integer.parseInt(isLockMode ? selectedStock.lockQty : selectedStock.unlockQty)) ? (Integer.parseInt(isLockMode ? selectedStock.lockQty : selectedStock.unlockQty)) : qty;
                    qtyInput.setText(String.valueOf(qty));
                    qtyInput.setSelection(qtyInput.getText().toString().trim().length());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    showToast("输入数值大于最大值");
                }
            }
        }
    }

    /**
     * Builds the confirm lines from the selected row and the account. The shareholder account
     * falls back to app.qqAccountInfo.getShareholderAccount for the row's market when the row has
     * none. When the saved setting is_order_confirm is true, which is its default, the dialog is
     * shown and submitOrder runs only on confirm; otherwise the order goes out at once. Without a
     * selected row nothing is shown or sent.
     */
    private void showOrderConfirm(boolean lock, String orderNumber) {
        ArrayList<String> contents = new ArrayList<String>();
        Bundle args = new Bundle();
        String title, content;
        if (lock) {
            title = "锁定";
            content = "操作类别:锁定";
        } else {
            title = "解锁";
            content = "操作类别:解锁";
        }
        if (null == selectedStock) {
            return;
        }
        args.putString("order_name", title);
        contents.add("资金账号：" + app.qqAccountInfo.basicInfo.fundAccount);
        contents.add("股东账号：" + (TextUtils.isEmpty(selectedStock.accountNo) ? app.qqAccountInfo.getShareholderAccount(selectedStock.market) : selectedStock.accountNo));
        contents.add("证券代码：" + selectedStock.stockCode + " (" + selectedStock.stockName + ")");
        contents.add(content);

        contents.add("委托数量：" + orderNumber);
        args.putStringArrayList("order_content", contents);
        OrderConfirmDialog newDialog = OrderConfirmDialog.newInstance(args);
        newDialog.setListener(new OrderConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                submitOrder(orderNumber);
            }
        });
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            newDialog.show(getSupportFragmentManager(), "orderConfirmDialog");
        } else {
            submitOrder(orderNumber);
        }
    }

    private void initApp() {
        // Binds each LockStock to a row, showing empty text for missing fields. unlockQty goes to
        // tv_locked and lockQty to tv_lock, and a market of 1 shows 上海 while any other value shows
        // 深圳.
        stockAdapter = new MultiItemAdapter<LockStock>(this, AppResources.LayoutResources.ql_item_listview_lockunlock, lockStocks) {

            @Override
            protected void convert(AdapterViewHolder viewHolder, LockStock item) {
                viewHolder.setText2(AppResources.ViewIdResources.tv_name, TextUtils.isEmpty(item.stockName) ? "" : item.stockName);
                viewHolder.setText2(AppResources.ViewIdResources.tv_zqdm, TextUtils.isEmpty(item.stockCode) ? "" : item.stockCode);
                viewHolder.setText2(AppResources.ViewIdResources.tv_locked, TextUtils.isEmpty(item.unlockQty) ? "" : item.unlockQty);
                viewHolder.setText2(AppResources.ViewIdResources.tv_lock, TextUtils.isEmpty(item.lockQty) ? "" : item.lockQty);
                viewHolder.setText2(AppResources.ViewIdResources.tv_market, item.market == 1 ? "上海" : "深圳");
            }
        };

        stockListView.setAdapter(stockAdapter);
        stockListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Points the trade connection's replies at this activity's handler, then sends a
     * TradeRequestBase query with the stored fund account and trade password. Every sender here
     * sets the handler first, because the connection object is held by app rather than by this
     * screen.
     */
    private void initScreenSize() {
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase request = new TradeRequestBase();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.query(request);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position is resolved through the adapter, so it picks the row currently shown.
            selectedStock = (LockStock) parent.getItemAtPosition(position);
            refreshSelection();
        }
    };

    /**
     * Rebuilds lockStocks from the lock-list reply: column 23 goes to unlockQty and column 24 to
     * lockQty, each with any decimal part cut, so "800.00" becomes "800". Code, name, market and
     * account come from columns 20, 21, 7 and 5. A local StockInfo list of code and market is sent
     * to subscribeQuotes; the stockInfos field is filled only when the quote reply arrives.
     */
    private void parseLockStocks(RecordTable response) {
        lockStocks.clear();
        int cnt = response.getRowCount();
        List<StockInfo> stockInfos = new ArrayList<StockInfo>();
        for (int i = 0; i < cnt; i++) {
            response.moveToRow(i);
            LockStock stock = new LockStock();
            stock.unlockQty = response.getString(23);
            stock.lockQty = response.getString(24);
            if (stock.unlockQty.contains(".")) {
                stock.unlockQty = stock.unlockQty.substring(0, stock.unlockQty.indexOf("."));
            }
            if (stock.lockQty.contains(".")) {
                stock.lockQty = stock.lockQty.substring(0, stock.lockQty.indexOf("."));
            }
            stock.stockName = response.getString(21);
            stock.stockCode = response.getString(20);
            stock.market = response.getInt(7);
            stock.accountNo = response.getString(5);
            lockStocks.add(stock);

            StockInfo info = new StockInfo();
            info.code = stock.stockCode;
            info.market = (byte) stock.market;
            stockInfos.add(info);
        }
        subscribeQuotes(stockInfos);
    }

    /**
     * 解析解锁股票数据
     */
    private void parseUnlockStocks(RecordTable response) {
        lockStocks.clear();
        int cnt = response.getRowCount();
        List<StockInfo> stockInfos = new ArrayList<StockInfo>();
        for (int i = 0; i < cnt; i++) {
            response.moveToRow(i);
            LockStock stock = new LockStock();
            // Same as parseLockStocks except that columns 23 and 24 swap: column 24 becomes
            // unlockQty and column 23 becomes lockQty.
            stock.unlockQty = response.getString(24);
            stock.lockQty = response.getString(23);
            if (stock.unlockQty.contains(".")) {
                stock.unlockQty = stock.unlockQty.substring(0, stock.unlockQty.indexOf("."));
            }
            if (stock.lockQty.contains(".")) {
                stock.lockQty = stock.lockQty.substring(0, stock.lockQty.indexOf("."));
            }
            stock.stockName = response.getString(21);
            stock.stockCode = response.getString(20);
            stock.market = response.getInt(7);
            stock.accountNo = response.getString(5);
            lockStocks.add(stock);

            StockInfo info = new StockInfo();
            info.code = stock.stockCode;
            info.market = (byte) stock.market;
            stockInfos.add(info);
        }
        subscribeQuotes(stockInfos);
    }

    /**
     * Fills the input area from selectedStock and does nothing until a row is selected and quotes
     * have arrived. The name comes from the quote whose code matches, and when several match, the
     * last one wins. The input is reset to 0 with the cursor at its end, so every row or tab
     * change drops what was typed.
     */
    private void refreshSelection() {
        if (selectedStock != null && stockInfos.size() > 0) {
            stockCodeView.setText(selectedStock.stockCode);
            for (int i = 0; i < stockInfos.size(); i++) {
                if (stockInfos.get(i).code.equals(selectedStock.stockCode)) {
                    stockNameView.setText(stockInfos.get(i).name);
                }
            }
            availQtyView.setText(isLockMode ? (selectedStock.lockQty + "") : (selectedStock.unlockQty + ""));
            qtyInput.setText("0");
            qtyInput.setSelection(qtyInput.getText().toString().trim().length());
        }
    }

    /**
     * 查询持仓
     */
    private void queryHoldings() {
        app.mTradeqqNet.setHandler(handler);
        // Sends a MessageRequest with the stored credentials. It is used when the lock-list reply
        // has no rows, or under message code 102.
        MessageRequest request = new MessageRequest();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.send(request);
    }

    /**
     * Registers the handler on the quote connection and sends command 36 for the given codes with
     * fields 9, 10 and 30. Replies with arg1 36 carry the StockInfo list read by updateStockList.
     */
    private void subscribeQuotes(List<StockInfo> stocks) {
        app.mHqNet.setHandler(handler);
        List<Integer> requestFields = new ArrayList<Integer>();
        requestFields.add(9);
        requestFields.add(10);
        requestFields.add(30);
        QuoteRequests.requestCmd36(app.mHqNet, stocks, requestFields);
    }

    /**
     * Asks for the available quantity of the selected row by reusing AccountQuery fields. pageNo
     * carries the market and branchCode the shareholder account, falling back as in
     * showOrderConfirm. clientCode carries the stock code, and pageSize is 43 in lock mode or 44
     * in unlock mode.
     */
    private void queryMaxQty() {
        if (selectedStock == null) {
            return;
        }
        app.mTradeqqNet.setHandler(handler);
        AccountQuery request = new AccountQuery();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        request.pageNo = selectedStock.market;
        request.branchCode = TextUtils.isEmpty(selectedStock.accountNo) ? app.qqAccountInfo.getShareholderAccount(selectedStock.market) : selectedStock.accountNo;
        request.clientCode = selectedStock.stockCode;
        request.pageSize = isLockMode ? 43 : 44;
        app.mTradeqqNet.send(request);
    }

    private void submitOrder(String number) {
        if (selectedStock == null) {
            return;
        }
        app.mTradeqqNet.setHandler(handler);
        // Sends the order in a MarketQuery: marketCode is the market, startCode the shareholder
        // account, endCode the stock code, pageNo 43 or 44 by mode and keyword the quantity text.
        // The log line prints these fields with the password masked.
        MarketQuery request = new MarketQuery();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        request.marketCode = selectedStock.market;
        request.startCode = TextUtils.isEmpty(selectedStock.accountNo) ? app.qqAccountInfo.getShareholderAccount(selectedStock.market) : selectedStock.accountNo;
        request.endCode = selectedStock.stockCode;
        request.pageNo = isLockMode ? 43 : 44;
        request.keyword = number;
        DebugLog.logDebug(TAG, "zjzh:" + request.fundAccount + " pwd:***" + "market:" +
                request.marketCode + " gdzh:" + request.startCode + " zqdm:" + request.endCode + " mmlb" +
                request.pageNo + " wtsl:" + request.keyword);
        app.mTradeqqNet.send(request);
    }
}

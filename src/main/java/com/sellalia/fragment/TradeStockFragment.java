/*
 * Shows the stock-trading home screen for a logged-in stock account: account name and number, four
 * summary figures, buy, sell, position, withdraw and query shortcuts, and a menu built from the
 * trade config. Each time the fragment becomes visible or a disconnect event arrives,
 * refreshIfLoggedIn re-reads the config, rebuilds the labels and menu, and sends the account and
 * position queries named in the config. Replies come back through handleMessage2, which fills the
 * summary views and the positions list. The order of fieldKeys and positionKeys decides which
 * reply column feeds which view or field.
 */
package com.sellalia.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.AccountManageActivity;
import com.sellalia.activity.ModfiyPwdActivity;
import com.sellalia.activity.QLMainActivity;
import com.sellalia.activity.StockOpenActivity;
import com.sellalia.activity.StockQueryActivity;
import com.sellalia.activity.StockWithdrawActivity;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.activity.TradeActivity;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.AuthBase;
import com.sellalia.bean.TransferInfo;
import com.sellalia.bean.AccountSummary;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for every fixed shortcut; onClick tells them apart by view id,
 * while the config-driven menu rows use MenuItemClickListener instead.
 */
public class TradeStockFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TradeStockFragment.class.getSimpleName();
    private TextView welcomeText;
    private ImageView iconView;
    private TextView accountText;
    private TextView totalAssetsView;
    private TextView floatingProfitView;
    private TextView marketValueView;
    private TextView availableView;
    private LinearLayout contentLayout;
    /**
     * Menu row titles from the "tra_股票首页菜单" section, rebuilt as a new list on every loadConfig.
     */
    private ArrayList<String> itemNames;
    /**
     * The four header label views, in screen order; index i receives the name of config entry
     * c(i+1) of "tra_首页", so that section must not list more than four entries.
     */
    private final List<TextView> labelViews = new ArrayList<TextView>();
    /**
     * Reply column keys for the summary figures; position 0 to 3 map to total assets, floating
     * profit, market value and available in showQueryResult.
     */
    private final List<Integer> fieldKeys = new ArrayList<Integer>();
    /**
     * Reply column keys for one position row; only the first six are read, in the order of the
     * AccountSummary fields they fill.
     */
    private final List<Integer> positionKeys = new ArrayList<Integer>();
    /**
     * One AccountSummary per reply row, in reply order, handed to StockOpenActivity when the
     * position shortcut is tapped.
     */
    private final List<AccountSummary> positions = new ArrayList<AccountSummary>();
    private IniFileReader tradeCfg;  // 配置信息


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // Kept in rootView because initView looks up every child view through it, so it must run
        // first.
        rootView = inflater.inflate(LayoutResources.ql_fragment_trade_stock, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        iconView = (ImageView) rootView.findViewById(ViewIdResources.iv_icon);
        welcomeText = (TextView) rootView.findViewById(ViewIdResources.tv_customer);
        accountText = (TextView) rootView.findViewById(ViewIdResources.tv_khh);
        welcomeText = (TextView) rootView.findViewById(ViewIdResources.tv_customer);
        (rootView.findViewById(ViewIdResources.tv_account)).setOnClickListener(this);
        // Kept together in labelViews so loadConfig can set their text by config index instead of
        // by id.
        TextView tv1 = (TextView) rootView.findViewById(ViewIdResources.tv_label);
        TextView tv2 = (TextView) rootView.findViewById(ViewIdResources.tv_label2);
        TextView tv3 = (TextView) rootView.findViewById(ViewIdResources.tv_label3);
        TextView tv4 = (TextView) rootView.findViewById(ViewIdResources.tv_label4);
        labelViews.add(tv1);
        labelViews.add(tv2);
        labelViews.add(tv3);
        labelViews.add(tv4);
        totalAssetsView = (TextView) rootView.findViewById(ViewIdResources.tv_zzc);
        marketValueView = (TextView) rootView.findViewById(ViewIdResources.tv_zsz);
        availableView = (TextView) rootView.findViewById(ViewIdResources.tv_kequ);
        floatingProfitView = (TextView) rootView.findViewById(ViewIdResources.tv_fdyk);

        (rootView.findViewById(ViewIdResources.tv_trade_buy)).setOnClickListener(this);
        (rootView.findViewById(ViewIdResources.tv_trade_sell)).setOnClickListener(this);
        ((Button) (rootView.findViewById(ViewIdResources.btn_stock_out))).setOnClickListener(this);
        (rootView.findViewById(ViewIdResources.tv_position)).setOnClickListener(this);
        (rootView.findViewById(ViewIdResources.tv_chedan)).setOnClickListener(this);
        (rootView.findViewById(ViewIdResources.tv_query)).setOnClickListener(this);
        // Holds the config-driven menu rows that buildMenuItems adds and clears.
        contentLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_content);
    }

    @Override
    public void initData() {

    }

    /**
     * 加载交易配置
     */
    private void loadConfig() {
        // Only fetched when null; refreshIfLoggedIn sets it to null first, so each visible refresh
        // picks up the current config.
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();

        itemNames = new ArrayList<>();
        ArrayList<String> funcNums = new ArrayList<>();

        // The "cn" count drives key names: cn = 3 reads c1, c2 and c3; a missing count defaults to
        // 0 and yields an empty menu.
        int num = tradeCfg.getInt("tra_股票首页菜单", "cn", 0);
        //加载菜单项
        for (int i = 0; i < num; i++) {
            String key = "c" + (i + 1);
            String value = tradeCfg.getValue("tra_股票首页菜单", key, "");
            // The first comma field is the row title; the third field is collected alongside it
            // but the menu only uses the title.
            String itemName = QuoteFormatUtils.extractField(value, 1, ',');
            String funcNum = QuoteFormatUtils.extractField(value, 3, ',');
            itemNames.add(itemName);
            funcNums.add(funcNum);
        }

        //加载 tra_首页 上面的文本描述
        int homeNum = tradeCfg.getInt("tra_首页", "cn", 0);
        // Cleared before reloading so repeated refreshes don't stack old keys ahead of the new
        // ones that showQueryResult reads by position.
        fieldKeys.clear();
        for (int i = 0; i < homeNum; i++) {
            String key = "c" + (i + 1);
            String value = tradeCfg.getValue("tra_首页", key, "");
            String name = QuoteFormatUtils.extractField(value, 1, ',');
            labelViews.get(i).setText(name);
            // The third comma field holds a ':'-separated part whose first piece is parsed as the
            // numeric reply column key.
            int filedKey = QuoteFormatUtils.parseFieldInt(QuoteFormatUtils.extractField(value, 3, ','), 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey);
            fieldKeys.add(filedKey);
        }

        // Runs after both sections are read, so the rows reflect the itemNames just loaded.
        buildMenuItems();
    }

    private void buildMenuItems() {
        // With an empty menu section the old rows are left in place, since removeAllViews is not
        // reached.
        if (itemNames == null || itemNames.size() < 1) return;
        contentLayout.removeAllViews();
        int i = 0;
        for (String itemName : itemNames) {
            // Inflated against a throwaway LinearLayout with attach false so the item's layout
            // params are resolved without adding it anywhere yet.
            View view = LayoutInflater.from(context).inflate(LayoutResources.ql_item_trade, new LinearLayout(context), false);
            // The row index becomes the view id; clicks are handled by item name rather than by
            // this id.
            view.setId(i);
            // The last row hides its divider so no line is drawn below the final item.
            if (i == itemNames.size() - 1) {
                view.findViewById(ViewIdResources.divide).setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(ViewIdResources.tv_name)).setText(itemName);
            // The title is captured per row, so the listener knows which action to start without
            // looking up the index.
            view.findViewById(ViewIdResources.rl_item).setOnClickListener(new MenuItemClickListener(itemName));
            contentLayout.addView(view);
            i++;
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {

            // Only arg1 == 2 carries data; it closes any loading dialog and, when the payload is a
            // RecordTable, shows it.
            case 100:
                DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                if (msg.arg1 == 2) {
                    dismissLoading();
                    if (msg.obj instanceof RecordTable) {
                        RecordTable packet = (RecordTable) msg.obj;
                        showQueryResult(packet);
                    }
                }
                break;

            // Both codes show msg.obj as text; a null obj is shown as the string "null" through
            // string concatenation.
            case 102:
            case 106:
                showErrorDialog(msg.obj + "");
                break;

            default:
                break;
        }
    }

    /**
     * Skipped when detached from an activity, since the colour lookups and view updates need a
     * live screen.
     */
    private void showQueryResult(RecordTable packet) {

        if (getActivity() != null) {

            int i = 0;
            // The loop index, not the key, picks the target view; keys past the fourth are logged
            // but not shown.
            for (int key : fieldKeys) {
                String value = packet.getString(key);
                DebugLog.logInfo(TAG, "key:" + key + " value:" + value);
                if (i == 0) {
                    totalAssetsView.setText(TextUtils.isEmpty(value) ? "" : value);
                } else if (i == 1) {
                    // Empty profit shows "0.0"; the colour is red when the value is non-empty and
                    // has no '-', otherwise blue, so "-12.30" and empty both turn blue while
                    // "5.10" turns red.
                    floatingProfitView.setText(TextUtils.isEmpty(value) ? "0.0" : value);
                    int color = !TextUtils.isEmpty(value) && !value.contains("-") ?
                            ContextCompat.getColor(context, ColorResources.text_red) : ContextCompat.getColor(context, ColorResources.text_blue);
                    floatingProfitView.setTextColor(color);
                } else if (i == 2) {
                    marketValueView.setText(TextUtils.isEmpty(value) ? "" : value);
                } else if (i == 3) {
                    // The fourth figure defaults to "0.00%" and uses the same sign-based red or
                    // blue rule as the profit.
                    availableView.setText(TextUtils.isEmpty(value) ? "0.00%" : value);
                    int color = !TextUtils.isEmpty(value) && !value.contains("-") ?
                            ContextCompat.getColor(context, ColorResources.text_red) : ContextCompat.getColor(context, ColorResources.text_blue);
                    availableView.setTextColor(color);
                }
                i++;
            }

            // The same reply is then read row by row for the position list.
            loadPositions(packet);
        }
    }

    private void loadPositions(RecordTable packet) {

        if (getActivity() != null) {
            loadPositionKeys();
            // Cleared before filling so each reply replaces the list instead of appending to it.
            positions.clear();
            final int recNum = packet.getRowCount();
            DebugLog.logInfo(TAG, "recNum:" + recNum);
            for (int i = 0; i < recNum; i++) {
                // Moving to each row first makes the getString calls below read that row's
                // columns.
                packet.moveToRow(i);
                AccountSummary summary = new AccountSummary();
                // Needs at least six position keys; fewer configured entries make these get calls
                // throw.
                summary.currencyName = packet.getString(positionKeys.get(0));
                summary.balance = packet.getString(positionKeys.get(1));
                summary.availableFunds = packet.getString(positionKeys.get(2));
                summary.withdrawableFunds = packet.getString(positionKeys.get(3));
                summary.marketValue = packet.getString(positionKeys.get(4));
                summary.totalAssets = packet.getString(positionKeys.get(5));
                positions.add(summary);
            }
        }
    }

    private void loadPositionKeys() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        // Reads the "tra_股票持仓资金" section with the same cn/c1..cn scheme and key extraction as the
        // summary labels.
        int num = tradeCfg.getInt("tra_股票持仓资金", "cn", 0);
        for (int i = 0; i < num; i++) {
            String key = "c" + (i + 1);
            String value = tradeCfg.getValue("tra_股票持仓资金", key, "");
            String field = QuoteFormatUtils.extractField(value, 3, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(field, 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey);
            positionKeys.add(filedKey);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still gets onResume; refreshing is left to onHiddenChanged when it is
        // shown.
        if (isHidden()) {
            return;
        }
        refreshIfLoggedIn();
    }

    /**
     * Chooses the action by substring match on the row title, checked in order, so the first
     * matching label wins and titles matching none do nothing.
     */
    class MenuItemClickListener implements View.OnClickListener {
        final String itemName;

        public MenuItemClickListener(String itemName) {
            this.itemName = itemName;
        }

        @Override
        public void onClick(View v) {
            if (itemName.contains("银证转账")) {
                Intent intent = new Intent();
                // The bank transfer screen is named by class string rather than by class
                // reference, with "BankTrans_Stock" set to false.
                intent.setComponent(new ComponentName(getActivity(), "com.sellalia.activity.BankTransferActivity"));
                intent.putExtra("BankTrans_Stock", false);
                getActivity().startActivity(intent);
            } else if (itemName.contains("修改交易密码")) {
                Intent intent = new Intent(getActivity(),
                        ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", false);
                // The three password rows open the same screen and differ only in pwd_type: 1
                // here, 4 for the 口令 password, 2 for the funds password.
                intent.putExtra("pwd_type", 1);
                getActivity().startActivity(intent);
            } else if (itemName.contains("修改口令密码")) {
                Intent kouling = new Intent(getActivity(),
                        ModfiyPwdActivity.class);
                kouling.putExtra("modfiy_pwd", false);
                kouling.putExtra("pwd_type", 4);
                getActivity().startActivity(kouling);
            } else if (itemName.contains("修改资金密码")) {
                Intent intent = new Intent(getActivity(),
                        ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", false);
                intent.putExtra("pwd_type", 2);
                getActivity().startActivity(intent);
            }
        }
    }

    private void refreshIfLoggedIn() {
        // Does nothing unless the stock account is logged in, so after a logout the screen keeps
        // its last content.
        if (app != null && app.isGpLogin) {
            // Forces loadConfig and loadHomeFunctions to fetch the trade config again.
            tradeCfg = null;
            if (app.mBrokersInfo != null) {
                String iconName = "appicon_" + app.mBrokersInfo.text;
                // Looks up a mipmap named from the broker text: text "abc" looks up "appicon_abc";
                // a result of 0 means not found and falls back to login_icon.
                int iconId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
                DebugLog.logInfo(TAG, "imgId:" + iconId);
                iconView.setImageResource(iconId == 0 ? DrawableIconResources.login_icon : iconId);
            }
            // Must run before loadHomeFunctions so fieldKeys is filled before any reply reaches
            // showQueryResult.
            loadConfig();
            // Assumes gpAccountInfo and its basicInfo are set whenever isGpLogin is true.
            welcomeText.setText(String.format("欢迎您,%s", app.gpAccountInfo.basicInfo.customerName));
            accountText.setText(String.format("账号:%s", app.gpAccountInfo.basicInfo.fundAccount));

            loadHomeFunctions();
        }
    }

    private void loadHomeFunctions() {

        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        // The "funcnum" count and func1..funcN keys list the queries to send on each refresh; each
        // value's first two comma fields give a main and child type.
        int num = tradeCfg.getInt("tra_首页", "funcnum", 0);
        for (int i = 0; i < num; ++i) {

            String key = "func" + (i + 1);
            String value = tradeCfg.getValue("tra_首页", key, "");
            int mainType = QuoteFormatUtils.parseFieldInt(value, 1, ',');
            int childType = QuoteFormatUtils.parseFieldInt(value, 2, ',');

            DebugLog.logInfo(TAG, "mainType:" + mainType + " childType:" + childType);

            // Type 146/10 sends the position query and 146/2 the account query, both without a
            // loading dialog; other pairs are only logged.
            if (mainType == 146 && childType == 10) {
                sendPositionQuery(false);
            }

            if (mainType == 146 && childType == 2) {
                sendAccountQuery(false);
            }
        }
    }

    private void sendAccountQuery(boolean showProgress) {
        if (showProgress) showLoading("请求数据,请稍后...");

        AuthBase bean = new AuthBase();
        // The handler is set on the shared trade connection before each send, so replies reach
        // this fragment's handleMessage2.
        app.mTradegpNet.setHandler(handler);

        // The request carries the fund account and trade password from the logged-in account info.
        bean.token = app.gpAccountInfo.basicInfo.fundAccount;
        bean.sessionId = app.gpAccountInfo.basicInfo.tradePassword;

        app.mTradegpNet.queryAccount(bean, 0);

        DebugLog.logDebug(TAG, "send_146_2bean.zjzh:" + bean.token);

    }

    public void sendPositionQuery(boolean showDialog) {
        // Public with a flag so a caller can ask for the loading dialog; the home refresh passes
        // false.
        if (showDialog) showLoading("请求数据,请稍后...");

        TransferInfo bean = new TransferInfo();
        app.mTradegpNet.setHandler(handler);

        bean.token = app.gpAccountInfo.basicInfo.fundAccount;
        bean.sessionId = app.gpAccountInfo.basicInfo.tradePassword;
        // Fixed request parameters; requestId is always 50 and retryCount starts at 0.
        bean.requestType = 0;
        bean.retryCount = 0;
        bean.requestId = 50;
        app.mTradegpNet.queryPositions(bean);
        DebugLog.logError(TAG, "send_146_10");
    }

    private void saveHyInfo() {
        // When the in-memory quote menu is missing or empty, it is restored from the JSON saved
        // under "txbj_menu" and adopted only if it has at least one quote.
        if (app.mTMenu == null || app.mTMenu.quotes.size() == 0) {
            String menuinfo = app.spUtils.getString("txbj_menu");
            Gson gson = new Gson();
            QuoteList tmenu1 = gson.fromJson(menuinfo, QuoteList.class);
            if (tmenu1 != null && tmenu1.quotes.size() > 0) {
                app.mTMenu = tmenu1;
            }
        }
        // With no menu item available nothing is saved; otherwise the first one is saved as
        // "hyinfo" for the trading screen.
        if (app.mTMenu == null || app.mTMenu.quotes.size() == 0) return;
        // Only the first quote is used; its name, code and market code are copied into an
        // OrderStatusInfo and stored as JSON under "hyinfo".
        StockQuoteItem tmenu = app.mTMenu.quotes.get(0);
        OrderStatusInfo mTmenulist = new OrderStatusInfo();
        mTmenulist.orderNo = tmenu.stockName;
        mTmenulist.stockCode = tmenu.stockCode;
        mTmenulist.orderDirection = tmenu.marketCode;
        Gson gson2 = new Gson();
        String hyinfo_string = gson2.toJson(mTmenulist);
        PrefsUtils mhPrefsUtils = PrefsUtils.getInstance(context);
        mhPrefsUtils.putString("hyinfo", hyinfo_string);
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == ViewIdResources.tv_account) {

            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 11);
            getActivity().startActivity(intent);
        }
        //买入
        else if (id == ViewIdResources.tv_trade_buy) {

            // Saved before starting the trade screen so "hyinfo" is already written when that
            // screen opens.
            saveHyInfo();

            // isPurchase is set in both buy and sell; isMarket true marks buy, false marks sell,
            // and both open SubMainActivity at sub_index 4.
            app.isPurchase = true;
            app.isMarket = true;
            Intent intent = new Intent(getActivity(), SubMainActivity.class);
            intent.putExtra("sub_index", 4);
            getActivity().startActivity(intent);
        }
        //卖出
        else if (id == ViewIdResources.tv_trade_sell) {

            saveHyInfo();

            app.isPurchase = true;
            app.isMarket = false;
            Intent intent = new Intent(getActivity(), SubMainActivity.class);
            intent.putExtra("sub_index", 4);
            getActivity().startActivity(intent);
        }
        //退出交易登录
        else if (id == ViewIdResources.btn_stock_out) {
            // Marks the stock account logged out and drops its connection before deciding where to
            // go.
            app.isGpLogin = false;
            app.mTradegpNet.disconnect();
            // Without the other trade login, the user leaves trading: tab 0 in QLMainActivity, or
            // TradeActivity is closed.
            if (!app.isTradeLogin) {
                if (getActivity() instanceof QLMainActivity) {
                    ((QLMainActivity) getActivity()).selectTab(0);
                } else if (getActivity() instanceof TradeActivity) {
                    getActivity().finish();
                }
            } else {

                // With the other trade login still active, the parent TradeFragment is switched to
                // its tab 0 instead.
                if (getParentFragment() instanceof TradeFragment) {
                    ((TradeFragment) getParentFragment()).selectedTab = 0;
                    ((TradeFragment) getParentFragment()).switchTab();
                }
            }
        }
        //持仓资金
        else if (id == ViewIdResources.tv_position) {
            Intent intent = new Intent(getActivity(), StockOpenActivity.class);
            Bundle bundle = new Bundle();
            // Rows map to bundle keys by reply order: one row gives TradeStock_Stock, two add
            // TradeStock_Stock_US, three add TradeStock_Stock_HK; zero or more than three rows
            // send an empty bundle.
            if (1 == positions.size()) {
                bundle.putSerializable("TradeStock_Stock", positions.get(0));
            } else if (2 == positions.size()) {
                bundle.putSerializable("TradeStock_Stock", positions.get(0));
                bundle.putSerializable("TradeStock_Stock_US", positions.get(1));
            } else if (3 == positions.size()) {
                bundle.putSerializable("TradeStock_Stock", positions.get(0));
                bundle.putSerializable("TradeStock_Stock_US", positions.get(1));
                bundle.putSerializable("TradeStock_Stock_HK", positions.get(2));
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }
        //撤单
        else if (id == ViewIdResources.tv_chedan) {
            // Withdraw and query shortcuts open their screens with no extras.
            Intent intent = new Intent(getActivity(), StockWithdrawActivity.class);
            startActivity(intent);
        }
        //全部查询
        else if (id == ViewIdResources.tv_query) {
            Intent intent = new Intent(getActivity(), StockQueryActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only refreshes when becoming visible, matching the onResume check.
        if (hidden) {
            return;
        }
        refreshIfLoggedIn();
    }

    @Override
    public void onEvent(IndexedValue indexedValue) {
        super.onEvent(indexedValue);
        // Reacts only to index 3 carrying "DisconnectGPSucceed", and only while visible and
        // resumed, so a background fragment does not reload.
        if (indexedValue.getIndex() == 3) {
            if (indexedValue.getValue() instanceof String && TextUtils.equals("DisconnectGPSucceed", (String) indexedValue.getValue())) {
                if (!isHidden() && resumed) {
                    refreshIfLoggedIn();
                }
            }
        }
    }
}

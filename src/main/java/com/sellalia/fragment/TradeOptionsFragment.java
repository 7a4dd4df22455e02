/*
 * Shows the options trading home screen: an account header, four summary label/value slots and a
 * function menu, all driven by trade config sections read in loadConfig. Each refresh (on resume,
 * on becoming visible, or on a disconnect event) rebuilds the config-derived lists, then
 * checkFunctions sends the configured queries over app.mTradeqqNet with this fragment's handler as
 * receiver. Replies come back through handleMessage2: an account summary fills valueTexts in
 * updateSummary, which in one case chains a stock position query. Positions feed a quote request
 * on app.mHqNet, whose reply lets calcFloatingProfit overwrite the second slot. labelNames, keyIds
 * and valueTexts are parallel lists indexed by slot.
 */
package com.sellalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.sellalia.activity.BankTransferActivity;
import com.sellalia.activity.EntrustBtnStyleActivity;
import com.sellalia.activity.EntrustSetActivity;
import com.sellalia.activity.ExerciseActivity;
import com.sellalia.activity.LockUnlockActivity;
import com.sellalia.activity.ModfiyPwdActivity;
import com.sellalia.activity.OptionsCancelActivity;
import com.sellalia.activity.OptionsOpenActivity;
import com.sellalia.activity.OptionsQueryActivity;
import com.sellalia.activity.QLMainActivity;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.activity.TradeActivity;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.StatusRequest;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Header and shortcut clicks are dispatched by view id in onClick; menu rows use their own
 * MenuClickListener, because their ids are plain 0-based indexes.
 */
public class TradeOptionsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TradeOptionsFragment.class.getSimpleName();
    private ImageView ivIcon;
    private TextView tvCustomer, tvAccount;
    /**
     * The four label and value views, kept in the same slot order as labelNames, keyIds and
     * valueTexts, so index i of each list belongs to the same slot.
     */
    private final List<TextView> labelViews = new ArrayList<>();
    private final List<TextView> valueViews = new ArrayList<>();

    private final List<Integer> keyIds = new ArrayList<>(); // 文件配置的包内容数据keyId
    private final List<String> labelNames = new ArrayList<>(); // 文件配置的包内容数据名字
    private final List<String> valueTexts = new ArrayList<>(); // 请求的包内容数据

    private IniFileReader tradeCfg; // 交易文件
    private int brokerCode; // 券商
    private ArrayList<String> menuTitles; // 功能菜单
    private LinearLayout contentLayout;

    private final List<PositionInfo> positionList = new ArrayList<>(); // 持仓列表

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.ql_fragment_trade_options, container, false);
    }

    @Override
    public void initView() {
        ivIcon = (ImageView) rootView.findViewById(ViewIdResources.iv_icon);
        tvCustomer = (TextView) rootView.findViewById(ViewIdResources.tv_customer);
        tvAccount = (TextView) rootView.findViewById(ViewIdResources.tv_account);
        TextView tvManage = (TextView) rootView.findViewById(ViewIdResources.tv_manage);
        tvManage.setOnClickListener(this);
        labelViews.add((TextView) rootView.findViewById(ViewIdResources.tv_label));
        labelViews.add((TextView) rootView.findViewById(ViewIdResources.tv_label2));
        labelViews.add((TextView) rootView.findViewById(ViewIdResources.tv_label3));
        labelViews.add((TextView) rootView.findViewById(ViewIdResources.tv_label4));
        valueViews.add((TextView) rootView.findViewById(ViewIdResources.tv_zzc));
        valueViews.add((TextView) rootView.findViewById(ViewIdResources.tv_fdyk));
        valueViews.add((TextView) rootView.findViewById(ViewIdResources.tv_yzybzj));
        valueViews.add((TextView) rootView.findViewById(ViewIdResources.tv_fxd));
        TextView tvOrder = (TextView) rootView.findViewById(ViewIdResources.tv_order);
        tvOrder.setOnClickListener(this);
        TextView tvCancelOrder = (TextView) rootView.findViewById(ViewIdResources.tv_cancelOrder);
        tvCancelOrder.setOnClickListener(this);
        TextView tvPosition = (TextView) rootView.findViewById(ViewIdResources.tv_position);
        tvPosition.setOnClickListener(this);
        TextView tvLock = (TextView) rootView.findViewById(ViewIdResources.tv_lock);
        tvLock.setOnClickListener(this);
        TextView tvQuery = (TextView) rootView.findViewById(ViewIdResources.tv_query);
        tvQuery.setOnClickListener(this);
        Button btnUnLogin = (Button) rootView.findViewById(ViewIdResources.btn_unLogin);
        btnUnLogin.setOnClickListener(this);
        contentLayout = (LinearLayout) rootView.findViewById(ViewIdResources.ll_content);
    }

    @Override
    public void initData() {
        // The code from the login section defaults to 0 when absent; updateSummary compares it
        // with 208 to choose the collectValues path.
        brokerCode = app.getMIniFile().getInt("login", "qsdm", 0);
    }

    /**
     * 加载配置
     */
    private void loadConfig() {
        DebugLog.logInfo("initConfigFile");
        // Reuses the cached config when present; refreshAccount nulls tradeCfg first, so every
        // refresh fetches it from app again.
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        // menuTitles is replaced, while labelNames and keyIds are cleared in place, so the
        // parallel slot lists restart empty before being rebuilt.
        menuTitles = new ArrayList<>();
        ArrayList<String> menuSubtitles = new ArrayList<>();
        labelNames.clear();
        keyIds.clear();

        // Entries are read as keys c1..cN, where N is the cn count; a count of 0 leaves menuTitles
        // empty, and showFunctionMenu then keeps the rows already on screen.
        int menuCount = tradeCfg.getInt("opt_期权首页菜单", "cn", 0);
        for (int i = 0; i < menuCount; i++) {
            String key = "c" + (i + 1);
            String value = tradeCfg.getValue("opt_期权首页菜单", key, "");
            String name = QuoteFormatUtils.extractField(value, 1, ',');
            String subtitle = QuoteFormatUtils.extractField(value, 3, ',');
            menuTitles.add(name);
            menuSubtitles.add(subtitle);
        }

        int labelCount = tradeCfg.getInt("opt_首页", "cn", 0);
        for (int i = 0; i < labelCount; i++) {
            String key = "c" + (i + 1);
            String value = tradeCfg.getValue("opt_首页", key, "");
            String name = QuoteFormatUtils.extractField(value, 1, ',');
            labelNames.add(name);
            // Labels beyond the four views are still recorded in labelNames and keyIds; only the
            // first four get text here, and updateSummary uses the extra entries to choose what
            // the last slot shows.
            if (i < labelViews.size()) {
                labelViews.get(i).setText(name);
            }
            String fieldKeyStr = QuoteFormatUtils.extractField(value, 3, ',');
            // The third field is split on ':' and its first part parsed to an int, which becomes
            // the column key that updateSummary reads from the account reply for this slot.
            int fieldKey = QuoteFormatUtils.parseFieldInt(fieldKeyStr, 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + fieldKey);
            keyIds.add(fieldKey);
        }

        showFunctionMenu();
    }

    /**
     * 构建功能菜单
     */
    private void showFunctionMenu() {
        // With no titles the existing rows stay; otherwise all rows are removed first, so repeated
        // refreshes do not stack duplicate menus.
        if (menuTitles == null || menuTitles.size() < 1) return;
        contentLayout.removeAllViews();

        int index = 0;
        for (String menuTitle : menuTitles) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflating against a throwaway LinearLayout with attachToRoot false gives the row
            // LinearLayout layout params without attaching it anywhere.
            View itemView = inflater.inflate(LayoutResources.ql_item_trade, new LinearLayout(context), false);
            // Row ids are 0-based menu indexes, not resource ids; clicks are handled by the
            // MenuClickListener set on the inner rl_item view.
            itemView.setId(index);
            // Only the last row hides its divider, e.g. with three titles the row at index 2.
            if (index == (menuTitles.size() - 1)) {
                View divide = itemView.findViewById(ViewIdResources.divide);
                divide.setVisibility(View.GONE);
            }
            TextView tvMenu = (TextView) itemView.findViewById(ViewIdResources.tv_name);
            tvMenu.setText(menuTitle);
            View rlContent = itemView.findViewById(ViewIdResources.rl_item);
            rlContent.setOnClickListener(new MenuClickListener(menuTitle));
            contentLayout.addView(itemView);
            index++;
        }
    }

    /**
     * 功能菜单点击事件
     */
    class MenuClickListener implements View.OnClickListener {
        /**
         * The menu title this row was built from; onClick picks a destination by substring match
         * on it.
         */
        final String label;

        public MenuClickListener(String label) {
            this.label = label;
        }

        @Override
        public void onClick(View view) {
            // Branches are tested in order and the first substring hit wins; a title matching none
            // does nothing. The three password entries all open ModfiyPwdActivity and differ only
            // in the pwd_type extra (1, 4 or 2).
            if (label.contains("行权")) {
                startActivity(new Intent(getActivity(), ExerciseActivity.class));
            } else if (label.contains("银衍转账")) {
                Intent intent = new Intent(getActivity(), BankTransferActivity.class);
                intent.putExtra("BankTrans_Stock", true);
                getActivity().startActivity(intent);
            } else if (label.contains("委托风格")) {
                // Started with request code 1 so a result can come back, unlike the other entries.
                startActivityForResult(new Intent(getActivity(), EntrustBtnStyleActivity.class), 1);
            } else if (label.contains("修改交易密码")) {
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", true);
                intent.putExtra("pwd_type", 1);
                getActivity().startActivity(intent);
            } else if (label.contains("修改口令密码")) {
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", true);
                intent.putExtra("pwd_type", 4);
                getActivity().startActivity(intent);
            } else if (label.contains("修改资金密码")) {
                Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
                intent.putExtra("modfiy_pwd", true);
                intent.putExtra("pwd_type", 2);
                getActivity().startActivity(intent);
            } else if (label.contains("委托设置")) {
                startActivity(new Intent(getActivity(), EntrustSetActivity.class));
            }
        }
    }

    @Override
    public void handleMessage2(Message message) {
        DebugLog.logInfo(TAG, "what:" + message.what + " arg1:" + message.arg1);
        // Only what 100 is handled, and arg1 selects the reply: 217 goes to updateSummary, 218 to
        // loadPositions, both only when obj is a RecordTable, and 36 carries the quote list
        // requested in loadPositions.
        switch (message.what) {
            case 100:
                if (message.arg1 == 217) {
                    if (message.obj instanceof RecordTable) {
                        updateSummary((RecordTable) message.obj);
                    }
                } else if (message.arg1 == 218) {
                    if (message.obj instanceof RecordTable) {
                        loadPositions((RecordTable) message.obj);
                    }
                } else if (message.arg1 == 36) {
                    calcFloatingProfit((List<StockInfo>) message.obj);
                }
                break;
        }
    }

    /**
     * 计算浮动盈亏
     * @param stockInfos
     */
    private void calcFloatingProfit(List<StockInfo> stockInfos) {
        // Quotes are paired with positions purely by index, so nothing is updated when the quote
        // list is empty or its length differs from positionList.
        if (stockInfos == null || stockInfos.size() < 1) return;
        if (positionList.size() != stockInfos.size()) return;
        double profit = 0.0;
        int index = 0;
        for (PositionInfo positionInfo : positionList) {
            // Empty strings are replaced by zero in the stored position itself, so the parses
            // below succeed and the record keeps the substituted value.
            if (TextUtils.isEmpty(positionInfo.currentPrice)) positionInfo.currentPrice = "0.0";
            if (TextUtils.isEmpty(positionInfo.costPrice)) positionInfo.costPrice = "0.0";
            if (TextUtils.isEmpty(positionInfo.quantity)) positionInfo.quantity = "0";
            // Direction 0 gains when the current price rises above cost; any other direction gains
            // the reverse. Quantity is parsed as float and truncated to int. Example: current 1.2,
            // cost 1.0, quantity "3.0", contract unit 10000 gives about 0.2 * 3 * 10000 = 6000 for
            // direction 0 and -6000 otherwise.
            if (positionInfo.direction == 0) {
                profit += (Double.parseDouble(positionInfo.currentPrice) - Double.parseDouble(positionInfo.costPrice)) * (int) Float.parseFloat(positionInfo.quantity) * stockInfos.get(index).contractUnit;
            } else {
                profit += (Double.parseDouble(positionInfo.costPrice) - Double.parseDouble(positionInfo.currentPrice)) * (int) Float.parseFloat(positionInfo.quantity) * stockInfos.get(index).contractUnit;
            }
            index++;
        }
        // The total is rounded half-up to two decimals and written into slot 1, replacing whatever
        // the account reply put there; e.g. 6000.004 becomes "6000.0", since doubleValue drops
        // trailing zeros.
        valueTexts.set(1, "" + new BigDecimal(profit).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());

        // 需要重新刷新数据
        int count = 0;
        // All four slots are redrawn from labelNames and valueTexts; a slot whose label contains
        // the floating-profit text turns blue when its value is empty or contains a minus sign,
        // and red otherwise.
        for (TextView labelView : labelViews) {
            if (labelNames.get(count).contains("浮动盈亏")) {
                int color;
                if (TextUtils.isEmpty(valueTexts.get(count)) || valueTexts.get(count).contains("-")) {
                    color = ContextCompat.getColor(context, ColorResources.text_blue);
                } else {
                    color = ContextCompat.getColor(context, ColorResources.text_red);
                }
                valueViews.get(count).setTextColor(color);
            }
            labelView.setText(labelNames.get(count));
            valueViews.get(count).setText(valueTexts.get(count));
            count++;
        }
    }

    /**
     * 加载持仓情况
     * @param responsePacket 返回数据
     */
    private void loadPositions(RecordTable responsePacket) {
        DebugLog.logDebug(TAG, "开始加载持仓列表");
        // Returns before touching positionList when the fragment is detached, so a reply handled
        // then changes nothing.
        if (getActivity() == null) return;
        List<StockInfo> stockInfos = new ArrayList<>();
        // positionList is rebuilt from scratch on each reply, and stockInfos is built in the same
        // order so calcFloatingProfit can pair them by index.
        positionList.clear();
        int recNum = responsePacket.getRowCount();
        DebugLog.logInfo(TAG, "recNum:" + recNum);
        for (int i = 0; i < recNum; i++) {
            // Each row is selected with moveToRow before the getters read it; the numbers passed
            // to getInt and getString are column keys of the reply.
            responsePacket.moveToRow(i);
            PositionInfo positionInfo = new PositionInfo();
            positionInfo.direction = responsePacket.getInt(26);
            positionInfo.market = responsePacket.getInt(7);
            positionInfo.quantity = responsePacket.getString(31);
            positionInfo.code = responsePacket.getString(20);
            positionInfo.profitLoss = responsePacket.getString(27);
            positionInfo.yesterdayQuantity = responsePacket.getString(34);
            positionInfo.positionCost = responsePacket.getString(23);
            positionInfo.currentPrice = responsePacket.getString(41);
            positionInfo.costPrice = responsePacket.getString(48);
            positionList.add(positionInfo);

            StockInfo stockInfo = new StockInfo();
            stockInfo.code = positionInfo.code;
            // Market 1 maps to 18 and every other value to 19.
            stockInfo.market = (byte) (positionInfo.market == 1 ? 18 : 19);
            stockInfos.add(stockInfo);
        }

        // 请求计算浮动盈亏相关
        List<Integer> types = new ArrayList<>();
        types.add(19);
        app.mHqNet.setHandler(handler);
        QuoteRequests.requestCmd36(app.mHqNet, stockInfos, types);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh while hidden; onHiddenChanged refreshes once the fragment becomes
        // visible.
        if (!isHidden()) {
            refreshAccount();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIdResources.tv_manage) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            // The account screen receives 11 as the from_which_page_account extra.
            intent.putExtra("from_which_page_account", 11);
            startActivity(intent);
        } else if (id == ViewIdResources.tv_order) {
            Intent intent = new Intent(getActivity(), SubMainActivity.class);
            intent.putExtra("sub_index", 4);
            OrderStatusInfo orderStatusInfo = new OrderStatusInfo();
            orderStatusInfo.orderDirection = 18;
            // An OrderStatusInfo with orderDirection 18 is written as JSON under the hyinfo
            // preference before startActivity, so it is already stored when SubMainActivity opens
            // at sub_index 4.
            PrefsUtils.getInstance(context).putString("hyinfo", (new Gson().toJson(orderStatusInfo)));
            startActivity(intent);
        } else if (id == ViewIdResources.tv_cancelOrder) {
            startActivity(new Intent(getActivity(), OptionsCancelActivity.class));
        } else if (id == ViewIdResources.tv_position) {
            startActivity(new Intent(getActivity(), OptionsOpenActivity.class));
        } else if (id == ViewIdResources.tv_lock) {
            startActivity(new Intent(getActivity(), LockUnlockActivity.class));
        } else if (id == ViewIdResources.tv_query) {
            startActivity(new Intent(getActivity(), OptionsQueryActivity.class));
        } else if (id == ViewIdResources.btn_unLogin) {
            // Logging out clears both login flags and disconnects the trade connection, then
            // leaves the screen: QLMainActivity switches to tab 0, TradeActivity is finished, and
            // any other host is left as it is.
            app.isQQLogined = false;
            app.mTradeqqNet.disconnect();
            app.isTradeLogin = false;
            if (getActivity() instanceof QLMainActivity) {
                ((QLMainActivity) getActivity()).selectTab(0);
            } else if (getActivity() instanceof TradeActivity) {
                getActivity().finish();
            }
        }
    }

    /**
     * 刷新数据
     */
    private void refreshAccount() {
        if (app == null) return;
        // Nulling the cache forces loadConfig to fetch the trade config from app again.
        tradeCfg = null;
        if (app.mBrokersInfo != null) {
            String iconName = "appicon_" + app.mBrokersInfo.text;
            // getIdentifier returns 0 when no mipmap named appicon_ plus the broker text exists,
            // and then the default login icon is shown; with no mBrokersInfo the icon is left
            // unchanged.
            int imgId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
            DebugLog.logInfo(TAG, "imgId:" + imgId);
            ivIcon.setImageResource(imgId == 0 ? DrawableIconResources.login_icon : imgId);
        }
        // loadConfig runs before checkFunctions, so labelNames and keyIds match the current config
        // by the time the account reply reaches updateSummary.
        loadConfig();
        tvCustomer.setText(String.format("欢迎您,%s", app.qqAccountInfo.basicInfo.customerName));
        tvAccount.setText(String.format("账号:%s", app.qqAccountInfo.basicInfo.fundAccount));
        checkFunctions();
    }

    /**
     * 条件满足时自动获取数据
     */
    private void checkFunctions() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        // Each funcK entry is parsed into two ints; the pair 146,221 starts the option position
        // query and 146,217 the account query without a loading dialog. Other pairs are ignored,
        // and with funcnum 0 nothing is sent.
        int funcNum = tradeCfg.getInt("opt_首页", "funcnum", 0);
        for (int i = 0; i < funcNum; i++) {
            String funcKey = "func" + (i + 1);
            String func = tradeCfg.getValue("opt_首页", funcKey, "");
            int mainMenu = QuoteFormatUtils.parseFieldInt(func, 1, ',');
            int subMenu = QuoteFormatUtils.parseFieldInt(func, 2, ',');
            DebugLog.logInfo(TAG, "mainType:" + mainMenu + " childType:" + subMenu);
            if (mainMenu == 146 && subMenu == 221) queryOptionPosition();
            if (mainMenu == 146 && subMenu == 217) queryAccount(false);
        }
    }

    // 期权持仓
    private void queryOptionPosition() {
        // The handler is set before sending, so the reply is delivered to this fragment.
        app.mTradeqqNet.setHandler(handler);
        StatusRequest request = new StatusRequest();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestQuery(request, 221);
    }

    /**
     * 账户信息查询
     */
    public void queryAccount(boolean showLoading) {
        if (showLoading) {
            showLoading("请求数据,请稍后...");
        }
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase request = new TradeRequestBase();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        // The reply is expected as arg1 217, which handleMessage2 passes to updateSummary.
        app.mTradeqqNet.requestAccount(request);
    }

    /**
     * 个股持仓查询
     */
    private void queryStockPosition() {
        // Called only from updateSummary, after queryAccount has already pointed the trade
        // connection at this fragment's handler, so no handler is set here; arg1 218 replies go to
        // loadPositions.
        DebugLog.logInfo(TAG, "[146,218] 个股持仓查询");
        StatusRequest request = new StatusRequest();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestPositions(request);
    }

    /**
     * 更新数据
     * @param responsePacket
     */
    private void updateSummary(RecordTable responsePacket) {
        if (getActivity() == null) return;
        // valueTexts is rebuilt for each reply in keyIds order, one entry per configured slot.
        valueTexts.clear();
        String key46 = responsePacket.getString(21);
        double key46Value = Double.parseDouble(TextUtils.isEmpty(key46) ? "0.0" : key46);
        // When column 21 parses to zero (empty counts as zero) and the code is 208, slot values
        // come from collectValues and the views are not redrawn here; the stock position query
        // follows, and calcFloatingProfit redraws once quotes arrive.
        if (key46Value == 0 && brokerCode == 208) {
            collectValues(valueTexts, keyIds, responsePacket);
            queryStockPosition();
        } else {
            int index = 0, i = 0, j = 0;
            for (Integer keyId : keyIds) {
                String data = responsePacket.getString(keyId);
                DebugLog.logInfo(TAG, "key:" + keyId);
                String label = labelNames.get(index);
                // Remembers the slot index of the real-time risk label in j and of any other risk
                // label in i; both stay 0 when no such label exists.
                if (label.contains("风险度")) {
                    if (label.contains("实时风险度")) {
                        j = index;
                    } else {
                        i = index;
                    }
                }
                // A risk value without a percent sign is treated as a fraction and scaled, so
                // "0.5" becomes "50.0%"; a value that fails to parse is logged and kept as it is.
                if (label.contains("风险度") && !data.contains("%")) {
                    try {
                        if (!TextUtils.isEmpty(data)) {
                            data = String.valueOf(Float.parseFloat(data) * 100.0F) + "%";
                        }
                    } catch (Exception e) {
                        DebugLog.logError(TAG, e.toString());
                    }
                }
                if (TextUtils.isEmpty(data)) {
                    data = "0.0";
                }
                valueTexts.add(data);
                index++;
            }
            int count = 0;
            for (TextView labelView : labelViews) {
                if (labelNames.get(count).contains("浮动盈亏")) {
                    int color;
                    if (TextUtils.isEmpty(valueTexts.get(count)) || valueTexts.get(count).contains("-")) {
                        color = ContextCompat.getColor(context, ColorResources.text_blue);
                    } else {
                        color = ContextCompat.getColor(context, ColorResources.text_red);
                    }
                    valueViews.get(count).setTextColor(color);
                }
                // With more values than views, the last view shows the larger of the two risk
                // values, comparing the number before any percent sign, with ties going to the
                // real-time one. Example: i holds "40.0%" and j "55.0%", so j's label and value
                // are shown. Otherwise each view shows its own slot.
                if (valueTexts.size() > labelViews.size()) {
                    if (count >= labelViews.size() - 1) {
                        if (Float.parseFloat(valueTexts.get(i).split("%")[0]) <= Float.parseFloat(valueTexts.get(j).split("%")[0])) {
                            labelView.setText(labelNames.get(j));
                            valueViews.get(count).setText(valueTexts.get(j));
                        } else {
                            labelView.setText(labelNames.get(i));
                            valueViews.get(count).setText(valueTexts.get(i));
                        }
                    } else {
                        labelView.setText(labelNames.get(count));
                        valueViews.get(count).setText(valueTexts.get(count));
                    }
                } else {
                    labelView.setText(labelNames.get(count));
                    valueViews.get(count).setText(valueTexts.get(count));
                }
                count++;
            }
        }
    }

    /**
     * Fills values in keys order, reading each key's column directly except key 53, which is
     * column 46 divided by column 23 times 100, rounded half-up to one decimal with a percent
     * sign. Example: 50 and 200 give "25.0%"; a zero or empty divisor, or two equal columns, give
     * "0.0%".
     */
    private void collectValues(List<String> values, List<Integer> keys, RecordTable responsePacket) {
        String key42 = responsePacket.getString(46);
        String key32 = responsePacket.getString(23);
        if (TextUtils.isEmpty(key42)) {
            key42 = "0.0";
        }
        if (TextUtils.isEmpty(key32)) {
            key32 = "0.0";
        }
        for (Integer keyId : keys) {
            if (keyId == 53) {
                double k53;
                if (Double.parseDouble(key32) == 0 || Double.parseDouble(key42) == Double.parseDouble(key32)) {
                    k53 = 0;
                } else {
                    k53 = new BigDecimal((Double.parseDouble(key42) / Double.parseDouble(key32)) * 100).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                }
                values.add(k53 + "%");
            } else {
                values.add(responsePacket.getString(keyId));
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible triggers the same refresh as onResume; hiding does nothing.
        if (!hidden) {
            refreshAccount();
        }
    }

    @Override
    public void onEvent(IndexedValue event) {
        super.onEvent(event);
        // Only index 3 events carrying the string DisconnectQQSucceed refresh the screen, and only
        // while it is visible and resumed.
        if (event.getIndex() == 3) {
            Object value = event.getValue();
            if (value instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) value)) {
                if (!isHidden() && resumed) {
                    refreshAccount();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the trade connection's handler on pause; the queries started by the next
        // refreshAccount set it again.
        app.mTradeqqNet.setHandler((Handler) null);
    }
}

/*
 * Runs the options-trading home screen: a header with the broker icon, welcome text and account,
 * four label/value slots filled from account query replies, and a menu list built from the trade
 * config. Each time the screen is resumed, shown, or gets a "DisconnectQQSucceed" event while
 * visible, refresh reloads the config and sends the queries that the config's func entries name.
 * Replies come back through handleMessage2. An account reply fills the slots, or for broker 208
 * with a zero column 21 it fills them through fillValues and then asks for positions. The position
 * reply becomes a quote request whose reply feeds updateFloatProfit.
 */
package com.sellalia.gf.qlgfhome.fragment;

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
import com.sellalia.AppResources;
import com.sellalia.activity.AccountManageActivity;
import com.sellalia.activity.BankTransferActivity;
import com.sellalia.activity.ExerciseActivity;
import com.sellalia.activity.GroupDepositActivity;
import com.sellalia.activity.HeBinExerciseActivity;
import com.sellalia.activity.LockUnlockActivity;
import com.sellalia.activity.ModfiyPwdActivity;
import com.sellalia.activity.MoneyInfoActivity;
import com.sellalia.activity.OptionsCancelActivity;
import com.sellalia.activity.OptionsQueryActivity;
import com.sellalia.activity.TradeActivity;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.StatusRequest;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.gf.qlgfhome.activity.QLGFMainActivity;
import com.sellalia.gf.qlgfordre.EntrustBtnStyleActivity;
import com.sellalia.gf.qlgfordre.EntrustSetActivity;
import com.sellalia.gf.qlgfordre.QLGFOptionsOpenActivity;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.qqtrade.activity.TradeQqActivity;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 期权交易
 */
public class QLGFTradeOptionsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag passed to DebugLog by every log call in this class.
     */
    private static final String logTag = QLGFTradeOptionsFragment.class.getSimpleName();

    private ImageView icon;
    private TextView customerText;//欢迎语
    private TextView accountText;//账号

    private LinearLayout contentLayout;//菜单项

    /**
     * Four slots, added in initView in a fixed order; index k pairs a label view with its value
     * view and with the same index in labelNames, keyIds and values.
     */
    private final List<TextView> labelViews = new ArrayList<>();
    private final List<TextView> valueViews = new ArrayList<>();

    /**
     * Record column to read for each "opt_首页" entry, parallel to labelNames; rebuilt on every
     * loadMenuConfig.
     */
    private final List<Integer> keyIds = new ArrayList<>();
    private final List<String> labelNames = new ArrayList<>();
    /**
     * Display strings rebuilt by updateDisplayValues in keyIds order; updateFloatProfit overwrites
     * index 1 in place, so this must already hold at least two entries when a quote reply arrives.
     */
    private final List<String> values = new ArrayList<>();

    /**
     * Cached config; refresh sets it to null so the next load re-reads it from app.getTradeCfg().
     */
    private IniFileReader tradeCfg;

    /**
     * Read once in initData with a default of 0, so without a "qsdm" entry the special broker-208
     * branch in updateDisplayValues is never taken.
     */
    private int brokerCode;

    /**
     * One name per "opt_期权首页菜单" entry, in config order; replaced with a new list on each load and
     * consumed by buildMenuItems.
     */
    private ArrayList<String> menuNames;//功能列表页面全部菜单名称

    /**
     * Filled by loadPositions in reply row order; updateFloatProfit pairs entry i with quote entry
     * i, so both lists must keep the same order.
     */
    private final List<PositionInfo> positions = new ArrayList<>();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is returned unattached; attachToRoot is false.
        return inflater.inflate(AppResources.LayoutResources.ql_fragment_trade_options, container, false);
    }

    @Override
    public void initView() {
        icon = (ImageView) rootView.findViewById(AppResources.ViewIdResources.iv_icon);
        customerText = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_customer);
        accountText = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_account);

        TextView tvManage = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_manage);//账户管理
        tvManage.setOnClickListener(this);
        //【动态计算】
        labelViews.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_label));
        // Label slots are added in the same order as the value slots below, and the index pairing
        // depends on it.
        labelViews.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_label2));
        labelViews.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_label3));
        labelViews.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_label4));

        valueViews.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_zzc));
        valueViews.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_fdyk));
        valueViews.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_yzybzj));
        valueViews.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_fxd));

        TextView tvOrder = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_order);//下单
        tvOrder.setOnClickListener(this);
        //撤单
        TextView tvCancelOrder = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_cancelOrder);
        tvCancelOrder.setOnClickListener(this);
        //持仓
        TextView tvPosition = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_position);
        tvPosition.setOnClickListener(this);
        //锁仓
        TextView tvLock = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_lock);
        tvLock.setOnClickListener(this);
        //查询
        TextView tvQuery = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_query);
        tvQuery.setOnClickListener(this);

        Button btnUnLogin = (Button) rootView.findViewById(AppResources.ViewIdResources.btn_unLogin);
        btnUnLogin.setOnClickListener(this);

        ((LinearLayout) rootView.findViewById(AppResources.ViewIdResources.llyt_click_details)).setOnClickListener(this);

        contentLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_content);//功能菜单布局
    }

    @Override
    public void initData() {
        // Broker code from the login section of the main ini file; 0 when absent.
        brokerCode = app.getMIniFile().getInt("login", "qsdm", 0);
    }

    /**
     * 加载交易配置文件
     *
     */
    private void loadMenuConfig() {
        DebugLog.logInfo("initConfigFile");
        // Reuses the cached config; refresh clears it first, so each refresh re-fetches it.
        if (null == tradeCfg)
            tradeCfg = app.getTradeCfg();
        menuNames = new ArrayList<>();
        ArrayList<String> netNumMenus = new ArrayList<>();
        String dataStr;
        labelNames.clear();
        keyIds.clear();
        // "cn" gives the entry count, and entries are keyed c1..cN; each is comma-separated with
        // the name in field 1 and another field in field 3. Example: cn=3 reads c1, c2 and c3.
        final int menuCount = tradeCfg.getInt("opt_期权首页菜单", "cn", 0);
        for (int i = 0; i < menuCount; i++) {
            final String menuKey = "c" + (i + 1);
            dataStr = tradeCfg.getValue("opt_期权首页菜单", menuKey, "");
            final String menuName = QuoteFormatUtils.extractField(dataStr, 1, ',');
            final String netNum = QuoteFormatUtils.extractField(dataStr, 3, ',');
            menuNames.add(menuName);
            netNumMenus.add(netNum);
        }
        //加载上半部分标签
        final int defaultCount = tradeCfg.getInt("opt_首页", "cn", 0);
        // Header labels come from "opt_首页" entries, which use the same cN layout as the menu
        // entries.
        for (int i = 0; i < defaultCount; i++) {
            String menuKey = "c" + (i + 1);
            dataStr = tradeCfg.getValue("opt_首页", menuKey, "");
            String labelName = QuoteFormatUtils.extractField(dataStr, 1, ',');
            labelNames.add(labelName);
            // Guards against configs with more than four entries; extra names are still kept in
            // labelNames and keyIds, which the risk-degree selection in updateDisplayValues relies
            // on.
            if (i < labelViews.size()) labelViews.get(i).setText(labelName);
            String netNum = QuoteFormatUtils.extractField(dataStr, 3, ',');
            // Field 3 is split on ':' and its first part is parsed as the column key, e.g. a field
            // 3 of "46:x" gives 46.
            int filedKey = QuoteFormatUtils.parseFieldInt(netNum, 1, ':');
            DebugLog.logInfo(logTag, "filedKey:" + filedKey);
            keyIds.add(filedKey);
        }

        //页面菜单
        buildMenuItems();
    }

    private void buildMenuItems() {
        //加载功能列表
        if (null == menuNames || menuNames.size() < 1) return;
        MenuClickListener menuClickListener;
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        contentLayout.removeAllViews();

        int i = 0;
        for (String menuName : menuNames) {
            View convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_item_trade, new LinearLayout(context), false);
            // Each row's id is its position in menuNames.
            convertView.setId(i);
            // The last row hides its divider line.
            if (i == menuNames.size() - 1) {
                View view = convertView.findViewById(AppResources.ViewIdResources.divide);
                view.setVisibility(View.GONE);
            }
            TextView textView = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_name);
            textView.setText(menuName);
            // Each row gets its own listener holding its name, which selects the screen to open.
            menuClickListener = new MenuClickListener(menuName);
            View itemLayout = convertView.findViewById(AppResources.ViewIdResources.rl_item);
            itemLayout.setOnClickListener(menuClickListener);
            contentLayout.addView(convertView);
            i++;
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        // Only what 100 is handled; arg1 tells the reply kind: 217 account info, 218 positions, 36
        // the quote reply for contract units.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 217) {//查询客户信息
                    if (msg.obj instanceof RecordTable) {
                        updateDisplayValues((RecordTable) msg.obj);
                    }
                } else if (msg.arg1 == 218) {
                    if (msg.obj instanceof RecordTable) {
                        loadPositions((RecordTable) msg.obj);
                    }
                } else if (msg.arg1 == 36) {
                    //更新盈亏
                    List<StockInfo> stockInfos = (List<StockInfo>) msg.obj;
                    updateFloatProfit(stockInfos);
                }
                break;
        }
    }

    /**
     * 更新浮动盈亏
     *
     * @param stockInfos
     */
    private void updateFloatProfit(List<StockInfo> stockInfos) {
        // Only runs when the quote reply has exactly one entry per position, because the two lists
        // are matched by index.
        if (null != stockInfos && stockInfos.size() >= 1 && positions.size() == stockInfos.size()) {
            double floatProfit = 0;
            int i = 0;
            for (PositionInfo posData : positions) {
                // Empty strings become zero so the parseDouble calls below cannot fail on them.
                if (TextUtils.isEmpty(posData.openPrice)) {
                    posData.openPrice = "0.0";
                }
                if (TextUtils.isEmpty(posData.settlePrice)) {
                    posData.settlePrice = "0.0";
                }
                if (TextUtils.isEmpty(posData.quantity)) {
                    posData.quantity = "0";
                }
                //计算开仓盈亏
                if (posData.direction == 0) {
                    // Direction 0 adds (open − settle) × qty × unit, and any other direction adds
                    // (settle − open) × qty × unit. Example: open 0.2, settle 0.25, qty 10, unit
                    // 10000 gives −5000 for direction 0 and +5000 otherwise.
                    floatProfit = floatProfit + (Double.parseDouble(posData.openPrice) - Double.parseDouble(posData.settlePrice)) * Double.parseDouble(posData.quantity) * stockInfos.get(i).contractUnit;
                } else {
                    floatProfit = floatProfit + (Double.parseDouble(posData.settlePrice) - Double.parseDouble(posData.openPrice)) * Double.parseDouble(posData.quantity) * stockInfos.get(i).contractUnit;
                }
                i++;
            }
            // Rounded half-up to two places, e.g. 1234.567 becomes 1234.57, then stored as a
            // string at index 1.
            BigDecimal formatVal = new BigDecimal(floatProfit);
            values.set(1, formatVal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "");

            int k = 0;
            for (TextView labelView : labelViews) {
                // Any slot labelled "浮动盈亏" is coloured blue when its value is empty or contains
                // "-", otherwise red.
                if (labelNames.get(k).contains("浮动盈亏")) {
                    int textSelectColor;
                    if (TextUtils.isEmpty(values.get(k)) || values.get(k).contains("-")) {
                        textSelectColor = ContextCompat.getColor(context, AppResources.ColorResources.text_blue);
                    } else {
                        textSelectColor = ContextCompat.getColor(context, AppResources.ColorResources.text_red);
                    }
                    valueViews.get(k).setTextColor(textSelectColor);
                }
                // All four slots are rewritten from labelNames and values, so this assumes both
                // hold at least four entries.
                labelView.setText(labelNames.get(k));
                valueViews.get(k).setText(values.get(k));
                k++;
            }

        }
    }

    /**
     * 加载个股持仓
     */
    private void loadPositions(RecordTable responsePacket) {
        DebugLog.logDebug(logTag, "开始加载持仓列表");
        // Skipped when the fragment is detached from its activity.
        if (getActivity() != null) {
            List<StockInfo> stockInfos = new ArrayList<>();

            positions.clear();
            String code;
            // Each row produces one PositionInfo and one StockInfo in the same order, which keeps
            // the index pairing used by updateFloatProfit.
            final int recNum = responsePacket.getRowCount();
            DebugLog.logInfo(logTag, "recNum:" + recNum);
            for (int i = 0; i < recNum; i++) {
                responsePacket.moveToRow(i);
                PositionInfo posData = new PositionInfo();
                // Numeric arguments are column indexes in the position record.
                posData.direction = responsePacket.getInt(26);//买卖标志
                posData.marketType = responsePacket.getInt(7);//市场类型
                posData.quantity = responsePacket.getString(31);//持仓量
                code = posData.code = responsePacket.getString(20);//证券代码
                posData.name = responsePacket.getString(27);//证券名称
                posData.referenceProfit = responsePacket.getString(34);//参考盈亏
                posData.availableQuantity = responsePacket.getString(23);//可用数量
                posData.openPrice = responsePacket.getString(41);//开仓均价
                posData.settlePrice = responsePacket.getString(48);//昨结算价
                positions.add(posData);

                StockInfo stockInfo = new StockInfo();
                stockInfo.code = code;
                // Market byte is 18 when marketType is 1, otherwise 19.
                stockInfo.market = (byte) (posData.marketType == 1 ? 18 : 19);
                stockInfos.add(stockInfo);
            }

            List<Integer> fields = new ArrayList<>();
            fields.add(19);//交易单位
            // Routes quote-connection replies to this fragment's handler before the request is
            // sent.
            app.mHqNet.setHandler(handler);
            QuoteRequests.requestCmd36(app.mHqNet, stockInfos, fields);

        }
    }

    /**
     * Matches the menu name by substring in a fixed order, and the first match wins; "合并行权" is
     * tested before "行权" because the latter is contained in the former. A name matching no case
     * does nothing.
     */
    class MenuClickListener implements View.OnClickListener {
        final String menuName;

        public MenuClickListener(String menuName) {
            this.menuName = menuName;
        }

        @Override
        public void onClick(View view) {
            if (menuName.contains("合并行权")) {
                final Intent intent = new Intent(getActivity(), HeBinExerciseActivity.class);
                startActivity(intent);
                return;
            }
            if (menuName.contains("行权")) {
                Intent intent = new Intent(getActivity(), ExerciseActivity.class);
                startActivity(intent);
                return;
            }
            if (menuName.contains("银衍转账")) {
                Intent transferIntent = new Intent(getActivity(), BankTransferActivity.class);
                transferIntent.putExtra("BankTrans_Stock", true);
                getActivity().startActivity(transferIntent);
                return;
            }
            if (menuName.contains("委托风格")) {
                Intent entrustIntent = new Intent(getActivity(), EntrustBtnStyleActivity.class);
                // Started for a result with request code 1, unlike the other entries.
                startActivityForResult(entrustIntent, 1);
                return;
            }
            if (menuName.contains("修改交易密码")) {
                Intent trans_modify = new Intent(getActivity(), ModfiyPwdActivity.class);
                trans_modify.putExtra("modfiy_pwd", true);
                // The three password entries open the same screen and differ only in pwd_type: 1,
                // 4 and 2 in order.
                trans_modify.putExtra("pwd_type", 1);
                getActivity().startActivity(trans_modify);
                return;
            }
            if (menuName.contains("修改口令密码")) {
                Intent mac_modify = new Intent(getActivity(), ModfiyPwdActivity.class);
                mac_modify.putExtra("modfiy_pwd", true);
                mac_modify.putExtra("pwd_type", 4);
                getActivity().startActivity(mac_modify);
                return;
            }
            if (menuName.contains("修改资金密码")) {
                Intent fund_modify = new Intent(getActivity(), ModfiyPwdActivity.class);
                fund_modify.putExtra("modfiy_pwd", true);
                fund_modify.putExtra("pwd_type", 2);
                getActivity().startActivity(fund_modify);
                return;
            }
            if (menuName.contains("委托设置")) {
                final Intent entrust = new Intent(getActivity(), EntrustSetActivity.class);
                startActivity(entrust);
                return;
            }
            if (menuName.contains("组合申报")) {
                final Intent intent = new Intent(getActivity(), GroupDepositActivity.class);
                startActivity(intent);
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only while visible; onHiddenChanged covers the case of being shown later.
        if (!isHidden()) refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the trade connection's handler so replies are not delivered while paused.
        app.mTradeqqNet.setHandler((Handler) null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.ViewIdResources.tv_manage) { //账户管理
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            // Tells the account screen which page opened it.
            intent.putExtra("from_which_page_account", 11);
            startActivity(intent);

        } else if (id == AppResources.ViewIdResources.tv_order) { //【委托】
            // Writes a blank order (empty order number and code, direction 0) as JSON under
            // "hyinfo" before opening the order screen.
            OrderStatusInfo orderStatus = new OrderStatusInfo();
            orderStatus.orderNo = "";
            orderStatus.orderDirection = 0;
            orderStatus.stockCode = "";

            PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(orderStatus));

            startActivity(new Intent(getActivity(), TradeQqActivity.class));

        } else if (id == AppResources.ViewIdResources.tv_cancelOrder) {
            startActivity(new Intent(getActivity(), OptionsCancelActivity.class));

        } else if (id == AppResources.ViewIdResources.tv_position) { //【持仓】
            startActivity(new Intent(getActivity(), QLGFOptionsOpenActivity.class));

        } else if (id == AppResources.ViewIdResources.tv_lock) { //【锁仓解锁】
            startActivity(new Intent(getActivity(), LockUnlockActivity.class));

        } else if (id == AppResources.ViewIdResources.tv_query) { //【查询】
            startActivity(new Intent(getActivity(), OptionsQueryActivity.class));

        } else if (id == AppResources.ViewIdResources.btn_unLogin) {
            // Logout clears both login flags and disconnects the trade connection, then either
            // switches the main screen to tab 0 or closes a TradeActivity host.
            app.isQQLogined = false;
            app.mTradeqqNet.disconnect();
            app.isTradeLogin = false;
            if (getActivity() instanceof QLGFMainActivity) {
                ((QLGFMainActivity) getActivity()).selectTab(0);
            } else if (getActivity() instanceof TradeActivity) {
                getActivity().finish();
            }
        } else if (id == AppResources.ViewIdResources.llyt_click_details) {
            startActivity(new Intent(getActivity(), MoneyInfoActivity.class));
        }
    }

    private void refresh() {
        // Does nothing unless app exists and trade login is set.
        if (null == app || !app.isTradeLogin) return;
        // Forces loadMenuConfig to fetch the config again.
        tradeCfg = null;

        if (app.mBrokersInfo != null) {
            // Looks up a mipmap named from the broker text; getIdentifier returns 0 when none
            // exists, and the default login icon is used instead.
            String imgName = "appicon_" + app.mBrokersInfo.text;
            int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
            DebugLog.logInfo(logTag, "imgId:" + imgId);
            if (imgId == 0)
                imgId = AppResources.DrawableIconResources.login_icon;
            icon.setImageResource(imgId);
        }
        // Runs before the queries below so that keyIds and labelNames are ready when replies
        // arrive.
        loadMenuConfig();
        //欢迎语
        customerText.setText(String.format("欢迎您,%s", app.qqAccountInfo.basicInfo.customerName));
        //账号
        accountText.setText(String.format("账号:%s", app.qqAccountInfo.basicInfo.fundAccount));
        //请求首页显示项
        checkFunctionItems();
    }

    /**
     * 查询默认标签
     *
     */
    private void checkFunctionItems() {
        if (null == tradeCfg)
            tradeCfg = app.getTradeCfg();
        String itemStr;
        // Each funcN entry is "mainType,childType"; e.g. "146,217" requests account info and
        // "146,221" requests holdings. The two checks are independent, and entries matching
        // neither are ignored.
        final int functionCount = tradeCfg.getInt("opt_首页", "funcnum", 0);
        for (int i = 0; i < functionCount; i++) {
            String funcKey = "func" + (i + 1);
            itemStr = tradeCfg.getValue("opt_首页", funcKey, "");
            //[1]:mainType,[2]:childType
            int mainType = QuoteFormatUtils.parseFieldInt(itemStr, 1, ',');
            int childType = QuoteFormatUtils.parseFieldInt(itemStr, 2, ',');
            DebugLog.logInfo(logTag, "mainType:" + mainType + " childType:" + childType);
            if (mainType == 146 && childType == 221) {
                //[146,221]
                requestHoldings();
            }
            if (mainType == 146 && childType == 217) {
                //查询资金
                requestAccountInfo(false);
            }
        }
    }

    /**
     * 发送[146,221]请求
     */
    private void requestHoldings() {
        // The handler is set before sending so the reply reaches this fragment.
        app.mTradeqqNet.setHandler(handler);
        StatusRequest request = new StatusRequest();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestQuery(request, 221);
    }

    /**
     * 请求账户资金信息
     *
     * @param flag 是否显示加载提示
     */
    public void requestAccountInfo(boolean flag) {
        // Shows the loading prompt only when flag is true; the refresh path passes false.
        if (flag)
            showLoading("请求数据,请稍后...");
        app.mTradeqqNet.setHandler(handler);

        TradeRequestBase request = new TradeRequestBase();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestAccount(request);
    }

    /**
     * 请求个股持仓
     */
    private void requestStockPositions() {
        // Sets no handler itself; it is only called from the account-reply path, after
        // requestAccountInfo has already pointed the trade connection at this fragment.
        DebugLog.logInfo(logTag, "[146,218] 个股持仓查询");
        StatusRequest request = new StatusRequest();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestPositions(request);
    }

    /**
     * 刷新数据
     *
     * @param response
     */
    private void updateDisplayValues(RecordTable response) {
        // Skipped when the fragment is detached from its activity.
        if (getActivity() != null) {
            //初始化布局内容
            values.clear();

            //处理信用账号中可用资金为0的时候
            String buffer = response.getString(21);
            // Column 21 is parsed as a number; empty becomes 0.0.
            if (TextUtils.isEmpty(buffer))
                buffer = "0.0";
            double fundZero = Double.parseDouble(buffer);
            // For broker 208 with zero in column 21, values come from fillValues, slots are filled
            // up to the smaller of the two sizes, and positions are requested, which leads to the
            // float-profit update.
            if (fundZero == 0 && brokerCode == 208) {
                fillValues(values, keyIds, response);
                for (int j = 0; j < labelViews.size() && j < values.size(); j++) {
                    labelViews.get(j).setText(labelNames.get(j));
                    valueViews.get(j).setText(values.get(j));
                }
                requestStockPositions();
                return;
            }
            int k = 0;
            int riskIndex = 0;
            int riskRealTimeIndex = 0;
            // One value per key, in the same order as labelNames.
            for (int key : keyIds) {
                String value = response.getString(key);
                DebugLog.logInfo(logTag, "key:" + key);

                String labelName = labelNames.get(k);
                // Records where the two risk labels sit; "实时风险度" also contains "风险度", so it is
                // tested inside.
                if (labelName.contains("风险度")) {
                    if (labelName.contains("实时风险度")) {
                        riskRealTimeIndex = k;
                    } else {
                        riskIndex = k;
                    }
                }

                // Risk values without "%" are treated as fractions, e.g. "0.5" becomes "50.0%".
                if (labelName.contains("风险度") && !value.contains("%")) {
                    try {
                        if (!TextUtils.isEmpty(value)) {
                            float tempVal;
                            tempVal = Float.parseFloat(value) * 100;
                            value = String.valueOf(tempVal) + "%";
                        }
                    } catch (Exception ex) {
                        DebugLog.logError(logTag, ex.toString());
                    }
                }
                // Empty values are shown as "0.0".
                if (TextUtils.isEmpty(value))
                    value = "0.0";
                values.add(value);
                k++;
            }
            k = 0;
            //绑定以上赋值
            for (TextView labelView : labelViews) {
                if (labelNames.get(k).contains("浮动盈亏")) {
                    int textSelectColor;
                    if (TextUtils.isEmpty(values.get(k)) || values.get(k).contains("-")) {
                        textSelectColor = ContextCompat.getColor(context, AppResources.ColorResources.text_blue);
                    } else {
                        textSelectColor = ContextCompat.getColor(context, AppResources.ColorResources.text_red);
                    }
                    valueViews.get(k).setTextColor(textSelectColor);
                }

                // 值多于标签时,最后一个标签显示风险度与实时风险度中较大的一项
                if (values.size() > labelViews.size()) {
                    // Only the last slot (k = 3) takes this path: it shows whichever of the two
                    // risk entries is larger, and a tie picks the real-time one. Example: "40.0%"
                    // against "35.0%" shows the plain risk label.
                    if (k >= labelViews.size() - 1) {
                        // Takes the text before "%" and parses it, so both risk values must be
                        // numeric here.
                        float riskDegree = Float.parseFloat(values.get(riskIndex).split("%")[0]);
                        float realDegree = Float.parseFloat(values.get(riskRealTimeIndex).split("%")[0]);
                        if (riskDegree <= realDegree) {//风险度<=实时风险
                            labelViews.get(k).setText(labelNames.get(riskRealTimeIndex));
                            valueViews.get(k).setText(values.get(riskRealTimeIndex));
                        } else {
                            labelViews.get(k).setText(labelNames.get(riskIndex));
                            valueViews.get(k).setText(values.get(riskIndex));
                        }
                    } else {
                        labelViews.get(k).setText(labelNames.get(k));
                        valueViews.get(k).setText(values.get(k));
                    }
                } else {
                    labelViews.get(k).setText(labelNames.get(k));
                    valueViews.get(k).setText(values.get(k));
                }

                k++;
            }
        }

    }

    /**
     * Copies the column for each key, except key 53, which is computed as column 46 ÷ column 23 ×
     * 100, rounded half-up to one place, with "%" appended. Example: 150000 and 100000 give
     * "150.0%". The result is 0.0% when column 23 is zero or the two columns are equal.
     */
    private void fillValues(List<String> items, List<Integer> keys, RecordTable responsePacket) {
        Double riskVal;
        String buffer;
        String totalEquity = responsePacket.getString(46);
        String marketEquity = responsePacket.getString(23);
        if (TextUtils.isEmpty(totalEquity))
            totalEquity = "0.0";
        if (TextUtils.isEmpty(marketEquity))
            marketEquity = "0.0";
        for (Integer key : keys) {
            if (key == 53) {
                if (Double.parseDouble(marketEquity) == 0 || (Double.parseDouble(totalEquity) == Double.parseDouble(marketEquity))) {
                    riskVal = 0.0;
                } else {
                    riskVal = Double.parseDouble(totalEquity) / Double.parseDouble(marketEquity) * 100;
                    BigDecimal formatVal = new BigDecimal(riskVal);
                    riskVal = formatVal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                }
                buffer = riskVal + "%";
            } else {
                buffer = responsePacket.getString(key);
            }
            items.add(buffer);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes whenever the fragment is shown again.
        if (!hidden)
            refresh();
    }

    @Override
    public void onEvent(IndexedValue value) {
        super.onEvent(value);
        // Reacts only to index 3 carrying the string "DisconnectQQSucceed", and only while the
        // fragment is visible and resumed.
        if (value.getIndex() == 3 && value.getValue() instanceof String) {
            if (TextUtils.equals("DisconnectQQSucceed", (String) value.getValue()) && !isHidden() && resumed) {
                refresh();
            }
        }
    }
}

/*
 * Drives a screen that moves funds between a bank account and a trading account, in one of two
 * modes chosen by the intent flag read into isBank. Setup reads column and function lists from the
 * trade config. It then sends the bank-list, transferable-amount and transfer-record requests
 * through the mode's network object and embeds a query fragment that shares queryResults. Replies
 * arrive as handler messages, which onHandleMessage routes by arg1 to parsers that update the
 * shared bank code, account and currency fields or the views. Balance queries and transfers pass
 * through a password dialog, and the bank choice comes back through onActivityResult.
 */
package com.sellalia.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.bean.AuthBase;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.bean.BankDataInfo;
import com.sellalia.bean.ClientInfo;
import com.sellalia.protocol.RecordTable;
import com.sellalia.fragment.BankQueryFragment;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 银证转账
 */
public class BankTransferActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BankTransferActivity.class.getSimpleName();

    private TextView titleText;               // 标题
    private ImageView bankIcon;               // 银行图标
    private TextView bankNameText;            // 银行名称
    private EditText etAvailable;        // 可用余额
    private EditText etTransferAmount;   // 转账金额
    private TextView queryBalance;          // 查询余额按钮
    private Button bankToPingButton;         // 银行转衍生品按钮
    private Button pingToBankButton;         // 衍生品转银行按钮
    private RelativeLayout bankLayout;        // 银行区域(点击后可跳转到选择银行界面)
    private BankQueryFragment queryFragment;  // 银证转账界面Fragment
    private TextView queryHistory;      // 信息查询
    private TextView balanceText;     // 余额

    /**
     * Banks parsed from the bank-list reply, in reply row order; it is handed to the bank picker
     * and searched by name when the picker returns.
     */
    private final List<BankDataInfo> bankList = new ArrayList<>();
    /**
     * The currently selected bank's code, currency and account, copied into every balance query
     * and transfer request; parseBankList and onActivityResult set them.
     */
    private String bankCode;
    private int currencyType;
    private String bankAccount;
    /**
     * Last password typed in the dialog; it is sent as both the bank and the fund password in the
     * requests built after confirmation.
     */
    private String password;

    /**
     * True selects the qq network objects, the "opt_银衍转账" config section and derivatives wording;
     * false selects the gp objects, "tra_银证转账" and securities wording.
     */
    private boolean isBank = true;

    // 银行名称数组
    private String[] bankNames = {"北京", "工商银行", "光大银行", "华夏", "建设银行", "交通", "民生", "农业银行",
            "浦发", "兴业", "邮政", "招商", "中国银行", "中信"};
    // 银行LOGO数组
    private int[] bankLogos = {AppResources.DrawableIconResources.logo1, AppResources.DrawableIconResources.logo2, AppResources.DrawableIconResources.logo3,
            AppResources.DrawableIconResources.logo4, AppResources.DrawableIconResources.logo5, AppResources.DrawableIconResources.logo6, AppResources.DrawableIconResources.logo7,
            AppResources.DrawableIconResources.logo8, AppResources.DrawableIconResources.logo9, AppResources.DrawableIconResources.logo10, AppResources.DrawableIconResources.logo11,
            AppResources.DrawableIconResources.logo12, AppResources.DrawableIconResources.logo13, AppResources.DrawableIconResources.logo14};

    /**
     * The same list instance is given to the fragment in initData and refilled by
     * handleQueryRecords, so clearing or replacing it changes what the fragment holds.
     */
    private final List<ClientInfo> queryResults = new ArrayList<>();
    /**
     * Record column indexes read from each config section's cN entries; handleQueryRecords and the
     * balance and serial handlers index into them by position.
     */
    private final List<Integer> bankFuncKeys = new ArrayList<>();
    private final List<Integer> securityFuncKeys = new ArrayList<>();
    private final List<Integer> fundFuncKeys = new ArrayList<>();
    /**
     * Loaded lazily from app by whichever config reader runs first, then reused.
     */
    private IniFileReader tradeCfg = null;

    /**
     * Filled only by parseQueryRows and parseBankRows; each call replaces both lists with new
     * ones.
     */
    private ArrayList<String> descList;
    private ArrayList<String> valueList;
    private ArrayList<Integer> columnIndexes;

    /**
     * Gates whether an available-funds reply is also parsed as a fund table in
     * handleAvailableFunds.
     */
    private boolean isQuery = false;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_beak);
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(AppResources.ViewIdResources.tv_title);
        bankIcon = (ImageView) findViewById(AppResources.ViewIdResources.iv_beak_ic);
        bankNameText = (TextView) findViewById(AppResources.ViewIdResources.tv_beak_yh);
        etAvailable = (EditText) findViewById(AppResources.ViewIdResources.et_beak_kzczj);
        etTransferAmount = (EditText) findViewById(AppResources.ViewIdResources.et_beak_zzje);
        queryBalance = (TextView) findViewById(AppResources.ViewIdResources.btn_beak_cx);
        queryHistory = (TextView) findViewById(AppResources.ViewIdResources.btn_beak_xxcx);
        bankToPingButton = (Button) findViewById(AppResources.ViewIdResources.btn_beak_yhtoping);
        pingToBankButton = (Button) findViewById(AppResources.ViewIdResources.btn_beak_pingtoyh);

        bankLayout = (RelativeLayout) findViewById(AppResources.ViewIdResources.rl_beak_yh);
        balanceText = (TextView) findViewById(AppResources.ViewIdResources.btn_beak_cx_text);
    }

    /**
     * The column lists are loaded before any request is sent, because the reply handlers look up
     * record columns through them. isBank keeps its default of true unless initExtra has already
     * set it.
     */
    @Override
    protected void initData() {
        // 加载银行转账功能配置项
        loadBankColumns();
        loadSecurityColumns();
        loadFundColumns();

        String title;
        if (isBank) {
            title = "银衍转账";
            bankToPingButton.setText("银行转衍生品");
            pingToBankButton.setText("衍生品转银行");
        } else {
            title = "银证转账";
            bankToPingButton.setText("银行转证券");
            pingToBankButton.setText("证券转银行");
            queryHistory.setVisibility(View.GONE);
            etAvailable.setVisibility(View.VISIBLE);
        }
        titleText.setText(title);

        // Starts with the query-balance button showing; handleTransferSuccess swaps it for the
        // balance text once a balance arrives.
        showBalanceButton(true);

        // The loading view is dismissed on the first message handled, whichever request it
        // answers.
        showLoading("请求数据,请稍后...");
        if (isBank) {
            loadBankFunctions();
        } else {
            loadSecurityFunctions();
        }
        // The transfer-record query is sent in both modes, after the mode-specific requests.
        queryTransferResult();

        // 加载银证转帐查询界面。
        Bundle bundle = new Bundle();
        // The fragment gets the mode flag and the shared result list, so its content matches the
        // requests sent above.
        bundle.putBoolean("isBank", isBank);
        queryFragment = BankQueryFragment.newInstance(bundle, queryResults);
        getSupportFragmentManager().beginTransaction().replace(AppResources.ViewIdResources.fl_beak_query, queryFragment).commit();
    }

    /**
     * true shows the query button and hides the balance text; false does the reverse.
     */
    private void showBalanceButton(boolean isShowBalance) {
        if (isShowBalance) {
            balanceText.setVisibility(View.GONE);
            queryBalance.setVisibility(View.VISIBLE);
        } else {
            balanceText.setVisibility(View.VISIBLE);
            queryBalance.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(this);
        queryBalance.setOnClickListener(this);
        bankToPingButton.setOnClickListener(this);
        pingToBankButton.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
        queryHistory.setOnClickListener(this);
    }

    @Override
    protected void initExtra() {
        try {
            // The default of true leaves the activity in the derivatives mode when the extra is
            // absent.
            isBank = getIntent().getBooleanExtra("BankTrans_Stock", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Any handled message ends the loading state, including ones no branch below acts on.
        dismissLoading();

        // what 100 carries a RecordTable whose kind is named by arg1. For example, arg1 40 goes to
        // parseBankList and both 217 and 2 go to handleAvailableFunds, since the two modes report
        // the transferable amount under different codes.
        switch (msg.what) {
            case 100:
                DebugLog.logError(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

                if (msg.arg1 == 40) {  // 银行列表
                    if (msg.obj instanceof RecordTable)
                        parseBankList((RecordTable) msg.obj);
                } else if (msg.arg1 == 217) { // 可转金额
                    if (msg.obj instanceof RecordTable)
                        handleAvailableFunds((RecordTable) msg.obj);
                } else if (msg.arg1 == 43) { // 余额
                    if (msg.obj instanceof RecordTable)
                        handleTransferSuccess((RecordTable) msg.obj);
                } else if (msg.arg1 == 41) { // 转账流水号
                    if (msg.obj instanceof RecordTable)
                        handleSerialNo((RecordTable) msg.obj);
                } else if (msg.arg1 == 44) {
                    // The loading view was already dismissed at the top of this method, so this
                    // call adds nothing for the 44 branch.
                    dismissLoading();
                    if (msg.obj instanceof RecordTable) {
                        handleQueryRecords((RecordTable) msg.obj);
                    }
                } else if (msg.arg1 == 2) { // 可转金额(传统版)
                    if (msg.obj instanceof RecordTable)
                        handleAvailableFunds((RecordTable) msg.obj);
                } else if (msg.arg1 == 254) {
                    if (msg.obj instanceof RecordTable)
                        parseBankRows((RecordTable) msg.obj);
                }
                break;

            case 102:
                // For what 102, only a String reply to request 43 whose text contains "流水号"
                // triggers a new record query, posted on the handler to run 2000 ms later.
                if (msg.arg1 == 43 && msg.obj instanceof String && ((String) msg.obj).contains("流水号")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryTransferResult();
                        }
                    }, 2000);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Walks every row and, for each configured fund-table column, appends that cell to descList.
     * For example, 2 rows and 3 configured columns give 6 entries, ordered row by row.
     */
    private void parseQueryRows(RecordTable packet) {
        packet.moveToFirst();
        int rows = packet.getRowCount();
        DebugLog.logError(TAG, rows + "---------------------");

        descList = new ArrayList<>();
        valueList = new ArrayList<>();

        // Rebuilds columnIndexes from the config on every call before the rows are read.
        initScreenSize();

        for (int r = 0; r < rows; r++) {
            packet.moveToRow(r);

            for (int c = 0; c < columnIndexes.size(); c++) {
                String value1 = packet.getString(columnIndexes.get(c));
                descList.add(value1);
            }
        }

        // The flag is cleared after one parse, so later available-funds replies only update the
        // amount field until it is set again.
        isQuery = false;
    }

    // 读取资金表的列配置
    private void initScreenSize() {
        // Reads cn entries c1..cN from "opt_银衍资金表". Each entry is split on ',' with field 3
        // holding the column key, parsed from its ':'-split part 1. For example, cn = 2 reads keys
        // "c1" and "c2".
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        // A missing cn yields 0, which leaves columnIndexes empty and makes parseQueryRows append
        // nothing.
        int cn = tradeCfg.getInt("opt_银衍资金表", "cn", 0);

        columnIndexes = new ArrayList<>();
        ArrayList<String> strlist = new ArrayList<>();
        for (int i = 0; i < cn; i++) {
            String keystr = "c" + (i + 1);
            String value = tradeCfg.getValue("opt_银衍资金表", keystr, "");
            // Field 1 of each entry is kept in strlist, which is local to this method.
            String strZhYe = QuoteFormatUtils.extractField(value, 1, ',');
            String filedStr = QuoteFormatUtils.extractField(value, 3, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(filedStr, 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey);
            columnIndexes.add(filedKey);
            strlist.add(strZhYe);
        }
    }

    /**
     * Each row supplies three description/value pairs from columns 20 to 25. For example, 2 rows
     * give 6 descriptions and 6 values, in matching order.
     */
    private void parseBankRows(RecordTable packet) {
        packet.moveToFirst();
        int rows = packet.getRowCount();
        DebugLog.logError(TAG, rows + "---------------------");

        descList = new ArrayList<>();
        valueList = new ArrayList<>();
        for (int r = 0; r < rows; r++) {
            packet.moveToRow(r);

            String des_1 = packet.getString(20);
            String value_1 = packet.getString(21);
            String des_2 = packet.getString(22);
            String value_2 = packet.getString(23);
            String des_3 = packet.getString(24);
            String value_3 = packet.getString(25);

            descList.add(des_1);
            descList.add(des_2);
            descList.add(des_3);

            valueList.add(value_1);
            valueList.add(value_2);
            valueList.add(value_3);

            DebugLog.logError(TAG, " des1:" + des_1 + " des2:" + des_2 + " des3:" + des_3);
            DebugLog.logError(TAG, " value1:" + value_1 + " value2:" + value_2 + " value3:" + value_3);
        }
    }

    // 资金流水
    private void openMoneyInfo() {
        Intent mIntent;
        mIntent = new Intent(BankTransferActivity.this,
                MoneyInfoActivity.class);
        startActivity(mIntent);
    }

    /**
     * Appends one BankDataInfo per reply row, reading the code from column 20, the name from 21,
     * the account from 22, the currency from 6 and the currency name from 15.
     */
    private void parseBankList(RecordTable response) {
        response.moveToFirst();
        int rows = response.getRowCount();
        String bzName; //币种名称

        for (int i = 0; i < rows; i++) {
            response.moveToRow(i);
            BankDataInfo bank = new BankDataInfo();
            // These assignments overwrite the shared selection on each row, but the block after
            // the loop resets it to the first bank.
            bankAccount = response.getString(22);    // 银行账号
            String yhname = response.getString(21);  // 银行名称
            bankCode = response.getString(20);       // 银行代码
            currencyType = response.getInt(6);       // 币种
            bzName = response.getString(15);
            DebugLog.logError(TAG, "//" + yhname);
            DebugLog.logError(TAG, "yhbm:" + bankCode);
            DebugLog.logError(TAG, "bz" + currencyType);
            DebugLog.logError(TAG, "bzname" + bzName);

            bank.bankName = yhname;
            bank.bankCode = bankCode;
            bank.currency = currencyType;
            bank.bankAccount = bankAccount;
            bankList.add(bank);
        }
        // The first bank becomes the default selection and its name is shown. With zero rows the
        // selection fields keep their earlier values.
        if (bankList.size() > 0) {
            showBankName(bankList.get(0).bankName);
            bankCode = bankList.get(0).bankCode;
            bankAccount = bankList.get(0).bankAccount;
            currencyType = bankList.get(0).currency;
        }
    }

    // 显示银行名称
    private void showBankName(String yh_name) {
        bankNameText.setText(yh_name);
        // One fixed icon is shown for every bank name.
        bankIcon.setBackgroundResource(AppResources.DrawableIconResources.login_icon);
    }

    /**
     * Same parsing as the other column loaders: cn entries c1..cN, field 3 split on ',' then part
     * 1 split on ':', as an int column key. Repeated calls append to the list rather than replace
     * it.
     */
    private void loadBankColumns() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        int cn = tradeCfg.getInt("opt_银衍转账", "cn", 0);
        for (int i = 0; i < cn; i++) {
            String keystr = "c" + (i + 1);
            String value = tradeCfg.getValue("opt_银衍转账", keystr, "");
            String filedStr = QuoteFormatUtils.extractField(value, 3, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(filedStr, 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey);
            bankFuncKeys.add(filedKey);
        }
    }

    /**
     * Fills securityFuncKeys from the "tra_银证转账" section; handleQueryRecords reads it in the
     * non-bank mode.
     */
    private void loadSecurityColumns() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        int cn = tradeCfg.getInt("tra_银证转账", "cn", 0);
        for (int i = 0; i < cn; i++) {
            String keystr = "c" + (i + 1);
            String value = tradeCfg.getValue("tra_银证转账", keystr, "");
            String filedStr = QuoteFormatUtils.extractField(value, 3, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(filedStr, 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey);
            securityFuncKeys.add(filedKey);
        }
    }


    /**
     * Fills fundFuncKeys from the "f_303" section; the balance and serial-number handlers read
     * positions 0 and 6 from it.
     */
    private void loadFundColumns() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        int cn = tradeCfg.getInt("f_303", "cn", 0);
        for (int i = 0; i < cn; i++) {
            String keystr = "c" + (i + 1);
            String value = tradeCfg.getValue("f_303", keystr, "");
            String filedStr = QuoteFormatUtils.extractField(value, 3, ',');
            int filedKey = QuoteFormatUtils.parseFieldInt(filedStr, 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + filedKey);
            fundFuncKeys.add(filedKey);
        }
    }

    // 加载银衍转账功能选项
    private void loadBankFunctions() {
        // Scans func1..funcN in "opt_银衍转账", where each entry's comma fields 1 and 2 give a main
        // and child function code. Only pairs 146/40 and 146/217 send a request, so an entry
        // listed twice sends its request twice.
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        int funcnum = tradeCfg.getInt("opt_银衍转账", "funcnum", 0);

        for (int i = 0; i < funcnum; i++) {
            String keystr = "func" + (i + 1);
            String func = tradeCfg.getValue("opt_银衍转账", keystr, "");
            int mainFunc = QuoteFormatUtils.parseFieldInt(func, 1, ',');
            int childFunc = QuoteFormatUtils.parseFieldInt(func, 2, ',');
            DebugLog.logInfo(TAG, "mainType:" + mainFunc + " childType:" + childFunc);
            // 146/40 requests the bank list, whose reply comes back as arg1 40; 146/217 requests
            // the transferable amount, whose reply comes back as arg1 217.
            if (mainFunc == 146 && childFunc == 40) {
                requestBankBalanceQq();
            }
            if (mainFunc == 146 && childFunc == 217) {
                requestStockTransferQq();
            }
        }
    }

    // 加载银证转账功能选项
    private void loadSecurityFunctions() {
        // Same scan over "tra_银证转账", where 146/2 requests the transferable amount instead of
        // 146/217; a funcnum of 0 sends nothing.
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        int funcnum = tradeCfg.getInt("tra_银证转账", "funcnum", 0);

        for (int i = 0; i < funcnum; i++) {
            String keystr = "func" + (i + 1);
            String func = tradeCfg.getValue("tra_银证转账", keystr, "");
            int mainFunc = QuoteFormatUtils.parseFieldInt(func, 1, ',');
            int childFunc = QuoteFormatUtils.parseFieldInt(func, 2, ',');
            DebugLog.logInfo(TAG, "mainType:" + mainFunc + " childType:" + childFunc);
            if (mainFunc == 146 && childFunc == 40) {
                requestBankBalanceGp();
            }
            if (mainFunc == 146 && childFunc == 2) {
                requestStockTransferGp();
            }
        }
    }

    // 查询银证转账结果
    private void queryTransferResult() {
        if (tradeCfg == null)
            tradeCfg = app.getTradeCfg();
        // The single "func" entry of "f_303" decides whether record queries are sent at all; only
        // 146/44 sends one. This method is also called after a transfer serial number arrives and
        // after the delayed retry.
        String func = tradeCfg.getValue("f_303", "func", "");

        int mainFunc = QuoteFormatUtils.parseFieldInt(func, 1, ',');
        int childFunc = QuoteFormatUtils.parseFieldInt(func, 2, ',');
        DebugLog.logInfo(TAG, "mainType:" + mainFunc + " childType:" + childFunc);
        // The mode picks the qq or gp account and network object; the reply returns as arg1 44.
        if (mainFunc == 146 && childFunc == 44) {
            if (isBank) {
                queryStockAccountQq();
            } else {
                queryStockAccountGp();
            }
        }
    }

    // 查询可转金额
    private void handleAvailableFunds(RecordTable response) {
        // Reads the transferable amount from column 20 of the first row into a read-only field.
        response.moveToFirst();
        String kzj = response.getString(20);
        DebugLog.logError(TAG, "kqzj:" + kzj);
        etAvailable.setEnabled(false);
        etAvailable.setText(kzj);
        if (isQuery) {
            parseQueryRows(response);
        }
    }


    // 显示查询到的余额
    private void handleTransferSuccess(RecordTable response) {
        // Needs fundFuncKeys to hold at least seven keys, because position 0 holds the serial
        // column and position 6 the balance column; fewer keys throw IndexOutOfBoundsException.
        response.moveToFirst();
        String liushuihao = response.getString(fundFuncKeys.get(0));
        String ye = response.getString(fundFuncKeys.get(6));    // 余额
        // Shows the balance text in place of the query button; nothing here switches back.
        showBalanceButton(false);
        balanceText.setText(ye);

        DebugLog.logError(TAG, "liushuihao:" + liushuihao + ";ye:" + ye);
    }

    // 转账操作返回的流水号
    private void handleSerialNo(RecordTable response) {
        // Reads the serial number via fundFuncKeys position 0. An empty value shows a bank-error
        // toast; a non-empty one is shown and then triggers a fresh record query.
        response.moveToFirst();
        String liushuihao = response.getString(fundFuncKeys.get(0));
        if ("".equals(liushuihao)) {
            showToast("银行信息错误");
        } else {
            DebugLog.logError(TAG, "liushuihao:" + liushuihao);
            showToast("流水号：" + liushuihao);
        }
        if (!TextUtils.isEmpty(liushuihao))
            queryTransferResult();
    }

    // 处理查询记录返回信息
    private void handleQueryRecords(RecordTable response) {
        // Clears and refills the shared queryResults with one ClientInfo per reply row and then
        // passes the list to the fragment.
        response.moveToFirst();
        queryResults.clear();
        int rows = response.getRowCount();
        int i;
        for (i = 0; i < rows; i++) {
            response.moveToRow(i);
            ClientInfo clientBean = new ClientInfo();
            String gdzh, khxm, khsfzh, dh, dz;

            // Both modes read the same five positions (account, name, ID number, phone, address)
            // from different key lists, so each list needs at least five keys.
            if (isBank) {
                gdzh = response.getString(bankFuncKeys.get(0));
                khxm = response.getString(bankFuncKeys.get(1));
                khsfzh = response.getString(bankFuncKeys.get(2));
                dh = response.getString(bankFuncKeys.get(3));
                dz = response.getString(bankFuncKeys.get(4));
                clientBean.phone = dh;
            } else {
                gdzh = response.getString(securityFuncKeys.get(0));
                khxm = response.getString(securityFuncKeys.get(1));
                khsfzh = response.getString(securityFuncKeys.get(2));
                dh = response.getString(securityFuncKeys.get(3));
                dz = response.getString(securityFuncKeys.get(4));
                clientBean.phone = dh;
            }
            clientBean.title = gdzh;
            clientBean.clientName = khxm;
            clientBean.idNumber = khsfzh;
            clientBean.address = dz;

            queryResults.add(clientBean);
        }

        queryFragment.setData(queryResults);
    }

    @Override
    public void onClick(View v) {
        // The dialog codes are 0 for the balance query, 1 for bank-to-account and 2 for
        // account-to-bank; the transfer buttons refuse to open it while the amount is blank.
        int id = v.getId();
        if (id == AppResources.ViewIdResources.tv_back)  /*返回*/ {
            finish();
        } else if (id == AppResources.ViewIdResources.btn_beak_cx)  /*查询余额*/ {
            showPasswordDialog(0);
        } else if (id == AppResources.ViewIdResources.btn_beak_yhtoping)  /*银行转衍生品*/ {
            if (TextUtils.isEmpty(etTransferAmount.getText().toString().trim())) {
                showToast("请输入转账金额！");
                return;
            }
            //输入银行密码-弹窗
            showPasswordDialog(1);
        } else if (id == AppResources.ViewIdResources.btn_beak_pingtoyh)  /*衍生品转银行*/ {
            if (TextUtils.isEmpty(etTransferAmount.getText().toString().trim())) {
                showToast("请输入转账金额！");
                return;
            }
            //输入资金密码-弹窗
            showPasswordDialog(2);
        } else if (id == AppResources.ViewIdResources.rl_beak_yh)  /*点击选择银行*/ {
            //打开银行选择界面
            if (bankList.size() > 0) {
                // The picker opens only when banks have been loaded; its result comes back to
                // onActivityResult with request code 0.
                Intent intent = new Intent(BankTransferActivity.this,
                        BankNameActivity.class);

                Bundle mBundle = new Bundle();
                // The field is declared as a List but holds an ArrayList, so this cast succeeds
                // and the list can go in as Serializable.
                mBundle.putSerializable("Bank_Lst", (ArrayList<BankDataInfo>) bankList);
                intent.putExtras(mBundle);
                startActivityForResult(intent, 0);
            }
        } else if (id == AppResources.ViewIdResources.btn_beak_xxcx)  /*信息查询*/ {
            //打开资金信息界面
            openMoneyInfo();
        }

    }

    // 查询余额、转账时输入密码
    private void showPasswordDialog(final int button) {
        // Builds and shows the dialog first; the views are then looked up in the inflated layout,
        // and their text depends on the button code.
        View dialogView = LayoutInflater.from(BankTransferActivity.this).inflate(
                AppResources.LayoutResources.ql_bank_dialog, new LinearLayout(BankTransferActivity.this), false);

        final AlertDialog dialog = new AlertDialog.Builder(BankTransferActivity.this, AppResources.StyleResources.dialog).setView(dialogView).create();
        dialog.show();

        TextView title = (TextView) dialogView.findViewById(AppResources.ViewIdResources.tv_toast_title);       // 标题
        final EditText passwordText = (EditText) dialogView.findViewById(AppResources.ViewIdResources.tv_toast_message);  // 密码输入框
        Button positiveButton = (Button) dialogView.findViewById(AppResources.ViewIdResources.btn_toast_ok);    // 确定
        Button negativeButton = (Button) dialogView.findViewById(AppResources.ViewIdResources.btn_toast_no);    // 取消

        switch (button) {
            case 0: // 查询余额
                title.setText("请输入密码");
                passwordText.setHint("请输入密码");
                break;
            case 1: // 银行转入
                title.setText("请输入银行密码");
                passwordText.setHint("请输入银行密码");
                break;
            case 2: // 转出到银行
                title.setText("请输入资金密码");
                passwordText.setHint("请输入资金密码");
                break;
        }

        //按下确认按钮
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stores the trimmed password in the shared field, which the request methods read.
                // An empty password keeps the dialog open with a toast.
                password = passwordText.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码！");
                    return;
                } else {
                    dialog.dismiss();
                    showLoading("请求数据,请稍后...");

                    // Mode and button code choose the request. Transfers pass direction 1 for
                    // bank-to-account and 0 for account-to-bank.
                    if (isBank) {
                        switch (button) {
                            case 0: // 查询余额
                                transferBankToStockQq();
                                break;
                            case 1: // 银转衍
                                submitSecurityTransferQq(1);
                                break;
                            case 2: // 衍转银
                                submitSecurityTransferQq(0);
                                break;
                        }
                    } else {
                        switch (button) {
                            case 0: // 查询余额
                                transferBankToStockGp();
                                break;
                            case 1: // 银转证
                                submitSecurityTransferGp(1);
                                break;
                            case 2: // 证转银
                                submitSecurityTransferGp(0);
                                break;
                        }
                    }
                }
            }
        });

        //按下取消按钮
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();

            }
        });
    }

    // 查询银行信息
    private void requestBankBalanceQq() {
        // Each request first points the network object's handler at this activity so the reply
        // reaches onHandleMessage.
        app.mTradeqqNet.setHandler(handler);
        BankDataInfo bank = new BankDataInfo();
        // Fund account and trade password go into token and sessionId; an empty bank code is sent
        // for the list query.
        bank.token = app.qqAccountInfo.basicInfo.fundAccount;
        bank.sessionId = app.qqAccountInfo.basicInfo.tradePassword;
        bank.bankCode = "";
        app.mTradeqqNet.queryBankList(bank);
    }

    // 查询银行信息(传统版)
    private void requestBankBalanceGp() {
        app.mTradegpNet.setHandler(handler);
        BankDataInfo bank = new BankDataInfo();
        bank.token = app.gpAccountInfo.basicInfo.fundAccount;
        bank.sessionId = app.gpAccountInfo.basicInfo.tradePassword;
        bank.bankCode = "";
        app.mTradegpNet.queryBankList(bank);
    }

    // 查询可转金额
    private void requestStockTransferQq() {
        // Qq mode sends a TradeRequestBase through requestAccount; its reply is expected as arg1
        // 217.
        app.mTradeqqNet.setHandler(handler);
        TradeRequestBase requestBase = new TradeRequestBase();
        requestBase.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        requestBase.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestAccount(requestBase);
    }

    // 查询可转金额(传统版)
    private void requestStockTransferGp() {
        // Gp mode sends an AuthBase with argument 1 to queryAccount; its reply is routed as arg1
        // 2.
        app.mTradegpNet.setHandler(handler);
        AuthBase authBase = new AuthBase();
        authBase.token = app.gpAccountInfo.basicInfo.fundAccount;
        authBase.sessionId = app.gpAccountInfo.basicInfo.tradePassword;

        app.mTradegpNet.queryAccount(authBase, 1);
    }

    // 查询银行余额
    private void transferBankToStockQq() {
        // Sends a bank balance query for the selected bank; the reply, arg1 43, is shown by
        // handleTransferSuccess.
        app.mTradeqqNet.setHandler(handler);
        BankDataInfo bank = new BankDataInfo();
        bank.token = app.qqAccountInfo.basicInfo.fundAccount;
        bank.sessionId = app.qqAccountInfo.basicInfo.tradePassword;
        bank.bankCode = bankCode;
        bank.bankAccount = bankAccount;
        // The one dialog password fills both the bank and the fund password fields in qq mode.
        bank.bankPassword = password;
        bank.fundPassword = password;
        bank.currency = currencyType;

        DebugLog.logError("查询银行余额--yhbm:", bankCode + "");
        app.mTradeqqNet.queryBankBalance(bank);
    }

    // 查询银行余额(传统版)
    private void transferBankToStockGp() {
        // Same balance query in gp mode, where only the bank password field is set.
        app.mTradegpNet.setHandler(handler);
        BankDataInfo bank = new BankDataInfo();
        bank.token = app.gpAccountInfo.basicInfo.fundAccount;
        bank.sessionId = app.gpAccountInfo.basicInfo.tradePassword;
        bank.bankCode = bankCode;
        bank.bankAccount = bankAccount;
        bank.bankPassword = password;
        bank.currency = currencyType;

        DebugLog.logError("查询银行余额--yhbm:", bankCode + "");
        app.mTradegpNet.queryBankBalance(bank);
    }

    // 查询转账记录
    private void queryStockAccountQq() {
        // Record queries carry only the account credentials; the reply fills the fragment through
        // handleQueryRecords.
        app.mTradeqqNet.setHandler(handler);
        BankDataInfo bank = new BankDataInfo();
        bank.token = app.qqAccountInfo.basicInfo.fundAccount;
        bank.sessionId = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.queryTransferRecords(bank);
    }

    // 查询转账记录(传统版)
    private void queryStockAccountGp() {
        app.mTradegpNet.setHandler(handler);
        BankDataInfo bank = new BankDataInfo();
        bank.token = app.gpAccountInfo.basicInfo.fundAccount;
        bank.sessionId = app.gpAccountInfo.basicInfo.tradePassword;
        app.mTradegpNet.queryTransferRecords(bank);
    }

    // 银行与账户互转
    private void submitSecurityTransferQq(int type) {

        // Builds a transfer for the selected bank with the typed amount and the given direction;
        // the serial-number reply comes back as arg1 41.
        app.mTradeqqNet.setHandler(handler);
        BankDataInfo bank = new BankDataInfo();
        bank.token = app.qqAccountInfo.basicInfo.fundAccount;
        bank.sessionId = app.qqAccountInfo.basicInfo.tradePassword;

        bank.bankCode = bankCode;
        bank.fundPassword = password;

        bank.bankAccount = bankAccount;
        bank.bankPassword = password;

        bank.currency = currencyType;
        // The amount is sent as the trimmed text, without numeric parsing; the button handler has
        // already rejected a blank amount.
        bank.amount = etTransferAmount.getText().toString().trim();
        bank.direction = type; // 1 银行转入，0 转出到银行
        DebugLog.logError(TAG, "证券银行互转: 资金账号： " + bank.token
                + "银行账号：" + bank.bankAccount);

        DebugLog.logError(TAG, "证券银行互转： 银行编码 :" + bank.bankCode + " 币种 " + currencyType + "划转方向" + type);
        app.mTradeqqNet.transferFunds(bank);
    }

    // 银行与账户互转(传统版)
    private void submitSecurityTransferGp(int type) {
        // Gp version of the transfer, filled the same way but sent through mTradegpNet.
        app.mTradegpNet.setHandler(handler);
        BankDataInfo bank = new BankDataInfo();
        bank.token = app.gpAccountInfo.basicInfo.fundAccount;
        bank.sessionId = app.gpAccountInfo.basicInfo.tradePassword;

        bank.bankCode = bankCode;
        bank.fundPassword = password;

        bank.bankAccount = bankAccount;
        bank.bankPassword = password;

        bank.currency = currencyType;
        bank.amount = etTransferAmount.getText().toString().trim();
        bank.direction = type; // 1 银行转入，0 转出到银行
        DebugLog.logError("证券银行互转-zjzh:", "" + bank.token);
        DebugLog.logError("证券银行互转-yhbm:", bankCode + "" + currencyType);

        app.mTradegpNet.transferFunds(bank);
    }

    // 获取银行名称回调

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only the bank picker's request code 0 is handled. The name is shown, then every bank
        // with a matching name is checked, so the last match sets the code, currency and account.
        // With no match, the earlier selection stays.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String yh = data.getStringExtra("Bank_Name");
            switch (requestCode) {
                case 0:
                    showBankName(yh);
                    for (int i = 0; i < bankList.size(); i++) {
                        if (yh.equals(bankList.get(i).bankName)) {
                            bankCode = bankList.get(i).bankCode;
                            currencyType = bankList.get(i).currency;
                            bankAccount = bankList.get(i).bankAccount;
                        }
                    }
                    break;
            }
        }
    }

}

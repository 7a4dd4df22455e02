/*
 * Runs a screen for moving money between a bank account and a derivatives fund account. On load it
 * reads column-key tables from the trade config, sends the bank-list, fund-account and follow-up
 * query requests that the config turns on, and embeds a BankQueryFragment that shows client
 * records. Requests go out through app.mTradeqqNet, and replies come back as TradeEvent posts.
 * onEvent sends each RecordTable reply by its sub-code to a handler that fills views or shared
 * fields. bankCode, currency and bankAccount hold the selected bank: they start from the first
 * bank-list row and change when BankNameActivity returns a name. Balance queries and transfers
 * each open a password dialog first, keep the entry in password, and then build their request from
 * these fields.
 */
package com.sellalia.qqtrade.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StyleResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.BankNameActivity;
import com.sellalia.activity.MoneyInfoActivity;
import com.sellalia.bean.BankDataInfo;
import com.sellalia.bean.ClientInfo;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.event.TradeEvent;
import com.sellalia.fragment.BankQueryFragment;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BankYanTransferFragment extends BaseLazyFragment implements View.OnClickListener {


    private static final String TAG = BankYanTransferFragment.class.getSimpleName();

    private TextView tv_title;

    private ImageView iv_ic;

    private TextView tv_yh;

    /**
     * Shows the value from column 20 of a fund reply; handleFundBalance disables it so the user
     * cannot edit it.
     */
    private EditText et_kcczj;

    /**
     * Transfer amount entered by the user; it is sent as trimmed text without parsing, and a blank
     * value stops either transfer button before the dialog opens.
     */
    private EditText et_zzje;

    private Button btn_yhtoping;

    private Button btn_pingtoyh;

    /**
     * btn_cx and btn_cx_text share one slot: setQueryButtonVisible shows exactly one of them, and
     * btn_cx_text later displays the queried bank balance.
     */
    private TextView btn_cx;
    private TextView btn_cx_text;

    private TextView btn_xxcx;

    /**
     * Child view for client records; it receives the same clientInfos list at creation and again
     * through setData.
     */
    private BankQueryFragment fragment;

    private RelativeLayout rl_yh;


    /**
     * Filled by handleBankList, which appends one entry per row; nothing here clears it, and it
     * also backs the bank picker and onActivityResult's lookup by name.
     */
    private final List<BankDataInfo> list = new ArrayList<>();
    //银行名称
    private String[] bank_name = new String[]{"北京", "工商银行",
            "光大银行", "华夏", "建设银行", "交通", "民生", "农业银行", "浦发", "兴业", "邮政",
            "招商", "中国银行", "中信"};

    /**
     * Holds 14 drawable ids, the same count as bank_name.
     */
    private int[] bank_logo = new int[]{DrawableIconResources.logo1, DrawableIconResources.logo2, DrawableIconResources.logo3, DrawableIconResources.logo4,
            DrawableIconResources.logo5, DrawableIconResources.logo6, DrawableIconResources.logo7, DrawableIconResources.logo8, DrawableIconResources.logo9,
            DrawableIconResources.logo10, DrawableIconResources.logo11, DrawableIconResources.logo12, DrawableIconResources.logo13, DrawableIconResources.logo14};


    /**
     * values and descriptions are replaced with new lists by parseBankRecords and
     * handleBalanceRecords; in parseBankRecords they stay index-aligned name/value pairs.
     */
    private ArrayList<String> values;
    private ArrayList<String> descriptions;
    /**
     * Rebuilt from scratch by each loadBalanceFieldKeys call, unlike the three key lists below,
     * which only append.
     */
    private ArrayList<Integer> balanceFieldKeys;
    /**
     * This same list object is given to BankQueryFragment; handleClientInfos clears and refills it
     * in place, then passes it on again.
     */
    private final List<ClientInfo> clientInfos = new ArrayList<>();
    /**
     * handleClientInfos reads indices 0 to 4, so the config section needs at least five entries.
     */
    private final List<Integer> transferFieldKeys = new ArrayList<>();
    private final List<Integer> securitiesFieldKeys = new ArrayList<>();
    /**
     * handleBankBalanceResult reads indices 0 and 6, and handleTransferResult reads index 0, so at
     * least seven entries are needed for a balance reply.
     */
    private final List<Integer> queryFieldKeys = new ArrayList<>();
    /**
     * Fetched lazily from app.getTradeCfg() by whichever loader runs first, then reused.
     */
    private IniFileReader tradeConfig = null;

    /**
     * The selected bank, copied from a list entry; queryBankBalance and transferFunds read these.
     */
    private String bankCode;
    private int currency;
    private String bankAccount;
    /**
     * Last password confirmed in the dialog; both the balance query and transfers read it from
     * here.
     */
    private String password;

    /**
     * Lets handleFundBalance also run handleBalanceRecords on a fund reply; that call resets it to
     * false.
     */
    private boolean awaitingBalanceRecords = false;

    @Override
    public int getLayoutId() {
        return LayoutResources.ql_fragment_bank_yan;
    }

    @Override
    public void initViews() {

        tv_title = (TextView) rootView.findViewById(ViewIdResources.tv_title);
        iv_ic = (ImageView) rootView.findViewById(ViewIdResources.iv_beak_ic);
        tv_yh = (TextView) rootView.findViewById(ViewIdResources.tv_beak_yh);
        et_kcczj = (EditText) rootView.findViewById(ViewIdResources.et_beak_kzczj);
        et_zzje = (EditText) rootView.findViewById(ViewIdResources.et_beak_zzje);
        btn_cx = (TextView) rootView.findViewById(ViewIdResources.btn_beak_cx);
        btn_xxcx = (TextView) rootView.findViewById(ViewIdResources.btn_beak_xxcx);
        btn_yhtoping = (Button) rootView.findViewById(ViewIdResources.btn_beak_yhtoping);
        btn_pingtoyh = (Button) rootView.findViewById(ViewIdResources.btn_beak_pingtoyh);
        rl_yh = (RelativeLayout) rootView.findViewById(ViewIdResources.rl_beak_yh);
        btn_cx_text = (TextView) rootView.findViewById(ViewIdResources.btn_beak_cx_text);
    }

    @Override
    public void loadData() {

        initPage();
    }

    @Override
    public void onVisibleToUser() {


    }


    /**
     * The key lists are loaded before any request goes out, because the reply handlers index into
     * them. The progress indicator shown here is removed by the first event onEvent accepts.
     */
    private void initPage() {
        loadTransferFieldKeys();
        loadSecuritiesFieldKeys();
        loadQueryFieldKeys();
        btn_yhtoping.setText("银行转衍生品");
        btn_pingtoyh.setText("衍生品转银行");
        tv_title.setText("银衍转账");
        setQueryButtonVisible(true);
        showProgress("请求数据,请稍后...");
        checkFunctionMenus();
        checkQueryFunction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isBank", true);
        // BankQueryFragment gets clientInfos while it is still empty; the rows arrive later
        // through handleClientInfos.
        fragment = BankQueryFragment.newInstance(bundle, clientInfos);
        // Replaces any fragment already in the fl_beak_query container.
        getChildFragmentManager().beginTransaction().replace(ViewIdResources.fl_beak_query, fragment).commit();
        bindClickListeners();

    }

    /**
     * true shows the tappable query button; false shows the text view that carries the balance.
     */
    private void setQueryButtonVisible(boolean isButton) {
        if (isButton) {
            btn_cx_text.setVisibility(View.GONE);
            btn_cx.setVisibility(View.VISIBLE);
        } else {
            btn_cx_text.setVisibility(View.VISIBLE);
            btn_cx.setVisibility(View.GONE);

        }
    }

    /**
     * Listeners are bound after the page setup, so taps are handled only once the child fragment
     * and the requests are in place.
     */
    private void bindClickListeners() {
        rootView.findViewById(ViewIdResources.tv_back).setOnClickListener(this);
        btn_cx.setOnClickListener(this);
        btn_yhtoping.setOnClickListener(this);
        btn_pingtoyh.setOnClickListener(this);
        rl_yh.setOnClickListener(this);
        btn_xxcx.setOnClickListener(this);
    }

    /**
     * Events are dropped while uiVisible is false. Every accepted event hides the progress
     * indicator, and only type 1 is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//成员函数可以是任意名称
    public void onEvent(TradeEvent tradeEvent) {
        if (!uiVisible)
            return;

        int type = tradeEvent.getType();
        int result1 = tradeEvent.getWhat();
        int result2 = tradeEvent.getArg1();
        Object data = tradeEvent.getData();

        dismissProgress();
        DebugLog.logInfo(TAG, "onEvent--->" + "type:" + type + "--->[" + result1 + "," + result2 + "]");
        // Code 100 carries a RecordTable routed by sub-code. Code 102 and other codes carry a
        // String message.
        if (type == 1) {
            // what picks the reply kind and arg1 the sub-code; a RecordTable of the wrong type for
            // its sub-code is ignored.
            switch (result1) {
                case 100:
                    if (result2 == 40) {
                        if (data instanceof RecordTable) {
                            handleBankList((RecordTable) data);//获取银行列表
                        }
                    } else if (result2 == 217) {// 查询资金账户
                        if (data instanceof RecordTable) {
                            handleFundBalance((RecordTable) data);
                        }
                    } else if (result2 == 43) {// 银行余额
                        if (data instanceof RecordTable) {
                            handleBankBalanceResult((RecordTable) data);
                        }
                    } else if (result2 == 41) {// 银证转账
                        if (data instanceof RecordTable) {
                            handleTransferResult((RecordTable) data);
                        }
                    } else if (result2 == 44) {
                        dismissProgress();
                        if (data instanceof RecordTable) {
                            handleClientInfos((RecordTable) data);
                        }
                    } else if (result2 == 2) {
                        if (data instanceof RecordTable) {
                            handleFundBalance((RecordTable) data);
                        }
                    } else if (result2 == 254) {
                        if (data instanceof RecordTable) {
                            parseBankRecords((RecordTable) data);
                        }
                    }
                    break;
                // For sub-code 43, a message that contains 流水号 also schedules checkQueryFunction
                // on a java.util.Timer after 2000 ms, which refreshes the data once the transfer
                // has a serial.
                case 102: {
                    if (result2 == 43) {
                        if (data instanceof String) {
                            showMessageDialog((String) data);
                            if (((String) data).contains("流水号")) {
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        checkQueryFunction();
                                    }
                                }, 2000);
                            }
                        }
                    }
                    // Messages with sub-code 212 show no dialog; any other String under code 102
                    // does.
                    if (data instanceof String && result2 != 212) {
                        showMessageDialog((String) data);
                    }
                    break;
                }
                default: {
                    if (data instanceof String) {
                        showMessageDialog((String) data);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Walks every row and reads each column in balanceFieldKeys into descriptions in row-major
     * order; for example, 2 rows and 3 keys give 6 entries. values is left as a new, empty list.
     */
    private void handleBalanceRecords(RecordTable responsePacket) {
        responsePacket.moveToFirst();
        int count = responsePacket.getRowCount();
        DebugLog.logError(TAG, count + "---------------------");
        descriptions = new ArrayList<>();
        values = new ArrayList<>();
        loadBalanceFieldKeys();

        for (int j = 0; j < count; ++j) {
            responsePacket.moveToRow(j);
            for (int j1 = 0; j1 < balanceFieldKeys.size(); ++j1) {
                String description = responsePacket.getString(balanceFieldKeys.get(j1));

                descriptions.add(description);

            }
        }
        awaitingBalanceRecords = false;
    }

    /**
     * Reads cn from section opt_银衍资金表, then entries c1 to c<cn>. From each entry it takes the name
     * from comma field 1 and the key as the int in colon part 1 of comma field 3. A missing cn
     * defaults to 0 and leaves the list empty.
     */
    private void loadBalanceFieldKeys() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int num = tradeConfig.getInt("opt_银衍资金表", "cn", 0);

        balanceFieldKeys = new ArrayList<>();
        ArrayList<String> fieldNames = new ArrayList<>();

        for (int i = 0; i < num; ++i) {
            String key = "c" + (i + 1);
            String value = tradeConfig.getValue("opt_银衍资金表", key, "");

            String filedName = QuoteFormatUtils.extractField(value, 1, ',');

            int fieldKeys = QuoteFormatUtils.parseFieldInt(
                    QuoteFormatUtils.extractField(value, 3, ','), 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + fieldKeys);
            balanceFieldKeys.add(fieldKeys);
            fieldNames.add(filedName);
        }
    }

    /**
     * Each row adds three name/value pairs from columns 20/21, 22/23 and 24/25. For example, 2
     * rows give 6 entries in each list, matched by index.
     */
    private void parseBankRecords(RecordTable responsePacket) {
        responsePacket.moveToFirst();
        int count = responsePacket.getRowCount();
        DebugLog.logError(TAG, count + "---------------------");
        descriptions = new ArrayList<>();
        values = new ArrayList<>();

        for (int j = 0; j < count; ++j) {
            responsePacket.moveToRow(j);
            String filedName = responsePacket.getString(20);
            String des = responsePacket.getString(21);
            String filedName1 = responsePacket.getString(22);
            String des1 = responsePacket.getString(23);
            String filedName2 = responsePacket.getString(24);
            String des2 = responsePacket.getString(25);
            descriptions.add(filedName);
            descriptions.add(filedName1);
            descriptions.add(filedName2);
            values.add(des);
            values.add(des1);
            values.add(des2);
            DebugLog.logError(TAG, " des1:" + filedName + " des2:" + filedName1 + " des3:" + filedName2);

            DebugLog.logError(TAG, " value1:" + des + " value2:" + des1 + " value3:" + des2);
        }
    }


    /**
     * 资金信息
     */
    private void openMoneyInfo() {
        // Opens MoneyInfoActivity with no extras.
        Intent i = new Intent(context, MoneyInfoActivity.class);


        startActivity(i);

    }


    /**
     * Each row becomes a BankDataInfo, with the code from column 20, the name from 21, the account
     * from 22 and the currency from int column 6; the currency name in column 15 is only logged.
     */
    private void handleBankList(RecordTable responsePacket) {
        // 解析数据
        responsePacket.moveToFirst();
        int count = responsePacket.getRowCount();
        for (int i = 0; i < count; i++) {
            responsePacket.moveToRow(i);
            BankDataInfo bankDataInfo = new BankDataInfo();
            //银行账号
            bankAccount = responsePacket.getString(22);

            String yhmc = responsePacket.getString(21);//银行名称
            bankCode = responsePacket.getString(20);//银行编码
            currency = responsePacket.getInt(6);//币种
            String bzname = responsePacket.getString(15);//币种名称
            DebugLog.logError(TAG, "//" + yhmc);
            DebugLog.logError(TAG, "yhbm:" + bankCode);
            DebugLog.logError(TAG, "bz" + currency);
            DebugLog.logError(TAG, "bzname" + bzname);
            bankDataInfo.bankName = yhmc;
            bankDataInfo.bankCode = bankCode;
            bankDataInfo.currency = currency;
            bankDataInfo.bankAccount = bankAccount;
            list.add(bankDataInfo);
        }
        // The first bank becomes the default selection. bankCode, currency and bankAccount are
        // reset from entry 0 because the loop above left them at the last row.
        if (list.size() > 0) {
            showBankName(list.get(0).bankName);
            bankCode = list.get(0).bankCode;//银行编码
            currency = list.get(0).currency;//币种
            bankAccount = list.get(0).bankAccount;//银行账号
        }

    }

    /**
     * Sets only the label; the icon is the same login_icon whichever bank is chosen.
     */
    private void showBankName(String s) {

        tv_yh.setText(s);
        iv_ic.setBackgroundResource(DrawableIconResources.login_icon
        );



    }

    /**
     * Appends one key per entry c1 to c<cn> of section opt_银衍转账, using the same field-3,
     * colon-part-1 parsing as loadBalanceFieldKeys. The list is never cleared, so each call adds
     * to it.
     */
    private void loadTransferFieldKeys() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int num = tradeConfig.getInt("opt_银衍转账", "cn", 0);


        for (int i = 0; i < num; ++i) {
            String key = "c" + (i + 1);
            String value = tradeConfig.getValue("opt_银衍转账", key, "");

            int fieldKeys = QuoteFormatUtils.parseFieldInt(
                    QuoteFormatUtils.extractField(value, 3, ','), 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + fieldKeys);

            transferFieldKeys.add(fieldKeys);


        }
    }

    /**
     * Same parsing for section tra_银证转账, appended into securitiesFieldKeys.
     */
    private void loadSecuritiesFieldKeys() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int num = tradeConfig.getInt("tra_银证转账", "cn", 0);


        for (int i = 0; i < num; ++i) {
            String key = "c" + (i + 1);
            String value = tradeConfig.getValue("tra_银证转账", key, "");

            int fieldKeys = QuoteFormatUtils.parseFieldInt(
                    QuoteFormatUtils.extractField(value, 3, ','), 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + fieldKeys);

            securitiesFieldKeys.add(fieldKeys);

        }
    }

    /**
     * Same parsing for section f_303. These keys locate the serial number and balance columns in
     * later replies.
     */
    private void loadQueryFieldKeys() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int num = tradeConfig.getInt("f_303", "cn", 0);


        for (int i = 0; i < num; ++i) {
            String key = "c" + (i + 1);
            String value = tradeConfig.getValue("f_303", key, "");

            int fieldKeys = QuoteFormatUtils.parseFieldInt(
                    QuoteFormatUtils.extractField(value, 3, ','), 1, ':');
            DebugLog.logInfo(TAG, "filedKey:" + fieldKeys);

            queryFieldKeys.add(fieldKeys);

        }
    }

    /**
     * Reads funcnum entries func1 to funcN from opt_银衍转账, each a comma pair of main and child
     * type. The pair (146, 40) sends the bank-list query and (146, 217) the fund-account query;
     * any other pair is ignored, and a pair listed twice sends twice.
     */
    private void checkFunctionMenus() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int num = tradeConfig.getInt("opt_银衍转账", "funcnum", 0);

        for (int i = 0; i < num; ++i) {
            String key = "func" + (i + 1);
            String value = tradeConfig.getValue("opt_银衍转账", key, "");

            int mainType = QuoteFormatUtils.parseFieldInt(value, 1, ',');
            int childType = QuoteFormatUtils.parseFieldInt(value, 2, ',');
            DebugLog.logInfo(TAG, "mainType:" + mainType + " childType:" + childType);
            if (mainType == 146
                    && childType == 40) {
                queryBankList();
            }
            if (mainType == 146
                    && childType == 217) {
                queryFundAccount();
            }
        }
    }

    /**
     * Uses the single func entry of section f_303; only the pair (146, 44) sends a request. It is
     * called at page load, after a transfer reply with a serial, and 2 s after a 102/43 message
     * that mentions 流水号.
     */
    private void checkQueryFunction() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        String queryFunction = tradeConfig.getValue("f_303", "func", "");

        int mainType = QuoteFormatUtils.parseFieldInt(queryFunction, 1, ',');
        int childType = QuoteFormatUtils.parseFieldInt(queryFunction, 2, ',');
        DebugLog.logInfo(TAG, "mainType:" + mainType + " childType:" + childType);
        if (mainType == 146
                && childType == 44) {
            // queryFundBalance sends queryTransferRecords.
            queryFundBalance();

        }

    }

    /**
     * Reads only the first row. Sub-codes 217 and 2 both land here.
     */
    private void handleFundBalance(RecordTable data) {
        data.moveToFirst();


        String kqzj = data.getString(20);
        DebugLog.logError(TAG, "kqzj:" + kqzj);
        et_kcczj.setEnabled(false);
        et_kcczj.setText(kqzj);
        if (awaitingBalanceRecords) {
            handleBalanceRecords(data);
        }
    }

    /**
     * The serial comes from the column at queryFieldKeys[0] and the balance from
     * queryFieldKeys[6]. Showing the balance hides the query button, so a new query needs the page
     * to be set up again.
     */
    private void handleBankBalanceResult(RecordTable responsePacket) {
        responsePacket.moveToFirst();

        String liushuihao = responsePacket.getString(queryFieldKeys.get(0));
        String ye = responsePacket.getString(queryFieldKeys.get(6));
        setQueryButtonVisible(false);
        btn_cx_text.setText(ye);
        DebugLog.logError(TAG, "liushuihao:" + liushuihao + ";ye:" + ye);
    }

    /**
     * An empty serial shows an error toast. A null serial skips that branch and is shown as text,
     * but the isEmpty check below keeps it from starting a refresh.
     */
    private void handleTransferResult(RecordTable responsePacket) {
        responsePacket.moveToFirst();

        String liushuihao = responsePacket.getString(queryFieldKeys.get(0));
        if ("".equals(liushuihao)) {
            showToast("银行信息错误");
        } else {
            DebugLog.logError(TAG, "liushuihao:" + liushuihao);

            showToast("流水号：" + liushuihao);

            if (!TextUtils.isEmpty(liushuihao)) {
                checkQueryFunction();
            }
        }
    }

    /**
     * Columns are mapped by key position into ClientInfo: key 0 to title, 1 to clientName, 2 to
     * idNumber, 3 to phone and 4 to address. The list is refilled in place, so the child
     * fragment's reference stays valid.
     */
    private void handleClientInfos(RecordTable responsePacket) {
        responsePacket.moveToFirst();
        clientInfos.clear();
        int count = responsePacket.getRowCount();

        for (int i = 0; i < count; i++) {
            responsePacket.moveToRow(i);

            ClientInfo clientInfo = new ClientInfo();
            String mainAccount = responsePacket.getString(transferFieldKeys.get(0));
            String account = responsePacket.getString(transferFieldKeys.get(1));
            String accountType = responsePacket.getString(transferFieldKeys.get(2));
            String accountTypeName = responsePacket.getString(transferFieldKeys.get(3));
            String market = responsePacket.getString(transferFieldKeys.get(4));

            clientInfo.phone = accountTypeName;
            clientInfo.title = mainAccount;
            clientInfo.clientName = account;
            clientInfo.idNumber = accountType;
            clientInfo.address = market;

            clientInfos.add(clientInfo);
        }

        fragment.setData(clientInfos);
    }


    /**
     * Dialog type 0 queries the bank balance, 1 is bank to derivatives and 2 is derivatives to
     * bank. The bank picker opens only once the bank list is non-empty, and its request code 0 is
     * what onActivityResult matches.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == ViewIdResources.tv_back) {
            getActivity().finish();

        } else if (i == ViewIdResources.btn_beak_cx) {
            //查询余额
            showPasswordDialog(0);

        } else if (i == ViewIdResources.btn_beak_yhtoping) {
            //银行到衍生品
            if (TextUtils.isEmpty(et_zzje.getText().toString().trim())) {
                showToast("请输入转账金额！");

            } else {
                showPasswordDialog(1);
            }


        } else if (i == ViewIdResources.btn_beak_pingtoyh) {
            //衍生品到银行
            if (TextUtils.isEmpty(et_zzje.getText().toString().trim())) {
                showToast("请输入转账金额！");

            } else {
                showPasswordDialog(2);
            }

        } else if (i == ViewIdResources.rl_beak_yh) {
            if (list.size() > 0) {
                Intent intent = new Intent(context, BankNameActivity.class);
                Bundle bundle = new Bundle();
                // list was created as an ArrayList, so the cast holds.
                bundle.putSerializable("Bank_Lst", (ArrayList<BankDataInfo>) list);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }

        } else if (i == ViewIdResources.btn_beak_xxcx) {
            //信息查询
            openMoneyInfo();
        }
    }

    /**
     * type sets the dialog title and hint and, on confirm, the action. Type 0 runs
     * queryBankBalance, type 1 runs transferFunds(1) and type 2 runs transferFunds(0). A blank
     * password keeps the dialog open and shows a toast.
     */
    private void showPasswordDialog(final int type) {
        // Inflates against a temporary LinearLayout without attaching, so the root's layout params
        // resolve and the dialog still owns the view.
        View dialogView = LayoutInflater.from(context).inflate(LayoutResources.ql_bank_dialog, new LinearLayout(context), false);

        final AlertDialog dialog = new AlertDialog.Builder(context, StyleResources.dialog).setView(dialogView).create();
        dialog.show();

        TextView tv_title = (TextView) dialogView.findViewById(ViewIdResources.tv_toast_title);

        final EditText et_password = (EditText) dialogView.findViewById(ViewIdResources.tv_toast_message);
        Button btn_ok = (Button) dialogView.findViewById(ViewIdResources.btn_toast_ok);
        Button btn_no = (Button) dialogView.findViewById(ViewIdResources.btn_toast_no);

        switch (type) {
            case 0:
                tv_title.setText("请输入密码");
                et_password.setHint("请输入密码");
                break;
            case 1:
                tv_title.setText("请输入银行密码");
                et_password.setHint("请输入银行密码");
                break;
            case 2:
                tv_title.setText("请输入资金密码");
                et_password.setHint("请输入资金密码");
                break;
            default:
                break;

        }


        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the field because the request methods read password, not the dialog.
                password = et_password.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码！");

                } else {
                    dialog.dismiss();

                    // Shown before the request; the next accepted event in onEvent dismisses it.
                    showProgress("请求数据,请稍后...");
                    switch (type) {
                        case 0:
                            queryBankBalance();
                            break;
                        case 1:
                            transferFunds(1);
                            break;
                        case 2:
                            transferFunds(0);
                            break;
                        default:
                            break;

                    }

                }
            }
        });
    }


    /**
     * Each request here sets token from the account's fundAccount and sessionId from its
     * tradePassword, and clears the net handler before sending.
     */
    private void queryBankList() {// 查询银行列表
        app.mTradeqqNet.setHandler((Handler) null);
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.token = app.qqAccountInfo.basicInfo.fundAccount;
        bankDataInfo.sessionId = app.qqAccountInfo.basicInfo.tradePassword;
        bankDataInfo.bankCode = "";
        app.mTradeqqNet.queryBankList(bankDataInfo);
    }

    private void queryFundAccount() {// 查询资金账号
        app.mTradeqqNet.setHandler((Handler) null);
        TradeRequestBase tradeRequestBase = new TradeRequestBase();
        tradeRequestBase.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        tradeRequestBase.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.requestAccount(tradeRequestBase);
    }

    /**
     * Uses whichever bank is selected at the time, along with the password just entered.
     */
    private void queryBankBalance() {// 查询银行余额
        app.mTradeqqNet.setHandler((Handler) null);
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.token = app.qqAccountInfo.basicInfo.fundAccount;
        bankDataInfo.sessionId = app.qqAccountInfo.basicInfo.tradePassword;
        bankDataInfo.bankCode = bankCode;
        bankDataInfo.bankAccount = bankAccount;
        bankDataInfo.bankPassword = password;
        bankDataInfo.currency = currency;
        DebugLog.logError("查询银行余额--yhbm:", bankCode + "");
        app.mTradeqqNet.queryBankBalance(bankDataInfo);
    }

    /**
     * Sends only the account credentials, with no bank fields.
     */
    private void queryFundBalance() {
        app.mTradeqqNet.setHandler((Handler) null);
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.token = app.qqAccountInfo.basicInfo.fundAccount;
        bankDataInfo.sessionId = app.qqAccountInfo.basicInfo.tradePassword;

        app.mTradeqqNet.queryTransferRecords(bankDataInfo);
    }

    /**
     * The one entered password is sent both as fundPassword and as bankPassword.
     */
    private void transferFunds(int direction) {// 银证转账
        app.mTradeqqNet.setHandler((Handler) null);
        BankDataInfo bankDataInfo = new BankDataInfo();
        bankDataInfo.token = app.qqAccountInfo.basicInfo.fundAccount;
        bankDataInfo.sessionId = app.qqAccountInfo.basicInfo.tradePassword;
        bankDataInfo.bankCode = bankCode;//银行代码
        bankDataInfo.fundPassword = password;
        bankDataInfo.bankAccount = bankAccount;
        bankDataInfo.bankPassword = password;
        bankDataInfo.currency = currency;
        bankDataInfo.amount = et_zzje.getText().toString().trim();
        bankDataInfo.direction = direction;

        DebugLog.logError(TAG, "证券银行互转: 资金账号： " + bankDataInfo.token + "银行账号：" + bankDataInfo.bankAccount);
        DebugLog.logError(TAG, "证券银行互转： 银行编码 :" + bankDataInfo.bankCode + " 币种 " + currency + "划转方向" + direction);
        app.mTradeqqNet.transferFunds(bankDataInfo);
    }


    /**
     * For request 0 with data, this shows the returned name and copies code, currency and account
     * from the list entry with that name. With duplicate names, the last match wins. With no
     * match, the label changes but the previous selection stays.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            String banknames = data.getStringExtra("Bank_Name");

            switch (requestCode) {
                case 0:
                    showBankName(banknames);

                    for (int i = 0; i < list.size(); i++) {
                        if (banknames.equals(list.get(i).bankName)) {
                            bankCode = list.get(i).bankCode;//银行编码
                            currency = list.get(i).currency;//币种
                            bankAccount = list.get(i).bankAccount;//银行账号
                        }
                    }
                    break;

                default:
                    break;
            }

        }

    }
}

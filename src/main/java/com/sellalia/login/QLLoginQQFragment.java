/*
 * Runs the options-trading login screen. It loads account and security types from the trade
 * config, lets the user choose a broker, a login duration, an account and a verification mode,
 * then logs in through the app's options trade connection. A login click checks the inputs and the
 * local captcha and asks for READ_PHONE_STATE. It then calls startTradeLogin, which connects or
 * sends a version packet. Replies reach handleMessage2: arg1 0 starts fetchDeviceInfoAndLogin, and
 * arg1 1 records the session. On success it saves the account, rebuilds account history, posts a
 * LoginEvent and starts a heartbeat, using state held in the account, password, commandPwd,
 * accountType and authType fields and in the app object.
 */
package com.sellalia.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StringResources;
import com.sellalia.AppResources.StyleResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.AccountManageActivity;
import com.sellalia.activity.AuthCodeActivity;
import com.sellalia.activity.QLSelectBrokersActivity;
import com.sellalia.bean.CodeText;
import com.sellalia.bean.InfoHolder;
import com.sellalia.bean.LoginRequest;
import com.sellalia.bean.QuickOrder;
import com.sellalia.bean.ShareholderResponse;
import com.sellalia.bean.StockCodeItem;
import com.sellalia.bean.StockGroup;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.utils.BeanPrefs;
import com.sellalia.utils.CaptchaGenerator;
import com.sellalia.utils.CityIpFetcher;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.LoginPopupWindow;
import com.sellalia.view.MultiChoiceDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 期权交易登录
 */
public class QLLoginQQFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = QLLoginQQFragment.class.getSimpleName();

    private TextView tvBrokerName;
    private ImageView ivBrokerIcon;

    private EditText etAccount; // 帐号编辑框
    private EditText etPassword; // 密码编辑框
    private TextView tvAccountType; // 账号类型TextView
    private Button btnLogin; // 登录按钮
    private LinearLayout layoutLoginOn;
    private TextView tvMinute; // 几分钟
    private ImageView ivUser; // 账户管理
    private EditText etAuthCode; // 验证码
    private RelativeLayout rlAuthCode; // 验证码布局
    private ImageView ivAuthCode; // 验证码
    private PrefsUtils prefs; // 获取SharedPrefs
    /**
     * Filled from the input boxes on a login click and read again when the connection reports it
     * is ready. The same value is saved as account_qq and as the history entry's groupCode.
     */
    private String account;//账户号
    private String password;//密码
    /**
     * Taken from the auth code box when the login request is built, or set to the new password in
     * modfiyPwd. On success it is copied into app.qqAccountInfo.basicInfo.authCode.
     */
    private String commandPwd;//认证口令
    private Button btnCheck;//安全方式选择
    private TextView tvClear;// 清空账户编辑框
    /**
     * Four-digit code from refreshAuthCode. checkAuthCode compares against it only when
     * authCodeMode is 1, and in that mode initData has already generated it.
     */
    private String authCodeText;//随机生成的验证码
    /**
     * Read in initView from LoginAuthCode/authcode, defaulting to 0. Only the value 1 shows the
     * captcha layout and turns on the local captcha check.
     */
    private int authCodeMode = -1;//验证码显示模式


    private final Gson gson = new Gson();
    /**
     * Fetched lazily by loadAccountConfig and replaced by applyBrokerInfo after the address list
     * for a new broker is stored.
     */
    private IniFileReader tradeCfg = null;

    private final CaptchaGenerator captcha = new CaptchaGenerator();
    /**
     * Keys are list positions 0..n-1 of the parsed config, so the loops can use get(i) as a plain
     * index.
     */
    private final SparseArray<AccountTypeItem> accountTypes = new SparseArray<>();

    /**
     * Chosen security mode. 0 means the local captcha, and 4 sends the auth code box text as
     * commandPwd. It is set by updateAuthCodeUi or the choice dialog, and forced to 1 by the
     * machine-binding retry.
     */
    private int authType;
    /**
     * Passed to the login request as accountType. The value 7 selects the customer-number label;
     * every other value shows the fund-account label.
     */
    private int accountType;
    private final SparseArray<AccountTypeItem> authTypes = new SparseArray<>();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the SMS switch is 1 and no phone number is stored, AuthCodeActivity opens first
        // with request code 1. Its result arrives in onActivityResult, where result code 0 closes
        // the host activity.
        if (app.getMIniFile().getInt("SmsSwitch", "switch", 0) == 1
            && TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent authecode = new Intent(getActivity(), AuthCodeActivity.class);
            authecode.putExtra("from_which_page", 9);
            startActivityForResult(authecode, 1);
        }
        return inflater.inflate(LayoutResources.ql_activity_login_qq, container, false);
    }

    @Override
    public void handleMessage2(Message msg) {
        // what selects the reply kind: 100 carries a step in arg1, 204 is a connection failure,
        // and 102/106 carry an error text in obj.
        switch (msg.what) {
            case 100:
                // After a command-password change: the new password, already placed in commandPwd
                // by modfiyPwd, becomes the stored auth code and login completes.
                if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    app.qqAccountInfo.basicInfo.authCode = commandPwd;
                    app.isTradeLogin = true;
                    onLoginSucceeded();
                    saveLoginTime();
                    getActivity().finish();
                } else if (msg.arg1 == 0) {
                    // This step arrives asynchronously after connect or version, so the boxes are
                    // read again and the auth code box supplies commandPwd before the request is
                    // sent.
                    account = etAccount.getText().toString().trim();
                    password = etPassword.getText().toString().trim();
                    commandPwd = etAuthCode.getText().toString().trim();
                    fetchDeviceInfoAndLogin(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissLoading();
                    // Login answer: the chosen modes and credentials are copied into the shared
                    // account info that later trade requests use.
                    app.qqAccountInfo.basicInfo.authType = authType;//安全方式
                    app.qqAccountInfo.basicInfo.accountType = accountType;//账号类型
                    app.qqAccountInfo.basicInfo.tradePassword = password;
                    app.qqAccountInfo.basicInfo.authCode = commandPwd;
                    app.spUtils.putString("ACCOUNT" + account, "");
                    // When the server flags "1", completion waits for the password change. The
                    // arg1 25 reply then finishes the login instead of this branch.
                    if ("1".equals(app.qqAccountInfo.basicInfo.needModifyPwd)) {
                        showModifyPwdDialog();
                    } else {
                        app.isTradeLogin = true;
                        onLoginSucceeded();
                        saveLoginTime();
                        getActivity().finish();
                    }

                }
                break;
            case 204:
                dismissLoading();
                showToast("连接服务器失败");
                refreshAuthCode();
                break;
            case 102:
                // Only when login/qsdm is 34 and the error text contains the machine-binding
                // message, the login is retried once with authType 1. Every other 102 falls
                // through to the 106 handling.
                if (app.getMIniFile().getInt("login", "qsdm", 0) == 34
                    && msg.obj instanceof String
                    && ((String) msg.obj).contains("您的账户已做过机器绑定")) {
                    DebugLog.logError("您的账户已做过机器绑定");
                    authType = 1;
                    fetchDeviceInfoAndLogin(account, password, accountType);
                    break;
                }
                // 其余错误按 106 处理
            case 106:
                dismissLoading();
                if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshAuthCode();
                break;
            default:
                break;
        }
    }

    //弹出修改密码对话框
    private void showModifyPwdDialog() {
        // The throwaway LinearLayout parent lets the layout params resolve without attaching the
        // view, so the dialog can host it.
        final View view = LayoutInflater.from(context).inflate(LayoutResources.ql_dialog_command_pwd,new LinearLayout(context),false);
        //弹出修改口令的对话框
        MultiChoiceDialog modifyPwdDialog = new MultiChoiceDialog(context);
        modifyPwdDialog.setDialogTitle("修改口令");
        modifyPwdDialog.showCustomView(view, new MultiChoiceDialog.ChoiceListener() {
            @Override
            public void onSelected(String selected, int index) {
                // The dialog callback only triggers validation. A failed check shows a toast and
                // sends nothing.
                modfiyPwd(view);
            }
        });
        modifyPwdDialog.show();
    }

    /**
     * 修改密码
     * @param view
     */
    private void modfiyPwd(View view) {
        // Checks old, new and confirm fields in order, stopping at the first empty one or at a
        // mismatch. Only when all pass is newPwd stored in commandPwd, so the arg1 25 reply can
        // save it.
        EditText etpwd = (EditText) view.findViewById(ViewIdResources.et_pwd);
        EditText etNewPwd = (EditText) view.findViewById(ViewIdResources.et_newPwd);
        EditText etConfirmPwd = (EditText) view.findViewById(ViewIdResources.et_confirmPwd);
        String oldPwd = etpwd.getText().toString().trim();//原密码
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
            return;
        } else {
            String newPwd = etNewPwd.getText().toString().trim();//新密码
            if (TextUtils.isEmpty(newPwd)) {
                showToast("请输入新密码");
                return;
            } else {
                String confirmPwd = etConfirmPwd.getText().toString().trim();//确认密码
                if (TextUtils.isEmpty(confirmPwd)) {
                    showToast("请输入确认密码");
                    return;
                } else if (!TextUtils.equals(newPwd, confirmPwd)) {
                    showToast("新密码与确认密码不一致,请重新输入");
                    return;
                } else {
                    commandPwd = newPwd;
                    sendModifyPwdRequest(oldPwd, newPwd, 4);
                }
            }
        }
    }

    /**
     * 改密码请求
     * @param oldPwd
     * @param newPwd
     * @param loginCommand
     */
    private void sendModifyPwdRequest(String oldPwd, String newPwd, int loginCommand) {
        // The handler is rebound so the change reply is delivered to handleMessage2 of this
        // fragment.
        app.mTradeqqNet.setHandler(handler);

        QuickOrder order = new QuickOrder();
        order.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        order.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        // The order fields are reused: accountNo holds the old password, orderCode the new one,
        // and orderType the command (4 from modfiyPwd).
        order.accountNo = oldPwd;
        order.orderCode = newPwd;
        order.orderType = loginCommand;

        app.mTradeqqNet.sendModifyPwd(order);
    }

    @Override
    public void initView() {
        rootView.findViewById(ViewIdResources.rl_title).setVisibility(View.GONE);
        // Read here, before initData, because initData decides captcha visibility from it.
        authCodeMode = app.getMIniFile().getInt("LoginAuthCode", "authcode", 0);
        tvBrokerName = (TextView) rootView.findViewById(ViewIdResources.tv_qs);
        ivBrokerIcon = (ImageView) rootView.findViewById(ViewIdResources.iv_qsicon);
        etAccount = (EditText) rootView.findViewById(ViewIdResources.et_user);
        etPassword = (EditText) rootView.findViewById(ViewIdResources.et_pwd);
        tvAccountType = (TextView) rootView.findViewById(ViewIdResources.tv_type);
        btnLogin = (Button) rootView.findViewById(ViewIdResources.btn_login_trade);
        layoutLoginOn = (LinearLayout) rootView.findViewById(ViewIdResources.layout_loginqq_on);
        tvMinute = (TextView) rootView.findViewById(ViewIdResources.tv_loginqq_minute);
        ivUser = (ImageView) rootView.findViewById(ViewIdResources.iv_user);
        etAuthCode = (EditText) rootView.findViewById(ViewIdResources.et_authCode); // 验证码
        ivAuthCode = (ImageView) rootView.findViewById(ViewIdResources.iv_authCode); // 验证码
        rlAuthCode = (RelativeLayout) rootView.findViewById(ViewIdResources.rl_login_authcode);
        tvClear = (TextView) rootView.findViewById(ViewIdResources.tv_clear);
        prefs = PrefsUtils.getInstance(context);
        // Restores the history counter so saveAccountHistory keeps numbering QQ_Account keys after
        // the last saved one.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        btnCheck = (Button) rootView.findViewById(ViewIdResources.bt_check);
        etAccount.addTextChangedListener(accountTextWatcher);

        bindClickListeners();
    }

    @Override
    public void initData() {
        // Broker info first: applyBrokerInfo already reloads the config. loadAccountConfig clears
        // both type lists before parsing, so the second run rebuilds them rather than duplicating
        // entries.
        initBrokerInfo();
        loadAccountConfig();
        String account = app.spUtils.getString("account_qq");//获取保存账户号码
        if (!TextUtils.isEmpty(account)) {
            etAccount.setText(account);
            // Puts the caret after the restored account text.
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }

        // The saved duration wins. When none is stored, whatever app.ProgressTimeQQ already holds
        // is shown.
        String minute = app.spUtils.getString("ProgressTimeQQ_progress");//获取保存几分钟数据

        if (!TextUtils.isEmpty(minute)) {
            tvMinute.setText(String.format("%s分钟", minute));
            app.ProgressTimeQQ = minute;
        } else {
            tvMinute.setText(String.format("%s分钟", app.ProgressTimeQQ));
        }

        // Only mode 1 shows the captcha row and draws a first code.
        if (authCodeMode == 1) {// 验证码登录状态
            rlAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlAuthCode.setVisibility(View.GONE);
        }
    }

    /**
     * 动态加载 验证码类型
     */
    private void updateAuthCodeUi() {
        // The default comes from the saved auth_code_qq, or from the first configured type when
        // nothing is saved. With several types, the button shows the matching label and stays
        // visible. With one type, the button is hidden only when that type is 0. An empty list
        // leaves authType unchanged.
        if (authTypes.size() > 0) {
            int defaultAuthType = app.spUtils.getInt("auth_code_qq", -1);
            if (defaultAuthType == -1) {
                // Example: nothing saved and the first entry's type is 0, so defaultAuthType is 0
                // and the captcha image is shown.
                defaultAuthType = authTypes.get(0).type;
            }
            if (authTypes.size() != 1) {   //验证码类型大于一
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).type == defaultAuthType) {
                        btnCheck.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (defaultAuthType == 0) {//验证码
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    // Non-captcha modes take a numeric, password-masked code, and the box is
                    // cleared so no captcha digits remain.
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            } else {
                if (authTypes.get(0).type == 0) {//验证码
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    btnCheck.setVisibility(View.GONE);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnCheck.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请口令验证码");
                    etAuthCode.setText("");
                    btnCheck.setText(authTypes.get(0).label);
                }
            }
            authType = defaultAuthType;
        }
    }

    /**
     * Every listener is this fragment, so onClick dispatches by view id.
     */
    private void bindClickListeners() {
        btnLogin.setOnClickListener(this);
        layoutLoginOn.setOnClickListener(this);
        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        rootView.findViewById(ViewIdResources.iv_accType).setOnClickListener(this);
        btnCheck.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }


    /**
     * 保存 成功登录时间
     */
    private void saveLoginTime() {
        // The timestamp is stored under login_time_qq each time a login completes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String str = sdf.format(new Date());
        DebugLog.logError("当前时间：" + str);
        app.spUtils.putString("login_time_qq", "" + str);

    }

    @Override
    public void onClick(View v) {
        // Login checks run in order: account, password, captcha, permission. The first failure
        // stops the click.
        int i = v.getId();
        if (i == ViewIdResources.btn_login_trade) {
            account = etAccount.getText().toString().trim();//获取输入的账号
            password = etPassword.getText().toString().trim();//获取输入的密码
            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
            } else if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
            } else if (!checkAuthCode()) {
                // 验证码校验错误
                DebugLog.logDebug(TAG, "onClick: empty body");
            } else if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 122 is answered in onRequestPermissionsResult, which continues the
                // login whether or not permission is granted.
                DebugLog.logInfo(TAG, "READ_PHONE_STATE Permission Denied");
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        122);
            } else {
                DebugLog.logInfo(TAG, "READ_PHONE_STATE Permission 已授权");
                // IMEI and IMSI are kept on app so sendLoginRequest can put them into the request.
                app.IMEI = DeviceUtils.getImei(getActivity());
                app.IMSI = DeviceUtils.getImsi(getActivity());
                startTradeLogin();
            }
        } else if (i == ViewIdResources.layout_loginqq_on) {
            // A new popup is built on every click, shown near the bottom of layoutLoginOn with a
            // 10 px offset.
            LoginPopupWindow popLogin = new LoginPopupWindow(getActivity(), 0);
            popLogin.setAnimationStyle(StyleResources.PopupAnimation);

            if (popLogin.isShowing()) {
                popLogin.dismiss();
            } else {
                popLogin.showAtLocation(layoutLoginOn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popLogin.isShowing();

                // The chosen duration is written to the same three places initData reads: the
                // label, the ProgressTimeQQ_progress pref and app.ProgressTimeQQ.
                popLogin.setOnLoginConfirmListener(new LoginPopupWindow.OnLoginConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        tvMinute.setText(String.format("%s分钟", text));
                        app.spUtils.putString("ProgressTimeQQ_progress", text);
                        app.ProgressTimeQQ = text;

                    }
                });
            }
        } else if (i == ViewIdResources.iv_user) {
            // Opens account management with request code 0. A 577 result returns a chosen account
            // into the account box.
            Intent it = new Intent(getActivity(), AccountManageActivity.class);
            it.putExtra("from_which_page_account", 13);
            startActivityForResult(it, 0);

        } else if (i == ViewIdResources.iv_authCode) {
            refreshAuthCode();
        } else if (i == ViewIdResources.iv_accType) {
            DebugLog.logInfo(TAG, "点击选择账号类型" + accountTypes.size());
            // With zero or one account type there is nothing to choose, so the tap is ignored.
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (i == ViewIdResources.bt_check) {
            // Same rule for security modes: the dialog opens only with two or more.
            if (authTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypes);
        } else if (i == ViewIdResources.tv_clear) {
            // Clearing the text also hides tvClear through accountTextWatcher.
            etAccount.setText("");
        }
    }

    /**
     * 加载 登录配置
     */
    private void loadAccountConfig() {
        // Reads two lines under [login]: entries are separated by '|' and fields by ','. Account
        // types take label, type, flag as fields 1, 2, 3; security modes take label, flag, type.
        // An empty value still splits into one empty entry, so one item is always added.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // A broker change reloads the config, so the previous broker's types are dropped first.
        accountTypes.clear();
        authTypes.clear();
        String accountTypeConfig = tradeCfg.getValue("login", "账号类型", "");
        String authTypeConfig = tradeCfg.getValue("login", "安全方式", "");

        DebugLog.logInfo(TAG, "账号类型:" + accountTypeConfig);
        DebugLog.logInfo(TAG, "安全方式:" + authTypeConfig);
        // 解析账号类型
        String[] accountTypeArray = accountTypeConfig.split("\\|");
        if (accountTypeArray.length > 0) {
            for (int i = 0; i < accountTypeArray.length; ++i) {
                AccountTypeItem item = new AccountTypeItem();
                item.label = QuoteFormatUtils.extractField(accountTypeArray[i], 1, ',');
                item.type = QuoteFormatUtils.parseFieldInt(accountTypeArray[i], 2, ',');
                item.flag = QuoteFormatUtils.parseFieldInt(accountTypeArray[i], 3, ',');
                accountTypes.put(i, item);
            }
        }
        // A saved account_type_qq overrides the config. Otherwise the first entry's type is used.
        int defaultType = app.spUtils.getInt("account_type_qq", -1);
        if (defaultType == -1) {
            defaultType = accountTypes.get(0).type;
        }
        if (defaultType == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        accountType = defaultType;

        // 解析安全方式
        String[] authTypeArray = authTypeConfig.split("\\|");
        if (accountTypeArray.length > 0) {
            for (int i = 0; i < authTypeArray.length; ++i) {
                AccountTypeItem item = new AccountTypeItem();
                item.label = QuoteFormatUtils.extractField(authTypeArray[i], 1, ',');
                item.flag = QuoteFormatUtils.parseFieldInt(authTypeArray[i], 2, ',');
                item.type = QuoteFormatUtils.parseFieldInt(authTypeArray[i], 3, ',');
                authTypes.put(i, item);
            }
        }

        // Refreshes the security-mode widgets now that authTypes has been rebuilt.
        updateAuthCodeUi();
    }

    private void showAccountTypeDialog(final SparseArray<AccountTypeItem> types) {
        // Preselects the entry whose type equals accountType; the last match wins, and position 0
        // is used when none matches.
        String[] items = new String[types.size()];
        int position = 0;
        for (int i = 0; i < types.size(); ++i) {
            if (types.get(i).type == accountType) {
                position = i;
            }
            items[i] = types.get(i).label;
        }
        MultiChoiceDialog dialog = new MultiChoiceDialog(getActivity());
        dialog.showSelectionAt(items, position, new MultiChoiceDialog.ChoiceListener() {
            @Override
            public void onSelected(String selected, int index) {
                // Saved so the next loadAccountConfig restores this type instead of the first one.
                app.spUtils.putInt("account_type_qq", types.get(index).type);
                accountType = types.get(index).type;
                if (types.get(index).type == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }

            }
        });
        dialog.show();
    }

    private void showAuthTypeDialog(final SparseArray<AccountTypeItem> types) {
        String[] items = new String[types.size()];
        int position = 0;
        for (int i = 0; i < types.size(); ++i) {
            if (types.get(i).type == authType) {
                position = i;
            }
            items[i] = types.get(i).label;
        }

        MultiChoiceDialog dialog = new MultiChoiceDialog(getActivity());
        dialog.showSelectionAt(items, position, new MultiChoiceDialog.ChoiceListener() {
            @Override
            public void onSelected(String selected, int index) {
                // Saved for updateAuthCodeUi. Choosing type 0 draws a new captcha; any other type
                // clears the box for a typed code.
                app.spUtils.putInt("auth_code_qq", types.get(index).type);
                authType = types.get(index).type;
                if (types.get(index).type == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btnCheck.setText(selected);
            }
        });
        dialog.show();

    }

    /**
     * 启动登陆服务
     */
    private void startTradeLogin() {
        // Builds the connection from the addr_trade_qq list stored by applyBrokerInfo. A null
        // connection means no address, so loading stops. A live connection gets a version packet
        // directly; otherwise it connects. Replies go to handleMessage2.
        showLoading("登录中，请稍侯...");
        app.initQqTradeNet(app.spUtils.getList("addr_trade_qq"));
        if (app.mTradeqqNet == null) {
            showToast("无期权交易连接地址");
            dismissLoading();
        } else {
            app.mTradeqqNet.setHandler(handler);
            DebugLog.logInfo(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
            if(!app.mTradeqqNet.isConnected()){
                app.mTradeqqNet.connect();
            }else {
                app.mTradeqqNet.sendVersion("20090514.01");
            }
        }
    }


    /**
     * 获取设备信息并发起登录请求
     */
    private void fetchDeviceInfoAndLogin(final String account, final String password, final int loginType) {
        // The fetched city IP is sent as machineCode. If the fetch fails, the local IP is used
        // instead, so the request is sent either way.
        CityIpFetcher.fetchCityIp(new CityIpFetcher.CityIpCallback() {
            @Override
            public void onSuccess(String ip) {
                sendLoginRequest(account, password, loginType, ip);
            }

            @Override
            public void onFailure() {
                sendLoginRequest(account, password, loginType, DeviceUtils.getLocalIp());
            }
        });
    }

    /**
     * 发送登录请求
     */
    private void sendLoginRequest(String account, String password, int loginType, String machineCode) {
        DebugLog.logInfo(TAG, "IMEI:" + app.IMEI);
        //发送登录请求
        app.mTradeqqNet.setHandler(handler);
        LoginRequest loginData = new LoginRequest();
        loginData.accountType = loginType;
        loginData.clientType = 6;
        loginData.reserved = 0;
        loginData.account = account;
        loginData.password = password;
        loginData.phone = app.spUtils.getString("phone");//手机号
        loginData.machineCode = machineCode;
        loginData.localIp = DeviceUtils.getLocalIp();
        loginData.imei = app.IMEI;//IMEI号码
        loginData.imsi = app.IMSI;//IMSI号码
        loginData.version = getString(StringResources.ql_version);//版本号
        loginData.yybCode = app.yybCode;
        loginData.deviceInfo = android.os.Build.MODEL + "," + Build.VERSION.RELEASE;//终端信息
        // Only mode 4 sends the auth code box text. Every other mode sends an empty commandPwd,
        // and mode 0 is checked locally by checkAuthCode only.
        if (authType == 4) {
            String strCommandPwd = etAuthCode.getText().toString().trim();
            loginData.authType = authType;
            loginData.commandPwd = strCommandPwd;
        } else {
            loginData.authType = authType;
            loginData.commandPwd = "";
        }
        loginData.protocolVersion = "20150215.01";
        app.mTradeqqNet.sendLogin(loginData);
        // A JSON copy of the request is kept under qqlogin_info.
        app.spUtils.putString("qqlogin_info", new Gson().toJson(loginData));
    }

    private void onLoginSucceeded() {
        // Stored so initData can prefill the account box next time.
        app.spUtils.putString("account_qq", account);
        saveAccountHistory();
        EventBus.getDefault().post(new LoginEvent(1));
        // The heartbeat is started on its own thread rather than the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //心跳包
                app.mTradeqqNet.startHeartbeat();
                DebugLog.logDebug(TAG, "run: 开始发送心跳");
            }
        }).start();
    }


    /**
     * 保存 登录账号历史
     */
    private void saveAccountHistory() {
        // Scans QQ_Account0..COUNTQQ and removes the first entry whose groupCode equals the
        // account. saveQQAccount then appends it under a higher index, so the latest login ends up
        // last. Example: COUNTQQ 2 with the account in QQ_Account1 removes that key, writes
        // QQ_Account3 and persists 3.
        int i;
        for (i = 0; i < app.COUNTQQ + 1; i++) {
            if (BeanPrefs.loadBean(gson, prefs, "QQ_Account" + i) != null) {
                if (TextUtils.equals(BeanPrefs.loadBean(gson, prefs, "QQ_Account" + i).groupCode, account)) {
                    BeanPrefs.removeKey(prefs, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveQQAccount();
        app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
    }

    private void saveQQAccount() {
        // Incremented before saving, so starting from 0 the first entry is stored as QQ_Account1.
        app.COUNTQQ++;
        StockGroup bean = new StockGroup();
        bean.groupCode = this.account;
        bean.groupName = "";
        StockCodeItem bean02;
        // Each shareholder name from the login answer is saved as a StockCodeItem code in the
        // history entry.
        for (ShareholderResponse.ShareholderEntry entry : app.qqAccountInfo.shareholders) {
            String code = entry.shareholderName;
            bean02 = new StockCodeItem();
            bean02.code = code;
            bean.stockItems.add(bean02);
        }
        BeanPrefs.saveBean(bean, gson, prefs, "QQ_Account" + app.COUNTQQ);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 (RESULT_CANCELED) from either started activity closes the host activity.
        if (resultCode == 0) {
            getActivity().finish();
        }
        if (resultCode == 577) {
            // 577 carries the account picked in account management under account_qq_zjzh.
            String user = data.getStringExtra("account_qq_zjzh");
            etAccount.setText(user);
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        }
    }

    private void refreshAuthCode() {
        // Draws a new four-digit code as the image background and clears the box, so input typed
        // for the old code is not compared with the new one.
        authCodeText = captcha.generateDigitCode(4);
        ivAuthCode.setBackgroundDrawable(captcha.createCaptchaImage(authCodeText));
        captcha.createCaptchaImage(authCodeText).getBitmap().recycle();
        etAuthCode.setText("");
    }

    /**
     * 验证码校验
     *
     * @return
     */
    private boolean checkAuthCode() {
        // Applies only when authType is 0 and authCodeMode is 1. Empty input or a mismatch shows
        // an error and returns false. Example: code 4821 and input 4812 fails and draws a new
        // code.
        if (authType == 0) {
            String authCodeValue = etAuthCode.getText().toString().trim();
            if (authCodeMode == 1) {
                if (authCodeValue.length() < 1) {
                    showErrorDialog("请输入验证码!");
                    return false;
                } else if (!authCodeText.equals(authCodeValue)) {
                    showErrorDialog("验证码不正确!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 122 matches the request from onClick. When permission is denied, fixed placeholder
        // strings stand in for IMEI and IMSI and the login still starts.
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = DeviceUtils.getImei(context);
                    app.IMSI = DeviceUtils.getImsi(context);
                    startTradeLogin();
                } else {
                    // Permission Denied
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    startTradeLogin();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the clear button visible only while the account box has text.
     */
    private final TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Holder shared by both config lists. type drives the UI and requests; label fills the dialogs
     * and button.
     */
    private class AccountTypeItem {
        public int type;
        public int flag;
        public String label = "";
    }

    private void initBrokerInfo() {
        // Runs only when login/qsdm is 0 (-1 if missing). A saved broker code is restored and
        // applied; otherwise the prompt text asks for a broker.
        if (app.getMIniFile().getInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new CodeText();
                app.mBrokersInfo.code = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.text = app.spUtils.getString("brokers_name");
                applyBrokerInfo(app.mBrokersInfo);
            } else {
                tvBrokerName.setText("请选择券商");
            }
            rootView.findViewById(ViewIdResources.iv_accType).setOnClickListener(this);
            // With a broker set and isGpLogin true, the broker is applied again. Otherwise the
            // broker row opens QLSelectBrokersActivity.
            if (app.mBrokersInfo != null && app.isGpLogin) {
                applyBrokerInfo(app.mBrokersInfo);
            } else {
                rootView.findViewById(ViewIdResources.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }


    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The pick comes back as an InfoHolder event to onEvent rather than as an activity
            // result.
            if (v.getId() == ViewIdResources.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * 接收选择的券商信息
     *
     * @param info
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(InfoHolder info) {
        // Because the subscription is sticky, EventBus also delivers the last posted InfoHolder
        // when the subscriber registers. The code and name saved here are what initBrokerInfo
        // restores.
        CodeText brokersInfo = info.getInfo();
        if (brokersInfo != null) {
            applyBrokerInfo(brokersInfo);
            app.spUtils.putInt("brokers_code", brokersInfo.code);
            app.spUtils.putString("brokers_name", brokersInfo.text);
        }
    }

    /**
     * Shows the name and an icon looked up by name as appicon_<code> in mipmap, falling back to
     * login_icon when the lookup returns 0. It then collects trade addresses and reloads the
     * config.
     */
    private void applyBrokerInfo(CodeText mBrokersInfo) {
        tvBrokerName.setText(mBrokersInfo.text);
        app.mBrokersInfo = mBrokersInfo;
        String imgName = "appicon_" + mBrokersInfo.code;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        DebugLog.logInfo(TAG, "imgId:" + imgId);
        ivBrokerIcon.setImageResource(imgId == 0 ? DrawableIconResources.login_icon : imgId);

        HashSet<String> addrSet = new HashSet<>();
        /* 从服务器拿数据 */
        String serverAddrList = app.spUtils.getString("addr_list");
        // Server and asset address lists are parsed the same way. Entries that contain the broker
        // name and do not contain "股票" are kept, and only the text before the first '|' is stored.
        if (!TextUtils.isEmpty(serverAddrList)) {
            DebugLog.logInfo(TAG, "serverAddrList=" + serverAddrList);
            // The number of addrN keys tried equals the count of '|' in the list. The loop stops
            // at the first empty or missing addrN. Example: three '|' characters means
            // addr1..addr3 at most.
            int serverAddrs = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= serverAddrs; i++) {
                String serverAddr = QuoteFormatUtils.extractBetween(serverAddrList, "addr" + i, '=', ',');
                if (!TextUtils.isEmpty(serverAddr)) {
                    if (serverAddr.contains(mBrokersInfo.text) && !serverAddr.contains("股票")) {
                        DebugLog.logInfo(TAG, "serveraddr:" + serverAddr);
                        addrSet.add(serverAddr.split("\\|")[0]);
                    }
                } else {
                    break;
                }
            }
        }
        /* 从broker拿 */
        IniFileReader mBrokerCfg = new IniFileReader();
        // brokers.cfg from the app assets adds the built-in addresses to those fetched from the
        // server.
        mBrokerCfg.parse(mBrokerCfg.readAsset(context, "brokers.cfg"));
        String brokersAddrList = mBrokerCfg.getValue("addr_list", "add", "");
        DebugLog.logInfo(TAG, "addrList=" + brokersAddrList);
        int localAddrs = countOccurrences(brokersAddrList, "|");
        for (int i = 1; i <= localAddrs; i++) {
            String localAddr = QuoteFormatUtils.extractBetween(brokersAddrList, "addr" + i, '=', ',');
            if (!TextUtils.isEmpty(localAddr)) {
                if (localAddr.contains(mBrokersInfo.text) && !localAddr.contains("股票")) {
                    DebugLog.logInfo(TAG, "localaddr:" + localAddr);
                    addrSet.add(localAddr.split("\\|")[0]);
                }
            } else {
                break;
            }
        }
        // The HashSet removes duplicates from the two sources, but its order is arbitrary, so the
        // saved list order is too.
        List<String> addrList = new ArrayList<>();
        addrList.addAll(addrSet);
        for (String addr : addrList) {
            DebugLog.logInfo(TAG, "Final addr--->" + addr);
        }
        // startTradeLogin reads this list to build the connection, and the trade config is
        // refreshed afterwards.
        app.spUtils.putList(addrList, "addr_trade_qq");
        tradeCfg = app.getTradeCfg();
        loadAccountConfig();//加载登录配置
    }

    /**
     * Counts matches of target in str. -2 marks the first pass so the search starts at index 0.
     * Each later search starts one past the last hit, so for "a|b|c" and "|" the result is 2, and
     * an empty string gives 0.
     */
    private int countOccurrences(String str, String target) {
        int count = 0;
        int fromIndex = -2;
        while (fromIndex != -1) {
            if (fromIndex == -2) {
                fromIndex = -1;
            }
            fromIndex = str.indexOf(target, fromIndex + 1);
            if (fromIndex != -1) {
                count++;
            }
        }
        return count;
    }
}

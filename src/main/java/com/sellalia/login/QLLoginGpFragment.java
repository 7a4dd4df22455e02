/*
 * Runs the stock trading login screen: it builds the account-type, auth-type and yyb choices from
 * broker config files, checks the typed account, password and captcha, and then talks to
 * app3.mTradegpNet through the shared handler. The login runs in steps. startLogin connects, or
 * sends a version string on an open connection. handleMessage2 answers message 100 with arg1 0 by
 * sending the login request, and a later arg1 1 reply stores the credentials and either asks for a
 * new password or finishes the screen. A broker choice arrives as a sticky InfoHolder event,
 * rebuilds the trade address list saved under addr_trade_gp and reloads the option lists. Most
 * shared state lives on the QlMobileApp instance and its spUtils preferences.
 */
package com.sellalia.login;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.AccountManageActivity;
import com.sellalia.activity.AuthCodeActivity;
import com.sellalia.activity.QLSelectBrokersActivity;
import com.sellalia.app.QlMobileApp;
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
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click listener, and onClick picks the action by view id.
 */
public class QLLoginGpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = QLLoginGpFragment.class.getSimpleName();
    private final Gson gson = new Gson();
    private Button loginButton;
    /**
     * 1 when the per-broker trade config asks for a yyb choice, -1 otherwise; saveYybCode persists
     * the index only in mode 1.
     */
    private int yybMode = -1;
    private QlMobileApp app3;
    private EditText accountInput;
    private EditText pwdInput;
    private EditText authCodeInput;
    private RelativeLayout yybLayout;
    private Spinner yybSpinner;
    private RelativeLayout authCodeLayout;
    /**
     * Static, so the yyb entries outlive this fragment instance; initYybSpinner replaces the whole
     * array on each run and YybAdapter reads it directly.
     */
    private static String[] yybList = null;
    private TextView backView;
    private TextView clearView;
    private TextView titleView;
    private TextView brokerNameView;
    private ImageView brokerIcon;
    private ImageView yybIcon;
    private ImageView userIcon;
    private ImageView authCodeImage;
    /**
     * Set by YybAdapter.getView when it renders the spinner's selected row; it stays -1 until
     * then.
     */
    private int selectedYybIndex = -1;
    private LinearLayout progressLayout;
    private TextView minuteView;
    /**
     * Read from the LoginAuthCode section in initView; only value 1 shows the captcha row and
     * makes checkAuthCode compare against captchaCode.
     */
    private int authCodeMode = -1;
    private final CaptchaGenerator captcha = new CaptchaGenerator();
    /**
     * The latest 4-digit text from refreshCaptcha; checkAuthCode compares the typed code with it.
     */
    private String captchaCode;
    private PrefsUtils accountStore;
    private String account;
    private String password;
    /**
     * Per-broker trade config from app3.getTradeCfg(), separate from the tradeConfig file that
     * supplies SmsSwitch, LoginAuthCode and qsdm; it is loaded lazily and read again after a
     * broker change.
     */
    private IniFileReader tradeCfg = null;
    /**
     * Keyed 0..n-1 in config order, so index i in a choice dialog maps straight to key i.
     */
    private final SparseArray<LoginOption> accountTypes = new SparseArray<>();
    private final SparseArray<LoginOption> authTypes = new SparseArray<>();
    /**
     * The account and auth types for the next login; each starts from its saved preference or,
     * when nothing is saved, from the first configured option.
     */
    private int accountType;
    private int authType;
    /**
     * Holds the typed auth code or, after a password change, the new password; it is copied into
     * basicInfo.authCode once the login or the change succeeds.
     */
    private String authCodeValue;
    private Button checkButton;
    /**
     * Shows the clear button only while the account field holds text.
     */
    private final TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length()>0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Opens the broker list; the chosen broker comes back through the sticky InfoHolder event
     * handled in onEvent.
     */
    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.ViewIdResources.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // app3 is the inherited app object, and every later method goes through app3.
        app3 = app;
        this.tradeConfig = app.getMIniFile();
        if (this.tradeConfig.getInt("SmsSwitch", "switch", 0)   == 1){//是否开启短信验证
            if(TextUtils.isEmpty(app3.spUtils.getString("phone"))) {//首次安装时判断是否绑定过手机，没有则进入绑定手机页面
                // Request code 1 links this page to onActivityResult, which finishes the host
                // activity when the binding page returns result 0.
                Intent intent=new Intent(getActivity(), AuthCodeActivity.class);
                intent.putExtra("from_which_page",10);
                startActivityForResult(intent,1);
            }
        }
        return inflater.inflate(AppResources.LayoutResources.ql_activity_login_gp, container, false);
    }

    /**
     * 功能：回调函数
     */
    // 更新用户界面
    @Override
    public void handleMessage2(Message msg) {
        // Replies reach this method because every send first calls setHandler(handler). Codes 100,
        // 102, 107 and 205 are handled; 102 can fall through into 107, and any other code is
        // ignored.
        switch (msg.what) {
            // 交易网络连接信息
            case 100:
                // arg1 0 starts the login itself. The fields are read at this moment, so the
                // values sent are those on screen when the reply arrives, and loginWithAddress
                // sends the request once an IP is known.
                if (msg.arg1 == 0) {
                    account = accountInput.getText().toString().trim();
                    password = pwdInput.getText().toString().trim();
                    authCodeValue = authCodeInput.getText().toString().trim();
                    loginWithAddress(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissLoading();

                    // The chosen types, password and code are stored on gpAccountInfo before
                    // either branch. That way the modify-password path, whose sendModifyPwd reads
                    // tradePassword from there, has them too.
                    app3.gpAccountInfo.basicInfo.authType = authType;
                    app3.gpAccountInfo.basicInfo.accountType = accountType;
                    app3.gpAccountInfo.basicInfo.tradePassword = password;
                    app3.gpAccountInfo.basicInfo.authCode = authCodeValue;

                    //保存用户名
                    app3.spUtils.putString("ACCOUNT" + account,"");

                    // When the server sets needModifyPwd to "1", isGpLogin stays unset and the
                    // user must change the auth password. The arg1 25 branch, whose toast reports
                    // a changed password, then completes the login.
                    if ("1".equals(app3.gpAccountInfo.basicInfo.needModifyPwd)) {
                        showModifyPwdDialog();
                    } else {
                        app3.isGpLogin = true;
                        onLoginSuccess();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    // authCodeValue already holds the new password, set in modfiyPwd before the
                    // request went out.
                    app3.gpAccountInfo.basicInfo.authCode = authCodeValue;
                    app3.isGpLogin = true;
                    onLoginSuccess();

                    saveLoginTime();
                    saveYybCode();

                    getActivity().finish();
                }
                break;
            case 102:
                //券商代码为34且账户已做过机器绑定时，改用认证方式1重新登录，否则按登录出错处理
                int qsdm = this.tradeConfig.getInt("login", "qsdm", 0);
                if (qsdm == 34 && msg.obj instanceof String
                        && ((String) msg.obj).contains("您的账户已做过机器绑定")) {
                    DebugLog.logError("您的账户已做过机器绑定");
                    // authType changes only in memory, not in the auth_code_gp preference, so a
                    // later visit to this screen goes back to the saved choice.
                    authType = 1;
                    loginWithAddress(account, password, accountType);
                    break;
                }
            // 登录出错
            case 107:
                // Every error clears isGpLogin, ends loading and shows the server text when it is
                // a String; a new captcha is then needed for the next attempt.
                app3.isGpLogin = false;
                dismissLoading();
                if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                refreshCaptcha();
                break;
            case 205:
                // Code 205 only ends loading and regenerates the captcha; isGpLogin is left as it
                // is.
                dismissLoading();

                //重取验证码
                refreshCaptcha();

                break;
        }
    }

    /**
     * 功能：修改口令
     */
    private void showModifyPwdDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot false, the temporary LinearLayout only supplies layout params; the
        // dialog attaches the view.
        final View view =  inflater.inflate(AppResources.LayoutResources.ql_dialog_command_pwd, new LinearLayout(context), false);

        final MultiChoiceDialog dialog = new MultiChoiceDialog(getActivity());
        dialog.setDialogTitle("修改口令");
        dialog.showCustomView(view, new MultiChoiceDialog.ChoiceListener(){
            @Override
            public void onSelected(String text, int index) {
                // The listener ignores its text and index and reads the three password fields from
                // the inflated view.
                modfiyPwd(view);
            }
        });
        dialog.show();
    }

    /**
     * 功能：发送修改口令请求
     */
    private void modfiyPwd(View view) {

        // 原始口令
        EditText pwdEdit = (EditText) view
                .findViewById(AppResources.ViewIdResources.et_pwd);
        // Each field is trimmed. An empty old, new or confirm value, or a new value that differs
        // from the confirm value, shows a toast and sends nothing.
        String pwd = pwdEdit.getText().toString().trim();
        if (pwd == null || "".equals(pwd)) {
            showToast("请输入原密码");
            return;
        }

        // 新的口令
        EditText newPwdEdit = (EditText) view
                .findViewById(AppResources.ViewIdResources.et_newPwd);
        String newPwd = newPwdEdit.getText().toString().trim();
        if (newPwd == null || "".equals(newPwd)) {
            showToast("请输入新密码");
            return;
        }

        EditText secPwdEdit = (EditText) view
                .findViewById(AppResources.ViewIdResources.et_confirmPwd);
        String secPwd = secPwdEdit.getText().toString().trim();
        if (secPwd == null || "".equals(secPwd)) {
            showToast("请输入确认密码");
            return;
        }

        if (!newPwd.equals(secPwd)) {
            showToast("新密码与确认密码不一致,请重新输入");
            return;
        }
        //认证口令
        authCodeValue = newPwd;
        // The new password is kept in authCodeValue first, because the arg1 25 reply copies that
        // field into basicInfo.authCode.
        sendModifyPwd(pwd, newPwd, 4);
    }

    /**
     * 功能：修改口令
     */
    private void sendModifyPwd(String old, String newPwd, int type) {
        // The reply must reach this fragment's handler, so the handler is set again before the
        // request.
        app3.mTradegpNet.setHandler(handler);

        // QuickOrder carries the change: accountNo holds the old password, orderCode the new one
        // and orderType the change type (4 from modfiyPwd). The fund account and current trade
        // password come from the stored login info.
        QuickOrder quickorder = new QuickOrder();
        quickorder.fundAccount = app3.gpAccountInfo.basicInfo.fundAccount;

        quickorder.tradePassword = app3.gpAccountInfo.basicInfo.tradePassword;
        quickorder.accountNo = old;
        quickorder.orderCode = newPwd;
        quickorder.orderType = type;

        app3.mTradegpNet.requestModifyPwd(quickorder);

    }

    @Override
    public void initView() {

        rootView.findViewById(AppResources.ViewIdResources.rl_title).setVisibility(View.GONE);

        //获取认证手机验证方式
        authCodeMode = tradeConfig.getInt("LoginAuthCode", "authcode",0);
        // Every view field is assigned here before bindClickListeners runs, since onClick and the
        // watcher dereference them.
        titleView = (TextView)rootView.findViewById(AppResources.ViewIdResources.tv_title);
        backView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_back);
        brokerNameView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_qs);
        brokerIcon = (ImageView) rootView.findViewById(AppResources.ViewIdResources.iv_qsicon);

        accountInput = (EditText) rootView.findViewById(AppResources.ViewIdResources.et_user);
        pwdInput = (EditText) rootView.findViewById(AppResources.ViewIdResources.et_pwd);
        accountTypeView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_type);
        loginButton = (Button) rootView.findViewById(AppResources.ViewIdResources.btn_login_trade);
        progressLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.layout_logingp_on);
        minuteView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_logingp_minute);
        yybSpinner = (Spinner) rootView.findViewById(AppResources.ViewIdResources.spinner_yyb);
        yybLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_yyb_code);
        yybIcon = (ImageView) rootView.findViewById(AppResources.ViewIdResources.iv_yyb2);
        userIcon = (ImageView) rootView.findViewById(AppResources.ViewIdResources.iv_user);
        authCodeInput = (EditText) rootView.findViewById(AppResources.ViewIdResources.et_authCode);
        authCodeImage = (ImageView) rootView.findViewById(AppResources.ViewIdResources.iv_authCode);
        authCodeLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_login_authcode);
        clearView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_clear);
        //获取本地用户列表名称
        accountStore = PrefsUtils.getInstance(getActivity());
        // COUNTGP is the highest GP_Account slot written so far; saveAccountRecord scans up to it
        // and advances it.
        app3.COUNTGP = app3.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button)rootView.findViewById(AppResources.ViewIdResources.bt_check);

        accountInput.addTextChangedListener(accountWatcher);

        bindClickListeners();
    }

    private void bindClickListeners() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        progressLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        rootView.findViewById(AppResources.ViewIdResources.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // initBroker may already run initAccountTypes through updateBroker. A second run is
        // harmless because initAccountTypes clears both lists first, and it also covers the case
        // where no broker choice is offered.
        initBroker();
        initAccountTypes();

        titleView.setText(AppResources.StringResources.ql_gp_trade_login);

        // The last account that logged in, saved by onLoginSuccess, fills the field with the
        // cursor placed at its end.
        String account = app.spUtils.getString("account_gp");

        if (!TextUtils.isEmpty(account)) {
            accountInput.setText(account);
            accountInput.setSelection(accountInput.getText().toString().trim().length());
        }

        //认证码
        if(authCodeMode == 1){
            authCodeLayout.setVisibility(View.VISIBLE);
            //刷新验证码图片
            refreshCaptcha();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        // A minutes value saved from the popup under ProgressTimeGP_progress wins over the app
        // default and is copied back to app3.ProgressTimeGP.
        String timeMinute = app3.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(timeMinute)) {
            minuteView.setText(String.format("%s分钟", timeMinute));
            app3.ProgressTimeGP = timeMinute;
        } else {
            minuteView.setText(String.format("%s分钟", app3.ProgressTimeGP));
        }
    }

    /**
     * Chooses the auth widgets from authTypes. With one option, type 0 shows the captcha image and
     * hides the switch button, and any other type hides the image and shows the button with that
     * option's label. With several options the button is always shown and the image only for type
     * 0. Example: options of types 0 and 4 with 4 saved give a numeric password field, no image,
     * and the type 4 label on the button.
     */
    private void updateAuthCodeView() {
        // With no auth options nothing changes and authType keeps its value, 0 by default, which
        // checkAuthCode treats as captcha mode.
        if (authTypes.size() > 0) {
            int authType = app3.spUtils.getInt("auth_code_gp", -1);
            // -1 means nothing is saved, so the first configured option is used.
            if (authType == -1) {
                authType = authTypes.get(0).type;
            }

            if (authTypes.size() == 1) {
                if (authTypes.get(0).type == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请口令验证码");
                    authCodeInput.setText("");
                    checkButton.setText(authTypes.get(0).label);
                }
            } else {
                // If the saved type matches no option, the button keeps its previous label.
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).type == authType) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (authType == 0) {
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
            }
            // The field, not the local variable, is what sendLoginRequest, checkAuthCode and
            // refreshCaptcha read.
            this.authType = authType;
        }
    }

    /**
     * Builds the option lists from the login section of the broker config. Each '|'-separated
     * segment becomes one option, whose comma fields give label, type and extra through
     * QuoteFormatUtils. Account entries take field 2 as type and field 3 as extra; auth entries
     * swap them and take field 3 as type.
     */
    private void initAccountTypes() {
        if (tradeCfg == null) {
            tradeCfg = app3.getTradeCfg();
        }
        // A broker change reloads the config, so the previous broker's types are dropped first.
        accountTypes.clear();
        authTypes.clear();
        // Both values default to "". Splitting "" still returns one empty element, so the account
        // list always has a key 0, which accountTypes.get(0) below relies on.
        String sAccounTypeList = tradeCfg.getValue("login", "账号类型", "");
        String sAuthCodeList =tradeCfg.getValue("login", "安全方式", "");

        String[] accountTypeList = sAccounTypeList.split("\\|");
        if (accountTypeList.length > 0) {
            LoginOption loginOption;
            for (int i = 0; i < accountTypeList.length; i++) {
                loginOption = new LoginOption();
                loginOption.label = QuoteFormatUtils.extractField(accountTypeList[i], 1, ',');
                loginOption.type = QuoteFormatUtils.parseFieldInt(accountTypeList[i], 2, ',');
                loginOption.extra = QuoteFormatUtils.parseFieldInt(accountTypeList[i], 3, ',');
                accountTypes.put(i, loginOption);
            }
        }

        // A saved -1 means no type was chosen. Type 7 shows the 客户号 label, and every other type
        // shows the 资金账号 label.
        int accountType = app3.spUtils.getInt("account_type_gp", -1);
        if (accountType == -1) {
            accountType = accountTypes.get(0).type;
        }
        if(accountType == 7){
            accountTypeView.setText("账户类型(客户号)");
        } else {
            accountTypeView.setText("账户类型(资金账号)");
        }
        this.accountType = accountType;

        String[] authCodeTypeList = sAuthCodeList.split("\\|");
        if (accountTypeList.length > 0) {
            LoginOption loginOption;
            for (int i = 0; i < authCodeTypeList.length; i++) {
                loginOption = new LoginOption();
                loginOption.label = QuoteFormatUtils.extractField(authCodeTypeList[i], 1, ',');
                loginOption.type = QuoteFormatUtils.parseFieldInt(authCodeTypeList[i], 3, ',');
                loginOption.extra = QuoteFormatUtils.parseFieldInt(authCodeTypeList[i], 2, ',');
                authTypes.put(i, loginOption);
            }
        }

        // This runs after both lists are filled, since the auth widgets depend on authTypes; the
        // yyb spinner comes last.
        updateAuthCodeView();

        initYybSpinner();

    }

    private void initYybSpinner() {
        if (tradeCfg == null) {
            tradeCfg = app3.getTradeCfg();
        }
        // Any value other than "yes", including a missing key, hides the yyb row.
        boolean yybEnabled = TextUtils.equals(tradeCfg.getValue("login","是否需要设置营业部","no"),"yes");
        if(yybEnabled){
            yybMode = 1;
        } else {
            yybMode = -1;
        }

        if (yybMode == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            // The yyb entries come from the trade_zhongtai section of a separate file. DepAccount
            // gives the count and dep1..depN the entries, and each entry is reduced to "name,code"
            // from its first and third comma fields.
            IniFileReader zhongtaiIni = app3.getTradZtMIniFile();
            int depNum = zhongtaiIni.getInt("trade_zhongtai", "DepAccount", 0);
            yybList = new String[depNum];
            for (int i = 0; i < depNum; i++) {
                String defYyb = zhongtaiIni.getValue("trade_zhongtai", "dep" + (i + 1), "");
                // An empty depN entry leaves its slot in yybList null.
                if(defYyb.length()>0) {
                    String name = QuoteFormatUtils.extractField(defYyb, 1, ',');
                    int code = QuoteFormatUtils.parseFieldInt(defYyb, 3, ',');

                    yybList[i] = name + "," + code;
                }
            }
            YybAdapter yybAdapter = new YybAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Restores the index saved by saveYybCode; the adapter then sets app3.yybCode from
            // whichever row ends up selected.
            yybSpinner.setSelection(getSavedYybIndex());
        } else {
            yybLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 登录
        if (id == AppResources.ViewIdResources.btn_login_trade) {
            // Only account and password are required at this point. The captcha is checked next,
            // then READ_PHONE_STATE, and the device ids read after that go into the login request.
            account = accountInput.getText().toString().trim();

            password = pwdInput.getText().toString().trim();

            if (TextUtils.isEmpty(account)) {
                showToast("输入账户不能为空！");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                showToast("输入密码不能为空！");
                return;
            }
            //检查验证码
            if (!checkAuthCode()) {
                // A failed check has already shown its own error dialog, so nothing more happens.
                DebugLog.logDebug(TAG, "onClick: empty body");
            } else if (ContextCompat.checkSelfPermission(getActivity(),
                    "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    DebugLog.logInfo(TAG,"READ_PHONE_STATE Permission Denied");
                    // Request code 122 is matched in onRequestPermissionsResult, which starts the
                    // login whether or not the permission is granted.
                    ActivityCompat.requestPermissions(getActivity(),
                        new String[]{"android.permission.READ_PHONE_STATE"}, 122);
            } else {
                DebugLog.logInfo(TAG,"READ_PHONE_STATE Permission 已授权");
                app3.IMEI = DeviceUtils.getImei(getActivity());
                app3.IMSI = DeviceUtils.getImsi(getActivity());
                startLogin();
            }

        } else if (id == AppResources.ViewIdResources.layout_logingp_on) {
            // The picker offers a minutes value. On confirm the value is shown, saved under
            // ProgressTimeGP_progress and put on app3.ProgressTimeGP, the same places initData
            // reads it from.
            LoginPopupWindow picker = new LoginPopupWindow(getActivity(), 1);
            picker.setAnimationStyle(AppResources.StyleResources.PopupAnimation);

            if (picker.isShowing()) {
                picker.dismiss();
            } else {
                picker.showAtLocation(progressLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,10);
                picker.isShowing();
                picker.setOnLoginConfirmListener(new LoginPopupWindow.OnLoginConfirmListener() {
                    @Override
                    public void onConfirm(String last) {
                        minuteView.setText(String.format("%s分钟", last));
                        app3.spUtils.putString("ProgressTimeGP_progress", last);
                        app3.ProgressTimeGP = last;
                    }
                });
            }

        } else if (id == AppResources.ViewIdResources.iv_yyb2) {
            // The icon forwards the tap to the spinner so its drop-down opens.
            yybSpinner.performClick();
        } else if (id == AppResources.ViewIdResources.iv_user) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account",14);
            // Any reply whose result code is 577 fills the account field in onActivityResult.
            startActivityForResult(intent, 2);
        } else if (id == AppResources.ViewIdResources.iv_authCode) {
            //刷新验证码图片
            refreshCaptcha();

        } else if (id == AppResources.ViewIdResources.iv_accType) {
            // The chooser dialogs open only when there is more than one option to switch between.
            if (accountTypes.size() > 1) {
                showAccountTypeDialog(accountTypes);
            }
        } else if (id == AppResources.ViewIdResources.bt_check) {
            if(authTypes.size()>1) {
                showAuthTypeDialog(authTypes);
            }

        } else if (id == AppResources.ViewIdResources.tv_clear) {
            accountInput.setText("");
        }
    }

    /**
     * Preselects the option whose type equals accountType, or index 0 when none does. Picking one
     * saves its type under account_type_gp, which initAccountTypes reads on the next visit, and
     * updates the label with the same type-7 rule.
     */
    private void showAccountTypeDialog(final SparseArray<LoginOption> options) {
        String[] accountTypeName=new String[options.size()];
        int selection = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).type == accountType) {
                selection = i;
            }
            accountTypeName[i] = options.get(i).label;
        }

        final MultiChoiceDialog dialog = new MultiChoiceDialog(getActivity());
        dialog.showSelectionAt(accountTypeName, selection, new MultiChoiceDialog.ChoiceListener(){
            @Override
            public void onSelected(String text, int index) {
                app3.spUtils.putInt("account_type_gp", options.get(index).type);
                accountType = options.get(index).type;
                if(options.get(index).type ==7 ){
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * Follows the same pattern for auth types, with the choice saved under auth_code_gp. Type 0
     * brings back the captcha image with a fresh code; any other type hides the image and clears
     * the field for a typed code.
     */
    private void showAuthTypeDialog(final SparseArray<LoginOption> options) {
        String[] authCodeTypeName=new String[options.size()];
        int selection = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).type == authType) {
                selection = i;
            }
            authCodeTypeName[i] = options.get(i).label;
        }

        final MultiChoiceDialog dialog = new MultiChoiceDialog(getActivity());
        dialog.showSelectionAt(authCodeTypeName, selection, new MultiChoiceDialog.ChoiceListener() {
            @Override
            public void onSelected(String text, int index) {
                app3.spUtils.putInt("auth_code_gp", options.get(index).type);
                authType = options.get(index).type;
                if (options.get(index).type == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeInput.setHint("请输入验证码");
                    refreshCaptcha();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeInput.setHint("请输入口令验证码");
                    authCodeInput.setText("");
                }
                checkButton.setText(text);
            }
        });
        dialog.show();
    }

    /**
     * 开始登录，连接服务器
     */

    private void startLogin() {
        // The loading indicator stays up until handleMessage2 dismisses it, or until initTrade
        // finds no connection.
        showLoading("登录中，请稍侯...");
        initTrade();
    }

    /**
     * 连接股票交易服务器
     */
    private void initTrade() {
        // The address list comes from updateBroker. If mTradegpNet is still null after
        // initGpTradeNet, the user is told there is no address and loading ends.
        app3.initGpTradeNet(app3.spUtils.getList("addr_trade_gp"));
        if (app3.mTradegpNet == null) {
            showToast("无股票交易连接地址");
            dismissLoading();
            return;
        }
        app3.mTradegpNet.setHandler(handler);
        DebugLog.logInfo(TAG, "是否断开连接：" + app3.mTradegpNet.isConnected());
        if (!app3.mTradegpNet.isConnected()) {//没有连接

            // An already open connection gets the version string directly instead of connecting
            // again.
            app3.mTradegpNet.connect();
        } else {
            app3.mTradegpNet.sendVersion("20090514.01");
        }
    }

    /**
     * 登录交易服务器
     */
    private void loginWithAddress(final String account,final String password,final int accountType) {
        // The request is sent from whichever callback runs: onSuccess passes the fetched city IP,
        // and onFailure passes the device's local IP.
        CityIpFetcher.fetchCityIp(new CityIpFetcher.CityIpCallback() {
            @Override
            public void onSuccess(String cityIp) {
                sendLoginRequest(account, password, accountType, cityIp);
            }

            @Override
            public void onFailure() {
                sendLoginRequest(account, password, accountType, DeviceUtils.getLocalIp());
            }
        });
    }

    private void sendLoginRequest(String account, String password, int accountType, String cityIp) {
        app3.mTradegpNet.setHandler(handler);
        LoginRequest loginRequest = new LoginRequest();
        // subType and extFlag are fixed at 0, and the phone comes from the number saved during
        // binding.
        loginRequest.accountType = accountType;
        loginRequest.subType = 0;
        loginRequest.extFlag = 0;
        loginRequest.account = account;
        loginRequest.password = password;
        loginRequest.phone = app3.spUtils.getString("phone");

        loginRequest.cityIp = cityIp;
        loginRequest.macAddress = DeviceUtils.getMacAddress(getActivity());
        loginRequest.imei = app3.IMEI;
        loginRequest.imsi = app3.IMSI;
        loginRequest.appVersion = getString(AppResources.StringResources.ql_version);
        // yybCode is whatever YybAdapter last set from the selected spinner row.
        loginRequest.yybCode = app3.yybCode;
        loginRequest.deviceModel = Build.MODEL+","+Build.VERSION.RELEASE;
        // A code is sent only with authType 4. Every other type, including captcha type 0, which
        // is checked locally, sends an empty code.
        if(authType == 4){
            loginRequest.authType = authType;
            loginRequest.authCode = authCodeInput.getText().toString().trim();
        } else {
            loginRequest.authType = authType;
            loginRequest.authCode = "";
        }

        loginRequest.protocolVersion = "20150215.01";
        app3.mTradegpNet.requestLogin(loginRequest);

    }

    private void onLoginSuccess() {
        // Saves the account for prefilling, replaces its record in the account list, posts
        // LoginEvent(2) to EventBus subscribers, stores the login time and yyb index, and finishes
        // the host activity last.
        app3.spUtils.putString("account_gp", account);
        saveAccountRecord();

        EventBus.getDefault().post(new LoginEvent(2));

        saveLoginTime();
        saveYybCode();

        getActivity().finish();
    }

    /**
     * Replaces the account's stored record. Slots GP_Account0..GP_AccountCOUNTGP are scanned and
     * the first record whose groupCode equals the account is removed, then saveGpAccount writes a
     * new record at the next slot. Example: with COUNTGP 3 and the account in slot 2, slot 2 is
     * removed, the new record goes to slot 4 and 4 is saved as GPACCOUNTVELUE. This code never
     * reuses a slot, so the counter grows with every login.
     */
    private void saveAccountRecord() {

        for(int i=0;i<app3.COUNTGP+1;i++){
            if(BeanPrefs.loadBean(gson,accountStore,"GP_Account" + i)!=null
                    && TextUtils.equals(BeanPrefs.loadBean(gson,accountStore,"GP_Account" + i).groupCode,account)){
                BeanPrefs.removeKey(accountStore, "GP_Account" + i);
                break;
            }
        }
        saveGpAccount();

        app3.spUtils.putInt("GPACCOUNTVELUE", app3.COUNTGP);
    }

    /**
     * Each record is a StockGroup with groupCode set to the account and one StockCodeItem per
     * shareholder entry, holding that entry's shareholderName. The counter is raised before the
     * save, so with a count of 0 the first record lands in GP_Account1.
     */
    private void saveGpAccount(){
        app3.COUNTGP++;
        StockGroup stockGroup=new StockGroup();
        StockCodeItem stockCodeItem;
        stockGroup.groupCode=account;
        stockGroup.groupName="";
        List<ShareholderResponse.ShareholderEntry> stockAccountList=app3.gpAccountInfo.shareholders;
        String code;
        for(ShareholderResponse.ShareholderEntry accountEntity:stockAccountList){
            code=accountEntity.shareholderName;
            stockCodeItem=new StockCodeItem();
            stockCodeItem.code=code;
            stockGroup.stockItems.add(stockCodeItem);
        }
        BeanPrefs.saveBean(stockGroup, gson, accountStore, "GP_Account"+ app3.COUNTGP);
    }

    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        //保存登录时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String str = formatter.format(date);
        DebugLog.logError("当前时间：" + str);
        app3.spUtils.putString("login_time_gp", ""+str);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the phone binding page opened in createContentView, and result 0 from it
        // closes the host activity. Result 577 from any request reads account_gp_zjzh from the
        // returned intent.
        if (requestCode == 1 && resultCode == 0) {
            getActivity().finish();
        } else if (resultCode == 577){
            accountInput.setText(data.getStringExtra("account_gp_zjzh"));
        }
    }

    private void saveYybCode() {
        //保存营业部代码
        if(yybMode == 1) {
            // The index is saved rather than the code; initYybSpinner restores it through
            // getSavedYybIndex.
            app3.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    private int getSavedYybIndex() {
        int yybIndex=0;
        String yybStr=""+app3.spUtils.getInt("Busines_Code");
        if(!TextUtils.isEmpty(yybStr)){
            yybIndex=app3.spUtils.getInt("Busines_Code");
        }
        return yybIndex;
    }

    /**
     * Shows the name part of each yybList entry; getItem and getItemId both return the position,
     * not the entry.
     */
    private class YybAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return yybList==null?0:yybList.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder tag, and each entry is split on ',' into name
         * and code.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            String item = "";
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_spinner_yyb_item,parent,false);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(AppResources.ViewIdResources.tv_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            item = yybList[position];

            String[] obj = item.split(",");
            // The drop-down renders every row here too; only the chosen row sets the branch.
            if (position == yybSpinner.getSelectedItemPosition()) {
                selectedYybIndex = position;
                app3.yybCode = obj[1];
            }
            holder.text.setText(obj[0]);
            return convertView;
        }
        final class ViewHolder {
            TextView text;
        }
    }
    /**
     * 刷新验证码
     */
    private void refreshCaptcha() {
        // Makes a new 4-digit code and sets its image as the view background. In debug builds the
        // code is typed in for captcha type 0; otherwise the field is cleared so the user enters
        // the new code.
        captchaCode = captcha.generateDigitCode(4);
        authCodeImage.setBackgroundDrawable(captcha.createCaptchaImage(captchaCode));
        captcha.createCaptchaImage(captchaCode).getBitmap().recycle();
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeInput.setText(captchaCode);
            }
        } else {
            authCodeInput.setText("");
        }
    }

    /**
     * 检查验证码
     */
    private boolean checkAuthCode() {
        // Passes unless authType is 0 and authCodeMode is 1. In that case an empty entry, or one
        // not equal to captchaCode, fails, and a wrong entry also gets a fresh captcha.
        boolean result = true;
        if (authType == 0) {
            String code = authCodeInput.getText().toString().trim();
            if (authCodeMode == 1) {
                //判断是否输入验证码
                if (code.length() < 1) {
                    showErrorDialog("请输入验证码!");
                    result = false;
                } else if (!captchaCode.equals(code)) {
                    showErrorDialog("验证码不正确!");
                    refreshCaptcha();
                    result = false;
                }
            }
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case 122:
                // Either way the login starts; on denial, fixed marker strings take the place of
                // the device ids in the request.
                if (grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    app3.IMEI = DeviceUtils.getImei(getActivity());
                    app3.IMSI = DeviceUtils.getImsi(getActivity());
                    startLogin();
                } else {
                    app3.IMEI = "NoPermissionGetIMEI";
                    app3.IMSI = "NoPermissionGetIMSI";
                    startLogin();
                }
                break;
        }
    }

    private void initBroker() {
        // Broker choice is offered only when qsdm in the main config is 0, with -1 used when the
        // key is missing; any other value leaves the broker row as laid out.
        if (tradeConfig.getInt("login", "qsdm", -1) == 0) {//券商代码为0时才可选择券商
            //券商信息
            if (app3.spUtils.getInt("brokers_code") != 0) {
                // A saved nonzero brokers_code restores the last broker, which also rebuilds the
                // addresses and option lists through updateBroker.
                app3.mBrokersInfo = new CodeText();
                app3.mBrokersInfo.code = app3.spUtils.getInt("brokers_code");
                app3.mBrokersInfo.text = app3.spUtils.getString("brokers_name");
                updateBroker(app3.mBrokersInfo);

            } else {
                //默认
                brokerNameView.setText("请选择券商");
            }
            rootView.findViewById(AppResources.ViewIdResources.iv_accType).setOnClickListener(this);

            // With a broker known and isTradeLogin set, the row is refreshed again and gets no
            // picker listener; otherwise tapping it opens the broker list.
            if (app3.mBrokersInfo != null && app3.isTradeLogin) {
                updateBroker(app3.mBrokersInfo);
            } else {

                rootView.findViewById(AppResources.ViewIdResources.rl_account).setOnClickListener(brokerClickListener);
            }
        }
    }

    /**
     * Sticky, so the last InfoHolder posted is delivered even if it was sent before this
     * subscriber registered. The broker is shown and saved under brokers_code and brokers_name for
     * initBroker to restore.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(InfoHolder infoHodler) {
        CodeText info = infoHodler.getInfo();
        if (info != null) {
            updateBroker(info);
            app3.spUtils.putInt("brokers_code", info.code);
            app3.spUtils.putString("brokers_name", info.text);
        }
    }

    /**
     * Sets the broker name and icon, rebuilds the trade address list, then reloads the broker's
     * trade config and option lists. The icon is the mipmap named appicon_ plus the code, and
     * getIdentifier returning 0 for a missing name selects the default login icon.
     */
    private void updateBroker(CodeText info) {
        brokerNameView.setText(info.text);
        app3.mBrokersInfo = info;

        String imgName = "appicon_" + info.code;
        int imgId = getResources().getIdentifier(imgName,
                "mipmap", context.getPackageName());
        DebugLog.logInfo(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? AppResources.DrawableIconResources.login_icon : imgId);

        //读取券商的地址（私有的，内部的）
        Set<String> addrList = new HashSet<>();
        // Addresses come from two sources, the list saved under addr_list and the asset
        // brokers.cfg. Both are read by keys addr1..addrN, where N is the count of '|' in the
        // text, and reading stops at the first empty entry.
        String serverAddrList = app3.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            DebugLog.logInfo(TAG, "serverAddrList=" +serverAddrList);
            int add = countOccurrences(serverAddrList, "|");
            String addr;
            for(int i=1; i<=add; i++) {
                addr = QuoteFormatUtils.extractBetween(serverAddrList,"addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                //去除期权的地址
                if (addr.contains(info.text) && !addr.contains("期权")) {
                    DebugLog.logInfo(TAG, "serveraddr:" +addr);
                    // Only entries that mention the broker name are kept, and each is cut at its
                    // first '|'.
                    addr = addr.split("\\|")[0];
                    addrList.add(addr);//去掉|后的字符

                }
            }
        }

        //读取本地brokers.cfg中的地址
        IniFileReader brokersCfg = new IniFileReader();
        String brokersStr = brokersCfg.readAsset(context, "brokers.cfg");
        brokersCfg.parse(brokersStr);
        String adds = brokersCfg.getValue("addr_list","add","");
        DebugLog.logInfo(TAG, "addrList=" + adds);
        int add = countOccurrences(adds, "|");
        String addr;
        for(int i=1; i<=add; i++) {
            addr = QuoteFormatUtils.extractBetween(adds,"addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            //去除期权的地址
            if (addr.contains(info.text) && !addr.contains("期权")) {
                DebugLog.logInfo(TAG, "localaddr:" +addr);
                addr = addr.split("\\|")[0];
                addrList.add(addr);//去掉|后的字符
            }
        }

        //去重
        List<String> addrList2 = new ArrayList<>();
        // The HashSet has already dropped duplicates across both sources; its iteration order, not
        // file order, decides the order of the saved list.
        addrList2.addAll(addrList);
        //打印
        for (String s : addrList2) {
            DebugLog.logInfo(TAG, "Final addr--->" + s);
        }

        // initTrade reads this list when the next login starts.
        app3.spUtils.putList(addrList2, "addr_trade_gp");

        //根据券商代码读取对应的配置文件
        DebugLog.logInfo(TAG, "读取配置文件:trade_server" + info.code + ".ini");
        // Read again so that initAccountTypes parses the config of the new broker.
        tradeCfg = app3.getTradeCfg();
        //初始化账号类型、认证类型
        initAccountTypes();

    }

    /**
     * Counts matches of subString, searching each time from one past the last hit; -2 marks the
     * first pass, which then starts at index 0. Example: "a|b|c" with "|" finds 1 and 3, then -1,
     * and returns 2. An empty mainString returns 0.
     */
    private int countOccurrences(String mainString, String subString) {
        int count = 0;
        int fromIndex = -2;
        while (fromIndex != -1) {
            if(fromIndex == -2) {
                fromIndex = -1;
            }
            fromIndex = mainString.indexOf(subString, ++fromIndex);
            if (fromIndex != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Shows the account type label, switched between two texts by whether accountType is 7.
     */
    private TextView accountTypeView;

    /**
     * One parsed config option: type is the value saved to preferences and sent in requests, and
     * label is the text shown in the dialogs and on the button.
     */
    private class LoginOption {
        public String label = "";
        public int type;
        public int extra;
    }
}

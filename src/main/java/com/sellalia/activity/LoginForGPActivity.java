/*
 * Stock-trading login screen: it collects an account, a password and an optional verification
 * code, connects to a trade server, sends a login request and then routes to the caller's next
 * screen. Choosing a broker (restored from preferences or delivered as a sticky event) rebuilds
 * the server address list and reloads the trade config, which in turn rebuilds the account-type,
 * security-method and branch choices. A login click checks the input and the local captcha and
 * obtains phone-state permission; startLogin then connects, and onHandleMessage sends the login
 * once connected and stores the credentials once they are accepted. If the server requires a
 * password change, a dialog sends that request, and its success completes the login the same way.
 * A successful login records the account-history slot, the login time and the branch index in
 * preferences.
 */
package com.sellalia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.InfoHolder;
import com.sellalia.bean.CodeText;
import com.sellalia.bean.LoginRequest;
import com.sellalia.bean.QuickOrder;
import com.sellalia.bean.ShareholderResponse;
import com.sellalia.bean.StockCodeItem;
import com.sellalia.bean.StockGroup;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 股票交易登录
 */
public class LoginForGPActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginForGPActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this screen; loadYybConfig rebuilds it and
     * YybAdapter reads it as "name,code" strings.
     */
    private static String[] yybNames = null;
    private ProgressDialog progressDialog = null;

    private TextView titleText;
    private TextView backText;
    private TextView accountTypeText;
    private TextView brokerNameText;
    private EditText accountEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private LinearLayout timeLayout;
    private TextView timeText;
    private Spinner yybSpinner;
    private RelativeLayout yybLayout;
    private ImageView yybIcon, userIcon;
    private ImageView brokerIcon;
    private EditText authCodeEdit;
    private ImageView authCodeIcon;
    private Button checkButton;
    private RelativeLayout authCodeLayout;
    /**
     * account and password are re-read from the inputs both on the login click and when the
     * connect reply arrives; authCode holds the last captcha generated locally, which
     * checkAuthCode compares against.
     */
    private String account, password, authCode;
    private TextView clearButton;
    //私有变量
    private int fromPage = -1;//从哪儿跳转过来;
    private final Gson gson = new Gson();
    private PrefsUtils sessionHelper;
    /**
     * 1 when the trade config asks for a branch to be chosen, -1 otherwise; only when it is 1 does
     * saveYybCode persist selectedYybIndex.
     */
    private int yybFlag = -1;//营业部;
    /**
     * Stays -1 until YybAdapter renders the row the spinner has selected.
     */
    private int selectedYybIndex = -1;
    /**
     * Read from the LoginAuthCode/authcode ini entry; 1 shows the captcha row and makes
     * checkAuthCode enforce it.
     */
    private int authCodeMode = -1;
    private final CaptchaGenerator authCodeGenerator = new CaptchaGenerator();
    /**
     * Loaded lazily from the app, and replaced whenever a broker is chosen so that its login
     * section is re-read.
     */
    private IniFileReader tradeCfg = null;

    /**
     * Code of the chosen account type, sent as the login request's accountType; 7 selects the
     * alternative label text.
     */
    private int accountType;//账号类型
    /**
     * Keyed 0..n-1 in the order of the config entries, so a dialog index maps straight to a key.
     */
    private final SparseArray<AccountOption> accountTypes = new SparseArray<>();
    /**
     * 0 means the local image captcha, 4 sends the typed code to the server, and other values send
     * an empty code; case 102 can switch it to 1.
     */
    private int authType;//安全方式
    private final SparseArray<AccountOption> authTypes = new SparseArray<>();
    /**
     * Holds the text of the verification field at connect time, or the new password after a
     * password change, and is stored as commPassword.
     */
    private String secondPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag applies to this activity's window for its whole lifetime.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);//禁止截屏
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone number is stored yet, phone verification is
        // launched first; its result returns through onActivityResult, where result code 0 closes
        // this screen.
        if (iniFile.getInt("SmsSwitch", "switch", 0) == 1 &&
                TextUtils.isEmpty(app.spUtils.getString("phone"))) {
            Intent i = new Intent(this, AuthCodeActivity.class);
            i.putExtra("from_which_page", 10);
            startActivityForResult(i, 1);
        }
        setContentView(AppResources.LayoutResources.ql_activity_login_gp);
    }

    @Override
    protected void initExtra() {

    }

    //整个是连接登录服务流程
    @Override
    protected void onHandleMessage(Message msg) {
        // Message codes come from the trade network object that startLogin and the request methods
        // point at this activity's handler.
        switch (msg.what) {
            case 100:
                // arg1 0 means the connection is ready; the fields are re-read here because the
                // login runs asynchronously after the click.
                if (msg.arg1 == 0) {
                    //连接服务器成功后发送登录请求
                    account = accountEdit.getText().toString().trim();
                    password = passwordEdit.getText().toString().trim();
                    secondPassword = authCodeEdit.getText().toString().trim();
                    loginWithDeviceInfo(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    //服务器验证数据成功,登录成功
                    dismissLoading();
                    // These credentials are copied into the shared account info only after the
                    // server accepts the login, so a failed attempt leaves the previous values.
                    app.gpAccountInfo.basicInfo.authType = authType;//安全方式
                    app.gpAccountInfo.basicInfo.accountType = accountType;//账号类型
                    app.gpAccountInfo.basicInfo.tradePassword = password;//交易密码
                    app.gpAccountInfo.basicInfo.commPassword = secondPassword;
                    // Writes an empty value under an "ACCOUNT"-prefixed key for this account.
                    app.spUtils.putString("ACCOUNT" + account, "");
                    // When the server flags a required password change, the dialog opens instead
                    // of finishing; the change reply (arg1 25) then completes the login.
                    if ("1".equals(app.gpAccountInfo.basicInfo.needModifyPwd)) {
                        initScreenSize();
                    } else {
                        app.isGpLogin = true;
                        onLoginSuccess();
                    }
                } else if (msg.arg1 == 25) {
                    showToast("\u8ba4\u8bc1\u53e3\u4ee4\u4fee\u6539\u6210\u529f\uff0c\u8bf7\u4e0b\u6b21\u4f7f\u7528\u4fee\u6539\u540e\u7684\u65b0\u8ba4\u8bc1\u53e3\u4ee4\u767b\u5f55\u4ea4\u6613");
                    app.gpAccountInfo.basicInfo.commPassword = secondPassword;
                    app.isGpLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    saveYybCode();
                    finish();
                }
                break;
            case 102:
                // Only for broker code 34: when the failure text contains the given message and
                // isSubHandError is false, the login is retried once with authType 1 instead of
                // being reported; in every other case control falls through into the 107 failure
                // handling.
                if (iniFile.getInt("login", "qsdm", 0) == 34 && msg.obj instanceof String && !isSubHandError &&
                        ((String) msg.obj).contains("\u60a8\u7684\u8d26\u6237\u5df2\u505a\u8fc7\u673a\u5668\u7ed1\u5b9a")) {
                    DebugLog.logError("\u60a8\u7684\u8d26\u6237\u5df2\u505a\u8fc7\u673a\u5668\u7ed1\u5b9a");
                    authType = 1;
                    loginWithDeviceInfo(account, password, accountType);
                    break;
                }
            // Failure: clear the logged-in flag, show the server text if it is a String, and draw
            // a new captcha so the old code cannot be reused.
            case 107:
                app.isGpLogin = false;
                dismissLoading();
                if (msg.obj instanceof String) {
                    Toast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            // Stops the spinner and renews the captcha without touching the logged-in flag or
            // showing text.
            case 205:
                dismissLoading();
                refreshAuthCode();
                break;
            default:
                break;
        }
    }

    //修改口令
    private void initScreenSize() {

        // The dialog's confirm callback reads the three password fields from this inflated view,
        // so the same view instance is passed to modfiyPwd.
        final View dialogView = getLayoutInflater().inflate(AppResources.LayoutResources.ql_dialog_command_pwd,
                new LinearLayout(context), false);

        MultiChoiceDialog dialog = new MultiChoiceDialog(this);
        dialog.setDialogTitle("\u4fee\u6539\u53e3\u4ee4");
        dialog.showCustomView(dialogView, new MultiChoiceDialog.ChoiceListener() {

            @Override
            public void onSelected(String text, int index) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }

    /**
     * Checks each field in turn and stops at the first empty one; for example, matching new and
     * confirm values "123456" pass and send the request, while a mismatch only shows a message and
     * leaves the dialog's result unsent.
     */
    public void modfiyPwd(View dialogView) {
        EditText oldPwd = (EditText) dialogView.findViewById(AppResources.ViewIdResources.et_pwd);
        EditText newPwd = (EditText) dialogView.findViewById(AppResources.ViewIdResources.et_newPwd);
        EditText confirmPwd = (EditText) dialogView.findViewById(AppResources.ViewIdResources.et_confirmPwd);

        String str = oldPwd.getText().toString().trim();
        if (TextUtils.isEmpty(str)) {
            showToast("\u8bf7\u8f93\u5165\u539f\u5bc6\u7801");
            return;
        }
        String str1 = newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(str1)) {
            showToast("\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801");
            return;
        }
        String str2 = confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(str2)) {
            showToast("\u8bf7\u8f93\u5165\u786e\u8ba4\u5bc6\u7801");
            return;
        }
        if (!TextUtils.equals(str1, str2)) {
            showToast("\u65b0\u5bc6\u7801\u4e0e\u786e\u8ba4\u5bc6\u7801\u4e0d\u4e00\u81f4,\u8bf7\u91cd\u65b0\u8f93\u5165");
            return;
        }
        // Set before sending, so the reply handled under arg1 25 stores the new password as
        // commPassword.
        secondPassword = str1;
        sendModifyPwd(str, str1, 4);
    }

    //修改密码的请求
    private void sendModifyPwd(String oldPwd, String newPwd, int type) {
        // The handler must be set again so the reply reaches onHandleMessage as code 100, arg1 25.
        app.mTradegpNet.setHandler(handler);
        QuickOrder quickOrder = new QuickOrder();
        quickOrder.fundAccount = app.gpAccountInfo.basicInfo.fundAccount;
        quickOrder.tradePassword = app.gpAccountInfo.basicInfo.tradePassword;
        // The QuickOrder fields are reused as carriers: accountNo holds the old password,
        // orderCode the new one, and orderType the request kind (4 here).
        quickOrder.accountNo = oldPwd;
        quickOrder.orderCode = newPwd;
        quickOrder.orderType = type;
        app.mTradegpNet.requestModifyPwd(quickOrder);
    }

    @Override
    protected void initViews() {
        try {
            // fromPage stays -1 when no extra is given, so none of the routing branches in
            // onLoginSuccess match and the screen just finishes.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        authCodeMode = iniFile.getInt("LoginAuthCode", "authcode", 0);

        titleText = (TextView) findViewById(AppResources.ViewIdResources.tv_title);
        backText = (TextView) findViewById(AppResources.ViewIdResources.tv_back);
        brokerNameText = (TextView) findViewById(AppResources.ViewIdResources.tv_qs);
        brokerIcon = (ImageView) findViewById(AppResources.ViewIdResources.iv_qsicon);
        accountEdit = (EditText) findViewById(AppResources.ViewIdResources.et_user);
        passwordEdit = (EditText) findViewById(AppResources.ViewIdResources.et_pwd);
        accountTypeText = (TextView) findViewById(AppResources.ViewIdResources.tv_type);
        loginButton = (Button) findViewById(AppResources.ViewIdResources.btn_login_trade);
        timeLayout = (LinearLayout) findViewById(AppResources.ViewIdResources.layout_logingp_on);
        timeText = (TextView) findViewById(AppResources.ViewIdResources.tv_logingp_minute);
        yybSpinner = (Spinner) findViewById(AppResources.ViewIdResources.spinner_yyb);
        yybLayout = (RelativeLayout) findViewById(AppResources.ViewIdResources.rl_yyb_code);
        yybIcon = (ImageView) findViewById(AppResources.ViewIdResources.iv_yyb2);
        userIcon = (ImageView) findViewById(AppResources.ViewIdResources.iv_user);
        authCodeEdit = (EditText) findViewById(AppResources.ViewIdResources.et_authCode);
        authCodeIcon = (ImageView) findViewById(AppResources.ViewIdResources.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(AppResources.ViewIdResources.rl_login_authcode);
        clearButton = (TextView) findViewById(AppResources.ViewIdResources.tv_clear);
        sessionHelper = PrefsUtils.getInstance(this);
        // Restores the number of saved account-history slots; saveGpAccount scans slots 0..COUNTGP
        // and writes the next one.
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        checkButton = (Button) findViewById(AppResources.ViewIdResources.bt_check);


        // Shows the clear button only while the account field has text.
        accountEdit.addTextChangedListener(accountWatcher);
    }

    @Override
    protected void initListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        yybLayout.setOnClickListener(this);
        yybIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeIcon.setOnClickListener(this);
        findViewById(AppResources.ViewIdResources.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //从shareference中获取券商信息
        initBrokerInfo();

        //加载配置文件
        loadAccountConfig();

        titleText.setText(AppResources.StringResources.ql_gp_trade_login);

        // Prefill order: the account passed in the intent, otherwise blank when coming from page
        // 3, otherwise the last successfully logged-in account.
        String account = "";
        try {
            account = getIntent().getStringExtra("account_gp_zjzh");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(account)) {
            if (fromPage == 3)
                account = "";
            else
                account = app.spUtils.getString("account_gp");
        }
        accountEdit.setText(account);
        // Puts the cursor after the prefilled text.
        accountEdit.setSelection(accountEdit.getText().toString().trim().length());

        // A captcha is generated only when the captcha row is shown; otherwise authCode stays null
        // until refreshAuthCode runs elsewhere.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // The session timeout in minutes: the saved choice wins and is copied into the app;
        // otherwise the app's current value is displayed.
        String progress = app.spUtils.getString("ProgressTimeGP_progress");
        if (!TextUtils.isEmpty(progress)) {
            timeText.setText(String.format("%s\u5206\u949f", progress));
            app.ProgressTimeGP = progress;
        } else {
            timeText.setText(String.format("%s\u5206\u949f", app.ProgressTimeGP));
        }
    }

    /**
     * Picks the security method from the saved "auth_code_gp" value, or from the first configured
     * type, and shapes the verification input to match; nothing changes when no types are
     * configured.
     */
    private void updateAuthCodeInput() {
        if (authTypes.size() > 0) {
            int auth_code_gp = app.spUtils.getInt("auth_code_gp", -1);
            if (auth_code_gp == -1) {
                auth_code_gp = authTypes.get(0).code;
            }
            // With several types the switch button shows the saved type's name; code 0 uses a
            // plain numeric captcha input with the image visible, and any other code uses a hidden
            // numeric input with the image hidden.
            if (authTypes.size() != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == auth_code_gp) {
                        checkButton.setText(authTypes.get(i).name);
                        break;
                    }
                }
                if (auth_code_gp == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("\u8bf7\u8f93\u5165\u53e3\u4ee4\u9a8c\u8bc1\u7801");
                    authCodeEdit.setText("");
                }
            } else {
                // With a single type, code 0 hides the switch button because there is nothing to
                // switch to.
                if (authTypes.get(0).code == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("\u8bf7\u53e3\u4ee4\u9a8c\u8bc1\u7801");
                    authCodeEdit.setText("");
                    checkButton.setText(authTypes.get(0).name);
                }
            }
            // authType is set even when the saved code matches no configured type.
            authType = auth_code_gp;
        }
    }


    //加载配置文件
    private void loadAccountConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // A broker change reloads the config, so the previous broker's types are dropped first.
        accountTypes.clear();
        authTypes.clear();
        // Both values are "|"-separated lists of comma-separated entries from the broker's trade
        // config login section.
        String sAccountType = tradeCfg.getValue("login", "\u8d26\u53f7\u7c7b\u578b", "");
        String sAuthType = tradeCfg.getValue("login", "\u5b89\u5168\u65b9\u5f0f", "");
        //初始化账号类型
        String[] accounts = sAccountType.split("\\|");
        if (accounts.length > 0) {
            for (int i = 0; i < accounts.length; i++) {
                AccountOption accountOption = new AccountOption();
                // Account-type entries are name, code, flag; for example "A,7,0" gives name "A",
                // code 7, flag 0.
                accountOption.name = QuoteFormatUtils.extractField(accounts[i], 1, ',');
                accountOption.code = QuoteFormatUtils.parseFieldInt(accounts[i], 2, ',');
                accountOption.flag = QuoteFormatUtils.parseFieldInt(accounts[i], 3, ',');
                accountTypes.put(i, accountOption);
            }
        }

        // A saved choice from an earlier session wins over the first configured type; the label
        // then depends only on whether the code is 7.
        int account_type_gp = app.spUtils.getInt("account_type_gp", -1);
        if (account_type_gp == -1) {
            account_type_gp = accountTypes.get(0).code;
        }
        if (account_type_gp == 7) {
            accountTypeText.setText("\u8d26\u6237\u7c7b\u578b(\u5ba2\u6237\u53f7)");
        } else {
            accountTypeText.setText("\u8d26\u6237\u7c7b\u578b(\u8d44\u91d1\u8d26\u53f7)");
        }
        accountType = account_type_gp;
        //初始化验证类型
        String[] authTypes_name = sAuthType.split("\\|");
        if (accounts.length > 0) {
            for (int i = 0; i < authTypes_name.length; i++) {
                AccountOption accountOption = new AccountOption();
                accountOption.name = QuoteFormatUtils.extractField(authTypes_name[i], 1, ',');
                // Security-method entries put the code in the third field and the flag in the
                // second, the reverse of account-type entries.
                accountOption.code = QuoteFormatUtils.parseFieldInt(authTypes_name[i], 3, ',');
                accountOption.flag = QuoteFormatUtils.parseFieldInt(authTypes_name[i], 2, ',');
                authTypes.put(i, accountOption);
            }
        }
        // Runs after both arrays are rebuilt, so the verification input reflects the current
        // broker's types.
        updateAuthCodeInput();

        // Branch choices depend on the same trade config, so they are reloaded with it.
        loadYybConfig();
    }

    //营业部配置文件
    private void loadYybConfig() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // The branch row is used only when this config value equals "yes"; missing or any other
        // value hides it.
        String isSettingYyb = tradeCfg.getValue("login", "\u662f\u5426\u9700\u8981\u8bbe\u7f6e\u8425\u4e1a\u90e8", "no");
        if (TextUtils.equals(isSettingYyb, "yes")) {
            yybFlag = 1;
        } else {
            yybFlag = -1;
        }
        //营业部配置状态是yes还是no;
        if (yybFlag == 1) {
            yybLayout.setVisibility(View.VISIBLE);
            IniFileReader tradZgcMIni = app.getTradZtMIniFile();

            // DepAccount gives the number of branch entries, read as dep1..depN; an empty entry
            // leaves a null slot in the array.
            int nDepCount = tradZgcMIni.getInt("trade_zhongtai", "DepAccount", 0);

            yybNames = new String[nDepCount];
            for (int i = 0; i < nDepCount; i++) {
                String depX = tradZgcMIni.getValue("trade_zhongtai", "dep" + (i + 1), "");
                if (depX.length() > 0) {
                    String DepName = QuoteFormatUtils.extractField(depX, 1, ',');
                    int DepCode = QuoteFormatUtils.parseFieldInt(depX, 3, ',');
                    // Stores the first and third comma fields as "name,code", which YybAdapter
                    // splits back apart.
                    yybNames[i] = DepName + "," + DepCode;
                }
            }

            YybAdapter yybAdapter = new YybAdapter();
            yybSpinner.setAdapter(yybAdapter);
            // Restores the saved branch index; the adapter then copies that row's code into
            // app.yybCode when it draws it.
            yybSpinner.setSelection(getSavedYybCode());
        } else {
            yybLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        // Login checks run in order: empty account, empty password, then the captcha; only when
        // all pass is the phone-state permission checked.
        int viewId = view.getId();
        if (viewId == AppResources.ViewIdResources.btn_login_trade) {//交易登录
            account = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(LoginForGPActivity.this, "\u8f93\u5165\u8d26\u6237\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(LoginForGPActivity.this, "\u8f93\u5165\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01", Toast.LENGTH_SHORT).show();
            } else if (!checkAuthCode()) {
                DebugLog.logDebug(TAG, "onClick: checkautoCode is fale");
            } else {
                // Without the permission the login continues in onRequestPermissionsResult under
                // request code 122; with it, the device identifiers are read and the login starts
                // at once.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    DebugLog.logInfo(TAG, "READ_PHONE_STATE Permission Denied");
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 122);
                } else {
                    DebugLog.logInfo(TAG, "READ_PHONE_STATE Permission \u5df2\u6388\u6743");
                    app.IMEI = DeviceUtils.getImei(activity);
                    app.IMSI = DeviceUtils.getImsi(activity);
                    startLogin();
                }
            }
        } else if (viewId == AppResources.ViewIdResources.layout_logingp_on) {
            LoginPopupWindow popupWindow = new LoginPopupWindow(this, 1);
            popupWindow.setAnimationStyle(AppResources.StyleResources.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                // Confirming a value in the popup updates the label, the saved preference and the
                // app's timeout together.
                popupWindow.showAtLocation(timeLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setOnLoginConfirmListener(new LoginPopupWindow.OnLoginConfirmListener() {
                    @Override
                    public void onConfirm(String rank) {
                        timeText.setText(String.format("%s\u5206\u949f", rank));
                        app.spUtils.putString("ProgressTimeGP_progress", rank);
                        app.ProgressTimeGP = rank;
                    }
                });
            }

        } else if (viewId == AppResources.ViewIdResources.tv_back) {//返回
            // Returns result 0 to a caller from page 2 before closing.
            cancelLogin();
            finish();
        } else if (viewId == AppResources.ViewIdResources.iv_yyb2) {//营业部
            yybSpinner.performClick();
        } else if (viewId == AppResources.ViewIdResources.iv_user) {//账号
            Intent intent = new Intent(LoginForGPActivity.this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 14);
            startActivityForResult(intent, 1);
        } else if (viewId == AppResources.ViewIdResources.iv_authCode) {//验证码
            refreshAuthCode();
        } else if (viewId == AppResources.ViewIdResources.iv_accType) {//账号类型
            // The type dialogs open only when there is more than one choice.
            if (accountTypes.size() > 1) {
                showAccountTypeDialog(accountTypes);
            }
        } else if (viewId == AppResources.ViewIdResources.bt_check) {
            if (authTypes.size() > 1) {
                showAuthTypeDialog(authTypes);
            }
        } else if (viewId == AppResources.ViewIdResources.tv_clear) {
            accountEdit.setText("");
        }
    }

    /**
     * One parsed config entry: display name, numeric code and a flag that is parsed but not read
     * here.
     */
    private class AccountOption {
        public String name = "";
        public int code;
        public int flag;
    }

    /**
     * Preselects the row whose code equals the current choice, defaulting to row 0; the picked
     * code is saved as "account_type_gp" so the next visit restores it.
     */
    private void showAccountTypeDialog(final SparseArray<AccountOption> options) {
        String[] item = new String[options.size()];
        int selectedIndex = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).code == accountType) {
                selectedIndex = i;
            }
            item[i] = options.get(i).name;
        }
        MultiChoiceDialog choiceDialog = new MultiChoiceDialog(this);
        choiceDialog.showSelectionAt(item, selectedIndex, new MultiChoiceDialog.ChoiceListener() {
            @Override
            public void onSelected(String text, int index) {
                app.spUtils.putInt("account_type_gp", options.get(index).code);
                accountType = options.get(index).code;
                if (options.get(index).code == 7) {
                    accountTypeText.setText("\u8d26\u6237\u7c7b\u578b(\u5ba2\u6237\u53f7)");
                } else {
                    accountTypeText.setText("\u8d26\u6237\u7c7b\u578b(\u8d44\u91d1\u8d26\u53f7)");
                }
            }
        });
        choiceDialog.show();
    }

    /**
     * Like the account-type dialog, but it also switches the verification input: code 0 renews the
     * captcha and shows the image, any other code clears and hides the field; the choice is saved
     * as "auth_code_gp".
     */
    private void showAuthTypeDialog(final SparseArray<AccountOption> options) {
        String[] item = new String[options.size()];
        int selectedIndex = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).code == authType) {
                selectedIndex = i;
            }
            item[i] = options.get(i).name;
        }
        MultiChoiceDialog choiceDialog = new MultiChoiceDialog(this);
        choiceDialog.showSelectionAt(item, selectedIndex, new MultiChoiceDialog.ChoiceListener() {
            @Override
            public void onSelected(String text, int index) {
                app.spUtils.putInt("auth_code_gp", options.get(index).code);
                authType = options.get(index).code;
                if (options.get(index).code == 0) {
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
                    refreshAuthCode();
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("\u8bf7\u8f93\u5165\u53e3\u4ee4\u9a8c\u8bc1\u7801");
                    authCodeEdit.setText("");
                }
                checkButton.setText(text);
            }
        });
        choiceDialog.show();
    }

    //登录
    private void startLogin() {
        // Builds the trade connection from the address list that updateBrokerInfo saved; if it is
        // null there is no address, so the attempt ends with a message.
        showLoading("\u767b\u5f55\u4e2d\uff0c\u8bf7\u7a0d\u4faf...");

        app.initGpTradeNet(app.spUtils.getList("addr_trade_gp"));//交易服务列表
        if (app.mTradegpNet == null) {
            Toast.makeText(this, "\u65e0\u80a1\u7968\u4ea4\u6613\u8fde\u63a5\u5730\u5740", Toast.LENGTH_SHORT).show();
            dismissLoading();
            return;
        }
        // Routes network replies to this screen before connecting, so the code-100 messages land
        // in onHandleMessage.
        app.mTradegpNet.setHandler(handler);
        DebugLog.logInfo(TAG, "\u662f\u5426\u65ad\u5f00\u8fde\u63a5\uff1a" + app.mTradegpNet.isConnected());
        // When not connected the login waits for the connect reply; when already connected it
        // sends the version string instead.
        if (!app.mTradegpNet.isConnected()) {//没连接上,马上尝试连接一次
            app.mTradegpNet.connect();
        } else {
            app.mTradegpNet.sendVersion("20090514.01");
        }
    }

    /**
     * Tries to fetch a city-and-IP string first and falls back to the local IP; either way the
     * same login request is sent.
     */
    private void loginWithDeviceInfo(final String account, final String password, final int accountType) {
        CityIpFetcher.fetchCityIp(new CityIpFetcher.CityIpCallback() {
            @Override
            public void onSuccess(String cityAndIp) {
                sendLoginRequest(account, password, accountType, cityAndIp);
            }

            @Override
            public void onFailure() {
                String sIP = DeviceUtils.getLocalIp();
                sendLoginRequest(account, password, accountType, sIP);
            }
        });
    }

    /**
     * The handler is set again because another request may have pointed the shared network object
     * elsewhere.
     */
    private void sendLoginRequest(String account, String password, int sType, String sIP) {
        app.mTradegpNet.setHandler(handler);
        LoginRequest request = new LoginRequest();
        request.accountType = sType;
        request.commVersion = 0;
        request.netType = 0;
        request.optAccount = account;
        request.password = password;
        request.phone = app.spUtils.getString("phone");
        request.ip = sIP;
        request.mac = DeviceUtils.getMacAddress(this);
        request.imei = app.IMEI;
        request.imsi = app.IMSI;
        request.version = getString(AppResources.StringResources.ql_version);
        // app.yybCode was set by YybAdapter when it drew the selected branch row.
        request.branchCode = app.yybCode;
        request.deviceModel = Build.MODEL + "," + Build.VERSION.RELEASE;//设备型号,系统版本
        // Only security method 4 sends the typed code; for any other method, including the local
        // captcha (0), the code field is empty.
        if (authType == 4) {
            request.authType = authType;
            request.authCode = authCodeEdit.getText().toString().trim();
        } else {
            request.authType = authType;
            request.authCode = "";
        }

        request.serverVersion = "20150215.01";
        app.mTradegpNet.requestLogin(request);
    }

    /**
     * Saves the account and its history first, then chooses where to go by fromPage; the time and
     * branch are saved before finishing.
     */
    private void onLoginSuccess() {
        DebugLog.logInfo(TAG, "fromWhere:" + fromPage);

        //保存账号
        app.spUtils.putString("account_gp", account);//用户账户
        //更新历史账号
        saveGpAccount();

        // Pages 2 and 9 receive result -1 and page 10 receives 988, so the callers can tell a
        // successful login from result 0 sent on cancel.
        if (fromPage == 2) {
            setResult(-1);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 10) {
            setResult(988);
        } else if (fromPage == 9) {
            setResult(-1);
        } else if (fromPage == 14) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 1);
            startActivity(intent);
        } else if (fromPage == 18) {
            // From page 18 the client id of the options account must match this stock account;
            // otherwise the login is undone, the connection dropped, and the method returns before
            // saving the time or finishing.
            if (!TextUtils.equals(app.qqAccountInfo.basicInfo.clientId, app.gpAccountInfo.basicInfo.clientId)) {
                showToast("\u671f\u6743\u4e0e\u80a1\u7968\u8d26\u6237\u4e0d\u4e00\u81f4");
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                return;
            }
            // Forwards this activity's own intent, extras included, to the policy-trade screen.
            Intent i = getIntent();
            i.setClass(this, QLPolicyTradeActivity.class);
            startActivity(i);
        }
        saveLoginTime();
        saveYybCode();
        //关闭登陆界面
        finish();
    }

    private void cancelLogin() {
        if (fromPage == 2) {
            setResult(0);
        }
    }

    private void saveGpAccount() {
        // Scans slots GP_Account0..GP_Account{COUNTGP} and removes the first one holding this
        // account; for example, with COUNTGP 2 and a match in slot 1, slot 1 is removed and the
        // new entry goes to slot 3.
        for (int i = 0; i < app.COUNTGP + 1; i++) {
            //查找相同的账号  有相同的就删除
            if (null != BeanPrefs.loadBean(gson,
                    sessionHelper, "GP_Account" + i)) {
                StockGroup info = BeanPrefs.loadBean(gson,
                        sessionHelper, "GP_Account" + i);
                if (TextUtils.equals(info.groupCode,
                        account)) {
                    BeanPrefs.removeKey(sessionHelper,
                            "GP_Account" + i);
                    break;
                }
            }
        }

        //往前面插值
        saveAccountHistory();
        //保存账号个数
        app.spUtils.putInt("GPACCOUNTVELUE", app.COUNTGP);
    }

    //保存账号
    private void saveAccountHistory() {
        // The count is incremented before saving, so the new entry always takes the next unused
        // slot number.
        app.COUNTGP++;
        StockGroup bean = new StockGroup();
        bean.groupCode = account;
        bean.groupName = "";
        // Each shareholder's name is stored as a code item on the history entry.
        for (ShareholderResponse.ShareholderEntry shareholder : app.gpAccountInfo.shareholders) {
            String code = shareholder.shareholderName;
            StockCodeItem bean2 = new StockCodeItem();
            bean2.code = code;
            bean.stockItems.add(bean2);
        }
        BeanPrefs.saveBean(bean, gson, sessionHelper, "GP_Account" + app.COUNTGP);
    }

    //保存登录时间
    @SuppressLint("SimpleDateFormat")
    private void saveLoginTime() {
        // Stored as text in the form "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date();
        String str = format.format(curDate);
        DebugLog.logError("\u5f53\u524d\u65f6\u95f4\uff1a" + str);
        app.spUtils.putString("login_time_gp", "" + str);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 from any started screen, including the phone verification and account
        // manager, closes this login too.
        if (resultCode == 0) {
            finish();
        } else if (resultCode == 577) {
            String zjzh = data.getStringExtra("account_gp_zjzh");
            accountEdit.setText(zjzh);
        }
    }

    /**
     * 保存营业部选择;
     */
    private void saveYybCode() {
        // Saves the spinner position, not the branch code, so the next visit restores the
        // selection by index.
        if (yybFlag == 1) {
            app.spUtils.putInt("Busines_Code", selectedYybIndex);
        }
    }

    /**
     * 营业部选择;
     */
    private int getSavedYybCode() {
        // Returns the stored "Busines_Code" index, which setSelection uses to restore the branch
        // spinner.
        String text = "" + app.spUtils.getInt("Busines_Code");
        if (!TextUtils.isEmpty(text)) {
            return app.spUtils.getInt("Busines_Code");
        } else {
            return 0;
        }
    }

    /**
     * 验证码
     */
    private void refreshAuthCode() {
        // Four random digits, drawn into an image that becomes the captcha icon's background.
        authCode = authCodeGenerator.generateDigitCode(4);
        authCodeIcon.setBackgroundDrawable(authCodeGenerator.createCaptchaImage(authCode));
        authCodeGenerator.createCaptchaImage(authCode).getBitmap().recycle();
        // In debug builds the captcha is prefilled when the local captcha method is active; in
        // other builds the field is always cleared.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * 验证码验证;
     */
    private boolean checkAuthCode() {
        // Enforced only when the local captcha method is selected and the captcha row is enabled;
        // a wrong entry also draws a new code.
        if (authType == 0) {
            String strAuthCode = authCodeEdit.getText().toString().trim();
            if (authCodeMode == 1) {
                if (strAuthCode.length() < 1) {
                    showErrorDialog("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801!");
                    return false;
                } else if (!authCode.equals(strAuthCode)) {
                    showErrorDialog("\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e!");
                    refreshAuthCode();
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // The login proceeds whether or not the permission is granted; a refusal sends
                // fixed placeholder strings as IMEI and IMSI.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = DeviceUtils.getImei(activity);
                    app.IMSI = DeviceUtils.getImsi(activity);
                    startLogin();
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    startLogin();
                }
                break;
        }
    }

    //选择券商
    private void initBrokerInfo() {
        // Broker selection applies only when qsdm is 0: restore the saved broker, or show the
        // prompt text when none was saved.
        if (iniFile.getInt("login", "qsdm", -1) == 0) {
            if (app.spUtils.getInt("brokers_code") != 0) {
                app.mBrokersInfo = new CodeText();
                app.mBrokersInfo.code = app.spUtils.getInt("brokers_code");
                app.mBrokersInfo.text = app.spUtils.getString("brokers_name");
                updateBrokerInfo(app.mBrokersInfo);
            } else {
                brokerNameText.setText("\u8bf7\u9009\u62e9\u5238\u5546");
            }

            findViewById(AppResources.ViewIdResources.iv_accType).setOnClickListener(this);
            // Outside an active trade login, tapping the account row opens the broker picker,
            // whose choice arrives through onEvent.
            if (app.mBrokersInfo != null && app.isTradeLogin) {
                updateBrokerInfo(app.mBrokersInfo);
            } else {
                findViewById(AppResources.ViewIdResources.rl_account).
                        setOnClickListener(brokerClickListener);
            }
        }
    }

    private final TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the clear button visible only while the account field is not empty.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.ViewIdResources.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Sticky, so a broker chosen before this screen subscribed is still delivered; the choice is
     * shown and persisted for the next visit.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(InfoHolder e) {
        CodeText info = e.getInfo();
        if (info != null) {
            updateBrokerInfo(info);
            app.spUtils.putInt("brokers_code", info.code);
            app.spUtils.putString("brokers_name", info.text);
        }
    }

    /**
     * Applies a broker: updates the name and icon, builds the broker's trade-server list from the
     * server-provided and bundled address lists, then reloads the trade config and everything
     * derived from it.
     */
    private void updateBrokerInfo(CodeText info) {
        brokerNameText.setText(info.text);
        app.mBrokersInfo = info;
        // The icon is looked up as a mipmap named "appicon_" plus the code; getIdentifier returns
        // 0 when none exists, so the default icon is used.
        String imgName = "appicon_" + info.code;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        DebugLog.logInfo(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = AppResources.DrawableIconResources.login_icon;
        }
        brokerIcon.setImageResource(imgId);
        // A set, so an address in both lists is stored once; ArrayList order then follows the
        // set's iteration, not the source order.
        Set<String> temp = new HashSet<>();

        String serverAddrList = app.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            DebugLog.logInfo(TAG, "serverAddrList=" + serverAddrList);
            // The number of "|" characters bounds the keys tried, addr1..addrK; the loop stops at
            // the first key with no value.
            int k = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= k; i++) {
                String addr = QuoteFormatUtils.extractBetween(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(addr))
                    break;
                // An entry is kept when it contains the broker name but not the excluded text, and
                // only its part before the first "|" is stored.
                if (addr.contains(info.text)) {
                    if (!addr.contains("\u671f\u6743")) {
                        DebugLog.logInfo(TAG, "serveraddr:" + addr);
                        temp.add(addr.split("\\|")[0]);
                    }
                }
            }
        }

        // Repeats the same filtering over the address list bundled in brokers.cfg.
        IniFileReader bs = new IniFileReader();
        String cinfig = bs.readAsset(context, "brokers.cfg");
        bs.parse(cinfig);
        String addrList = bs.getValue("addr_list", "add", "");
        DebugLog.logInfo(TAG, "addrList=" + addrList);

        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String addr = QuoteFormatUtils.extractBetween(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(addr))
                break;
            if (addr.contains(info.text)) {
                if (!addr.contains("\u671f\u6743")) {
                    DebugLog.logInfo(TAG, "localaddr:" + addr);
                    temp.add(addr.split("\\|")[0]);
                }
            }
        }
        List<String> serverAddresses = new ArrayList<>();
        serverAddresses.addAll(temp);
        for (String addr : serverAddresses) {
            DebugLog.logInfo(TAG, "Final addr--->" + addr);
        }
        // startLogin reads this list under "addr_trade_gp" to build the trade connection.
        app.spUtils.putList(serverAddresses, "addr_trade_gp");
        DebugLog.logInfo(TAG, "\u8bfb\u53d6\u914d\u7f6e\u6587\u4ef6:trade_server" + info.code + ".ini");
        // The app supplies the trade config for the newly chosen broker, which loadAccountConfig
        // then parses.
        tradeCfg = app.getTradeCfg();
        loadAccountConfig();
    }

    /**
     * Counts matches, including overlapping ones, by restarting each search one character after
     * the last hit; for example "a|b|c" with "|" finds positions 1 and 3 and returns 2.
     */
    private int countOccurrences(String str, String sub) {
        int count = 0;
        // -2 marks the first pass, which becomes a search from index 0; -1 from indexOf ends the
        // loop.
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = str.indexOf(sub, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    private class YybAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return yybNames == null ? 0 : yybNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by position alone; the text comes straight from yybNames in
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are recycled, with the text view cached in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(AppResources.LayoutResources.ql_spinner_yyb_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView
                        .findViewById(AppResources.ViewIdResources.tv_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Splits "name,code"; the name is shown and the code is used only for the selected
            // row.
            String stringYyb = yybNames[position];
            String[] datas = stringYyb.split(",");
            // The drop-down renders every row here too; only the chosen row sets the branch.
            if (position == yybSpinner.getSelectedItemPosition()) {
                selectedYybIndex = position;
                app.yybCode = datas[1];
            }
            viewHolder.textView.setText(datas[0]);
            return convertView;
        }

        /**
         * Holds the row's text view so a recycled row skips the findViewById lookup.
         */
        public final class ViewHolder {
            public TextView textView;
        }
    }
}

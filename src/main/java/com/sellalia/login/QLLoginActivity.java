/*
 * Login screen that implements LoginView and hands the network flow to LoginHelper. initData
 * restores the saved account and counter, reads account and security types from the trade config,
 * and draws a captcha. ClickLogin validates input, obtains READ_PHONE_STATE if needed, sets
 * app.IMEI and calls loginHelper.start. LoginHelper then pulls the request through initApp, which
 * reads the account, password, accountType and authType fields that ClickLogin and
 * loadAccountTypes set. On success the account is saved into a numbered list of groups in
 * preferences, and the activity finishes with RESULT_OK.
 */
package com.sellalia.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.ShareholderResponse;
import com.sellalia.bean.StockCodeItem;
import com.sellalia.bean.LoginRequest;
import com.sellalia.bean.StockGroup;
import com.sellalia.utils.BeanPrefs;
import com.sellalia.utils.CaptchaGenerator;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class QLLoginActivity extends BaseActivity implements LoginView {

    private static final String TAG = QLLoginActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_SECURE blocks screenshots and keeps the window content out of the recent-apps
        // preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_login);
    }

    private TextView titleView;
    private QLDropDownListView dropDownList;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView accountTypeText;
    private EditText authCodeEdit;
    private ImageView authCodeImage;
    private Button checkButton;


    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(AppResources.ViewIdResources.tv_title);
        dropDownList = (QLDropDownListView) findViewById(AppResources.ViewIdResources.ddListview);
        accountEdit = (EditText) findViewById(AppResources.ViewIdResources.et_user);
        passwordEdit = (EditText) findViewById(AppResources.ViewIdResources.et_pwd);
        accountTypeText = (TextView) findViewById(AppResources.ViewIdResources.tv_type);
        authCodeEdit = (EditText)findViewById(AppResources.ViewIdResources.et_authCode);
        authCodeImage = (ImageView)findViewById(AppResources.ViewIdResources.iv_authCode);
        checkButton = (Button)findViewById(AppResources.ViewIdResources.bt_check);
    }

    @Override
    protected void initData() {
        // ClickLogin and onRequestPermissionsResult both call loginHelper and expect it to be
        // created here.
        loginHelper = new LoginHelper(this);
        titleView.setText("登陆");
        accountStore = PrefsUtils.getInstance(this);
        // COUNTQQ holds how many QQ_Account slots were written; saveQqAccount uses it to scan and
        // pick slots.
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        String account = app.spUtils.getString("account_qq");
        if (!TextUtils.isEmpty(account)) {
            accountEdit.setText(account);
            accountEdit.setSelection(account.length());
        }
        List<String> dropDownListData = new ArrayList<>();
        dropDownListData.add("期权交易登陆");
        dropDownListData.add("股票交易登陆");
        dropDownList.setDataList(dropDownListData);

        // loadAccountTypes runs before refreshCaptcha because refreshCaptcha reads authType to
        // decide whether to prefill the code in debug builds.
        loadAccountTypes();
        refreshCaptcha();
    }

    @Override
    protected void initListeners() {

        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }


    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults) {

        switch (requestCode) {
            // Both outcomes continue the login; without the permission, a fixed text is sent as
            // IMEI.
            case 122: // READ_PHONE_STATE 权限请求
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = DeviceUtils.getImei(activity);
                    loginHelper.start();
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    loginHelper.start();
                }
                break;
        }
    }

    @Override
    public LoginRequest initApp() {
        LoginRequest request = new LoginRequest();

        request.accountType = accountType;
        request.account = account;
        request.password = password;

        // Only authType 4 sends the typed code. Every other type sends an empty authCode,
        // including type 0, whose captcha is checked locally in validateAuthCode.
        if (authType == 4) {
            request.authType = authType;
            request.authCode = authCodeEdit.getText().toString().trim();
        } else {
            request.authType = authType;
            request.authCode = "";
        }
        return request;
    }

    @Override
    public QlMobileApp initScreenSize() {
        // Returns the shared app object; LoginHelper uses it for the network link and the stored
        // settings.
        return app;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showProgress() {

        showLoading("登录中，请稍侯...");
    }

    @Override
    public void dismissProgress() {

        dismissLoading();
    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void onLoginSuccess() {

        // Written before finishing so that initData can restore account_qq on the next visit.
        app.spUtils.putString("ACCOUNT"+account,"");
        app.spUtils.putString("account_qq",account);

        saveQqAccount();

        app.isTradeLogin = true;

        // The result is set before finish so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private Gson gson = new Gson();
    private LoginHelper loginHelper = null;

    private PrefsUtils accountStore;
    private String captcha;
    private final CaptchaGenerator captchaGenerator = new CaptchaGenerator();

    private String account;
    private String password;

    private int accountType ;
    private int authType ;

    /**
     * Keyed by position in the config list (0, 1, ...), so get(0) is the first configured entry.
     */
    private final SparseArray<AccountTypeInfo> accountTypes = new SparseArray<>();
    private final SparseArray<AccountTypeInfo> authTypes = new SparseArray<>();

    /**
     * One config entry: a label text plus code and flag integers taken from comma-separated
     * fields.
     */
    private class AccountTypeInfo {

        public String label = "";
        public int code;
        public int flag;
    }

    private void loadAccountTypes() {

        IniFileReader ini = app.getTradeCfg();

        // Both values are '|'-separated lists of comma-separated entries; an empty default still
        // splits into one empty entry.
        String accountTypeStr = ini.getValue("login", "账号类型", "");
        String authTypeStr = ini.getValue("login", "安全方式", "");

        DebugLog.logInfo(TAG, "账号类型:" + accountTypeStr);
        DebugLog.logInfo(TAG, "安全方式:" + authTypeStr);
        // 账号类型
        String[] temp = accountTypeStr.split("\\|");
        if (temp.length > 0){
            for (int i = 0; i < temp.length; i++) {
                AccountTypeInfo info = new AccountTypeInfo();
                // Fields 1, 2 and 3 of each account entry become label, code and flag.
                info.label = QuoteFormatUtils.extractField(temp[i],1,',');
                info.code = QuoteFormatUtils.parseFieldInt(temp[i],2,',');
                info.flag = QuoteFormatUtils.parseFieldInt(temp[i],3,',');
                accountTypes.put(i,info);
            }
        }
        // A saved choice wins; with none stored (-1), the first configured account type is used.
        int selectedCode = app.spUtils.getInt("account_type_qq",-1);
        if (selectedCode == -1) {
            selectedCode = accountTypes.get(0).code;
        }

        // Code 7 labels the field as customer number; any other code labels it as fund account.
        if (selectedCode == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        accountType = selectedCode;

        // 安全类型
        String[] authTemp = authTypeStr.split("\\|");
        if (temp.length > 0) {
            for (int i = 0; i < authTemp.length; i++) {
                AccountTypeInfo info = new AccountTypeInfo();
                info.label = QuoteFormatUtils.extractField(authTemp[i],1,',');
                // For security entries, field 3 is the code and field 2 the flag, the reverse of
                // account entries.
                info.code = QuoteFormatUtils.parseFieldInt(authTemp[i],3,',');
                info.flag = QuoteFormatUtils.parseFieldInt(authTemp[i],2,',');
                authTypes.put(i,info);
            }
        }

        loadAuthTypes();
    }

    private void loadAuthTypes() {

        // Skipped when authTypes is empty; authType then keeps its earlier value, 0 on first load.
        if (authTypes.size() > 0) {
            // Same rule as for account type: the saved code, or else the first entry's code.
            int selectedCode = app.spUtils.getInt("auth_code_qq",-1);
            if (selectedCode == -1) {
                selectedCode = authTypes.get(0).code;
            }

            int count = authTypes.size();
            // Several methods: the button shows the chosen label and stays visible; code 0 shows
            // the captcha image, and other codes hide it and mask the typed code.
            if (count != 1) {
                for (int i = 0; i < authTypes.size(); i++) {
                    if (authTypes.get(i).code == selectedCode) {
                        checkButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                if (selectedCode == 0) { // 验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

                    authCodeImage.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else {
                // A single method: code 0 shows only the captcha, with no button; any other code
                // shows the button labelled with that method.
                if (authTypes.get(0).code == 0) { // 验证码
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(authTypes.get(0).label);
                }
            }
            // authType drives validateAuthCode, initApp and refreshCaptcha.
            authType = selectedCode;
        }
    }

    public void ClickLogin(View view){
        // Fields are captured here, not in initApp, so the request sent later carries the values
        // typed at click time.
        account = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        if(TextUtils.isEmpty(account)){
            showToast("输入账户不能为空！");
            return;
        }
        if(TextUtils.isEmpty(password)){
            showToast("输入密码不能为空！");
            return;
        }
        // A captcha failure has already shown a dialog, so the click just stops.
        if(!validateAuthCode()){
            DebugLog.logDebug(TAG,"ClickLogin: empty body");
            return;
        }

        // Without READ_PHONE_STATE, login resumes in onRequestPermissionsResult under request code
        // 122; with it, IMEI is read and login starts at once.
        if(ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED){
            DebugLog.logInfo(TAG,"READ_PHONE_STATE Permission Denied");
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_PHONE_STATE"}, 122);
        }else{
            DebugLog.logInfo(TAG,"READ_PHONE_STATE Permission 已授权");
            app.IMEI = DeviceUtils.getImei(activity);
            loginHelper.start();
        }
    }

    private boolean validateAuthCode(){
        // Only type 0 is checked locally: an empty entry or one that differs from captcha fails,
        // and a mismatch draws a new code. For example, captcha 4821 with input 4812 fails and
        // replaces the image.
        if (authType == 0){//验证码
            String startCode = authCodeEdit.getText().toString().trim();
            if (startCode.length() < 1) {
                showErrorDialog("请输入验证码!");
                return false;
            }
            if (!captcha.equals(startCode)) {
                showErrorDialog("验证码不正确!");
                refreshCaptcha();

                return false;
            }
        }
        return true;
    }

    /**
     * 更新验证码
     */
    private void refreshCaptcha() {
        // Four digits; captcha holds the expected text that validateAuthCode compares.
        captcha = captchaGenerator.generateDigitCode(4);
        authCodeImage.setBackgroundDrawable(captchaGenerator.createCaptchaImage(captcha));
        captchaGenerator.createCaptchaImage(captcha).getBitmap().recycle();
        // Debug builds prefill the field with the answer when captcha is the active method;
        // release builds clear it.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0){//验证码
                authCodeEdit.setText(captcha);
            }
        }else{
            authCodeEdit.setText("");
        }
    }

    private void saveQqAccount() {
        // Scans slots 0 through COUNTQQ and removes the first one whose saved groupCode equals the
        // account, so a repeat login does not keep its old entry beside the new one. With COUNTQQ
        // 2, slots 0, 1 and 2 are checked.
        for (int i = 0;i < app.COUNTQQ+1;i++) {
            if (BeanPrefs.loadBean(gson, accountStore, "QQ_Account"+i) != null && TextUtils.equals(BeanPrefs.loadBean(gson, accountStore, "QQ_Account"+i).groupCode, account)) {
                //已存在的登录信息先移除
                BeanPrefs.removeKey(accountStore, "QQ_Account"+i);
                break;
            }
        }
        // addQqAccount increments COUNTQQ, so the count saved next includes the new slot.
        addQqAccount();
        //保存账号数量
        app.spUtils.putInt("QQACCOUNTVELUE",app.COUNTQQ);
    }

    private void addQqAccount() {
        // The increment comes first, so the new group goes one slot past the old count: with a
        // count of 2 it writes QQ_Account3. Removed slots are not reused.
        app.COUNTQQ++;
        StockGroup stockGroup = new StockGroup();
        stockGroup.groupCode = account;
        stockGroup.groupName = "";
        // Each shareholder's shareholderName becomes one stock item in the group;
        // app.qqAccountInfo and its shareholders list must be non-null here.
        for (ShareholderResponse.ShareholderEntry shareholderEntry : app.qqAccountInfo.shareholders) {
            String stockAccount = shareholderEntry.shareholderName;
            StockCodeItem stockCodeItem = new StockCodeItem();
            stockCodeItem.code = stockAccount;
            stockGroup.stockItems.add(stockCodeItem);
        }
        BeanPrefs.saveBean(stockGroup,gson, accountStore, "QQ_Account"+app.COUNTQQ);
    }


}

/*
 * Runs the trade login screen for the QQ trading connection: it restores the saved account,
 * account type, security method, session minutes and server address, then logs in through
 * app.mTradeqqNet. A login click is validated, may request phone-state permission, and then
 * connectTradeServer registers this activity's handler with the trade connection. onHandleMessage
 * drives the rest: message 100 with arg1 0 sends the login request, arg1 1 stores the session and
 * routes by fromPage, and arg1 25 confirms a password change. Most settings are shared with other
 * screens through app fields and app.spUtils keys, so key names must stay in step with the screens
 * that read them.
 */
package com.sellalia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StringResources;
import com.sellalia.AppResources.StyleResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.app.IClickCallBack;
import com.sellalia.bean.CodeText;
import com.sellalia.bean.InfoHolder;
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
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.LoginPopupWindow;
import com.sellalia.view.MultiChoiceDialog;
import com.sellalia.view.SingleChoiceDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Built on BaseActivity, which supplies iniFile, app, handler, context and the init callbacks this
 * class overrides.
 */
public class LoginForQQActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LoginForQQActivity.class.getSimpleName();
	private TextView titleView; //顶部标题栏
	private TextView backView; //顶部标题栏_返回
	private TextView brokerNameView; //标题栏_券商名称
	private ImageView brokerIcon; //标题栏icon
	private EditText userEdit; //用户名
	private EditText pwdEdit; //密码
	private TextView accountTypeView;//账户类型
	private Button loginButton; //登陆
	private LinearLayout minuteLayout;//界面下方分钟按钮布局
	private TextView minuteView;//登录界面右下方分钟按钮显示
	private String accountNumber;//帐号
	private String password;//密码
	private ImageView userIcon;  //登录图标
	/**
	 * Serializes account records stored through BeanPrefs under the "QQ_Account" + n keys.
	 */
	private Gson gson = new Gson();
	/**
	 * Preference store holding the saved account records, separate from app.spUtils.
	 */
	private PrefsUtils cacheStore;
	/**
	 * Caller page code from the "from_which_page" extra; -1 when absent, and it selects where
	 * onLoginSuccess goes.
	 */
	private int fromPage = -1;

	private IniFileReader tradeCfg = null;

	/**
	 * Read from the LoginAuthCode/authcode ini entry; 1 shows the local captcha row and makes
	 * checkAuthCode enforce it.
	 */
	private int authCodeMode = -1;//登录验证码类型
	private EditText authCodeEdit;//输入验证码
	private ImageView authCodeIcon;//验证码图片
	private RelativeLayout authCodeLayout;//验证码layout
	/**
	 * Last digits drawn by refreshCaptcha; checkAuthCode compares the typed text against it.
	 */
	private String captchaCode; //验证码
	private CaptchaGenerator captchaGenerator = new CaptchaGenerator();
	private Button authCodeButton; //登录区认证码按钮
	private int accountType;//选择的账号类型
	private int authType;//选择的安全方式
	/**
	 * Keyed by position 0..n-1 in the config string, so get(0) is the first configured entry.
	 */
	private SparseArray<LoginOption> accountTypeOptions = new SparseArray<>();
	private SparseArray<LoginOption> authOptions = new SparseArray<>();
	private String authCodeText;//输入验证码
	private TextView clearView;//清除输入账号
	/**
	 * Plain account text; the edit box only shows the masked form, and restoreAccount rebuilds the
	 * full number from this.
	 */
	private String rawAccount;//原账号(明文)
	/**
	 * Addresses used for the next connect: the saved selected server if it matches, otherwise
	 * every saved server.
	 */
	private List<String> tradeAddrs;//选择的交易地址

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// FLAG_SECURE keeps the password screen out of screenshots and recent-task thumbnails.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	@Override
	protected void initLayout(Bundle savedInstanceState) {
		// With the SMS switch on and no phone saved, AuthCodeActivity is opened first; a result
		// code of 0 from it makes onActivityResult close this screen.
		if (iniFile.getInt("SmsSwitch", "switch", 0) == 1) {
			if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
				Intent intent2 = new Intent(this, AuthCodeActivity.class);
				intent2.putExtra("from_which_page", 9);
				startActivityForResult(intent2, 1);
			}
		}
		setContentView(LayoutResources.ql_activity_login_qq);
	}

	@Override
	protected void initExtra() {
	}

	@Override
	protected void initViews() {
		try {
			// Read early because initData and onLoginSuccess both branch on fromPage.
			fromPage = getIntent().getIntExtra("from_which_page", -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Defaults to 0 when the ini entry is missing, which leaves the captcha row hidden.
		authCodeMode = iniFile.getInt("LoginAuthCode", "authcode", 0);
		userIcon = (ImageView) findViewById(ViewIdResources.iv_user);
		titleView = (TextView) findViewById(ViewIdResources.tv_title);
		backView = (TextView) findViewById(ViewIdResources.tv_back);
		brokerNameView = (TextView) findViewById(ViewIdResources.tv_qs);
		brokerIcon = (ImageView) findViewById(ViewIdResources.iv_qsicon);
		userEdit = (EditText) findViewById(ViewIdResources.et_user);
		pwdEdit = (EditText) findViewById(ViewIdResources.et_pwd);
		accountTypeView = (TextView) findViewById(ViewIdResources.tv_type);
		loginButton = (Button) findViewById(ViewIdResources.btn_login_trade);
		minuteLayout = (LinearLayout) findViewById(ViewIdResources.layout_loginqq_on);
		minuteView = (TextView) findViewById(ViewIdResources.tv_loginqq_minute);

		authCodeEdit = (EditText) findViewById(ViewIdResources.et_authCode);
		authCodeIcon = (ImageView) findViewById(ViewIdResources.iv_authCode);
		authCodeLayout = (RelativeLayout) findViewById(ViewIdResources.rl_login_authcode);
		clearView = (TextView) findViewById(ViewIdResources.tv_clear);

		cacheStore = PrefsUtils.getInstance(this);

		// Loads the account-record count before saveAccountRecord uses it as the upper index of
		// the "QQ_Account" keys.
		app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
		authCodeButton = (Button) findViewById(ViewIdResources.bt_check);

		// Toggles the clear button as the account text changes, including the programmatic setText
		// calls in initData.
		userEdit.addTextChangedListener(userTextWatcher);

	}

	@Override
	protected void initData() {
		// initBrokerInfo may call applyBroker, which saves the broker's server list under
		// "addr_trade_qq" before initData reads that list back at its end to fill tradeAddrs
		// through filterAddrs.
		initBrokerInfo();
		// Called again here even if applyBroker already loaded the options; put() by index
		// overwrites the same positions, so entries are not doubled.
		loadLoginOptions();
		titleView.setText(StringResources.ql_option_trade_login);
		String addExtra = "";
		try {
			addExtra = getIntent().getStringExtra("account_qq_zjzh");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Account source order: the intent extra, then nothing for page 3, then the last logged-in
		// account saved by onLoginSuccess.
		if (TextUtils.isEmpty(addExtra)) {
			if (fromPage == 3) {
				addExtra = "";
			} else {
				addExtra = app.spUtils.getString("account_qq");
			}
		}
		// Plain and masked copies are set together; restoreAccount needs rawAccount to match what
		// the field shows.
		rawAccount = addExtra;
		userEdit.setText(maskAccount(addExtra));
		userEdit.setSelection(userEdit.getText().toString().trim().length());
		// The saved session length wins over the app default and is copied into app.ProgressTimeQQ
		// so both agree.
		String progressTime = app.spUtils.getString("ProgressTimeQQ_progress");
		if (!TextUtils.isEmpty(progressTime)) {
			minuteView.setText(String.format("%s分钟", progressTime));
			app.ProgressTimeQQ = progressTime;
		} else {
			minuteView.setText(String.format("%s分钟", app.ProgressTimeQQ));
		}
		//验证码设置
		if (authCodeMode == 1) {
			// A new captcha is drawn here because checkAuthCode compares against captchaCode and
			// needs it set.
			authCodeLayout.setVisibility(View.VISIBLE);
			refreshCaptcha();
		} else {
			// The captcha row stays hidden when authCodeMode is not 1, and checkAuthCode then
			// skips the captcha check.
			authCodeLayout.setVisibility(View.GONE);
		}

		//保存的交易服务器显示
		tradeAddrs = filterAddrs(app.spUtils.getList("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
	}

	/**
	 * Sets up the security-method controls from authOptions and the saved "auth_code_qq" choice,
	 * and leaves the result in authType. It does nothing when no option was parsed.
	 */
	private void updateAuthCodeUi() {
		if (authOptions.size() > 0) {
			//读取上次保存的安全方式，没有则取第一个
			int authCodeType1 = app.spUtils.getInt("auth_code_qq", -1);
			// -1 means nothing saved, so the first configured option's code is used; if the config
			// had "a,1,0|b,1,4", that is the code parsed from the first entry.
			if (authCodeType1 == -1) {
				authCodeType1 = authOptions.get(0).code;
			}
			// With several methods the button stays visible so the user can switch; with one
			// method the button is hidden for code 0 and only labels the method otherwise.
			if (authOptions.size() != 1) {
				for (int i = 0; i < authOptions.size(); i++) {
					if (authOptions.get(i).code == authCodeType1) {
						authCodeButton.setText(authOptions.get(i).label);
						break;
					}
				}
				// Code 0 is the local image captcha; any other code hides the image and clears the
				// field for a typed code.
				if (authCodeType1 == 0) {
					authCodeEdit.setInputType(0x02);
					authCodeIcon.setVisibility(View.VISIBLE);
					authCodeButton.setVisibility(View.VISIBLE);
					authCodeEdit.setHint("请输入验证码");
				} else {
					authCodeIcon.setVisibility(View.GONE);
					authCodeButton.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(0x12);
					authCodeEdit.setHint("请输入口令验证码");
					authCodeEdit.setText("");
				}
			} else {
				// Single option: its code alone decides the layout, because the saved value is not
				// checked against it here.
				if (authOptions.get(0).code == 0) {
					authCodeEdit.setInputType(0x02);
					authCodeButton.setVisibility(View.GONE);
					authCodeIcon.setVisibility(View.VISIBLE);
					authCodeEdit.setHint("请输入验证码");
				} else {
					authCodeIcon.setVisibility(View.GONE);
					authCodeButton.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(0x12);
					authCodeEdit.setHint("请口令验证码");
					authCodeEdit.setText("");
					authCodeButton.setText(authOptions.get(0).label);
				}
			}
			//恢复上次记录的安全方式
			authType = authCodeType1;
		}
	}

	@Override
	protected void initListeners() {
		backView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		minuteLayout.setOnClickListener(this);
		userIcon.setOnClickListener(this);
		authCodeIcon.setOnClickListener(this);
		findViewById(ViewIdResources.iv_accType).setOnClickListener(this);
		authCodeButton.setOnClickListener(this);
		clearView.setOnClickListener(this);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Responses from the trade connection arrive here on the handler that connectTradeServer
		// and sendLogin register.
		switch (msg.what) {
		case 100:
			// arg1 0 reads the password and auth code again at this point, so edits made while
			// connecting are the ones sent.
			if (msg.arg1 == 0) {
				password = pwdEdit.getText().toString().trim();
				authCodeText = authCodeEdit.getText().toString().trim();
				fetchDeviceInfoAndLogin(accountNumber, password, accountType);
			} else if (msg.arg1 == 1) {
				dismissLoading();
				app.qqAccountInfo.basicInfo.authType = authType;
				app.qqAccountInfo.basicInfo.accountType = accountType;
				app.qqAccountInfo.basicInfo.tradePassword = password;
				app.qqAccountInfo.basicInfo.authCode = authCodeText;
				// Clears any value stored for this account under the "ACCOUNT" + account key.
				app.spUtils.putString("ACCOUNT" + accountNumber, "");
				// A server flag of "1" forces the password-change dialog, and the login completes
				// later on arg1 25 instead of here.
				if ("1".equals(app.qqAccountInfo.basicInfo.needModifyPwd)) {
					showModifyPwdDialog();
				} else {
					app.isTradeLogin = true;
					onLoginSuccess();
					saveLoginTime();
					finish();
				}
			} else if (msg.arg1 == 25) {
				showToast("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
				//修改的认证口令
				app.qqAccountInfo.basicInfo.authCode = authCodeText;
				app.isTradeLogin = true;
				onLoginSuccess();
				saveLoginTime();
				finish();
			}
			break;
		case 102:
			// Error text in msg.obj is checked before the shared error handling in case 106.
			if (msg.obj instanceof String) {
				String obj = (String) msg.obj;
				//判断是否是更换机器
				if (app.getMIniFile().getInt("login", "qsdm", 0) == 34 && obj.contains("您的账户已做过机器绑定")) {
					DebugLog.logError("您的账户已做过机器绑定");
					//允许用户更换机器登陆
					int authCodeType = 1;
					// For broker code 34 and a machine-binding error, login is retried at once
					// with authType 1 without hiding the loading dialog.
					authType = authCodeType;
					fetchDeviceInfoAndLogin(accountNumber, password, accountType);
					return;
				}
				// A connect-failure string shows the server chooser dialog and returns, skipping
				// the toast path below.
				dismissLoading();
				if (obj.contains("连接交易服务器失败!")) {
					showErrorDialog2("连接交易服务器失败!");
					return;
				}
			}
			// No break: 102 falls through into 106, so the captcha is redrawn twice and any string
			// message is shown as a toast.
			refreshCaptcha();
			//继续按106处理
		case 106:
			// Marks the trade session as not logged in before reporting the error.
			app.isTradeLogin = false;
			dismissLoading();
			if (msg.arg1 == 1 && msg.arg1 == 0) {
				showErrorDialog2("连接交易服务器失败!");
			} else if (msg.obj instanceof String) {
				showToast((String) msg.obj);
			}
			refreshCaptcha();
			break;
		// Network failure: the server chooser is offered when the device has a network, otherwise
		// a toast asks to check it.
		case 204:
			dismissLoading();
			if (DeviceUtils.isNetworkAvailable(context)) {
				showErrorDialog2("连接交易服务器失败!");
			} else {
				Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
			}
			refreshCaptcha();
			break;
		default:
			break;
		}
	}

	//显示修改口令对话框
	private void showModifyPwdDialog() {
		// Inflated with a throwaway parent so layout params apply, without attaching it; modfiyPwd
		// reads its fields later.
		final View dialogView = getLayoutInflater().inflate(LayoutResources.ql_dialog_command_pwd, new LinearLayout(this), false);
		MultiChoiceDialog multiChoiceDialog = new MultiChoiceDialog(this);
		multiChoiceDialog.setDialogTitle("修改口令");
		multiChoiceDialog.showCustomView(dialogView, new MultiChoiceDialog.ChoiceListener() {
			@Override
			public void onSelected(String label, int index) {
				// Any selection in the dialog runs validation and the change request.
				modfiyPwd(dialogView);
			}
		});
		multiChoiceDialog.show();
	}

	/**
	 * Validates old, new and confirmed passwords in that order and stops at the first empty or
	 * mismatched value with a toast.
	 */
	private void modfiyPwd(View dialogView) {
		//原密码
		EditText pwdEt = (EditText) dialogView.findViewById(ViewIdResources.et_pwd);
		//新密码
		EditText newPwdEt = (EditText) dialogView.findViewById(ViewIdResources.et_newPwd);
		//确认密码
		EditText confirmPwdEt = (EditText) dialogView.findViewById(ViewIdResources.et_confirmPwd);
		String pwd = pwdEt.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			showToast("请输入原密码");
			return;
		}
		String newPwd = newPwdEt.getText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			showToast("请输入新密码");
			return;
		}
		String confirmPwd = confirmPwdEt.getText().toString().trim();
		if (TextUtils.isEmpty(confirmPwd)) {
			showToast("请输入确认密码");
			return;
		}
		// Comparison runs after trim, so "abc " and "abc" count as equal.
		if (!TextUtils.equals(newPwd, confirmPwd)) {
			showToast("新密码与确认密码不一致,请重新输入");
			return;
		}
		// Kept now so handler case 100 / arg1 25 can store the new value once the server confirms.
		authCodeText = newPwd;
		// Request type 4 is passed through unchanged to orderType.
		sendPwdRequest(pwd, newPwd, 4);
	}

	//发送修改口令请求
	private void sendPwdRequest(String oldPwd, String newPwd, int requestType) {
		// The handler is registered again so the change result reaches onHandleMessage.
		app.mTradeqqNet.setHandler(handler);
		QuickOrder requestVO = new QuickOrder();
		// QuickOrder fields are reused: accountNo carries the old password and orderCode the new
		// one.
		requestVO.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
		//登录密码
		requestVO.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
		//原密码
		requestVO.accountNo = oldPwd;
		//新密码
		requestVO.orderCode = newPwd;
		//修改类型
		requestVO.orderType = requestType;
		app.mTradeqqNet.sendModifyPwd(requestVO);
	}

	/**
	 * Records the login moment as "yyyy-MM-dd HH:mm:ss" text, for example "2020-01-02 09:30:00",
	 * under "login_time_qq".
	 */
	private void saveLoginTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		String timeNow = formatter.format(date);
		DebugLog.logError("当前时间：" + timeNow);
		app.spUtils.putString("login_time_qq", "" + timeNow);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Login flow: the account must be non-empty, then it is unmasked, then the password and
		// captcha are checked before any connection starts.
		if (i == ViewIdResources.btn_login_trade) {//登录
			String number = userEdit.getText().toString().trim();
			password = pwdEdit.getText().toString().trim();
			if (TextUtils.isEmpty(number)) {
				Toast.makeText(this, "输入账户不能为空！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				//恢复输入账号
				accountNumber = restoreAccount(number, rawAccount);
				// Empty password stops here, after accountNumber has already been restored.
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(this, "输入密码不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
				// checkAuthCode returns false after showing its own error dialog, so nothing more
				// is needed on failure.
				if (checkAuthCode()) {
					// Without READ_PHONE_STATE the connection waits for onRequestPermissionsResult
					// with request code 122.
					if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
							!= PackageManager.PERMISSION_GRANTED) {
						DebugLog.logInfo(TAG, "READ_PHONE_STATE Permission Denied");
						ActivityCompat.requestPermissions(activity,
								new String[]{Manifest.permission.READ_PHONE_STATE},
								122);
					} else {
						DebugLog.logInfo(TAG, "READ_PHONE_STATE Permission 已授权");
						// IMEI and IMSI are stored on app before connecting, because sendLogin
						// reads them from there.
						app.IMEI = DeviceUtils.getImei(activity);
						app.IMSI = DeviceUtils.getImsi(activity);
						connectTradeServer(tradeAddrs);
					}
				}
			}
		} else if (i == ViewIdResources.layout_loginqq_on) {//用户选择登录时间
			// A new popup is built on each click, and the chosen minutes update the label, the
			// saved preference and app.ProgressTimeQQ.
			final LoginPopupWindow popupWindow = new LoginPopupWindow(this, 0);
			popupWindow.setAnimationStyle(StyleResources.PopupAnimation);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				popupWindow.showAtLocation(minuteLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
				popupWindow.isShowing();
				popupWindow.setOnLoginConfirmListener(new LoginPopupWindow.OnLoginConfirmListener() {
					@Override
					public void onConfirm(String account) {
						minuteView.setText(String.format("%s分钟", account));
						app.spUtils.putString("ProgressTimeQQ_progress", account);
						app.ProgressTimeQQ = account;
					}
				});
			}
		} else if (i == ViewIdResources.tv_back) {//返回
			// The back button sets result 0 for pages 2 and 9, which callers see as a cancelled
			// login.
			setBackResult();
			finish();
		} else if (i == ViewIdResources.iv_user) {//自建账户管理
			Intent intent1 = new Intent(LoginForQQActivity.this, AccountManageActivity.class);
			intent1.putExtra("from_which_page_account", 13);
			// Account management may return code 0x241 with a chosen account, handled in
			// onActivityResult.
			startActivityForResult(intent1, 0);
		} else if (i == ViewIdResources.iv_authCode) {//刷新验证码
			refreshCaptcha();
		} else if (i == ViewIdResources.iv_accType) {//选择账户类型
			DebugLog.logInfo(TAG, "点击选择账号类型" + accountTypeOptions.size());
			//账号类型大于1种再显示
			if (accountTypeOptions.size() > 1) {
				// A single account type leaves nothing to choose, so the dialog is not shown.
				showAccountTypeDialog(accountTypeOptions);
			}
		} else if (i == ViewIdResources.bt_check) {//认证方式
			//1种认证方式不显示
			if (authOptions.size() > 1) {
				// Same rule for security methods: the chooser needs at least two.
				showAuthTypeDialog(authOptions);
			}
		} else if (i == ViewIdResources.tv_clear) {
			userEdit.setText("");
		}
	}

	//解析再显示账号类型和安全方式
	private void loadLoginOptions() {
		//解析后保存一个对应账号类型code的显示文本
		if (tradeCfg == null) {
			// tradeCfg is cached; applyBroker reloads it before calling this again for a new
			// broker.
			tradeCfg = app.getTradeCfg();
		}
		// Both values are '|'-separated lists of comma-separated entries; a missing key yields "",
		// which split turns into one empty entry.
		String accountText = tradeCfg.getValue("login", "账号类型", "");
		String authText = tradeCfg.getValue("login", "安全方式", "");
		DebugLog.logInfo(TAG, "账号类型:" + accountText);
		DebugLog.logInfo(TAG, "安全方式:" + authText);
		// Account entries: field 1 is the label, field 2 the code, field 3 the flag.
		String[] accountArr = accountText.split("\\|");
		if (accountArr.length > 0) {
			for (int i = 0; i < accountArr.length; i++) {
				LoginOption loginOption = new LoginOption();
				loginOption.label = QuoteFormatUtils.extractField(accountArr[i], 1, ',');
				loginOption.code = QuoteFormatUtils.parseFieldInt(accountArr[i], 2, ',');
				loginOption.flag = QuoteFormatUtils.parseFieldInt(accountArr[i], 3, ',');
				accountTypeOptions.put(i, loginOption);
			}
		}
		//读取账号类型
		int authCodeType2 = app.spUtils.getInt("account_type_qq", -1);
		//如果获取的为 -1 则取第一个
		if (authCodeType2 == -1) {
			// With no saved type the first entry's code is used.
			authCodeType2 = accountTypeOptions.get(0).code;
		}
		// Code 7 is labelled as a customer number; every other code as a fund account.
		if (authCodeType2 == 7) {
			accountTypeView.setText("账户类型(客户号)");

		} else {
			accountTypeView.setText("账户类型(资金账号)");
		}
		accountType = authCodeType2;
		// Security entries swap the order: field 3 is the code and field 2 the flag.
		String[] authArr = authText.split("\\|");
		if (accountArr.length > 0) {
			for (int i = 0; i < authArr.length; i++) {
				LoginOption loginOption = new LoginOption();
				loginOption.label = QuoteFormatUtils.extractField(authArr[i], 1, ',');
				loginOption.code = QuoteFormatUtils.parseFieldInt(authArr[i], 3, ',');
				loginOption.flag = QuoteFormatUtils.parseFieldInt(authArr[i], 2, ',');
				authOptions.put(i, loginOption);
			}
		}
		// Runs after authOptions is filled, because it reads the options to choose the default.
		updateAuthCodeUi();
	}

	/**
	 * Lists account-type labels with the current accountType preselected, or position 0 when no
	 * code matches.
	 */
	private void showAccountTypeDialog(final SparseArray<LoginOption> options) {
		String[] items = new String[options.size()];
		int selectedPosition = 0;
		for (int i = 0; i < options.size(); i++) {
			//账号类型默认数据
			if (options.get(i).code == accountType) {
				selectedPosition = i;
			}
			items[i] = options.get(i).label;
		}
		MultiChoiceDialog singleChoiceDialog = new MultiChoiceDialog(this);
		singleChoiceDialog.showSelectionAt(items, selectedPosition, new MultiChoiceDialog.ChoiceListener() {
			@Override
			public void onSelected(String label, int index) {
				// Saved under "account_type_qq", which loadLoginOptions reads on the next start.
				app.spUtils.putInt("account_type_qq", options.get(index).code);
				accountType = options.get(index).code;
				if (options.get(index).code == 7) {
					accountTypeView.setText("账户类型(客户号)");

				} else {
					accountTypeView.setText("账户类型(资金账号)");
				}
			}
		});
		singleChoiceDialog.show();
	}

	/**
	 * Same chooser for security methods, preselecting the entry whose code equals authType.
	 */
	private void showAuthTypeDialog(final SparseArray<LoginOption> options) {
		String[] items = new String[options.size()];
		int selectedPosition = 0;
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i).code == authType) {
				selectedPosition = i;
			}
			items[i] = options.get(i).label;
		}
		MultiChoiceDialog singleChoiceDialog = new MultiChoiceDialog(this);
		singleChoiceDialog.showSelectionAt(items, selectedPosition, new MultiChoiceDialog.ChoiceListener() {
			@Override
			public void onSelected(String label, int index) {
				// Saved under "auth_code_qq" so updateAuthCodeUi restores it next time.
				app.spUtils.putInt("auth_code_qq", options.get(index).code);
				authType = options.get(index).code;
				// Choosing code 0 draws a fresh captcha, because checkAuthCode will compare
				// against it.
				if (options.get(index).code == 0) {
					authCodeIcon.setVisibility(View.VISIBLE);
					authCodeEdit.setInputType(0x02);
					authCodeEdit.setHint("请输入验证码");
					refreshCaptcha();
				} else {
					authCodeIcon.setVisibility(View.GONE);
					authCodeEdit.setInputType(0x12);

					authCodeEdit.setHint("请输入口令验证码");
					authCodeEdit.setText("");
				}
				authCodeButton.setText(label);
			}
		});
		singleChoiceDialog.show();
	}

	/**
	 * The loading dialog stays up until onHandleMessage dismisses it on success or error.
	 */
	private void connectTradeServer(List<String> addrs) {
		showLoading("登录中，请稍侯...");
		// The app builds the trade connection from the given list; a null mTradeqqNet afterwards
		// means no usable address.
		app.initQqTradeNet(addrs);
		// Without a connection the user gets a toast and the loading dialog closes.
		if (app.mTradeqqNet == null) {
			showToast("无期权交易连接地址");
			dismissLoading();
		} else {
			app.mTradeqqNet.setHandler(handler);
			DebugLog.logInfo(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());
			// An open connection gets the version request directly; otherwise connect() is
			// started.
			if (app.mTradeqqNet.isConnected()) {
				app.mTradeqqNet.sendVersion("20090514.01");
			} else {
				app.mTradeqqNet.connect();
			}
		}
	}

	/**
	 * Looks up a city IP, or falls back to the local IP, and then sends the login; either way
	 * sendLogin runs once with the same account, password and type.
	 */
	private void fetchDeviceInfoAndLogin(final String account, final String pwd, final int type) {
		CityIpFetcher.fetchCityIp(new CityIpFetcher.CityIpCallback() {
			@Override
			public void onSuccess(String cityIp) {
				sendLogin(account, pwd, type, cityIp);
			}

			@Override
			public void onFailure() {
				// On lookup failure the local IP is used, so a failed lookup still logs in.
				sendLogin(account, pwd, type, DeviceUtils.getLocalIp());
			}
		});
	}

	/**
	 * Builds the LoginRequest from the arguments, app device data and preferences, and hands it to
	 * mTradeqqNet.
	 */
	private void sendLogin(String account, String pwd, int type, String cityIp) {
		DebugLog.logInfo(TAG, "IMEI:" + app.IMEI);
		app.mTradeqqNet.setHandler(handler);
		LoginRequest loginVO = new LoginRequest();
		loginVO.accountType = type;
		loginVO.clientType = 6;
		loginVO.loginFlag = 0;
		loginVO.optAccount = account;
		loginVO.password = pwd;
		loginVO.phone = TextUtils.isEmpty(app.spUtils.getString("phone")) ? "13433333333" : app.spUtils.getString("phone");
		loginVO.cityIp = cityIp;
		loginVO.macAddress = DeviceUtils.getMacAddress(this);
		loginVO.imei = app.IMEI;
		loginVO.imsi = app.IMSI;
		loginVO.version = getString(StringResources.ql_version);
		loginVO.branchCode = app.yybCode;
		loginVO.deviceModel = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;

		// The typed code is sent only for authType 4; every other method sends an empty authCode.
		if (authType == 4) {
			loginVO.authType = authType;
			loginVO.authCode = authCodeEdit.getText().toString().trim();
		} else {
			loginVO.authType = authType;
			loginVO.authCode = "";
		}
		loginVO.protocolVersion = "20150215.01";
		app.mTradeqqNet.sendLogin(loginVO);
		// The whole request is also serialized to JSON and stored under "qqlogin_info".
		app.spUtils.putString("qqlogin_info", new Gson().toJson(loginVO));
	}

	/**
	 * Marks the login, saves the account, starts the heartbeat and sends the user on according to
	 * fromPage; handler case 100 calls finish() afterwards anyway.
	 */
	private void onLoginSuccess() {
		app.isQQLogined = true;
		app.spUtils.putString("account_qq", accountNumber);
		//将账户实体类添加进list
		saveAccountRecord();
		// startHeartbeat runs on a new thread, off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				app.mTradeqqNet.startHeartbeat();
				DebugLog.logDebug(TAG, "run: 开始发送心跳");
			}
		}).start();
		// Pages 2, 9, 12 and 15 get result codes (RESULT_OK, RESULT_OK, 986, 985); 7, 5, 8, 6, 13
		// and 19 open a follow-up screen; page 19 forwards its own intent and extras.
		if (fromPage == 2) {
			setResult(RESULT_OK);
		} else if (fromPage == 3) {
			finish();
		} else if (fromPage == 7) {//历史委托
			Intent i = new Intent(this, QueryHistoryOrderActivity.class);
			startActivity(i);
		} else if (fromPage == 5) {
			Intent i = new Intent(this, LockUnlockActivity.class);
			startActivity(i);
		} else if (fromPage == 8) {
			Intent i = new Intent(this, ExerciseActivity.class);
			startActivity(i);
		} else if (fromPage == 6) {
			Intent i = new Intent(this, BankTransferActivity.class);
			startActivity(i);
		} else if (fromPage == 9) {
			setResult(RESULT_OK);
		} else if (fromPage == 12) {
			setResult(986);
		} else if (fromPage == 13) {
			Intent intent = new Intent(this, TradeActivity.class);
			intent.putExtra("trade_index", 0);
			startActivity(intent);
		} else if (fromPage == 15) {
			setResult(985);
		} else if (fromPage == 19) {
			Intent intent = getIntent();
			intent.setClass(this, QLPolicySelectActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Only pages 2 and 9 receive an explicit cancel result; others keep the default.
	 */
	private void setBackResult() {
		if (fromPage == 2) {
			setResult(0);
		} else if (fromPage == 9) {
			setResult(0);
		}
	}

	/**
	 * Removes any existing record for this account, then appends a new one and saves the count.
	 * For example, with COUNTQQ 3 and the account at QQ_Account1, key 1 is removed and QQ_Account4
	 * is written.
	 */
	private void saveAccountRecord() {
		// Keys run from 0 through COUNTQQ inclusive; missing keys are skipped, since removed slots
		// are never refilled.
		for (int i = 0; i < app.COUNTQQ + 1; i++) {
			StockGroup tempGroup = BeanPrefs.loadBean(gson, cacheStore, "QQ_Account" + i);
			if (tempGroup == null) {
				continue;
			}
			// Only the first matching record is removed; break stops the scan.
			if (TextUtils.equals(tempGroup.groupCode, accountNumber)) {
				BeanPrefs.removeKey(cacheStore, "QQ_Account" + i);
				break;
			}
		}
		// The count is saved after addAccountRecord, which increments it.
		addAccountRecord();
		app.spUtils.putInt("QQACCOUNTVELUE", app.COUNTQQ);
	}

	/**
	 * Builds a record with the account as groupCode and one StockCodeItem for each shareholder
	 * entry from the login response.
	 */
	private void addAccountRecord() {
		// Incremented first, so the record goes into the next unused key; with COUNTQQ 0 it
		// becomes QQ_Account1.
		app.COUNTQQ++;
		StockGroup groupSel = new StockGroup();
		groupSel.groupCode = accountNumber;
		groupSel.groupName = "";
		for (ShareholderResponse.ShareholderEntry shareholderItem : app.qqAccountInfo.shareholders) {
			StockCodeItem codeItem = new StockCodeItem();
			//股东号
			String shareholderNo = shareholderItem.shareholderName;
			codeItem.code = shareholderNo;
			groupSel.stockItems.add(codeItem);
		}
		// The record is written under the new count, which saveAccountRecord then stores.
		BeanPrefs.saveBean(groupSel, gson, cacheStore, "QQ_Account" + app.COUNTQQ);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 0 from any child screen, including AuthCodeActivity, closes this login screen.
		if (resultCode == 0) {
			finish();
		} else if (resultCode == 0x241) {
			// 0x241 carries a chosen account; it is stored plain and shown masked, as in initData.
			rawAccount = data.getStringExtra("account_qq_zjzh");
			userEdit.setText(maskAccount(data.getStringExtra("account_qq_zjzh")));
			userEdit.setSelection(userEdit.getText().toString().trim().length());
		}
	}

	/**
	 * 账号脱敏处理
	 */
	private String maskAccount(String account) {
		// Null or empty gives ""; accounts of four characters or fewer are returned unchanged.
		if (TextUtils.isEmpty(account)) {
			account = "";

		} else {
			// Over 8 characters, positions 4 to 7 become stars: "1234567890" becomes "1234****90".
			if (account.length() > 8) {
				account = account.substring(0, 4) + "****" + account.substring(8);

			} else if (account.length() > 4 && account.length() <= 8) {
				// 5 to 8 characters are cut back to the original length: "123456" becomes
				// "1234**".
				account = (account.substring(0, 4) + "****").substring(0, account.length());
			}
		}
		return account;
	}

	/**
	 * 恢复脱敏账号（明文）
	 */
	private String restoreAccount(String account, String rawAccount) {

		// Text with a star is rebuilt from rawAccount up to the last star, with the typed tail
		// after it kept; text without stars is returned as typed.
		if (account.contains("*")) {
			int endIndex = account.lastIndexOf("*");
			// For shown "1234****90" and raw "1234567890", the last star is at 7, so raw's first 8
			// characters "12345678" plus "90" give the full number; rawAccount must be at least
			// that long.
			account = rawAccount.substring(0, endIndex + 1) +
					account.substring(endIndex + 1, account.length());
		}
		return account;
	}

	/**
	 * 验证码刷新
	 */
	private void refreshCaptcha() {
		// Draws a 4-digit code, shows it as the image background and clears the input so a stale
		// entry is not checked.
		captchaCode = captchaGenerator.generateDigitCode(4);
		authCodeIcon.setBackgroundDrawable(captchaGenerator.createCaptchaImage(captchaCode));
		captchaGenerator.createCaptchaImage(captchaCode).getBitmap().recycle();
		authCodeEdit.setText("");
	}

	/**
	 * 验证码验证
	 */
	private boolean checkAuthCode() {
		// Passes by default; only authType 0 with authCodeMode 1 is checked here.
		boolean flag = true;
		// Other security methods send their codes to the server in sendLogin rather than being
		// checked locally.
		if (authType == 0) {
			String etCode = authCodeEdit.getText().toString().trim();
			if (authCodeMode == 1) {
				if (etCode.length() < 1) {
					showErrorDialog("请输入验证码!");
					flag = false;
				} else if (!captchaCode.equals(etCode)) {
					showErrorDialog("验证码不正确!");
					refreshCaptcha();
					flag = false;
				}
			}
		}
		return flag;
	}

	//权限处理
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A refused or cancelled request still connects; the device IDs are replaced with fixed
		// placeholder strings.
		switch (requestCode) {
		case 122:// 读取设备信息
			// 如果请求被取消，则结果数组为空
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Granted: device IDs are read now, and the connection uses the same tradeAddrs as
				// the direct path in onClick.
				app.IMEI = DeviceUtils.getImei(activity);
				app.IMSI = DeviceUtils.getImsi(activity);
				connectTradeServer(tradeAddrs);
			} else {
				// An empty grant array, when the request was cancelled, also lands here.
				app.IMEI = "NoPermissionGetIMEI";
				app.IMSI = "NoPermissionGetIMSI";
				connectTradeServer(tradeAddrs);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化默认券商图标等设置
	 */
	private void initBrokerInfo() {
		// Broker selection applies only when the ini qsdm value is 0; otherwise the header is left
		// as laid out.
		if (iniFile.getInt("login", "qsdm", -1) == 0) {
			if (app.spUtils.getInt("brokers_code") != 0) {
				app.mBrokersInfo = new CodeText();
				app.mBrokersInfo.code = app.spUtils.getInt("brokers_code");
				app.mBrokersInfo.text = app.spUtils.getString("brokers_name");
				applyBroker(app.mBrokersInfo);
			} else {
				brokerNameView.setText("请选择券商");
			}
			findViewById(ViewIdResources.iv_accType).setOnClickListener(this);
			// When a broker is known and app.isGpLogin is set, the broker is applied again;
			// otherwise tapping the account row opens broker selection.
			if (app.mBrokersInfo != null && app.isGpLogin) {
				applyBroker(app.mBrokersInfo);
			} else {
				findViewById(ViewIdResources.rl_account).setOnClickListener(brokerClickListener);
			}
		}
	}

	/**
	 * Sticky EventBus subscriber on the main thread: the most recent InfoHolder is delivered when
	 * the subscriber registers, and its broker is applied and saved.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEvent(InfoHolder infoHolder) {
		CodeText codeText = infoHolder.getInfo();
		// Null info is ignored, leaving the current broker in place.
		if (codeText != null) {
			applyBroker(codeText);
			//保存选择券商信息
			app.spUtils.putInt("brokers_code", codeText.code);
			app.spUtils.putString("brokers_name", codeText.text);
		}
	}

	/**
	 * Opens the broker list; the choice comes back through onEvent.
	 */
	private final View.OnClickListener brokerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == ViewIdResources.rl_account) {
				startActivity(new Intent(context, QLSelectBrokersActivity.class));
			}
		}
	};

	/**
	 * Shows the broker, picks its icon and gathers its trade server addresses from saved and
	 * bundled lists, then reloads the login options for that broker.
	 */
	private void applyBroker(CodeText codeText) {
		brokerNameView.setText(codeText.text);
		app.mBrokersInfo = codeText;
		//设置券商图标
		String iconName = "appicon_" + codeText.code;
		// The icon is looked up by name "appicon_" + code among mipmaps; getIdentifier returns 0
		// when none exists.
		int imgId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
		DebugLog.logInfo(TAG, "imgId:" + imgId);
		// 0 means no matching icon, so the default login icon is used.
		if (imgId == 0) {
			imgId = DrawableIconResources.login_icon;
		}
		brokerIcon.setImageResource(imgId);
		//设置交易服务器地址
		Set<String> serverAddrHashSet = new HashSet<>();
		// Saved list first, then the bundled brokers.cfg; both are merged into one set.
		String serverAddrList = app.spUtils.getString("addr_list");
		String serverAddr;
		if (!TextUtils.isEmpty(serverAddrList)) {
			DebugLog.logInfo(TAG, "serverAddrList=" + serverAddrList);
			// The '|' count sets the upper bound for the addrN entries tried, and the loop stops
			// at the first missing one.
			int addrCount = countOccurrences(serverAddrList, "|");
			for (int m = 1; m <= addrCount; m++) {
				// The value of "addrN" is taken between '=' and ',' from the list text.
				serverAddr = QuoteFormatUtils.extractBetween(serverAddrList, "addr" + m, '=', ',');
				if (TextUtils.isEmpty(serverAddr)) {
					break;
				}
				// Kept entries contain the broker name and not the text "股票"; the part before the
				// first '|' is stored.
				if (serverAddr.contains(codeText.text)) {
					if (!serverAddr.contains("股票")) {
						DebugLog.logInfo(TAG, "serveraddr:" + serverAddr);
						// A HashSet removes duplicates between the two sources but leaves no
						// defined order.
						serverAddrHashSet.add(serverAddr.split("\\|")[0]);
					}

				}
			}
		}
		// Parses the bundled asset file again on every call.
		IniFileReader iniFileReader = new IniFileReader();
		iniFileReader.parse(iniFileReader.readAsset(context, "brokers.cfg"));
		// Missing section or key yields "", which counts zero '|' and adds nothing.
		String addrList = iniFileReader.getValue("addr_list", "add", "");
		DebugLog.logInfo(TAG, "addrList=" + addrList);
		String addr;
		int cho = countOccurrences(addrList, "|");

		for (int i = 1; i <= cho; i++) {
			addr = QuoteFormatUtils.extractBetween(addrList, "addr" + i, '=', ',');
			if (TextUtils.isEmpty(addr)) {
				break;
			}
			if (addr.contains(codeText.text)) {
				if (!addr.contains("股票")) {
					DebugLog.logInfo(TAG, "localaddr:" + addr);
					serverAddrHashSet.add(addr.split("\\|")[0]);
				}

			}
		}
		List<String> mTradeAddrs = new ArrayList<>();
		// The list order follows the set's iteration, so the first server is not fixed.
		mTradeAddrs.addAll(serverAddrHashSet);
		for (String trdAddr : mTradeAddrs) {
			DebugLog.logInfo(TAG, "Final addr--->" + trdAddr);
		}
		// Saved under "addr_trade_qq", which initData and showTradeServerDialog read.
		app.spUtils.putList(mTradeAddrs, "addr_trade_qq");
		// The trade config is reloaded before loadLoginOptions so the options match the new
		// broker.
		tradeCfg = app.getTradeCfg();
		loadLoginOptions();
	}

	//也可以先分割,然后求得到的分割数组的长度
	private int countOccurrences(String src, String find) {
		// Counts non-overlapping matches from left to right: "a|b|c" with "|" gives 2.
		int count = 0;
		// -2 marks the first pass; it becomes -1 so the first search starts at index 0, and -1
		// from indexOf ends the loop.
		int index = -2;
		while (index != -1) {
			// An empty find string would match at every index, so callers pass a single character.
			if (index == -2) {
				index = -1;
			}
			index = src.indexOf(find, index + 1);
			if (index != -1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Holds the error dialog so a new error replaces the one already showing instead of stacking.
	 */
	private DialogUtils dialog2;

	/**
	 * Shows a tip dialog whose OK button opens the trade server chooser; any exception while
	 * showing is logged and ignored.
	 */
	private void showErrorDialog2(String msg) {
		try {
			// A dialog already on screen is closed before the new one is made.
			if (dialog2 != null && dialog2.isShowing()) {
				dialog2.cancel();
				dialog2.dismiss();
				dialog2 = null;
			}
			// Each call creates a new dialog bound to this activity.
			dialog2 = new DialogUtils(this, "提示", msg, null, true);
			dialog2.setonClick(new IClickCallBack() {

				@Override
				public void onClickOk() {
					// OK leads to the server chooser, letting the user retry on another address.
					showTradeServerDialog();
					dialog2.dismiss();
				}

				@Override
				public void onClickCancel() {
					dialog2.dismiss();
				}
			});
			dialog2.show();
		} catch (Exception e) {
			DebugLog.logError(TAG + "--->DialogShow:" + e.toString());
		}

	}

	//显示交易服务器选择
	private void showTradeServerDialog() {
		// Lists the saved servers, marking and preselecting the one in use; with no saved servers
		// nothing is shown.
		final List<String> addrs = app.spUtils.getList("addr_trade_qq");
		String connectTradeAddr = app.mConnectAddress.qqAddress;
		// Null or empty list returns without showing anything.
		if (addrs == null || addrs.size() < 1) {
			return;
		}
		// 转换成显示文本
		List<String> items = new ArrayList<>();
		int selectedPosition = 0;
		int i = 0;
		for (String addr : addrs) {
			// Each label is field 2 of the '|'-separated address text.
			String beizhu = QuoteFormatUtils.extractField(addr, 2, '|');
			// An exact match with app.mConnectAddress.qqAddress marks the current server;
			// otherwise position 0 is preselected.
			if (TextUtils.equals(addr, connectTradeAddr)) {
				beizhu = beizhu + " (当前连接服务器)";
				selectedPosition = i;
			}
			items.add(beizhu);
			i++;
		}
		SingleChoiceDialog singleChoiceDialog = new SingleChoiceDialog(this);
		singleChoiceDialog.setTitle("选择交易服务器");
		singleChoiceDialog.setData(items, selectedPosition, new SingleChoiceDialog.OnItemSelectedListener() {
			@Override
			public void onItemSelected(String selectedItem, int position) {
				List<String> tempList = new ArrayList<>();
				// Saved under "select_addr_trade_qq" so filterAddrs picks this server first on the
				// next start.
				app.spUtils.putString("select_addr_trade_qq", addrs.get(position));
				tempList.add(addrs.get(position));
				DebugLog.logInfo("address==选择==>" + tempList.get(0));
				// Reconnects with only the chosen address.
				connectTradeServer(tempList);
			}
		});
		singleChoiceDialog.show();

	}

	/**
	 * @param allTradeAddr 所有服务器
	 * @param filterKey    选择的服务器
	 * @return 第一个匹配的服务器，没有匹配时返回所有服务器
	 */
	private List<String> filterAddrs(List<String> allTradeAddr, String filterKey) {
		// An example: with servers ["a1", "b2"] and key "b2" the result is ["b2"]; with key "" or
		// no match the input list itself is returned.
		List<String> tempList = new ArrayList<>();
		// Only the first address containing the key is kept.
		if (!TextUtils.isEmpty(filterKey)) {
			for (String addr : allTradeAddr) {
				if (addr.contains(filterKey)) {
					tempList.add(addr);
					break;
				}
			}
		}
		// Returns the caller's list object, not a copy, when nothing matched.
		if (tempList.size() == 0) {
			tempList = allTradeAddr;
		}

		return tempList;
	}

	//账号输入监听
	private final TextWatcher userTextWatcher = new TextWatcher() {

		//文本改变之前执行的操作
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		//文本改变的时候执行的操作
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * 文本改变之后执行的操作
		 */
		@Override
		public void afterTextChanged(Editable s) {
			// The clear button shows only while the account field has text.
			if (s.length() > 0) {
				clearView.setVisibility(View.VISIBLE);

			} else {
				clearView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * One parsed config entry: the label shown in dialogs, the code used for saving and login, and
	 * a flag that this class stores but never reads.
	 */
	private class LoginOption {
		public String label = "";
		public int code;
		public int flag;
	}

}

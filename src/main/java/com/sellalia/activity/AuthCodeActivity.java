/*
 * Lets the user activate a phone number by SMS code. getvercode validates the number, starts a
 * 60-second countdown and opens or reuses one of the app's two shared trade connections, chosen by
 * the from_which_page intent extra. The handler then requests the code, stores the code the server
 * sends back and turns a verification reply into handleAuthResult. AuthSmsCode checks the entered
 * code locally against that stored code, or asks the server when loginType is 34. The phone,
 * fromWhichPage, loginType and authCode fields carry state between these steps, and a successful
 * activation saves the phone under "phone" in app.spUtils before the activity ends.
 */
package com.sellalia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.app.QlMobileApp;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;

import java.util.Locale;

public class AuthCodeActivity extends Activity {

    private QlMobileApp app;
    private EditText phoneEdit;
    private Button getCodeButton;
    private String phone;
    private EditText smsCodeEdit;
    /**
     * Read once in initViews from the ini entry login/qsdm, 0 when absent; 11 hides the back
     * button and makes a local success open QLMainActivity, and 34 enables server-side
     * verification in AuthSmsCode.
     */
    private int loginType;
    /**
     * Assigned only in getvercode from the intent, where a missing extra gives 9; 9 selects
     * mTradeqqNet and any other value mTradegpNet. Until getvercode runs it holds 0, so
     * AuthSmsCode then takes the mTradegpNet path.
     */
    private int fromWhichPage;
    /**
     * Filled only by the handler's arg1 253 case; AuthSmsCode compares the entered code against
     * it.
     */
    private String authCode = "";
    private CodeCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.ql_activity_auth_code);
        initViews();
    }

    /**
     * Locks the phone field and the code button while the countdown runs, and shows the remaining
     * whole seconds on the button.
     */
    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            phoneEdit.setEnabled(false);
            getCodeButton.setEnabled(false);
            // Integer division truncates, e.g. 42300 ms left shows 42秒.
            getCodeButton.setText(String.format(Locale.getDefault(), "%d秒", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            phoneEdit.setEnabled(true);
            getCodeButton.setText("重新获取");
            getCodeButton.setEnabled(true);
        }
    }

    private void initViews() {
        app = QlMobileApp.getInstance();
        loginType = app.getMIniFile().getInt("login", "qsdm", 0);
        // With loginType 11 there is no way back through tv_back; the hidden view still gets its
        // listener below.
        if (11 == loginType) {
            findViewById(ViewIdResources.tv_back).setVisibility(View.GONE);
        }

        // 60000 ms in total with a tick every 1000 ms.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);

        // 标题
        ((TextView) findViewById(ViewIdResources.tv_title)).setText("手机号码激活");
        // 返回
        findViewById(ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling tells the caller that no number was activated.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        phoneEdit = (EditText) findViewById(ViewIdResources.et_phone);
        getCodeButton = (Button) findViewById(ViewIdResources.btn_getVerCode);

        smsCodeEdit = (EditText) findViewById(ViewIdResources.et_smsCode);
    }

    /**
     * Accepts exactly eleven digits beginning with 1, e.g. 12345678901 passes while 1234567890
     * (ten digits) or 22345678901 fail.
     */
    private boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("^(1)\\d{10}$");
    }

    /**
     * The countdown starts as soon as the number is valid, even when no connection can be made
     * afterwards. For 13444444444 nothing is sent, because AuthSmsCode handles that number itself.
     * connect or sendVersion only opens the exchange; the code itself is requested later, in the
     * handler's arg1 0 case.
     */
    public void getvercode(View view) {
        phone = phoneEdit.getText().toString().trim();
        if (!isValidPhone(phone)) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            countDownTimer.start();
            if (!"13444444444".equals(phone)) {
                try {
                    fromWhichPage = getIntent().getIntExtra("from_which_page", 9);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fromWhichPage == 9) {
                    // The connection is built from the stored addr_trade_qq list; if mTradeqqNet
                    // is still null afterwards, only a toast results and the countdown keeps
                    // running.
                    app.initQqTradeNet(app.spUtils.getList("addr_trade_qq"));
                    if (app.mTradeqqNet == null) {
                        Toast.makeText(AuthCodeActivity.this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
                    } else {
                        // The handler is attached before connect or sendVersion so the replies
                        // reach this activity's handler, where requestSmsCode is sent.
                        app.mTradeqqNet.setHandler(handler);
                        // A closed connection is opened; an open one gets sendVersion instead.
                        if (!app.mTradeqqNet.isConnected()) {
                            app.mTradeqqNet.connect();
                        } else {
                            app.mTradeqqNet.sendVersion("20090514.01");
                        }
                    }
                } else {
                    app.initGpTradeNet(app.spUtils.getList("addr_trade_gp"));
                    if (app.mTradegpNet == null) {
                        Toast.makeText(AuthCodeActivity.this, "无股票交易连接地址", Toast.LENGTH_SHORT).show();
                    } else {
                        app.mTradegpNet.setHandler(handler);
                        if (!app.mTradegpNet.isConnected()) {
                            app.mTradegpNet.connect();
                        } else {
                            app.mTradegpNet.sendVersion("20090514.01");
                        }
                    }
                }
            }
        }
    }

    /**
     * Created with the activity on the main thread, so messages are handled on the UI thread. Only
     * what 100 is acted on, split by arg1: 253 stores the code from field 21, 0 sends
     * requestSmsCode over the connection picked by fromWhichPage, 122 passes the first character
     * of field 26 to handleAuthResult, and 121 only logs field 23.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            RecordTable rp = null;
            DebugLog.logInfo("AuthCodeActivity", "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    switch (msg.arg1) {
                        case 253:
                            // 收到验证码
                            if (msg.obj instanceof RecordTable) {
                                RecordTable rpk = (RecordTable) msg.obj;
                                authCode = rpk.getString(21);
                                DebugLog.logError("AuthCodeActivity", "收到验证码");
                            }
                            break;
                        case 0:
                            if (fromWhichPage == 9) {
                                app.mTradeqqNet.setHandler(handler);
                                // The number is read again from phoneEdit, which the countdown
                                // keeps disabled while it runs.
                                app.mTradeqqNet.requestSmsCode(AuthCodeActivity.this.phoneEdit.getText().toString().trim(), loginType);
                            } else {
                                app.mTradegpNet.setHandler(handler);
                                app.mTradegpNet.requestSmsCode(AuthCodeActivity.this.phoneEdit.getText().toString().trim(), loginType);
                            }
                            break;
                        case 122:
                            if (msg.obj instanceof RecordTable) {
                                // Only the leading character is parsed, e.g. a value beginning
                                // with 2 yields 2.
                                int activated = Integer.parseInt(((RecordTable) msg.obj).getString(26).substring(0, 1));
                                handleAuthResult(activated);
                            }
                            break;
                        case 121:
                            if (msg.obj instanceof RecordTable) {
                                rp = (RecordTable) msg.obj;
                                DebugLog.logInfo("121====" + rp.getString(23));
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 0 saves the phone and returns RESULT_OK but never opens QLMainActivity, even with loginType
     * 11. Values 1 to 3 show a toast and leave the screen open for another try, and any other
     * value is ignored.
     */
    private void handleAuthResult(int activated) {
        switch (activated) {
            case 0:
                // 已激活
                app.spUtils.putString("phone", phone);
                setResult(RESULT_OK);
                finish();
                break;
            case 1:
                Toast.makeText(AuthCodeActivity.this, "手机号不存在", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(AuthCodeActivity.this, "验证码不存在", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(AuthCodeActivity.this, "验证码失效", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Tries, in order, the fixed number-and-code pair, then the code received from the server, and
     * only for loginType 34 a server-side verifySmsCode. The outcome of that last check is handled
     * only in the handler, whose arg1 122 case reaches handleAuthResult.
     */
    public void AuthSmsCode(View view) {
        String smsCode = smsCodeEdit.getText().toString().trim();

        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(this, "请输入收到的短信验证码", Toast.LENGTH_SHORT).show();
        } else {
            // phone holds the value taken by the last getvercode, not the current text of the
            // field.
            if ("13444444444".equals(phone) && "444444".equals(smsCode)) {
                app.spUtils.putString("phone", phone);
                Toast.makeText(AuthCodeActivity.this, "手机号码已激活", Toast.LENGTH_SHORT).show();
                // With loginType 11 the main screen is started instead of returning a result to
                // the caller.
                if (11 == loginType) {
                    startActivity(new Intent(this, QLMainActivity.class));
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            } else if (TextUtils.equals(smsCode, authCode)) {
                app.spUtils.putString("phone", phone);
                Toast.makeText(AuthCodeActivity.this, "手机号码已激活", Toast.LENGTH_SHORT).show();
                if (11 == loginType) {
                    startActivity(new Intent(this, QLMainActivity.class));
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            } else if (34 == loginType) {
                if (fromWhichPage == 9) {
                    if (app.mTradeqqNet == null) {
                        Toast.makeText(AuthCodeActivity.this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
                    } else {
                        app.mTradeqqNet.setHandler(handler);
                        app.mTradeqqNet.verifySmsCode(phoneEdit.getText().toString().trim(), smsCode);
                    }
                } else {
                    if (app.mTradegpNet == null) {
                        Toast.makeText(AuthCodeActivity.this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
                    } else {
                        app.mTradegpNet.setHandler(handler);
                        app.mTradegpNet.verifySmsCode(phoneEdit.getText().toString().trim(), smsCode);
                    }
                }
            } else {

                Toast.makeText(AuthCodeActivity.this, "您输入短信验证码有误", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Changes a password through one of two trade connections. The intent extra modfiy_pwd picks the
 * qq account and mTradeqqNet when true, which is its default, or the gp account and mTradegpNet
 * when false; pwd_type sets the title and the request type. modfiyPwd checks the three inputs
 * before submitModifyPwd sends the request. A reply with arg1 25 shows success, may store the new
 * trade password and clears the fields.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.bean.QuickOrder;

/**
 * 修改密码
 */
public class ModfiyPwdActivity extends BaseActivity {

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;

    private boolean isTradePwd = true;
    private int pwdType;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_modfiy_pwd);
    }

    @Override
    protected void initViews() {
        try {
            // If reading the extras throws, isTradePwd stays true and pwdType keeps its field
            // value 0 rather than the -1 default.
            isTradePwd = getIntent().getBooleanExtra("modfiy_pwd", true);
            pwdType = getIntent().getIntExtra("pwd_type", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String title = "";
        // Types 1, 4 and 2 get titles; any other type, including -1, leaves the title empty.
        if (pwdType == 1) {
            title = "修改交易密码";
        } else if (pwdType == 4) {
            title = "修改口令密码";
        } else if (pwdType == 2) {
            title = "修改资金密码";
        }

        ((TextView) findViewById(AppResources.ViewIdResources.tv_title)).setText(title);
        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        oldPwdInput = findViewById(AppResources.ViewIdResources.et_pwd);
        newPwdInput = findViewById(AppResources.ViewIdResources.et_newPwd);
        confirmPwdInput = findViewById(AppResources.ViewIdResources.et_confirmPwd);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 25) {
                    showToast("修改成功");
                    String pwd = newPwdInput.getText().toString().trim();
                    // Only type 1 stores the new password, and only into the account whose
                    // connection sent the request; for other types the stored password is left
                    // unchanged.
                    if (isTradePwd) {
                        if (pwdType == 1) {
                            app.qqAccountInfo.basicInfo.tradePassword = pwd;
                        }
                    } else {
                        if (pwdType == 1) {
                            app.gpAccountInfo.basicInfo.tradePassword = pwd;
                        }
                    }

                    oldPwdInput.setText("");
                    newPwdInput.setText("");
                    confirmPwdInput.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the old, new and confirm inputs in that order and stops at the first empty one. New
     * and confirm must then match exactly after trimming before anything is sent.
     */
    public void modfiyPwd(View v) {
        String oldPwd = oldPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showToast("请输入原密码");
        } else {
            String newPwd = newPwdInput.getText().toString().trim();
            if (TextUtils.isEmpty(newPwd)) {
                showToast("请输入新密码");
            } else {
                String confirmPwd = confirmPwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(confirmPwd)) {
                    showToast("请输入确认密码");
                } else {
                    if (!TextUtils.equals(newPwd, confirmPwd)) {
                        showToast("新密码与确认密码不一致,请重新输入");
                    } else {
                        submitModifyPwd(oldPwd, newPwd, pwdType);
                    }
                }
            }
        }
    }

    private void submitModifyPwd(String oldPwd, String newPwd, int type) {
        showLoading("");
        if (isTradePwd) {
            app.mTradeqqNet.setHandler(handler);
            QuickOrder request = new QuickOrder();
            request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
            request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
            // The request reuses QuickOrder fields: accountNo carries the old password, orderCode
            // the new one and orderType the pwd_type value, alongside the stored login
            // credentials.
            request.accountNo = oldPwd;
            request.orderCode = newPwd;
            request.orderType = type;
            app.mTradeqqNet.sendModifyPwd(request);
        } else {
            // Sends the same fields over mTradegpNet, through requestModifyPwd instead of
            // sendModifyPwd.
            app.mTradegpNet.setHandler(handler);
            QuickOrder request = new QuickOrder();
            request.fundAccount = app.gpAccountInfo.basicInfo.fundAccount;
            request.tradePassword = app.gpAccountInfo.basicInfo.tradePassword;
            request.accountNo = oldPwd;
            request.orderCode = newPwd;
            request.orderType = type;
            app.mTradegpNet.requestModifyPwd(request);
        }

    }
}

/*
 * Settings screen for order defaults: the default price name, the default open quantity, the
 * default split quantity, and three on/off switches for order confirmation, default option order
 * splitting and risk reminders. Each value lives in app.spUtils preferences. The screen reads them
 * at creation, flips or edits them on click, and writes every change back immediately, so there is
 * no separate save step. The price name is chosen in DefalutPriceActivity and comes back through
 * onActivityResult, while quantities are typed into a MultiChoiceDialog. Unlike the other screens,
 * it extends SkinBaseActivity directly and fetches the app object itself.
 */
package com.sellalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.base.SkinBaseActivity;

import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.app.QlMobileApp;
import com.sellalia.view.MultiChoiceDialog;

public class EntrustSetActivity extends SkinBaseActivity implements View.OnClickListener {
    //数字
    private TextView numView;
    private TextView divideNumView;
    //委托价格
    private TextView dpNameView;
    /**
     * Assigned inside initViews, not at construction, so nothing may use it before initViews runs.
     */
    private QlMobileApp app;
    //是否二次确认
    private ImageView orderConfirmView;
    //是否期权默认拆单
    private ImageView divideView;
    //是否风险提示
    private ImageView riskView;
    /**
     * Each flag mirrors its preference and the icon shown. onCreate and initViews overwrite these
     * initial values from storage.
     */
    private boolean orderConfirm = true; //是否二次确认
    private boolean divideEnabled = false; //是否期权默认拆单
    private boolean riskRemind = false;  //是否风险提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.ql_activity_entrust_set);
        // initViews must run first: it binds the views and assigns app, and the preference reads
        // below need both.
        initViews();
        divideEnabled = app.spUtils.getBoolean("dp_is_divide", false);
        // Only the enabled case sets an image here, and for risk only the disabled case does;
        // otherwise the view keeps its existing image.
        if (divideEnabled) {
            divideView.setImageResource(DrawableIconResources.rbtn_on);
        }
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
        if (!riskRemind) {
            riskView.setImageResource(DrawableIconResources.rbtn_off);
        }
        String dpNum = app.spUtils.getString("dp_number");
        // An empty or unset quantity displays as 1, and the split quantity below falls back to 10
        // the same way. These fallbacks are only displayed, not written to preferences.
        dpNum = TextUtils.isEmpty(dpNum)? "1" : dpNum;
        numView.setText(dpNum);
        String dpNum2 = app.spUtils.getString("dp_divide_number");
        dpNum2 = TextUtils.isEmpty(dpNum2)? "10" : dpNum2;
        divideNumView.setText(dpNum2);
    }

    private void initViews() {
        ((TextView) findViewById(ViewIdResources.tv_title)).setText("委托设置");
        findViewById(ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntrustSetActivity.this.finish();
            }
        });
        RelativeLayout rl_defaultPrice = (RelativeLayout) findViewById(ViewIdResources.rl_defaultPrice);
        RelativeLayout rl_defaultNumber = (RelativeLayout) findViewById(ViewIdResources.rl_defaultNumber);
        RelativeLayout rl_defaultDivideNum = (RelativeLayout) findViewById(ViewIdResources.rl_defaultDivideNum);
        numView = (TextView) findViewById(ViewIdResources.tv_num);
        divideNumView = (TextView)findViewById(ViewIdResources.tv_Dividenum);
        rl_defaultPrice.setOnClickListener(this);
        dpNameView = (TextView) findViewById(ViewIdResources.tv_dPrice);
        app = QlMobileApp.getInstance();
        String dpName = app.spUtils.getString("dp_name");
        // With no stored choice, the label shows the first option offered by DefalutPriceActivity.
        dpName = TextUtils.isEmpty(dpName) ? "对手价" : dpName;
        dpNameView.setText(dpName);

        orderConfirmView = (ImageView) findViewById(ViewIdResources.iv_order);
        divideView = (ImageView) findViewById(ViewIdResources.iv_defaultDivide);
        riskView = (ImageView) findViewById(ViewIdResources.iv_risk);
        orderConfirm = app.spUtils.getBoolean("is_order_confirm", true);
        orderConfirmView.setImageResource(orderConfirm ? DrawableIconResources.rbtn_on : DrawableIconResources.rbtn_off);
        orderConfirmView.setOnClickListener(this);
        rl_defaultNumber.setOnClickListener(this);
        rl_defaultDivideNum.setOnClickListener(this);
        divideView.setOnClickListener(this);
        riskView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Clicks are routed by view id. Each toggle branch flips its flag, swaps the icon and
        // persists the new value in one step.
        if (v.getId() == ViewIdResources.rl_defaultPrice) {
            // Request code 1 is sent, but onActivityResult checks only the result code.
            startActivityForResult(new Intent(this, DefalutPriceActivity.class), 1);
        } else if (v.getId() == ViewIdResources.iv_order) {
            if (orderConfirm) {
                orderConfirm = false;
                orderConfirmView.setImageResource(DrawableIconResources.rbtn_off);
            } else {
                orderConfirm = true;
                orderConfirmView.setImageResource(DrawableIconResources.rbtn_on);
            }
            app.spUtils.putBoolean("is_order_confirm", orderConfirm);
            //默认开仓张数
        } else if (v.getId() == ViewIdResources.rl_defaultNumber) {
            showNumberDialog(ViewIdResources.tv_num);
            //默认拆单张数
        } else if (v.getId() == ViewIdResources.rl_defaultDivideNum) {
            showNumberDialog(ViewIdResources.tv_Dividenum);
            //默认拆单
        } else if (v.getId() == ViewIdResources.iv_defaultDivide){
            if (divideEnabled) {
                divideView.setImageResource(DrawableIconResources.rbtn_off);
                divideEnabled = false;
            } else {
                divideView.setImageResource(DrawableIconResources.rbtn_on);
                divideEnabled = true;
            }
            app.spUtils.putBoolean("dp_is_divide", divideEnabled);
            //风险提示
        } else if (v.getId() == ViewIdResources.iv_risk){
            if(riskRemind){
                riskView.setImageResource(DrawableIconResources.rbtn_off);
                riskRemind = false;
            }else{
                riskView.setImageResource(DrawableIconResources.rbtn_on);
                riskRemind = true;
            }
            app.spUtils.putBoolean("is_risk_remind", riskRemind);
        }
    }

    private void showNumberDialog(final int viewId) {
        final MultiChoiceDialog dialog = new MultiChoiceDialog(this);
        String title = "";
        if (viewId == ViewIdResources.tv_num) {
            title = "设置默认开仓张数";
        } else if (viewId == ViewIdResources.tv_Dividenum) {
            title = "设置默认期权每单拆单张数";
        }
        dialog.setDialogTitle(title);
        dialog.showInput(((TextView) findViewById(viewId)).getText().toString(),
                new MultiChoiceDialog.ChoiceListener() {
                    @Override
                    public void onSelected(String number, int position) {
                        // Leading zeros are stripped and an empty result becomes 1. For example,
                        // '007' becomes '7', and '000' becomes '' and then '1'. This applies to
                        // both quantities, so the split quantity can also fall to 1 rather than
                        // its display default of 10.
                        number = number.replaceAll("^(0+)", "");
                        number = TextUtils.isEmpty(number) ? "1":number;
                        // viewId decides which preference key is written, and the same id is used
                        // to refresh the label.
                        if (viewId == ViewIdResources.tv_num) {
                            app.spUtils.putString("dp_number", number);
                        } else if (viewId == ViewIdResources.tv_Dividenum) {
                            app.spUtils.putString("dp_divide_number", number);
                        }
                        ((TextView) findViewById(viewId)).setText(number);
                    }
                });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 101 with data updates the label. The preference itself was already written
        // by DefalutPriceActivity, so a cancelled pick leaves both unchanged.
        if (resultCode == 101 && data != null) {
            dpNameView.setText(data.getStringExtra("dp_name"));
        }
    }

}

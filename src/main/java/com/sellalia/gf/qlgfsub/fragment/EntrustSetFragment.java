/*
 * Settings screen for order-entry defaults kept in app.spUtils. initView and initData read each
 * stored value, fall back to built-in defaults, and set the labels and switch icons. Each click
 * then flips a switch, or opens an input dialog or another screen, and writes the new value
 * straight back under the same key. The switch fields mirror the stored booleans so the next click
 * knows which way to flip. The default price label is read in initView and updated in onEvent.
 */
package com.sellalia.gf.qlgfsub.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.activity.DefalutPriceActivity;
import com.sellalia.app.IndexedValue;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.gf.qlgfordre.EntrustBtnStyleActivity;
import com.sellalia.view.MultiChoiceDialog;

public class EntrustSetFragment extends BaseFragment implements View.OnClickListener {


    private TextView tvDefaultPrice;
    private ImageView ivOrder;
    private boolean isOrderConfirm = true;
    private boolean isDefaultDivide = false;
    private boolean isRiskRemind = false;
    private ImageView ivDefaultDivide;
    private ImageView ivRisk;
    private TextView tvNum;
    private TextView tvDivideNum;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutResources.qlgf_fragment_entrust_set, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        RelativeLayout rlDefaultPrice = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_defaultPrice);
        RelativeLayout rlDefaultNumber = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_defaultNumber);
        RelativeLayout rlDefaultDivide = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_defaultDivideNum);
        RelativeLayout rlEntrustBtnStyle = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_entrustbtnstyle);
        tvNum = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_num);
        tvDivideNum = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_Dividenum);

        rlDefaultPrice.setOnClickListener(this);

        tvDefaultPrice = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_dPrice);
        String defalutPrice = app.spUtils.getString("dp_name");
        // An empty stored name shows the "对手价" label. A stored "最新价" is rewritten to "挂单价" and
        // saved, so later reads get the new label.
        if (TextUtils.isEmpty(defalutPrice)) {
            defalutPrice = "对手价";
        } else if (TextUtils.equals(defalutPrice, "最新价")) {
            defalutPrice = "挂单价";
            app.spUtils.putString("dp_name", "挂单价");
        }
        tvDefaultPrice.setText(defalutPrice);

        ivOrder = (ImageView) rootView.findViewById(AppResources.ViewIdResources.iv_order);
        ivDefaultDivide = (ImageView) rootView.findViewById(AppResources.ViewIdResources.iv_defaultDivide);
        ivRisk = (ImageView) rootView.findViewById(AppResources.ViewIdResources.iv_risk);
        //是否需要下单提示
        isOrderConfirm = app.spUtils.getBoolean("is_order_confirm", true);
        ivOrder.setImageResource(isOrderConfirm ? AppResources.DrawableIconResources.rbtn_on : AppResources.DrawableIconResources.rbtn_off);

        ivOrder.setOnClickListener(this);
        rlDefaultNumber.setOnClickListener(this);
        rlDefaultDivide.setOnClickListener(this);
        rlEntrustBtnStyle.setOnClickListener(this);
        ivDefaultDivide.setOnClickListener(this);
        ivRisk.setOnClickListener(this);
    }

    @Override
    public void initData() {
        //默认拆单
        isDefaultDivide = app.spUtils.getBoolean("dp_is_divide", false);
        // Only the on icon is set here; when off, the icon is whatever the layout provides. The
        // risk reminder does the reverse: it defaults to on and sets only the off icon.
        if (isDefaultDivide) {
            ivDefaultDivide.setImageResource(AppResources.DrawableIconResources.rbtn_on);
        }
        //委托风险提示
        isRiskRemind = app.spUtils.getBoolean("is_risk_remind", true);
        if (!isRiskRemind) {
            ivRisk.setImageResource(AppResources.DrawableIconResources.rbtn_off);
        }

        String defaultNumber = app.spUtils.getString("dp_number");
        // Missing counts show 1 for the default quantity and 10 for the split quantity; these
        // defaults are not written back to storage.
        if (TextUtils.isEmpty(defaultNumber)) {
            defaultNumber = "1";
        }
        tvNum.setText(defaultNumber);

        String defaultDivid = app.spUtils.getString("dp_divide_number");
        if (TextUtils.isEmpty(defaultDivid)) {
            defaultDivid = "10";
        }
        tvDivideNum.setText(defaultDivid);
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.ViewIdResources.rl_defaultPrice) {
            startActivityForResult(new Intent(context, DefalutPriceActivity.class), 1);
        } else if (id == AppResources.ViewIdResources.iv_order) {
            // Each switch click flips the field, swaps the icon and saves at once, so storage and
            // screen stay in step without a separate save step.
            if (isOrderConfirm) {
                isOrderConfirm = false;
                ivOrder.setImageResource(AppResources.DrawableIconResources.rbtn_off);
            } else {
                isOrderConfirm = true;
                ivOrder.setImageResource(AppResources.DrawableIconResources.rbtn_on);
            }
            app.spUtils.putBoolean("is_order_confirm", isOrderConfirm);
        } else if (id == AppResources.ViewIdResources.rl_defaultNumber) {
            showInputDialog(AppResources.ViewIdResources.tv_num);
        } else if (id == AppResources.ViewIdResources.rl_defaultDivideNum) {
            showInputDialog(AppResources.ViewIdResources.tv_Dividenum);
        } else if (id == AppResources.ViewIdResources.rl_entrustbtnstyle) {
            startActivity(new Intent(getActivity(), EntrustBtnStyleActivity.class));
        } else if (id == AppResources.ViewIdResources.iv_defaultDivide) {
            if (isDefaultDivide) {
                ivDefaultDivide.setImageResource(AppResources.DrawableIconResources.rbtn_off);
                isDefaultDivide = false;
            } else {
                ivDefaultDivide.setImageResource(AppResources.DrawableIconResources.rbtn_on);
                isDefaultDivide = true;
            }
            app.spUtils.putBoolean("dp_is_divide", isDefaultDivide);
        } else if (id == AppResources.ViewIdResources.iv_risk) {
            if (isRiskRemind) {
                ivRisk.setImageResource(AppResources.DrawableIconResources.rbtn_off);
                isRiskRemind = false;
            } else {
                ivRisk.setImageResource(AppResources.DrawableIconResources.rbtn_on);
                isRiskRemind = true;
            }
            app.spUtils.putBoolean("is_risk_remind", isRiskRemind);
        }
    }

    private void showInputDialog(final int viewId) {
        MultiChoiceDialog choiceDialog = new MultiChoiceDialog(context);
        String title = "";
        // The title is chosen by the target view; any other id leaves the title empty.
        if (viewId == AppResources.ViewIdResources.tv_num) {
            title = "设置默认开仓张数";
        } else if (viewId == AppResources.ViewIdResources.tv_Dividenum) {
            title = "设置默认期权每单拆单张数";
        }
        choiceDialog.setDialogTitle(title);
        // The dialog opens with the value currently shown in the target view.
        TextView tvNum = (TextView) rootView.findViewById(viewId);
        choiceDialog.showInput(tvNum.getText().toString(), new MultiChoiceDialog.ChoiceListener() {
            @Override
            public void onSelected(String value, int index) {
                // 去掉前导零
                value = value.replaceAll("^(0+)", "");
                // Leading zeros are stripped and an empty result becomes 1, so "007" becomes "7"
                // and "0" or "000" becomes "1".
                if (TextUtils.isEmpty(value)) {
                    value = "1";
                }
                // For digit input, fewer than four characters keeps the value within 1 to 999
                // after zero stripping; "1000" fails and shows the range error without saving.
                if (value.length() < 4) {
                    if (viewId == AppResources.ViewIdResources.tv_num) {
                        app.spUtils.putString("dp_number", value);
                    } else if (viewId == AppResources.ViewIdResources.tv_Dividenum) {
                        app.spUtils.putString("dp_divide_number", value);
                    }
                    // The view is looked up again from rootView instead of reusing the outer tvNum
                    // field.
                    TextView tvNum = (TextView) rootView.findViewById(viewId);
                    tvNum.setText(value);
                } else {
                    showErrorDialog("输入数量超过系统设置(1-999),请重新输入");
                }
            }
        });
        choiceDialog.show();
    }

    @Override
    public void onEvent(IndexedValue info) {
        super.onEvent(info);
        // Only index 2 with a String value updates the default price label; the value is not saved
        // here.
        if (info.getIndex() == 2 && info.getValue() instanceof String) {
            tvDefaultPrice.setText((String) info.getValue());
        }
    }
}

/*
 * Lets a trade user lock or unlock quantities of held stocks, with a tab that switches between the
 * two modes. An EntrustPresenter built from this fragment queries data, and results come back
 * through the TransferView callbacks. showBankList fills the list and selects the first row into
 * the form, showTip updates the available quantity, and showMessage reports a successful order and
 * queries again. Tapping a row sets the shared item field that the form, the stepper buttons and
 * the order confirmation all read. The presenter is registered each time the screen becomes
 * visible and unregistered when it becomes invisible or pauses.
 */
package com.sellalia.qqtrade.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.LockStock;
import com.sellalia.qqtrade.presenter.EntrustPresenter;
import com.sellalia.qqtrade.view.TransferView;
import com.sellalia.utils.DebugLog;
import com.sellalia.view.OrderConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class LockUnlockFragment extends BaseLazyFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        TransferView {

    private static final String TAG = LockUnlockFragment.class.getSimpleName();

    private TextView tvTitle;
    private RadioGroup rgTab;
    private TextView tvkssl;
    private TextView tvsdsl;
    private TextView etKssl;
    private Button btnBuy;
    private ListView listview;
    private ImageView ivRefresh;
    private MultiItemAdapter<LockStock> adapter;
    /**
     * True in lock mode, set from the checked tab. It picks lockableQty or lockedQty for the form,
     * the add-button cap and showTip, and it picks the labels.
     */
    private boolean isLock = true;
    private EditText etSdsl;
    private TextView etZqdm;
    private TextView tvZqmc;
    private Button btnSub;
    private Button btnAdd;

    private boolean isFirst = true;
    /**
     * Currently selected row. It stays null until showBankList delivers a non-empty list or a row
     * is tapped, and while it is null the stepper buttons and confirmOrder do nothing.
     */
    private LockStock item = null;
    private EntrustPresenter presenter = null;

    @Override
    public int getLayoutId() {
        return AppResources.LayoutResources.ql_activity_lockunlock;
    }

    @Override
    public void initViews() {
        rgTab = (RadioGroup) rootView.findViewById(AppResources.ViewIdResources.rg_tab);
        tvTitle = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_title);
        btnBuy = (Button) rootView.findViewById(AppResources.ViewIdResources.btn_perform);
        listview = (ListView) rootView.findViewById(AppResources.ViewIdResources.listview);
        ivRefresh = (ImageView) rootView.findViewById(AppResources.ViewIdResources.iv_refresh);
        btnSub = (Button) rootView.findViewById(AppResources.ViewIdResources.btn_sub_delete);
        btnAdd = (Button) rootView.findViewById(AppResources.ViewIdResources.btn_sub_add);
        etZqdm = (TextView) rootView.findViewById(AppResources.ViewIdResources.et_zqdm);
        tvZqmc = (TextView) rootView.findViewById(AppResources.ViewIdResources.et_zqmc);
        etKssl = (TextView) rootView.findViewById(AppResources.ViewIdResources.et_kssl);
        etSdsl = (EditText) rootView.findViewById(AppResources.ViewIdResources.et_sdsl);
        tvkssl = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_kssl);
        tvsdsl = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_sdsl);
        // initBase must run first because it creates the presenter and checks the first tab. The
        // tab listener is attached afterwards, so that initial check does not fire
        // onCheckedChanged or trigger a query.
        initBase();
        onFirstInvisible();
    }

    @Override
    public void loadData() {
        // 在这里实现Fragment数据的缓加载.
        DebugLog.logInfo(TAG, "---onFirstUserVisible---");
        // register here is paired with unregister in onInvisibleToUser and onPause.
        presenter.register();
        if (app.isTradeLogin) {
            presenter.refresh();
        }
    }

    @Override
    public void onVisibleToUser() {
        // 在这里实现Fragment数据的缓加载.
        DebugLog.logInfo(TAG, "---onUserVisible---");
        // Registers on every return to visibility, matching the unregister in onInvisibleToUser
        // and onPause. Orders are refreshed only while a trade login is active.
        presenter.register();
        if (app.isTradeLogin) {
            presenter.refresh();
        }
    }

    @Override
    public void onInvisibleToUser() {
        super.onInvisibleToUser();
        presenter.unregister();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also unregisters, so leaving the screen releases the presenter even without a
        // visibility callback.
        presenter.unregister();
    }

    private void initBase() {
        presenter = new EntrustPresenter(this);
        tvTitle.setText("锁定解锁");
        ivRefresh.setVisibility(View.VISIBLE);

        // Only the first child is checked, and only if it really is a RadioButton.
        View sdView = rgTab.getChildAt(0);
        if (sdView instanceof RadioButton) {
            RadioButton btn = (RadioButton) sdView;
            btn.setChecked(true);
        }

        initAdapter();
    }

    private void onFirstInvisible() {
        rgTab.setOnCheckedChangeListener(this);
        btnBuy.setOnClickListener(this);
        rootView.findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        btnSub.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only rbtn_1 means lock, and any other checked id switches to unlock mode.
        isLock = checkedId == AppResources.ViewIdResources.rbtn_1;
        tvkssl.setText(isLock ? "可锁数量" : "可解数量");
        tvsdsl.setText(isLock ? "锁定数量" : "解锁数量");
        btnBuy.setText(isLock ? "锁定" : "解锁");
        // Re-queries for the new mode. The form is refilled only when the presenter answers
        // through showBankList.
        presenter.queryOrders(isLock);
    }

    @Override
    public void onClick(View v) {
        final int vid = v.getId();
        if (vid == AppResources.ViewIdResources.btn_perform) {
            // Rejects an empty entry, text that is not an int (such as "abc" or "3000000000",
            // which throw NumberFormatException) and zero. The trimmed string, not the parsed
            // number, is passed on.
            final String sdsl = etSdsl.getText().toString().trim();
            if (TextUtils.isEmpty(sdsl)) {
                showToast(isLock ? "请输入锁定量" : "请输入解锁量");
                return;
            } else {
                try {

                    int sfsl = Integer.parseInt(sdsl);
                    if (sfsl == 0) {
                        showToast(isLock ? "锁定数量不能为0" : "解锁数量不能为0");
                        return;
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    showToast("输入数值大于最大值");
                    return;
                }
                confirmOrder(sdsl);
            }
        } else if (vid == AppResources.ViewIdResources.tv_back) {
            getActivity().finish();
        } else if (vid == AppResources.ViewIdResources.iv_refresh) {
            if (app.isTradeLogin) {
                Animation am = AnimationUtils.loadAnimation(getActivity(), AppResources.AnimationResources.refresh);
                am.setInterpolator(new LinearInterpolator());//不停顿
                ivRefresh.startAnimation(am);
                presenter.queryOrders(isLock);
            }
        } else if (vid == AppResources.ViewIdResources.btn_sub_delete) {

            // Steps down by 10000 with a floor of 0. For example, 25000 becomes 15000, while 8000
            // becomes -2000 and is clamped to 0. The field must be non-empty and a row must be
            // selected. The cursor is then moved to the end of the text.
            if (!TextUtils.isEmpty(etSdsl.getText().toString().trim()) && etSdsl.getText().toString().trim().length() > 0 && item != null) {
                try {
                    int sdslInt = 0;
                    sdslInt = Integer.parseInt(etSdsl.getText().toString().trim());
                    sdslInt = sdslInt - 10000;
                    if (sdslInt <= 0) {
                        sdslInt = 0;
                    }
                    etSdsl.setText(String.valueOf(sdslInt));
                    etSdsl.setSelection(etSdsl.getText().toString().trim().length());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    showToast("输入数值大于最大值");
                }
            }
        } else if (vid == AppResources.ViewIdResources.btn_sub_add) {


            if (!TextUtils.isEmpty(etSdsl.getText().toString().trim()) && etSdsl.getText().toString().trim().length() > 0 && item != null) {
                try {
                    int sdslInt = 0;
                    sdslInt = Integer.parseInt(etSdsl.getText().toString().trim());

                    // Steps up by 10000, capped at the selected row's lockableQty in lock mode or
                    // lockedQty in unlock mode. For example, 5000 with lockableQty "12000" gives
                    // 15000, which is capped to 12000. An unparseable quantity string is caught
                    // and shows the same toast.
                    sdslInt = sdslInt + 10000;
                    if (sdslInt >= Integer.parseInt(isLock ? item.lockableQty : item.lockedQty)) {
                        sdslInt = Integer.parseInt(isLock ? item.lockableQty : item.lockedQty);
                    }
                    etSdsl.setText(String.valueOf(sdslInt));
                    etSdsl.setSelection(etSdsl.getText().toString().trim().length());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    showToast("输入数值大于最大值");
                }
            }
        }
    }

    private void confirmOrder(final String sdsl) {
        ArrayList<String> contents = new ArrayList<>();
        Bundle bundle = new Bundle();
        String type = "锁定";
        String type1 = "操作类别:锁定";
        if (!isLock) {
            type = "解锁";
            type1 = "操作类别:解锁";
        }
        // Without a selected row, nothing is shown or submitted.
        if (item == null)
            return;
        bundle.putString("order_name", type);
        contents.add("资金账号：" + app.qqAccountInfo.basicInfo.fundAccount);
        // Falls back to the account's shareholder account for the row's market when the row
        // carries no holder account.
        contents.add("股东账号：" + (TextUtils.isEmpty(item.holderAccount) ? app.qqAccountInfo.getShareholderAccount(item.market) : item.holderAccount));
        contents.add("证券代码：" + item.code + " (" + item.name + ")");
        contents.add(type1);
        contents.add("委托数量：" + sdsl);
        bundle.putStringArrayList("order_content", contents);
        final OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setListener(new OrderConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                // isLock is read when the user confirms, not when the dialog was built.
                presenter.queryOrdersByCode(sdsl, isLock);

            }
        });
        // The is_order_confirm preference defaults to true. When it is false, the order goes
        // straight to the presenter with no dialog.
        boolean isConfirm = app.spUtils.getBoolean("is_order_confirm", true);
        if (isConfirm) {
            dialog.show(getChildFragmentManager(), "orderConfirmDialog");
        } else {
            presenter.queryOrdersByCode(sdsl, isLock);
        }
    }

    private void initAdapter() {
        // Missing text fields show as empty strings. A market of 1 shows 上海 and any other value
        // shows 深圳.
        adapter = new MultiItemAdapter<LockStock>(getActivity(), AppResources.LayoutResources.ql_item_listview_lockunlock) {
            @Override
            protected void convert(AdapterViewHolder helper, LockStock item) {
                helper.setText2(AppResources.ViewIdResources.tv_name, TextUtils.isEmpty(item.name) ? "" : item.name);
                helper.setText2(AppResources.ViewIdResources.tv_zqdm, TextUtils.isEmpty(item.code) ? "" : item.code);
                helper.setText2(AppResources.ViewIdResources.tv_locked, TextUtils.isEmpty(item.lockedQty) ? "" : item.lockedQty);
                helper.setText2(AppResources.ViewIdResources.tv_lock, TextUtils.isEmpty(item.lockableQty) ? "" : item.lockableQty);
                helper.setText2(AppResources.ViewIdResources.tv_market, item.market == 1 ? "上海" : "深圳");
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(itemClickListener);
    }

    /**
     * Fills the form from item, showing the quantity available for the current mode, and resets
     * the entry quantity to "0".
     */
    private void loadContent() {
        DebugLog.logInfo(TAG, "loadContent");
        if (item != null) {
            DebugLog.logInfo(TAG, "loadContent11111111111");
            etZqdm.setText(item.code);
            tvZqmc.setText(item.name);
            etKssl.setText(isLock ? (item.lockableQty + "") : (item.lockedQty + ""));
            etSdsl.setText("0");
            etSdsl.setSelection(etSdsl.getText().toString().trim().length());
        }
    }

    @Override
    public void showMessage(String message) {
        // The message is shown as the order number. Refreshing and re-querying afterwards lets the
        // list and quantities reflect the new order.
        showToast("委托成功！委托编号：" + message);
        presenter.refresh();
        presenter.queryOrders(isLock);
    }

    @Override
    public void showError(String errMsg) {
        showMessageDialog(errMsg);
    }

    @Override
    public LockStock getAccountInfo() {
        return item;
    }

    @Override
    public void showBankList(List<LockStock> list) {
        // A null or empty result is ignored, which keeps the previous rows and selection.
        // Otherwise the rows are replaced and the first one becomes the selected item.
        if (list == null || list.size() == 0) return;
        adapter.replaceAll(list);
        item = list.get(0);
        loadContent();
    }

    // 可用
    @Override
    public void showTip(String tip) {
        // Stores the new available quantity into the selected row's field for the current mode.
        // This relies on item being non-null. It also stops the refresh animation started by the
        // refresh button.
        if (isLock) {
            item.lockableQty = tip;
        } else {
            item.lockedQty = tip;
        }
        etKssl.setText(tip);
        ivRefresh.clearAnimation();
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selecting a row replaces item and refills the form with its values.
            item = adapter.getItem(position);
            loadContent();
        }
    };

    private OrderConfirmDialog.ConfirmListener listener = new OrderConfirmDialog.ConfirmListener() {

        @Override
        public void onConfirm() {
        }
    };
}

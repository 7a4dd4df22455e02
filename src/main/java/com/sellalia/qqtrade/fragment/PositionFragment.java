/*
 * Shows the account's held positions in a list and lets the user close them, or close and reopen
 * them, through a popup and a confirmation dialog. A StockHoldingPresenter drives it through the
 * BankTradeView callbacks. It supplies column keys, header texts and rows, and reports results
 * through showBankBalance and showTransferSerial. The getter methods expose the selected position,
 * price, split settings and volume to it. Selection lives both in each PositionInfo's selected
 * flag and in selectedIndex, and each new selection is posted on EventBus and cached as JSON in
 * preferences. Orders go from a row's order button to onTypeSelected, then to a confirmation
 * dialog whose listener sets confirming and submits through the presenter.
 */
package com.sellalia.qqtrade.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.qqtrade.message.SelectedPositionEvent;
import com.sellalia.qqtrade.presenter.StockHoldingPresenter;
import com.sellalia.qqtrade.view.BankTradeView;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DecimalUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.StringUtils;
import com.sellalia.view.EntrustPopupWindow;
import com.sellalia.view.OrderConfirmDialog;

import cn.seldato.skin.manager.loader.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PositionFragment extends BaseFragment implements BankTradeView {

    private  static  final  String TAG = PositionFragment.class.getSimpleName();
    /**
     * Main text colour from the current skin, read once in initView and used for cells of
     * unselected rows.
     */
    private int textColor;
    /**
     * The four column header views, filled in order by setDescriptions.
     */
    private final List<TextView> titleViews = new ArrayList<>();
    /**
     * Adapter position of the highlighted row, or -1 when none; kept in step with the items'
     * selected flags so the previous row can be cleared when another is chosen.
     */
    private int selectedIndex = -1;
    /**
     * One key per displayed column, used to look up each row's six values in fieldValues; replaced
     * wholesale by setFieldKeys.
     */
    private List<Integer> columnIndexes = new ArrayList<>();
    private MultiItemAdapter<PositionInfo> listAdapter = null;

    /**
     * Read from preferences in initData and returned by isBankToFund.
     */
    private boolean divideEnabled; // 是否启用分单

    /**
     * Parsed in initData, defaulting to 10 when unset and capped at 1000; returned by
     * getTransferDirection and used as the per-order size in the split hints.
     */
    private int divideNumber;//分单个数

    /**
     * Position chosen through a row's order button; plain row clicks do not set it. Read by the
     * confirm dialogs and returned by getSelectedBank.
     */
    private PositionInfo selectedItem = null;
    /**
     * Only holds the price under priceKey, written when a confirm dialog is built and read back by
     * getBankCode.
     */
    private Map<String, String> extraParams = new HashMap<>();
    private String priceKey = "wtPrice"; // 用于下单确认的委托价格参数key

    /**
     * Integer volume of the last confirm dialog built, returned by getBankType.
     */
    private int orderVolume;
    /**
     * Set in onTypeSelected; the result callbacks reset it to -1 only for types 0 to 2.
     */
    private int operationType = -1; // 下单操作类型 -1默认，0全部平仓，1平仓一半，2平仓三分之一，3平仓+开仓
    // 下单所需参数
    private String entrustPrice; // 委托价格
    private int contractUnit; // 合约单位
    /**
     * Together with holdVolume it feeds the released-margin estimate; both arrive as strings
     * through setOrderParams.
     */
    private String occupiedMargin; // 占用保证金
    private String holdVolume; // 持仓张数

    private int loadCount = 0;
    private final List<String> logEntries = new ArrayList<>();
    /**
     * Created on the first order-button click and reused afterwards.
     */
    private EntrustPopupWindow orderPopup = null; // 委托方式选择弹窗
    private StockHoldingPresenter presenter = null;
    /**
     * Set when the user confirms an order and cleared by the first showTransferSerial call after
     * it, so only that call shows a message.
     */
    private boolean confirming = false;
    private ListView listView;
    private RelativeLayout bufferLayout;


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutResources.ql_fragment_position, container, false);
    }

    @Override
    public void initView() {
        textColor = SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);

        titleViews.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_filed1));
        titleViews.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_filed2));
        titleViews.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_filed3));
        titleViews.add((TextView) rootView.findViewById(AppResources.ViewIdResources.tv_filed4));

        listView = (ListView) rootView.findViewById(AppResources.ViewIdResources.listview);
        bufferLayout = (RelativeLayout) rootView.findViewById(AppResources.ViewIdResources.rl_buffer);
    }

    @Override
    public void initData() {
        // An empty count string falls back to 10, and any count of 1000 or more is capped at 1000.
        divideEnabled = app.spUtils.getBoolean("dp_is_divide" , false);
        String number = app.spUtils.getString("dp_divide_number");
        divideNumber = Integer.parseInt(TextUtils.isEmpty(number) ? "10" : number);
        // Example: a stored "2500" becomes 1000, while a stored "50" stays 50.
        if (divideNumber >= 1000) {
            divideNumber = 1000;
        }

        // The presenter receives this fragment as its BankTradeView and calls back into the
        // interface methods below.
        presenter = new StockHoldingPresenter(this);
        presenter.refreshView();
        initListAdapter();

    }

    private void initListAdapter() {
        // Each row binds one PositionInfo, and its look depends on the item's selected flag, so
        // every change of selection must be followed by notifyDataSetChanged.
        listAdapter = new MultiItemAdapter<PositionInfo>(context, AppResources.LayoutResources.ql_item_listview_orderopen) {
            @Override
            protected void convert(AdapterViewHolder helper, PositionInfo item) {
                final TextView ccfx = (TextView) helper.findView(AppResources.ViewIdResources.tv_ccfx);
                ccfx.setVisibility(View.VISIBLE);
                // Label precedence: coveredFlag 1 shows 备兑 whatever the direction; otherwise
                // direction 0 shows 权利 and any other direction 义务.
                ccfx.setText(item.coveredFlag == 1 ? "备兑" : item.direction == 0 ? "权利" : "义务");
                // Selected rows use white text; otherwise covered rows get yellow, direction 0 the
                // up colour and the rest the down colour, with matching backgrounds on the next
                // line.
                ccfx.setTextColor(ContextCompat.getColor(PositionFragment.this.context, item.selected ? android.R.color.white : item.coveredFlag == 1 ? AppResources.ColorResources.ql_yellow : (item.direction == 0 ? AppResources.ColorResources.ql_price_up : AppResources.ColorResources.ql_price_down)));
                ccfx.setBackgroundResource(item.selected ? AppResources.DrawableBackgroundResources.bg_rectangle_white : item.coveredFlag == 1 ? AppResources.DrawableBackgroundResources.bg_rectangle_yellow : (item.direction == 0 ? AppResources.DrawableBackgroundResources.bg_rectangle_red : AppResources.DrawableBackgroundResources.bg_rectangle_green));
                // 初始化view
                List<TextView> views = new ArrayList<>();
                views.add((TextView) helper.findView(AppResources.ViewIdResources.tv_filed1));
                views.add((TextView) helper.findView(AppResources.ViewIdResources.tv_filed2));
                views.add((TextView) helper.findView(AppResources.ViewIdResources.tv_filed3));
                views.add((TextView) helper.findView(AppResources.ViewIdResources.tv_filed4));
                views.add((TextView) helper.findView(AppResources.ViewIdResources.tv_filed5));
                views.add((TextView) helper.findView(AppResources.ViewIdResources.tv_filed6));
                // 数据显示
                int i = 0;
                // Column i shows fieldValues at columnIndexes.get(i), so columnIndexes needs at
                // least six entries or get throws; empty values show as blank.
                for (TextView valueView : views) {
                    String value = item.fieldValues.get(columnIndexes.get(i));
                    valueView.setText(TextUtils.isEmpty(value) ? "" : value);
                    // Only the sixth column is coloured by sign: a value containing "-" gets the
                    // down colour and any other non-empty value the up colour, e.g. "-12.5" versus
                    // "12.5".
                    if (i == 5 && !TextUtils.isEmpty(value))
                        valueView.setTextColor(item.selected ? Color.WHITE : ContextCompat.getColor(PositionFragment.this.context, value.contains("-") ? AppResources.ColorResources.ql_price_down : AppResources.ColorResources.ql_price_up));
                    else
                        valueView.setTextColor(item.selected ? Color.WHITE : textColor);
                    // Selected rows grow from 14 to 16 sp.
                    valueView.setTextSize(item.selected ? 16 : 14);
                    i++;
                }
                // A new listener per bind captures this row's item, so the popup opens for the
                // position shown in that row.
                helper.findView(AppResources.ViewIdResources.iv_entrust).setOnClickListener(new OrderClickListener(item));

                // A colour of 0 is fully transparent, clearing the highlight when a recycled row
                // is rebound to an unselected item.
                helper.findView(AppResources.ViewIdResources.ll_group).setBackgroundColor(item.selected ? ContextCompat.getColor(PositionFragment.this.context, AppResources.ColorResources.bg_red) : 0);
            }
        };

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the row that is already selected does nothing. Otherwise the new item is
            // flagged and the previous one unflagged. The choice is posted as
            // SelectedPositionEvent and cached before the list redraws.
            if (selectedIndex != position) {
                PositionInfo item = listAdapter.getItem(position);
                item.selected = true;
                if (selectedIndex != -1) {
                    listAdapter.getItem(selectedIndex).selected = false;
                }
                selectedIndex = position;
                EventBus.getDefault().post(new SelectedPositionEvent(1, item));
                saveOrderCache(item);
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so events reach the presenter only
        // while the fragment is resumed.
        presenter.register();
        DebugLog.logDebug(TAG, "是否隐藏:" + isHidden());
        // Holdings are fetched only for a logged-in trade session while the fragment is visible.
        if (app.isTradeLogin && !isHidden()) {
            presenter.queryHoldings(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.unregister();
    }

    @Override
    public void handleMessage2(Message msg) {

    }


    /***************************************************************************************
     * BankTradeView接口
     ******************************************************************************************/

    @Override
    public void setFieldKeys(List<Integer> fieldKeys) {
        // Assigned by reference; the adapter reads it on every bind, so it has to be set before
        // rows are shown.
        columnIndexes = fieldKeys;
    }

    @Override
    public PositionInfo getSelectedBank() {
        return selectedItem;
    }

    @Override
    public String getBankCode() {
        // Returns the price stored by the last confirm dialog, or null if none has been built yet.
        return extraParams.get(priceKey);
    }

    @Override
    public boolean isBankToFund() {
        // Returns the split-order switch read in initData.
        return divideEnabled;
    }

    @Override
    public int getTransferDirection() {
        // Returns the per-order split size read in initData.
        return divideNumber;
    }

    @Override
    public int getBankType() {
        // Returns the volume fixed by the last confirm dialog.
        return orderVolume;
    }

    @Override
    public void setDescriptions(List<String> descriptions) {
        // Descriptions go to headers by position; more than four throws IndexOutOfBoundsException,
        // and fewer leave the remaining headers unchanged.
        int i = 0;
        for (String description : descriptions) {
            titleViews.get(i).setText(description);
            i++;
        }
    }

    @Override
    public void showBanks(List<PositionInfo> infos) {
        // Replaces all rows; selectedIndex is left as it is, and the presenter can adjust it
        // through setBankIndex.
        listAdapter.replaceAll(infos);
    }

    @Override
    public void setBankIndex(int index) {
        // Only the index changes; the items' selected flags are untouched.
        selectedIndex = index;
    }

    @Override
    public void showBankBalance(String balance) {
        // Close orders (types 0 to 2) show a success dialog, reset the type and re-query holdings.
        // Type 3 only shows a toast and keeps its type, and -1 shows nothing.
        if (operationType == 0 || operationType == 1 || operationType == 2) {
            showErrorDialog("委托成功");
            operationType = -1;// 重置
            presenter.queryHoldings(true);
        } else if (operationType == 3) {
            Toast.makeText(getActivity(), "委托成功", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showTransferSerial(String serialNo) {
        // Ignored unless an order was just confirmed; clearing confirming first means only the
        // first call per confirmation shows serialNo.
        if (confirming) {
            confirming = false;
            if (operationType == 0 || operationType == 1 || operationType == 2) {
                showErrorDialog(serialNo);
                operationType = -1;// 重置
            } else if (operationType == 3) {
                Toast.makeText(getActivity(), serialNo, Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again refreshes holdings, under the same login check as onResume.
        if (app.isTradeLogin && !hidden) {
            presenter.queryHoldings(true);
        }
    }

    @Override
    public void showQueryButton() {
        // Shows a loading message while an order is being submitted; resetViews dismisses it.
        showLoading("委托中，请稍后...");
    }

    @Override
    public void resetViews() {
        dismissLoading();
    }

    @Override
    public void showLoading() {
        // The buffer layout and the list swap visibility, so only one shows at a time; hideLoading
        // reverses this.
        bufferLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        bufferLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

    }

    /**
     * 绑定委托按钮点击监听
     */
    private class OrderClickListener implements View.OnClickListener {
        /**
         * The position this row showed when it was bound.
         */
        private final PositionInfo info;

        public OrderClickListener(PositionInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // The row is located through findItemIndex instead of a click position, and selection
            // is then updated as for a row click, even when the row was already selected.
            selectedItem = info;
            int index = findItemIndex(selectedItem);
            selectedItem.selected = true;
            // If findItemIndex returns -1, selectedIndex becomes -1 while the item keeps its
            // selected flag.
            if (selectedIndex != -1 && selectedIndex != index) {
                listAdapter.getItem(selectedIndex).selected = false;
            }
            selectedIndex = index;
            EventBus.getDefault().post(new SelectedPositionEvent(1, selectedItem));
            saveOrderCache(selectedItem);
            listAdapter.notifyDataSetChanged();
            // The popup is created once with popupClickListener, then rebound to the clicked
            // position each time and anchored to the activity's rg_btm view.
            if (orderPopup == null) {
                orderPopup = new EntrustPopupWindow(context);
                orderPopup.setOnEntrustTypeListener(popupClickListener);
            }
            orderPopup.bindEntrust(info);
            orderPopup.showAtBottom(getActivity().findViewById(AppResources.ViewIdResources.rg_btm));
        }
    }

    /**
     * 查找匹配的项
     */
    public int findItemIndex(PositionInfo info) {
        // Matches on contractCode, direction and coveredFlag rather than object identity,
        // returning the first match or -1; info.contractCode must be non-null.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            PositionInfo item = listAdapter.getItem(i);
            if (info.contractCode.equals(item.contractCode) && info.direction == item.direction && info.coveredFlag == item.coveredFlag) {
                return i;
            }
        }
        return -1;
    }


    /**********************************************************************
     * 处理下单提示弹框选项
     **************************************************************************/
    // 弹框显示可选下单方式选项
    private final EntrustPopupWindow.OnEntrustTypeListener popupClickListener = new EntrustPopupWindow.OnEntrustTypeListener() {
        @Override
        public void onTypeSelected(int type) {
            // The type is recorded first so the result callbacks know which kind of order was
            // sent; types outside 0 to 3 set it but open nothing.
            operationType = type;
            // Close volumes: the full held volume for 0, or DecimalUtils.ceilDivide of it by 2 or
            // by 3.
            switch (type) {
                case 0:// 平仓
                    showCloseConfirm(selectedItem.volume);
                    break;
                case 1:// 平仓一半
                    showCloseConfirm(DecimalUtils.ceilDivide(selectedItem.volume, 2));
                    break;
                case 2:// 平仓三分之一
                    showCloseConfirm(DecimalUtils.ceilDivide(selectedItem.volume, 3));
                    break;
                case 3:// 平仓+开仓
                    showOpenConfirm();
                    break;
            }
        }
    };

    /**
     * 保存合约信息至缓存
     */
    public void saveOrderCache(PositionInfo bankInfo) {
        // Position fields go into OrderStatusInfo slots whatever their names, e.g. the contract
        // name into orderNo and the direction into filledQuantity. The JSON is written under
        // "hyinfo", replacing the previous entry.
        OrderStatusInfo orderStatusInfo = new OrderStatusInfo();
        orderStatusInfo.orderNo = bankInfo.contractName;
        // marketType 1 maps to 18 and any other value to 19.
        orderStatusInfo.orderDirection = (byte) (bankInfo.marketType == 1 ? 18 : 19);
        orderStatusInfo.stockCode = bankInfo.contractCode;
        orderStatusInfo.statusText = bankInfo.price;
        orderStatusInfo.pendingQuantity = bankInfo.coveredFlag;
        orderStatusInfo.filledQuantity = bankInfo.direction;
        PrefsUtils.getInstance(context).putString("hyinfo", new Gson().toJson(orderStatusInfo));
    }

    /**
     * 设置下单相关参数
     */
    public void setOrderParams(String entrustPrice,
                                      int contractUnit, String occupiedMargin, String holdVolume) {
        // These values feed the confirm dialogs, so they must be set before one opens; unset
        // strings show as "null", and the margin estimate then fails and is left out.
        this.entrustPrice = entrustPrice;
        this.contractUnit = contractUnit;
        this.occupiedMargin = occupiedMargin;
        this.holdVolume = holdVolume;
    }



    /********************************************************************************************
     * 下单确认对话框
     ******************************************************************************************/

    /**
     * 显示平仓确认对话框
     *
     * @param volume 委托数量
     */
    private void showCloseConfirm(String volume) {
        // No dialog opens until a position has been chosen through the order button.
        if (selectedItem == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> list = new ArrayList<>();
        bundle.putStringArrayList("order_content", list);

        list.add("合约名称:" + selectedItem.contractName);
        list.add("合约代码:" + selectedItem.contractCode);
        list.add("委托价格:" + entrustPrice);
        // Stored so getBankCode returns the price shown in this dialog.
        extraParams.put(priceKey, entrustPrice);

        int intVolume;
        // The held volume string picks the parser: with a decimal point the given volume is parsed
        // as a float and truncated toward zero, e.g. "7.0" gives 7. Otherwise it must be a plain
        // integer string or parseInt throws.
        if (selectedItem.volume.contains(".")) {
            intVolume = (int) Float.parseFloat(volume);
        } else {
            intVolume = Integer.parseInt(volume);
        }
        orderVolume = intVolume;
        list.add("委托数量:" + intVolume);
        // Direction 0 closes by selling and any other direction by buying.
        list.add("交易类型:" + (selectedItem.direction == 0 ? "卖出平仓" : "买入平仓"));

        // Estimated only for non-covered positions with direction 1, as occupiedMargin /
        // holdVolume * intVolume, e.g. 3000 / 10 * 4 = 1200.0. A result StringUtils.isNumeric
        // rejects becomes 0, and a parse failure drops the line.
        if (selectedItem.direction == 1 && selectedItem.coveredFlag == 0) {
            try {
                float margin = (Float.parseFloat(occupiedMargin) / Float.parseFloat(holdVolume)) * intVolume;
                if (!StringUtils.isNumeric(String.valueOf(margin)))
                    margin = 0;
                DebugLog.logInfo(TAG, "占用保证金:" + occupiedMargin + " 实际持仓张数:" + holdVolume + "委托张数:" + intVolume);
                list.add("释放保证金:" + (margin) + " (预估值,仅供参考)");
            } catch (Exception e) {
                // 无法估算时不显示释放保证金
            }
        }

        if (selectedItem.coveredFlag == 1) {
            list.add("备兑标识:备兑");
        }

        // 判断是否启用分单，如果是且委托数量大于分单数，提示分笔委托
        if (divideEnabled && intVolume > divideNumber) {
            int remainder = intVolume % divideNumber;
            int part = remainder > 0 ? intVolume / divideNumber + 1 : intVolume / divideNumber;
            if (remainder == 0) {
                list.add("将分成" + part + "笔委托,每笔" + divideNumber + "张");
            } else {
                // part-- prints the total first, then leaves part one lower as the count of
                // full-size orders.
                list.add("将分成" + (part--) + "笔委托,前" + part + "笔每笔" + divideNumber + "张，最后1笔" + remainder + "张");
            }
        }

        // Confirming runs confirmListener, which submits a single close order.
        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
        orderConfirmDialog.setListener(confirmListener);
        orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * 平仓+开仓
     */
    private void showOpenConfirm() {
        // Same checks as showCloseConfirm, always with the full held volume.
        if (selectedItem == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> list = new ArrayList<>();
        bundle.putStringArrayList("order_content", list);

        list.add("合约名称:" + selectedItem.contractName);
        list.add("合约代码:" + selectedItem.contractCode);
        list.add("委托价格:" + entrustPrice);
        extraParams.put(priceKey, entrustPrice);

        int intVolume;
        if (selectedItem.volume.contains(".")) {
            intVolume = (int) Float.parseFloat(selectedItem.volume);
        } else {
            intVolume = Integer.parseInt(selectedItem.volume);
        }
        orderVolume = intVolume;
        list.add("委托数量:" + intVolume);
        list.add("交易类型:" + (selectedItem.direction == 0 ? "卖出平仓" : "买入平仓"));

        if (selectedItem.direction == 1 && selectedItem.coveredFlag == 0) {
            try {
                float margin = (Float.parseFloat(occupiedMargin) / Float.parseFloat(holdVolume)) * intVolume;
                if (!StringUtils.isNumeric(String.valueOf(margin)))
                    margin = 0;
                DebugLog.logInfo(TAG, "占用保证金:" + occupiedMargin + " 实际持仓张数:" + holdVolume + "委托张数:" + intVolume);
                list.add("释放保证金:" + (margin) + " (预估值,仅供参考)");
            } catch (Exception e) {
                // 无法估算时不显示释放保证金
            }
        }

        if (selectedItem.coveredFlag == 1) {
            list.add("备兑标识:备兑");
        }

        // 判断是否启用分单，如果是且委托数量大于分单数，提示分笔委托
        if (divideEnabled && intVolume > divideNumber) {
            int remainder = intVolume % divideNumber;
            int part = remainder > 0 ? intVolume / divideNumber + 1 : intVolume / divideNumber;
            if (remainder == 0) {
                list.add("将分成" + part + "笔委托,每笔" + divideNumber + "张");
            } else {
                list.add("将分成" + (part--) + "笔委托,前" + part + "笔每笔" + divideNumber + "张，最后1笔" + remainder + "张");
            }
        }

        // A blank line separates the closing block from the opening block, which repeats contract,
        // price and volume but has no margin or covered lines.
        list.add(" ");
        list.add("合约名称:" + selectedItem.contractName);
        list.add("合约代码:" + selectedItem.contractCode);
        list.add("委托价格:" + entrustPrice);
        extraParams.put(priceKey, entrustPrice);
        list.add("委托数量:" + intVolume);
        // Opening uses the same direction mapping: direction 0 sells and any other buys.
        list.add("交易类型:" + (selectedItem.direction == 0 ? "卖出开仓" : "买入开仓"));

        // The split hint is repeated because the opening order uses the same volume.
        if (divideEnabled && intVolume > divideNumber) {
            int remainder = intVolume % divideNumber;
            int part = remainder > 0 ? intVolume / divideNumber + 1 : intVolume / divideNumber;
            if (remainder == 0) {
                list.add("将分成" + part + "笔委托,每笔" + divideNumber + "张");
            } else {
                list.add("将分成" + (part--) + "笔委托,前" + part + "笔每笔" + divideNumber + "张，最后1笔" + remainder + "张");
            }
        }

        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
        // Confirming runs confirmAllListener, which submits two orders.
        orderConfirmDialog.setListener(confirmAllListener);
        orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * 处理平仓确认框按钮回调
     */
    private final OrderConfirmDialog.ConfirmListener confirmListener = new OrderConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            // Set before submitting so the next showTransferSerial call shows its message.
            confirming = true;
            presenter.submitSell();
        }
    };

    /**
     * 处理平仓+开仓确认框按钮回调
     */
    private final OrderConfirmDialog.ConfirmListener confirmAllListener = new OrderConfirmDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
            confirming = true;
            // The loop calls submitBuy first and submitAllSell second, once each.
            for (int i = 0; i < 2; i++) {
                if (i == 0) {
                    presenter.submitBuy();
                } else {
                    presenter.submitAllSell();
                }
            }
        }
    };


    @Override
    public void onEvent(IndexedValue event) {
        super.onEvent(event);
        // Only index-3 events carrying the string "DisconnectQQSucceed" are handled.
        if (event.getIndex() == 3 && event.getValue() instanceof String) {
            if (TextUtils.equals("DisconnectQQSucceed", (String) event.getValue())) {
                // The login, visibility and resumed checks guard only the log line; holdings are
                // re-queried on every such event.
                if (app.isTradeLogin && !isHidden() && resumed) {
                    DebugLog.logError(TAG, "--->持仓");
                }
                presenter.queryHoldings(true);
            }
        }
    }

}

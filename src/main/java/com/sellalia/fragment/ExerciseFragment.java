/*
 * Hosts the exercise entry screen. It has two tabs whose RadioButton ids 0 and 1 index a list
 * holding ExercisePositionFragment and ExerciseAssignedFragment, with a cursor image animated
 * under the selected tab. A chosen item arrives through setSelectedItem, which shows its name,
 * fetches extra data when the item has no price and queries holdings. The send button parses the
 * quantity and shows a confirmation dialog, and its confirm callback calls submitOrder. Replies
 * from the shared trade connection come back to handleMessage2 and are told apart by arg1.
 */
package com.sellalia.fragment;

import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.bean.ContractOrder;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.QueryItem;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.view.OrderConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class ExerciseFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = ExerciseFragment.class.getSimpleName();
    private TextView nameView;
    private EditText volumeInput;
    private RadioGroup tabGroup;

    private ImageView cursor;

    /**
     * Pixel gap from a tab's left edge that centers the cursor inside it. It is set in initCursor.
     */
    private int cursorOffset = 0;
    /**
     * Cursor width in dp, converted to pixels with DensityUtils wherever it is used.
     */
    private final int cursorWidth = 60;
    /**
     * Index of the shown tab, or -1 before any tab has been chosen.
     */
    private int currentTab = -1;
    private List<BaseFragment> fragments;
    /**
     * Null until setSelectedItem runs. queryHolding, submitOrder and showConfirmDialog return
     * early while it is null.
     */
    private QueryItem selectedItem;
    private final String[] tabTitles = new String[]{"持仓","被指派"};

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.ql_fragment_exercise, container, false);
    }

    @Override
    public void initView() {
        nameView = (TextView) rootView.findViewById(ViewIdResources.tv_name);
        volumeInput = (EditText) rootView.findViewById(ViewIdResources.et_num);

        Button sendBtn = (Button) rootView.findViewById(ViewIdResources.btn_ok);
        sendBtn.setOnClickListener(this);

        tabGroup = (RadioGroup) rootView.findViewById(ViewIdResources.rl_tab);
        ColorStateList colorStateList = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColorStateList(ColorResources.text_main_red_selector);
        for (int i = 0, length = tabTitles.length; i < length; i++) {
            RadioButton rb = new RadioButton(context);
            // The id equals the tab index, so checkedId in TabCheckedListener indexes fragments
            // directly and multiplies the cursor step. tabTitles and initFragments must therefore
            // keep the same order.
            rb.setId(i);
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setGravity(Gravity.CENTER);
            rb.setText(tabTitles[i]);
            rb.setTextColor(colorStateList);
            rb.setTextSize(18);
            // Each tab gets an equal share of the screen width, so 1080 px over two titles gives
            // 540 px each.
            tabGroup.addView(rb, (int) (screenWidth / length), RadioGroup.LayoutParams.MATCH_PARENT);
        }
        // Both run before the listener is created, because TabCheckedListener computes cursorStep
        // from cursorOffset when it is constructed. A listener created earlier would use 0.
        initFragments();
        initCursor();
        tabGroup.setOnCheckedChangeListener(new TabCheckedListener());
    }

    @Override
    public void initData() {
        // Checking the first tab fires TabCheckedListener, which adds and shows the first child
        // fragment.
        if (tabGroup.getChildAt(0) instanceof RadioButton)
            ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // An arg1 213 reply with a String payload shows that string as the order number in
                // a toast.
                if (msg.arg1 == 213) {
                    if (msg.obj instanceof String) {
                        String orderNo = (String) msg.obj;
                        Toast.makeText(context, "委托成功！委托编号：" + orderNo, Toast.LENGTH_LONG).show();
                    }
                } else if (msg.arg1 == 252) {
                    // A 252 reply fills selectedItem.entrustPrice through saveSharePrice.
                    if (msg.obj instanceof RecordTable)
                        saveSharePrice((RecordTable) msg.obj);
                } else if (msg.arg1 == 212 && msg.obj instanceof RecordTable) {
                    // A 212 reply with a RecordTable sets the quantity input's hint.
                    showHint((RecordTable) msg.obj);
                }
                break;
        }
    }

    private void initCursor() {
        cursor = (ImageView) rootView.findViewById(ViewIdResources.cursor);

        // Centers the cursor in one tab. With a 540 px tab and 60 dp at 3x density (180 px), the
        // offset is (540 - 180) / 2 = 180.
        cursorOffset = (int) ((screenWidth / tabTitles.length - DensityUtils.dp2px(context, cursorWidth)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        ExercisePositionFragment positionFragment = ExercisePositionFragment.newInstance(this);
        ExerciseAssignedFragment assignedFragment = new ExerciseAssignedFragment();

        fragments.add(positionFragment);
        fragments.add(assignedFragment);
    }

    private void showHint(RecordTable response) {
        // Field 27 of the reply is shown in the hint as the exercisable quantity.
        String num = response.getString(27);
        volumeInput.setHint("可行权" + num + "手");
    }

    public void setSelectedItem(QueryItem item) {
        // The quantity box is cleared so that a count typed for a previous item is not reused.
        volumeInput.setText("");
        selectedItem = item;
        nameView.setText(item.name);

        // The extra query is sent only for an item without entrustPrice; saveSharePrice is what
        // fills that price. queryHolding is sent right away, carrying whatever price the item
        // holds at that moment.
        if (TextUtils.isEmpty(selectedItem.entrustPrice)){
            queryShareholder(item.marketCode,item.code);
        }
        queryHolding();
    }

    private void queryHolding() {
        if (selectedItem == null) return;
        ContractOrder request = new ContractOrder();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        request.shareholderAccount = selectedItem.shareholderAccount;
        request.marketCode = selectedItem.marketCode;
        // Uses the same buySellType 39 as submitOrder, with openCloseFlag 0.
        request.buySellType = 39;
        request.remark = selectedItem.remark;
        request.contractCode = selectedItem.code;
        request.openCloseFlag = 0;
        request.entrustPrice = selectedItem.entrustPrice;

        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.queryContractOrder(request);

    }

    /*股东账号*/
    private void queryShareholder(int marketCode, String hydm) {
        DebugLog.logInfo(TAG, marketCode + " hydm:" + hydm);
        String fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.request(fundAccount, marketCode, hydm, null);
    }

    private void saveSharePrice(RecordTable response) {
        // Only the first row is read. The value is written into selectedItem, so later queries and
        // the order carry it.
        response.moveToFirst();
        selectedItem.entrustPrice = response.getString(27);
        DebugLog.logInfo(TAG, response.getString(27));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIdResources.btn_ok) {
            String countString = volumeInput.getText().toString().trim();
            // Empty input gets one toast. Text that Integer.parseInt rejects, such as "12a" or a
            // number beyond int range, throws and gets the other toast.
            if (TextUtils.isEmpty(countString)){
                Toast.makeText(context,"请输入行权数量",Toast.LENGTH_SHORT).show();
            }else {
                try{
                    // The catch also covers any exception thrown while building or showing the
                    // dialog.
                    showConfirmDialog(Integer.parseInt(countString));
                }catch (Exception e){
                    Toast.makeText(context,"请输入正确的行权数量",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void submitOrder(int num) {
        if (selectedItem == null) return;
        app.mTradeqqNet.setHandler(handler);
        OrderInfo info = new OrderInfo();
        info.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        info.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        info.shareholderAccount = selectedItem.shareholderAccount;
        info.contractCode = selectedItem.code;
        info.marketCode = selectedItem.marketCode;
        info.clientRemark = selectedItem.remark;
        info.buySellType = 39;
        info.entrustPrice = selectedItem.entrustPrice;
        info.entrustQuantity = num;
        app.mTradeqqNet.sendOrder(info);
    }

    private void showConfirmDialog(int num) {
        if (selectedItem == null) return;
        ArrayList<String> content = new ArrayList<>();
        Bundle data = new Bundle();
        content.add("资金账号：" + app.qqAccountInfo.basicInfo.fundAccount);
        content.add("股东账号：" + selectedItem.shareholderAccount);
        content.add("合约代码：" + selectedItem.code + "(" + selectedItem.name + ")");
        content.add("行权类型：" + selectedItem.exerciseType);
        content.add("行权价格：" + selectedItem.entrustPrice);
        content.add("行权数量：" + num);

        data.putStringArrayList("order_content", content);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(data);
        // The callback keeps the parsed quantity, so confirming sends the number shown in the
        // dialog even if the input changes meanwhile.
        dialog.setListener(new ExerciseFragment.ConfirmCallback(num));
        dialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    private class ConfirmCallback implements OrderConfirmDialog.ConfirmListener{

        private final int volume;

        private ConfirmCallback(int volume) {
            this.volume = volume;
        }

        @Override
        public void onConfirm() {
            submitOrder(volume);
        }
    }

    private class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Distance between the cursor positions of neighbouring tabs, about one tab width: 180 * 2
         * + 180 = 540 px in the example above. It is computed once, when the listener is
         * constructed.
         */
        private final int cursorStep = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, cursorWidth));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Slides the cursor from the old tab position to the new one. On the first selection
            // currentTab is -1, so the cursor enters from one step left of the first tab.
            // setFillAfter keeps it at the end position.
            Animation an = new TranslateAnimation(cursorStep * currentTab, cursorStep * checkedId, 0, 0);
            an.setFillAfter(true);
            an.setDuration(300);
            cursor.startAnimation(an);

            // A call with the already shown id only replays the animation and skips the fragment
            // transaction.
            if (currentTab != checkedId) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // The old tab is hidden, not removed, so it keeps its state.
                // ExerciseAssignedFragment re-queries in onHiddenChanged when it is shown again.
                if (currentTab != -1) {
                    transaction.hide(fragments.get(currentTab));
                }
                // Each child is added on its first selection only; later selections just show it.
                if (!fragments.get(checkedId).isAdded()) {
                    transaction.add(ViewIdResources.fl_query, fragments.get(checkedId));
                }
                transaction.show(fragments.get(checkedId)).commit();
                currentTab = checkedId;
            }
        }
    }
}

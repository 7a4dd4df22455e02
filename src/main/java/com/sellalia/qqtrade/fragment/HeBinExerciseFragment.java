/*
 * Runs a two-tab screen for picking a pair of option positions and submitting one combined
 * exercise order for them. Picking a position on the first tab stores it as callContract, clears
 * putContract and moves to the second tab; picking there stores putContract. Each pick triggers an
 * info query and a per-leg request, and both feed replies back through handleMessage2. The field
 * hint shows the smaller of the two legs' available quantities. The OK button checks the typed
 * quantity, shows a confirmation dialog and sends the order only after the user confirms.
 */
package com.sellalia.qqtrade.fragment;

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
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.ContractOrder;
import com.sellalia.bean.RangePair;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.ContractDetail;
import com.sellalia.protocol.RecordTable;
import com.sellalia.protocol.RecordTable;
import com.sellalia.event.TradeEvent;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.StringUtils;
import com.sellalia.view.OrderConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HeBinExerciseFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = HeBinExerciseFragment.class.getSimpleName();
    
    private EditText etCallName;
    private EditText etPutName;
    private EditText etQuantity;
    private Button btnOk;
    private RadioGroup rgTab;
    private ImageView cursor;
    private String[] tabTitles;
    private int cursorOffset = 0;// 动画图片偏移量
    private int cursorWidth = 60;// 动画图片宽度
    /**
     * Holds the index of the shown tab, which is also the RadioButton id and the index into
     * fragments; -1 means no tab has been shown yet.
     */
    private int currentTab = -1;// 当前选中的tab
    private int tabWidth = 0;//每个Item的宽度
    /**
     * Both child fragments are created once in initFragments and kept; tab switches only hide and
     * show them.
     */
    private List<BaseFragment> fragments;
    
    /**
     * Holds the leg picked on the first tab, whatever its option type; the second tab cannot be
     * opened while this is null.
     */
    private QueryItem callContract;
    /**
     * Holds the leg picked on the second tab; it is reset to null each time a new first leg is
     * chosen.
     */
    private QueryItem putContract;
    private int marketType;

    private QuoteList menu;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutResources.ql_fragment_hebinexercise, container, false);
    }

    @Override
    public void initView() {
        etCallName = (EditText) rootView.findViewById(AppResources.ViewIdResources.et_rengouhyname);
        etPutName = (EditText) rootView.findViewById(AppResources.ViewIdResources.et_renguhyname);
        etQuantity = (EditText) rootView.findViewById(AppResources.ViewIdResources.et_kxqnum);
        btnOk = (Button) rootView.findViewById(AppResources.ViewIdResources.btn_ok);
        btnOk.setOnClickListener(this);
        //tab
        rgTab = (RadioGroup) rootView.findViewById(AppResources.ViewIdResources.rl_tab);

        // Uses the menu held by app when it has quotes; otherwise it rebuilds the menu from the
        // JSON stored under "txbj_menu".
        if (app.mTMenu.quotes.size() <= 0){
            menu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), QuoteList.class);
        }else{
            menu = app.mTMenu;
        }
    }

    @Override
    public void initData() {
        marketType = app.getMIniFile().getInt("login", "qsdm", 0);

        ColorStateList colors = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColorStateList(AppResources.ColorResources.text_main_red_selector);
        tabTitles = new String[]{"持仓", "可匹配行权持仓"};
        final int len = tabTitles.length;
        // Each RadioButton gets its loop index as id, so the checkedId passed to the listener can
        // index fragments directly, and each takes an equal share of the screen width.
        for (int i = 0; i < len; i++) {
            RadioButton rb = new RadioButton(context);
            rb.setId(i);
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setGravity(Gravity.CENTER);
            rb.setText(tabTitles[i]);
            rb.setTextColor(colors);
            rb.setTextSize(18);
            rgTab.addView(rb, screenWidth / len, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The order matters: fragments must exist before the listener can switch, and updateCursor
        // must set cursorOffset before TabCheckedListener is built, because its offset field is
        // computed once at construction.
        initFragments();
        updateCursor();
        rgTab.setOnCheckedChangeListener(new TabCheckedListener());
        View rb = rgTab.getChildAt(0);
        // Checking the first button fires the listener with currentTab still -1, so nothing is
        // hidden, the first fragment is added and shown, and currentTab becomes 0.
        if (rb instanceof RadioButton) ((RadioButton) rb).setChecked(true);//默认选中第一个
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // Replies with arg1 3 or 213 both show the order number (from column 193 or the
                // message string) and both schedule a refresh of the current tab.
                if (msg.arg1 == 3) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable record = (RecordTable) msg.obj;
                        String wtbh = record.getString(193);
                        Toast.makeText(context, "委托成功！委托编号：" + wtbh, Toast.LENGTH_LONG).show();
                    }
                    // Waits two seconds off the main thread, then asks whichever child fragment is
                    // shown to query its positions again.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {
                                sleep(2000);
                                BaseFragment fragment = fragments.get(currentTab);
                                if (fragment instanceof HeBinExercisePositionFragment) {
                                    ((HeBinExercisePositionFragment)fragment).queryPositions();
                                } else if (fragment instanceof HeBinPiPeiExercisePositionFragment) {
                                    ((HeBinPiPeiExercisePositionFragment)fragment).queryPositions();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else if (msg.arg1 == 213) {
                    if (msg.obj instanceof String) {
                        String wtbh = (String) msg.obj;
                        Toast.makeText(context, "委托成功！委托编号：" + wtbh, Toast.LENGTH_LONG).show();
                    }
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try {
                                sleep(2000);
                                BaseFragment fragment = fragments.get(currentTab);
                                if (fragment instanceof HeBinExercisePositionFragment) {
                                    ((HeBinExercisePositionFragment)fragment).queryPositions();
                                } else if (fragment instanceof HeBinPiPeiExercisePositionFragment) {
                                    ((HeBinPiPeiExercisePositionFragment)fragment).queryPositions();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } else if (msg.arg1 == 252) {
                    if (msg.obj instanceof RecordTable) {
                        handleResponse((RecordTable)msg.obj);
                    }
                } else if (msg.arg2 == 16 && msg.arg1 == 2) {
                    if (msg.obj instanceof RangePair) {
                        RangePair pair = (RangePair) msg.obj;
                        // Only start values 1 and 2 are handled; they match the type that
                        // placeOrderLeg passes for the first and the paired leg.
                        if (pair.start == 1 || pair.start == 2)
                            updateAvailable(pair);
                    }
                } else if (msg.arg2 == 17 && msg.arg1 == 2) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable record = (RecordTable) msg.obj;
                        String wtbh = record.getString(193);
                        Toast.makeText(context, "委托成功！委托编号：" + wtbh, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Centers the cursor image under the first tab. For example, with screenWidth 1080 and
     * dp2px(60) returning 180, tabWidth is 540 and cursorOffset is (540 - 180) / 2 = 180.
     */
    private void updateCursor() {
        cursor = (ImageView) rootView.findViewById(AppResources.ViewIdResources.cursor);
        tabWidth = screenWidth / tabTitles.length;//  * tabTitles.length = 屏幕总宽度
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, cursorWidth)) / 2.0f);// 计算移动距离
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);
    }

    private class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
        // 动画图片偏移量，加上了两个图片间隔距离
        private int offset = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, cursorWidth));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (fragments == null || fragments.size() == 0) return;

            // Blocks the second tab until a first leg is chosen. Re-checking the previous button
            // fires this listener again with currentTab, which passes this test and leaves the
            // fragments as they are.
            if (fragments.get(checkedId) instanceof HeBinPiPeiExercisePositionFragment && callContract == null){
                View rb = group.getChildAt(currentTab);
                if (rb instanceof RadioButton) ((RadioButton) rb).setChecked(true);//恢复之前选中的tab

                rb = group.getChildAt(checkedId);
                if (rb instanceof RadioButton) ((RadioButton) rb).setChecked(false);

                Toast.makeText(context, "请先选择需要进行组合行权的合约", Toast.LENGTH_SHORT).show();
                return;
            }

            // 设置动画
            Animation animation = new TranslateAnimation(offset * currentTab, offset * checkedId, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
            // 切换Fragment
            if (currentTab != checkedId) {
                FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                if (currentTab != -1)
                    trans.hide(fragments.get(currentTab));
                // A fragment is added to the container only on its first show; after that it is
                // just shown again, so its state is kept.
                if (!fragments.get(checkedId).isAdded())//判断Fragment是否已经添加到FragmentManager
                    trans.add(AppResources.ViewIdResources.fl_query, fragments.get(checkedId));

                trans.show(fragments.get(checkedId)).commit();
                currentTab = checkedId;
            }
        }

    }

    private void initFragments() {
        fragments = new ArrayList<BaseFragment>();
        fragments.add(HeBinExercisePositionFragment.newInstance(this));
        fragments.add(HeBinPiPeiExercisePositionFragment.newInstance(this));
    }

    /**
     * The pair's end value is the available quantity for the leg named by start. If the first leg
     * has 5 and the paired leg has 3, the hint becomes "可行权3张".
     */
    private void updateAvailable(RangePair pair) {
        if (pair.start == 1) {
            if (callContract != null) callContract.availableQty = pair.end;
        } else if (pair.start == 2){
            if (putContract != null) putContract.availableQty= pair.end;
        }

        if (callContract != null && putContract != null) {
            etQuantity.setHint("可行权" + Math.min(callContract.availableQty, putContract.availableQty) + "张");
        }
    }

    /**
     * Handles a pick on the second tab. Only the name field that matches the option type ("C" or
     * "P") is filled, and the other field keeps what the first pick set.
     */
    public void onPairedPositionSelected(QueryItem contract) {
        if (contract != null) {
            putContract = contract;
            if (!StringUtils.isEmpty(putContract.optionType)&&TextUtils.equals(contract.optionType,"C")) {
                etCallName.setText(putContract.name);
            }else if(!StringUtils.isEmpty(putContract.optionType)&&TextUtils.equals(contract.optionType,"P")) {
                etPutName.setText(putContract.name);
            }
            queryByCode(putContract.market, putContract.code);
            // Type 2 marks this request as the paired leg, so its reply updates putContract in
            // updateAvailable.
            placeOrderLeg(putContract, 2);

            //修改selectPosition
            if (fragments != null && fragments.size() > 0) {
                for (BaseFragment fragment : fragments) {
                    if (fragment instanceof HeBinExercisePositionFragment) {
                        ((HeBinExercisePositionFragment) fragment).setSelectedPosition(putContract);
                    } else if (fragment instanceof HeBinPiPeiExercisePositionFragment) {
                        ((HeBinPiPeiExercisePositionFragment) fragment).setSelectedPosition(putContract);
                    }
                }
            }
        }
    }

    public void onPositionSelected(QueryItem contract) {
        // Resets the hint to zero because putContract is cleared below and no pair is complete
        // yet.
        etQuantity.setHint("可行权0张");

        if(contract != null){
            callContract = contract;
            putContract = null;
            // Fills the name field that matches the option type and empties the other; with any
            // other type, both fields keep their old text.
            if (!StringUtils.isEmpty(callContract.optionType)&&TextUtils.equals(contract.optionType,"C")) {
                etCallName.setText(callContract.name);
                etPutName.setText("");
            }else if(!StringUtils.isEmpty(callContract.optionType)&&TextUtils.equals(contract.optionType,"P")) {
                etCallName.setText("");
                etPutName.setText(callContract.name);
            }

            queryByCode(callContract.market, callContract.code);
            placeOrderLeg(callContract, 1);

            if (fragments == null || rgTab == null) return;

            // Switches to the second tab in code. This now passes the listener's guard because
            // callContract was set above.
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof HeBinPiPeiExercisePositionFragment) {
                    View rb = rgTab.getChildAt(i);
                    if (rb instanceof RadioButton) ((RadioButton) rb).setChecked(true);
                }
            }

            //修改selectPosition
            if (fragments != null && fragments.size() > 0) {
                // Tells the first tab which option is chosen and the second tab which position it
                // anchors to, and clears both fragments' selected position because putContract is
                // null at this point.
                for (BaseFragment fragment : fragments) {
                    if (fragment instanceof HeBinExercisePositionFragment) {
                        ((HeBinExercisePositionFragment) fragment).setSelectedOption(callContract);
                        ((HeBinExercisePositionFragment) fragment).setSelectedPosition(putContract);
                    } else if (fragment instanceof HeBinPiPeiExercisePositionFragment) {
                        ((HeBinPiPeiExercisePositionFragment) fragment).setAnchorPosition(callContract);
                        ((HeBinPiPeiExercisePositionFragment) fragment).setSelectedPosition(putContract);
                    }
                }
            }
        }
    }
    
    /**
     * Sends a request for one leg with sale type 39, open/close flag 0 and entrust mode 0. It uses
     * the leg's current entrustPrice, which handleResponse fills in only when the info reply comes
     * back.
     */
    private void placeOrderLeg(QueryItem item, int type) {
        if (item == null) return;

        ContractOrder order = new ContractOrder();
        order.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        order.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        order.shareholderAccount = item.shareholderAccount;
        order.contractCode = item.code;
        order.marketCode = item.market;
        order.buySellType = 39;
        order.remark = item.optionType; //期权类型 C买权P卖权
        order.openCloseFlag = 0;
        order.entrustMode = 0;
        order.entrustPrice = item.entrustPrice;
        // Points the network object's handler at this fragment so the reply reaches
        // handleMessage2.
        app.mTradeqqNet.setHandler(this.handler);
        app.mTradeqqNet.request(16, 2, order, type);
    }

    /**
     * 查询期权信息
     */
    private void queryByCode(int marketId, String hydm) {
        DebugLog.logInfo(TAG, marketId + " hydm:" + hydm);
        String resFundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        app.mTradeqqNet.setHandler(this.handler);
        app.mTradeqqNet.request(resFundAccount, marketId, hydm, null);
    }
    
    /**
     * Reads only the first record. Column 20 is matched against each leg's code, and columns 27
     * and 28 go into entrustPrice and extraInfo. The first leg is checked first, so if both legs
     * share a code, only callContract is updated.
     */
    private void handleResponse(RecordTable response) {
        response.moveToFirst();
        String hydm = response.getString(20);
        if (!StringUtils.isEmpty(hydm)) {
            if (callContract != null
                && !StringUtils.isEmpty(callContract.code)
                && TextUtils.equals(hydm, callContract.code)) {
                callContract.entrustPrice = response.getString(27);
                callContract.extraInfo = response.getString(28);
            } else if (putContract != null
                       && !StringUtils.isEmpty(putContract.code)
                       && TextUtils.equals(hydm, putContract.code)) {
                putContract.entrustPrice = response.getString(27);
                putContract.extraInfo = response.getString(28);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.ViewIdResources.btn_ok) {
            // An empty entry, non-digits or a value outside the int range shows a toast. Zero or
            // negative numbers are passed on unchanged to the confirmation.
            String number = etQuantity.getText().toString().trim();
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(context, "请输入行权数量", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    int num = Integer.parseInt(number);
                    showOrderConfirm(num);
                } catch (Exception e) {
                    Toast.makeText(context, "请输入正确的行权数量", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns without sending unless both legs are set. Otherwise it packs the fund account, trade
     * password, the first leg's shareholder account and market, the quantity, and both contract
     * codes (an empty string when a code is missing) into the detail for request 17.
     */
    private void submitOrder(int num) {
        if (callContract == null || putContract == null) return;

        app.mTradeqqNet.setHandler(handler);
        ContractDetail detail = new ContractDetail();
        detail.contractName = app.qqAccountInfo.basicInfo.fundAccount;
        detail.underlyingCode = app.qqAccountInfo.basicInfo.tradePassword;
        detail.contractCode = callContract.shareholderAccount;
        detail.multiplier = callContract.market;
        detail.priceTick = num;

        detail.exchangeCode = StringUtils.isEmpty(callContract.code) ? "" : callContract.code;
        detail.tradingDay = StringUtils.isEmpty(putContract.code) ? "" : putContract.code;
        app.mTradeqqNet.request(17, 2, detail);
    }

    /**
     * Lists the account, the first leg's shareholder account, both contracts and the quantity in
     * the dialog; nothing is sent until the user confirms.
     */
    private void showOrderConfirm(int num) {
        ArrayList<String> orderContent = new ArrayList<String>();

        Bundle bundle = new Bundle();
        orderContent.add("资金账号：" + app.qqAccountInfo.basicInfo.fundAccount);
        orderContent.add("股东账号：" + callContract.shareholderAccount);
        orderContent.add("合约代码：" + callContract.code + "(" + callContract.name + ")");
        orderContent.add("合约代码：" + putContract.code + "(" + putContract.name + ")");
        orderContent.add("行权数量：" + num);
        bundle.putStringArrayList("order_content", orderContent);

        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setListener(new OrderConfirmCallback(num));
        dialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    private class OrderConfirmCallback implements OrderConfirmDialog.ConfirmListener {
        /**
         * Despite its name, this field holds the exercise quantity passed to submitOrder.
         */
        private int position;

        private OrderConfirmCallback(int i) {
            position = i;
        }

        @Override
        public void onConfirm() {
            submitOrder(position);
        }
    }

    /**
     * Runs on the main thread and forwards only events with arg2 16 and arg1 2. When what is 100,
     * handleMessage2 sends them to the available-quantity branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent e) {
        // prepare is called before the getters are read, so the values below come from the
        // prepared event.
        e.prepare();

        int business = e.getWhat();
        int subBusiness = e.getArg1();
        int oriType = e.getArg2();

        if (oriType == 16 && subBusiness == 2) {
            Message msg = new Message();
            msg.arg1 = subBusiness;
            msg.arg2 = oriType;
            msg.obj = e.getData();
            msg.what = business;

            handleMessage2(msg);
        }
    }
}

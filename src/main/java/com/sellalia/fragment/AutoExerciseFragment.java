/*
 * Runs the option auto-exercise screen. A two-tab area at the bottom holds a position child
 * fragment and a query child fragment. The upper form edits one contract's exercise settings and
 * sends them through the app-wide connection app.mTradeqqNet. A contract arrives through
 * updateContract or fillContract, and updateContract may first check the account's agreement
 * state, which decides whether the risk text to accept or the editing form is shown. Drop-down
 * choices for three settings are read from the trade ini sections szfs, kzkg and cllx, and the
 * chosen positions are kept in index fields that are read when confirming and sending. Every
 * request points the connection at this fragment's handler, and handleMessage2 dispatches the
 * replies by msg.arg1.
 */
package com.sellalia.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.bean.QueryItem;
import com.sellalia.bean.QueryRequest;
import com.sellalia.bean.ReportRequest;
import com.sellalia.bean.SecurityAccountInfo;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.AssetUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.OrderConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权 -- 自动行权
 */
public class AutoExerciseFragment extends BaseFragment implements View.OnClickListener {

    // UI
    private LinearLayout agreeLayout, mainLayout;
    private TextView contentText, hyNameText, settingWayText, operTypeText, clTypeText, percentText;
    private EditText clValueEdit, numEdit;
    /**
     * paramLayout wraps the strategy value and quantity inputs, which OptionClickListener hides
     * when the chosen operation is a delete or cancel.
     */
    private LinearLayout settingWayLayout, operTypeLayout, paramLayout, clTypeLayout;

    // data
    private final SparseArray<ExerciseOption> actionOptions = new SparseArray<>();
    /**
     * Options are keyed by their zero-based position in the ini section. createPopup fills keys 0,
     * 1, 2 and so on without gaps, because an empty entry ends the loop, so valueAt(i) returns the
     * option with key i.
     */
    private final SparseArray<ExerciseOption> clTypeOptions = new SparseArray<>();
    private final SparseArray<ExerciseOption> settingWayOptions = new SparseArray<>();
    private PopupWindow settingWayPopup, operTypePopup, clTypePopup;
    /**
     * These are the positions of the current choice in each options array. They start at 0, the
     * first entry, which createPopup also shows as the initial label, and submitSettings and
     * showConfirmDialog read them.
     */
    private int clTypeIndex, settingWayIndex, actionIndex;

    // fragment
    private RadioGroup tabGroup;
    private ImageView cursorImage;

    /**
     * Holds the fragment for each tab. RadioButton ids equal these indices, so a checkedId is used
     * directly to pick the fragment.
     */
    private List<BaseFragment> tabFragments;
    private AutoExercisePositionFragment positionFragment;

    private final String[] tabTitles = new String[]{"持仓", "查询"};
    /**
     * cursorOffset is the left margin that centres the 60dp cursor within one tab. currentTab
     * stays -1 until a tab is first shown, meaning there is no fragment to hide.
     */
    private int cursorOffset = 0, currentTab = -1;

    // 合约信息
    private QueryItem contract;
    private final int timeout = 60;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutResources.ql_fragment_auto_exercise, container, false);
    }

    @Override
    public void initView() {
        agreeLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_agree);
        mainLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_main);
        contentText = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_content);
        rootView.findViewById(AppResources.ViewIdResources.btn_agree).setOnClickListener(this);

        hyNameText = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_hyName);

        settingWayLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_settingWay);
        settingWayLayout.setOnClickListener(this);
        settingWayText = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_settingWay);

        operTypeLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_operType);
        operTypeLayout.setOnClickListener(this);
        operTypeText = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_operType);

        paramLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_parm);

        clTypeLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_clType);
        clTypeLayout.setOnClickListener(this);
        clTypeText = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_clType);
        clValueEdit = (EditText) rootView.findViewById(AppResources.ViewIdResources.et_clValue);
        percentText = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_percent);

        numEdit = (EditText) rootView.findViewById(AppResources.ViewIdResources.et_num);
        rootView.findViewById(AppResources.ViewIdResources.btn_submit).setOnClickListener(this);

        tabGroup = (RadioGroup) rootView.findViewById(AppResources.ViewIdResources.rl_tab);
        // Tab text colours come from the skin manager's selector, so the checked button can be
        // drawn in a different colour from the unchecked one.
        ColorStateList mTitleColor = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColorStateList(AppResources.ColorResources.text_main_red_selector);
        int length = tabTitles.length;
        for (int i = 0; i < length; i++) {
            RadioButton radioButton = new RadioButton(context);
            // The id doubles as the tab index: TabChangeListener uses checkedId both as the cursor
            // slot and as the index into tabFragments.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(mTitleColor);
            radioButton.setTextSize(18);
            // Each tab gets an equal share of the screen width; for example, 1080 px over two tabs
            // gives 540 px each.
            tabGroup.addView(radioButton, screenWidth / length, LinearLayout.LayoutParams.MATCH_PARENT);
        }

        initFragments();
        // initCursor must run before TabChangeListener is constructed, because the listener
        // computes its step from cursorOffset when it is created; in the reverse order the step
        // would leave out the margin.
        initCursor();
        tabGroup.setOnCheckedChangeListener(new TabChangeListener());
    }

    @Override
    public void initData() {
        // Checking the first button fires TabChangeListener, which adds and shows the position
        // fragment.
        View view = tabGroup.getChildAt(0); // 默认选中第一项
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
        // Popups are built here because createPopup writes initial labels into the text views
        // found in initView. A null result makes the matching layout's click do nothing.
        settingWayPopup = createPopup("szfs");
        operTypePopup = createPopup("kzkg");
        clTypePopup = createPopup("cllx");
    }

    @Override
    public void handleMessage2(Message msg) {
        DebugLog.logInfo("AutoExerciseFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        // Only what 100 is handled. arg1 selects the kind of reply, and each branch ignores a
        // payload that is not a RecordTable.
        switch (msg.what) {
            case 100: {
                if (msg.arg1 == 21) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable packet = (RecordTable) msg.obj;
                        updateRiskState(packet);
                    }
                } else if (msg.arg1 == 22) {
                    if (msg.obj instanceof RecordTable) {
                        // A 22 reply triggers queryAccount again, fetching the state anew instead
                        // of reading this packet.
                        queryAccount();
                    }
                } else if (msg.arg1 == 231) {
                    if (msg.obj instanceof RecordTable) {
                        RecordTable packet = (RecordTable) msg.obj;
                        // Column 19 of the first row is shown to the user as the reply text.
                        packet.moveToFirst();
                        // 提示返回信息
                        showToast(packet.getString(19));
                        try {
                            // Only the query tab is refreshed. The try block absorbs a currentTab
                            // of -1 (an out-of-range get) or any failure inside refresh.
                            BaseFragment fragment = tabFragments.get(currentTab);
                            if (fragment instanceof AutoExercisePositionFragment) {
                                Log.d("AutoExerciseFragment", "handlerRecvMsg: empty body");
                            } else if (fragment instanceof AutoExerciseModifyFragment) {
                                AutoExerciseModifyFragment autoExerciseModifyFragment = (AutoExerciseModifyFragment) fragment;
                                autoExerciseModifyFragment.refresh();
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (msg.arg1 == 252) {
                    if (msg.obj instanceof RecordTable) {
                        onCodeReceived((RecordTable) msg.obj);
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * 初始化游标
     */
    private void initCursor() {
        cursorImage = (ImageView) rootView.findViewById(AppResources.ViewIdResources.cursor);
        // Example: a screenWidth of 1080 with 60dp converting to 180 px gives (540 - 180) / 2 =
        // 180, so the cursor starts 180 px from the left edge.
        cursorOffset = (int) ((screenWidth / tabTitles.length - DensityUtils.dp2px(context, 60)) / 2);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);
    }

    // 切换标签：移动游标并显示对应fragment
    private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * This is one tab's width in pixels: twice the margin plus the cursor width, 180 * 2 + 180
         * = 540 in the example above.
         */
        private final int offset = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, 60));

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Animates from the old tab's slot to the new one, and fillAfter keeps the drawn
            // cursor at the end position. On the first call currentTab is -1, so the start is one
            // slot left of the first tab.
            Animation animation = new TranslateAnimation(offset * currentTab, offset * checkedId, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorImage.startAnimation(animation);

            // Fragments are hidden rather than removed, which keeps their state. Each is added to
            // fl_query only the first time its tab is chosen.
            if (currentTab != checkedId) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    transaction.hide(tabFragments.get(currentTab));
                }
                if (!tabFragments.get(checkedId).isAdded()) {
                    transaction.add(AppResources.ViewIdResources.fl_query, tabFragments.get(checkedId));
                }
                transaction.show(tabFragments.get(checkedId)).commit();
                currentTab = checkedId;
            }
        }
    }

    // 接收标的代码
    private void onCodeReceived(RecordTable response) {
        // Column 28 of the first row becomes the contract's underlying code, which submitSettings
        // later sends as securityCode.
        response.moveToFirst();
        contract.underlyingCode = response.getString(28);
        DebugLog.logInfo("AutoExerciseFragment", "标的代码：" + response.getString(28));
    }

    /**
     * 初始化fragment
     */
    private void initFragments() {
        tabFragments = new ArrayList<BaseFragment>();
        // Both children are given this fragment. The order of the list fixes tab indices 0 and 1
        // to match the radio button ids.
        positionFragment = AutoExercisePositionFragment.newInstance(this);
        AutoExerciseModifyFragment modifyFragment = AutoExerciseModifyFragment.newInstance(this);

        tabFragments.add(positionFragment);
        tabFragments.add(modifyFragment);
    }

    //查询是否同意
    private void queryAccount() {
        // The connection is app-wide, so it is pointed at this handler before every request to
        // bring the reply to handleMessage2 here.
        app.mTradeqqNet.setHandler(handler);
        QueryRequest request = new QueryRequest();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        app.mTradeqqNet.sendRequest(request);
    }

    /**
     * 更新风险状态
     */
    public void updateRiskState(RecordTable packet) {
        // A reply can arrive after the fragment has detached, and without an activity the asset
        // reads below cannot run.
        if (getActivity() == null) {
            return;
        }
        int count = packet.getRowCount();
        SparseIntArray agreeState = new SparseIntArray();
        // Builds a map from market code (column 7) to status (column 26). A later row for the same
        // market overwrites an earlier one.
        for (int i = 0; i < count; i++) {
            packet.moveToRow(i);
            int status = packet.getInt(26);
            int marketCode = packet.getInt(7);
            agreeState.put(marketCode, status);
        }

        // With no positions loaded, both layouts stay as they were.
        if (positionFragment.positionList == null || positionFragment.positionList.size() <= 0) {
            return;
        }

        int market = contract.market;
        DebugLog.logDebug("AutoExerciseFragment", "当前点击的自动行权市场:" + market);

        // SparseIntArray.get returns 0 for a missing key, so a market absent from the reply counts
        // as not agreed and shows the agreement panel.
        int status = agreeState.get(market);
        if (status == 1) {
            agreeLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            agreeLayout.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
            // Markets 1 and 2 load different risk texts. Any other market shows the panel with
            // whatever text it already held.
            if (market == 1) {
                String contentSH = AssetUtils.readAssetText(getActivity(), "SHAutoRightRisk.txt");
                contentText.setText(contentSH);
            } else if (market == 2) {
                String contentSZ = AssetUtils.readAssetText(getActivity(), "SZAutoRightRisk.txt");
                contentText.setText(contentSZ);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == AppResources.ViewIdResources.btn_agree) {
            // The agree button sends the agreement request for the current contract's market.
            submitExercise();
        } else if (i == AppResources.ViewIdResources.btn_submit) {
            // 删除或取消时无需输入参数
            String optionDesc = actionOptions.valueAt(actionIndex).label;
            if (optionDesc.contains("删除") || optionDesc.contains("取消")) {
                showConfirmDialog("0", "");
                return;
            }

            String clValue = clValueEdit.getText().toString().trim();
            String num = numEdit.getText().toString().trim();
            if (TextUtils.isEmpty(clValue)) {
                showToast("请输入策略值");
                return;
            }
            // The login ini is read again on each submit.
            tradeConfig = app.getMIniFile();
            int qsdm = tradeConfig.getInt("login", "qsdm", 0);
            // Only when the login qsdm is 31 is a minimum of 5 enforced, so "4.5", or "abc" parsed
            // as -1, is rejected there while any other qsdm accepts it. This check runs before the
            // quantity check, so an empty quantity is reported only after the value passes.
            if (qsdm == 31 && parseStrategyValue(clValue) < 5) {
                showToast("请输入大于等于5的策略值");
                return;
            }
            if (TextUtils.isEmpty(num)) {
                showToast("请输入协议数量");
                return;
            }
            showConfirmDialog(clValue, num);
        } else if (i == AppResources.ViewIdResources.ll_settingWay) {
            // A null popup means its ini section had an empty entry or failed to parse, so the
            // click does nothing.
            if (settingWayPopup != null) {
                if (settingWayPopup.isShowing()) {
                    settingWayPopup.dismiss();
                } else {
                    settingWayPopup.showAsDropDown(settingWayLayout);
                }
            }
        } else if (i == AppResources.ViewIdResources.ll_operType) {
            if (operTypePopup != null) {
                if (operTypePopup.isShowing()) {
                    operTypePopup.dismiss();
                } else {
                    operTypePopup.showAsDropDown(operTypeLayout);
                }
            }
        } else if (i == AppResources.ViewIdResources.ll_clType) {
            if (clTypePopup != null) {
                if (clTypePopup.isShowing()) {
                    clTypePopup.dismiss();
                } else {
                    clTypePopup.showAsDropDown(clTypeLayout);
                }
            }
        }
    }

    // 策略值无法解析时按小于5处理
    private float parseStrategyValue(String value) {
        // Example: "5" gives 5.0 and passes the check, while "5x" gives -1 and fails it.
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    //同意
    private void submitExercise() {
        // The market code of the current contract fills reportCount and selects the shareholder
        // account for that market, so contract must be set before the agree button is pressed.
        app.mTradeqqNet.setHandler(handler);
        ReportRequest request = new ReportRequest();
        request.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        request.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        request.reportCount = this.contract.market;
        request.reportCode = app.qqAccountInfo.getShareholderAccount(request.reportCount);
        app.mTradeqqNet.sendRequest(request);
    }

    // 更新合约
    public void updateContract(QueryItem result) {
        // This is the entry point for choosing a contract for a fresh setting: the inputs are
        // cleared and the agreement state is decided anew.
        this.contract = result;

        // A protocolSwitch of 1 in the AutoExercise section means the agreement must be queried
        // first. Any other value, including a missing key read as 0, shows the form directly.
        int switchs = app.getTradMIniFile().getInt("AutoExercise", "protocolSwitch", 0);
        if (switchs == 1) {
            queryAccount();
        } else {
            agreeLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }

        hyNameText.setText(result.contractName);
        clValueEdit.setText("");
        numEdit.setText("");
        // The underlying code is requested only when it is absent. The 252 reply stores it into
        // this same contract object.
        if (TextUtils.isEmpty(this.contract.underlyingCode)) {
            requestMarketData(result.market, result.contractCode);
        }
    }

    //合约选择对应数据
    public void fillContract(QueryItem bean) {
        // Loads an existing setting into the form by matching stored codes to option labels. When
        // no option matches, the previous label and index stay. The operation type is left as it
        // was, and unlike updateContract no agreement check or underlying-code request is made.
        this.contract = bean;
        hyNameText.setText(bean.contractName);
        for (int i = 0; i < settingWayOptions.size(); i++) {
            ExerciseOption option = settingWayOptions.valueAt(i);
            if (option.code == bean.settingWay) {
                settingWayText.setText(option.label);
                settingWayIndex = i;
                break;
            }
        }
        for (int i = 0; i < clTypeOptions.size(); i++) {
            ExerciseOption option = clTypeOptions.valueAt(i);
            if (option.code == bean.strategyType) {
                clTypeText.setText(option.label);
                clTypeIndex = i;
                break;
            }
        }
        clValueEdit.setText(bean.strategyValue);
        // The int cast truncates the quantity toward zero; for example, 12.7 shows as "12".
        numEdit.setText(String.valueOf((int) bean.quantity));
    }

    // 按市场和合约代码查询
    private void requestMarketData(int market, String hydm) {
        DebugLog.logInfo("AutoExerciseFragment", market + " hydm:" + hydm);
        String fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        app.mTradeqqNet.setHandler(handler);
        // Only the fund account, market and contract code are sent, and the last argument is null.
        app.mTradeqqNet.request(fundAccount, market, hydm, null);
    }

    // 提交协议行权设置
    private void submitSettings(String numRight, String remark) {
        // Builds the request from the current contract and the three selected indices, then sends
        // it on the app-wide connection with this handler receiving the reply.
        SecurityAccountInfo info = new SecurityAccountInfo();
        info.fundAccount = app.qqAccountInfo.basicInfo.fundAccount;
        info.tradePassword = app.qqAccountInfo.basicInfo.tradePassword;
        info.securityType = contract.securityType;
        info.shareholderAccount = contract.shareholderAccount;
        info.contractCode = contract.contractCode;
        info.marketCode = contract.market;
        info.securityCode = contract.underlyingCode;
        info.contractType = contract.contractType;
        info.settingWay = settingWayOptions.valueAt(settingWayIndex).code; // 设置方式
        info.controlSwitch = actionOptions.valueAt(actionIndex).code; // 操作类别
        info.clearType = clTypeOptions.valueAt(clTypeIndex).code; //策略类别
        info.contractName = numRight; // 策略值
        info.remark = remark; // 协议数量
        DebugLog.logDebug("AutoExerciseFragment", "协议行权设置参数--->" + info.toString());
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendRequest(info);
    }

    private void showConfirmDialog(String strategyVal, String num) {
        // Without a contract, nothing is shown or sent.
        if (contract != null) {
            ArrayList<String> list = new ArrayList<>();
            Bundle bundle = new Bundle();

            list.add("资金账号：" + app.qqAccountInfo.basicInfo.fundAccount);
            list.add("股东账号：" + contract.shareholderAccount);

            // Any market other than 1 is given the second market label.
            String market = contract.market == 1 ? "上海期权" : "深圳期权";
            list.add("市场类别：" + market);

            String settingWay = settingWayOptions.valueAt(settingWayIndex).label;
            list.add("设置方式：" + settingWay);

            // A contract named "全部" is shown without a code, since it stands for all contracts.
            if (TextUtils.equals(contract.contractName, "全部")) {
                list.add("合约代码：全部");
            } else {
                list.add("合约代码：" + contract.contractCode + "(" + contract.contractName + ")");
            }

            String optionDesc = actionOptions.valueAt(actionIndex).label;
            list.add("操作类别：" + optionDesc);

            // Uses the same delete/cancel test as onClick, so those rows leave out the strategy
            // fields, matching the placeholder values sent.
            if (!optionDesc.contains("删除") && !optionDesc.contains("取消")) {
                String clType = clTypeOptions.valueAt(clTypeIndex).label; // 策略类别
                list.add("策略类别：" + clType);
                list.add("策略值：" + strategyVal);
                list.add("协议数量：" + num);
            }

            bundle.putStringArrayList("order_content", list);
            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
            // The submit happens only on confirmation, using the values captured at this moment.
            dialog.setListener(new OrderConfirmAction(strategyVal, num));
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    /**
     * Keeps the value and quantity that were shown in the dialog, so the request sends exactly
     * what was confirmed even if the inputs change afterwards.
     */
    private class OrderConfirmAction implements OrderConfirmDialog.ConfirmListener {
        private final String value;
        private final String count;

        private OrderConfirmAction(String value, String count) {
            this.value = value;
            this.count = count;
        }

        @Override
        public void onConfirm() {
            submitSettings(value, count);
        }
    }

    /**
     * Reads the ini section named by type: num gives the entry count, and each filedN (N from 1)
     * holds "label,code". For example, num=2 with filed1="A,1" and filed2="B,2" yields two options
     * and a popup with one divider between them. An empty entry ends the loop and returns null,
     * while earlier entries stay in the arrays. A non-numeric code throws, and the catch below
     * also returns null.
     */
    private PopupWindow createPopup(String type) {
        PopupWindow popupWindow = null;
        try {
            IniFileReader reader = app.getTradMIniFile();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(AppResources.ColorResources.ql_btn_bg); // 背景图片
            int count = reader.getInt(type, "num", 0);
            for (int i = 0; i < count; i++) {
                String value = reader.getValue(type, "filed" + (i + 1), "");
                if (!TextUtils.isEmpty(value) && value.length() > 0) {
                    ExerciseOption option = new ExerciseOption();
                    option.label = QuoteFormatUtils.extractField(value, 1, ',');
                    option.code = Integer.parseInt(QuoteFormatUtils.extractField(value, 2, ','));
                    if (TextUtils.equals(type, "szfs")) {
                        settingWayOptions.put(i, option);
                    } else if (TextUtils.equals(type, "kzkg")) {
                        actionOptions.put(i, option);
                    } else if (TextUtils.equals(type, "cllx")) {
                        clTypeOptions.put(i, option);
                    }

                    // Entry 0 sets the initial label, matching the index fields' default of 0. For
                    // the strategy type, a percent sign in the label decides whether the % marker
                    // shows.
                    if (i == 0 && TextUtils.equals(type, "szfs")) {
                        settingWayText.setText(option.label);
                    } else if (i == 0 && TextUtils.equals(type, "kzkg")) {
                        operTypeText.setText(option.label);
                    } else if (i == 0 && TextUtils.equals(type, "cllx")) {
                        clTypeText.setText(option.label);
                        if (option.label.contains("%")) {
                            percentText.setVisibility(View.VISIBLE);
                        } else {
                            percentText.setVisibility(View.GONE);
                        }
                    }

                    TextView textView = new TextView(context);
                    textView.setPadding(0, 15, 0, 15);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(option.label);
                    textView.setTextSize(16);
                    textView.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                    textView.setOnClickListener(new OptionClickListener(i, type));

                    layout.addView(textView);
                    // Dividers go only between rows, so the last row has none.
                    if (i < count - 1) {
                        LinearLayout view = new LinearLayout(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 1));
                        params.setMargins(10, 0, 10, 0);
                        view.setLayoutParams(params);
                        view.setBackgroundColor(Color.WHITE);
                        layout.addView(view);
                    }
                } else {
                    // 配置项缺失时不创建弹窗
                    return popupWindow;
                }
            }

            ScrollView scrollView = new ScrollView(context);
            // The list is 40% of the screen width; for example, 432 px on a 1080 px screen.
            scrollView.addView(layout, screenWidth * 4 / 10, LinearLayout.LayoutParams.WRAP_CONTENT);

            popupWindow = new PopupWindow(scrollView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Being focusable and outside-touchable with a non-null background lets a tap outside
            // the popup dismiss it.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置popup背景透明色
        } catch (Exception e) {
            DebugLog.logError("AutoExerciseFragment", e.toString());
        }
        return popupWindow;
    }

    private class OptionClickListener implements View.OnClickListener {
        private final int index;
        private final String type;

        public OptionClickListener(int index, String type) {
            this.index = index;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // index is the loop position from createPopup and equals the SparseArray key, so
            // valueAt(index) finds the same option.
            if (TextUtils.equals(type, "szfs")) { // 设置方式
                settingWayIndex = index;
                ExerciseOption option = settingWayOptions.valueAt(index);
                settingWayText.setText(option.label);
                if (settingWayPopup != null && settingWayPopup.isShowing()) {
                    settingWayPopup.dismiss();
                }
            } else if (TextUtils.equals(type, "kzkg")) { // 操作类别
                actionIndex = index;
                ExerciseOption option = actionOptions.valueAt(index);
                String label = option.label;
                operTypeText.setText(label);
                if (operTypePopup != null && operTypePopup.isShowing()) {
                    operTypePopup.dismiss();
                }
                // A delete or cancel hides the strategy inputs, in line with onClick, which skips
                // them for these labels.
                if (label.contains("删除") || label.contains("取消")) {
                    paramLayout.setVisibility(View.GONE);
                } else {
                    paramLayout.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.equals(type, "cllx")) { // 策略类别
                clTypeIndex = index;
                ExerciseOption option = clTypeOptions.valueAt(index);
                String label = option.label;
                clTypeText.setText(label);
                // A % in the strategy label shows the percent marker beside the value input; any
                // other label hides it.
                if (label.contains("%")) {
                    percentText.setVisibility(View.VISIBLE);
                } else {
                    percentText.setVisibility(View.GONE);
                }
                if (clTypePopup != null && clTypePopup.isShowing()) {
                    clTypePopup.dismiss();
                }
            }
        }
    }

    /**
     * Holds a label and a numeric code parsed from one ini entry. The code is what submitSettings
     * sends and what fillContract matches against.
     */
    private class ExerciseOption {
        public int code;
        public String label = "";
    }
}

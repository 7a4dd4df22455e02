/*
 * Shows the combination margin rules for one market, with a market picker and two tab pages.
 * Startup runs initScreenSize, which creates a CombinationFragment and a SeparateFragment and
 * calls initApp; it then checks the first tab and calls initApp again, and onResume calls initApp
 * once more. initApp sets the market label, passes the market code to both fragments and replaces
 * the shared rule list with the locally built rules for that market. Picking a market in the
 * bottom popup changes the market field and reruns initApp. A matching TradeEvent goes through
 * onHandleMessage and replaces the rules with the server's blocks until the next initApp.
 */
package com.sellalia.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StyleResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.bean.CombinationType;
import com.sellalia.bean.StockBlockInfo;
import com.sellalia.event.TradeEvent;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.fragment.CombinationFragment;
import com.sellalia.fragment.SeparateFragment;
import com.sellalia.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 组合保证金界面
 */
public class GroupDepositActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = GroupDepositActivity.class.getSimpleName();

    /**
     * Tab pages in radio-button order: index 0 is the CombinationFragment (rbtn_1) and index 1 is
     * the SeparateFragment (rbtn_2). The list is built in initScreenSize and read by initApp,
     * updateDeposits and onCheckedChanged.
     */
    private List<BaseFragment> fragments;
    private RadioGroup tabGroup;
    // 添加currentTabIndex成员变量，用来保存当前选中的tab下标，初始化为-1
    private int currentTabIndex = -1;
    private TextView backView, marketText, titleView;
    /**
     * A new popup is created each time showMarketPopup opens one; the field keeps it so the market
     * and cancel clicks can dismiss it.
     */
    private PopupWindow marketPopup;

    /**
     * Market code in this screen's numbering: marketName shows 18 as 上证 and 19 as 深证.
     * buildDepositRules also accepts 1 and 2 for the same two rule sets.
     */
    private int market = 18;//市场
    /**
     * Rule list last handed to the fragments; updateDeposits replaces it by reference, not by
     * copy.
     */
    private List<CombinationType> typeList = new ArrayList<>();//组合保证金规则
    /**
     * Compared with StockBlockInfo.blockType in onHandleMessage; only blocks carrying this value
     * replace the rules.
     */
    public static int marketRequestCode = 105;//组合保证金查询

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_group_deposit);
    }

    @Override
    protected void initViews() {
        backView = (TextView) findViewById(ViewIdResources.tv_back);
        tabGroup = (RadioGroup) findViewById(ViewIdResources.rg_tab);
        titleView = (TextView) findViewById(ViewIdResources.tv_title);
        marketText = (TextView) findViewById(ViewIdResources.tv_market);

        titleView.setText("组合保证金");
    }

    /**
     * Reapplies the current market to the screen: the label text from marketName, the filter or
     * query code on each fragment, and then the locally built rules. Any rules received through a
     * TradeEvent are overwritten each time this runs.
     */
    public void initApp() {
        marketText.setText(marketName(market));
        if (fragments != null || fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof CombinationFragment) {
                    ((CombinationFragment)fragment).setFilterType(market);
                }
                if (fragment instanceof SeparateFragment) {
                    ((SeparateFragment)fragment).setQueryType(market);
                }
            }
        }
        //插入本地规则
        List<CombinationType> typeList = buildDepositRules(market);
        // The local typeList shadows the field; updateDeposits is what replaces the field and
        // passes the list to both fragments. For a code other than 1, 2, 18 or 19 the list is
        // empty, so the fragments get an empty rule list instead of keeping the old one.
        updateDeposits(typeList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen resets the rules to the local set for the current market.
        initApp();
    }

    @Override
    protected void initData() {
        // Must come first, because it creates the fragments list that onCheckedChanged and initApp
        // index into; it also calls initApp itself.
        initScreenSize();
        //设置默认选中
        View radioButton = tabGroup.getChildAt(0);
        // Checking the first button selects tab 0; if the change listener is already registered,
        // this shows fragment 0 through onCheckedChanged.
        if (radioButton instanceof RadioButton)
            ((RadioButton) radioButton).setChecked(true);
        
        // Second initApp of startup, after the one inside initScreenSize; it repeats the same
        // label, fragment codes and local rules.
        initApp();
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        marketText.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        findViewById(ViewIdResources.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initExtra() {
    }

    @Override
    public void onHandleMessage(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                // Only what 100 with arg1 115 and a StockBlockInfo payload is handled; onEvent
                // builds such messages from TradeEvents with arg1 115 and arg2 16.
                if (msg.arg1 == 115 && msg.obj instanceof StockBlockInfo) {
                    StockBlockInfo data = (StockBlockInfo) msg.obj;
                    //设置界面数据
                    if (data != null && data.blockType == marketRequestCode) {
                        // Server blocks replace the local rules only when blockType equals
                        // marketRequestCode (105). For example, a StockBlockInfo with blockType
                        // 105 and three blocks leaves both fragments holding those three rules
                        // until the next initApp. A null blocks list leaves the current rules in
                        // place.
                        updateDeposits(data.blocks);
                    }
                }
                break;
        }
    }

    /**
     * 弹出市场选择
     */
    private void showMarketPopup(View view) {
        // A new popup opens only when none exists or the last one is not showing, so tapping again
        // while it is up does nothing.
        if (marketPopup == null || !marketPopup.isShowing()) {
            // Inflated without a parent, so the popup's own size arguments set the layout: full
            // width and content height.
            View popView = LayoutInflater.from(this).inflate(LayoutResources.view_marketpopupwindow, null);
            marketPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The background drawable is set so that, together with focusable and
            // outside-touchable, a touch outside the popup or the back key closes it and fires
            // onDismiss.
            marketPopup.setBackgroundDrawable(new BitmapDrawable());
            marketPopup.setFocusable(true);
            marketPopup.setOutsideTouchable(true);
            marketPopup.setAnimationStyle(StyleResources.PopupWindow);
            marketPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            marketPopup.setOnDismissListener(this);
            bindPopupListeners(popView);
            // Dims the activity window while the popup is up; onDismiss sets the alpha back to 1.
            setWindowAlpha(0.5f);
        }
    }

    /**
     * Sends the two market options and cancel to onClick, which tells them apart by view id.
     */
    private void bindPopupListeners(View popView) {
        TextView shanghaiView = (TextView) popView.findViewById(ViewIdResources.tv_market_shanghai);
        TextView shenzhengTxt = (TextView) popView.findViewById(ViewIdResources.tv_market_shegnzheng);
        TextView cancelTxt = (TextView) popView.findViewById(ViewIdResources.tv_cancel);

        shanghaiView.setOnClickListener(this);
        shenzhengTxt.setOnClickListener(this);
        cancelTxt.setOnClickListener(this);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // Reads the window's own attributes and writes them back. showMarketPopup passes 0.5 to
        // dim the window and onDismiss passes 1 to restore it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Runs however the popup closes (market pick, cancel or outside touch), so the window is
        // undimmed on each of these paths.
        setWindowAlpha(1f);
    }

    /**
     * 更新保证金规则
     */
    private void updateDeposits(List<CombinationType> typeList) {
        // A null list is ignored and the current rules stay.
        if (typeList != null) {
            // clear() empties the previous list object in place before the field is pointed at the
            // new one, so anything still holding that object sees it empty.
            this.typeList.clear();
            this.typeList = typeList;
            //更新规则到界面
            if (fragments != null || fragments.size() > 0) {
                // Both fragments receive the same list object: CombinationFragment through
                // setTypeList and SeparateFragment through setDepositList.
                for (Fragment fragment : fragments) {
                    if (fragment instanceof CombinationFragment) {
                        ((CombinationFragment)fragment).setTypeList(typeList);
                    }
                    if (fragment instanceof SeparateFragment) {
                        ((SeparateFragment)fragment).setDepositList(typeList);
                    }
                }
            }
        }
    }

    // 当前被选中的RadioButton
    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        // Stays -1 for any id other than rbtn_1 or rbtn_2.
        int index = -1;
        if(checkId == ViewIdResources.rbtn_1){
            index = 0;
        }else if(checkId == ViewIdResources.rbtn_2){
            index = 1;
        }
        // 如果不是同一个按钮，那么他们的index已经变化了，那么选中的index变成新的了
        // 和原来选中的就不一样了
        if (currentTabIndex != index) {
            // 获取Fragment的管理者，准备开启事务。
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // 如果currentTabIndex不等于-1说明不是第一次进入这个界面
            if (currentTabIndex != -1) {
                // Hides the page that was showing so only one tab is visible. For example,
                // switching from rbtn_1 to rbtn_2 hides fragment 0 and then shows fragment 1.
                transaction.hide(fragments.get(currentTabIndex));
            }
            /**
             * index 判断当前的被选中的Fragment对象是不是已经被添加管理者，如果没有被添加就需要加入事务
             */
            if (!fragments.get(index).isAdded()) {
                // Each page is added to fl_content once, on its first selection; later selections
                // only show it, so its state survives tab switches.
                transaction.add(ViewIdResources.fl_content, fragments.get(index));
            }
            // The hide, add and show steps are committed together in one transaction.
            transaction.show(fragments.get(index)).commit();// 显示需要显示的Fragment

            /*
             * 将index的值传递给currentTabIndex，
             */
            currentTabIndex = index;
        }
    }

    /**
     * Sets up the tab pages. It calls removeRestoredFragments for fl_content, creates a new
     * CombinationFragment and SeparateFragment in tab order, then runs initApp so both receive the
     * market and rules before either is shown.
     */
    private void initScreenSize() {
        removeRestoredFragments(ViewIdResources.fl_content);
        fragments = new ArrayList<>();
        CombinationFragment fragment1 = new CombinationFragment();
        SeparateFragment fragment2 = new SeparateFragment();
        fragments.add(fragment1);
        fragments.add(fragment2);
        initApp();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIdResources.tv_back) {
            finish();
        } else if (id == ViewIdResources.tv_market) {
            // The tapped label is the anchor; the popup opens at the bottom of its window.
            showMarketPopup(v);
        } else if (id == ViewIdResources.tv_market_shanghai) {
            // Shanghai option: code 18 selects the 上证 label and the seven-rule Shanghai set in
            // buildDepositRules.
            market = 18;
            marketText.setText("上证");
            // Pushes the new market and its local rules to both fragments before the popup closes.
            initApp();
            if (marketPopup != null) {
                // Dismissing fires onDismiss, which undims the window.
                marketPopup.dismiss();
            }
        } else if (id == ViewIdResources.tv_market_shegnzheng) {
            // Shenzhen option: code 19 gives the 深证 label and the eight-rule Shenzhen set.
            market = 19;
            marketText.setText("深证");
            initApp();
            if (marketPopup != null) {
                marketPopup.dismiss();
            }
        } else if (id == ViewIdResources.tv_cancel && marketPopup != null) {
            marketPopup.dismiss();
        }
    }

    /**
     * Maps 18 to 上证 and 19 to 深证; any other code gives an empty string, so the market label goes
     * blank.
     */
    public String marketName(int value) {
        String market = "";
        if (value == 18) {
            market = "上证";
        } else if (value == 19) {
            market = "深证";
        }
        return market;
    }

    /**
     * EventBus delivers this on the main thread, so the fragment updates reached through
     * onHandleMessage run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TradeEvent event) {
        event.getType();
        int what = event.getWhat();
        int arg1 = event.getArg1();
        int func = event.getArg2();
        // Only events with arg2 16 and arg1 115 pass. Their fields are copied into a new Message
        // and handled synchronously, with arg2 carried as msg.arg2; all other events are dropped.
        if (func == 16 && arg1 == 115) {
            Message msg = new Message();
            msg.arg1 = arg1;
            msg.arg2 = func;
            msg.obj = event.getData();
            msg.what = what;
            onHandleMessage(msg);
        }
    }

    /**
     * 内部规则
     */
    private List<CombinationType> buildDepositRules(int market) {
        List<CombinationType> typeList = new ArrayList<>();
        if (market == 1 || market == 18) {
            CombinationType type1 = new CombinationType();
            CombinationType type2 = new CombinationType();
            CombinationType type3 = new CombinationType();
            CombinationType type4 = new CombinationType();
            CombinationType type5 = new CombinationType();
            CombinationType type6 = new CombinationType();
            CombinationType type7 = new CombinationType();

            // Rule objects carry market 1, not the screen's code 18.
            type1.market = 1;
            type1.marketName = "上海";
            type1.id = "CNSJC";
            type1.name = "认购牛市价差";
            type1.legStuff1_A_Type = "S";
            type1.legStuff1_A_TypeMsg = "相同";
            type1.legStuff1_B_Type = "S";
            type1.legStuff1_B_TypeMsg = "相同";
            type1.legStuff1_C_Type = "S";
            type1.legStuff1_C_TypeMsg = "相同";
            type1.leg1_Invest_type = 2;
            type1.leg1_Lost = "0";
            type1.leg1_Tag = "权利方";
            type1.leg1_Strike = "C";
            type1.leg1_StrikeMsg = "认购";
            type1.leg1_RiseFall = 2;
            type1.leg1_Cover = 1;
            // leg1_Invest_type is assigned an int, while leg2_Invest_type takes a string.
            type1.leg2_Invest_type = "1";
            type1.leg2_Tag = "义务方";
            type1.leg2_Strike = "C";
            type1.leg2_StrikeMsg = "认购";
            type1.leg2_RiseFall = 1;
            type1.leg2_Cover = 1;
            // leg3_IsExist is "2" for the four spreads and "0" for KS and KKS; the conversion
            // rules leave it unset.
            type1.leg3_IsExist = "2";
            typeList.add(type1);

            type2.market = 1;
            type2.marketName = "上海";
            type2.id = "CXSJC";
            type2.name = "认购熊市价差";
            type2.legStuff1_A_Type = "S";
            type2.legStuff1_A_TypeMsg = "相同";
            type2.legStuff1_B_Type = "S";
            type2.legStuff1_B_TypeMsg = "相同";
            type2.legStuff1_C_Type = "S";
            type2.legStuff1_C_TypeMsg = "相同";
            type2.leg1_Invest_type = 2;
            type2.leg1_Lost = "0";
            type2.leg1_Tag = "权利方";
            type2.leg1_Strike = "C";
            type2.leg1_StrikeMsg = "认购";
            // The bull and bear forms of a spread differ only in the RiseFall values: here leg1 is
            // 1 and leg2 is 2, the reverse of CNSJC.
            type2.leg1_RiseFall = 1;
            type2.leg1_Cover = 1;
            type2.leg2_Invest_type = "1";
            type2.leg2_Tag = "义务方";
            type2.leg2_Strike = "C";
            type2.leg2_StrikeMsg = "认购";
            type2.leg2_RiseFall = 2;
            type2.leg2_Cover = 1;
            type2.leg3_IsExist = "2";
            typeList.add(type2);

            type3.market = 1;
            type3.marketName = "上海";
            type3.id = "PNSJC";
            type3.name = "认沽牛市价差";
            type3.legStuff1_A_Type = "S";
            type3.legStuff1_A_TypeMsg = "相同";
            type3.legStuff1_B_Type = "S";
            type3.legStuff1_B_TypeMsg = "相同";
            type3.legStuff1_C_Type = "S";
            type3.legStuff1_C_TypeMsg = "相同";
            type3.leg1_Invest_type = 2;
            type3.leg1_Lost = "0";
            type3.leg1_Tag = "权利方";
            type3.leg1_Strike = "P";
            type3.leg1_StrikeMsg = "认沽";
            type3.leg1_RiseFall = 2;
            type3.leg1_Cover = 1;
            type3.leg2_Invest_type = "1";
            type3.leg2_Tag = "义务方";
            type3.leg2_Strike = "P";
            type3.leg2_StrikeMsg = "认沽";
            type3.leg2_RiseFall = 1;
            type3.leg2_Cover = 1;
            type3.leg3_IsExist = "2";
            typeList.add(type3);

            type4.market = 1;
            type4.marketName = "上海";
            type4.id = "PXSJC";
            type4.name = "认沽熊市价差";
            type4.legStuff1_A_Type = "S";
            type4.legStuff1_A_TypeMsg = "相同";
            type4.legStuff1_B_Type = "S";
            type4.legStuff1_B_TypeMsg = "相同";
            type4.legStuff1_C_Type = "S";
            type4.legStuff1_C_TypeMsg = "相同";
            type4.leg1_Invest_type = 2;
            type4.leg1_Lost = "0";
            type4.leg1_Tag = "权利方";
            type4.leg1_Strike = "P";
            type4.leg1_StrikeMsg = "认沽";
            type4.leg1_RiseFall = 1;
            type4.leg1_Cover = 1;
            type4.leg2_Invest_type = "1";
            type4.leg2_Tag = "义务方";
            type4.leg2_Strike = "P";
            type4.leg2_StrikeMsg = "认沽";
            type4.leg2_RiseFall = 2;
            type4.leg2_Cover = 1;
            type4.leg3_IsExist = "2";
            typeList.add(type4);

            type5.market = 1;
            type5.marketName = "上海";
            type5.id = "KS";
            type5.name = "跨式空头";
            type5.legStuff1_A_Type = "S";
            type5.legStuff1_A_TypeMsg = "相同";
            type5.legStuff1_B_Type = "S";
            type5.legStuff1_B_TypeMsg = "相同";
            type5.legStuff1_C_Type = "S";
            type5.legStuff1_C_TypeMsg = "相同";
            type5.leg1_Invest_type = 2;
            type5.leg1_Lost = "1";
            type5.leg1_Tag = "义务方";
            type5.leg1_Strike = "C";
            type5.leg1_StrikeMsg = "认购";
            type5.leg1_RiseFall = 1;
            type5.leg1_Cover = 1;
            type5.leg2_Invest_type = "1";
            type5.leg2_Tag = "义务方";
            type5.leg2_Strike = "P";
            type5.leg2_StrikeMsg = "认沽";
            type5.leg2_RiseFall = 1;
            type5.leg2_Cover = 1;
            type5.leg3_IsExist = "0";
            typeList.add(type5);


            type6.market = 1;//KKS:宽跨式空头
            type6.marketName = "上海";
            type6.id = "KKS";
            type6.name = "宽跨式空头";
            type6.legStuff1_A_Type = "S";
            type6.legStuff1_A_TypeMsg = "相同";
            type6.legStuff1_B_Type = "S";
            type6.legStuff1_B_TypeMsg = "相同";
            type6.legStuff1_C_Type = "S";
            type6.legStuff1_C_TypeMsg = "相同";
            type6.leg1_Invest_type = 2;
            type6.leg1_Lost = "1";
            type6.leg1_Tag = "义务方";
            type6.leg1_Strike = "C";
            type6.leg1_StrikeMsg = "认购";
            type6.leg1_RiseFall = 1;
            type6.leg1_Cover = 1;
            type6.leg2_Invest_type = "1";
            type6.leg2_Tag = "义务方";
            type6.leg2_Strike = "P";
            type6.leg2_StrikeMsg = "认沽";
            // KKS matches KS except for leg2_RiseFall, which is 2 here and 1 in KS.
            type6.leg2_RiseFall = 2;
            type6.leg2_Cover = 1;
            type6.leg3_IsExist = "0";
            typeList.add(type6);


            type7.market = 1;
            type7.marketName = "上海";
            type7.id = "ZBD";
            type7.name = "普通转备兑";
            type7.legStuff1_A_Type = "S";
            type7.legStuff1_A_TypeMsg = "相同";
            type7.legStuff1_B_Type = "S";
            type7.legStuff1_B_TypeMsg = "相同";
            type7.legStuff1_C_Type = "S";
            type7.legStuff1_C_TypeMsg = "相同";
            // A conversion rule fills only leg1 fields and sets leg1_Invest_type to 1; the leg2
            // and leg3 fields keep their CombinationType defaults.
            type7.leg1_Invest_type = 1;
            type7.leg1_Lost = "1";
            type7.leg1_Tag = "义务方";
            type7.leg1_Strike = "C";
            type7.leg1_StrikeMsg = "认购";
            type7.leg1_RiseFall = 1;
            type7.leg1_Cover = 1;
            typeList.add(type7);
        } else if (market == 2 || market == 19) {
            CombinationType type1 = new CombinationType();
            CombinationType type2 = new CombinationType();
            CombinationType type3 = new CombinationType();
            CombinationType type4 = new CombinationType();
            CombinationType type5 = new CombinationType();
            CombinationType type6 = new CombinationType();
            CombinationType type7 = new CombinationType();
            CombinationType type8 = new CombinationType();

            type1.market = 2;
            type1.marketName = "深证";
            type1.id = "CNSJC";
            type1.name = "认购牛市价差";
            type1.legStuff1_A_Type = "S";
            type1.legStuff1_A_TypeMsg = "相同";
            type1.legStuff1_B_Type = "S";
            type1.legStuff1_B_TypeMsg = "相同";
            type1.legStuff1_C_Type = "S";
            type1.legStuff1_C_TypeMsg = "相同";
            type1.leg1_Invest_type = 2;
            type1.leg1_Lost = "0";
            type1.leg1_Tag = "权利方";
            type1.leg1_Strike = "C";
            type1.leg1_StrikeMsg = "认购";
            type1.leg1_RiseFall = 2;
            type1.leg1_Cover = 1;
            type1.leg2_Invest_type = "1";
            type1.leg2_Tag = "义务方";
            type1.leg2_Strike = "C";
            type1.leg2_StrikeMsg = "认购";
            type1.leg2_RiseFall = 1;
            type1.leg2_Cover = 1;
            type1.leg3_IsExist = "2";
            typeList.add(type1);

            type2.market = 2;
            type2.marketName = "深证";
            type2.id = "CXSJC";
            type2.name = "认购熊市价差";
            type2.legStuff1_A_Type = "S";
            type2.legStuff1_A_TypeMsg = "相同";
            type2.legStuff1_B_Type = "S";
            type2.legStuff1_B_TypeMsg = "相同";
            type2.legStuff1_C_Type = "S";
            type2.legStuff1_C_TypeMsg = "相同";
            type2.leg1_Invest_type = 2;
            type2.leg1_Lost = "0";
            type2.leg1_Tag = "权利方";
            type2.leg1_Strike = "C";
            type2.leg1_StrikeMsg = "认购";
            type2.leg1_RiseFall = 1;
            type2.leg1_Cover = 1;
            type2.leg2_Invest_type = "1";
            type2.leg2_Tag = "义务方";
            type2.leg2_Strike = "C";
            type2.leg2_StrikeMsg = "认购";
            type2.leg2_RiseFall = 2;
            type2.leg2_Cover = 1;
            type2.leg3_IsExist = "2";
            typeList.add(type2);

            type3.market = 2;
            type3.marketName = "深证";
            type3.id = "PNSJC";
            type3.name = "认沽牛市价差";
            type3.legStuff1_A_Type = "S";
            type3.legStuff1_A_TypeMsg = "相同";
            type3.legStuff1_B_Type = "S";
            type3.legStuff1_B_TypeMsg = "相同";
            type3.legStuff1_C_Type = "S";
            type3.legStuff1_C_TypeMsg = "相同";
            type3.leg1_Invest_type = 2;
            type3.leg1_Lost = "0";
            type3.leg1_Tag = "权利方";
            type3.leg1_Strike = "P";
            type3.leg1_StrikeMsg = "认沽";
            type3.leg1_RiseFall = 2;
            type3.leg1_Cover = 1;
            type3.leg2_Invest_type = "1";
            type3.leg2_Tag = "义务方";
            type3.leg2_Strike = "P";
            type3.leg2_StrikeMsg = "认沽";
            type3.leg2_RiseFall = 1;
            type3.leg2_Cover = 1;
            type3.leg3_IsExist = "2";
            typeList.add(type3);

            type4.market = 2;
            type4.marketName = "深证";
            type4.id = "PXSJC";
            type4.name = "认沽熊市价差";
            type4.legStuff1_A_Type = "S";
            type4.legStuff1_A_TypeMsg = "相同";
            type4.legStuff1_B_Type = "S";
            type4.legStuff1_B_TypeMsg = "相同";
            type4.legStuff1_C_Type = "S";
            type4.legStuff1_C_TypeMsg = "相同";
            type4.leg1_Invest_type = 2;
            type4.leg1_Lost = "0";
            type4.leg1_Tag = "权利方";
            type4.leg1_Strike = "P";
            type4.leg1_StrikeMsg = "认沽";
            type4.leg1_RiseFall = 1;
            type4.leg1_Cover = 1;
            type4.leg2_Invest_type = "1";
            type4.leg2_Tag = "义务方";
            type4.leg2_Strike = "P";
            type4.leg2_StrikeMsg = "认沽";
            type4.leg2_RiseFall = 2;
            type4.leg2_Cover = 1;
            type4.leg3_IsExist = "2";
            typeList.add(type4);

            type5.market = 2;
            type5.marketName = "深证";
            type5.id = "KS";
            type5.name = "跨式空头";
            type5.legStuff1_A_Type = "S";
            type5.legStuff1_A_TypeMsg = "相同";
            type5.legStuff1_B_Type = "S";
            type5.legStuff1_B_TypeMsg = "相同";
            type5.legStuff1_C_Type = "S";
            type5.legStuff1_C_TypeMsg = "相同";
            type5.leg1_Invest_type = 2;
            type5.leg1_Lost = "1";
            type5.leg1_Tag = "义务方";
            type5.leg1_Strike = "C";
            type5.leg1_StrikeMsg = "认购";
            type5.leg1_RiseFall = 1;
            type5.leg1_Cover = 1;
            type5.leg2_Invest_type = "1";
            type5.leg2_Tag = "义务方";
            type5.leg2_Strike = "P";
            type5.leg2_StrikeMsg = "认沽";
            type5.leg2_RiseFall = 1;
            type5.leg2_Cover = 1;
            type5.leg3_IsExist = "0";
            typeList.add(type5);

            type6.market = 2;//KKS:宽跨式空头
            type6.marketName = "深证";
            type6.id = "KKS";
            type6.name = "宽跨式空头";
            type6.legStuff1_A_Type = "S";
            type6.legStuff1_A_TypeMsg = "相同";
            type6.legStuff1_B_Type = "S";
            type6.legStuff1_B_TypeMsg = "相同";
            type6.legStuff1_C_Type = "S";
            type6.legStuff1_C_TypeMsg = "相同";
            type6.leg1_Invest_type = 2;
            type6.leg1_Lost = "1";
            type6.leg1_Tag = "义务方";
            type6.leg1_Strike = "C";
            type6.leg1_StrikeMsg = "认购";
            type6.leg1_RiseFall = 1;
            type6.leg1_Cover = 1;
            type6.leg2_Invest_type = "1";
            type6.leg2_Tag = "义务方";
            type6.leg2_Strike = "P";
            type6.leg2_StrikeMsg = "认沽";
            type6.leg2_RiseFall = 2;
            type6.leg2_Cover = 1;
            type6.leg3_IsExist = "0";
            typeList.add(type6);

            type7.market = 2;
            type7.marketName = "深证";
            type7.id = "ZBD";
            type7.name = "普通转备兑";
            type7.legStuff1_A_Type = "S";
            type7.legStuff1_A_TypeMsg = "相同";
            type7.legStuff1_B_Type = "S";
            type7.legStuff1_B_TypeMsg = "相同";
            type7.legStuff1_C_Type = "S";
            type7.legStuff1_C_TypeMsg = "相同";
            type7.leg1_Invest_type = 1;
            type7.leg1_Lost = "1";
            type7.leg1_Tag = "义务方";
            type7.leg1_Strike = "C";
            type7.leg1_StrikeMsg = "认购";
            type7.leg1_RiseFall = 1;
            type7.leg1_Cover = 1;
            typeList.add(type7);

            // ZXJ exists only in this set; its field values equal ZBD's apart from id and name.
            type8.market = 2;
            type8.marketName = "深证";
            type8.id = "ZXJ";
            type8.name = "备兑转普通";
            type8.legStuff1_A_Type = "S";
            type8.legStuff1_A_TypeMsg = "相同";
            type8.legStuff1_B_Type = "S";
            type8.legStuff1_B_TypeMsg = "相同";
            type8.legStuff1_C_Type = "S";
            type8.legStuff1_C_TypeMsg = "相同";
            type8.leg1_Invest_type = 1;
            type8.leg1_Lost = "1";
            type8.leg1_Tag = "义务方";
            type8.leg1_Strike = "C";
            type8.leg1_StrikeMsg = "认购";
            type8.leg1_RiseFall = 1;
            type8.leg1_Cover = 1;
            typeList.add(type8);
        }
        return typeList;
    }

}

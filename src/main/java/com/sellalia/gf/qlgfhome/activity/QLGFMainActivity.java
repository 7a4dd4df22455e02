/*
 * Runs the app's main screen: a bottom bar of radio buttons built from the ini "main" section,
 * each of which swaps in a fragment from a list indexed by the button id. In SDK mode it also
 * loads the T-menu quotes and writes the reply into app.mTMenu. initData reads tabGroup, which
 * initViews sets, and fills fragments, which onCheckedChanged and the refresh calls index by
 * position. The trade tab is gated: while trading is not logged in, a login activity opens
 * instead, and its result comes back through the handler codes -18 and -19.
 */
package com.sellalia.gf.qlgfhome.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableBackgroundResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.StringResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.app.OnDataLoadFinishListener;
import com.sellalia.app.QLDataLoad;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.ChartSettings;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.StockInfo;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.fragment.SettingFragment;
import com.sellalia.fragment.ZxFragment;
import com.sellalia.gf.qlgfhome.fragment.QLGFHysxFragment;
import com.sellalia.gf.qlgfhome.fragment.QLGFTradeFragment;
import com.sellalia.gf.qlgfhome.fragment.QLGFTxbjFragment;
import com.sellalia.login.LoginEvent;
import com.sellalia.service.ImportantNoticeService;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.utils.ResourceIdLists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 */
public class QLGFMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Time in ms of the last back press that showed the exit toast; at zero the first press is
     * always more than 2000 ms later, so it only shows the toast.
     */
    private long lastBackPressTime = 0;
    private RadioGroup tabGroup;
    /**
     * Indexed by checked radio id, in the order set by initScreenSize; index 0 is cast to
     * QLGFTxbjFragment when the T-menu is refreshed.
     */
    public final List<BaseFragment> fragments = new ArrayList<>();

    /**
     * -1 means no fragment is shown yet, so the first switch has nothing to hide.
     */
    private int currentIndex = -1;
    /**
     * Tab restored from the saved state, or 0 on a fresh start; initData checks it once the
     * buttons exist.
     */
    private int savedPosition = 0;
    private QLGFTradeFragment tradeFragment = null;

    /**
     * Holds the icon number of the menu named 交易, not its loop index; stays -1 when no such menu
     * exists.
     */
    private int tradeId = -1;//记录交易RadioButton的id

    @Override
    public void initLayout(Bundle savedInstanceState) {
        //首次进入APP初始化设置数据
        String setingData = PrefsUtils.getInstance(this).getString("k_setingdata");
        // Default chart settings are written only when nothing is stored, so settings a user has
        // saved are kept.
        if (setingData == null || setingData.isEmpty()) {
            PrefsUtils.getInstance(this).putString("k_setingdata", new Gson().toJson(new ChartSettings()));
        }
        //恢复
        if (savedInstanceState != null) {
            // This is the currentIndex saved in onSaveInstanceState and may be -1; selectTab then
            // finds no child and checks nothing.
            savedPosition = savedInstanceState.getInt("position");
            DebugLog.logDebug("QLGFMainActivity", "savedInstanceState index:" + currentIndex);
        }
        // Runs only in SDK mode, and only when there is no quote network or the T-menu is empty;
        // the stale quotes are cleared before the reload.
        if (app.getIsOpenSdk() && (app.mHqNet == null || app.mTMenu.quotes.size() == 0)) {
            DebugLog.logInfo("QLGFMainActivity", "认证请求T型菜单" + app.mHqNet + "tmenu:" + app.mTMenu);
            app.mTMenu.quotes.clear();
            final QLDataLoad load = QLDataLoad.getInstance(this);
            //初始化数据
            load.init();
            load.setOnDataLoadFinishListener(new OnDataLoadFinishListener() {
                @Override
                public void onLoadFinish() {
                    //开启T型界面单独请求
                    if (app.mTMenu.quotes.size() == 0) {
                        // The general load left the menu empty, so quotes are requested on their
                        // own; the reply arrives in onHandleMessage through the handler.
                        requestTMenu(load);
                    } else {
                        // Any exception, such as fragments not yet filled by initData, is only
                        // logged.
                        try {
                            ((QLGFTxbjFragment) fragments.get(0)).refreshTypeMenu();
                        } catch (Exception e) {
                            DebugLog.logDebug("QLGFMainActivity", "handlerRecvMsg: " + e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onLoadFail(int code, String msg) {

                }

                @Override
                public void onSignFail() {
                }
            });
        }
        setContentView(LayoutResources.ql_activity_main);
        initApp();
    }

    private void initApp() {
        String time = app.spUtils.getString("time");
        //每天提示一次确认协议
        if (1 == QlMobileApp.getInstance().getMode() || QlMobileApp.getInstance().getMode() == 0) {
            // Shows the notice at most once a day in modes 0 and 1: a stored time from yesterday
            // is not today, so now is saved and the dialog shown, and a later launch the same day
            // skips it.
            if (TextUtils.isEmpty(time) || !DateUtils.isToday(new Date(Long.valueOf(time)))) {
                app.spUtils.putString("time", String.valueOf(new Date().getTime()));
                DialogUtils dialogUtils = new DialogUtils(activity, "提示", getString(StringResources.home_age_hint), null, true);
                dialogUtils.show();
            }
        }
    }

    @Override
    public void initViews() {
        DebugLog.logInfo("QLGFMainActivity", "----initView----");
        tabGroup = (RadioGroup) findViewById(ViewIdResources.rl_btm);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.logInfo("QLGFMainActivity", "----onConfigurationChanged----");
    }

    @Override
    public void initData() {
        DebugLog.logInfo("QLGFMainActivity", "----initData----");
        ColorStateList csl = getBaseContext().getResources().getColorStateList(ColorResources.btmbar_text_selector);
        //给RadioGroup动态添加RadioButton
        int num = iniFile.getInt("main", "num", 0);
        // Each menuN value is comma-separated, with the name and an icon index into bottomTabIds;
        // an empty entry adds no button, but later buttons keep their own loop index as id.
        for (int i = 0; i < num; i++) {
            String menu = "menu" + (i + 1);
            String menuInfo = iniFile.getValue("main", menu, "");
            if (menuInfo.length() > 0) {
                String menuName = QuoteFormatUtils.extractField(menuInfo, 1, ',');
                int iconNo = QuoteFormatUtils.parseFieldInt(menuInfo, 2, ',');
                if (menuName.equals("交易")) {
                    tradeId = iconNo;
                }
                // The button id is the loop index i, so the checked id doubles as the index into
                // fragments.
                RadioButton rb = new RadioButton(QLGFMainActivity.this);
                //定义RadioButton的id为数组的索引
                rb.setId(i);
                rb.setButtonDrawable(android.R.color.transparent);
                //设置RadioButton的四周的图标
                DrawableUtils.setCompoundDrawables(context, rb, 0, ResourceIdLists.bottomTabIds[iconNo], 0, 0);
                rb.setCompoundDrawablePadding(10);
                rb.setGravity(Gravity.CENTER);
                rb.setText(menuName);
                rb.setTextColor(csl);
                rb.setBackgroundResource(DrawableBackgroundResources.btmbar_bg_selector);
                rb.setPadding(0, 10, 0, 10);
                // Zero-sized content with weight 1 gives every button an equal share of the bar.
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT, 1);
                tabGroup.addView(rb, params);
            }
        }
        // The fragments must exist before a tab is checked, because a check that reaches
        // onCheckedChanged indexes the list.
        initScreenSize();
        selectTab(savedPosition);
    }

    /**
     * Creates the quote network from the saved address if it is missing, then sends the replies to
     * this activity's handler and requests with the market taken from ini market/bd (default 0).
     */
    private void requestTMenu(QLDataLoad load) {
        DebugLog.logInfo("QLGFMainActivity", "开始请求T型菜单数据");
        if (app.mHqNet == null) {
            app.initHqNet(load.ResaveAddr("addr_hq", "HqIp"));
        }
        app.mHqNet.setHandler(handler);
        final int bd = app.getMIniFile().getInt("market", "bd", 0);
        QuoteRequests.requestCmd26(app.mHqNet, bd, 0);
    }

    @Override
    public void initListeners() {
        tabGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void initExtra() {
        try {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("phone"))) {
                app.spUtils.putString("phone", getIntent().getStringExtra("phone"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        // 100 carries data replies, -100 asks for re-certification, and -18/-19 are posted by
        // onActivityResult after the login screen.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 36) {
                    DebugLog.logDebug("QLGFMainActivity", "T型数据获取成功");
                    int i = 0;
                    // The reply is matched to app.mTMenu.items by position. Reply entries with no
                    // matching item are not written to the menu.
                    for (StockInfo bean : (List<StockInfo>) msg.obj) {
                        // Guards against a reply that is longer than the menu.
                        if (i < app.mTMenu.quotes.size()) {
                            app.mTMenu.quotes.get(i).stockName = bean.name;
                            // The raw price is scaled by its digit count, e.g. preClose 2715 with
                            // priceDecimals 3 gives 2.715.
                            app.mTMenu.quotes.get(i).prevClose = bean.preClose * 1.0 / Math.pow(10, bean.decimals);
                        }
                        // Adds the first of the two fund codes it finds to the favourites; the
                        // flag is read again for each entry, so once it is stored as true no
                        // further code is added, on this or later replies.
                        if(!app.spUtils.getBoolean("is_add")){
                            if (bean.code.equals("510180")){
                                OrderStatusInfo obj = new OrderStatusInfo();
                                obj.stockCode = bean.code;
                                obj.orderDirection = bean.market;
                                app.mZxStockInfos.add(obj);
                                app.spUtils.putBoolean("is_add",true);
                            }else if (bean.code.equals("510050")){
                                OrderStatusInfo obj = new OrderStatusInfo();
                                obj.stockCode = bean.code;
                                obj.orderDirection = bean.market;
                                app.mZxStockInfos.add(obj);
                                app.spUtils.putBoolean("is_add",true);
                            }

                        }
                        i++;
                    }
                    // The whole updated menu is saved as JSON under "txbj_menu".
                    app.spUtils.putString("txbj_menu", new Gson().toJson(app.mTMenu));
                    // 开启后台服务
                    int nOpenNotice = app.getMIniFile().getInt("OpenImportantNotice", "openNotice", -1);
                    // The service starts only when openNotice is explicitly 0; a missing key gives
                    // -1 and no start.
                    if (nOpenNotice == 0) {
                        startService(new Intent(this, ImportantNoticeService.class));
                    }
                    //刷新T型报价页面
                    try {
                        ((QLGFTxbjFragment) fragments.get(0)).refreshTypeMenu();
                    } catch (Exception e) {
                        DebugLog.logDebug("QLGFMainActivity", "handlerRecvMsg: " + e.getLocalizedMessage());
                    }
                }
                break;
            case -100:
                //重新认证
                if (app.mCertifyNet != null) {
                    app.mCertifyNet.certify();
                }
                break;
            case -18:
                // Login was cancelled: checks the button of the fragment still shown, so the bar
                // again matches the content.
                selectTab(currentIndex);
                break;
            case -19://交易登录成功
                DebugLog.logInfo("tradeId=="+tradeId);
                // Login succeeded: runs the tab switch again with the trade id.
                onCheckedChanged(tabGroup, tradeId);
                break;
            default:
                break;
        }

    }

    public void selectTab(int index) {
        // Looks up the child by position; null or a non-RadioButton is ignored, and checking fires
        // onCheckedChanged only if the listener is attached.
        if (tabGroup != null) {
            View view = tabGroup.getChildAt(index);
            if (view instanceof RadioButton) {
                ((RadioButton) view).setChecked(true);
            }
        }
    }

    //创建各个页面的Fragment
    private void initScreenSize() {
        // The order of adds fixes the tab-to-fragment mapping: quotes 0, trade 1, then the rest;
        // the trade fragment is also kept in a field for its currentTab check.
        QLGFTxbjFragment quoteFragment = new QLGFTxbjFragment();
        ZxFragment zxFragment = new ZxFragment().obtain(false);
        QLGFHysxFragment qlgfHysxFragment = new QLGFHysxFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", false);
        SettingFragment settingFragment = SettingFragment.newInstance(bundle);
        fragments.add(quoteFragment);
        tradeFragment = new QLGFTradeFragment();
        fragments.add(tradeFragment);
        fragments.add(qlgfHysxFragment);
        fragments.add(zxFragment);
        fragments.add(settingFragment);
    }

    /**
     * 重写这个方法，主要是根据RadioButton的ID替换Fragment
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        DebugLog.logInfo("QLGFMainActivity", "onCheckedChanged--->checkedId:" + checkedId + ",交易入口tradeId====>" + tradeId);
        // The login screen opens only when trading is not logged in and the trade fragment is on
        // its tab 0; request code 1 is what onActivityResult matches, and the shown fragment stays
        // unchanged.
        if (checkedId == tradeId && !app.isTradeLogin && tradeFragment != null && tradeFragment.currentTab == 0) { //点击交易未登陆时启动登陆页面
            Intent intent = new Intent(this, LoginForQQActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        } else { //切换页面
            // Selecting the tab already shown does nothing.
            if (currentIndex != checkedId) {
                //开启一个Fragment事务
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (currentIndex != -1) {
                    fragmentTransaction.hide(fragments.get(currentIndex));// 隐藏当前的fragment
                }
                // Each fragment is added once and then only hidden or shown, so it keeps its state
                // between switches.
                if (!fragments.get(checkedId).isAdded()) { // 先判断是否被add过
                    fragmentTransaction.add(ViewIdResources.fl_content, fragments.get(checkedId));// 添加fragment
                }
                fragmentTransaction.show(fragments.get(checkedId)).commit();// 显示需要切换的fragment
                currentIndex = checkedId;
            }
        }
    }

    /**
     * 登录结果处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.logDebug("QLGFMainActivity", "onActivityResult--requestCode==" + requestCode);
        // -1 is RESULT_OK and 0 is RESULT_CANCELED; both are posted to the handler rather than
        // handled here.
        if (-1 == resultCode) {
            if (requestCode == 1) {
                handler.sendEmptyMessage(-19);
            }
        } else if (0 == resultCode) {
            handler.sendEmptyMessage(-18);
        }
    }

    /**
     * 点击两次回退键退出应用
     */
    @Override
    public void onBackPressed() {
        // In SDK mode one press finishes the activity. Otherwise a press 2500 ms after the last
        // toast shows it again, while one 1500 ms after exits.
        if (app.getIsOpenSdk()) { //sdk服务，直接退出
            finish();
        } else {
            if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // Ends the whole process after finishing, not just this activity.
                System.exit(0);
            }
        }
    }

    // 只保存当前选中的页面位置
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the tab index is stored; initLayout reads it back as savedPosition.
        outState.putInt("position", currentIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both timeout flags are cleared; the screen is then forced to tab 0 and the bar synced to
        // match.
        if (app.IsQQTimeOut || app.IsGPTimeOut) {
            if (app.IsQQTimeOut) {
                app.IsQQTimeOut = false;
            }
            if (app.IsGPTimeOut) {
                app.IsGPTimeOut = false;
            }
            onCheckedChanged(tabGroup, 0);
            selectTab(currentIndex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Eventbus订阅者 (主线程)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        // Type 0 re-checks the current tab; types 1 and 2 record the login way, then switch to the
        // trade tab.
        switch (event.getType()) {
            case 0:
                selectTab(currentIndex);
                break;
            case 1:
                app.LoginWay = 1;
                onCheckedChanged(tabGroup, tradeId);
                break;
            case 2:
                app.LoginWay = 2;
                onCheckedChanged(tabGroup, tradeId);
                break;
            default:
                break;

        }
        DebugLog.logInfo("QLGFMainActivity", "LoginWay:" + app.LoginWay);

    }
}

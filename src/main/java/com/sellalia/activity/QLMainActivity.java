/*
 * Hosts the app's bottom tab bar and swaps the fragment shown above it. initLayout seeds default
 * chart settings and restores the saved tab. initData builds one RadioButton per "menuN" entry of
 * the "main" ini section, fills fragList, then checks the saved tab so that onCheckedChanged hides
 * the old fragment and shows the new one. Choosing the trade tab without the matching login opens
 * a login screen instead; the login result, login events and trade timeouts come back through
 * handler messages -18 and -19, onEvent or onResume, and each ends in selectTab or
 * onCheckedChanged. Button ids and fragList indexes must line up, because checkedId is used
 * directly as the list index.
 */
package com.sellalia.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableBackgroundResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.app.QLDataLoad;
import com.sellalia.bean.ChartSettings;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.fragment.MoreFragment;
import com.sellalia.fragment.PolicySelectFragment;
import com.sellalia.fragment.QQBDFragment;
import com.sellalia.fragment.SettingFragment;
import com.sellalia.fragment.SyFragment;
import com.sellalia.fragment.TradeFragment;
import com.sellalia.fragment.ZxFragment;
import com.sellalia.login.LoginEvent;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.utils.ResourceIdLists;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QLMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String LOG_TAG = QLMainActivity.class.getSimpleName();

    /**
     * Time of the last back press that showed the exit toast; onBackPressed compares the clock
     * against it to detect a second press within 2000 ms.
     */
    private long mLastBackPressedTime = 0L;

    /**
     * RadioGroup控件
     */
    private RadioGroup rl_btm;

    /**
     * 存碎片的集合
     */
    private final List<BaseFragment> fragList = new ArrayList<>();

    //记录碎片角标
    private int currentposition = -1;
    /**
     * currentposition above is -1 until the first fragment is shown. saveposition is the tab
     * initData checks: the "position" value onSaveInstanceState stored, or 0 on a fresh start.
     */
    private int saveposition = 0;

    //交易碎片
    private TradeFragment tradeFragment = null;
    //交易页面角标
    private int tradeId = -1;

    @Override
    public void initLayout(Bundle savedInstanceState) {
        // A missing or empty "k_setingdata" is replaced by a default ChartSettings serialised with
        // Gson, so later readers of this preference find a value.
        String settingData = PrefsUtils.getInstance(this).getString("k_setingdata");
        //初始化默认值
        if (settingData == null || settingData.isEmpty())
            PrefsUtils.getInstance(this).putString("k_setingdata", new Gson().toJson(new ChartSettings()));
        if (savedInstanceState != null) {
            saveposition = savedInstanceState.getInt("position");
            DebugLog.logDebug(LOG_TAG, "savedInstanceState index:" + currentposition);
        }
        // In SDK mode the quote connection or T-menu may not exist yet. When the connection is
        // null or the quote list is empty, the list is cleared and QLDataLoad loads it again
        // before the layout is set.
        if (app.getIsOpenSdk()) {
            if (app.mHqNet == null || app.mTMenu.quotes.size() == 0) {
                DebugLog.logInfo(LOG_TAG, "认证请求T型菜单" + app.mHqNet + "tmenu:" + app.mTMenu);
                app.mTMenu.quotes.clear();
                QLDataLoad.getInstance(this).init();
            }
        }
        setContentView(LayoutResources.ql_activity_main);
    }

    @Override
    public void initViews() {
        DebugLog.logInfo(LOG_TAG, "----initView----");
        /**
         * 获取布局中存放RadioButton的RadioGroup
         */
        rl_btm = (RadioGroup) findViewById(ViewIdResources.rl_btm);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DebugLog.logInfo(LOG_TAG, "----onConfigurationChanged----");
    }

    @Override
    public void initData() {
        DebugLog.logInfo(LOG_TAG, "----initData----");
        //底部导航颜色
        ColorStateList csl = getBaseContext().getResources().getColorStateList(ColorResources.btmbar_text_selector);
        //底部导航个数
        int menuNum = iniFile.getInt("main", "num", 0);
        // Entries run menu1..menuN, where N is "num" in section "main"; a missing or 0 value
        // builds no tabs.
        for (int i = 0; i < menuNum; i++) {
            String key = "menu" + (i + 1);
            String menuStr = iniFile.getValue("main", key, "");
            // Field 1 of the comma-separated entry is the tab text and field 2 the icon index into
            // ResourceIdLists.bottomTabIds. For example, if field 1 is 交易 and field 2 is 3, the
            // tab is labelled 交易, shows bottomTabIds[3] and sets tradeId to 3.
            if (menuStr.length() > 0) {
                String menuContent = QuoteFormatUtils.extractField(menuStr, 1, ',');
                //获取底部Tab标志
                int tabIcoIndex = QuoteFormatUtils.parseFieldInt(menuStr, 2, ',');
                //保存交易角标
                if (menuContent.equals("交易")) {
                    // tradeId holds this icon index, not i. onCheckedChanged compares it with
                    // button ids, so the login checks match only when the trade entry's icon index
                    // equals its config index i.
                    tradeId = tabIcoIndex;
                }

                RadioButton radioButton = new RadioButton(this);
                // The id is the config index i, not the child index. An empty entry is skipped
                // without a button, so selectTab looks the button up by this id.
                radioButton.setId(i);
                radioButton.setButtonDrawable(android.R.color.transparent);//这句用来去掉单选按钮，or一个透明图片
                DrawableUtils.setCompoundDrawables(context, radioButton, 0, ResourceIdLists.bottomTabIds[tabIcoIndex], 0, 0);//这句用来设置图标，位置随便
                radioButton.setCompoundDrawablePadding(10);//这句是文字与图标的距离
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setText(menuContent);
                radioButton.setTextColor(csl);
                radioButton.setBackgroundResource(DrawableBackgroundResources.btmbar_bg_selector);
                radioButton.setPadding(0, 10, 0, 10);
                // Weight 1.0 on every button spreads the bar's spare width evenly across the tabs.
                rl_btm.addView(radioButton, new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                        RadioGroup.LayoutParams.MATCH_PARENT, 1.0f));
            }
        }
        //初始化要应用的fragment的集合
        initApp();

        // fragList must be filled before this, because the fragment swap reached from checking a
        // tab indexes it.
        selectTab(saveposition);

        //显示确认对话框
        if (!TextUtils.isEmpty(app.notificationMsg)) {
            // Clearing app.notificationMsg after showing the notice keeps a later initData from
            // showing it again.
            showDialog("重要通告", app.notificationMsg, true);
            app.notificationMsg = "";
        }

    }

    @Override
    public void initListeners() {
        rl_btm.setOnCheckedChangeListener(this);
    }

    @Override
    public void initExtra() {

    }

    @Override
    public void onHandleMessage(Message msg) {
        // onActivityResult posts these. -18 re-checks the previous tab after a cancelled login;
        // -19 opens the trade tab after a successful one.
        switch (msg.what) {
            case -18://选择Tab角标
                selectTab(currentposition);
                break;
            case -19://进入交易
                onCheckedChanged(rl_btm, tradeId);
                break;
        }
    }

    /**
     * 选中底部导航指定位置
     *
     * @param position 选中位置
     */
    public void selectTab(final int position) {
        // setChecked(true) reports a change only when the button was unchecked. That is how the
        // old tab is restored after the RadioGroup has already checked the trade button but a
        // login screen opened instead. A position with no button, such as -1, finds nothing and
        // changes nothing.
        if (rl_btm != null) {
            //模仿实现点击事件
            View castView = rl_btm.findViewById(position);
            if (castView instanceof RadioButton) {
                ((RadioButton) castView).setChecked(true);
            }
        }

    }

    /**
     * 初始化应用fragment
     */
    private void initApp() {
        SyFragment syFragment = new SyFragment();
        ZxFragment zxFragment = new ZxFragment().obtain(false);
        QQBDFragment qqbdFragment = new QQBDFragment();
        PolicySelectFragment policySelectFragment = new PolicySelectFragment();
        MoreFragment moreFragment = new MoreFragment();
        // The "isshowback" false bundle goes to SettingFragment.newInstance; that fragment is used
        // only in the non-61 list.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", false);
        SettingFragment settingFragment = SettingFragment.newInstance(bundle);


        // 设置标志,用来区分显示什么界面
        int qsid = iniFile.getInt("login", "qsdm", 0);

        // 添加碎片Fragment
        if (qsid == 61) {
            // Broker code 61 leaves out SyFragment and SettingFragment and adds
            // PolicySelectFragment and MoreFragment. The trade fragment is therefore index 2 here
            // and index 3 in the other list. Both lists hold five fragments, and the menu entries
            // must produce matching button ids.
            fragList.add(zxFragment);
            fragList.add(qqbdFragment);
            tradeFragment = new TradeFragment();
            fragList.add(tradeFragment);
            fragList.add(policySelectFragment);
            fragList.add(moreFragment);
        } else {
            fragList.add(syFragment);
            fragList.add(zxFragment);
            fragList.add(qqbdFragment);
            tradeFragment = new TradeFragment();
            fragList.add(tradeFragment);
            fragList.add(settingFragment);
        }

    }

    /**
     * RadioGroup的点击事件，进行Fragment的切换
     *
     * @param group     group
     * @param checkedId 选中的菜单Id
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        DebugLog.logInfo(LOG_TAG, "onCheckedChanged--->checkedId:" + checkedId + ",交易入口tradeId====>" + tradeId);
        // For the trade tab, tradeFragment.selectedTab decides which login is required. With 0,
        // app.isTradeLogin must be set, otherwise LoginForQQActivity opens; with 1, app.isGpLogin
        // must be set, otherwise LoginForGPActivity opens. Both use from_which_page 9 and request
        // code 1, and no fragment is switched until the result comes back.
        if (checkedId == tradeId && !app.isTradeLogin && tradeFragment != null && tradeFragment.selectedTab == 0) {
            Intent intent = new Intent(this, LoginForQQActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        } else if (checkedId == tradeId && !app.isGpLogin && tradeFragment != null && tradeFragment.selectedTab == 1) {
            Intent intent = new Intent(this, LoginForGPActivity.class);
            intent.putExtra("from_which_page", 9);
            startActivityForResult(intent, 1);
        } else {
            // Re-selecting the tab already shown does nothing.
            if (currentposition != checkedId) {
                android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // 判断集合里面的该Fragment是否被初始化，没有则用懒加载的方法添加一下
                if (currentposition != -1) {
                    //先隐藏正在显示的Fragment
                    fragmentTransaction.hide(fragList.get(currentposition));
                }
                // A fragment is added to fl_content the first time it is shown and only hidden
                // afterwards, so each keeps its state while other tabs are shown. checkedId must
                // be below fragList.size(). commitAllowingStateLoss lets this run from handler
                // messages after the state has been saved.
                if (!fragList.get(checkedId).isAdded()) {
                    fragmentTransaction.add(
                            ViewIdResources.fl_content,
                            fragList.get(checkedId)
                    );
                }
                // 把点击的Fragment显示出来
                fragmentTransaction.show(fragList.get(checkedId)).commitAllowingStateLoss();

                currentposition = checkedId;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logDebug(LOG_TAG, "onActivityResult");
        // Results from both login screens arrive here. Posting to the handler makes the tab change
        // run after this callback returns; other result codes post nothing.
        if (resultCode == RESULT_OK) {
            //登录成功，则进入交易界面
            handler.sendEmptyMessage(-19);
        } else if (resultCode == RESULT_CANCELED) {
            //取消登录，则保持当前选中
            handler.sendEmptyMessage(-18);
        }

        // The result is also forwarded to the shown fragment. With currentposition -1 the get
        // throws, and the catch drops the call.
        try {
            //更新fragment
            fragList.get(currentposition).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        // In SDK mode a single press closes the activity.
        if (app.getIsOpenSdk()) {
            finish();
        } else {
            // Example: a first press at time t shows the toast and stores t. A second press at
            // t+1500 ms is within 2000 ms, so the activity finishes and System.exit(0) ends the
            // process. A press at t+2500 ms would show the toast again instead.
            if (System.currentTimeMillis() - mLastBackPressedTime > 2000L) {
                showToast("再按一次退出程序");
                mLastBackPressedTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
        }
    }


    /**
     * 保存状态
     *
     * @param outState outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // initLayout reads this back as saveposition.
        outState.putInt("position", currentposition);
    }

    /**
     * 界面显示回到该界面时
     */
    @Override
    protected void onResume() {
        super.onResume();
        // After a QQ or GP trade session timeout, the raised flags are cleared and fragment 0 is
        // shown directly. The button for currentposition is then checked so the bar matches. If
        // tab 0 is the trade tab and its login is missing, onCheckedChanged opens the login
        // instead.
        if (app.IsQQTimeOut || app.IsGPTimeOut) {
            if (app.IsQQTimeOut) {
                app.IsQQTimeOut = false;
            }
            if (app.IsGPTimeOut) {
                app.IsGPTimeOut = false;
            }
            onCheckedChanged(rl_btm, 0);
            selectTab(currentposition);
        }
    }

    /**
     * 登录状态变化事件
     *
     * @param loginEvent LoginEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent loginEvent) {
        // Type 0 re-checks the current tab. Types 1 and 2 record the login way in app.LoginWay and
        // open the trade tab, which passes its login checks only if the matching login flag is now
        // set. Other types only log.
        switch (loginEvent.getType()) {
            case 0:
                selectTab(currentposition);
                break;
            case 1:
                app.LoginWay = 1;
                onCheckedChanged(rl_btm, tradeId);
                break;
            case 2:
                app.LoginWay = 2;
                onCheckedChanged(rl_btm, tradeId);
                break;
            default:
                break;
        }
        DebugLog.logInfo(LOG_TAG, "LoginWay:" + app.LoginWay);
    }


}

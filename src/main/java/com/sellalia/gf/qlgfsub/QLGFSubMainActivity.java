/*
 * Shows a tabbed detail screen for the contract stored as JSON under "hyinfo", with a view pager
 * of fragments and a bottom radio bar built from the ini "sub" section. The radio ids equal pager
 * positions, so checking a tab moves the pager and swiping a page checks the matching tab. The
 * shared field index names the current tab. It picks the first tab checked and the fragment that
 * forwarded handler messages reach. The title-bar icon and the right drawer menu add or remove the
 * contract from app.mZxStockInfos through toggleZxStock, and the quote reply in onHandleMessage
 * restores the icon. EventBus events can open a quick-order popup over the pager.
 */
package com.sellalia.gf.qlgfsub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.DrawableBackgroundResources;
import com.sellalia.AppResources.DrawableIconResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.bean.ChartSettings;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.VersionInfo;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.app.IndexedValue;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.gf.qlgfsub.fragment.DetailFragment;
import com.sellalia.gf.qlgfsub.fragment.DishFragment;
import com.sellalia.gf.qlgfsub.fragment.EntrustSetFragment;
import com.sellalia.gf.qlgfsub.fragment.KLineFragment;
import com.sellalia.gf.qlgfsub.fragment.TrendFragment;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.ResourceIdLists;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.CustomViewPager;
import com.sellalia.view.MenuRightView;
import com.sellalia.view.QuickOrderPopup;
import com.sellalia.view.TimeChoicePopup;
import com.view.animate.ViewPropertyCompat;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to its own bottom RadioGroup so that tab checks drive the pager and the title bar.
 */
public class QLGFSubMainActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener {
    private static final String TAG = QLGFSubMainActivity.class.getSimpleName();
    /**
     * Current tab, taken from saved state, the "sub_index" extra or the last tab check. It selects
     * the fragment that receives forwarded messages.
     */
    private int index = 0;//当前的Tab索引
    private final List<BaseFragment> mFragments = new ArrayList<>();
    private TextView top_title_tv;
    private TextView top_back_tv;
    private ImageView top_more_iv;
    private ImageView refreshView;
    private ProgressBar progressBar;
    private DrawerLayout id_drawerLayout;
    private RadioGroup rl_btm;

    /**
     * Starts at -1 so the first onCheckedChanged call always differs from it and runs updateTabUi;
     * onSaveInstanceState stores this value.
     */
    private int currentTabIndex = -1;
    /**
     * Set only when the screen opens on tab 4, so a cancelled child activity then closes this
     * screen as well.
     */
    private boolean isFinishOnResult = false;//返回结果为取消时是否直接关闭这个activity

    private CustomViewPager vp_content;
    /**
     * Whether the current contract's code is in app.mZxStockInfos. updateTabUi recomputes it, the
     * menu listener overwrites it and toggleZxStock flips it.
     */
    private boolean isZx = false;
    public boolean drawerOpen = false;

    private MenuRightView menuRightView;
    /**
     * Last checked radio id; it matches the pager position because initMenuTabs gives button i the
     * id i.
     */
    public int checkId = -1;

    private QuickOrderPopup popupWindow;
    private String notice;
    private TimeChoicePopup timePopView;
    private ChartSettings chartSettings;
    private KLineFragment mKLineFragment;
    /**
     * Set in initData before initMenuTabs reads it to drop one tab.
     */
    private boolean isHaveStock = false;//为true时底部菜单少显示一项

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // Reads the value onSaveInstanceState stored under "position".
        if (null != savedInstanceState) {
            index = savedInstanceState.getInt("position");
            DebugLog.logDebug(TAG, "savedInstanceState index:" + index);
        }
        setContentView(LayoutResources.qlgf_activity_sub_main);
    }

    @Override
    protected void initViews() {
        top_title_tv = ((TextView) findViewById(ViewIdResources.tv_title));
        top_back_tv = ((TextView) findViewById(ViewIdResources.tv_back));
        top_more_iv = (ImageView) findViewById(ViewIdResources.iv_more);
        refreshView = ((ImageView) findViewById(ViewIdResources.iv_refresh));
        progressBar = (ProgressBar) findViewById(ViewIdResources.mProgressBar);
        id_drawerLayout = (DrawerLayout) findViewById(ViewIdResources.id_drawerLayout);
        //禁用滑动打开drawerLayout
        id_drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        initDrawerListener();
        rl_btm = (RadioGroup) findViewById(ViewIdResources.rl_btm);//底部菜单栏
        menuRightView = (MenuRightView) findViewById(ViewIdResources.menuRightView);
        menuRightView.setOnAddZxListener(menuListener);
        vp_content = (CustomViewPager) findViewById(ViewIdResources.vp_content);

    }

    @Override
    protected void initData() {
        OrderStatusInfo stockInfo = getCurrentStock();
        popupWindow = new QuickOrderPopup(this);
        //配置中开启HaveStock且当前合约类型为1或2时，底部菜单少一项
        if (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 1 && ((null != stockInfo && stockInfo.orderDirection == 1) || (null != stockInfo && stockInfo.orderDirection == 2))) {
            isHaveStock = true;
        }
        initMenuTabs();
        // Keeps up to four pages on each side alive, so with at most five fragments none is
        // destroyed when the user switches pages.
        vp_content.setOffscreenPageLimit(4);
        vp_content.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), mFragments));
        // If index is beyond the built tabs, getChildAt returns null, the instanceof test fails
        // and no tab is checked.
        View view = rl_btm.getChildAt(index);
        if (view instanceof RadioButton) {
            RadioButton radioButton = (RadioButton) view;
            radioButton.setChecked(true);
        }
    }

    /**
     * Refreshes the drawer menu and watchlist state from the stored contract, then sets up the
     * title bar by tab. Tab 4 gets a fixed title and no icon. Tab 3 gets a period icon that opens
     * TimeChoicePopup. Any other tab gets an add or remove watchlist icon wired to
     * refreshClickListener.
     */
    private void updateTabUi(int position) {
        OrderStatusInfo stockInfo = getCurrentStock();
        if (stockInfo != null) {
            // Contracts with direction 1 or 2 get the menu built with false, all others with true.
            if (stockInfo.orderDirection == 1 || stockInfo.orderDirection == 2) {
                menuRightView.setMenuItems(false);
            } else {
                menuRightView.setMenuItems(true);
            }
            isZx = false;
            // Linear scan by stock code; the first match marks the contract as a watchlist member.
            for (OrderStatusInfo info : app.mZxStockInfos) {
                if (TextUtils.equals(info.stockCode, stockInfo.stockCode)) {
                    isZx = true;
                    break;
                }
            }
            menuRightView.setInWatchlist(isZx);
        }
        if (position == 4) {
            top_title_tv.setText("委托设置");
            refreshView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            if (position != 3) {
                refreshView.setVisibility(View.VISIBLE);
                refreshView.setImageResource(isZx ? DrawableIconResources.btn_del_zx : DrawableIconResources.btn_add_zx);
                refreshView.setOnClickListener(refreshClickListener);
            } else {
                refreshView.setVisibility(View.VISIBLE);
                refreshView.setImageResource(DrawableIconResources.set_time);
                refreshView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An invisible, match-parent view that is handed to the popup alongside
                        // the clicked icon.
                        View anchorView = new View(context);
                        anchorView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                        anchorView.setAlpha(0f);
                        // The popup opens on the period index last saved in the "k_setingdata"
                        // preference, and TimeSettingSaver writes the user's choice back.
                        chartSettings = new Gson().fromJson(PrefsUtils.getInstance(context)
                                .getString("k_setingdata"), ChartSettings.class);
                        timePopView = TimeChoicePopup.create(context, QLGFSubMainActivity.this,
                                new TimeSettingSaver(), chartSettings.defaultPeriodIndex, anchorView);
                        timePopView.show(view);
                    }
                });
            }
            String title = null;
            if (stockInfo != null) {
                // orderNo holds the contract name, as the comment in toggleZxStock notes, so the
                // title shows that name.
                title = stockInfo.orderNo;
            }
            top_title_tv.setText(title);
        }
    }

    /**
     * Builds one RadioButton per ini entry "menu1", "menu2" and so on. Each entry is
     * comma-separated: field 1 is the label and field 2 indexes ResourceIdLists.bottomSubTabIds
     * for the icon.
     */
    private void initMenuTabs() {
        //底部tab
        android.content.res.ColorStateList colorStateList = getBaseContext().getResources().getColorStateList(ColorResources.btmbar_text_selector);
        //生成底部tab按钮
        int num = iniFile.getInt("sub", "num", 0);
        if (isHaveStock) num--;
        // Fragments must exist before the cap below compares against their count.
        initFragments();
        // Tabs can never outnumber pages; with num at 0 or below the loop never runs, so no width
        // division happens.
        if (num > mFragments.size()) num = mFragments.size();
        for (int i = 0; i < num; i++) {
            String menu = "menu" + (i + 1);
            String smenu = iniFile.getValue("sub", menu, "");
            // An empty entry builds no button, which leaves that id unused and gives its page no
            // tab.
            if (smenu.length() > 0) {
                String name = QuoteFormatUtils.extractField(smenu, 1, ',');
                int buttonimg = QuoteFormatUtils.parseFieldInt(smenu, 2, ',');
                android.widget.RadioButton radioButton = new android.widget.RadioButton(this);
                // The id equals the loop index, which onCheckedChanged and onPageSelected use as
                // the pager position.
                radioButton.setId(i);
                // The transparent button drawable hides the radio circle, leaving only the top
                // icon and the label.
                radioButton.setButtonDrawable(android.R.color.transparent);
                DrawableUtils.setCompoundDrawables(context, radioButton, 0, ResourceIdLists.bottomSubTabIds[buttonimg], 0, 0);
                radioButton.setCompoundDrawablePadding(5);
                radioButton.setGravity(android.view.Gravity.CENTER);
                radioButton.setText(name);
                radioButton.setTextColor(colorStateList);
                radioButton.setBackgroundResource(DrawableBackgroundResources.btmbar_bg_selector);
                radioButton.setPadding(0, 15, 0, 10);
                rl_btm.addView(radioButton, screenWidth / num, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    protected void initListeners() {
        top_back_tv.setOnClickListener(clickListener);
        top_more_iv.setOnClickListener(clickListener);
        rl_btm.setOnCheckedChangeListener(this);
        top_title_tv.setOnClickListener(clickListener);
        vp_content.setOnPageChangeListener(new PageChangeListener());
        // Registers a listener with no overridden methods.
        vp_content.setOnLoginListener(new CustomViewPager.OnLoginListener() {
        });
    }

    @Override
    protected void initExtra() {
        //由Intent传入要切换到的tab索引
        try {
            // The caller may choose the starting tab; 0 is used when the extra is absent.
            index = getIntent().getIntExtra("sub_index", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (index == 4) {
            isFinishOnResult = true;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 53) {
                    menuRightView.setShowProgress(false);
                    menuRightView.setInWatchlist(isZx);
                    // Keeps a JSON copy of the watchlist in preferences under "zx_data".
                    app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));//存一份自选数据到本地
                    // Tab 4 hides the refresh icon in updateTabUi, so it must stay hidden here
                    // too.
                    if (index != 4) {
                        progressBar.setVisibility(View.GONE);
                        refreshView.setVisibility(View.VISIBLE);
                        refreshView.setImageResource(isZx ? DrawableIconResources.btn_del_zx : DrawableIconResources.btn_add_zx);
                    }
                } else {
                    BaseFragment baseFragment = mFragments.get(index);
                    if (null != baseFragment) {
                        baseFragment.handleMessage2(msg);
                    }
                }
                break;
            case 101:
                BaseFragment baseFragment = mFragments.get(index);
                if (null != baseFragment) {
                    baseFragment.handleMessage2(msg);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored contract and watchlist on every resume so changes made in other
        // screens show up in the title bar.
        updateTabUi(index);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        DebugLog.logInfo(TAG, "checkId:" + checkedId);
        // Tab 3 turns off page swiping on the custom pager; every other tab turns it back on.
        if (checkedId == 3) {
            vp_content.setCanScroll(false);
        } else {
            vp_content.setCanScroll(true);
        }
        checkId = checkedId;
        // When the pager already shows this page, ViewPager does not call onPageSelected again, so
        // the tab and page listeners do not loop.
        vp_content.setCurrentItem(checkedId);
        // The title bar only rebuilds when the tab really changes.
        if (currentTabIndex != checkedId) {
            currentTabIndex = checkedId;
            index = currentTabIndex;
            updateTabUi(currentTabIndex);
        }
        // Tabs 0 and 4 close any open quick-order popup.
        if (checkedId == 0 || checkedId == 4) {
            popupWindow.dismiss();
        }
    }

    /**
     * 初始化viewpager数据
     */
    private void initFragments() {
        OrderStatusInfo stockInfo = getCurrentStock();
        DetailFragment detailFragment = DetailFragment.newInstance();//1
        DishFragment fragment = DishFragment.newInstance();//2
        TrendFragment trendFragment = TrendFragment.newInstance();//3
        // Kept in a field so TimeSettingSaver can push the chosen period into the chart.
        mKLineFragment = KLineFragment.newInstance();//4:mKLineFragment
        mFragments.add(detailFragment);
        mFragments.add(fragment);
        mFragments.add(trendFragment);
        mFragments.add(mKLineFragment);
        if (stockInfo != null) {
            if (stockInfo.orderDirection != 1 && stockInfo.orderDirection != 2) {
                EntrustSetFragment positionFragment = new EntrustSetFragment();//5:EntrustSetFragment
                mFragments.add(positionFragment);
            } else {
                DebugLog.logDebug(TAG, "initFragment: empty body");
            }
        }
    }

    /**
     * 刷新当前显示的页面
     */
    public void initApp() {
        DebugLog.logDebug(TAG, "freshEachFragment: 开始刷新 currrentTabIndex = " + currentTabIndex + " simpleName =" + mFragments.get(currentTabIndex).getClass().getSimpleName());
        //只刷新当前显示的界面
        mFragments.get(currentTabIndex).onResume();
    }

    /**
     * Maps a swipe back to the bottom bar by finding the button whose id equals the page position;
     * a page with no matching button leaves the bar unchanged.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            View view = rl_btm.findViewById(position);
            if (view instanceof RadioButton) {
                RadioButton radioButton = (RadioButton) view;
                radioButton.setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == 1) {
                DebugLog.logDebug(TAG, "onPageScrollStateChanged: empty body");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logDebug(TAG, "onActivityResult:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            handler.sendEmptyMessage(-19);
        } else if (resultCode == 0) {
            if (isFinishOnResult) {
                finish();
            } else
                handler.sendEmptyMessage(-18);
        } else if (resultCode == 222) {
            DebugLog.logDebug(TAG, "onActivityResult: empty body");
        } else if (resultCode == 989) {
            handler.sendEmptyMessage(-19);
            Fragment fragment = mFragments.get(index);
            fragment.onActivityResult(requestCode, resultCode, data);

        } else if (resultCode == 988) {
            if (requestCode == 1) {
                finish();
            }
        }
    }


    /**
     * 打开菜单
     */
    private void openMenu() {
        // The drawer sits at the END edge, matching the edge locked in initViews.
        id_drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * 隐藏菜单
     */
    private void closeMenu() {
        // After closing, the visible page is refreshed.
        id_drawerLayout.closeDrawer(Gravity.END);
        initApp();
    }

    /**
     * 抽屉菜单滑动监听
     */
    private void initDrawerListener() {
        id_drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerClosed(View view) {
                DebugLog.logDebug(TAG, "抽屉菜单 关闭");
                drawerOpen = false;
                initApp();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Shifts the main content left by the drawer width times the offset, so it moves
                // with the drawer; a 600 px drawer half open moves the content by -300 px.
                View mContent = id_drawerLayout.getChildAt(0);
                ViewPropertyCompat.setViewTranslationX(mContent, -drawerView.getMeasuredWidth()
                        * slideOffset);
            }

            @Override
            public void onDrawerOpened(View view) {
                DebugLog.logDebug(TAG, "抽屉菜单 打开");
                drawerOpen = true;
                // Copies both fund account numbers into app fields each time the drawer finishes
                // opening.
                app.QQZJZH = app.qqAccountInfo.basicInfo.fundAccount;
                app.GPZJZH = app.gpAccountInfo.basicInfo.fundAccount;
            }
        });
    }

    /**
     * Back closes the screen, and the more icon closes the quick-order popup before opening the
     * drawer; a title click only logs.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == ViewIdResources.tv_back) {
                finish();
            } else if (id == ViewIdResources.iv_more) {
                popupWindow.dismiss();
                openMenu();
            } else if (id == ViewIdResources.tv_title) {
                DebugLog.logInfo("checkId:", checkId + "");
                if (checkId == 4) {
                    DebugLog.logDebug(TAG, "onClick: empty body");
                }
            }
        }
    };

    /**
     * Swaps the icon for a spinner until the what-100, arg1-53 reply in onHandleMessage swaps them
     * back.
     */
    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            progressBar.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            toggleZxStock();
        }
    };

    /**
     * Treats isZx as the state before the toggle. A member is removed by code, and a non-member is
     * added as a copy holding only the code, direction and name. The whole code list is then sent
     * with requestCurrentCmd, whose reply reaches this activity's handler.
     */
    private void toggleZxStock() {
        DebugLog.logDebug(TAG, "是否已加入自选:" + isZx);
        OrderStatusInfo stockInfo = getCurrentStock();
        if (isZx) {
            isZx = false;
            for (OrderStatusInfo info : app.mZxStockInfos) {
                if (stockInfo != null && TextUtils.equals(info.stockCode, stockInfo.stockCode)) {
                    // The loop breaks right after removing, so the iterator is never advanced over
                    // the changed list.
                    app.mZxStockInfos.remove(info);
                    break;
                }
            }
        } else {
            // Becomes true only when a stored contract exists to add.
            isZx = stockInfo != null;
            // The watchlist keeps the code, the market (in orderDirection) and the name (in orderNo).
            if (stockInfo != null) {
                OrderStatusInfo zxInfo = new OrderStatusInfo();
                zxInfo.stockCode = stockInfo.stockCode;
                zxInfo.orderDirection = stockInfo.orderDirection;
                zxInfo.orderNo = stockInfo.orderNo;
                app.mZxStockInfos.add(zxInfo);
            }
        }
        // Routes the quote reply to this activity's handler so onHandleMessage sees it.
        app.mHqNet.setHandler(handler);
        VersionInfo versionInfo = new VersionInfo();
        versionInfo.extraInfo = app.getZxCodeList();
        // TextUtils.isEmpty also covers null, so the request always carries a string.
        if (TextUtils.isEmpty(versionInfo.extraInfo)) {
            versionInfo.extraInfo = "";
        }
        QuoteRequests.requestCurrentCmd(app.mHqNet, versionInfo);
    }

    private final MenuRightView.ZxListener menuListener = new MenuRightView.ZxListener() {
        @Override
        public void onZxToggle(boolean inZx) {
            // The drawer reports the membership before the toggle, so toggleZxStock inverts it.
            isZx = inZx;
            menuRightView.setShowProgress(true);
            toggleZxStock();
        }

        @Override
        public void onBackClick() {
            closeMenu();
        }
    };

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first; only a closed one lets it close the screen.
        if (drawerOpen) {
            closeMenu();
        } else {
            finish();
        }
    }

    /**
     * 保存当前tab index
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key matches the read in initLayout.
        outState.putInt("position", currentTabIndex);
    }

    /**
     * Parses the "hyinfo" preference on every call and returns null when it is empty or absent.
     * Each direction check in this class goes through here.
     */
    private OrderStatusInfo getCurrentStock() {
        String hyInfo = app.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(hyInfo) ? null : new Gson().fromJson(hyInfo, OrderStatusInfo.class);
    }


    /**
     * getItem returns the shared instances from mFragments without creating new ones, so fragment
     * fields such as mKLineFragment point at the pages on screen.
     */
    public class MainPagerAdapter extends
            FragmentStatePagerAdapter {
        final List<BaseFragment> fragments;

        public MainPagerAdapter(FragmentManager fm,
                                List<BaseFragment> listFragments) {
            super(fm);
            fragments = listFragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(
                int position) {
            return getFragment(position);
        }

        public BaseFragment getFragment(int position) {
            return fragments.get(position);
        }
    }


    /**
     * 若在别的线程中发出的EventBus，则订阅者方法均执行在主线程
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IndexedValue eventCenter) {
        // The base class handles the event first; only index 4 carrying a StockInfo opens the
        // quick-order popup.
        super.onEvent(eventCenter);
        // An index 4 event carrying a StockInfo shows the quick order popup over the pager.
        if (eventCenter.getIndex() == 4 && eventCenter.getValue() instanceof StockInfo) {
            StockInfo info = (StockInfo) eventCenter.getValue();
            popupWindow.setStockInfo((StockInfo) eventCenter.getValue());
            // Keeps the notice text from the event's StockInfo in the notice field.
            notice = info.notice;
            popupWindow.showPopup(vp_content);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup never stays open while the screen is paused.
        popupWindow.dismiss();
    }

    /**
     * Applies the chosen period to the K-line page, then re-reads the saved settings and changes
     * only the two period fields before writing them back. Other saved chart settings keep their
     * values.
     */
    public class TimeSettingSaver implements TimeChoicePopup.TimeChoiceListener {
        @Override
        public void onTimeSelected(int selected, int period) {
            mKLineFragment.applyPeriod(selected, period);
            //获取配置文件
            chartSettings = new Gson().fromJson(PrefsUtils.getInstance(context)
                    .getString("k_setingdata"), ChartSettings.class);
            //保存配置文件
            chartSettings.defaultPeriodIndex = period;
            chartSettings.selectedIndex = selected;
            PrefsUtils.getInstance(context).putString("k_setingdata", new Gson().toJson(chartSettings));
        }
    }
}

/*
 * Shows one instrument, read from the "hyinfo" JSON in preferences, as swipeable pages in a
 * CustomViewPager. A bottom RadioGroup built from the "sub" ini section selects the pages, a top
 * bar shows a title and an add/remove icon for app.mZxStockInfos, and a right drawer holds
 * MenuRightFragment. Each tab change goes through onCheckedChanged, which may first start a login
 * or contract-chooser activity. onActivityResult answers through handler messages -19 (run the
 * tab-4 check again) or -18 (restore the last committed button), which onHandleMessage handles.
 * Toggling the list sends a request over app.mHqNet with this handler attached. A reply of 100
 * with arg1 53 updates the icons and stores the list, and other 100 and 101 messages go to the
 * fragment at currentIndex.
 */
package com.sellalia.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.sellalia.bean.VersionInfo;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.fragment.DetailFragment;
import com.sellalia.fragment.DishFragment;
import com.sellalia.fragment.KLineFragment;
import com.sellalia.fragment.MenuRightFragment;
import com.sellalia.fragment.OrderOptionsFragment;
import com.sellalia.fragment.SubjectFragment;
import com.sellalia.fragment.TrendFragment;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.ResourceIdLists;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.view.CustomViewPager;
import com.view.animate.ViewPropertyCompat;

import java.util.ArrayList;
import java.util.List;

public class SubMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private TextView titleText;
    private TextView backText;
    private ImageView moreIcon;
    private ImageView refreshIcon;
    private DrawerLayout drawerLayout;
    private RadioGroup radioGroup;
    private CustomViewPager viewPager;
    /**
     * Page index used by the top bar, by message forwarding and by touch handling. It comes from
     * saved state "position" or the "sub_index" extra, and onCheckedChanged replaces it once a tab
     * is committed.
     */
    private int currentIndex = 0;
    /**
     * Filled once by initFragments and handed by reference to FragmentAdapter, so list order is
     * page order and list size is the page count.
     */
    private final List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Starts at -1, so the first onCheckedChanged always differs from it. It is saved as
     * "position" and read back as currentIndex.
     */
    private int lastChecked = -1; // 最后一次选中的子菜单id（用于正确显示子菜单选中状态）
    private boolean openedFromDish = false; // 是否直接进入第五个子菜单（取消登录时直接关闭页面）
    /**
     * Recomputed by updateTopBar from membership in app.mZxStockInfos, set by menuSelectListener,
     * and flipped by toggleZxStock.
     */
    private boolean isZxAdded = false; // 自选是否已加入

    public MenuRightFragment menuRightFragment;

    public boolean drawerOpen = false; // 抽屉菜单是否打开
    public int checkedId = -1; // 当前选中的checkId

    /**
     * Example: ini isHave 1 and direction 2 give true; direction 18 or no saved instrument give
     * false. When true, initMenuButtons builds one button fewer.
     */
    private boolean hasStock = false; // 是否持有股票
    private ProgressBar progressBar;

    private static final String TAG = SubMainActivity.class.getSimpleName();

    /**
     * Serves pages straight from the shared list, so the adapter holds no copy of its own.
     */
    public class FragmentAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        final List<BaseFragment> fragments;

        public FragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public BaseFragment getFragment(int position) {
            return fragments.get(position);
        }
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_sub_main);
        // "position" holds lastChecked and may be -1 if no tab was ever committed. initData's
        // getChildAt(-1) then returns null, and no button is checked.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("position");
            DebugLog.logDebug(TAG, "savedInstanceState index:" + currentIndex);
        }
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(ViewIdResources.tv_title);
        backText = (TextView) findViewById(ViewIdResources.tv_back);
        moreIcon = (ImageView) findViewById(ViewIdResources.iv_more);
        refreshIcon = (ImageView) findViewById(ViewIdResources.iv_refresh);
        progressBar = (ProgressBar) findViewById(ViewIdResources.mProgressBar);

        drawerLayout = (DrawerLayout) findViewById(ViewIdResources.id_drawerLayout);
        // 锁定右侧抽屉，不能滑动打开
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        initDrawer();

        radioGroup = (RadioGroup) findViewById(ViewIdResources.rl_btm);
        // The drawer's fragment comes from the layout. Its self-select clicks are routed to
        // menuSelectListener and then to toggleZxStock.
        menuRightFragment = (MenuRightFragment) getSupportFragmentManager().findFragmentById(ViewIdResources.id_right_menu);
        menuRightFragment.setOnSelfSelectListener(menuSelectListener);

        viewPager = (CustomViewPager) findViewById(ViewIdResources.vp_content);
    }

    @Override
    protected void initData() {
        OrderStatusInfo currStock = getCurrentStock();
        boolean MyChooseDefault;
        // No saved instrument counts as not holding stock; only directions 1 and 2 count as
        // holding.
        if (currStock == null) {
            MyChooseDefault = false;
        } else {
            MyChooseDefault = currStock.orderDirection == 1 || currStock.orderDirection == 2;
        }
        hasStock = (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 1) && MyChooseDefault;

        // Builds the buttons and the fragment list before the adapter is attached, so the pager
        // reads the full page count when the adapter is set.
        initMenuButtons();

        // With at most five pages, a limit of four on each side keeps every page created while
        // paging. handleMessage2 therefore reaches a live fragment.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments));

        // Picks the button by child position, not by id. Checking it fires onCheckedChanged with
        // that button's id if the listener is already registered.
        View childAt = radioGroup.getChildAt(currentIndex);
        if (childAt instanceof RadioButton) {
            ((RadioButton) childAt).setChecked(true);
        }
    }

    @Override
    protected void initListeners() {
        backText.setOnClickListener(navClickListener);
        moreIcon.setOnClickListener(navClickListener);
        radioGroup.setOnCheckedChangeListener(this);
        titleText.setOnClickListener(navClickListener);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setOnLoginListener(new CustomViewPager.OnLoginListener() {});
    }

    @Override
    protected void initExtra() {
        try {
            // getIntExtra returns 0 when the extra is absent, so the first tab is the default.
            currentIndex = this.getIntent().getIntExtra("sub_index", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Remembers that the screen opened on tab 4, so a cancelled login in onActivityResult
        // closes the whole screen instead of going back to another tab.
        if (currentIndex == 4) {
            openedFromDish = true;
        }
    }

    public void selectDishTab(String dishPrice) {
        // Checking the fifth child fires onCheckedChanged, which can start a login before that tab
        // is shown. The price is stored on app for the page to read.
        View childAt = radioGroup.getChildAt(4);
        if (childAt instanceof RadioButton) {
            ((RadioButton) childAt).setChecked(true);
        }
        app.dishPrice = dishPrice;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Calls the handler directly with id 4 instead of checking a button, so the login and
            // instrument checks run again after a successful result.
            case -19:
                onCheckedChanged(radioGroup, 4);
                break;
            case -18:
                // After a cancelled login or chooser, the bar already shows the tapped button
                // while the pager stayed on the old page. This re-checks the button at
                // lastChecked. For -1, getChildAt returns null and nothing changes.
                View childAt = radioGroup.getChildAt(lastChecked);
                if (childAt instanceof RadioButton) {
                    ((RadioButton) childAt).setChecked(true);
                }
                break;
            case 100:
                // Reply to toggleZxStock: stops the menu spinner and syncs the menu check. It also
                // writes the list as JSON under "zx_data", so the membership survives restarts.
                if (msg.arg1 == 53) { // 自选
                    menuRightFragment.setLoading(false);
                    menuRightFragment.setSelfSelected(isZxAdded);
                    app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
                    // On tab 4 the top-right icon is a refresh button, so the add/delete icon is
                    // restored only on other tabs.
                    if (currentIndex != 4) {
                        progressBar.setVisibility(View.GONE);
                        refreshIcon.setVisibility(View.VISIBLE);
                        refreshIcon.setImageResource(isZxAdded ?
                                DrawableIconResources.btn_del_zx : DrawableIconResources.btn_add_zx);
                    }
                } else {
                    BaseFragment fragment = fragments.get(currentIndex);
                    if (fragment != null) {
                        fragment.handleMessage2(msg);
                    }
                }
                break;
            case 101:
                BaseFragment fragment = fragments.get(currentIndex);
                if (fragment != null) {
                    fragment.handleMessage2(msg);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the title, icons and membership each time the screen returns, so logins or list
        // changes made elsewhere show up.
        updateTopBar(currentIndex);
    }

    private final View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == ViewIdResources.tv_back) {
                finish();
            } else if (i == ViewIdResources.iv_more) {
                openDrawer();
            } else if (i == ViewIdResources.tv_title) {
                DebugLog.logInfo("checkId:", checkedId + "");
                // Tapping the title only logs; nothing else happens even for checkedId 4.
                if (checkedId == 4) {
                    DebugLog.logDebug(TAG, "onClick: empty body");
                }
            }
        }
    };

    private void updateTopBar(int index) {
        String zqdm = null;
        OrderStatusInfo currStock = getCurrentStock();
        // The menu items and the membership flag are refreshed only when an instrument is saved;
        // otherwise isZxAdded keeps its last value.
        if (currStock != null) {
            if (currStock.orderDirection != 1 && currStock.orderDirection != 2) {
                menuRightFragment.updateMenuItems(true);
            } else {
                menuRightFragment.updateMenuItems(false);
            }

            boolean existStockMark = false;
            // Matches by stockCode with TextUtils.equals, which treats two nulls as equal.
            // Example: the list holds code X and the current code is X, so isZxAdded becomes true
            // and the delete icon is shown.
            for (OrderStatusInfo s : app.mZxStockInfos) {
                if (TextUtils.equals(s.stockCode, currStock.stockCode)) {
                    existStockMark = true;
                    break;
                }
            }
            isZxAdded = existStockMark;
            menuRightFragment.setSelfSelected(isZxAdded);
        }

        // On tab 4 the title becomes the fund account of the logged-in account that fits the
        // direction. If neither account fits, the title keeps its previous text.
        if (index == 4) { // 电子盘
            if (currStock != null) {
                if ((currStock.orderDirection == 18 || currStock.orderDirection == 19)
                        && app.isTradeLogin) { // 期货账号
                    zqdm = app.qqAccountInfo.basicInfo.fundAccount;
                    titleText.setText(zqdm);
                } else if ((currStock.orderDirection == 1 || currStock.orderDirection == 2)
                        && app.isGpLogin) { // 股票账号
                    zqdm = app.gpAccountInfo.basicInfo.fundAccount;
                    titleText.setText(zqdm);
                }
            }
            progressBar.setVisibility(View.GONE);
            refreshIcon.setImageResource(DrawableIconResources.tbt_refresh);
            // The click goes to whatever listener was last registered through setRefreshListener,
            // and does nothing if none was.
            refreshIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            });
        } else {
            // Off tab 4 the icon reflects membership: delete when the instrument is listed, add
            // when it is not. With no instrument the title is set to null, which TextView shows as
            // empty text.
            int tbt_resid = isZxAdded ? DrawableIconResources.btn_del_zx : DrawableIconResources.btn_add_zx;
            refreshIcon.setImageResource(tbt_resid);
            refreshIcon.setOnClickListener(refreshClickListener);
            if (currStock != null) {
                zqdm = currStock.orderNo;
            }
            titleText.setText(zqdm);
        }
    }

    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Swaps the icon for the spinner until the reply message 100/53 restores it. That
            // restore happens only when currentIndex is not 4.
            progressBar.setVisibility(View.VISIBLE);
            refreshIcon.setVisibility(View.GONE);
            toggleZxStock();
        }
    };

    private final MenuRightFragment.OnSelfSelectListener menuSelectListener = new MenuRightFragment.OnSelfSelectListener() {
        @Override
        public void onSelfSelectClick(boolean isChecked) {
            // toggleZxStock acts on the value set here: true removes the instrument and false adds
            // it.
            isZxAdded = isChecked;
            menuRightFragment.setLoading(true);
            toggleZxStock();
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        DebugLog.logInfo(TAG,"checkId:" + checkId);
        boolean notLoginQH = false;
        boolean notLoginGP = false;
        OrderStatusInfo currStock = getCurrentStock();
        if (currStock != null) {
            notLoginQH = !app.isTradeLogin && (currStock.orderDirection == 18
                    || currStock.orderDirection == 19); // 未登录期货账号
            notLoginGP = !app.isGpLogin && (currStock.orderDirection == 1
                    || currStock.orderDirection == 2); // 未登录股票账号
            // Blocks swiping while tab 3 is chosen and the account that fits the direction is not
            // logged in. With no instrument saved, the scroll setting is left as it was.
            if (checkId == 3 && (notLoginQH || notLoginGP)) { // 未登录账号，不能滑动K线图
                viewPager.setCanScroll(false);
            } else {
                viewPager.setCanScroll(true);
            }
            // Returns before the pager moves, so the page only changes after the login succeeds
            // and -19 runs this check again.
            if (checkId == 4
                    && !app.isTradeLogin
                    && (currStock.orderDirection == 18
                    || currStock.orderDirection == 19)
                    && !app.isQQLogined) { // 未登录期货账号
                Intent intent = new Intent(SubMainActivity.this, LoginForQQActivity.class);
                intent.putExtra("from_which_page", 2);
                startActivityForResult(intent, 1);
                return;
            }
        }
        if (currStock != null
                && checkId == 4
                && !app.isGpLogin
                && (currStock.orderDirection == 1 || currStock.orderDirection == 2)) { // 未登录股票账号
            Intent intent = new Intent(SubMainActivity.this, LoginForGPActivity.class);
            intent.putExtra("from_which_page", 2);
            startActivityForResult(intent, 1);
        } else {
            // setCurrentItem triggers onPageSelected, which checks the same button again.
            // CompoundButton ignores an unchanged state, so this does not loop.
            this.checkedId = checkId;
            viewPager.setCurrentItem(checkId);

            // A tab is committed only when an instrument with a non-empty stockCode exists.
            // Example: lastChecked -1, checkId 2 and code X give lastChecked and currentIndex 2,
            // and the bar is rebuilt for 2. Without a code the chooser opens and lastChecked is
            // kept for -18.
            if (lastChecked != checkId) { // 检测是否有选中品种
                if (currStock != null && !TextUtils.isEmpty(currStock.stockCode)) { // 有选中品种
                    lastChecked = checkId;
                    currentIndex = lastChecked;

                    updateTopBar(lastChecked);
                } else { // 无选中品种，选择品种
                    startActivityForResult(new Intent(this, ChooseContractActivity.class), 1);
                }
            }
        }
    }

    /**
     * 添加子页面
     */
    private void initFragments() {
        OrderStatusInfo currStock = getCurrentStock();

        // List order fixes the page indices 0 to 3. The fifth page exists only when an instrument
        // is saved: SubjectFragment for directions 1 and 2, otherwise OrderOptionsFragment.
        DetailFragment detailFragment = DetailFragment.newInstance();
        DishFragment dishFragment = DishFragment.newInstance();
        TrendFragment trendFragment = TrendFragment.newInstance();
        KLineFragment kLineFragment = KLineFragment.newInstance();

        fragments.add(detailFragment);
        fragments.add(dishFragment);
        fragments.add(trendFragment);
        fragments.add(kLineFragment);
        if (currStock != null) {
            if (currStock.orderDirection == 1 || currStock.orderDirection == 2) {
                SubjectFragment subjectFragment = SubjectFragment.newInstance();
                fragments.add(subjectFragment);
            } else {
                OrderOptionsFragment optionsFragment = new OrderOptionsFragment();
                fragments.add(optionsFragment);
            }
        }
    }

    private void initMenuButtons() {
        // Missing ini keys give 0 buttons. Subtracting one for hasStock can give -1, which also
        // builds no buttons, and the width division runs only inside the loop, where customSize is
        // at least 1.
        int customSize = iniFile.getInt("sub", "num", 0);
        ColorStateList csl = getBaseContext().getResources()
                .getColorStateList(ColorResources.btmbar_text_selector);

        if (hasStock) {
            customSize -= 1;
        }
        for (int i = 0; i < customSize; i++) {
            // 配置文件中的索引从1开始
            String menu = iniFile.getValue("sub", "menu" + (i + 1), "");
            // An empty entry is skipped but its id is still consumed. Later button ids then no
            // longer match their child positions, so buttons are looked up by id.
            if (menu.length() > 0) {
                // Fields 1 and 2 of the comma-separated entry give the label and an index into
                // ResourceIdLists.bottomSubTabIds.
                String title = QuoteFormatUtils.extractField(menu, 1, ',');
                int IconIndex = QuoteFormatUtils.parseFieldInt(menu, 2, ',');

                RadioButton rb = new RadioButton(this);
                rb.setId(i);
                rb.setButtonDrawable(android.R.color.transparent); //去掉圆点
                rb.setCompoundDrawablePadding(5); //设置图片和text之间的间距
                rb.setGravity(Gravity.CENTER);
                rb.setText(title);
                rb.setTextColor(csl);
                rb.setBackgroundResource(DrawableBackgroundResources.btmbar_bg_selector);
                rb.setPadding(0, 15, 0, 10);

                DrawableUtils.setCompoundDrawables(context, rb, 0,
                        ResourceIdLists.bottomSubTabIds[IconIndex],
                        0, 0);

                // Each button gets an equal share of the screen width, in pixels. Example: 1080 /
                // 5 = 216 each, or 1080 / 4 = 270 when hasStock drops one entry.
                radioGroup.addView(rb, screenWidth / customSize, RadioGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        initFragments(); // 配置完radio后再将其fragment加入集合
    }

    private void openDrawer() {
        drawerLayout.openDrawer(Gravity.END);
    }

    public void  initApp() {
        // Closes the right drawer; onBackPressed calls this while the drawer is open.
        drawerLayout.closeDrawer(Gravity.END);
    }

    private void initDrawer() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerClosed(View arg0) {
                DebugLog.logDebug(TAG, "抽屉菜单 关闭");
                drawerOpen = false;
            }

            @Override
            public void onDrawerOpened(View arg0) {
                DebugLog.logDebug(TAG, "抽屉菜单 打开");
                // The fund accounts are copied into app.QQZJZH and app.GPZJZH on every open, so
                // the drawer reads the current accounts.
                drawerOpen = true;
                // 更新账号
                app.QQZJZH = app.qqAccountInfo.basicInfo.fundAccount;
                app.GPZJZH = app.gpAccountInfo.basicInfo.fundAccount;
            }

            @Override
            public void onDrawerStateChanged(int arg0) {}

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Moves the content layer left along with the drawer. Example: a 300 px drawer at
                // offset 0.5 gives a shift of -150 px.
                View mContent = drawerLayout.getChildAt(0);
                ViewPropertyCompat.setViewTranslationX(
                        mContent, -drawerView.getMeasuredWidth() * slideOffset);
            }
        });
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            // Looks the button up by id, which equals the page index. A swipe therefore checks the
            // matching tab and runs onCheckedChanged, including its login and chooser checks.
            View childAt = radioGroup.findViewById(position);
            if (childAt instanceof RadioButton) {
                ((RadioButton) childAt).setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                DebugLog.logDebug(TAG,"onPageScrollStateChanged: empty body");
            }
        }
    }

    /**
     * 加入/删除 自选
     */
    private void toggleZxStock() {
        DebugLog.logDebug(TAG, "是否已加入自选:" + isZxAdded);
        OrderStatusInfo currStock = getCurrentStock();
        if (isZxAdded) {
            isZxAdded = false;
            // The loop breaks right after removing the first stockCode match; the list is not
            // iterated again after it changes.
            for (OrderStatusInfo tmpStock : app.mZxStockInfos) {
                if (currStock != null && TextUtils.equals(tmpStock.stockCode, currStock.stockCode)) {
                    app.mZxStockInfos.remove(tmpStock);
                    break;
                }
            }
        } else {
            isZxAdded = true;
            if (currStock != null) {
                app.mZxStockInfos.add(currStock);
            }
        }

        // Attaches this activity's handler to app.mHqNet, so the network reply is delivered to
        // onHandleMessage.
        app.mHqNet.setHandler(handler);

        VersionInfo versionInfo = new VersionInfo();
        versionInfo.extraInfo = app.getZxCodeList();
        // A null code list is sent as an empty string.
        if (TextUtils.isEmpty(versionInfo.extraInfo)) {
            versionInfo.extraInfo = "";
        }
        QuoteRequests.requestCurrentCmd(app.mHqNet, versionInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logDebug(TAG, "onActivityResult:" + resultCode);
        // RESULT_OK runs the tab-4 check again through -19. RESULT_CANCELED either closes the
        // screen when it opened on tab 4, or restores the previous button through -18.
        if (resultCode == Activity.RESULT_OK) {
            handler.sendEmptyMessage(-19);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (openedFromDish) {
                finish();
            } else {
                handler.sendEmptyMessage(-18);
            }
        } else if (resultCode == 222) {
            DebugLog.logDebug(TAG, "onActivityResult: empty body");
        } else if (resultCode == 989) { // 选择品种完成
            handler.sendEmptyMessage(-19);
            fragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 988 && requestCode == 1) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a second back finishes the screen.
        if (drawerOpen) {
            initApp();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 在Activity被销毁前，保存其状态
        outState.putInt("position", lastChecked);
    }

    private OrderStatusInfo getCurrentStock() {
        // Parses the JSON again on every call and returns a new object each time, or null when
        // nothing is stored, so changes to the result are not saved.
        String str_hyinof = app.spUtils.getString("hyinfo");
        OrderStatusInfo currStock = !TextUtils.isEmpty(str_hyinof) ? (new Gson()).fromJson(str_hyinof, OrderStatusInfo.class) : null;
        return currStock;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    private RefreshListener refreshListener;

    public interface RefreshListener {
        void onRefresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Acts only on finger-down and only when currentIndex is inside the fragment list. The
        // event is passed on in every case.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && currentIndex >= 0 && currentIndex < fragments.size()) {
            if (fragments.get(currentIndex) instanceof TrendFragment) {
                // A touch outside the trend chart's on-screen rectangle asks it to refresh.
                if (!((TrendFragment) fragments.get(currentIndex)).getGlobalRect().contains((int) ev.getX(), (int) ev.getY())) {
                    ((TrendFragment) fragments.get(currentIndex)).refreshTrend();
                }
            } else if (fragments.get(currentIndex) instanceof KLineFragment) {
                if (!((KLineFragment) fragments.get(currentIndex)).getVisibleRect().contains((int) ev.getX(), (int) ev.getY())) {

                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}

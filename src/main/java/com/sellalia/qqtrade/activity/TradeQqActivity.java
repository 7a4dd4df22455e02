/*
 * Hosts the option trading screen: a bottom RadioGroup of tabs built from the "trade" section of
 * the inherited iniFile, above a ViewPager that holds four fixed fragments. initData runs its
 * steps in a set order: the fragments are created first, then the tab buttons, then the pager
 * adapter. Tabs and pages stay in step through two listeners. Each button's id equals its page
 * index, so a checked id goes straight to setCurrentItem, and a selected page position is looked
 * up as a button id.
 */
package com.sellalia.qqtrade.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sellalia.AppResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.adapter.TabFragmentAdapter;
import com.sellalia.qqtrade.fragment.BankYanTransferFragment;
import com.sellalia.qqtrade.fragment.ExerciseFragment;
import com.sellalia.qqtrade.fragment.LockUnlockFragment;
import com.sellalia.qqtrade.fragment.OrderQqFragment;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.utils.ResourceIdLists;

import java.util.ArrayList;
import java.util.List;

public class TradeQqActivity extends BaseActivity {
    private RadioGroup tabGroup;
    private ViewPager viewPager;
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * This works only because initApp gives each button the id i, which is also the index of its
     * page in fragments.
     */
    private final RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            viewPager.setCurrentItem(checkedId);
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The page position is used as a button id. A position with no button, for example one
            // whose menu entry was empty and skipped, finds nothing, and the instanceof test then
            // leaves the tabs unchanged.
            View child = tabGroup.findViewById(position);
            if (child instanceof RadioButton) {
                ((RadioButton) child).setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_trade_qq);
    }

    @Override
    protected void initViews() {
        tabGroup = (RadioGroup) findViewById(AppResources.ViewIdResources.rg_btm);
        viewPager = (ViewPager) findViewById(AppResources.ViewIdResources.viewPager);
    }

    @Override
    protected void initData() {
        // The order matters here: fragments must be filled before initViewPager hands the list to
        // the adapter.
        initScreenSize();
        initApp();
        initViewPager();
    }

    /**
     * The tab and page listeners are attached inside initApp and initViewPager instead, so this
     * hook stays empty.
     */
    @Override
    protected void initListeners() {
    }

    @Override
    protected void initExtra() {
    }

    @Override
    protected void onHandleMessage(Message msg) {
    }

    private void initApp() {
        Resources resources = getBaseContext().getResources();
        ColorStateList colors = resources.getColorStateList(
                AppResources.ColorResources.btmbar_text_selector);

        // This is the number of menu entries, or 0 when the entry is missing. With 0 the loop
        // never runs, so the width division below is never reached.
        int tradeMenuCount = iniFile.getInt("trade", "num", 0);

        for (int i = 0; i < tradeMenuCount; i++) {
            // Config keys are 1-based (menu1 … menuN), while the button ids built from i stay
            // 0-based.
            String key = "menu" + (i + 1);
            String strMenu = iniFile.getValue("trade", key, "");
            // An empty entry gets no button, but i still advances, so every later button keeps the
            // id of its menu position.
            if (strMenu.length() <= 0) continue;

            // The entry holds the tab name in field 1 and, in field 2, an index into
            // ResourceIdLists.selectorDrawableIds used for the top icon.
            String strName = QuoteFormatUtils.extractField(strMenu, 1, ',');
            int bID = QuoteFormatUtils.parseFieldInt(strMenu, 2, ',');

            RadioButton rb = new RadioButton(this);
            rb.setId(i);
            // A transparent button drawable hides the radio mark, so only the top icon and the
            // text are drawn.
            rb.setButtonDrawable(android.R.color.transparent);
            DrawableUtils.setCompoundDrawables(context, rb, 0, ResourceIdLists.selectorDrawableIds[bID], 0, 0);
            rb.setCompoundDrawablePadding(5);
            rb.setGravity(Gravity.CENTER);
            rb.setText(strName);
            rb.setTextColor(colors);
            rb.setBackgroundResource(AppResources.DrawableBackgroundResources.btmbar_bg_selector);
            rb.setPadding(0, 15, 0, 10);
            // Each tab gets an equal share of the width, for example 1080 px over 4 entries gives
            // 270 px each. Skipped empty entries still count in the divisor.
            tabGroup.addView(rb, screenWidth / tradeMenuCount, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The listener is attached before the first button is checked, so the check below also
        // calls viewPager.setCurrentItem(0). That call happens before initViewPager has set the
        // adapter.
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        View v = tabGroup.getChildAt(0);
        if (v instanceof RadioButton) {
            ((RadioButton) v).setChecked(true);
        }
    }

    /**
     * Builds the four page fragments. Their order in fragments is the page order, so the button
     * with id i selects fragments.get(i).
     */
    private void initScreenSize() {
        OrderQqFragment orderQqFragment = new OrderQqFragment();
        BankYanTransferFragment bankTransferFragment = new BankYanTransferFragment();
        LockUnlockFragment lockUnLockFragment = new LockUnlockFragment();
        ExerciseFragment exerciseFragment = new ExerciseFragment();

        fragments.add(orderQqFragment);
        fragments.add(bankTransferFragment);
        fragments.add(lockUnLockFragment);
        fragments.add(exerciseFragment);
    }

    private void initViewPager() {
        // With four pages, a limit of 3 keeps every other page alive around the current one, so
        // all four fragments stay created while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}

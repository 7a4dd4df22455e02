/*
 * Switches between two contract lists, the user's own watchlist contracts and all contracts, with
 * two tab labels. initData creates both fragments and picks the first tab: the watchlist tab if
 * any stored watchlist entry has orderDirection 18 or 19, otherwise the all-contracts tab. Tab
 * clicks only set tabIndex and call initApp, which is the only place that restyles the tabs and
 * hides or shows fragments. lastTabIndex records which tab is on screen so a repeated tap does
 * nothing.
 */
package com.sellalia.gf.qlgfordre;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.gf.qlgfordre.fragment.QLGFChooseAllContractFragment;
import com.sellalia.gf.qlgfordre.fragment.QLGFChooseMineContractFragment;

import java.util.ArrayList;
import java.util.List;

public class QLGFChooseContractActivity extends BaseActivity {

    /**
     * Index 0 is tv_zx and index 1 is tv_all; these must stay in the same order as the fragments
     * list.
     */
    private TextView[] tabViews;
    private int tabIndex = 0;
    /**
     * -1 means no tab has been shown yet, so the first initApp call skips deselecting and hiding a
     * previous tab.
     */
    private int lastTabIndex = -1;
    private boolean hasOptionStock = false; // 自选股票是否有期权

    private List<Fragment> fragments;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.qlgf_activity_choose_contract);
    }

    @Override
    protected void initViews() {
        findViewById(ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabViews = new TextView[2];
        tabViews[0] = (TextView) findViewById(ViewIdResources.tv_zx);
        tabViews[0].setOnClickListener(tabClickListener);
        tabViews[1] = (TextView) findViewById(ViewIdResources.tv_all);
        tabViews[1].setOnClickListener(tabClickListener);
    }

    @Override
    protected void initData() {

        // Removes fragments restored after recreation before new instances are added, so old and
        // new copies do not overlap in fl_content.
        removeRestoredFragments(ViewIdResources.fl_content);
        fragments = new ArrayList<>();
        fragments.add(QLGFChooseMineContractFragment.newInstance());
        fragments.add(QLGFChooseAllContractFragment.newInstance());

        // 检查自选股列表是否有期权
        for (OrderStatusInfo info : app.mZxStockInfos) {
            // 18 and 19 are the same market values the watchlist fragment keeps when it filters
            // its list.
            if (info.orderDirection == 18 || info.orderDirection == 19) {
                hasOptionStock = true;
                break;
            }
        }
        if (hasOptionStock) { // 存在期权
            tabIndex = 0;
        } else { // 没有期权
            tabIndex = 1;
        }

        initApp();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == ViewIdResources.tv_zx) tabIndex = 0;
            else if (id == ViewIdResources.tv_all) tabIndex = 1;

            initApp();
        }
    };

    private void initApp() {

        // Guards against being called before initViews has built the tab array.
        if (tabViews == null) return;
        // Returns early on a tap on the tab already shown.
        if (lastTabIndex == tabIndex) return;

        // 改变按钮样式
        tabViews[tabIndex].setSelected(true);
        // The selected tab uses 20sp text and the one it replaces goes back to 16sp.
        tabViews[tabIndex].setTextSize(20);

        // 改变Fragment
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        if (lastTabIndex != -1) {
            tabViews[lastTabIndex].setSelected(false);
            tabViews[lastTabIndex].setTextSize(16);

            fragmentManager.hide(fragments.get(lastTabIndex));
        }


        // Each fragment is added on its first display only; later switches just hide and show it,
        // so it keeps its list and state.
        if (!fragments.get(tabIndex).isAdded()) {
            fragmentManager.add(ViewIdResources.fl_content, fragments.get(tabIndex));
        }

        fragmentManager.show(fragments.get(tabIndex)).commit();
        lastTabIndex = tabIndex;
    }

}

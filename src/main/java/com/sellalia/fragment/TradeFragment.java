/*
 * Hosts two child trade screens, options (tab 0) and stock (tab 1), and switches between them with
 * hide and show transactions on the child fragment manager. selectedTab is the requested tab and
 * shownTab the one on screen; switchTab acts only when they differ, so initData and
 * onHiddenChanged set shownTab to the opposite value to force a full switch. Tab taps change
 * selectedTab and call switchTab; login results change it and post handler message 987, whose
 * handling calls switchTab. switchTab does nothing until initView has set tabViews, and it needs
 * the children that initData creates.
 */
package com.sellalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.activity.LoginForGPActivity;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.activity.TradeActivity;

import java.util.ArrayList;
import java.util.List;

public class TradeFragment extends BaseFragment{

    /**
     * 0:期权 1:股票
     */
    public int selectedTab = 0;
    /**
     * Tab currently on screen; it and selectedTab index both tabViews and pageFragments.
     */
    private int shownTab = 0;
    private TextView[] tabViews;//TABVIEW

    private List<Fragment> pageFragments;
    private TradeOptionsFragment optionsFragment = null;
    private TradeStockFragment stockFragment = null;


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutResources.ql_fragment_trade, container, false);
    }

    @Override
    public void initView() {
        TextView back = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_back);
        // The back label also appears when hosted by TradeActivity, where it closes that activity.
        if (app.getIsOpenSdk() || getActivity() instanceof TradeActivity) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            back.setVisibility(View.GONE);
        }
        tabViews = new TextView[2];
        tabViews[0] = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_options);
        tabViews[0].setOnClickListener(tabClickListener);
        tabViews[1] = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_stock);
        tabViews[1].setOnClickListener(tabClickListener);
        // With HaveStock/isHave set to 1, the stock tab and its separator are hidden.
        if (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 1) {
            rootView.findViewById(AppResources.ViewIdResources.iv_separate).setVisibility(View.GONE);
            tabViews[1].setVisibility(View.GONE);
        }
        //刷新按钮
        rootView.findViewById(AppResources.ViewIdResources.iv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh asks the selected child to requery only when that tab's login flag is
                // set; before initData both children are null and nothing happens.
                if (selectedTab == 0 && optionsFragment != null) {
                    if (app.isTradeLogin) {
                        optionsFragment.queryAccount(true);
                    }
                } else if (selectedTab == 1 && stockFragment != null) {
                    if (app.isGpLogin) {
                        stockFragment.sendPositionQuery(true);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        pageFragments = new ArrayList<>();

        optionsFragment = new TradeOptionsFragment();
        pageFragments.add(optionsFragment);
        stockFragment = new TradeStockFragment();
        pageFragments.add(stockFragment);

        // Setting shownTab to the other tab makes switchTab see a difference and run the first
        // transaction.
        shownTab = (selectedTab == 0) ? 1 : 0;
        switchTab();
    }

    @Override
    public void handleMessage2(Message msg) {
        switch(msg.what) {
            // 987 is posted by onActivityResult after a login screen returns.
            case 987:
                switchTab();
                break;
        }
    }

    /**
     * 选项卡点击事件监听
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == AppResources.ViewIdResources.tv_options) {
                // Each tab requires its login: options needs isTradeLogin or isQQLogined, stock
                // needs isGpLogin. Otherwise the matching login screen starts for a result (origin
                // codes 12 and 10) and the tab stays unchanged.
                if (!app.isTradeLogin && !app.isQQLogined) {
                    Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                    intent.putExtra("from_which_page", 12);
                    startActivityForResult(intent, 1);
                    return;
                } else {
                    selectedTab = 0;
                }
            } else if (id == AppResources.ViewIdResources.tv_stock) {
                if (!app.isGpLogin) {
                    Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                    intent.putExtra("from_which_page", 10);
                    startActivityForResult(intent, 1);
                    return;
                } else {
                    selectedTab = 1;
                }
            }
            switchTab();
        }
    };

    public void switchTab() {
        // tabViews is null until initView runs, so earlier calls do nothing.
        if (tabViews == null) {
            return;
        }
        if (shownTab != selectedTab) {
            tabViews[selectedTab].setSelected(true);
            tabViews[selectedTab].setTextSize(20);
            tabViews[shownTab].setSelected(false);
            tabViews[shownTab].setTextSize(16);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // The shown child is hidden, and the selected one is added into fl_content on first
            // use only, then shown; commitAllowingStateLoss lets this run even after state has
            // been saved, such as from a delayed message.
            ft.hide(pageFragments.get(shownTab));
            if (!pageFragments.get(selectedTab).isAdded()) {
                ft.add(AppResources.ViewIdResources.fl_content, pageFragments.get(selectedTab));
            }
            ft.show(pageFragments.get(selectedTab)).commitAllowingStateLoss();

            shownTab = selectedTab;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Guards against calls before initData has created both children.
        if (pageFragments == null) {
            return;
        }
        if (pageFragments.size() != 2) {
            return;
        }
        if (hidden) {
            // On hide, each child is hidden in its own transaction.
            for (Fragment fragment : pageFragments) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.hide(fragment);
                ft.commit();
            }
        } else {
            // On show, shownTab is flipped so switchTab redoes the tab highlight and shows the
            // selected child again.
            shownTab = (selectedTab == 0) ? 1 : 0;
            switchTab();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 988 selects the stock tab and 986 the options tab; the switch itself runs later
        // through message 987. Other result codes are ignored and the request code is not checked.
        if (resultCode == 988) {
            selectedTab = 1;
            handler.sendEmptyMessage(987);
        } else if (resultCode == 986) {
            selectedTab = 0;
            handler.sendEmptyMessage(987);
        }
    }
}

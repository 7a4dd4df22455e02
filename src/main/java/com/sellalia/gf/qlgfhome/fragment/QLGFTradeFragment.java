/*
 * Hosts two child fragments, options trading and stock trading, behind two tab headers, and swaps
 * them by hiding and showing them in the child fragment manager. currentTab names the tab wanted
 * and lastTab the tab shown, and switchTab acts only when they differ. A tab click first requires
 * the matching login and otherwise opens a login activity. The login result codes 988 and 986 set
 * currentTab and send message 987, whose handler calls switchTab. The refresh icon triggers the
 * query of the visible child fragment, and only when its login is active.
 */
package com.sellalia.gf.qlgfhome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.LoginForGPActivity;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.activity.TradeActivity;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.fragment.TradeStockFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:综合交易, 页面
 */
public class QLGFTradeFragment extends BaseFragment {

    private TextView[] tabViews;
    private List<Fragment> fragments;
    /**
     * This index is used for both tabViews and fragments, so it must stay 0 or 1.
     */
    public int currentTab = 0;    //当前page位置  0:期权  1:股票
    /**
     * initData and onHiddenChanged set this to the other index, which forces switchTab past its
     * equality check.
     */
    private int lastTab = 0;        //上次page位置
    private QLGFTradeOptionsFragment optionsFragment = null;
    private TradeStockFragment stockFragment = null;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.ql_fragment_trade, container, false);
    }

    @Override
    public void initView() {
        TextView backView = (TextView) rootView.findViewById(ViewIdResources.tv_back);
        // The back button is shown in open SDK mode or when hosted in TradeActivity, and it
        // finishes the host activity.
        if (!app.getIsOpenSdk() && !(getActivity() instanceof TradeActivity)) {   //不是open sdk 且不在TradeActivity中
            backView.setVisibility(View.GONE);
        } else {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        tabViews = new TextView[2];
        tabViews[0] = (TextView) rootView.findViewById(ViewIdResources.tv_options);
        tabViews[0].setOnClickListener(tabClickListener);
        tabViews[1] = (TextView) rootView.findViewById(ViewIdResources.tv_stock);
        tabViews[1].setOnClickListener(tabClickListener);
        if (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 1) {   //1没有股票交易功能
            rootView.findViewById(ViewIdResources.iv_separate).setVisibility(View.GONE);
            tabViews[1].setVisibility(View.GONE);
        }
        rootView.findViewById(ViewIdResources.iv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh acts only on the tab that is shown, and only when that tab's login flag
                // is set.
                if (currentTab == 0 && optionsFragment != null) {
                    if (app.isTradeLogin) {
                        optionsFragment.requestAccountInfo(true);
                    }
                } else if (currentTab == 1 && stockFragment != null) {
                    if (app.isGpLogin) {
                        stockFragment.sendPositionQuery(true);
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        fragments = new ArrayList<>();
        optionsFragment = new QLGFTradeOptionsFragment();
        fragments.add(optionsFragment);
        stockFragment = new TradeStockFragment();
        fragments.add(stockFragment);
        // For example, with currentTab 0, lastTab becomes 1, so the first switchTab hides the
        // stock fragment and adds and shows the options fragment.
        lastTab = currentTab == 0 ? 1 : 0;
        switchTab();
    }

    @Override
    public void handleMessage2(Message msg) {
        switch (msg.what) {
            case 987:
                switchTab();
                break;
        }
    }

    private void switchTab() {
        // This does nothing before initView has built tabViews, or when the requested tab is
        // already shown.
        if (tabViews != null && lastTab != currentTab) {
            tabViews[currentTab].setSelected(true);
            tabViews[currentTab].setTextSize(20);
            tabViews[lastTab].setSelected(false);
            tabViews[lastTab].setTextSize(16);
            // Hides the old child and adds the new one to fl_content only on its first display,
            // then shows it. commitAllowingStateLoss lets the switch commit even after state has
            // been saved.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(fragments.get(lastTab));
            if (!fragments.get(currentTab).isAdded()) {
                transaction.add(ViewIdResources.fl_content, fragments.get(currentTab));
            }
            transaction.show(fragments.get(currentTab)).commitAllowingStateLoss();
            lastTab = currentTab;
        }
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without the matching login, a login activity opens with request code 1 and a page
            // marker, and the tab stays as it is until a result arrives.
            int id = v.getId();
            if (id == ViewIdResources.tv_options) {
                if (!app.isTradeLogin) {
                    Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                    intent.putExtra("from_which_page", 12);
                    startActivityForResult(intent, 1);
                    return;
                }
                currentTab = 0;
            } else if (id == ViewIdResources.tv_stock) {
                if (!app.isGpLogin) {
                    Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                    intent.putExtra("from_which_page", 10);
                    startActivityForResult(intent, 1);
                    return;
                }
                currentTab = 1;
            }
            switchTab();
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When hidden, each child is hidden in its own commit. When shown again, lastTab is
        // flipped so that the current tab is shown once more.
        if (fragments != null && fragments.size() == 2) {
            if (hidden) {
                for (Fragment fragment : fragments) {
                    getChildFragmentManager().beginTransaction().hide(fragment).commit();
                }
            } else {
                lastTab = currentTab == 0 ? 1 : 0;
                switchTab();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. The tab switch runs when the handler delivers 987 to
        // handleMessage2.
        if (resultCode == 988) {
            currentTab = 1;
            handler.sendEmptyMessage(987);
        } else if (resultCode == 986) {
            currentTab = 0;
            handler.sendEmptyMessage(987);
        }
    }

}

/*
 * Two-tab screen for picking a contract from either the tv_zx list or the tv_all list. Both tabs
 * share one container, and switchTab shows one fragment while hiding the other. The screen opens
 * on the first tab when app.mZxStockInfos has an entry with orderDirection 18 or 19, and on the
 * second tab otherwise.
 */
package com.sellalia.activity;

import static com.sellalia.AppResources.LayoutResources.ql_activity_choose_contract;
import static com.sellalia.AppResources.ViewIdResources.fl_content;
import static com.sellalia.AppResources.ViewIdResources.tv_all;
import static com.sellalia.AppResources.ViewIdResources.tv_back;
import static com.sellalia.AppResources.ViewIdResources.tv_zx;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.fragment.ChooseAllContractFragment;
import com.sellalia.fragment.ChooseMineContractFragment;

import java.util.ArrayList;
import java.util.List;

public class ChooseContractActivity extends BaseActivity {

	/**
	 * Index into both tabViews and fragments: 0 is tv_zx and 1 is tv_all.
	 */
	private int selectedIndex = 0;// tab选中项
	/**
	 * Stays -1 until the first switchTab, so nothing is hidden on the first call.
	 */
	private int lastIndex = -1;// 上一次选中的tab
	private TextView[] tabViews;// tab项
	private List<Fragment> fragments;
	private boolean hasOptionStock = false;

	@Override
	protected void initLayout(Bundle savedInstanceState) {
		setContentView(ql_activity_choose_contract);
	}

	@Override
	protected void initViews() {
		findViewById(tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Back returns result code 988 instead of the default cancel.
				setResult(988);
				finish();
			}
		});
		tabViews = new TextView[2];
		tabViews[0] = (TextView) findViewById(tv_zx);
		// tabClickListener is a field initializer, so it already exists when initViews runs.
		tabViews[0].setOnClickListener(tabClickListener);
		tabViews[1] = (TextView) findViewById(tv_all);
		tabViews[1].setOnClickListener(tabClickListener);
	}

	@Override
	protected void initData() {
		// Clears fragments restored after recreation before fresh instances are made, so the
		// container never holds two copies.
		removeRestoredFragments(fl_content);
		fragments = new ArrayList<Fragment>();
		fragments.add(ChooseMineContractFragment.newInstance());
		fragments.add(ChooseAllContractFragment.newInstance());

		for (OrderStatusInfo orderStatus : app.mZxStockInfos) {
			if (orderStatus.orderDirection == 18 || orderStatus.orderDirection == 19) {
				hasOptionStock = true;
				break;
			}
		}
		if (hasOptionStock) {
			selectedIndex = 0;
		} else {
			selectedIndex = 1;
		}
		switchTab();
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
			if (id == tv_zx) {
				// 自选
				selectedIndex = 0;
			} else if (id == tv_all) {
				// 所有
				selectedIndex = 1;
			}
			switchTab();
		}
	};

	private void switchTab() {
		if (null == tabViews) {
			// 还没加载完成
			return;
		}
		if (lastIndex == selectedIndex) {
			return;
		}
		// Worked case: the first call with selectedIndex 1 adds and shows fragment 1. A later tap
		// on tv_zx hides fragment 1, adds fragment 0 once and shows it, and tapping the current
		// tab returns early above.
		tabViews[selectedIndex].setSelected(true);
		tabViews[selectedIndex].setTextSize(20);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (lastIndex != -1) {
			tabViews[lastIndex].setSelected(false);
			tabViews[lastIndex].setTextSize(16);
			transaction.hide(fragments.get(lastIndex));// 隐藏掉上一个
		}

		// A fragment is added only the first time; later switches just hide and show it, so each
		// tab's fragment stays alive.
		if (!fragments.get(selectedIndex).isAdded()) {
			transaction.add(fl_content, fragments.get(selectedIndex));
		}
		transaction.show(fragments.get(selectedIndex)).commit();// 显示目标tab
		lastIndex = selectedIndex;

	}
}

/*
 * Builds the "more" screen's menu at runtime from trade configuration. initData sets the title,
 * loadMenu reads a pipe-separated menu string into menuList, and buildMenu inflates one row per
 * entry into llContent. A tap on a row opens an activity chosen by matching the row's label text.
 * A back button appears only when the app runs as an SDK.
 */
package com.sellalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.EducationActivity;
import com.sellalia.activity.HybjActivity;
import com.sellalia.activity.ImportantNoticeActivity;
import com.sellalia.activity.SettingActivity;
import com.sellalia.activity.ShareActivity;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;

public class MoreFragment extends BaseFragment {

	private TextView tvTitle;
	private TextView tvBack;
	private LinearLayout llContent;

	/**
	 * Fetched from the app on the first loadMenu call and reused after that.
	 */
	private IniFileReader tradeCfg = null;

	private ArrayList<String> menuList;

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutResources.ql_fragment_more, container, false);
	}

	@Override
	public void initView() {
		this.tvTitle = (TextView) rootView.findViewById(ViewIdResources.tv_title);
		this.tvBack = (TextView) rootView.findViewById(ViewIdResources.tv_back);
		this.llContent = (LinearLayout) rootView.findViewById(ViewIdResources.ll_content);

		initBackButton();
	}

	/**
	 * In SDK mode the back button finishes the host activity; otherwise it is hidden.
	 */
	private void initBackButton() {
		if(app.getIsOpenSdk()) {
			this.tvBack.setVisibility(View.VISIBLE);
			this.tvBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getActivity().finish();
				}
			});
		}else {
			this.tvBack.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		this.tvTitle.setText("更多");
		loadMenu();
		buildMenu();

	}

	/**
	 * Reads the 更多菜单 key of the login section, splits it on '|' and keeps the comma-separated
	 * field at index 1 of each entry, so "a,b|c,d" yields two names. Java's split always returns
	 * at least one element, so the length check never skips the loop, and an empty setting still
	 * produces one entry.
	 */
	private void loadMenu() {
		if(tradeCfg == null) {
			tradeCfg = this.app.getTradeCfg();
		}
		menuList = new ArrayList<String>();
		String menuString = tradeCfg.getValue("login", "更多菜单", "");
		String[] menuArray = menuString.split("\\|");

		if(menuArray.length>0) {
			for(String item:menuArray) {
				String menuName = QuoteFormatUtils.extractField(item, 1, ',');
				menuList.add(menuName);
			}
		}
	}

	private void buildMenu() {
		if(menuList == null || menuList.size()< 1) {
			return;
		}

		// i serves as the row's view id and also marks the last row, whose divider is hidden.
		int i=0;
		for(String item : menuList) {
			View menuItem = LayoutInflater.from(context).inflate(LayoutResources.ql_item_setting,
					new LinearLayout(context), false);
			menuItem.setId(i);
			if(i==menuList.size()-1) {
				menuItem.findViewById(ViewIdResources.divide).setVisibility(View.GONE);
			}

			TextView tvName = (TextView) menuItem.findViewById(ViewIdResources.tv_name);
			tvName.setText(item);

			View rlItem = (View) menuItem.findViewById(ViewIdResources.rl_item);
			rlItem.setOnClickListener(new MenuClickListener(item));

			llContent.addView(menuItem);

			i++;
		}
	}

	@Override
	public void handleMessage2(Message msg){
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Chooses the activity by substring match on the label, checked in order so the first match
	 * wins; a label that matches none of the cases does nothing.
	 */
	class MenuClickListener implements View.OnClickListener {

		final String menuName;

		public MenuClickListener(String menuName) {
			this.menuName = menuName;
		}

		@Override
		public void onClick(View view) {
			if(menuName.contains("投资者教育")) {
				startActivity(new Intent(getActivity(), EducationActivity.class));
			}else if(menuName.contains("合约筛选")) {
				startActivity(new Intent(getActivity(), HybjActivity.class));
			}else if(menuName.contains("重要通告")) {
				startActivity(new Intent(getActivity(), ImportantNoticeActivity.class));
			}else if(menuName.contains("二维码分享")) {
				startActivity(new Intent(getActivity(), ShareActivity.class));
			}else if(menuName.contains("设置")) {
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}

		}
	}
}

/*
 * Shows a screen titled 策略交易 from its layout, adds a back button in SDK mode, and does nothing
 * with incoming messages.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;

public class PolicySelectFragment extends BaseFragment {

	private TextView tvTitle;


	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutResources.ql_fragment_policy_select, container, false);
	}

	@Override
	public void initView() {
		this.tvTitle = (TextView) rootView.findViewById(ViewIdResources.tv_title);
		TextView tvBack = (TextView) rootView.findViewById(ViewIdResources.tv_back);

		// The back button finishes the host activity and is shown only when the app runs as an
		// SDK; otherwise it is hidden.
		if(app.getIsOpenSdk()) {
			tvBack.setVisibility(View.VISIBLE);

			tvBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					getActivity().finish();
				}
			});
		}else {
			tvBack.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		this.tvTitle.setText("策略交易");

	}


	/**
	 * Messages are ignored, since this screen sends no requests.
	 */
	@Override
	public void handleMessage2(Message msg){
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
}

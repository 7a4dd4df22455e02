/*
 * Shows a fixed about page on the skin-aware activity base. It sets the title text and closes the
 * screen when the back text is tapped.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.seldato.skin.manager.base.SkinBaseActivity;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;

public class AboutUsActivity extends SkinBaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.ql_activity_about_us);

		initViews();
	}

	private void initViews() {
		/**
		 * 标题
		 */
		TextView titleTv = (TextView) findViewById(ViewIdResources.tv_title);
		titleTv.setText("关于我们");
		TextView backTv = (TextView) findViewById(ViewIdResources.tv_back);
		backTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the back view registers this listener, so any click here ends the activity.
		this.finish();
	}
}

/*
 * Runs the QLDataLoad startup load behind a splash layout and reacts to the outcome. On success it
 * opens the SDK home page and closes itself. On a signature failure it shows a dialog that cannot
 * be dismissed, whose confirm button exits the app. On a load failure it offers a choice between
 * retrying and exiting.
 */
package com.calririx.sdk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.qianlongqqb.gf.test.R;
import com.sellalia.app.IClickCallBack;
import com.sellalia.app.OnDataLoadFinishListener;
import com.sellalia.app.QLDataLoad;
import com.sellalia.app.QlMobileApp;

public class SplashActivity extends FragmentActivity {
	private QLDataLoad dataLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		dataLoader = QLDataLoad.getInstance(SplashActivity.this);
		// The listener is registered before the init() call at the end of onCreate, so the
		// callbacks are in place when loading starts.
		dataLoader.setOnDataLoadFinishListener(new OnDataLoadFinishListener() {
			@Override
			public void onLoadFinish() {
				dataLoader.EntrySdkHomePage();
				finish();
			}

			@Override
			public void onSignFail() {
				dataLoader.DialogShow("签名与官方不一致,请卸载重装!", "", true);
				dataLoader.dialogUtils.setBtnYesTitle("确定");
				// Cancel and outside touches are both disabled, so this dialog can only be left
				// through the confirm button, which exits.
				dataLoader.dialogUtils.setCanceledOnTouchOutside(false);
				dataLoader.dialogUtils.setCancelable(false);
				dataLoader.dialogUtils.setonClick(new IClickCallBack() {
					@Override
					public void onClickOk() {
						QlMobileApp.getInstance().ExitApp();
					}
					@Override
					public void onClickCancel() {
					}
				});
			}

			@Override
			public void onLoadFail(int code, String msg) {
				dataLoader.DialogShow("温馨提示", msg, false);
				dataLoader.dialogUtils.setBtnYesTitle("重连");
				dataLoader.dialogUtils.setBtnCancelTitle("退出");
				dataLoader.dialogUtils.setonClick(new IClickCallBack() {
					@Override
					public void onClickOk() {
						// A retry calls init() again on the same loader, so the listener set above
						// also handles the new attempt.
						dataLoader.init();
					}
					@Override
					public void onClickCancel() {
						QlMobileApp.getInstance().ExitApp();
					}
				});
			}
		});
		dataLoader.init();
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity, and then ExitApp is called, just as the exit buttons in
		// the failure dialogs do.
		super.onBackPressed();
		QlMobileApp.getInstance().ExitApp();
	}
}

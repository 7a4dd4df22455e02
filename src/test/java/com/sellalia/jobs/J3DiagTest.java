package com.sellalia.jobs;

import com.sellalia.app.QlMobileApp;
import com.sellalia.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class J3DiagTest {
	@Test
	public void diag() throws Exception {
		ShadowLog.stream = System.out;
		AppDriver app = new AppDriver();
		QlMobileApp.getInstance().IsPrintLog(true);
		try {
			app.launch();
			app.pump(4000);
			System.out.println("J3> " + app.screen());
			app.tap("交易");
			app.pump(1000);
			System.out.println("J3> " + app.screen());
			org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
			app.click("btn_toast_ok");
			app.type("et_user", "10880001");
			app.type("et_pwd", "123456");
			app.click("btn_login_trade");
			app.pump(4000);
			System.out.println("J3> toast " + ShadowToast.getTextOfLatestToast());
			System.out.println("J3> " + app.screen());
			for (String st : new String[] {"click tv_order", "wait 2", "click tbt_search", "wait 3", "item listview 0", "wait 3", "click bt_buy", "wait 1", "click btn_toast_ok", "wait 1", "click btn_confirm", "wait 3", "tap 委托", "wait 2", "tap 撤单", "wait 2", "click tv_all", "click btn_toast_ok", "wait 3", "tap 委托", "wait 2", "tap 银衍转账", "wait 3"}) {
				System.out.println("J3> " + st);
				try { app.step(st); } catch (Exception e) { e.printStackTrace(System.out); }
				System.out.println("J3> " + app.screen());
			}
		} finally {
			app.close();
		}
	}
}

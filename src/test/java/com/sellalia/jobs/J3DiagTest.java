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
			app.type("et_user", "10880001");
			app.type("et_pwd", "123456");
			app.click("btn_login_trade");
			app.pump(4000);
			System.out.println("J3> toast " + ShadowToast.getTextOfLatestToast());
			System.out.println("J3> " + app.screen());
		} finally {
			app.close();
		}
	}
}

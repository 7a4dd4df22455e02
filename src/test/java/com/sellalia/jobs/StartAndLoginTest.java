package com.sellalia.jobs;

import com.sellalia.app.QlMobileApp;
import com.sellalia.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		AppDriver app = new AppDriver();
		QlMobileApp.getInstance().IsPrintLog(true);
		try {
			app.launch();
			app.pump(3000);
			System.out.println(app.screen());
		} finally {
			app.close();
		}
	}
}

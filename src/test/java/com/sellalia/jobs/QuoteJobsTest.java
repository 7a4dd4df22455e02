package com.sellalia.jobs;

import com.sellalia.app.QlMobileApp;
import com.sellalia.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class QuoteJobsTest {
	@Test
	public void debug() throws Exception {
		ShadowLog.stream = System.out;
		AppDriver app = new AppDriver();
		QlMobileApp.getInstance().IsPrintLog(true);
		try {
			app.launch();
			for (int i = 0; i < 5; i++) {
				app.pump(1000);
				System.out.println(app.screen());
			}
		} finally {
			app.close();
		}
	}
}

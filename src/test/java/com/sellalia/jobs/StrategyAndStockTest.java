package com.sellalia.jobs;

import android.content.Intent;

import com.sellalia.activity.QLPolicySelectActivity;
import com.sellalia.activity.QLPolicyTradeActivity;
import com.sellalia.app.QlMobileApp;
import com.sellalia.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StrategyAndStockTest {
	@Test
	public void explore() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.launch();
			app.pump(2000);
			app.step("click btn_toast_ok");
			Intent i = new Intent(RuntimeEnvironment.getApplication(), QLPolicySelectActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			RuntimeEnvironment.getApplication().startActivity(i);
			app.pump(1500);
			System.out.println(app.screen());
			for (String s : new String[] {"tap 买入认购", "wait 3", "click iv_left", "wait 1"}) {
				System.out.println("> " + s);
				try { app.step(s); } catch (Exception e) { System.out.println("STEPFAIL " + e); }
				System.out.println(app.screen().replaceAll("(?m)^  : .*\n", ""));
			}
		} finally {
			app.close();
		}
	}
}

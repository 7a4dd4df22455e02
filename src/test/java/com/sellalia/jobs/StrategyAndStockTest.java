/*
 * Checks that the strategy list opens and that tapping 买入认购 in it opens the strategy trade screen
 * titled with that name. The driver is launched, the main screen is awaited and its prompt
 * dismissed, and then the list is started directly from the application context. close in the
 * finally block releases the driver even when an assertion fails.
 */
package com.sellalia.jobs;

import android.content.Intent;

import com.sellalia.activity.QLPolicySelectActivity;
import com.sellalia.activity.QLPolicyTradeActivity;
import com.sellalia.gf.qlgfhome.activity.QLGFMainActivity;
import com.sellalia.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StrategyAndStockTest {

	/** Job 20: the strategy list from trade.cfg [policy]; a strategy opens its trade screen under its name. */
	@Test
	public void strategyListOpensTheChosenStrategy() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.launch();
			app.waitFor(QLGFMainActivity.class, 30000);
			app.step("click btn_toast_ok");
			// as SyFragment's 策略交易 entry opens it
			Intent i = new Intent(RuntimeEnvironment.getApplication(), QLPolicySelectActivity.class);
			// NEW_TASK is required because the intent is started from the application context
			// rather than from an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			RuntimeEnvironment.getApplication().startActivity(i);
			app.pump(1500);
			assertTrue(app.screen(), app.screen().contains("btn_red: 买入认购"));
			app.step("tap 买入认购");
			assertTrue(app.current() instanceof QLPolicyTradeActivity);
			assertEquals("买入认购", app.text("tv_title"));
		} finally {
			app.close();
		}
	}
}

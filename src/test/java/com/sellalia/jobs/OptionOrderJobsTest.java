/*
 * Robolectric tests that start each case at the home and log in to the option account through
 * loginOption before each test. Each case opens a trade or funds screen and waits for the server's
 * data. It then compares the shown texts, or the latest toast, with strings or figures taken from
 * the server's Market account 10880001.
 */
package com.sellalia.jobs;

import com.sellalia.activity.MoneyInfoActivity;
import com.sellalia.host.AppDriver;
import com.sellalia.qqtrade.activity.TradeQqActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.widget.AdapterView;
import android.widget.TextView;

import standin.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Option-account jobs 13-16, each from the app's start, logged in to the stand-in's option account. */
@RunWith(RobolectricTestRunner.class)
public class OptionOrderJobsTest extends JobTestBase {

	@Before
	public void login() throws Exception {
		app = new AppDriver();
		app.home();
		app.loginOption();
	}

	/** Job 13: a chosen contract with a quantity of 0 is refused with the code's message. */
	@Test
	public void orderWithZeroQuantityIsRefused() {
		app.click("tv_order");
		app.waitFor(TradeQqActivity.class, 3000);
		app.pump(1000);
		app.click("tbt_search");
		// rows returns 0 until the list exists, so this condition stays false until then.
		app.until(() -> rows("listview") > 0, 15000);
		app.item("listview", 0);
		app.until(() -> app.screen().contains("  tv_contract: "), 15000);
		// After this check, the quantity is set straight to "0", replacing whatever the screen
		// filled in.
		assertTrue(app.text("tv_contract").length() > 0);
		((TextView) app.view("et_hand")).setText("0");
		app.click("ll_order1"); // 买开, the default style's key
		// The refusal is read from Robolectric's latest toast text.
		assertEquals("手数为0", ShadowToast.getTextOfLatestToast());
	}

	/** Job 15: the funds summary shows the stand-in account's funds. */
	@Test
	public void fundsSummaryShowsAccountFunds() {
		app.click("llyt_click_details");
		app.waitFor(MoneyInfoActivity.class, 3000);
		// 总资产: cash, margin and the positions' value at the stand-in's prices of the day
		Market m = app.server.getMarket();
		// Equity as the server computes it for the account, two decimals.
		String equity = String.format("%.2f", m.equity(m.accounts.get("10880001")));
		app.until(() -> app.screen().contains(equity), 15000);
		assertTrue(app.screen(), app.screen().contains(equity));
	}

	/** Job 16: the transfer page shows the account's bank and the transferable amount. */
	@Test
	public void transferPageShowsBankAndTransferable() {
		app.click("tv_order");
		app.waitFor(TradeQqActivity.class, 3000);
		app.tap("银衍转账");
		app.until(() -> app.text("tv_beak_yh").length() > 0 && app.text("et_beak_kzczj").length() > 0, 15000);
		assertEquals("模拟银行", app.text("tv_beak_yh"));
		Market.Account a = app.server.getMarket().accounts.get("10880001");
		// The transferable amount is cash minus frozen, two decimals; cash 1000.5 and frozen 200
		// give "800.50".
		assertEquals(String.format("%.2f", a.cash - a.frozen), app.text("et_beak_kzczj"));
	}

	/** The rows of a list on screen, 0 while it is not shown yet. */
	private int rows(String list) {
		// Any RuntimeException from view() or from the cast counts as the list not shown yet, and
		// the method returns 0.
		try {
			return ((AdapterView<?>) app.view(list)).getAdapter().getCount();
		} catch (RuntimeException notShownYet) {
			return 0;
		}
	}
}

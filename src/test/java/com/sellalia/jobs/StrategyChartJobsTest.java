/*
 * Covers the single-leg strategy chart reached from the strategy list, and the strike column that
 * QuoteFormatUtils builds from an option chain. openStrategyList logs into option trading with
 * from_which_page=19 and then expects the strategy list to follow. The chart test taps a strategy,
 * waits for the T-board rows and picks the first call. It then compares the chart's break-even and
 * largest loss with values worked out from the leg's strike, decimals and unit and from the
 * market's last price. The strike test builds its chain by hand and needs no running app.
 */
package com.sellalia.jobs;

import com.sellalia.activity.QLPolicySelectActivity;
import com.sellalia.activity.QLPolicyTradeActivity;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.StockInfo;
import com.sellalia.gf.qlgfhome.activity.QLGFMainActivity;
import com.sellalia.host.AppDriver;
import com.sellalia.policy.PolicyOneLegView;
import com.sellalia.utils.QuoteFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 20: a strategy picked from the strategy list, its leg picked on its T-board, its payoff at expiry shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp") // tall enough for the chart above the T-board rows
public class StrategyChartJobsTest extends JobTestBase {

	/**
	 * Passes each textual command to the driver's step, in order.
	 */
	private void run(String... steps) {
		for (String s : steps) {
			app.step(s);
		}
	}

	/** As the older home's 策略交易 entry opens it: option login first (from_which_page 19), then the strategy list. */
	private void openStrategyList() throws Exception {
		// Assigns the inherited app field, so that hasRows and the test body use this driver.
		app = new AppDriver();
		app.launch();
		app.waitFor(QLGFMainActivity.class, 30000);
		app.pump(1000);
		run("click btn_toast_ok",
				"open com.sellalia.activity.LoginForQQActivity from_which_page=19",
				"type et_user 10880001", "type et_pwd 123456", "click btn_login_trade");
		assertTrue(app.until(() -> app.current() instanceof QLPolicySelectActivity, 15000));
	}

	/**
	 * Renders an integer with implied decimals as plain text; for example, scaled(30700, 4) gives
	 * 3.0700.
	 */
	private static String scaled(long value, int digits) {
		return BigDecimal.valueOf(value, digits).toPlainString();
	}

	/** Job 20: 买入认购 on the lowest strike at its 卖价: break-even = strike + premium paid, loss at most the premium × unit. */
	@Test
	public void boughtCallShowsBreakEvenAndMostLoss() throws Exception {
		openStrategyList();
		run("tap 买入认购");
		assertTrue(app.current() instanceof QLPolicyTradeActivity);
		// The rows may arrive after the screen opens, so the test waits until lv_mid has children
		// before clicking one.
		assertTrue(app.until(this::hasRows, 10000));
		// Picks the first row's left cell, which the assertion below requires to be a call with a
		// positive price.
		run("click iv_left 0");
		PolicyOneLegView chart = (PolicyOneLegView) app.view("oneLegView");
		StockInfo leg = chart.getStock();
		assertTrue(app.screen(), leg != null && leg.optionType == 0 && chart.getPrice() > 0);
		assertEquals(leg.name, app.text("tv_stockName"));
		// the premium bought at is the call's 卖价: the stand-in's last price plus one tick
		standin.Market.Inst o = app.server.getMarket().find(leg.code);
		// One tick is 10^-dec, for example 0.0001 with 4 decimals; it is added to the market's
		// last price before the market's own scaling.
		assertEquals(standin.Market.scaled(o.last + Math.pow(10, -o.dec), o.dec), chart.getPrice());
		// The break-even of a bought call is strike plus premium, both integers at the leg's
		// decimals; for example, 30000 + 1500 is shown as 3.1500.
		assertEquals(scaled(leg.strikePrice + chart.getPrice(), leg.decimals), app.text("tv_ykph1"));
		// The largest loss is premium × contract unit at the leg's decimals, shown with two places
		// and a minus sign; for example, 1500 × 10000 at 4 decimals gives -1500.00.
		assertEquals("-" + new BigDecimal(scaled((long) chart.getPrice() * leg.contractUnit, leg.decimals)).setScale(2),
				app.text("tv_bigLoss"));
	}

	/**
	 * The strike column of a strategy's T-board: one row per strike (the call's), aligned with the
	 * call and put rows, and the strike nearest the underlying's price the chain carries marked.
	 */
	@Test
	public void strikeColumnHasOneRowPerStrikeAndMarksTheNearestToTheUnderlying() {
		CopyOnWriteArrayList<StockInfo> chain = new CopyOnWriteArrayList<>();
		// Five strikes from 2.9000 to 3.1000 in steps of 0.0500, each with a call and a put, make
		// ten chain entries.
		for (int strike = 29000; strike <= 31000; strike += 500) {
			for (int type = 0; type <= 1; type++) { // call, then put, as the chain comes
				StockInfo s = new StockInfo();
				s.optionType = type;
				s.strikePrice = strike;
				s.decimals = 4;
				s.tag22Char2 = 'M';
				// 3.012 is 0.012 from the 3.0000 strike and 0.038 from 3.0500, so 3.0000 is the
				// strike expected to be marked.
				s.underlyingPrice = 3.012f;
				chain.add(s);
			}
		}
		List<CellValue> cells = QuoteFormatUtils.buildTickItems(RuntimeEnvironment.getApplication(), chain);
		// The ten entries collapse to five cells, one per strike.
		assertEquals(5, cells.size());
		StringBuilder marked = new StringBuilder();
		for (CellValue c : cells) {
			// Marked cells are wrapped in brackets, so one string check covers both the order and
			// the selection.
			marked.append(c.selected ? "[" + c.displayText + "]" : c.displayText).append(' ');
		}
		assertEquals("2.9000 2.9500 [3.0000] 3.0500 3.1000 ", marked.toString());
	}

	private boolean hasRows() {
		// getChildCount counts only the row views currently attached, so it stays zero until the
		// adapter has rows to show.
		android.widget.ListView mid = (android.widget.ListView) app.view("lv_mid");
		return mid.getChildCount() > 0;
	}
}

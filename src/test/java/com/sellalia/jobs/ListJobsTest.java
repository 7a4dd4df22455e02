/*
 * Robolectric tests that start the app at its home through AppDriver, then walk the quote list,
 * the contract filter and the watch list. Each test compares what is shown with values computed
 * from the server's Market. The Market is read before home() so that expected names, codes and
 * prices come from the same instrument objects the server quotes. Besides the rendered screen
 * text, the checks read what the app saved through spUtils under "hyinfo" and "zx_data".
 */
package com.sellalia.jobs;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.sellalia.activity.HybjFiledManageActivity;
import com.sellalia.activity.HybjFilterActivity;
import com.sellalia.activity.ManageZxActivity;
import com.sellalia.activity.QQBDActivity;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.activity.TxbjActivity;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.gf.qlgfhome.activity.QLGFMainActivity;
import com.sellalia.gf.qlgfsub.QLGFSubMainActivity;
import com.sellalia.host.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** List jobs run from the app's start against the stand-in: the option quote list, the contract filter and the watch list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ListJobsTest extends JobTestBase {
	/**
	 * Set in start() from the driver's server. Tests take their expected strings from its
	 * instruments, options and expiries.
	 */
	private Market market;

	@Before
	public void start() throws Exception {
		// The driver goes into the base class's field before home() runs, so closeApp still closes
		// it if home() throws.
		app = new AppDriver();
		market = app.server.getMarket();
		app.home();
	}

	/**
	 * Job 8: the older home's 行情报价 lists each underlying of the cfg's [exp] with its price, change and
	 * change in percent; a tap opens its detail.
	 */
	@Test
	public void quoteListShowsUnderlyingsAndOpensDetail() {
		app.oldHome();
		app.item("gv_menu", 0); // 行情报价
		app.waitFor(QQBDActivity.class, 5000);
		Market.Inst etf180 = market.find("510180");
		// Expected price, formatted to three decimals as the list shows it; a last of 3.1 gives
		// "3.100".
		String price = String.format("%.3f", etf180.last);
		// The row is awaited for up to 10 s before its exact text is checked. The whole screen
		// text becomes the failure message.
		assertTrue(app.screen(), app.until(() -> app.screen().contains(": " + price), 10000));
		String screen = app.screen();
		assertTrue(screen, screen.contains(": " + etf180.name + "\n  : " + price));
		// The change is last minus pre, and the percent is that change over pre times 100. A last
		// of 3.3 and a pre of 3.0 give "0.300 (10.00%)".
		assertTrue(screen, screen.contains(String.format("%.3f (%.2f%%)", etf180.last - etf180.pre, (etf180.last - etf180.pre) / etf180.pre * 100)));

		app.tap(etf180.name);
		app.waitFor(SubMainActivity.class, 5000);
		// The tap saves the chosen instrument as a JSON-like string under "hyinfo". It must name
		// 510180 and carry orderDirection 1.
		String key = QlMobileApp.getInstance().spUtils.getString("hyinfo");
		assertTrue(key, key.contains("\"stockCode\":\"510180\"") && key.contains("\"orderDirection\":1"));

		// a row of the lower list past the T menu's size opens the T board of that row's own underlying
		app.back();
		app.waitFor(QQBDActivity.class, 5000);
		ListView rows = (ListView) app.view("lv_qqbd");
		// last is the final row index. Requiring it to be at least the T menu's quote count makes
		// the tapped row lie beyond the menu's entries.
		int last = rows.getAdapter().getCount() - 1;
		assertTrue(last >= QlMobileApp.getInstance().mTMenu.quotes.size());
		String code = ((StockInfo) rows.getAdapter().getItem(last)).code;
		app.item("lv_qqbd", last);
		app.waitFor(TxbjActivity.class, 5000);
		// The opened board gets the row's underlying in the "sub_index" intent extra, and the two
		// are compared by stock code.
		assertEquals(code, ((StockQuoteItem) app.current().getIntent().getSerializableExtra("sub_index")).stockCode);
	}

	/** Job 9: the chosen column goes first; the filter 认购 + 当月 lists the nearest month's calls of 50ETF with their quotes. */
	@Test
	public void filterListsChosenContractsWithChosenColumns() {
		app.tap("设置");
		app.item("lv_setting", 2); // 合约报价字段管理
		app.waitFor(HybjFiledManageActivity.class, 3000);
		app.click("iv_top", 2); // 涨幅 to the front
		app.back();

		app.tap("筛选");
		app.click("iv_sx");
		app.waitFor(HybjFilterActivity.class, 3000);
		app.click("type_2"); // 认购
		app.click("date_2"); // 当月
		app.click("btn_ok");
		app.waitFor(QLGFMainActivity.class, 3000);
		app.tap("行情");
		app.tap("筛选");
		// The summary joins the filter's choices with "+": the underlying 50ETF, the type and
		// month clicked above, and the rest left at 全部.
		assertEquals("50ETF+认购+当月+全部+全部", app.text("tv_showSx"));

		Market.Inst etf = market.find("510050");
		// Expected rows are the options of 510050 that are calls and expire at expiries.get(0), in
		// Market order.
		List<Market.Inst> calls = new ArrayList<>();
		for (Market.Inst o : market.options) {
			if (o.under == etf && o.call && o.expiry == market.expiries.get(0)) {
				calls.add(o);
			}
		}
		ListView list = (ListView) app.view("lv_hybj");
		// The screen is read only once the list's row count equals the expected number of calls.
		assertTrue(app.until(() -> list.getAdapter().getCount() == calls.size(), 10000));
		String screen = app.screen();
		Market.Inst first = calls.get(0);
		// The expected percent goes through Market.scaled with 2 decimals and is divided by 100.0
		// before being formatted to two places.
		String pct = String.format("%.2f", Market.scaled((first.last - first.pre) / first.pre * 100, 2) / 100.0);
		// The column headers come in the order set above: 涨幅 moved to the front, then 最新, then 涨跌.
		assertTrue(screen, screen.contains(": 涨幅\n  : 最新\n  : 涨跌\n"));
		// The first call's cells follow that column order: its percent, then its last at four
		// decimals.
		assertTrue(screen, screen.contains(": " + pct + "\n  : " + String.format("%.4f", first.last) + "\n"));
		for (Market.Inst o : calls) {
			assertTrue(screen, screen.contains("tv_name: " + o.name + "\n"));
		}
	}

	/** Job 10: two contracts added from their detail, the last moved to the top, 50ETF removed; the list shows them in that order with quotes. */
	@Test
	public void watchListAddRemoveReorder() {
		Market.Inst etf = market.find("510050");
		app.tap("自选");
		assertTrue(app.screen(), app.until(() -> app.screen().contains("tv_name: " + etf.name + "\n"), 10000));
		// 50ETF's detail has a page for each of its bottom tabs (no tab left without a page)
		app.tap(etf.name);
		app.waitFor(QLGFSubMainActivity.class, 5000);
		assertEquals(((ViewPager) app.view("vp_content")).getAdapter().getCount(), ((RadioGroup) app.view("rl_btm")).getChildCount());
		app.back();
		// Rows 0 and 1 of the board are added in turn. Each call ends back on the list screen.
		Market.Inst first = addFromBoard(0);
		Market.Inst second = addFromBoard(1);
		app.tap("自选");
		assertTrue(app.screen(), app.until(() -> app.screen().contains("tv_name: " + second.name + "\n"), 10000));
		assertTrue(app.screen(), app.screen().contains(": " + String.format("%.4f", second.last) + "\n"));

		app.click("tv_right");
		app.waitFor(ManageZxActivity.class, 3000);
		app.click("iv_top", 2); // the second contract to the top
		app.click("iv_del", 1); // 50ETF, now second
		app.click("btn_toast_ok");
		app.back();
		// The watch list is entered again before the checks, so the order read is the one shown
		// after the edits.
		app.tap("行情");
		app.tap("自选");
		assertTrue(app.until(() -> !app.screen().contains("tv_name: " + etf.name + "\n"), 10000));
		String screen = app.screen();
		// The order is checked by position in the screen text: the second contract's row must come
		// before the first's.
		assertTrue(screen, screen.indexOf("tv_name: " + second.name + "\n") < screen.indexOf("tv_name: " + first.name + "\n"));
		assertEquals(2, ((ListView) app.view("lv_zx")).getAdapter().getCount());
		String saved = QlMobileApp.getInstance().spUtils.getString("zx_data");
		// The saved "zx_data" string must hold the codes in the same order and must no longer hold
		// 510050.
		assertTrue(saved, saved.indexOf(second.code) < saved.indexOf(first.code) && !saved.contains(etf.code));
	}

	/** Opens the board's call row from its detail page and adds it to the watch list there; the contract added. */
	private Market.Inst addFromBoard(int row) {
		app.tap("行情");
		app.item("lv_left", row);
		app.waitFor(QLGFSubMainActivity.class, 5000);
		// Finds the option that "hyinfo" names by scanning every option for its code in quotes.
		// When several match, the last one wins.
		String key = QlMobileApp.getInstance().spUtils.getString("hyinfo");
		Market.Inst added = null;
		for (Market.Inst o : market.options) {
			added = key.contains("\"" + o.code + "\"") ? o : added;
		}
		String code = added.code, price = String.format("%.4f", added.last);
		app.until(() -> app.screen().contains(price), 10000); // the page's quote shown, as the user sees it before tapping
		app.tap("设置");
		app.tap("详情"); // back from the settings tab, the watchlist button shows again
		assertEquals(View.VISIBLE, app.view("iv_refresh").getVisibility());
		app.click("iv_refresh"); // 加入自选
		// The add is confirmed from the watch list the app saved, not from the screen.
		assertTrue(app.until(() -> QlMobileApp.getInstance().spUtils.getString("zx_data").contains(code), 10000));
		app.back();
		return added;
	}
}

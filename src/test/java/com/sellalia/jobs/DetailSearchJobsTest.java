/*
 * Opens detail charts, rankings and search from the home screen and compares what the views hold
 * with values computed from the server's Market, so each expectation follows the market data
 * rather than fixed numbers. Chart views keep their data in private fields, which the get helper
 * reads by reflection. The paging test calls a private loader and the message handler directly to
 * reach the paging path without scrolling.
 */
package com.sellalia.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.sellalia.activity.LandscapeActivity;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.EntryList;
import com.sellalia.bean.KLinePoint;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.ToggleItem;
import com.sellalia.gf.hq.activity.KlingSetingActivity;
import com.sellalia.gf.qlgfsub.QLGFSubMainActivity;
import com.sellalia.host.AppDriver;
import com.sellalia.view.KLineFrameLayout;
import com.sellalia.view.KLineView;
import com.sellalia.view.TrendView;
import com.sellalia.futures.QLFuturesMainActivity;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.stockmarket.StockSearchPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import standin.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Detail charts (time-share, K-line, landscape, K-line settings) and search, rankings, futures, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
@SuppressWarnings("unchecked")
public class DetailSearchJobsTest extends JobTestBase {
	/**
	 * Taken once in start; the expected prices, bars and contract names are all computed from it.
	 */
	private Market market;

	@Before
	public void start() throws Exception {
		app = new AppDriver();
		market = app.server.getMarket();
		app.home();
	}

	/** Job 11: the board's first call opens its detail; the 分时 tab draws today's points, the K线 tab daily bars with their MAs. */
	@Test
	public void detailChartsDrawTheStandInData() throws Exception {
		market.clock = java.time.LocalTime.of(15, 0); // the whole day's points
		app.item("lv_left", 0);
		app.waitFor(QLGFSubMainActivity.class, 5000);
		// The contract the detail opened is read back from the JSON the app saved under hyinfo,
		// rather than assumed from the board row.
		OrderStatusInfo hy = new Gson().fromJson(QlMobileApp.getInstance().spUtils.getString("hyinfo"), OrderStatusInfo.class);
		Market.Inst o = market.find(hy.stockCode);

		app.tap("分时");
		// The view with id trendView wraps the chart in a private field of the same name; that
		// inner object holds the data.
		final Object trend = get(app.view("trendView"), "trendView");
		assertTrue(app.until(() -> get(trend, "trendData") != null, 10000));
		EntryList points = (EntryList) get(trend, "trendData");
		assertEquals(market.pointsToday(), points.entries.size());
		// The first and last drawn prices must equal the start and end of the Market's walk for
		// today, scaled to integers with the contract's decimals.
		double[] walk = market.intraday(o, 0);
		assertEquals(Market.scaled(walk[0], o.dec), points.entries.get(0).price);
		assertEquals(Market.scaled(walk[points.entries.size() - 1], o.dec), points.entries.get(points.entries.size() - 1).price);
		assertEquals("09:30", points.entries.get(0).time);
		// the day's 241 minute slots span the plot: its last point is drawn inside the view, at the slot a touch there selects
		app.shot();
		TrendView view = (TrendView) trend;
		// The last point must fall in the right half and inside the view: for a width of 360 that
		// is 180 < lineEndX < 360.
		assertTrue(view.lineEndX > view.getWidth() / 2 && view.lineEndX < view.getWidth());

		app.tap("K线");
		final KLineView kline = ((KLineFrameLayout) app.view("klineView")).getKLineView();
		assertTrue(app.until(() -> ((List<?>) get(kline, "allKLines")).size() > 0, 10000));
		@SuppressWarnings("unchecked")
		List<KLinePoint> bars = (List<KLinePoint>) get(kline, "allKLines");
		assertEquals(240, bars.size()); // 日K: 240 daily bars
		assertEquals(Market.scaled(o.last, o.dec), bars.get(239).close);
		// Bar 239 is today, closing at the last price; bar 238 is the close one day back.
		assertEquals(Market.scaled(market.close(o, 1), o.dec), bars.get(238).close);
		assertEquals(o.dec, kline.priceDecimals);
		// MA5 of the newest bar: the mean of the last five daily closes, in the scaled integers.
		@SuppressWarnings("unchecked")
		List<ToggleItem> ma5 = (List<ToggleItem>) get(kline, "ma1List");
		// The sum and the division are in ints, so the mean truncates: closes summing to 15047
		// give 3009.
		int sum = 0;
		for (int k = 0; k < 5; k++) {
			sum += Market.scaled(market.close(o, k), o.dec);
		}
		assertEquals(sum / 5, ma5.get(ma5.size() - 1).id);
		// the K线 page's head: last price and the implied volatility (隐波) of the stand-in's quote
		View page = app.view("klineView");
		// Climbing to the child of the ViewPager keeps the header lookups on this page, since the
		// pager holds other pages that may use the same ids.
		while (!(page.getParent() instanceof android.support.v4.view.ViewPager)) {
			page = (View) page.getParent();
		}
		assertEquals(String.format("%." + o.dec + "f", o.last), ((TextView) page.findViewById(app.id("tv_nowPrice"))).getText().toString());
		assertEquals("隐波", ((TextView) page.findViewById(app.id("tv_name1"))).getText().toString());
		// The expected text is built by turning the volatility into a percent scaled to two
		// decimals, then dividing by 100.0 and printing with two places.
		assertEquals(String.format("%.2f", Market.scaled(o.vol * 100, 2) / 100.0), ((TextView) page.findViewById(app.id("tv_value1"))).getText().toString());
		// 持仓 in lots, as the board's 持仓 column shows it (both divide the units sent by the contract unit)
		assertTrue(market.openInterest(o, 0) > 0);
		assertEquals(String.valueOf(market.openInterest(o, 0)), ((TextView) page.findViewById(app.id("tv_value2"))).getText().toString());

		// 设置 over the chart opens the K-line settings; the landscape button the landscape chart.
		app.find(app.view("klineView"), "设置").performClick();
		app.waitFor(KlingSetingActivity.class, 5000);
		assertTrue(app.current() instanceof KlingSetingActivity);
		app.back();
		app.waitFor(QLGFSubMainActivity.class, 5000);
		page.findViewById(app.id("tv_Landscape")).performClick();
		app.waitFor(LandscapeActivity.class, 5000);
		final KLineView wide = ((KLineFrameLayout) app.view("klineView")).getKLineView();
		// The landscape chart loads its own copy of the 240 daily bars.
		assertTrue(app.until(() -> ((List<?>) get(wide, "allKLines")).size() == 240, 10000));
	}

	/** K-line paging: at the oldest bar the chart asks for the bars before it and puts them in front; a page it already holds is dropped. */
	@Test
	public void klinePagingPrependsEarlierBarsOnce() throws Exception {
		app.item("lv_left", 0);
		app.waitFor(QLGFSubMainActivity.class, 5000);
		app.tap("K线");
		final KLineView kline = ((KLineFrameLayout) app.view("klineView")).getKLineView();
		assertTrue(app.until(() -> ((List<?>) get(kline, "allKLines")).size() == 240, 10000));
		int oldest = ((List<KLinePoint>) get(kline, "allKLines")).get(0).date;

		// requestMinuteData is private, so it is invoked by reflection.
		java.lang.reflect.Method older = KLineView.class.getDeclaredMethod("requestMinuteData");
		older.setAccessible(true);
		older.invoke(kline); // what scrolling past the oldest bar does
		// Waiting also for requestingMinute to clear ensures the reply has been applied, not only
		// started.
		assertTrue(app.until(() -> ((List<?>) get(kline, "allKLines")).size() > 240 && !kline.requestingMinute, 10000));
		List<KLinePoint> bars = (List<KLinePoint>) get(kline, "allKLines");
		int n = bars.size();
		// The old oldest bar now sits 240 from the end, so the new bars were put in front, and the
		// one just before it is older.
		assertEquals(oldest, bars.get(n - 240).date);
		assertTrue(bars.get(n - 241).date < oldest);
		assertEquals(n, ((List<?>) get(kline, "historyKLines")).size());

		// the same page again (its dates already held) leaves the chart as it is
		android.os.Message again = android.os.Message.obtain(null, 100, 32, 0);
		com.sellalia.bean.ItemGroup page = new com.sellalia.bean.ItemGroup();
		page.count = 1;
		page.items.add(bars.get(0));
		again.obj = page;
		kline.handleChartMessage(again);
		app.pump(500);
		// The size is unchanged: the bar whose date is already held is not added again.
		assertEquals(n, ((List<?>) get(kline, "allKLines")).size());
	}

	/**
	 * Job 12: the older home's 股票行情 lists the stand-in's Shanghai, then Shenzhen instruments, priced with
	 * their decimals; its 期货行情 lists each futures market's contracts; the code search (which no screen
	 * opens: started as a caller would) lists the matches of the typed code.
	 */
	@Test
	public void rankingsFuturesAndSearchListTheStandInMatches() {
		Market m = app.server.getMarket();
		app.oldHome();
		app.item("gv_menu", 6); // 股票行情
		app.waitFor(StockMarketActivity.class, 5000);
		// Waits until the left list has rows, since the ranking arrives after the screen opens.
		assertTrue(app.until(() -> ((ListView) app.view("content_Left")).getAdapter().getCount() > 0, 10000));
		String screen = app.screen();
		assertTrue(screen, screen.contains("浦发银行") && screen.contains("600036") && !screen.contains("平安银行"));
		assertTrue(screen, screen.contains(": " + String.format("%.2f", m.find("600000").last) + "\n"));
		app.tap("深A");
		assertTrue(app.until(() -> app.screen().contains("平安银行"), 10000));
		assertTrue(app.screen().contains("000002"));
		app.back();
		app.item("gv_menu", 7); // 期货行情
		app.waitFor(QLFuturesMainActivity.class, 5000);
		assertTrue(app.screen(), app.until(() -> app.screen().contains(": 沪深300\n"), 10000));
		// The first futures tab shows the index future's last price with one decimal, and no 沪铜
		// row.
		assertTrue(app.screen(), app.screen().contains(": " + String.format("%.1f", m.find("IF2612").last) + "\n") && !app.screen().contains("沪铜"));
		app.tap("上期所");
		assertTrue(app.screen(), app.until(() -> app.screen().contains(": 沪铜\n") && !app.screen().contains("沪深300"), 10000));

		Activity host = app.current();
		// Built from the host activity with its decor view as the anchor, as a caller would; the
		// third argument is null.
		StockSearchPopup search = StockSearchPopup.getInstance(QlMobileApp.getInstance(), host, null, host.getWindow().getDecorView());
		search.show();
		final View pop = (View) get(search, "searchView");
		// btn_600 enters three digits at once, so with 0 and 3 the field reads 60003.
		pop.findViewById(app.id("btn_600")).performClick();
		pop.findViewById(app.id("btn_0")).performClick();
		pop.findViewById(app.id("btn_3")).performClick();
		assertEquals("60003", ((TextView) pop.findViewById(app.id("search_edit"))).getText().toString());
		final ListView hits = (ListView) pop.findViewById(app.id("searchlist"));
		assertTrue(app.until(() -> hits.getAdapter().getCount() == 1, 10000));
		// The row is built straight from the adapter, not from what the list has laid out.
		View row = hits.getAdapter().getView(0, null, hits);
		assertEquals("600036", ((TextView) row.findViewById(app.id("code"))).getText().toString());
		assertEquals("招商银行", ((TextView) row.findViewById(app.id("name"))).getText().toString());
	}


	/** A chart view's private state (what it was handed to draw). */
	private static Object get(Object o, String name) {
		// Walks up from the runtime class so fields declared in a superclass are found; the first
		// class declaring the name wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}

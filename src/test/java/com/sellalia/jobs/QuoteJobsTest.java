/*
 * Robolectric tests that start at the home and check the option board, its detail and the
 * quick-order popup against the server's Market, along with direct quote requests. The request
 * test swaps the quote client's handler for one that copies each Message into a list. It then
 * sends requests with QuoteRequests and uses await to pick out each reply. Expected values come
 * from Market, passed through Market.scaled to match the app's integer fields. chain builds the
 * expected option lists by underlying, expiry and call or put.
 */
package com.sellalia.jobs;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.ItemGroup;
import com.sellalia.bean.KLinePoint;
import com.sellalia.bean.MarketSession;
import com.sellalia.bean.PositionSummary;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.bean.ToggleItem;
import com.sellalia.gf.qlgfsub.QLGFSubMainActivity;
import com.sellalia.host.AppDriver;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.MovingAverageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quote jobs run from the app's start against the stand-in: the option T-board, its tap to detail, and the quote requests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class QuoteJobsTest extends JobTestBase {
	private Market market;

	@Before
	public void start() throws Exception {
		app = new AppDriver();
		market = app.server.getMarket();
		app.home();
	}

	/** Job 7: the board shows the first underlying with its price and the strikes of its nearest expiry; a tap opens the detail. */
	@Test
	public void boardShowsChainAndOpensDetail() {
		Market.Inst etf = market.find("510050");
		// Calls of 510050 at the first expiry, in Market order.
		List<Market.Inst> calls = chain(etf, market.expiries.get(0), true);
		// Waits until the underlying's price at three decimals and the first call's last at four
		// decimals are both on screen.
		app.until(() -> app.screen().contains("tv_nowPrice: " + String.format("%.3f", etf.last))
				&& app.screen().contains(": " + String.format("%.4f", calls.get(0).last)), 15000);
		assertEquals(etf.name, app.text("tv_name"));
		assertEquals(String.format("%.3f", etf.last), app.text("tv_nowPrice"));
		String screen = app.screen();
		// The first call's strike must show at four decimals.
		assertTrue(screen, screen.contains("tv_content: " + String.format("%.4f", calls.get(0).strike)));
		assertTrue(screen, screen.contains(": " + String.format("%.4f", calls.get(0).last)));

		app.item("lv_left", 0);
		app.waitFor(QLGFSubMainActivity.class, 5000);
		assertTrue(app.current() instanceof QLGFSubMainActivity);
		assertTrue(QlMobileApp.getInstance().spUtils.getString("hyinfo").contains(calls.get(0).code));
		// the 5-level book's first row, 卖5: the stand-in's 50 lots (volumes come in units, the code shows lots)
		assertTrue(app.screen(), app.until(() -> {
			android.widget.ListView book = (android.widget.ListView) app.view("lv_bs");
			// Row 0 of the book is built through the adapter, and its tv_item_sub_dj text must
			// read "50".
			return book.getCount() > 0 && "50".equals(((android.widget.TextView) book.getAdapter().getView(0, null, book)
					.findViewById(app.id("tv_item_sub_dj"))).getText().toString());
		}, 10000));

		// set up again, the quick order popup restarts its hand count from the saved 1: key 2 then shows 12
		app.click("tv_quick"); // asks for the option login first
		app.type("et_user", "10880001");
		app.type("et_pwd", "123456");
		app.click("btn_login_trade");
		app.waitFor(QLGFSubMainActivity.class, 15000);
		app.click("tv_quick"); // open, close, open again
		app.click("tv_quick");
		app.click("tv_quick");
		// The popup is taken as Robolectric's latest popup window for the application.
		android.widget.PopupWindow quick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(quick.isShowing());
		quick.getContentView().findViewById(app.id("tv_hand")).performClick();
		quick.getContentView().findViewById(app.id("btn_2")).performClick();
		assertEquals("12", ((android.widget.TextView) quick.getContentView().findViewById(app.id("tv_hand"))).getText().toString());
	}

	/** One board, one detail and one K-line request through the app's own quote client, parsed as the stand-in gives them. */
	@Test
	public void quoteRequestsParseTheStandInData() {
		Market.Inst etf = market.find("510050");
		QlMobileApp qa = QlMobileApp.getInstance();
		final List<Message> got = new ArrayList<>();
		qa.mHqNet.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies each reply, because the Looper recycles the original once
				// handleMessage returns.
				got.add(Message.obtain(msg));
			}
		});

		// The request type 99 is sent here and must come back as detail.requestType.
		QuoteRequests.requestCmd10Type(qa.mHqNet, etf.market, etf.code, 99);
		StockInfo detail = (StockInfo) await(got, 10);
		assertEquals(etf.code, detail.code);
		assertEquals(Market.scaled(etf.last, etf.dec), detail.nowPrice);
		assertEquals(Market.scaled(etf.pre, etf.dec), detail.preClose);
		assertEquals(etf.dec, detail.decimals);
		assertEquals(99, detail.requestType);

		StockQuoteItem menu = new StockQuoteItem();
		menu.marketCode = (byte) etf.market;
		menu.stockCode = etf.code;
		menu.expiryDate = market.expiries.get(0);
		menu.requestCount = -1;
		QuoteRequests.requestCmd27(qa.mHqNet, menu, qa.spUtils.getTxbjFieldOrder(), true);
		PositionSummary board = (PositionSummary) await(got, 27);
		List<Market.Inst> calls = chain(etf, menu.expiryDate, true);
		// The board must hold two entries for each call of this expiry.
		assertEquals(2 * calls.size(), board.positions.size());
		StockInfo first = board.positions.get(0);
		Market.Inst o = market.find(first.code);
		assertEquals(Market.scaled(o.strike, o.dec), first.strikePrice);
		assertEquals(Market.scaled(o.last, o.dec), first.nowPrice);
		// optionType must be 0 for a call and 1 otherwise.
		assertEquals(o.call ? 0 : 1, first.optionType);

		MarketSession kline = new MarketSession();
		kline.marketCode = (byte) etf.market;
		kline.marketName = etf.code;
		kline.tradingFlag = 1; // daily bars
		QuoteRequests.requestCmd32(qa.mHqNet, kline);
		ItemGroup bars = (ItemGroup) await(got, 32);
		assertEquals(240, bars.items.size());
		KLinePoint last = bars.items.get(bars.items.size() - 1);
		assertEquals(Market.scaled(etf.last, etf.dec), last.close);
		// close(etf, k) counts back from the last bar, so k = 1 is the bar before the last.
		assertEquals(Market.scaled(market.close(etf, 1), etf.dec), bars.items.get(bars.items.size() - 2).close);

		// MA5 of the last bar: the mean of the last five closes, in the same scaled integers.
		List<ToggleItem> ma5 = MovingAverageUtils.calcMovingAverage(bars.items, 5, bars.items.size() - 1, 1);
		int sum = 0;
		for (int k = 0; k < 5; k++) {
			sum += Market.scaled(market.close(etf, k), etf.dec);
		}
		// Expected MA5 is the scaled closes for k 0 to 4 summed and divided by 5 in integer
		// division. For example, 30001 + 30002 + 30002 + 30003 + 30003 = 150011, which gives
		// 30002.
		assertEquals(sum / 5, ma5.get(0).id);
		assertTrue(ma5.get(0).selected);
	}

	/**
	 * Checks the list up to 100 times, pumping 100 ms between passes, for about 10 s in all. It
	 * takes the first reply with what 100 and arg1 equal to child and removes it, so a later wait
	 * cannot take it again. Removing inside the loop is safe from iteration errors only because
	 * the method returns at once.
	 */
	private Object await(List<Message> got, int child) {
		for (int i = 0; i < 100; i++) {
			for (Message m : got) {
				if (m.what == 100 && m.arg1 == child) {
					got.remove(m);
					return m.obj;
				}
			}
			app.pump(100);
		}
		throw new AssertionError("no reply " + child);
	}

	/**
	 * Options of one underlying, expiry and type, in Market order.
	 */
	private List<Market.Inst> chain(Market.Inst under, int expiry, boolean call) {
		List<Market.Inst> l = new ArrayList<>();
		for (Market.Inst o : market.options) {
			if (o.under == under && o.expiry == expiry && o.call == call) {
				l.add(o);
			}
		}
		return l;
	}
}

package com.sellalia.jobs;

import com.sellalia.activity.ChooseContractActivity;
import com.sellalia.activity.SubMainActivity;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.StockInfo;
import com.sellalia.fragment.PositionsFragment;
import com.sellalia.host.AppDriver;
import com.sellalia.qqtrade.activity.TradeQqActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import standin.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Option order jobs 13-16 and 19, each from the app's start, logged in to the stand-in's option account 10880001. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowJobsTest extends JobTestBase {

	@Before
	public void login() throws Exception {
		app = new AppDriver();
		app.home();
		app.loginOption();
	}

	private Market.Account account() {
		return app.server.getMarket().accounts.get("10880001");
	}

	/** Order screen → 选择合约 → the first listed contract priced at least 0.0100 (so its limit-down price lies below the last). */
	private Market.Inst chooseContract() {
		app.click("tv_order");
		app.waitFor(TradeQqActivity.class, 5000);
		app.pump(500);
		app.click("tbt_search");
		app.waitFor(ChooseContractActivity.class, 5000);
		app.until(() -> ((ListView) app.view("listview")).getCount() > 0, 10000);
		ListView list = (ListView) app.view("listview");
		for (int i = 0; i < list.getCount(); i++) {
			Market.Inst s = app.server.getMarket().find(((StockInfo) list.getItemAtPosition(i)).code);
			if (s.last >= 0.01) {
				app.item("listview", i);
				app.waitFor(TradeQqActivity.class, 5000);
				app.until(() -> app.text("tv_contract").equals(s.code) && !app.text("tv_bPrice").equals("0.000"), 10000);
				return s;
			}
		}
		throw new AssertionError("no contract priced 0.0100 or more");
	}

	/** Buy open of 1 lot at the price shown, through the code's risk tip (if any) and its confirm dialog. */
	private Market.Order buy() {
		int before = account().orders.size();
		app.click("ll_order1"); // 买开, the default style's key
		if (app.screen().contains("btn_toast_ok")) {
			app.click("btn_toast_ok"); // 提醒: risk tips for the contract
		}
		assertTrue(app.screen(), app.screen().contains("买入开仓"));
		app.click("btn_confirm");
		assertTrue(app.screen(), app.until(() -> account().orders.size() > before, 10000));
		return account().orders.get(before);
	}

	/** The rows of the shown order list (id lv_query), each rendered by its adapter as the list shows it: "|cell|cell|...". */
	private String rows() {
		ListView list = shownList(app.current().getWindow().getDecorView());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list != null && i < list.getCount(); i++) {
			sb.append('|');
			cells(list.getAdapter().getView(i, null, list), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private ListView shownList(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof ListView && v.getId() == app.id("lv_query")) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = shownList(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void cells(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			cells(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** Job 13: the buy goes through the confirm dialog to the stand-in, which holds the order; the code's toast follows. */
	@Test
	public void buyOpenReachesTheStandIn() {
		Market.Inst s = chooseContract();
		String price = app.text("tv_bPrice");
		Market.Order o = buy();
		assertEquals(s.code, o.code);
		assertEquals(1, o.side);
		assertEquals(1, o.openClose);
		assertEquals(1, o.qty);
		assertEquals(Double.parseDouble(price), o.price, 1e-9);
		assertTrue(app.until(() -> "委托成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	/** Job 14: an order left open (at the limit-down price) is listed in 撤单; 全部撤单 cancels it at the stand-in and the list drops it. */
	@Test
	public void openOrderIsCancelledFromTheCancelList() {
		chooseContract();
		app.click("tv_price_down");
		Market.Order o = buy();
		assertTrue(o.open());
		app.tap("撤单");
		String row = "|" + o.no + "|";
		assertTrue(rows(), app.until(() -> rows().contains(row), 10000));
		app.click("tv_all");
		app.click("btn_toast_ok"); // 您确定撤销所有?
		assertTrue(app.screen(), app.until(() -> o.cancelled, 10000));
		assertTrue(rows(), app.until(() -> !rows().contains(row), 10000));
	}

	/** Job 15: a buy at the ask fills; 委托 lists the order by its number, 成交 lists the trade. */
	@Test
	public void todaysOrdersAndTradesShowTheOrder() {
		Market.Inst s = chooseContract();
		Market.Order o = buy();
		assertTrue(app.until(() -> !o.open(), 10000));
		app.tap("委托");
		assertTrue(rows(), app.until(() -> rows().contains("|" + o.no + "|"), 10000));
		app.tap("成交");
		assertTrue(rows(), app.until(() -> rows().contains("|9001|") && rows().contains("|" + s.name + "|"), 10000));
	}

	/** Job 16: 银行转衍生品 of 1000, then 衍生品转银行 of 300, each with the password: the stand-in moves the money each way and the code shows its serial-number toast. */
	@Test
	public void transfersMoveFundsBothWays() {
		double bank = account().bank;
		double cash = account().cash;
		app.click("tv_order");
		app.waitFor(TradeQqActivity.class, 5000);
		app.tap("银衍转账");
		app.until(() -> app.text("tv_beak_yh").length() > 0, 10000);
		transfer("btn_beak_yhtoping", "1000"); // 请输入银行密码
		assertEquals(bank - 1000, account().bank, 0.001);
		assertEquals(cash + 1000, account().cash, 0.001);
		transfer("btn_beak_pingtoyh", "300"); // 请输入资金密码
		assertEquals(bank - 700, account().bank, 0.001);
		assertEquals(cash + 700, account().cash, 0.001);
	}

	private void transfer(String button, String amount) {
		ShadowToast.reset();
		app.type("et_beak_zzje", amount);
		app.click(button);
		app.type("tv_toast_message", "123456");
		app.click("btn_toast_ok");
		assertTrue(app.screen(), app.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("流水号："), 10000));
	}

	/** Job 19: 组合申报 → 认购牛市价差 → a candidate spread's 申报 of 1 reaches the stand-in (16/113), which answers with its number. */
	@Test
	public void bullCallSpreadIsDeclared() {
		app.tap("组合申报");
		app.pump(2000);
		app.item("lv_type", 0);
		assertTrue(app.screen(), app.until(() -> app.screen().contains("tv_xuhao"), 10000));
		app.click("tv_xuhao");
		app.type("et_wtnum", "1");
		app.click("btn_confirm");
		assertTrue(app.screen(), app.until(() -> account().combos.size() == 1, 10000));
		assertTrue(app.screen(), app.until(() -> app.screen().contains("委托编号:"), 10000));
	}

	/**
	 * Job 19, 拆分 tab: the spread just declared is listed (16/114) with the stand-in's combination id, its legs and
	 * quantity; a tap on it opens the split dialog once both legs' details are back, and 确定 splits it.
	 */
	@Test
	public void declaredSpreadIsListedAndSplitInTheSplitTab() {
		bullCallSpreadIsDeclared();
		app.click("btn_toast_ok");
		app.click("rbtn_2");
		String[] combo = account().combos.get(0);
		String row = "|" + combo[0] + "|" + combo[2] + "|" + combo[4] + "|1|";
		assertTrue(rows(), app.until(() -> rows().contains(row), 10000));
		assertTrue(app.screen(), app.screen().contains("tv_type: 认购牛市价差"));
		app.tap(combo[0]);
		assertTrue(app.screen(), app.until(() -> app.screen().contains("组合拆分"), 10000));
		app.tap("确定");
		assertTrue(app.screen(), app.until(() -> account().combos.isEmpty(), 10000));
	}

	/** Job 13 error path: a quantity beyond the funds is refused by the stand-in, and the code shows its message. */
	@Test
	public void orderBeyondTheFundsShowsTheServersMessage() {
		chooseContract();
		((TextView) app.view("et_hand")).setText("9999");
		app.click("ll_order1"); // 买开, the default style's key
		if (app.screen().contains("btn_toast_ok")) {
			app.click("btn_toast_ok");
		}
		app.click("btn_confirm");
		assertTrue(app.screen(), app.until(() -> app.screen().contains("可用资金不足"), 10000));
		assertTrue(account().orders.isEmpty());
	}

	/** Job 13 on a held position: the older detail's order tab lists it; its order key, then 平仓, confirms at the row's 现价 and sends the close at that price. */
	@Test
	public void heldPositionClosesAtItsShownPrice() throws Exception {
		QlMobileApp.getInstance().spUtils.putString("hyinfo", "{\"orderDirection\":18,\"stockCode\":\"10001001\",\"pendingQuantity\":-1,\"filledQuantity\":-1}");
		app.open("com.sellalia.activity.SubMainActivity", "sub_index=4");
		app.waitFor(SubMainActivity.class, 5000);
		PositionsFragment positions = positions(((FragmentActivity) app.current()).getSupportFragmentManager());
		ListView list = (ListView) positions.getView().findViewById(app.id("listview"));
		assertTrue(app.until(() -> list.getCount() > 0 && ((PositionInfo) list.getItemAtPosition(0)).lastPrice != null, 10000));
		PositionInfo held = (PositionInfo) list.getItemAtPosition(0);
		list.getAdapter().getView(0, null, list).findViewById(app.id("iv_entrust")).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(app.id("btn_pc")).performClick();
		app.pump(300);
		String price = held.columnValues.get(41); // the 现价 column
		assertTrue(app.screen(), app.screen().contains("委托价格:" + price));
		int before = account().orders.size();
		app.click("btn_confirm");
		assertTrue(app.screen(), app.until(() -> account().orders.size() > before, 10000));
		Market.Order o = account().orders.get(before);
		assertEquals(held.contractCode, o.code);
		assertEquals(2, o.openClose);
		assertEquals(Double.parseDouble(price), o.price, 1e-9);
	}

	private static PositionsFragment positions(FragmentManager fm) {
		for (Fragment f : fm.getFragments()) {
			PositionsFragment found = f instanceof PositionsFragment ? (PositionsFragment) f : positions(f.getChildFragmentManager());
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

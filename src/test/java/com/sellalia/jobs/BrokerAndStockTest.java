/*
 * Each test starts at the home screen and drives the app with AppDriver, checking both what the
 * screens show and what the app or the server's Market stored. The run helper replays step strings
 * and prints the resulting screen, so a failure can be read from the output. Every test but the
 * first does the option login first, since the stock screens are reached from it.
 */
package com.sellalia.jobs;

import android.content.Intent;

import com.sellalia.activity.AccountManageActivity;
import com.sellalia.activity.ConnectServerActivity;
import com.sellalia.activity.LoginForGPActivity;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.activity.QLSelectBrokersActivity;
import com.sellalia.activity.SelectServerActivity;
import com.sellalia.app.QlMobileApp;
import com.sellalia.host.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Broker and server choice, stock account login, saved accounts and stock trading, run from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrokerAndStockTest extends JobTestBase {

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		app.home();
	}

	/**
	 * Steps run strictly in order with no waiting between them; callers that need a server reply
	 * use app.until afterwards.
	 */
	private void run(String... steps) {
		for (String s : steps) {
			app.step(s);
		}
		System.out.println(app.screen());
	}

	/** Job 3: the servers in use, the default trade server chosen and kept, and the broker list of brokers.cfg. */
	@Test
	public void serversShownAndChosenAndBrokerPicked() {
		run("tap 设置", "item lv_setting 6"); // 当前连接服务器
		assertTrue(app.current() instanceof ConnectServerActivity);
		assertEquals("行情\n127.0.0.1 端口：21005", app.text("tv_hq"));
		run("back", "item lv_setting 7"); // 服务器默认选择
		assertTrue(app.current() instanceof SelectServerActivity);
		assertEquals("自动连接最快站点", app.text("tv_qq_address"));
		// Captured before the choice so it can be compared with what item 1 stores.
		String first = QlMobileApp.getInstance().spUtils.getList("addr_trade_qq").get(0);
		run("click tv_qq_address", "item lv_chose 1");
		assertEquals(first, QlMobileApp.getInstance().spUtils.getString("select_addr_trade_qq"));
		assertEquals("期权", app.text("tv_qq_address"));
		// the broker list, as the login screen's broker row opens it ([login] qsdm=0)
		run("back", "tap 交易");
		assertTrue(app.current() instanceof LoginForQQActivity);
		// Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK; the pump
		// gives the new screen time to lay out.
		RuntimeEnvironment.getApplication().startActivity(new Intent(app.current(), QLSelectBrokersActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		app.pump(500);
		assertTrue(app.screen().contains("tv_label: 本地模拟券商"));
		run("item lv_brokers 0");
		assertTrue(app.current() instanceof LoginForQQActivity);
		assertEquals("本地模拟券商", app.text("tv_qs"));
		// Picking the broker leaves exactly one saved trade address.
		assertEquals(Collections.singletonList("127.0.0.1:21005"), QlMobileApp.getInstance().spUtils.getList("addr_trade_qq"));
	}

	/** Job 5 (and the start of 21): after the option login the stock tab asks for the stock account and shows its funds. */
	@Test
	public void stockLoginShowsTheStockAccount() {
		app.loginOption();
		run("click tv_stock");
		assertTrue(app.current() instanceof LoginForGPActivity);
		run("type et_user 20880001", "type et_pwd 111111", "click btn_login_trade");
		// A wrong password comes first: only the toast is expected, and the stock login flag must
		// stay false.
		app.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(QlMobileApp.getInstance().isGpLogin);
		run("type et_pwd 123456", "click btn_login_trade");
		// Both fields are waited for, because the account line and the funds can be filled by
		// separate replies.
		app.until(() -> app.screen().contains("tv_khh: 账号:20880001\n") && app.screen().contains("tv_kequ: 500000.00\n"), 15000);
		assertEquals("账号:20880001", app.text("tv_khh"));
		assertEquals("500000.00", app.text("tv_kequ"));
	}

	/** Job 6: the saved option account listed, logged out from the list, then picked back into the login. */
	@Test
	public void savedAccountsListLogoutAndPick() {
		app.loginOption();
		run("click tv_manage");
		assertTrue(app.current() instanceof AccountManageActivity);
		// The list shows the account masked and marked as current.
		assertTrue(app.screen().contains("tv_user: 1088****\n  tv_state: 当前账号"));
		run("click tv_account_delect");
		assertFalse(QlMobileApp.getInstance().isTradeLogin);
		// A second logout with nobody logged in only gives a toast.
		run("click tv_account_delect");
		assertEquals("当前没有账号在登陆状态", ShadowToast.getTextOfLatestToast());
		run("back", "tap 行情", "tap 交易");
		assertTrue(app.current() instanceof LoginForQQActivity);
		// Clearing the user field and picking the first saved entry refills it with the masked
		// account.
		run("click tv_clear", "click iv_user", "item elv 0");
		assertTrue(app.current() instanceof LoginForQQActivity);
		assertEquals("1088****", app.text("et_user"));
	}

	/** Job 21: the buy screen asks the max quantity (146/26 op 1); an order below the last price stays open, is listed and cancelled (146/7, 146/28). */
	@Test
	public void stockBuyWithMaxQuantityThenCancel() {
		app.loginOption();
		run("click tv_stock", "type et_user 20880001", "type et_pwd 123456", "click btn_login_trade");
		app.until(() -> app.screen().contains("tv_khh: 账号:20880001\n"), 15000);
		run("click tv_trade_buy");
		standin.Market m = app.server.getMarket();
		standin.Market.Account a = m.account("20880001");
		// The expected maximum comes from the Market's own calculation for this account and
		// instrument at price 3.012, so the hint must match it to the unit.
		long max = m.maxQuantity(a, m.find("510050"), 1, 0, 3.012);
		app.until(() -> ("可买:" + max).equals(String.valueOf(((android.widget.EditText) app.view("ed_sub_num")).getHint())), 15000);
		// The prompt appears only sometimes, so it is dismissed if present.
		if (app.screen().contains("btn_toast_ok")) {
			app.click("btn_toast_ok"); // no positions yet
		}
		assertEquals("可买:" + max, String.valueOf(((android.widget.EditText) app.view("ed_sub_num")).getHint()));
		// One more than the maximum is refused before any order is sent.
		run("type ed_sub_num " + (max + 1), "click btn_sub_mr");
		assertEquals("最大可卖超出范围", ShadowToast.getTextOfLatestToast());
		// a price field holding only a point is refused by the step button with a toast, not parsed
		run("type tv_sub_ztdtjia .", "click ll_sub_jia");
		assertEquals("请输入购买数量！", ShadowToast.getTextOfLatestToast());
		run("type tv_sub_ztdtjia 3.000", "type ed_sub_num 200", "click btn_sub_mr", "click btn_confirm");
		// The order is checked on the server's account object, which the test has held since
		// before the order.
		app.until(() -> a.orders.size() == 1, 15000);
		assertEquals(1, a.orders.size());
		assertEquals(200, a.orders.get(0).qty);
		assertTrue(a.orders.get(0).open());
		run("back", "click tv_chedan");
		app.until(() -> app.screen().contains("50ETF"), 15000);
		assertTrue(app.screen().contains("50ETF"));
		run("click ll_stock_chedan", "click btn_toast_ok");
		app.until(() -> "撤单成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals("撤单成功", ShadowToast.getTextOfLatestToast());
		// The cancel shows up on the first order of the same account object.
		assertTrue(a.orders.get(0).cancelled);
	}
}

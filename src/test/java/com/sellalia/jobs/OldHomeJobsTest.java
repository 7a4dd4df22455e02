/*
 * Robolectric tests that start at the home through AppDriver, then open older screens directly by
 * class name. They check the rendered text against fixed values and against Market figures from
 * the server. frame() forces a full draw before reading the screen, which the drawer check relies
 * on. The other steps read the screen as it is laid out.
 */
package com.sellalia.jobs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sellalia.app.QlMobileApp;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.activity.MTxbjActivity;
import com.sellalia.activity.QLMainActivity;
import com.sellalia.host.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Market;

import static org.junit.Assert.assertTrue;

/** The older home (the screen phone activation opens) with its tabs, and the older T board, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeJobsTest extends JobTestBase {

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		app.home();
	}

	/** Draws the screen as the phone does each frame (the drawer slides open on draws), then its texts. */
	private String frame() {
		// Draws the decor view into an ARGB_8888 bitmap of its own size and throws the bitmap
		// away; only the draw pass matters. createBitmap throws if the width or height is zero.
		View root = app.current().getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		return app.screen();
	}

	@Test
	public void olderHomeShowsItsEntriesQuotesTradeAndSettingsTabs() {
		app.open("com.sellalia.activity.QLMainActivity"); // as AuthCodeActivity does after a right SMS code
		assertTrue(app.current() instanceof QLMainActivity);
		assertTrue(app.screen().contains("tv_toast_message: 50ETF 72个合约; 180ETF 56个合约;")); // the notice built from the menu
		// The notice dialog is dismissed before the tabs are used.
		app.click("btn_toast_ok");
		assertTrue(app.screen().contains("tv_label: 期权交易"));
		app.tap("筛选");
		assertTrue(app.until(() -> app.screen().contains("tv_listXz: 3.188"), 10000));
		assertTrue(app.screen().contains("tv_listtitle: 50ETF"));
		app.tap("交易"); // the trade button asks for the option login first
		assertTrue(app.current() instanceof LoginForQQActivity);
		app.type("et_user", "10880001");
		app.type("et_pwd", "123456");
		app.click("btn_login_trade");
		// After the login, both QLMainActivity and the 我的自选 title must be showing.
		assertTrue(app.until(() -> app.current() instanceof QLMainActivity && app.screen().contains("tv_title: 我的自选"), 15000));
		app.tap("自选"); // the cfg's fourth button is the older home's trade page
		Market m = app.server.getMarket();
		// Expected total equity is Market.equity of account 10880001, formatted to two decimals.
		String equity = String.format("%.2f", m.equity(m.accounts.get("10880001")));
		assertTrue(app.until(() -> app.screen().contains("tv_zzc: " + equity), 10000));
		assertTrue(app.screen().contains("tv_customer: 欢迎您,张三"));
		app.tap("设置");
		assertTrue(app.screen().contains("tv_name: T型报价字段管理"));
		app.tap("筛选");
		app.tap("50ETF"); // its detail, whose right menu opens from iv_more
		// The regex takes any tv_value6 with exactly three decimals, so it holds whatever the
		// quote is. (?s) lets .* span lines.
		assertTrue(app.until(() -> app.screen().matches("(?s).*tv_value6: \\d+\\.\\d{3}\n.*"), 10000)); // the detail's quote
		app.click("iv_more");
		// frame() runs on every check, so each try draws again while the drawer opens. The first
		// item may read 加入 or 删除, depending on whether 50ETF is already watched.
		assertTrue(app.until(() -> frame().matches("(?s).*tv_title: 主菜单\n  tv_name: (加入|删除)自选\n.*"), 5000));
	}

	@Test
	public void olderBoardShowsTheChainOfTheFirstUnderlying() {
		app.open("com.sellalia.activity.MTxbjActivity");
		assertTrue(app.current() instanceof MTxbjActivity);
		assertTrue(app.until(() -> app.screen().contains("tv_zxj: 2.7500"), 10000)); // 145/27 chain rows by strike
		assertTrue(app.screen().contains("tv_nowPrice: 3.012"));
		// The month comes from the first code of the T menu's first quote: dividing by 100 and
		// taking the remainder mod 100 keeps the two digits above the last two. For example,
		// 170612 gives 6, so the label is "6月".
		assertTrue(app.screen().contains("tv_month: " + (QlMobileApp.getInstance().mTMenu.quotes.get(0).codes.get(0) / 100 % 100) + "月"));
	}
}

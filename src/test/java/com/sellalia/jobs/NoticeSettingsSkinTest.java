/*
 * Robolectric tests that launch the app from scratch through AppDriver, wait up to 30 s for the
 * main home, and then drive settings entries picked by their row index in lv_setting. The skin
 * test reads colours both from SkinManager and from views that are drawn. The order-settings test
 * closes the driver and starts a second one, so what it checks must have been persisted. The
 * notice test waits for LitePal rows before it opens the notices screen.
 */
package com.sellalia.jobs;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.Notice;
import com.sellalia.gf.qlgfordre.EntrustSetActivity;
import com.sellalia.activity.ImportantNoticeActivity;
import com.sellalia.activity.QLDisclaimerActivity;
import com.sellalia.activity.SkinChangActivity;
import com.sellalia.gf.qlgfsub.QLGFSubMainActivity;
import com.sellalia.gf.qlgfhome.activity.QLGFMainActivity;
import com.sellalia.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import cn.seldato.skin.manager.loader.SkinManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 23 and 24: settings kept across a restart, and the skin change, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSettingsSkinTest extends JobTestBase {

	/**
	 * Starts a fresh driver and launches the app, failing with the screen text unless the main
	 * home appears. It ends on the 设置 tab so that lv_setting is on screen.
	 */
	private void home() throws Exception {
		app = new AppDriver();
		app.launch();
		assertTrue(app.screen(), app.waitFor(QLGFMainActivity.class, 30000) instanceof QLGFMainActivity);
		app.tap("设置");
	}

	@Test
	public void skinPickedChangesTheSkinManagersColours() throws Exception {
		home();
		// Row 5 of the settings list opens the skin picker.
		app.item("lv_setting", 5);
		assertTrue(app.current() instanceof SkinChangActivity);
		// The default page colour is kept so the switch back can be checked without a fixed value.
		int defaultBg = SkinManager.getInstance().getColor(ColorResources.ql_page_bg);
		// iv_selected2 switches SkinManager to the colours checked next.
		app.click("iv_selected2");
		assertEquals(0xFF121212, SkinManager.getInstance().getColor(ColorResources.ql_page_bg));
		assertEquals(0xFFE0E0E0, SkinManager.getInstance().getColor(ColorResources.ql_text_main));
		// the screen's own layout colours (a BaseActivity's) follow the skin, and come back with the default
		TextView title = (TextView) app.view("tv_title");
		assertEquals(0xFFE0E0E0, title.getCurrentTextColor());
		// the detail's layout names no page colour and no colour for its 买卖 label: its window and that label take the skin's
		app.back();
		app.item("lv_left", 0);
		assertTrue(app.screen(), app.waitFor(QLGFSubMainActivity.class, 5000) instanceof QLGFSubMainActivity);
		// The decor view's background must be a ColorDrawable, or the cast throws, and it must
		// carry the skin's page colour.
		View window = app.current().getWindow().getDecorView();
		assertEquals(0xFF121212, ((ColorDrawable) window.getBackground()).getColor());
		assertTrue(app.screen(), app.until(() -> app.find(window, "买卖") != null, 10000));
		assertEquals(0xFFE0E0E0, ((TextView) app.find(window, "买卖")).getCurrentTextColor());
		assertEquals(0xFF888888, ((TextView) app.find(window, "隐波")).getCurrentTextColor()); // its layout's own colour stays
		app.back();
		// Row 5 again: iv_selected restores the default skin.
		app.item("lv_setting", 5);
		app.click("iv_selected");
		assertEquals(defaultBg, SkinManager.getInstance().getColor(ColorResources.ql_page_bg));
		title = (TextView) app.view("tv_title");
		// The title is compared with SkinManager's current text colour, not a fixed value, since
		// the default skin's colour is not fixed here.
		assertEquals(SkinManager.getInstance().getColor(ColorResources.ql_text_main), title.getCurrentTextColor());
	}

	@Test
	public void orderSettingsAreKeptAcrossARestart() throws Exception {
		home();
		app.item("lv_setting", 3);
		assertTrue(app.screen(), app.current() instanceof EntrustSetActivity);
		// Row 1 of the default-price list must show 挂单价 as the chosen price.
		app.click("rl_defaultPrice");
		app.item("listview", 1);
		assertEquals("挂单价", app.text("tv_dPrice"));
		// iv_order toggles the order confirmation, which is checked after the restart as
		// is_order_confirm being false.
		app.click("iv_order");
		app.click("rl_entrustbtnstyle");
		app.click("iv_selected3");
		// Closing the driver ends the first run. home() then builds a new driver, so what shows
		// next must come from saved settings.
		app.close();

		home();
		app.item("lv_setting", 3);
		assertEquals("挂单价", app.text("tv_dPrice"));
		// The default passed is true, so only a stored false passes this check.
		assertFalse(QlMobileApp.getInstance().spUtils.getBoolean("is_order_confirm", true));
		app.click("rl_entrustbtnstyle");
		// Button style 3 must still be the selected one and style 2 must not.
		assertEquals(View.VISIBLE, app.view("iv_selected3").getVisibility());
		assertEquals(View.INVISIBLE, app.view("iv_selected2").getVisibility());
	}

	@Test
	public void noticesFromTheStandInAreListed() throws Exception {
		// Launches like home() but stays on the home tab instead of opening 设置.
		app = new AppDriver();
		app.launch();
		assertTrue(app.screen(), app.waitFor(QLGFMainActivity.class, 30000) instanceof QLGFMainActivity);
		// ImportantNoticeService, started by the home, saves the expiry notices of the option menu.
		app.until(() -> !DataSupport.where("xq = ?", "1").find(Notice.class).isEmpty(), 15000);
		app.oldHome();
		app.item("gv_menu", 5); // 重要通告
		app.waitFor(ImportantNoticeActivity.class, 3000);
		app.until(() -> app.screen().contains("到期提醒:"), 15000);
		String screen = app.screen();
		System.out.println(screen);
		assertTrue(screen, screen.contains("到期提醒:"));
	}

	@Test
	public void disclaimerShowsTheAssetText() throws Exception {
		home();
		// Row 9 of the settings list opens the disclaimer. Only its opening words are compared.
		app.item("lv_setting", 9);
		assertTrue(app.screen(), app.current() instanceof QLDisclaimerActivity);
		assertTrue(app.text("tv_content"), app.text("tv_content").startsWith("本软件为模拟交易环境"));
	}
}

package com.sellalia.jobs;

import android.app.Activity;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.activity.EntrustSetActivity;
import com.sellalia.activity.SkinChangActivity;
import com.sellalia.gf.qlgfhome.activity.QLGFMainActivity;
import com.sellalia.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.seldato.skin.manager.loader.SkinManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 23 and 24: settings kept across a restart, and the skin change, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSettingsSkinTest {
	private AppDriver app;

	@After
	public void close() {
		if (app != null) {
			app.close();
		}
	}

	private void home() throws Exception {
		app = new AppDriver();
		app.launch();
		assertTrue(app.screen(), app.waitFor(QLGFMainActivity.class, 15000) instanceof QLGFMainActivity);
		app.tap("设置");
	}

	@Test
	public void skinPickedChangesTheSkinManagersColours() throws Exception {
		home();
		app.item("lv_setting", 5);
		assertTrue(app.current() instanceof SkinChangActivity);
		int defaultBg = SkinManager.getInstance().getColor(ColorResources.ql_page_bg);
		app.click("iv_selected2");
		assertEquals(0xFF121212, SkinManager.getInstance().getColor(ColorResources.ql_page_bg));
		assertEquals(0xFFE0E0E0, SkinManager.getInstance().getColor(ColorResources.ql_text_main));
		app.click("iv_selected");
		assertEquals(defaultBg, SkinManager.getInstance().getColor(ColorResources.ql_page_bg));
	}

	@Test
	public void orderSettingsAreKeptAcrossARestart() throws Exception {
		home();
		app.item("lv_setting", 3);
		assertTrue(app.current() instanceof EntrustSetActivity);
		app.click("rl_defaultPrice");
		app.item("listview", 1);
		assertEquals("挂单价", app.text("tv_dPrice"));
		app.click("iv_order");
		app.close();

		home();
		app.item("lv_setting", 3);
		assertEquals("挂单价", app.text("tv_dPrice"));
		assertEquals(false, com.sellalia.app.QlMobileApp.getInstance().spUtils.getBoolean("is_order_confirm", true));
	}
}

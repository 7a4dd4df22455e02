/*
 * Logs in to the option account, opens the second tab of 行权, agrees, fills strategy value 10 and
 * quantity 2, then submits and confirms. It then checks the account the server's Market holds and
 * the 查询 listing. Each step waits on screen text before acting, since replies arrive
 * asynchronously.
 */
package com.sellalia.jobs;

import com.sellalia.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;

import standin.Market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Auto-exercise (job 17b): 行权 → its second tab, signed and set for the first long position of the option account, then listed in 查询. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp") // room for the 查询 tab's rows below the form
public class AutoExerciseJobTest extends JobTestBase {

	@Test
	public void autoExerciseSignsThenSendsTheSetting() throws Exception {
		app = new AppDriver();
		app.home();
		app.loginOption();
		app.tap("行权");
		app.until(() -> app.screen().contains("rbtn_2"), 10000);
		app.click("rbtn_2");
		// The contract name is taken from the server's market, so the wait below matches whatever
		// name that code carries.
		String held = app.server.getMarket().find("10001001").name; // the first long position of the account
		app.until(() -> app.screen().contains("tv_hyName: " + held), 10000);
		app.click("btn_agree");
		app.until(() -> app.view("et_clValue").isShown(), 10000);
		app.type("et_clValue", "10");
		// et_num also names the quantity of the first tab: take the one in this form
		View form = app.view("et_clValue");
		// findViewById searches a view and its descendants, so the first ancestor that finds
		// et_num is the smallest one holding both fields, which keeps the other tab's et_num out.
		while (form.findViewById(app.id("et_num")) == null) {
			form = (View) form.getParent();
		}
		((EditText) form.findViewById(app.id("et_num"))).setText("2");
		app.click("btn_submit");
		app.click("btn_confirm");
		app.until(() -> "自动行权设置成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
		Market.Account a = app.server.getMarket().account("10880001");
		assertEquals(1, a.autoExercise);
		assertEquals(1, a.autoSettings.size());
		// Index 3 of the saved setting is left out of the comparison.
		String[] set = a.autoSettings.get(0);
		// underlying (146/252), contract, market, strategy value, action 新增, quantity, strategy type and setting way
		assertArrayEquals(new String[] {"510050", "10001001", "1", "10", "1", "2", "1", "1"},
				new String[] {set[0], set[1], set[2], set[4], set[5], set[6], set[7], set[8]});
		// the 查询 tab lists the setting from the stand-in (146/232)
		app.tap("查询");
		assertTrue(app.screen(), app.until(() -> app.screen().contains(": 10001001\n"), 10000));
	}
}

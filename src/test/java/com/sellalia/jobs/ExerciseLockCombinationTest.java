/*
 * Most tests replay a steps file from app launch, waiting before each line until the view it names
 * is on screen, then check the option account the server's Market holds. The combined-exercise
 * tests drive the screens directly after the option login. Results are read from the latest toast
 * and from the account's orders, positions and locked shares.
 */
package com.sellalia.jobs;

import com.sellalia.host.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.Market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Exercise, lock/unlock and combination margin, each run from the app's start and logged in to
 * the option account whose positions come from the stand-in's market.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseLockCombinationTest extends JobTestBase {

	/**
	 * Returns the account the steps acted on, read from the Market after all lines ran.
	 */
	private Market.Account run(String stepsFile) throws Exception {
		app = new AppDriver();
		app.launch();
		for (String line : Files.readAllLines(Paths.get(stepsFile), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				// A step is not run until its target is shown, since screens and lists fill in
				// after server replies.
				app.until(() -> shown(line), 15000);
				app.step(line);
			}
		}
		return app.server.getMarket().account("10880001");
	}

	/** Whether the view a step acts on is on screen yet (a step without one: true). */
	private boolean shown(String line) {
		// The line splits into at most three parts, so a typed value keeps its spaces in the
		// third.
		String[] p = line.trim().split("\\s+", 3);
		try {
			if (p[0].equals("click") || p[0].equals("type")) {
				// A missing view is signalled by IllegalArgumentException, caught below as not
				// shown yet.
				app.view(p[1]);
			} else if (p[0].equals("tap")) {
				// Tab labels appear in the dump as a field followed by ': label' and a newline;
				// substring(4) drops 'tap '.
				return app.screen().contains(": " + line.trim().substring(4).trim() + "\n");
			}
			return true;
		} catch (IllegalArgumentException notYet) {
			return false;
		}
	}

	/**
	 * String.valueOf turns a missing toast into the text null, so startsWith and equals never
	 * throw.
	 */
	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exerciseSendsTheLotsAndFreezesThePosition() throws Exception {
		Market.Account a = run("steps/exercise.txt");
		app.until(() -> toast().startsWith("委托成功！"), 15000);
		Market.Order o = a.orders.get(a.orders.size() - 1);
		assertTrue(o.exercise);
		assertEquals("10001001", o.code);
		assertEquals(2, o.qty);
		// The two exercised lots are frozen on the position stored under 10001001/0.
		assertEquals(2, a.positions.get("10001001/0").frozen);
		assertEquals("委托成功！委托编号：" + o.no, toast());
	}

	@Test
	public void lockMovesSharesToLocked() throws Exception {
		Market.Account a = run("steps/lock.txt");
		// Waits for both the server-side lock and the refreshed available count.
		app.until(() -> Long.valueOf(10000).equals(a.locked.get("510050")) && app.screen().contains("et_kssl: 90000\n"), 15000);
		assertEquals(Long.valueOf(10000), a.locked.get("510050"));
		assertEquals("90000", app.text("et_kssl"));
	}

	@Test
	public void lockRefusesZeroAndUnlockGivesSharesBack() throws Exception {
		Market.Account a = run("steps/lock.txt");
		app.until(() -> Long.valueOf(10000).equals(a.locked.get("510050")) && app.screen().contains("et_kssl: 90000\n"), 15000);
		app.type("et_sdsl", "0");
		app.click("btn_perform");
		// A zero lock is refused with a toast.
		assertEquals("锁定数量不能为0", toast());
		app.click("rbtn_2");
		// The second tab relabels the field and shows the locked 10000 as unlockable.
		app.until(() -> app.screen().contains("tv_kssl: 可解数量\n") && app.screen().contains("et_kssl: 10000\n"), 15000);
		assertEquals("可解数量", app.text("tv_kssl"));
		assertEquals("10000", app.text("et_kssl"));
		app.type("et_sdsl", "4000");
		app.click("btn_perform");
		app.click("btn_confirm");
		// Unlocking 4000 of 10000 leaves 6000 locked.
		app.until(() -> Long.valueOf(6000).equals(a.locked.get("510050")), 15000);
		assertEquals(Long.valueOf(6000), a.locked.get("510050"));
	}

	@Test
	public void exerciseWithoutQuantityIsRefused() throws Exception {
		Market.Account a = run("steps/exercise.txt");
		app.until(() -> toast().startsWith("委托成功！"), 15000);
		int orders = a.orders.size();
		app.type("et_num", "");
		app.click("btn_ok");
		assertEquals("请输入行权数量", toast());
		// No new order reached the server.
		assertEquals(orders, a.orders.size());
	}

	@Test
	@Config(qualifiers = "w360dp-h1280dp") // room for the position rows below the form
	public void combinedExercisePairsACallWithAPutAndItsCancelReleasesBoth() throws Exception {
		app = new AppDriver();
		app.home();
		app.loginOption();
		app.tap("合并行权");
		Market m = app.server.getMarket();
		String call = m.find("10001009").name, put = m.find("10001018").name, otherCall = m.find("10001001").name;
		app.until(() -> app.screen().contains("tv_name: " + call + "\n"), 15000);
		app.tap(call);
		// the matching tab lists the put of the same underlying and expiry, not the other call
		app.until(() -> app.screen().contains("tv_name: " + put + "\n"), 15000);
		// The other call of the account is not offered as a match.
		assertFalse(app.screen().contains("tv_name: " + otherCall + "\n"));
		app.tap(put);
		// each leg's exercisable lots come back (16/2); the hint gives the smaller
		app.until(() -> "可行权5张".equals(String.valueOf(((EditText) app.view("et_kxqnum")).getHint())), 15000);
		app.type("et_kxqnum", "2");
		app.click("btn_ok");
		app.click("btn_confirm");
		app.until(() -> toast().startsWith("委托成功！"), 15000);
		Market.Account a = m.account("10880001");
		// Both legs freeze the 2 lots entered.
		assertEquals(2, a.positions.get("10001009/0").frozen);
		assertEquals(2, a.positions.get("10001018/0").frozen);
		app.click("rbtn_2");
		app.until(() -> app.screen().contains(": 已报\n"), 15000);
		// Cancels the listed order; after confirming, both legs' frozen lots drop back to 0.
		app.click("iv_right");
		app.click("btn_confirm");
		app.until(() -> app.screen().contains(": 已撤\n"), 15000);
		assertEquals(0, a.positions.get("10001009/0").frozen);
		assertEquals(0, a.positions.get("10001018/0").frozen);
	}

	@Test
	public void combinedExerciseMatchingTabNeedsAContractFirst() throws Exception {
		app = new AppDriver();
		app.home();
		app.loginOption();
		app.tap("合并行权");
		app.until(() -> app.screen().contains("可匹配行权持仓"), 15000);
		app.tap("可匹配行权持仓");
		// Opening the matching tab with no contract chosen only gives a toast.
		assertEquals("请先选择需要进行组合行权的合约", toast());
	}
}

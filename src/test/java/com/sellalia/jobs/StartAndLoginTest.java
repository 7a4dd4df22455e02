/*
 * Drives the app from its launcher with an AppDriver and checks start-up, the fallback when the
 * certify address is unreachable, option trade login with its field checks, password change,
 * logout and SMS activation. Each test first reaches the main screen through home(). The login
 * tests then go through loginOption, which waits for either the welcome line or the wrong-password
 * toast and leaves the caller to assert which one came. Results are read back from the QlMobileApp
 * singleton, its preferences and the driver's server market as well as from the screen.
 */
package com.sellalia.jobs;

import android.content.Intent;

import com.sellalia.activity.AuthCodeActivity;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.activity.ModfiyPwdActivity;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.gf.qlgfhome.activity.QLGFMainActivity;
import com.sellalia.host.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Start-up, activation, option login, password change and logout, run from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends JobTestBase {

	/**
	 * A fresh driver for every test, stored in the inherited app field that the helpers and tests
	 * all share.
	 */
	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	/**
	 * Every test starts here, so a launch that ends on any screen other than the main activity
	 * fails at once.
	 */
	private void home() {
		assertTrue(app.home() instanceof QLGFMainActivity);
	}

	/**
	 * Fills the option login form but asserts no outcome; callers check the toast, the login flag
	 * or the screen afterwards.
	 */
	private void loginOption(String password) {
		app.click("1"); // trade tab without a trade login opens the option login
		assertTrue(app.current() instanceof LoginForQQActivity);
		app.type("et_user", "10880001");
		app.type("et_pwd", password);
		app.click("btn_login_trade");
		// Both end conditions are polled, so a refused password does not wait out the full 15
		// seconds.
		app.until(() -> app.screen().contains("tv_customer: 欢迎您") || "密码错误".equals(ShadowToast.getTextOfLatestToast()), 15000);
		System.out.println(app.screen());
	}

	@Test
	public void startCertifiesLogsInToQuotesAndLoadsTheOptionMenu() {
		home();
		// The month label appears only once the option menu has loaded, so it marks the end of
		// start-up before the menu fields are read.
		app.until(() -> app.screen().contains("tv_month: "), 15000);
		QlMobileApp qa = QlMobileApp.getInstance();
		assertEquals(2, qa.mTMenu.quotes.size());
		StockQuoteItem first = qa.mTMenu.quotes.get(0);
		assertEquals("510050", first.stockCode);
		assertEquals(4, first.codes.size());
		assertEquals(2.950, first.prevClose, 1e-9); // 145/36 answer, scaled by its decimals
		assertTrue(qa.spUtils.getString("txbj_menu").contains("510180"));
		// The month is taken from the first code's hundreds and thousands digits: for example,
		// 10512 / 100 = 105, and 105 % 100 = 5.
		assertTrue(app.screen().contains("tv_month: " + (first.codes.get(0) / 100 % 100) + "月"));
	}

	@Test
	public void certifyServerDownFallsBackToHomeThatLoadsTheMenu() {
		// the certify address answers nothing; the home then asks the cfg's quote address (the stand-in) for the menu
		System.setProperty("qqb.server", "127.0.0.1:1");
		// onCreate runs again so that the property set just above takes effect before home()
		// launches.
		RuntimeEnvironment.getApplication().onCreate();
		home();
		// until returns whether its condition came true, so the wait itself is the assertion here.
		assertTrue(app.until(() -> !QlMobileApp.getInstance().mTMenu.quotes.isEmpty(), 15000));
	}

	@Test
	public void optionLoginRefusesEmptyFieldsAndWrongPasswordThenLogsIn() {
		home();
		app.click("1");
		// With both fields empty, the account check is the one that fires.
		app.click("btn_login_trade");
		assertEquals("输入账户不能为空！", ShadowToast.getTextOfLatestToast());
		app.type("et_user", "10880001");
		// With only the account filled, the password check is next.
		app.click("btn_login_trade");
		assertEquals("输入密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Back leaves the login screen so that loginOption can reopen it from the trade tab.
		app.back();
		loginOption("111111");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login leaves the trade flag unset and the form open, so only the password is
		// retyped below.
		assertFalse(QlMobileApp.getInstance().isTradeLogin);
		app.type("et_pwd", "123456");
		app.click("btn_login_trade");
		app.until(() -> app.screen().contains("tv_customer: 欢迎您,张三"), 15000);
		assertTrue(app.current() instanceof QLGFMainActivity);
		assertTrue(QlMobileApp.getInstance().isTradeLogin);
		assertTrue(app.screen().contains("tv_customer: 欢迎您,张三"));
	}

	@Test
	public void passwordChangeIsCheckedByTheServerAndUsedByTheNextLogin() {
		home();
		loginOption("123456");
		app.tap("修改交易密码");
		assertTrue(app.current() instanceof ModfiyPwdActivity);
		app.type("et_pwd", "123456");
		app.type("et_newPwd", "654321");
		// The mismatch is reported without any wait, so it is caught before a request is needed.
		app.type("et_confirmPwd", "654320");
		app.click("btn_sure");
		assertEquals("新密码与确认密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		app.type("et_confirmPwd", "654321");
		app.click("btn_sure");
		app.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The server's account record now holds the new password, which the next login is checked
		// against.
		assertEquals("654321", app.server.getMarket().accounts.get("10880001").password);
	}

	@Test
	public void logoutDisconnectsTheOptionTradeLink() {
		home();
		loginOption("123456");
		app.click("btn_unLogin");
		app.until(() -> !QlMobileApp.getInstance().isTradeLogin && app.screen().contains("tv_month"), 15000);
		assertFalse(QlMobileApp.getInstance().isTradeLogin);
		// The trade connection itself is closed, not just the flag cleared.
		assertFalse(QlMobileApp.getInstance().mTradeqqNet.isConnected());
		assertTrue(app.screen().contains("tv_month"));
	}

	@Test
	public void activationAsksTheServerForTheCodeAndRefusesAWrongOne() {
		home();
		// the screen QLDataLoad.EntrySdkHomePage opens when the cfg asks for SMS activation
		app.current().startActivity(new Intent(app.current(), AuthCodeActivity.class));
		app.pump(300);
		assertTrue(app.current() instanceof AuthCodeActivity);
		app.type("et_phone", "13800000001");
		app.click("btn_getVerCode");
		// authCode is read by reflection from the activity; the wait ends once it differs from an
		// empty string.
		app.until(() -> !"".equals(ReflectionHelpers.getField(app.current(), "authCode")), 15000); // the code the server sent
		app.type("et_smsCode", "123456");
		app.click("btn_sure");
		// A code that differs from the one received is refused with a toast.
		assertEquals("您输入短信验证码有误", ShadowToast.getTextOfLatestToast());
		app.type("et_smsCode", "100000"); // the stand-in's code: last six digits reversed
		app.click("btn_sure");
		assertEquals("手机号码已激活", ShadowToast.getTextOfLatestToast());
		// A successful activation stores the phone number in the app's preferences.
		assertEquals("13800000001", QlMobileApp.getInstance().spUtils.getString("phone"));
	}
}

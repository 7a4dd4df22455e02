/*
 * Keeps a stack of activity controllers and a list of service controllers that mirror what the app
 * has started, from bottom to top. pump advances the main looper in small steps alongside the real
 * clock, which gives the app's own threads time. After each step, follow turns the recorded start
 * requests into controllers and drives the lifecycle of covered, finished and self-stopped
 * components. Every user action acts and then pumps for a fixed time so its effects land; screen
 * prints the visible texts that until conditions test. A driver is built before launch and must be
 * closed, which also frees the server's port.
 */
package com.sellalia.host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.calririx.sdk.SplashActivity;
import com.sellalia.app.QLDataLoad;
import com.sellalia.app.QlMobileApp;

import cn.seldato.skin.manager.loader.SkinManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's and the user's part for the app under Robolectric: starts the stand-in server,
 * launches the manifest's launcher activity, runs the main looper while the app's own network
 * threads talk to the stand-in, starts each activity the app asks for, and clicks, types and
 * reads views named by their resource id.
 */
public class AppDriver {
	public final StandInServer server;
	/**
	 * Bottom to top; the last entry is the current activity.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** The services the app started (Android runs them beside the activities), until they stop themselves. */
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	/**
	 * Numbers the screenshots in the order they are taken.
	 */
	private int shots;
	/** The activities below the top one, stopped while another covers them. */
	private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();

	public AppDriver() throws Exception {
		server = startServer();
		// Publishes the server's address, as host and port, under this property.
		System.setProperty("qqb.server", "127.0.0.1:" + server.getPort());
		// The app keeps its session in process-wide singletons: start each run with none.
		for (Class<?> c : new Class<?>[] {QlMobileApp.class, QLDataLoad.class, SkinManager.class, com.sellalia.utils.PrefsUtils.class,
				org.greenrobot.eventbus.EventBus.class}) {
			for (Field f : c.getDeclaredFields()) {
				// Only a static field whose type is its own class is cleared, that is, the field
				// that holds the class's instance; other statics keep their values.
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// Robolectric created the application before the reset: run its start again on fresh singletons.
		RuntimeEnvironment.getApplication().onCreate();
		// The user allows the phone-state permission the trade login asks for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
	}

	/**
	 * The stand-in on the port the assets' address lists name (the app merges those with the
	 * certify answer by host, so another port would be overridden); waits while another run holds it.
	 */
	private static StandInServer startServer() throws Exception {
		// Retries every 200 ms while the port is taken, and rethrows the BindException after five
		// minutes.
		long end = System.currentTimeMillis() + 300000;
		while (true) {
			try {
				return StandInServer.start(StandInServer.DEFAULT_PORT);
			} catch (java.net.BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	public Activity launch() {
		// setup runs the launcher activity through create, start and resume.
		stack.add(Robolectric.buildActivity(SplashActivity.class).setup());
		// Three seconds of pumping let whatever the start screen schedules run.
		return pump(3000);
	}

	/** Launches the app and waits for its home with the option menu loaded, the risk notice over it closed. */
	public Activity home() {
		launch();
		waitFor(com.sellalia.gf.qlgfhome.activity.QLGFMainActivity.class, 30000);
		until(() -> screen().contains("tv_month: "), 15000); // the T menu loaded
		// The notice may not show, so it is closed only when its button is on screen.
		if (screen().contains("btn_toast_ok")) {
			click("btn_toast_ok"); // the risk notice shown over the home page
		}
		return current();
	}

	/** From the home: the trade tab's option login with the stand-in's option account, until the trade page greets it. */
	public void loginOption() {
		tap("交易");
		if (screen().contains("btn_toast_ok")) {
			click("btn_toast_ok"); // the risk notice shown before the first login
		}
		type("et_user", "10880001");
		type("et_pwd", "123456");
		click("btn_login_trade");
		until(() -> screen().contains("tv_customer: 欢迎您"), 15000);
	}

	/** From the home: the older home as AuthCodeActivity opens it after a right SMS code, its menu notice closed. */
	public void oldHome() {
		open("com.sellalia.activity.QLMainActivity");
		click("btn_toast_ok");
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the main looper for about ms milliseconds, following the activities the app starts and finishes. */
	public Activity pump(long ms) {
		// The loop runs at least once, so pump(0) still advances the looper by 20 ms.
		long end = System.currentTimeMillis() + ms;
		do {
			// The main looper's clock stands still unless moved: move it with the real time.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			follow();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the stepping early; the looper is still idled and followed
				// below.
				break;
			}
		} while (System.currentTimeMillis() < end);
		// A final idle runs the tasks already due without moving the clock any further.
		shadowOf(Looper.getMainLooper()).idle();
		follow();
		return current();
	}

	/** Pumps until the current activity is of the given class or the time runs out. */
	public Activity waitFor(Class<? extends Activity> cls, long ms) {
		long end = System.currentTimeMillis() + ms;
		// The class is checked before pumping, so being on that class already returns at once; on
		// timeout the current activity of any class is returned.
		while (System.currentTimeMillis() < end && !cls.isInstance(current())) {
			pump(100);
		}
		return current();
	}

	/** Pumps until the condition holds (a server's answer shown) or the time runs out; the condition's last value. */
	public boolean until(java.util.function.BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		// Tested before each 100 ms pump, so a condition that is already true returns without
		// pumping.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			pump(100);
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void follow() {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// An implicit intent, such as one for a system app, names no component and is dropped
			// with a note.
			if (next.getComponent() == null) {
				System.out.println("(system screen not shown: " + next + ")");
				continue;
			}
			try {
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				// Set.add returns false for an activity that is already stopped, so the one below
				// is paused and stopped only once, however many screens it starts.
				if (!stack.isEmpty() && stopped.add(stack.get(stack.size() - 1))) {
					stack.get(stack.size() - 1).pause().stop(); // the screen below goes to the background, as on Android
				}
				stack.add(Robolectric.buildActivity(cls, next).setup());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
				ServiceController<? extends Service> running = null;
				for (ServiceController<? extends Service> sc : services) {
					// The last running controller of that service class wins.
					running = cls.isInstance(sc.get()) ? sc : running;
				}
				if (running != null) {
					// a running service gets the new start, as on Android
					running.withIntent(next).startCommand(0, services.size() + 1);
				} else {
					// A new service is created and then given its first start, with a start id one
					// past the number of services running.
					services.add(Robolectric.buildService(cls, next).create().startCommand(0, services.size() + 1));
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// Walking backwards keeps remove(i) from shifting entries not yet visited.
		for (int i = services.size() - 1; i >= 0; i--) {
			if (shadowOf(services.get(i).get()).isStoppedBySelf()) {
				services.remove(i).destroy();
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				(stopped.remove(c) ? c : c.pause().stop()).destroy();
				if (i > 0) {
					// The result goes to the activity now directly below the finished one.
					result(stack.get(i - 1).get(), c.get());
				}
				// Only when the removed activity was the top one, so that i now equals the size,
				// does the one below return to the front.
				if (i == stack.size() && i > 0 && stopped.remove(stack.get(i - 1))) {
					stack.get(i - 1).restart().resume(); // the screen below comes back to the front
				}
			}
		}
	}

	/** Hands a finished activity's result to the one below it, as Android does when it was started for a result. */
	private static void result(Activity parent, Activity child) {
		if (!startedForResult(child.getIntent())) {
			return; // started with startActivity: Android hands back no result
		}
		try {
			shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		} catch (RuntimeException notForResult) {
			// started with startActivity: no result to hand back
		}
	}

	/** Whether the intent was started with a request code (startActivityForResult), as Robolectric recorded it. */
	private static boolean startedForResult(Intent request) {
		try {
			Object thread = RuntimeEnvironment.getActivityThread();
			// Reads Robolectric's private record of started intents by reflection; any reflective
			// or runtime failure counts as started for a result, which leaves result() to catch a
			// failed hand-over.
			android.app.Instrumentation ins = (android.app.Instrumentation) thread.getClass().getMethod("getInstrumentation").invoke(thread);
			java.lang.reflect.Method m = org.robolectric.shadows.ShadowInstrumentation.class
					.getDeclaredMethod("getTargetAndRequestCodeForIntent", Intent.class);
			m.setAccessible(true);
			Object target = m.invoke(shadowOf(ins), request);
			Field code = target.getClass().getDeclaredField("requestCode");
			code.setAccessible(true);
			// A negative request code means a plain startActivity.
			return code.getInt(target) >= 0;
		} catch (ReflectiveOperationException | RuntimeException e) {
			return true;
		}
	}

	public int id(String name) {
		if (name.matches("\\d+")) {
			return Integer.parseInt(name); // a view whose id the app sets in code (printed as a number)
		}
		// Looks the name up among the app package's id resources; an unknown name gives 0.
		int id = RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
		if (id == 0) {
			throw new IllegalArgumentException("no id " + name);
		}
		return id;
	}

	/** The view with that id name in the showing dialog, else in the current activity. */
	public View view(String name) {
		int id = id(name);
		Dialog d = ShadowDialog.getLatestDialog();
		// The showing dialog is searched first because it covers the activity; a view missing from
		// the dialog falls back to the activity.
		if (d != null && d.isShowing()) {
			View v = d.getWindow().getDecorView().findViewById(id);
			if (v != null) {
				return v;
			}
		}
		View v = current().getWindow().getDecorView().findViewById(id);
		if (v == null) {
			throw new IllegalArgumentException("no view " + name + " on " + current().getClass().getSimpleName());
		}
		return v;
	}

	public String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	public void click(String name) {
		// performClick runs the click listener directly, without touch events, and the 300 ms pump
		// lets its effects land.
		view(name).performClick();
		pump(300);
	}

	/** Clicks the n-th shown view (0-based, in screen order) with that id name: e.g. a row's button in a list. */
	public void click(String name, int n) {
		List<View> found = new ArrayList<>();
		collect(current().getWindow().getDecorView(), id(name), found);
		// An n at or past the number of shown matches throws IndexOutOfBoundsException; only the
		// activity's window is searched, not a dialog.
		found.get(n).performClick();
		pump(300);
	}

	private static void collect(View v, int id, List<View> found) {
		// A view that is not VISIBLE hides its whole subtree, so the rows of a hidden list are
		// never counted.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			found.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, found);
			}
		}
	}

	public void type(String name, String text) {
		((EditText) view(name)).setText(text);
		pump(100);
	}

	public void item(String name, int position) {
		AdapterView<?> list = (AdapterView<?>) view(name);
		// A fresh row view is made for the position and passed in, so the row need not be on
		// screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		pump(300);
	}

	public void back() {
		// Goes through the activity's own back handling; if that finishes the activity, the next
		// follow pops it and resumes the one below.
		current().onBackPressed();
		pump(300);
	}

	/** Clicks the first shown view of the current screen whose text is exactly text (e.g. a tab made in code, without an id name). */
	public void tap(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A showing dialog is searched first, and its matches need not be drawn.
		View v = d != null && d.isShowing() ? find(d.getWindow().getDecorView(), text) : null;
		if (v == null) {
			// A view drawn in the window first: a page of a pager that is off screen may show the same text as its tab.
			v = find(current().getWindow().getDecorView(), text, true);
		}
		if (v == null) {
			v = find(current().getWindow().getDecorView(), text);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view with text " + text + " on " + current().getClass().getSimpleName());
		}
		// A row's label passes the tap to the row that listens for it.
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		pump(300);
	}

	/** The first shown view below v whose text is exactly text, or null. */
	public View find(View v, String text) {
		return find(v, text, false);
	}

	/** The same, and when drawnOnly is true only a view drawn inside the window. */
	public View find(View v, String text, boolean drawnOnly) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares against the TextView's CharSequence, so styled text matches on
		// its characters alone.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
				&& (!drawnOnly || drawn(v))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text, drawnOnly);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Starts an activity of the app as one of its own entries does (e.g. an entry of the older home the
	 * shipped start does not reach): the class name, then int extras as name=value.
	 */
	public void open(String activity, String... intExtras) {
		Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
		for (String e : intExtras) {
			// Splits on the first '=': "count=3" puts the int 3 under count, and a value that is
			// not an int throws NumberFormatException.
			String[] kv = e.split("=", 2);
			i.putExtra(kv[0], Integer.parseInt(kv[1]));
		}
		// Starting an activity from the application context rather than from an activity requires
		// the new-task flag.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		RuntimeEnvironment.getApplication().startActivity(i);
		pump(500);
	}

	/** One step of a steps file: tap TEXT, click ID [N], type ID TEXT, item ID N, back, wait SECONDS, open CLASS [NAME=INT ...]. */
	public void step(String line) {
		// At most three parts, so "type et_user a b" types "a b" with its space.
		String[] p = line.trim().split("\\s+", 3);
		switch (p[0]) {
			case "click": if (p.length > 2) click(p[1], Integer.parseInt(p[2])); else click(p[1]); break;
			case "type": type(p[1], p.length > 2 ? p[2] : ""); break;
			case "item": item(p[1], Integer.parseInt(p[2])); break;
			case "back": back(); break;
			// Seconds may be fractional: "wait 1.5" pumps for 1500 ms.
			case "wait": pump((long) (Double.parseDouble(p[1]) * 1000)); break;
			// The text is everything after the word tap, spaces included, since a label may
			// contain spaces.
			case "tap": tap(line.trim().substring(4).trim()); break;
			// The third part holds all the extras and is split again on whitespace.
			case "open": open(p[1], p.length > 2 ? p[2].split("\\s+") : new String[0]); break;
			default: throw new IllegalArgumentException("unknown step: " + line);
		}
	}

	/** The current screen: its activity, then each shown text with the id of its view. */
	public String screen() {
		return screen(false);
	}

	/** The screen, with " ~" after each text that is not drawn inside the window when marked (the start command's dump). */
	public String screen(boolean marked) {
		StringBuilder sb = new StringBuilder("== ").append(current().getClass().getName()).append('\n');
		texts(current().getWindow().getDecorView(), sb, marked);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("-- dialog\n");
			texts(d.getWindow().getDecorView(), sb, marked);
		}
		if (org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
			sb.append("-- toast: ").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	private void texts(View v, StringBuilder sb, boolean marked) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Views without an id, 0 or negative, print an empty name before the colon.
			String name = v.getId() > 0 ? idName(v.getId()) : "";
			sb.append("  ").append(name).append(": ").append(((TextView) v).getText()).append(marked && !drawn(v) ? " ~" : "").append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), sb, marked);
			}
		}
	}

	/** Whether the view is drawn inside the window: shown, of some size, and not outside the window or clipped away. */
	private static boolean drawn(View v) {
		// getGlobalVisibleRect is false when the view lies wholly outside the window or its
		// parents clip it away.
		return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(new android.graphics.Rect());
	}

	private String idName(int id) {
		try {
			return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return String.valueOf(id);
		}
	}

	/** Saves a PNG of the current screen under target/screens. */
	public File shot() throws Exception {
		View root = current().getWindow().getDecorView();
		// At least 1 px each way, since createBitmap rejects a zero size, as before the window is
		// laid out.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Names such as 03-QLGFMainActivity.png keep the screenshots in the order they were taken.
		File f = new File(dir, String.format("%02d-%s.png", ++shots, current().getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	public void close() {
		try {
			// Services go first, then activities from the top down, each stopped before it is
			// destroyed unless it was already stopped.
			for (int i = services.size() - 1; i >= 0; i--) {
				services.remove(i).destroy();
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> c = stack.remove(i);
				(stopped.remove(c) ? c : c.pause().stop()).destroy();
			}
			// Android ends the process and its connections with the run: end them here, so no thread of this run talks to the next.
			QlMobileApp qa = QlMobileApp.getInstance();
			for (com.sellalia.protocol.ProtocolClient c : new com.sellalia.protocol.ProtocolClient[] {qa.mCertifyNet, qa.mMessageNet, qa.mHqNet, qa.mHqNet1}) {
				if (c != null) {
					c.disconnect();
				}
			}
			if (qa.mTradegpNet != null) {
				qa.mTradegpNet.disconnect();
			}
			if (qa.mTradeqqNet != null) {
				qa.mTradeqqNet.disconnect();
			}
		} finally {
			server.stop(); // frees the port for the next run even when a screen fails to close
		}
	}
}

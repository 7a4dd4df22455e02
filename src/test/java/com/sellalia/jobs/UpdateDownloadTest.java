/*
 * Serves a fixed 200000-byte file from a local HttpServer and checks the app's two download paths.
 * In the first, UpdateApkActivity fetches the file while ProgressManager reports progress. In the
 * second, DownloadService queues it with Android's DownloadManager and opens the installer when
 * its completion is announced. serve runs before each test: it fills the bytes and binds the
 * server to a free loopback port that url() reads back, and stopServer shuts the server
 * afterwards. A third test opens the education, share and explain pages directly and checks their
 * titles and content.
 */
package com.sellalia.jobs;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.sellalia.activity.EducationActivity;
import com.sellalia.activity.ExplainActivity;
import com.sellalia.activity.ShareActivity;
import com.sellalia.app.DownloadService;
import com.sellalia.gf.qlgfhome.activity.QLGFMainActivity;
import com.sellalia.host.AppDriver;
import com.solvefen.activity.UpdateApkActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.progressmanager.ProgressListener;
import me.jessyan.progressmanager.ProgressManager;
import me.jessyan.progressmanager.body.ProgressInfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 25 (update and download from a URL on this machine) and the older home's info pages. Nothing
 * in the app starts UpdateApkActivity or DownloadService: they are started here as Android would,
 * with the extras they read.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest extends JobTestBase {
	/**
	 * Shared by the server handler and by the byte-for-byte comparisons of what each test saves.
	 */
	private final byte[] apk = new byte[200000];
	private HttpServer http;

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < apk.length; i++) {
			// i × 31 truncated to a byte gives content that varies along the file, so a missing or
			// shifted block shows in the comparison.
			apk[i] = (byte) (i * 31);
		}
		// Port 0 lets the system pick a free port; url() reads the chosen port back through
		// getAddress.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/update/qqb-new.apk", ex -> {
			// Declaring the exact length tells the client the total size before the body is sent.
			ex.sendResponseHeaders(200, apk.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(apk);
			}
		});
		http.start();
	}

	@After
	public void stopServer() {
		// A delay of 0 closes the server at once, without waiting for open exchanges.
		http.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/update/qqb-new.apk";
	}

	private Application context() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void updateApkActivityDownloadsTheFileWithProgress() throws Exception {
		app = new AppDriver();
		// Set on the driver's server before launch, which is when the quote login is made.
		app.server.updateUrl = url();
		app.launch();
		// The quote login offers an update, but the SDK start (QqbApplication) skips the prompt.
		assertTrue(app.screen(), app.waitFor(QLGFMainActivity.class, 30000) instanceof QLGFMainActivity);
		assertFalse(app.screen(), app.screen().contains("版本更新"));

		final List<Integer> percents = new ArrayList<>();
		// Registered under the same URL the activity is given, so its callbacks see this download;
		// an error is recorded as -2 so that it cannot be mistaken for a percent.
		ProgressManager.getInstance().addResponseListener(url(), new ProgressListener() {
			@Override
			public void onProgress(ProgressInfo info) {
				percents.add(info.getPercent());
			}

			@Override
			public void onError(long id, Exception e) {
				percents.add(-2);
			}
		});
		// Granted before the activity starts, since the file is written to external storage.
		shadowOf(context()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		context().startActivity(new Intent(context(), UpdateApkActivity.class)
				.putExtra("download_apk_url", url()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		app.waitFor(UpdateApkActivity.class, 3000);
		app.until(() -> "100%".equals(app.text("tv_progress")), 15000);
		System.out.println(app.screen());
		assertEquals("100%", app.text("tv_progress"));
		assertEquals("100/100", app.text("tv_progress_precent"));
		assertEquals(View.VISIBLE, app.view("tv_update").getVisibility());
		assertEquals(View.GONE, app.view("tv_cancel").getVisibility());
		// The last callback must report 100, the first less than 100, and there must be more than
		// two callbacks, so progress came in steps rather than once at the end.
		assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));
		assertTrue(percents.toString(), percents.size() > 2 && percents.get(0) < 100 && !percents.contains(-2));
		// The file saved at the root of external storage must match the served bytes exactly.
		assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "qqb-new.apk").toPath()));
	}

	@Test
	public void downloadServiceQueuesTheUpgradeAndInstallsItWhenDone() throws Exception {
		app = new AppDriver();
		// The service is given the address through the upgrade_url extra.
		context().startService(new Intent(context(), DownloadService.class).putExtra("upgrade_url", url()));
		app.pump(300);
		DownloadManager dm = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager sdm = shadowOf(dm);
		assertEquals(1, sdm.getRequestCount());
		long id = 0;
		// The test does not know the request id, so it tries ids from 0 until one has a request;
		// the count check above ensures that one exists.
		while (sdm.getRequest(id) == null) {
			id++;
		}
		ShadowDownloadManager.ShadowRequest request = shadowOf(sdm.getRequest(id));
		assertEquals(url(), request.getUri().toString());
		assertTrue(request.getDestination().toString(), request.getDestination().getPath().endsWith("/Download/ZTQQB.apk"));

		// Android's download manager fetches the file and announces it.
		File saved = new File(request.getDestination().getPath());
		saved.getParentFile().mkdirs();
		// The shadow manager queues requests without fetching them, so the file is read from the
		// local server and written to the requested destination.
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.write(saved.toPath(), in.readAllBytes());
		}
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		// Every permission is allowed, but exit throws, so the app's process exit becomes a
		// catchable exception; the previous manager is restored in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status); // the app ends its process here
			}
		});
		try {
			// a completion announced for another download neither starts the installer nor ends the app
			try {
				// id + 1 names no queued download.
				context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
				// Idling the main looper delivers the broadcast before the next check.
				shadowOf(Looper.getMainLooper()).idle();
			} catch (SecurityException exited) {
				fail("the app ended on another download's completion");
			}
			assertNull(shadowOf(context()).getNextStartedActivity());
			context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException exited) {
			// An exit must have status 0; if no exit happens, the test also goes on, and the
			// installer intent is checked below either way.
			assertEquals("exit 0", exited.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The installer must be the next activity started: a VIEW of the apk with the
		// package-archive type.
		Intent install = shadowOf(context()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/ZTQQB.apk")), install.getData());
	}

	@Test
	public void olderHomeInfoPagesShowTheirContent() throws Exception {
		app = new AppDriver();
		app.launch();
		app.waitFor(QLGFMainActivity.class, 30000);
		// started as MoreFragment and SyFragment start them
		context().startActivity(new Intent(context(), EducationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		app.waitFor(EducationActivity.class, 3000);
		assertEquals("投资者教育", app.text("tv_title"));
		// The education pager must have at least one page.
		assertTrue(((android.support.v4.view.ViewPager) app.view("viewPager")).getAdapter().getCount() > 0);
		app.click("tv_back");
		context().startActivity(new Intent(context(), ShareActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		app.waitFor(ShareActivity.class, 3000);
		assertEquals("二维码分享", app.text("tv_title"));
		app.click("tv_back");
		// SyFragment's picture sends the title and url of trade_server.ini's [opt_首页图片] entry (none shipped)
		String page = "http://127.0.0.1:" + http.getAddress().getPort() + "/explain.html";
		context().startActivity(new Intent(context(), ExplainActivity.class).putExtra("title", "期权讲解")
				.putExtra("url", page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		app.waitFor(ExplainActivity.class, 3000);
		assertEquals("期权讲解", app.text("tv_title"));
		assertEquals(page, shadowOf((android.webkit.WebView) app.view("ql_webview")).getLastLoadedUrl());
	}
}

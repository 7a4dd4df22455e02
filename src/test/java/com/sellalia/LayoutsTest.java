/*
 * Walks layout_views.tsv from the test classpath, where each tab-separated row names a layout, a
 * view id and a class, and the rows of one layout follow each other. The layout is inflated when
 * its name first appears, then each row's view or fragment is looked up and its class checked.
 * Faults are collected rather than asserted one by one, so a single run reports every mismatch.
 */
package com.sellalia;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.sellalia.activity.HybjActivity;
import com.sellalia.activity.MTxbjActivity;
import com.sellalia.bean.ChartSettings;
import com.sellalia.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/**
 * Every layout the code references inflates under the id AppResources gives it, and holds each view
 * the code looks up in it, of the class the code casts it to (list in layout_views.tsv).
 * Runs under the app's own application, which sets up the skin the views colour themselves from.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	@Test
	public void everyReferencedLayoutInflatesWithTheViewsTheCodeLooksUp() throws Exception {
		// Fully set up, so its fragment manager is the one searched for fragment rows.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The main screens store the default chart settings before any chart is shown.
		PrefsUtils.getInstance(host).putString("k_setingdata", new Gson().toJson(new ChartSettings()));
		// Views that scroll in step with their screen take that screen as their context.
		Map<String, Activity> hosts = new HashMap<>();
		// These screens are only built, not set up, so none of their lifecycle runs; they serve
		// only as the inflation context.
		hosts.put("ql_activity_hybj", Robolectric.buildActivity(HybjActivity.class).get());
		hosts.put("ql_item_listview_hybj", hosts.get("ql_activity_hybj"));
		hosts.put("ql_activity_mtxbj", Robolectric.buildActivity(MTxbjActivity.class).get());
		hosts.put("ql_item_mlistview_txbj", hosts.get("ql_activity_mtxbj"));
		List<String> faults = new ArrayList<>();
		View root = null;
		String layout = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				getClass().getResourceAsStream("/layout_views.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null; ) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				// Inflating only when the name changes means a layout whose rows are split apart
				// is inflated again at each new run of rows.
				if (!f[0].equals(layout)) {
					layout = f[0];
					try {
						root = (hosts.containsKey(layout) ? hosts.get(layout) : host).getLayoutInflater().inflate(
								AppResources.LayoutResources.class.getField(layout).getInt(null), null);
					} catch (Exception e) {
						// A null root skips the layout's remaining rows, so a failed inflation
						// counts as one fault.
						root = null;
						Throwable c = e;
						while (c.getCause() != null) {
							c = c.getCause();
						}
						// The deepest cause and the place it was thrown are added, so an inflate
						// error caused by a missing class shows both.
						faults.add(layout + ": " + e + (c == e ? "" : " <- " + c + " at " + c.getStackTrace()[0]));
					}
				}
				// A row with fewer than three columns only checks that its layout inflates.
				if (f.length < 3 || root == null) {
					continue;
				}
				// An unknown view id name throws here, outside the catch, and fails the whole
				// test.
				int id = AppResources.ViewIdResources.class.getField(f[1]).getInt(null);
				// A <fragment> is looked up in the screen's fragment manager, a view in the layout.
				Object v = Fragment.class.isAssignableFrom(Class.forName(f[2]))
						? host.getSupportFragmentManager().findFragmentById(id) : root.findViewById(id);
				if (v == null || !Class.forName(f[2]).isInstance(v)) {
					faults.add(layout + "/" + f[1] + ": " + (v == null ? "missing" : v.getClass().getName()) + ", wanted " + f[2]);
				}
			}
		}
		assertTrue(faults.size() + " faults:\n" + String.join("\n", faults), faults.isEmpty());
	}
}

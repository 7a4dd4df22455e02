package com.sellalia;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * Every layout the code references inflates under the id AppResources gives it, and holds each view
 * the code looks up in it, of the class the code casts it to (list in layout_views.tsv).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {
	@Test
	public void everyReferencedLayoutInflatesWithTheViewsTheCodeLooksUp() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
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
				if (!f[0].equals(layout)) {
					layout = f[0];
					try {
						root = host.getLayoutInflater().inflate(
								AppResources.LayoutResources.class.getField(layout).getInt(null), null);
					} catch (Exception e) {
						root = null;
						faults.add(layout + ": " + e);
					}
				}
				if (f.length < 3 || root == null) {
					continue;
				}
				View v = root.findViewById(AppResources.ViewIdResources.class.getField(f[1]).getInt(null));
				if (v == null || !Class.forName(f[2]).isInstance(v)) {
					faults.add(layout + "/" + f[1] + ": " + (v == null ? "missing" : v.getClass().getName()) + ", wanted " + f[2]);
				}
			}
		}
		assertTrue(faults.size() + " faults:\n" + String.join("\n", faults), faults.isEmpty());
	}
}

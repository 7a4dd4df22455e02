/*
 * Launches the app, lets it run two seconds, then replays the file named by the steps system
 * property one line at a time through AppDriver.step, printing the screen dump and saving a
 * screenshot after the start and after every step. Blank lines and lines starting with # are
 * skipped, and each printed label is the trimmed step. The driver is closed in finally, so a
 * failing step still releases it.
 */
package com.sellalia.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command (see README): runs the app from its launcher against the stand-in server,
 * then the user steps of the file named by -Dsteps, printing each screen and saving a PNG of it.
 * Not a test: surefire runs it only when asked for with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1280dp") // tall enough that list screens lay out more than a row or two
public class AppHost {
	@Test
	public void run() throws Exception {
		AppDriver app = new AppDriver();
		try {
			app.launch();
			app.pump(2000);
			show(app, "start");
			// Without the property only the start screen is shown.
			String steps = System.getProperty("steps");
			if (steps != null && !steps.isEmpty()) {
				for (String line : Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8)) {
					if (line.trim().isEmpty() || line.trim().startsWith("#")) {
						continue;
					}
					app.step(line);
					show(app, line.trim());
				}
			}
		} finally {
			app.close();
		}
	}

	private static void show(AppDriver app, String step) throws Exception {
		System.out.println("> " + step);
		System.out.print(app.screen(true));
		System.out.println("   (" + app.shot() + ")");
	}
}

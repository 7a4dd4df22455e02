/*
 * Base for the job tests: a test assigns app, and the @After hook closes it when non-null.
 */
package com.sellalia.jobs;

import com.sellalia.host.AppDriver;

import org.junit.After;

/** What the job tests share: the app driver a test starts, closed after it (left null by a test that starts none). */
public abstract class JobTestBase {
	protected AppDriver app;

	@After
	public void closeApp() {
		if (app != null) {
			app.close();
		}
	}
}

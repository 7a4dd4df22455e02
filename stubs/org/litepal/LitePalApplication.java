/*
 * Stand-in for the LitePal library, which no registry here serves: only what the app calls.
 * LitePalApplication.initialize(Context) keeps the context the database is opened with.
 */
package org.litepal;

import android.content.Context;

/**
 * Unlike the library's class, this stub does not extend Application.
 */
public class LitePalApplication {

    private static Context sContext;

    /** Keeps the application context; must run before any database access. */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePalApplication.initialize(Context) has not been called");
        }
        return sContext;
    }
}

/*
 * Holds process-wide state for the app. onCreate stores the application context in a static field
 * so that helpers with no Context of their own can reach it. It also keeps a static flag and its
 * lock for the install dialog, and creates the analytics tracker on first use.
 */
package ir.solreza.rightel;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class RightelApplication extends Application {

    /**
     * Null until onCreate runs, so any static helper that reads it must first run after the
     * Application has been created.
     */
    public static volatile Context applicationContext;
    /**
     * Lock for isDialogShowed, so only one install dialog is shown across the app.
     */
    public static final Object dialogSync = new Object();
    public static volatile boolean isDialogShowed = false;
    private FirebaseAnalytics mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first callers share one tracker instead of each creating
     * one.
     */
    public synchronized FirebaseAnalytics getDefaultTracker() {
        if (mTracker == null) {
            mTracker = FirebaseAnalytics.getInstance(this);
        }
        return mTracker;
    }
}

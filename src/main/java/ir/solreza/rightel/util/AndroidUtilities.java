/*
 * Static helpers for posting to the main thread, converting dp to pixels and caching asset fonts.
 * dp and getTypeface read RightelApplication.applicationContext, so they need the Application to
 * be created first.
 */
package ir.solreza.rightel.util;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import ir.solreza.rightel.RightelApplication;

import java.util.Hashtable;

public class AndroidUtilities {

    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();
    private static Handler applicationHandler;

    public static void runOnUIThread(Runnable runnable) {
        // The main-looper Handler is created lazily under a lock; the post itself runs outside the
        // lock.
        synchronized (AndroidUtilities.class) {
            if (applicationHandler == null) {
                applicationHandler = new Handler(Looper.getMainLooper());
            }
        }
        // Always queues the runnable, even when the caller is already on the main thread, so it
        // runs later rather than inline.
        applicationHandler.post(runnable);
    }

    public static int dp(int value) {
        float density = RightelApplication.applicationContext.getResources().getDisplayMetrics().density;
        // Rounds up: at density 1.5, dp(16) gives ceil(24.0) = 24; at density 1.33, it gives
        // ceil(21.28) = 22.
        return (int) Math.ceil(density * value);
    }

    /**
     * Loads each asset font once; a font that cannot be loaded gives null.
     */
    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            // A failed load is not cached, so the next call for the same path tries again.
            if (!typefaceCache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(RightelApplication.applicationContext.getAssets(), assetPath);
                    typefaceCache.put(assetPath, t);
                } catch (Exception e) {
                    return null;
                }
            }
            return typefaceCache.get(assetPath);
        }
    }
}

/*
 * Static helpers for this package's version code and version name, for thousands grouping of
 * amounts, and for checking whether a package is installed.
 */
package ir.solreza.rightel.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.DecimalFormat;

public class Utilities {

    /**
     * The installed versionCode of this package, or 0 when it cannot be read.
     */
    public static int getSystemVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // Any exception while reading package info gives 0 as the version code.
            return 0;
        }
    }

    public static String getSystemVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // An empty string is returned when the version name cannot be read.
            return "";
        }
    }

    /**
     * Groups the digits by thousands, e.g. 20000 gives "20,000".
     */
    public static String formatCurrency(double amount) {
        // The fraction is dropped with DecimalFormat's default half-even rounding, so 1234.5 gives
        // "1,234" and 1235.5 gives "1,236".
        return new DecimalFormat("#,###").format(amount);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException means "not installed"; any other exception propagates to
            // the caller.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

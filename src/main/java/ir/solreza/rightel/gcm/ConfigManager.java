/*
 * Reads and writes string settings in the app's default SharedPreferences. The private get and set
 * helpers serve every key, and an unset key reads as "". The two pushRecieved overloads copy only
 * the update message, update link and disable-internet-data values from a push into the same
 * preferences. The device id and version lookups just delegate to ChargePlusId and Utilities.
 */
package ir.solreza.rightel.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import ir.solreza.rightel.util.ChargePlusId;
import ir.solreza.rightel.util.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings kept in the default shared preferences, and the config values that pushes bring.
 */
public class ConfigManager {

    public static final String SIM1_NUMBER = "sim1number";
    public static final String SIM2_NUMBER = "sim2number";
    public static final String INVITER = "inviter";
    public static final String SCORE_MOBILE = "score_mobile";
    public static final String UPDATE_MESSAGE = "update_message";
    public static final String UPDATE_LINK = "update_link";
    public static final String DISABLE_INTERNET_DATA = "disable_internet_data";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String get(Context context, String key) {
        // A key that was never set and a key set to "" both read as "", so callers cannot tell the
        // two apart.
        return getPreferences(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        // commit writes to disk synchronously on the calling thread; its boolean result is not
        // checked here.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getSim1Number(Context context) {
        return get(context, SIM1_NUMBER);
    }

    public static void setSim1Number(Context context, String value) {
        set(context, SIM1_NUMBER, value);
    }

    public static String getSim2Number(Context context) {
        return get(context, SIM2_NUMBER);
    }

    public static void setSim2Number(Context context, String value) {
        set(context, SIM2_NUMBER, value);
    }

    public static String getInviter(Context context) {
        return get(context, INVITER);
    }

    public static void setInviter(Context context, String value) {
        set(context, INVITER, value);
    }

    public static String getScoreMobile(Context context) {
        return get(context, SCORE_MOBILE);
    }

    public static void setScoreMobile(Context context, String value) {
        set(context, SCORE_MOBILE, value);
    }

    /**
     * No setter exists in this class; this value changes only when pushRecieved stores it.
     */
    public static String getUpdateMessage(Context context) {
        return get(context, UPDATE_MESSAGE);
    }

    public static String getUpdateLink(Context context) {
        return get(context, UPDATE_LINK);
    }

    public static String getDisableInternetData(Context context) {
        return get(context, DISABLE_INTERNET_DATA);
    }

    public static String getDeviceUniqId(Context context) {
        return ChargePlusId.getUniqueId(context);
    }

    public static int getSystemVersion(Context context) {
        return Utilities.getSystemVersion(context);
    }

    public static String getSystemVersionName(Context context) {
        return Utilities.getSystemVersionName(context);
    }

    /**
     * Bundle.getString returns null for a value that is not a String. For example, an update_link
     * pushed as a number becomes null here, and the other overload then stores it as "".
     */
    public static void pushRecieved(Context context, Bundle data) {
        Map<String, String> map = new HashMap<>();
        for (String key : data.keySet()) {
            map.put(key, data.getString(key));
        }
        pushRecieved(context, map);
    }

    /**
     * Stores the pushed update message, update link and disable-internet-data message; a key
     * that the push does not carry keeps its stored value.
     */
    public static void pushRecieved(Context context, Map<String, String> data) {
        // One editor and one commit, so all the pushed keys are written together.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Any other key in the push is ignored.
        for (String key : new String[]{UPDATE_MESSAGE, UPDATE_LINK, DISABLE_INTERNET_DATA}) {
            if (data.containsKey(key)) {
                editor.putString(key, data.get(key) == null ? "" : data.get(key));
            }
        }
        editor.commit();
    }
}

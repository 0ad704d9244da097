/*
 * Produces a numeric device identifier string by trying, in order, the Wi-Fi MAC address, the
 * telephony device id and the secure Android ID, and falls back to "0" if none gives a usable
 * value. Each helper swallows its own exceptions and returns null for a failed read, an empty
 * result or "0", which is what lets getUniqueId move on to the next source.
 */
package ir.solreza.rightel.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class ChargePlusId {

    public static String getUniqueId(Context applicationContext) {
        String id = getWifiMacId(applicationContext);
        if (id == null) {
            id = getDeviceId(applicationContext);
            if (id == null) {
                id = getAndroidId(applicationContext);
                if (id == null) {
                    id = "0";
                }
            }
        }
        return id;
    }

    private static String getAndroidId(Context applicationContext) {
        String id = null;

        try {
            // Drops the first four characters and reads the rest as hexadecimal, so a remainder of
            // "0010" gives "16". A remainder that is not hex or does not fit a signed long lands
            // in the catch and yields null.
            id = String.valueOf(Long.parseLong(Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID).substring(4), 16));
        } catch (Exception ex) {
        }

        if (id == null || id.equals("") || id.equals("0")) {
            id = null;
        }
        return id;
    }

    private static String getDeviceId(Context applicationContext) {
        String id = null;

        try {
            TelephonyManager tManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            String tmp = tManager.getDeviceId();

            // Parsed as a decimal long, so a device id with any non-digit character fails and the
            // method returns null.
            id = String.valueOf(Long.parseLong(tmp));
        } catch (Exception ex) {
        }

        if (id == null || id.equals("") || id.equals("0")) {
            id = null;
        }
        return id;

    }

    // Numeric id derived from the WiFi MAC address
    private static String getWifiMacId(Context applicationContext) {
        String id = null;

        WifiManager m_wm = null;

        try {
            m_wm = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
            // Colons are removed and the twelve hex digits are read as one number:
            // 00:00:00:00:00:10 becomes "000000000010" and then "16".
            id = String.valueOf(Long.parseLong(m_wm.getConnectionInfo().getMacAddress().replace(":", ""), 16));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 2199023255552 is the placeholder MAC 02:00:00:00:00:00
        if (id == null || id.equals("") || id.equals("0") || id.equals("2199023255552")) {
            id = null;
        }
        return id;
    }
}

/*
 * Attaches a fixed set of device, SIM and app details as headers to every outgoing OkHttp request,
 * then passes the rewritten request down the chain. The values are read fresh on each call from
 * the application context, platform build fields and helper classes. They are collected into a map
 * and merged into the request by RequestUtility.updateHeaders.
 */
package ir.solreza.rightel.service.interceptors;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import ir.solreza.rightel.RightelApplication;
import ir.solreza.rightel.fragments.AbstractFragment;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.util.RequestUtility;
import ir.solreza.rightel.util.Utilities;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * load device information to request header
 */

public class DeviceInfoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Stays null when chain is null, so in that case the method returns null instead of
        // proceeding.
        Response response = null;
        if (chain != null) {
            Request originalRequest = chain.request();

            long currentTimeStamp = System.currentTimeMillis();

            // Sent as "0" whenever ConfigManager.getDeviceUniqId throws, so the header is present
            // either way.
            String imei = "0";
            try {
                imei = ConfigManager.getDeviceUniqId(RightelApplication.applicationContext);
            } catch (Exception e) {
            }
            TelephonyManager telephonyManager = (TelephonyManager) RightelApplication.applicationContext.getSystemService(Context.TELEPHONY_SERVICE);

            Map<String, String> headersMap = new HashMap<>();

            headersMap.put("device.os", "android");
            headersMap.put("device.SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
            headersMap.put("device.RELEASE", Build.VERSION.RELEASE);
            headersMap.put("sim.operator", telephonyManager.getSimOperatorName());
            headersMap.put("app.version", String.valueOf(Utilities.getSystemVersion(RightelApplication.applicationContext)));
            headersMap.put("app.versionName", String.valueOf(Utilities.getSystemVersionName(RightelApplication.applicationContext)));
            headersMap.put("app.id", String.valueOf(AbstractFragment.APP_ID));
            headersMap.put("app.package", "ir.solreza.rightel");
            headersMap.put("imei", imei);
            // Epoch milliseconds read at the start of this interception, before the request is
            // sent.
            headersMap.put("devicetime", String.valueOf(currentTimeStamp));

            Request modifiedRequest = RequestUtility.updateHeaders(originalRequest, headersMap);
            // Whatever the rest of the chain returns for the modified request is handed back
            // unchanged.
            response = chain.proceed(modifiedRequest);
        }
        return response;
    }
}

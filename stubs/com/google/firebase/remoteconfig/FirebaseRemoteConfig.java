// Stand-in for Firebase Remote Config (firebase-config is not served). Defaults come from an XML resource in
// Firebase's defaults format; fetch() reads the same format from the URL in the system property
// rightel.remoteconfig.url (unset: nothing new); activateFetched() makes the fetched values the active ones.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.Xml;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FirebaseRemoteConfig {

    public static final String FETCH_URL_PROPERTY = "rightel.remoteconfig.url";

    private static final String TAG = "FirebaseRemoteConfig";
    private static final Set<String> TRUE_VALUES = new HashSet<String>(Arrays.asList("1", "true", "t", "yes", "y", "on"));
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<String, String>();
    private final Map<String, String> active = new HashMap<String, String>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public void setDefaults(int xmlResId) {
        Map<String, String> values = new HashMap<String, String>();
        XmlResourceParser parser = null;
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            parser = app.getResources().getXml(xmlResId);
            parse(parser, values);
        } catch (Exception e) {
            Log.w(TAG, "cannot read defaults resource " + xmlResId, e);
            return;
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(values);
        }
    }

    /**
     * The cacheExpirationSeconds argument is ignored in this stub, unlike Firebase, which keeps
     * serving cached values until they expire; here each call starts a new daemon thread that
     * reads the XML at the URL in the system property, and an unset or empty property completes
     * the task successfully with nothing fetched.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();
        final String url = System.getProperty(FETCH_URL_PROPERTY);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (url == null || url.isEmpty()) {
                    source.setResult(null);
                    return;
                }
                Map<String, String> values = new HashMap<String, String>();
                InputStream in = null;
                try {
                    in = new URL(url).openStream();
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    parse(parser, values);
                } catch (Exception e) {
                    source.setException(e);
                    return;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
                synchronized (FirebaseRemoteConfig.this) {
                    fetched = values;
                }
                source.setResult(null);
            }
        }, "remote-config-fetch");
        thread.setDaemon(true);
        thread.start();
        return source.getTask();
    }

    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        // Fetched keys are merged into the active ones in this stub, so a key missing from the
        // fetched XML keeps its earlier active value; Firebase instead replaces the whole active
        // set with the fetched one.
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return TRUE_VALUES.contains(getString(key).trim().toLowerCase(Locale.ROOT));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>
    private static void parse(XmlPullParser parser, Map<String, String> into) throws Exception {
        String tag = null;
        String key = null;
        String value = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("entry".equals(tag)) {
                    key = null;
                    value = null;
                }
            } else if (event == XmlPullParser.TEXT) {
                if ("key".equals(tag)) {
                    key = key == null ? parser.getText() : key + parser.getText();
                } else if ("value".equals(tag)) {
                    value = value == null ? parser.getText() : value + parser.getText();
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("entry".equals(parser.getName()) && key != null) {
                    into.put(key.trim(), value == null ? "" : value);
                }
                tag = null;
            }
        }
    }
}

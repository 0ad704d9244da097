/*
 * Tests the package screens and the update flow, all fed by remote config. publish() writes a
 * defaultsMap XML file and points FirebaseRemoteConfig at it through a system property. The app
 * then rebuilds MainFragmentActivity.configsMap, whose lists are keyed by prefix, and stores the
 * package version in the default shared preferences. That work runs off the main thread, so
 * waitFor alternates idling the main looper with short real sleeps until a condition holds.
 * tearDown clears the properties, shuts down the mock server and resets the config singleton by
 * reflection, so values published in one test do not reach the next.
 */
package ir.solreza.rightel;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;
import ir.solreza.rightel.model.ConfigEntry;
import ir.solreza.rightel.util.NotificationCenter;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static ir.solreza.rightel.AppTestSupport.click;
import static ir.solreza.rightel.AppTestSupport.current;
import static ir.solreza.rightel.AppTestSupport.dialed;
import static ir.solreza.rightel.AppTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9, J10, J11, J22, J23: remote-config packages, the update banner and the self-update. */
@RunWith(RobolectricTestRunner.class)
public class PackagesAndUpdateTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the download test creates a server, so it stays null in the others.
     */
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        // Stopped first, so no activity is still listening while the properties and config are
        // reset.
        AppTestSupport.stop();
        // Without the property, the next test's start uses only the defaults.
        System.clearProperty(FirebaseRemoteConfig.FETCH_URL_PROPERTY);
        // Without the proxy properties, the app's HTTP clients connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.shutdown();
        }
        // The stand-in is a process-wide singleton: forget what this test published.
        Field active = FirebaseRemoteConfig.class.getDeclaredField("active");
        active.setAccessible(true);
        ((Map<?, ?>) active.get(FirebaseRemoteConfig.getInstance())).clear();
        Field fetched = FirebaseRemoteConfig.class.getDeclaredField("fetched");
        fetched.setAccessible(true);
        fetched.set(FirebaseRemoteConfig.getInstance(), null);
    }

    /** J23: lists per prefix from the defaults, then a fetch changes them and the shown internet screen. */
    @Test
    public void configListsFromDefaultsAndAfterFetch() throws Exception {
        MainFragmentActivity activity = AppTestSupport.start();
        // On start the defaults load and record package version "1".
        waitFor(() -> "1".equals(prefs().getString(MainFragmentActivity.LAST_PACKAGE_VERSION_KEY, null)));
        // The two titles keep the order of the lists in configsMap.
        assertArrayEquals(new String[]{"حجم اضافه ۵۰۰ مگابایت", "حجم اضافه ۱ گیگابایت"}, titles("INTERNET_HAJM_"));
        assertEquals(3, MainFragmentActivity.configsMap.get("INTERNET_NODATA_BASIC_").size());

        click(activity, R.id.title2);
        // The view of the internet screen is kept, so it can be checked after the update without
        // opening the screen again.
        View screen = current(activity).getView();
        // Renames entry 1, gives it order 0 and raises the version to 7. The assertions below show
        // the renamed entry sorted first and the list still two long.
        publish("INTERNET_HAJM_1_TITLE", "new volume", "INTERNET_HAJM_1_ORDER", "0", "last_package_version", "7");
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.updatePackage);
        // The stored version turning to "7" shows that the fetched values were applied.
        waitFor(() -> "7".equals(prefs().getString(MainFragmentActivity.LAST_PACKAGE_VERSION_KEY, null)));
        assertArrayEquals(new String[]{"new volume", "حجم اضافه ۵۰۰ مگابایت"}, titles("INTERNET_HAJM_"));
        // The screen already shown redraws itself: the version label, its first row and its row
        // count all change.
        assertEquals("7", text(screen, R.id.package_version));
        assertEquals("new volume", rowTitle(screen, R.id.hajm_list_container, 0));
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.hajm_list_container)).getChildCount());
    }

    /** J23: after an answered SMS request, downloadNewVersion fetches a newer last_version and asks for storage; the answer downloads, a foreign file is deleted. */
    @Test
    public void updateDownloadRefusedForForeignFile() throws Exception {
        server = new MockWebServer();
        // The body is not a signed APK of this app, so the saved file must be deleted.
        server.enqueue(new MockResponse().setBody("these bytes are no signed APK of this app"));
        server.start();
        // Through these proxy properties every plain HTTP request of the app reaches the mock
        // server, whatever its host.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        MainFragmentActivity activity = AppTestSupport.start();
        // Waits for the first config load, so its results cannot mix with the fetch below.
        waitFor(() -> prefs().contains(MainFragmentActivity.LAST_PACKAGE_VERSION_KEY));
        click(activity, R.id.title7);
        // Opening this screen makes the app request a permission. Answering it here means the next
        // request found is the storage request.
        AppTestSupport.grantRequestedPermissions(activity);

        publish("last_version", "2");
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.downloadNewVersion);
        // Two requested names show that the storage request has replaced the earlier one.
        waitFor(() -> shadowOf(activity).getLastRequestedPermission().requestedPermissions.length == 2);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Nothing is downloaded until storage access is granted.
        assertEquals(0, server.getRequestCount());

        AppTestSupport.grantRequestedPermissions(activity);
        // takeRequest waits up to 10 s and returns null on timeout, which assertNotNull turns into
        // a clear failure.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        // Requests sent through a proxy carry the absolute URL in their request line.
        assertEquals("GET http://downloads.example/rightel.apk HTTP/1.1", request.getRequestLine());

        File apk = new File(Environment.getExternalStorageDirectory(), "rightel.apk");
        File tmp = new File(apk.getPath() + ".tmp");
        // The main looper stays paused until idled, so the saved file waits here for onSuccess.
        for (long end = System.currentTimeMillis() + 10000; !apk.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(apk.exists());
        // waitFor idles the looper, which lets the app check the file and delete it.
        waitFor(() -> !apk.exists());
        // No partial file may be left next to the APK.
        assertFalse(tmp.exists());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download's progress notification uses id -5000 and ends at 100.
        Notification progress = shadowOf(notifications).getNotification(-5000);
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        Intent started;
        // Empties the started-activity queue. A VIEW intent would mean the installer was opened
        // for the foreign file, and the failure message shows that intent.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(started.toString(), Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    /** J23: newVersion with a File shows the install dialog, again after its activity went away unanswered; its button opens the installer. */
    @Test
    public void installDialogOpensInstaller() throws Exception {
        AppTestSupport.start();
        File apk = new File(Environment.getExternalStorageDirectory(), "rightel.apk");
        // Creates an empty file, since the dialog needs only a File that exists.
        new FileOutputStream(apk).close();
        // Posted and then stopped without idling, so the first dialog is never answered.
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.newVersion, apk);
        AppTestSupport.stop();
        AppTestSupport.start();
        // Dialogs counted before the second post, so exactly one new dialog is expected.
        int shown = ShadowDialog.getShownDialogs().size();
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.newVersion, apk);
        idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        MaterialDialog dialog = (MaterialDialog) AppTestSupport.dialog();
        assertTrue(dialog.isShowing());
        // Cleared so the next started activity can only come from the button.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        idle();
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        // The installer gets a content URI from the app's provider instead of a file path, with
        // the package-archive MIME type.
        assertEquals("content://ir.solreza.rightel.provider/external_files/rightel.apk", installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The click also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /** J9: enabled entries in order; rows dial or text their codes; buttons toggle lists; balance; disable message. */
    @Test
    public void internetPackages() throws Exception {
        MainFragmentActivity activity = AppTestSupport.start();
        click(activity, R.id.title2);
        View screen = current(activity).getView();

        click(activity, R.id.etebari_btn);
        // Each button shows its own list and sets the other two to GONE.
        assertVisible(screen, R.id.etebari_list, R.id.data_list, R.id.hajm_list);
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.etebari_list_basic)).getChildCount());
        // Rows are tapped by their index within the list.
        tapRow(screen, R.id.etebari_list_basic, 0);
        assertEquals("*100*1*1#", dialed());
        tapRow(screen, R.id.etebari_list_prof, 1);
        assertEquals("*100*2*2#", dialed());

        click(activity, R.id.hajm_btn);
        assertVisible(screen, R.id.hajm_list, R.id.etebari_list, R.id.data_list);
        tapRow(screen, R.id.hajm_list_container, 0);
        assertEquals("*100*3*2#", dialed());

        click(activity, R.id.data_btn);
        assertVisible(screen, R.id.data_list, R.id.etebari_list, R.id.hajm_list);
        tapRow(screen, R.id.data_list_data, 1);
        // Data rows send an SMS instead of dialing. The shadow keeps the parameters of the last
        // text sent.
        ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("2020", sms.getDestinationAddress());
        assertEquals("D30", sms.getText());

        click(activity, R.id.balance_internet);
        assertEquals("*142*2#", dialed());

        Map<String, String> push = new HashMap<>();
        push.put(ConfigManager.DISABLE_INTERNET_DATA, "data packages are off");
        // Applied through the same path a received push takes.
        ConfigManager.pushRecieved(activity, push);
        click(activity, R.id.title2);
        // Opening the screen again builds a new view, so screen is looked up again.
        screen = current(activity).getView();
        assertEquals(View.GONE, screen.findViewById(R.id.data_list_data).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.disable_internet_data).getVisibility());
        // The pushed text is shown where the data list used to be.
        assertEquals("data packages are off", text(screen, R.id.disable_internet_data_txt));
    }

    /** J10: DEKA cards by order, a disabled one hidden; buy asks, yes dials; the guide toggles. */
    @Test
    public void dekaCards() throws Exception {
        // Published before start, so the first fetch already contains it.
        publish("DEKA_2_ENABLE", "false");
        MainFragmentActivity activity = AppTestSupport.start();
        // Index 1 of the DEKA_ list is the second card.
        waitFor(() -> !MainFragmentActivity.configsMap.get("DEKA_").get(1).enable);
        click(activity, R.id.title3);
        View screen = current(activity).getView();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.deka).getVisibility());
        // dekagap stays hidden while the second card is disabled.
        assertEquals(View.GONE, screen.findViewById(R.id.dekagap).getVisibility());
        assertEquals("دکاتک", text(screen, R.id.dekatek_title));
        assertEquals("اینترنت نامحدود شبانه", text(screen, R.id.dekaunlimit_subtitle));

        click(activity, R.id.dekatek_buy);
        // Buying a card dials nothing until the dialog is confirmed.
        assertNull(dialed());
        ((MaterialDialog) AppTestSupport.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("*700*3#", dialed());

        click(activity, R.id.deka_guide_btn);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.deka_guide_framg).getVisibility());
        click(activity, R.id.deka_guide_btn);
        // A second press hides the guide again.
        assertEquals(View.GONE, screen.findViewById(R.id.deka_guide_framg).getVisibility());
    }

    /** J11: SMS rows dial; CALL_ entries fill their slots, a disabled one hidden; buy asks then dials. */
    @Test
    public void smsAndCallPackages() throws Exception {
        publish("CALL_2_ENABLE", "false");
        MainFragmentActivity activity = AppTestSupport.start();
        // Same pattern as dekaCards, for the second CALL_ entry.
        waitFor(() -> !MainFragmentActivity.configsMap.get("CALL_").get(1).enable);
        click(activity, R.id.title4);
        View screen = current(activity).getView();

        click(activity, R.id.sms_package_btn);
        assertVisible(screen, R.id.sms_package_list, R.id.call_package_list);
        tapRow(screen, R.id.sms_list_container, 1);
        assertEquals("*200*2#", dialed());

        click(activity, R.id.call_package_btn);
        assertVisible(screen, R.id.call_package_list, R.id.sms_package_list);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call1).getVisibility());
        // call2 is hidden by the published flag.
        assertEquals(View.GONE, screen.findViewById(R.id.call2).getVisibility());
        assertEquals("بسته ۵۰۰ دقیقه مکالمه", text(screen, R.id.call3_title));
        assertEquals(View.GONE, screen.findViewById(R.id.call4).getVisibility());

        click(activity, R.id.call3_buy);
        // Nothing is dialed before the dialog is confirmed.
        assertNull(dialed());
        ((MaterialDialog) AppTestSupport.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("*300*3#", dialed());
    }

    /** J22: a pushed message and link show the banner on every screen and a tap opens the link; no link, no banner. */
    @Test
    public void updateBanner() throws Exception {
        Map<String, String> push = new HashMap<>();
        push.put(ConfigManager.UPDATE_MESSAGE, "a new version is out");
        push.put(ConfigManager.UPDATE_LINK, "https://update.example/rightel");
        // Pushed to the application before start, so the banner shows on the first screen opened.
        ConfigManager.pushRecieved(RuntimeEnvironment.getApplication(), push);
        MainFragmentActivity activity = AppTestSupport.start();

        // Every side-menu title in turn. A failure names the fragment class that did not show the
        // banner.
        for (int title : new int[]{R.id.title1, R.id.title2, R.id.title3, R.id.title4, R.id.title5, R.id.title7,
                R.id.title8, R.id.title9, R.id.title10, R.id.title11, R.id.title23, R.id.title1_2, R.id.title_jashnvare}) {
            click(activity, title);
            View banner = current(activity).getView().findViewById(R.id.fragment_update_message);
            assertEquals(current(activity).getClass().getSimpleName(), View.VISIBLE, banner.getVisibility());
            assertEquals("a new version is out", text(banner, R.id.update_message_tag));
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // A tap on the banner opens the pushed link with ACTION_VIEW.
        click(activity, R.id.fragment_update_message);
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://update.example/rightel", link.getDataString());

        // An empty link hides the banner even though the message is still set.
        push.put(ConfigManager.UPDATE_LINK, "");
        ConfigManager.pushRecieved(activity, push);
        click(activity, R.id.title5);
        assertEquals(View.GONE, current(activity).getView().findViewById(R.id.fragment_update_message).getVisibility());
    }

    private void publish(String... keyValues) throws Exception {
        // publish("A","1") writes
        // <defaultsMap><entry><key>A</key><value>1</value></entry></defaultsMap>. Arguments must
        // come in key/value pairs, and an odd count throws at keyValues[i + 1].
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><defaultsMap>");
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys and values are written as they are, so they must not contain XML markup
            // characters.
            xml.append("<entry><key>").append(keyValues[i]).append("</key><value>").append(keyValues[i + 1]).append("</value></entry>");
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(xml.append("</defaultsMap>").toString().getBytes(StandardCharsets.UTF_8));
        }
        // Every call writes a new file and points the property at it, so only the latest call's
        // values are fetched.
        System.setProperty(FirebaseRemoteConfig.FETCH_URL_PROPERTY, file.toURI().toString());
    }

    /**
     * Fails with "timed out" once 10 s of real time have passed without the condition holding.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs main-thread callbacks posted by background work before the
            // condition is checked.
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives background threads time to make progress between checks.
            Thread.sleep(20);
        }
    }

    private static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static String[] titles(String prefix) {
        // Throws NullPointerException if no list exists yet for the prefix.
        List<ConfigEntry> entries = MainFragmentActivity.configsMap.get(prefix);
        String[] titles = new String[entries.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = entries.get(i).title;
        }
        return titles;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String rowTitle(View screen, int listId, int row) {
        // Each row's first child must be the TextView that holds its title.
        return ((TextView) ((ViewGroup) ((ViewGroup) screen.findViewById(listId)).getChildAt(row)).getChildAt(0)).getText().toString();
    }

    private static void tapRow(View screen, int listId, int row) {
        ((ViewGroup) screen.findViewById(listId)).getChildAt(row).performClick();
        idle();
    }

    /** The first list is shown, the others hidden. */
    private static void assertVisible(View screen, int shown, int... hidden) {
        assertEquals(View.VISIBLE, screen.findViewById(shown).getVisibility());
        for (int id : hidden) {
            // Hidden means GONE, not INVISIBLE.
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
    }
}

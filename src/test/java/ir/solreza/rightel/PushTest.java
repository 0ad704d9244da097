/*
 * Drives the push handlers under Robolectric. FCM messages built from key/value pairs go to a
 * freshly created MyFirebaseMessagingService on a worker thread, and a GCM intent goes to a
 * started GcmListenerService. Assertions read results back in three places: posted notifications
 * through the shadow NotificationManager, stored config through ConfigManager, and
 * NotificationCenter events through an observer that appends each event id to a list. setUp
 * registers that observer for two events and tearDown removes it, stops any activity
 * AppTestSupport started and shuts down a mock web server if a test made one, so each test starts
 * with no leftover observer or server.
 */
package ir.solreza.rightel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ir.solreza.rightel.fcm.MyFirebaseMessagingService;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.gcm.GcmListenerService;
import ir.solreza.rightel.main.MainFragmentActivity;
import ir.solreza.rightel.util.NotificationCenter;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 (FCM) and J25 (GCM): push messages delivered to the services the host would start. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Class names that Notification.EXTRA_TEMPLATE holds for the big-picture and big-text styles;
     * comparing against them tells which style a posted notification got.
     */
    private static final String BIG_PICTURE = "android.app.Notification$BigPictureStyle";
    private static final String BIG_TEXT = "android.app.Notification$BigTextStyle";

    /**
     * Robolectric's application context, used for the notification manager, string resources and
     * ConfigManager storage.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Event ids in posting order; fcmConfigCommandsPostEvents compares the whole list, so both the
     * order and the count of posts matter.
     */
    private final List<Integer> posted = new ArrayList<>();
    /**
     * Records only the event id and ignores the arguments.
     */
    private final NotificationCenter.NotificationCenterDelegate observer = (id, args) -> posted.add(id);
    /**
     * Created only by tests that serve an image and null otherwise, which is why tearDown checks
     * it before shutting down.
     */
    private MockWebServer server;

    @Before
    public void setUp() {
        // NotificationCenter.getInstance() is shared by every test, so each registration here is
        // paired with a removal in tearDown; a leftover observer would keep receiving events after
        // its test ended.
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.downloadNewVersion);
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.updatePackage);
    }

    @After
    public void tearDown() throws Exception {
        NotificationCenter.getInstance().removeObserver(observer, NotificationCenter.downloadNewVersion);
        NotificationCenter.getInstance().removeObserver(observer, NotificationCenter.updatePackage);
        // Called in every teardown, including tests that never start an activity.
        AppTestSupport.stop();
        if (server != null) {
            server.shutdown();
        }
    }

    /** J24: a data message posts notification 77 titled T with text B whose tap opens the URL. */
    @Test
    public void fcmDataMessageShowsNotificationOpeningUrl() throws Exception {
        // The notification_id value sets the id the notification is posted under, which is why
        // getNotification(77) finds it; the url value is expected as the data of a VIEW intent
        // behind the tap.
        fcm(data("title", "T", "body", "B", "url", "https://example.org/x", "notification_id", "77"));

        Notification n = shadowOf(manager()).getNotification(77);
        assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("B", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads back the intent the PendingIntent was built from, without firing
        // it.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org/x", tap.getDataString());
    }

    /** J24 branches: no url, no title, long body, big picture served or unreachable, notification payload. */
    @Test
    public void fcmNotificationVariants() throws Exception {
        // Builds 150 'a' characters: a new char array holds only '\0', and replace turns each one
        // into 'a'. The ticker is expected to be the first 100 plus three dots, 103 characters in
        // all, and the long body is expected to get the big-text style.
        String longBody = new String(new char[150]).replace('\0', 'a');
        fcm(data("body", longBody, "notification_id", "1"));
        Notification n = shadowOf(manager()).getNotification(1);
        // With no url, the tap is expected to open MainFragmentActivity, and with no title the app
        // name becomes the title.
        assertEquals(MainFragmentActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(longBody.substring(0, 100) + "...", n.tickerText.toString());
        assertEquals(BIG_TEXT, n.extras.getString(Notification.EXTRA_TEMPLATE));

        server = new MockWebServer();
        // The body is a real 4x4 PNG from png(), served with an image/png content type.
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png())));
        server.start();
        fcm(data("title", "P", "body", "B", "notification_id", "2", "bigPicture", server.url("/p.png").toString()));
        assertEquals(BIG_PICTURE, shadowOf(manager()).getNotification(2).extras.getString(Notification.EXTRA_TEMPLATE));

        // Binding port 0 lets the system pick a free port; closing the socket at the end of the
        // try leaves nothing listening there, so the bigPicture download cannot connect and the
        // notification is expected to fall back to big text.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        fcm(data("title", "Q", "body", "B", "notification_id", "3", "bigPicture", "http://127.0.0.1:" + closedPort + "/p.png"));
        assertEquals(BIG_TEXT, shadowOf(manager()).getNotification(3).extras.getString(Notification.EXTRA_TEMPLATE));

        // A bundle with notification keys instead of data keys; since it has no notification_id,
        // the post is expected under id 0.
        Bundle payload = new Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.notification.body", "N");
        fcm(new RemoteMessage(payload));
        assertEquals("N", shadowOf(manager()).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** J24: type=config posts downloadNewVersion (version 0 or above the installed 1) / updatePackage, no notification. */
    @Test
    public void fcmConfigCommandsPostEvents() throws Exception {
        // Traced with installed versionCode 1: versions 0 and 2 each post downloadNewVersion,
        // version 1 posts nothing, and update-package posts updatePackage, which gives the
        // three-entry list asserted below.
        fcm(data("type", "config", "command", "update", "sooren_version", "0"));
        fcm(data("type", "config", "command", "update", "sooren_version", "2"));
        fcm(data("type", "config", "command", "update", "sooren_version", "1"));
        fcm(data("type", "config", "command", "update-package"));
        assertEquals(Arrays.asList(NotificationCenter.downloadNewVersion, NotificationCenter.downloadNewVersion,
                NotificationCenter.updatePackage), posted);
        // Config commands must not post any notification.
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
    }

    /** J24: config=true with an accepted sooren_version stores what the banner and internet packages show. */
    @Test
    public void fcmConfigShowsBannerAndDisablesDataList() throws Exception {
        // Installed versionCode is 1: an equal sooren_version stores nothing, 0 and newer ones store.
        fcm(data("config", "true", "sooren_version", "1", "update_message", "X"));
        assertEquals("", ConfigManager.getUpdateMessage(app));
        fcm(data("config", "true", "sooren_version", "0", "update_message", "Z"));
        assertEquals("Z", ConfigManager.getUpdateMessage(app));
        // This message also carries update_link and disable_internet_data; the activity started
        // next is expected to read what ConfigManager stored, showing U in the update banner and D
        // on the data screen.
        fcm(data("config", "true", "sooren_version", "2", "update_message", "U",
                "update_link", "https://example.org/u", "disable_internet_data", "D"));

        MainFragmentActivity activity = AppTestSupport.start();
        View root = AppTestSupport.current(activity).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.fragment_update_message).getVisibility());
        assertEquals("U", ((TextView) root.findViewById(R.id.update_message_tag)).getText().toString());

        // title2 leads to the screen with the data list; the stored disable_internet_data value
        // hides the list and shows its text instead.
        AppTestSupport.click(activity, R.id.title2);
        root = AppTestSupport.current(activity).getView();
        assertEquals(View.GONE, root.findViewById(R.id.data_list_data).getVisibility());
        assertEquals("D", ((TextView) root.findViewById(R.id.disable_internet_data_txt)).getText().toString());
    }

    /** J25: a GCM message carrying config and a notification stores the config and posts the notification. */
    @Test
    public void gcmMessageStoresConfigAndShowsNotification() {
        // Config keys and notification keys travel in the same intent as string extras, so one
        // delivery is expected both to store the update message and link and to post notification
        // 77.
        Intent intent = new Intent().putExtra("from", "sender").putExtra("config", "true").putExtra("sooren_version", "2")
                .putExtra("update_message", "G").putExtra("update_link", "https://example.org/g")
                .putExtra("title", "T").putExtra("body", "B").putExtra("url", "https://example.org/x")
                .putExtra("notification_id", "77");
        // startCommand(0, 1) hands the intent to onStartCommand with flags 0 and start id 1, as
        // after a startService call; unlike fcm(), this runs on the test thread.
        Robolectric.buildService(GcmListenerService.class, intent).create().startCommand(0, 1);

        Notification n = shadowOf(manager()).getNotification(77);
        assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("B", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("https://example.org/x", shadowOf(n.contentIntent).getSavedIntent().getDataString());
        assertEquals("G", ConfigManager.getUpdateMessage(app));
        assertEquals("https://example.org/g", ConfigManager.getUpdateLink(app));
    }

    /**
     * Looked up on each call; its shadow holds every notification posted during the test.
     */
    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Takes alternating key and value arguments, so the count must be even: an odd count throws
     * ArrayIndexOutOfBoundsException on the last key. A repeated key keeps its later value. The
     * "to" address only satisfies the builder.
     */
    private static RemoteMessage data(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return new RemoteMessage.Builder("to").setData(map).build();
    }

    /** Delivers as the host does: onMessageReceived on a worker thread of a created service. */
    private static void fcm(RemoteMessage message) throws InterruptedException {
        // Each delivery gets its own newly created service instance.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // onMessageReceived is called on a separate thread, as the host calls it, rather than on
        // the test thread.
        Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        // Waits up to 30 seconds; if the worker is still running then, the assertion fails instead
        // of the test hanging.
        worker.join(30000);
        assertFalse(worker.isAlive());
    }

    /**
     * Encodes a blank 4x4 ARGB_8888 bitmap; PNG is lossless, so the quality of 100 is ignored.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}

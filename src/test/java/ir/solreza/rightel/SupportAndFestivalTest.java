/*
 * Exercises the festival and support screens against a MockWebServer that answers for the remote
 * servers. setUp starts the server, points the JVM-wide http.proxyHost and http.proxyPort
 * properties at it and then starts the activity, so plain http requests the app makes reach the
 * mock whatever host they name; tearDown clears the properties and shuts the server down. Each
 * test queues canned responses in the order the app will ask for them, clicks through the screens,
 * then checks the recorded request line and body and the views the answer fills. Answers are
 * handled off the test thread, so waitFor keeps idling and polling until a result or error view
 * turns visible.
 */
package ir.solreza.rightel;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jjoe64.graphview.GraphView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ir.solreza.rightel.fragments.SupportFragment;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static ir.solreza.rightel.AppTestSupport.click;
import static ir.solreza.rightel.AppTestSupport.current;
import static ir.solreza.rightel.AppTestSupport.dialed;
import static ir.solreza.rightel.AppTestSupport.idle;
import static ir.solreza.rightel.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J20 festival and J21 support, with the support and promo servers played by MockWebServer through the http proxy. */
@RunWith(RobolectricTestRunner.class)
public class SupportAndFestivalTest {

    /**
     * Expected screen texts: CONNECT_ERROR follows an empty answer and JSON_ERROR one that does
     * not parse.
     */
    private static final String CONNECT_ERROR = "در اتصال به سرور اشکالی روی داده است. لطفا بعدا تلاش نمایید";
    private static final String JSON_ERROR = "در پیغام دریافتی از سرور اشکالی وجود دارد. لطفا چند ساعت دیگر مجددا تلاش نمایید";

    private MockWebServer server;
    private MainFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started before the activity so the proxy properties are already set when it starts.
        server = new MockWebServer();
        server.start();
        // These properties are process-wide; if tearDown did not clear them, later tests in the
        // same JVM would still send http to a port nobody listens on.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        activity = AppTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /** J21: the support screen shows the version and the stored package version; call support dials its numbers. */
    @Test
    public void supportShowsVersionsAndCallSupportDials() {
        // Written with commit, which is synchronous, before the support screen opens, because the
        // screen is expected to show this stored value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("last_package_version", "2.5").commit();
        openSupport();
        assertTrue(current(activity) instanceof SupportFragment);
        assertEquals("نسخه برنامه :(1) 1.0", text(R.id.version));
        assertEquals("2.5", text(R.id.package_version));

        // callSupport opens the choices, and each following button dials its own number.
        click(activity, R.id.callSupport);
        click(activity, R.id.callAppSupport);
        assertEquals("02155501234", dialed());
        click(activity, R.id.callRightel);
        assertEquals("09202000000", dialed());
        click(activity, R.id.callRightel200);
        assertEquals("200", dialed());
    }

    /** J21: history posts cmd=aggr and fills the month and year tables and the graph. */
    @Test
    public void historyFillsTablesAndGraph() throws Exception {
        // Twelve month labels, one for each of the twelve values in every series below.
        String months = "[\"m1\",\"m2\",\"m3\",\"m4\",\"m5\",\"m6\",\"m7\",\"m8\",\"m9\",\"m10\",\"m11\",\"m12\"]";
        // The largest entry across the series is 43210, and the viewport is expected to top at
        // 50000, above it; only one series is expected on the graph even though three are sent.
        server.enqueue(new MockResponse().setBody("{\"status\":1,"
                + "\"lmStat\":{\"rightelCount\":\"3\",\"rightelPrice\":\"45000\"},"
                + "\"lyStat\":{\"rightelCount\":\"20\",\"rightelPrice\":\"310000\"},"
                + "\"lyStatDetail\":{\"mci\":[0,0,0,0,0,0,0,0,0,0,0,1000],"
                + "\"irancell\":[0,0,0,0,0,0,0,0,0,0,43210,0],"
                + "\"rightel\":[5000,0,0,0,0,0,0,0,0,0,0,0],\"month\":" + months + "}}"));
        openSupport();
        click(activity, R.id.chargeHistory);
        // takeRequest waits up to ten seconds for the request. Because it went through the proxy,
        // the request line carries the absolute URL.
        assertRequest(server.takeRequest(10, TimeUnit.SECONDS), "http://os.support-host.example/support", "cmd=aggr");
        // The answer is handled off the test thread, so the check polls until oh_result is
        // visible.
        waitFor(() -> shown(R.id.oh_result));

        View month = view(R.id.lmstat_table);
        View year = view(R.id.lystat_table);
        assertEquals("3", ((TextView) month.findViewById(R.id.rightel_count)).getText().toString());
        assertEquals("45000", ((TextView) month.findViewById(R.id.rightel_price)).getText().toString());
        assertEquals("20", ((TextView) year.findViewById(R.id.rightel_count)).getText().toString());
        assertEquals("310000", ((TextView) year.findViewById(R.id.rightel_price)).getText().toString());
        GraphView graph = (GraphView) view(R.id.graph); // top of the shown range; getMaxY(true) is the drawn data's
        assertEquals(50000, graph.getViewport().getMaxY(false), 0.1);
        assertEquals(1, graph.getSeries().size());
    }

    /** J21: online support lists the orders; a row opens its popup, close and leaving the screen dismiss it. */
    @Test
    public void onlineSupportListsOrdersWithDetailPopup() throws Exception {
        // Two orders: the first is a pin with a code and serial, the second a charge with empty
        // pin fields, and the popup checks below depend on that split.
        server.enqueue(new MockResponse().setBody("{\"status\":1,\"orders\":["
                + "{\"mobile\":\"09121234567\",\"date\":\"1398/01/02\",\"state\":\"done\",\"type\":\"pin\","
                + "\"operator\":\"rightel\",\"price\":\"20000\",\"pinCode\":\"1234567890123456\",\"pinSerial\":\"S77\"},"
                + "{\"mobile\":\"09127654321\",\"date\":\"1398/01/03\",\"state\":\"failed\",\"type\":\"charge\","
                + "\"operator\":\"mci\",\"price\":\"10000\",\"pinCode\":\"\",\"pinSerial\":\"\"}]}"));
        openSupport();
        click(activity, R.id.onlineSupport);
        assertRequest(server.takeRequest(10, TimeUnit.SECONDS), "http://os.support-host.example/support", "cmd=orders");
        waitFor(() -> shown(R.id.os_list));
        ListView list = (ListView) view(R.id.os_list);
        // getChildCount counts the row views laid out, so both rows must fit on screen.
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(1);
        assertEquals("09127654321", ((TextView) row.findViewById(R.id.mobile)).getText().toString());
        assertEquals("1398/01/03", ((TextView) row.findViewById(R.id.date)).getText().toString());
        assertEquals("failed", ((TextView) row.findViewById(R.id.state)).getText().toString());
        assertEquals("charge", ((TextView) row.findViewById(R.id.type)).getText().toString());

        // The failed charge row has empty pin fields, and its popup is expected to hide
        // pin_detail; popup_close dismisses it.
        PopupWindow popup = tap(row);
        assertEquals("mci", popupText(popup, R.id.operator));
        assertEquals("10000", popupText(popup, R.id.price));
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.pin_detail).getVisibility());
        popup.getContentView().findViewById(R.id.popup_close).performClick();
        assertFalse(popup.isShowing());

        // The pin row's popup shows the code and serial; leaving the screen through title1 is
        // expected to dismiss it without pressing close.
        popup = tap(list.getChildAt(0));
        assertEquals("1234567890123456", popupText(popup, R.id.pinCode));
        assertEquals("S77", popupText(popup, R.id.pinSerial));
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.serial_detail).getVisibility());
        click(activity, R.id.title1);
        assertFalse(popup.isShowing());
    }

    /** J21 errors: history and online support show the server's error, the empty and bad answers, and the internet panel. */
    @Test
    public void supportPanelsShowErrorsAndNoInternet() throws Exception {
        // Each of the two screens gets three queued answers, used in order by three visits: status
        // 0 shows the server's error text, an empty body the connection error and a broken body
        // the parse error.
        for (int screen : new int[]{R.id.chargeHistory, R.id.onlineSupport}) {
            server.enqueue(new MockResponse().setBody("{\"status\":0,\"error\":\"not allowed\"}"));
            server.enqueue(new MockResponse().setBody(""));
            server.enqueue(new MockResponse().setBody("{oops"));
            for (String expected : new String[]{"not allowed", CONNECT_ERROR, JSON_ERROR}) {
                openSupport();
                click(activity, screen);
                waitFor(() -> shown(R.id.oh_error));
                assertEquals(expected, text(R.id.oh_error_txt));
            }

            // The real network info is saved and the active network set to null, so the screen is
            // expected to show oh_internetErr; restoring it and pressing checkInternetButton is
            // expected to send exactly one request, which gets the queued broken body.
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            openSupport();
            click(activity, screen);
            assertTrue(shown(R.id.oh_internetErr));
            int before = server.getRequestCount();
            shadowOf(cm).setActiveNetworkInfo(network);
            server.enqueue(new MockResponse().setBody("{oops"));
            click(activity, R.id.checkInternetButton);
            waitFor(() -> shown(R.id.oh_error));
            assertFalse(shown(R.id.oh_internetErr));
            assertEquals(before + 1, server.getRequestCount());
        }
    }

    /** J20: the festival screen's four links open their addresses. */
    @Test
    public void festivalLinksOpenTheirUrls() {
        click(activity, R.id.title_jashnvare);
        int[] buttons = {R.id.butt_charge_plus, R.id.butt_winners, R.id.butt_method, R.id.butt_telegram};
        String[] urls = {"http://www.promo-site.example/", "http://www.promo-site.example/winners",
                "http://www.promo-site.example/jashnvareh", "https://telegram.me/example_channel"};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            // Read once per button; each click is expected to start exactly the one link it opens.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
    }

    /** J20: scores post cmd=score and show buy, invite and total; the mobile is kept for the next visit. */
    @Test
    public void festivalScoresShowAndKeepMobile() throws Exception {
        // The answer fills the three score fields by key: buy 7, invite 5 and total 12.
        server.enqueue(new MockResponse().setBody("{\"total\":\"12\",\"invite\":\"5\",\"buy\":\"7\"}"));
        openScores();
        ((TextView) view(R.id.current_mob)).setText("09121234567");
        // current_mob is filled before the click; the body is checked by substrings, so the order
        // of the fields does not matter.
        click(activity, R.id.btn_view_score);
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST http://os.promo-site.example/support HTTP/1.1", request.getRequestLine());
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("cmd=score") && body.contains("mobile=09121234567") && body.contains("appId=7"));
        waitFor(() -> shown(R.id.scores_result));
        assertEquals("7", text(R.id.scores_buy));
        assertEquals("5", text(R.id.scores_invite));
        assertEquals("12", text(R.id.scores_total));

        // Reopening the scores screen is expected to fill current_mob with the number used last
        // time.
        openScores();
        assertEquals("09121234567", text(R.id.current_mob));
    }

    /** J20 errors: an empty or bad answer shows the error text; a wrong number toasts and sends nothing. */
    @Test
    public void festivalScoresErrors() throws Exception {
        // One queued answer for each of the two attempts below, taken in order.
        server.enqueue(new MockResponse().setBody(""));
        server.enqueue(new MockResponse().setBody("not json"));
        for (String expected : new String[]{CONNECT_ERROR, JSON_ERROR}) {
            openScores();
            ((TextView) view(R.id.current_mob)).setText("09121234567");
            click(activity, R.id.btn_view_score);
            waitFor(() -> shown(R.id.scores_error));
            assertEquals(expected, text(R.id.scores_error));
        }
        // Neither wrong number may reach the server: 08121234567 has the wrong prefix and
        // 0912123456 has only ten digits. ShadowToast.reset clears the earlier toast so that
        // toast() reads the one from this click.
        for (String wrong : new String[]{"08121234567", "0912123456"}) {
            ((TextView) view(R.id.current_mob)).setText(wrong);
            ShadowToast.reset();
            click(activity, R.id.btn_view_score);
            assertEquals(activity.getString(R.string.toast_enter_no), toast());
        }
        // Two requests in all, one for each queued answer, which shows the wrong numbers sent
        // nothing.
        assertEquals(2, server.getRequestCount());
    }

    /** J20: a valid inviter is saved and joins J3's dial; a bad one is refused; an empty one clears it. */
    @Test
    public void inviterIsSavedUsedRejectedAndCleared() {
        // A saved inviter is expected as the last field of the direct top-up code.
        setInviter("09121111111");
        assertEquals(activity.getString(R.string.toast_inviter_saved), toast());
        click(activity, R.id.title1);
        // The price is typed as 5000, and the dialed code is expected to carry 50000.
        click(activity, R.id.custom_price);
        ((TextView) view(R.id.price)).setText("5000");
        ((TextView) view(R.id.rightel_no)).setText("09123456789");
        click(activity, R.id.direct);
        ((MaterialDialog) AppTestSupport.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        String devId = ConfigManager.getDeviceUniqId(activity.getBaseContext());
        assertEquals("*724*10191928*50000*1*09123456789*4*2*1*7*" + devId + "*09121111111#", dialed());

        // 123 is refused with the enter-number toast and the saved inviter stays; an empty value
        // is accepted and clears it to the empty string.
        setInviter("123");
        assertEquals(activity.getString(R.string.toast_enter_no), toast());
        assertEquals("09121111111", ConfigManager.getInviter(activity));
        setInviter("");
        assertEquals(activity.getString(R.string.toast_inviter_saved), toast());
        assertEquals("", ConfigManager.getInviter(activity));
    }

    private void openSupport() {
        ((ViewGroup) activity.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
        idle();
    }

    private void openScores() {
        click(activity, R.id.title_jashnvare);
        click(activity, R.id.butt_scores);
    }

    private void setInviter(String number) {
        click(activity, R.id.title_jashnvare);
        click(activity, R.id.butt_inviter);
        ((TextView) view(R.id.rightel_no)).setText(number);
        click(activity, R.id.btn_set_inviter);
    }

    /**
     * Clicks a row and returns the newest PopupWindow the shadow application recorded, asserting
     * that it is showing.
     */
    private PopupWindow tap(View row) {
        row.performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static String popupText(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    /**
     * The body check needs cmd, devId and appId next to each other, in that order and joined by &.
     */
    private void assertRequest(RecordedRequest request, String url, String cmd) {
        assertEquals("POST " + url + " HTTP/1.1", request.getRequestLine());
        String body = request.getBody().readUtf8();
        String devId = ConfigManager.getDeviceUniqId(activity.getBaseContext());
        assertTrue(body, body.contains(cmd + "&devId=" + devId + "&appId=7"));
    }

    private View view(int id) {
        return current(activity).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
     */
    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Polls every 20 ms for up to 15 seconds, calling AppTestSupport.idle before each check. The
     * deadline is tested only after a failed check, so one more check runs once time is up; on
     * timeout, fail throws and ends the loop.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}

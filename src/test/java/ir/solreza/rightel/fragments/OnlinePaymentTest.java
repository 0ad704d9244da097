package ir.solreza.rightel.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import ir.normebex.mpl.pecpayment.view.PaymentInitiator;
import ir.solreza.rightel.AppTestSupport;
import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;
import ir.solreza.rightel.service.RightelService;
import ir.solreza.rightel.service.ServiceGenerator;
import ir.solreza.rightel.util.NotificationCenter;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online top-up and pin purchase through the payment portal (played by MockWebServer) and the bank screen. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePaymentTest {

    private static final String IPG = "{\"errorCode\":\"0000\",\"amount\":200000,\"paymentType\":\"IPG\",\"token\":\"t1\",\"tranKey\":42}";
    private static final String MPL = IPG.replace("IPG", "MPL-PARSIAN");
    private static final String DEFAULT_ERROR = "اجرای دستور با خطا مواجه شد.";

    private final MockWebServer server = new MockWebServer();
    private MainFragmentActivity activity;

    @After
    public void tearDown() throws Exception {
        AppTestSupport.stop();
        server.shutdown();
    }

    /** J6: direct top-up opens the bank page; shoorAngiz through the bank screen, unpaid then paid. */
    @Test
    public void onlineTopUpOpensBankPageOrBankScreenAndValidates() throws Exception {
        activity = AppTestSupport.start();
        saveSim1();
        open(R.id.title1_2);
        RecordedRequest request = buy(R.id.direct, IPG);
        assertEquals("/requestService", request.getPath());
        assertEquals("serviceType=charge&amount=200000&mobile=09121234567&operator=rightel&chargeType=normal",
                request.getBody().readUtf8());
        assertEquals("android", request.getHeader("device.os"));
        assertEquals("7", request.getHeader("app.id"));
        assertEquals("ir.solreza.rightel", request.getHeader("app.package"));
        assertNotNull(request.getHeader("devicetime"));
        Intent page = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.shop.example/ipg?tid=42&ii=" + request.getHeader("imei")
                + "&redirect=ir.solreza.rightel://charge/", page.getDataString());

        request = buy(R.id.shoorAngiz, MPL);
        assertTrue(request.getBody().readUtf8().endsWith("&chargeType=amazing"));
        Intent bank = awaitStarted();
        assertEquals(PaymentInitiator.class.getName(), bank.getComponent().getClassName());
        assertEquals("1", bank.getStringExtra("Type"));
        assertEquals("t1", bank.getStringExtra("Token"));
        assertEquals(42L, bank.getLongExtra("OrderID", 0));
        ShadowActivity unpaid = shadowOf(Robolectric.buildActivity(PaymentInitiator.class, bank).setup().get());
        shadowOf(activity).receiveResult(bank, unpaid.getResultCode(), unpaid.getResultIntent());
        assertEquals(activity.getString(R.string.parsian_17), awaitDialog());

        bank = bankScreen();
        server.enqueue(json("{\"errorCode\":\"0000\",\"amount\":200000,\"pin\":\"1234567890123456\",\"serial\":\"S1\"}"));
        shadowOf(activity).receiveResult(bank, 1, new Intent().putExtra("status", 0).putExtra("enData", "E"));
        request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/validatePayment", request.getPath());
        assertEquals("tranKey=42&paymentResult=E", request.getBody().readUtf8());
        await(() -> AppTestSupport.current(activity) instanceof InternetStatusFragment);
        assertEquals("1234567890123456", text(R.id.details_pin_code_text));
        assertEquals("S1", text(R.id.details_pin_serial_text));
    }

    /** J6: the bank's answer validates its transaction after the app was recreated, and shows after the user left. */
    @Test
    public void validationSurvivesRecreationAndLeaving() throws Exception {
        activity = AppTestSupport.start();
        saveSim1();
        open(R.id.title1_2);
        Intent bank = bankScreen();
        activity = AppTestSupport.recreate();
        ((AbstractFragment) AppTestSupport.current(activity)).service =
                ServiceGenerator.createService(RightelService.class, server.url("/").toString(), null);
        server.enqueue(json("{\"errorCode\":\"0000\",\"amount\":200000}").setHeadersDelay(1, TimeUnit.SECONDS));
        shadowOf(activity).receiveResult(bank, 1, new Intent().putExtra("status", 0).putExtra("enData", "E"));
        AppTestSupport.leave();
        assertEquals("tranKey=42&paymentResult=E", server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        await(() -> AppTestSupport.current(activity) instanceof InternetStatusFragment);
    }

    /** J7: the pin link's purchase asks the portal for a pin. */
    @Test
    public void onlinePinRequestsPin() throws Exception {
        activity = AppTestSupport.start();
        saveSim1();
        open(R.id.title1_2);
        open(R.id.clickpin_elem);
        RecordedRequest request = buy(R.id.get_pin, IPG);
        assertEquals("serviceType=pin&amount=200000&mobile=09121234567&operator=rightel&chargeType=normal",
                request.getBody().readUtf8());
        assertTrue(awaitStarted().getDataString().startsWith("https://www.shop.example/ipg?tid=42&"));
    }

    /** J8: the bank's redirect shows success or cancel; a validatePayment error shows the error screen. */
    @Test
    public void resultScreenShowsRedirectOrValidation() throws Exception {
        activity = redirect("{\"er\":0,\"dt\":\"1403/05/01\",\"tr\":\"111\",\"pe\":\"222\",\"pr\":\"20000\",\"ct\":1,"
                + "\"pc\":\"1234567890123456\",\"se\":\"S1\"}");
        assertEquals(activity.getString(R.string.internet_buy_status_ok_pin), text(R.id.status_success_text));
        assertEquals("1403/05/01 111 222 20000 1234567890123456 S1", text(R.id.date_text) + " " + text(R.id.tarakonesh_text)
                + " " + text(R.id.peigiri_text) + " " + text(R.id.price_text) + " " + text(R.id.details_pin_code_text)
                + " " + text(R.id.details_pin_serial_text));
        AppTestSupport.stop();
        activity = redirect("{\"er\":17}");
        assertEquals(activity.getString(R.string.internet_buy_status_cancel), text(R.id.status_error_text));
        AppTestSupport.stop();

        activity = AppTestSupport.start();
        saveSim1();
        open(R.id.title1_2);
        Intent bank = bankScreen();
        server.enqueue(json("{\"errorCode\":\"0053\"}"));
        shadowOf(activity).receiveResult(bank, 1, new Intent().putExtra("status", 0).putExtra("enData", "E"));
        await(() -> AppTestSupport.current(activity) instanceof InternetStatusFragment);
        assertEquals(View.VISIBLE, view(R.id.status_error).getVisibility());
        assertEquals("اطلاعات پرداخت نامعتبر است", text(R.id.status_error_text));
    }

    /** J6 error paths: no payer, portal error code, HTTP 500, portal unreachable, bank status 204 and result 5. */
    @Test
    public void onlinePurchaseErrorsShowToastOrDialog() throws Exception {
        activity = AppTestSupport.start();
        open(R.id.title1_2);
        buy(R.id.direct, null);
        assertTrue(AppTestSupport.toast().startsWith("لازم است برای خرید آنلاین"));
        assertEquals(0, server.getRequestCount());

        saveSim1();
        AbstractFragment online = open(R.id.title1_2);
        buy(R.id.direct, "{\"errorCode\":\"0052\",\"errorTitle\":\"title 52\"}");
        assertEquals("title 52", awaitDialog());
        buy(R.id.direct, null, new MockResponse().setResponseCode(500));
        assertTrue(awaitDialog().startsWith(DEFAULT_ERROR));

        MockWebServer closed = new MockWebServer();
        closed.start();
        closed.shutdown();
        online.service = ServiceGenerator.createService(RightelService.class, closed.url("/").toString(), null);
        buy(R.id.direct, null);
        assertTrue(awaitDialog().startsWith("شما به اینترنت متصل نیستید."));

        open(R.id.title1_2);
        Intent bank = bankScreen();
        shadowOf(activity).receiveResult(bank, 1, new Intent().putExtra("status", 204));
        assertEquals(activity.getString(R.string.parsian_204), awaitDialog());
        shadowOf(activity).receiveResult(bankScreen(), 5, new Intent().putExtra("errorType", 1001));
        assertEquals("خطا از سمت درگاه پرداخت بانک. لطفا دوباره سعی کنید.", awaitDialog());
    }

    /** J27: showDialog with a String or a Spanned shows one dialog; one that comes while it shows is dropped. */
    @Test
    public void dialogBusShowsOneDialogAtATime() {
        activity = AppTestSupport.start();
        int shown = ShadowDialog.getShownDialogs().size();
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.showDialog, "first");
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.showDialog, "second");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("first", awaitDialog());
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.showDialog,
                Html.fromHtml("<b>third</b>", Html.FROM_HTML_MODE_LEGACY));
        assertEquals("third", awaitDialog());
    }

    private MainFragmentActivity redirect(String json) {
        String data = Base64.getUrlEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
        return AppTestSupport.start(new Intent(Intent.ACTION_VIEW, Uri.parse("ir.solreza.rightel://charge/" + data)));
    }

    private void saveSim1() {
        AppTestSupport.click(activity, R.id.title23);
        ((TextView) view(R.id.sim1)).setText("09120000000");
        AppTestSupport.click(activity, R.id.saveSims);
    }

    /** Opens a screen and hands it a portal service for the local server. */
    private AbstractFragment open(int viewId) {
        AppTestSupport.click(activity, viewId);
        AbstractFragment fragment = (AbstractFragment) AppTestSupport.current(activity);
        fragment.service = ServiceGenerator.createService(RightelService.class, server.url("/").toString(), null);
        return fragment;
    }

    private RecordedRequest buy(int button, String answer) throws InterruptedException {
        return buy(button, answer, answer == null ? null : json(answer));
    }

    /** Types the number, picks 20,000, presses the button and says yes; the request the portal got. */
    private RecordedRequest buy(int button, String answer, MockResponse response) throws InterruptedException {
        if (response != null) {
            server.enqueue(response);
        }
        ((TextView) view(R.id.rightel_no)).setText("09121234567");
        AppTestSupport.click(activity, R.id.T200000);
        AppTestSupport.click(activity, button);
        Dialog confirm = AppTestSupport.dialog();
        if (confirm instanceof MaterialDialog && confirm.isShowing()) {
            ((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE).performClick();
            AppTestSupport.idle();
        }
        return response == null ? null : server.takeRequest(10, TimeUnit.SECONDS);
    }

    private Intent bankScreen() throws InterruptedException {
        buy(R.id.direct, MPL);
        return awaitStarted();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    private View view(int id) {
        return AppTestSupport.current(activity).getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static Intent awaitStarted() {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The text of the dialog the bus shows, which is then closed. */
    private static String awaitDialog() {
        await(() -> AppTestSupport.dialog() instanceof MaterialDialog && AppTestSupport.dialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) AppTestSupport.dialog();
        dialog.dismiss();
        AppTestSupport.idle();
        return dialog.getContentView().getText().toString();
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        while (!(ok = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            AppTestSupport.idle();
        }
        assertTrue(ok);
    }
}

/*
 * Drives the USSD charge screens, the side menu and back navigation through Robolectric, one test
 * per job. Each test starts MainFragmentActivity through AppTestSupport, clicks views on the
 * fragment in content_frame and reads back what the app did: the newest dialed number, the latest
 * toast or the latest dialog. Because dialed() empties the started-activity queue on every read,
 * each test reads right after one action, and a null means nothing was dialed since the previous
 * read. The two nested providers are registered before start so the app's contact and SMS queries
 * get fixed rows. tearDown ends each activity so the next test starts alone.
 */
package ir.solreza.rightel;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Calendar;

import ir.solreza.rightel.fragments.DirectChargeFragment;
import ir.solreza.rightel.fragments.GhabzFragment;
import ir.solreza.rightel.fragments.ShoorGuideFragment;
import ir.solreza.rightel.fragments.SimcardsFragment;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;

import static ir.solreza.rightel.AppTestSupport.click;
import static ir.solreza.rightel.AppTestSupport.current;
import static ir.solreza.rightel.AppTestSupport.dialed;
import static ir.solreza.rightel.AppTestSupport.idle;
import static ir.solreza.rightel.AppTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J2, J3, J4, J5, J19 and J26: the charge screens that work by USSD, the side menu and back. */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreensTest {

    /**
     * An 11-digit number starting with 09; directTopUpRejections shows that a 10-digit number and
     * one starting with 1 are both refused.
     */
    private static final String PHONE = "09121234567";

    @After
    public void tearDown() {
        // Runs after every test, also after a failed assertion, so no activity from one test is
        // still listening when the next test posts.
        AppTestSupport.stop();
    }

    /** J2: home shows the menu, touching the content hides it, a title opens its screen, item 6 dials. */
    @Test
    public void sideMenuOpensScreenAndDialsItem6() throws Exception {
        MainFragmentActivity activity = AppTestSupport.start();
        // Looked up once before the home click, so both visibility checks below read the same
        // view.
        View titles = current(activity).getView().findViewById(R.id.menu_titles);
        // mActionbar is a static field of the activity, and its home button opens the side menu.
        MainFragmentActivity.mActionbar.getmHomeBtn().performClick();
        assertEquals(View.VISIBLE, titles.getVisibility());
        int[] at = new int[2];
        // getLocationInWindow fills at with the x and y of the phone field's top-left corner in
        // window coordinates.
        current(activity).getView().findViewById(R.id.phone_text_view).getLocationInWindow(at);
        // The down event lands 5 px inside the phone field, so the touch reaches the content area
        // and not the menu. The arguments are downTime, eventTime, action, x, y and metaState.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertEquals(View.INVISIBLE, titles.getVisibility());

        click(activity, R.id.title5);
        assertTrue(current(activity) instanceof GhabzFragment);
        ImageView icon5 = current(activity).getView().findViewById(R.id.icon5);
        // Polls at most 40 times, each a 50 ms real sleep for Picasso's worker plus 100 ms of
        // looper time, and stops as soon as a bitmap has arrived.
        for (int i = 0; i < 40 && !(icon5.getDrawable() instanceof BitmapDrawable); i++) {
            // the current item's icon arrives from Picasso's threads through the host's clock
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(icon5.getDrawable() instanceof BitmapDrawable);
        click(activity, R.id.icon6);
        // The item is dialed at once, with no confirm dialog.
        assertEquals("*133#", dialed());
    }

    /** J3: preset and custom amounts, both charge types, the inviter, the kept number, the balances. */
    @Test
    public void directTopUpDialsThroughDialog() {
        MainFragmentActivity activity = AppTestSupport.start();
        // The device id is the last field of every purchase code below.
        String tail = ConfigManager.getDeviceUniqId(activity);
        ConfigManager.setInviter(activity, "0"); // "0" is no inviter
        click(activity, R.id.T20000);
        text(activity, R.id.rightel_no, PHONE);
        click(activity, R.id.direct);
        // No call is placed until the confirm dialog is answered.
        assertNull(dialed());
        yes();
        // Fields in order: the chosen amount 20000, the number, the direct-charge fields and the
        // device id.
        assertEquals("*724*10191928*20000*1*" + PHONE + "*4*2*1*7*" + tail + "#", dialed());

        click(activity, R.id.custom_price);
        // The custom amount passes through the plus button before the charge, and the assertion
        // below fixes the amount that must be dialed.
        text(activity, R.id.price, "14000");
        click(activity, R.id.plus);
        click(activity, R.id.direct);
        yes();
        assertEquals("*724*10191928*150000*1*" + PHONE + "*4*2*1*7*" + tail + "#", dialed());

        click(activity, R.id.title_jashnvare);
        // The inviter set here replaces the "0" stored at the start of the test.
        click(activity, R.id.butt_inviter);
        text(activity, R.id.rightel_no, "09351112222");
        click(activity, R.id.btn_set_inviter);
        click(activity, R.id.title1);
        // Coming back to the first screen, the number typed earlier is still in the field.
        assertEquals(PHONE, field(activity, R.id.rightel_no));
        click(activity, R.id.T20000);
        click(activity, R.id.shoorAngiz);
        // The shoor charge dials without a dialog. Its code differs from the direct one only in
        // the field after *4*2* (2 instead of 1), and it adds the inviter before the closing #.
        assertEquals("*724*10191928*20000*1*" + PHONE + "*4*2*2*7*" + tail + "*09351112222#", dialed());

        click(activity, R.id.balance_normal);
        assertEquals("*140#", dialed());
        click(activity, R.id.balance_shoor);
        assertEquals("*146#", dialed());
    }

    /** J3 errors: every rejected entry toasts and dials nothing; +/- keep to 0..200000. */
    @Test
    public void directTopUpRejections() {
        MainFragmentActivity activity = AppTestSupport.start();
        text(activity, R.id.rightel_no, PHONE);
        click(activity, R.id.direct);
        // With no amount chosen, only this toast appears.
        assertEquals("لطفا مبلغ را انتخاب نمایید", toast());

        click(activity, R.id.custom_price);
        click(activity, R.id.minus);
        // minus does not go below 0.
        assertEquals("0", field(activity, R.id.price));
        text(activity, R.id.price, "200000");
        click(activity, R.id.plus);
        // plus does not go above 200000.
        assertEquals("200000", field(activity, R.id.price));
        // Each row pairs a typed amount with its toast: below 1000, above 200000, and not a
        // multiple of 10.
        String[][] rejected = {
                {"500", "مبلغ وارد شده باید 1000 تومان یا بیشتر باشد."},
                {"200010", "مبلغ وارد شده باید کمتر از 200,000 تومان باشد."},
                {"15005", "مبلغ وارد شده باید مضربی از 10 تومان باشد."}};
        for (String[] amount : rejected) {
            text(activity, R.id.price, amount[0]);
            click(activity, R.id.direct);
            assertEquals(amount[1], toast());
        }
        click(activity, R.id.shoorAngiz);
        // Shoor charge is refused for a typed amount even when the amount itself is valid.
        assertEquals("شارژ شورانگیز فقط برای مبالغ انتخابی ممکن است", toast());

        // A valid amount first, so only the number check below can fail.
        text(activity, R.id.price, "15000");
        // One digit short, then a wrong first digit.
        for (String phone : new String[]{"0912123456", "19121234567"}) {
            text(activity, R.id.rightel_no, phone);
            click(activity, R.id.direct);
            assertEquals("لطفا شماره موبایل را به صورت صحیح وارد نمایید", toast());
        }
        // dialog() is null when no dialog was shown in this test, so both cases count as no open
        // dialog.
        assertFalse(AppTestSupport.dialog() != null && AppTestSupport.dialog().isShowing());
        // Checks the whole test, because dialed() has not been read before this line.
        assertNull(dialed());
    }

    /** J4: the contact picker's number lands normalised in the field; the shoor guide link opens its screen. */
    @Test
    public void contactPickerNumberIsNormalised() {
        // Registered under the contacts authority before start, so the app's query on the picked
        // URI reaches Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainFragmentActivity activity = AppTestSupport.start();
        clickText(activity, "مخاطبین");
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.getType());
        // The row id in the returned URI does not matter, because Contacts.query ignores the URI.
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "7")));
        idle();
        // "+98 (912) 345-6789" ends up as "09123456789": the spaces, brackets and dash are removed
        // and +98 becomes a leading 0.
        assertEquals("09123456789", field(activity, R.id.rightel_no));

        clickText(activity, "راهنمای شارژ شگفت انگیز");
        assertTrue(current(activity) instanceof ShoorGuideFragment);
    }

    /** J5: a chosen card buys a pin by USSD; the pin field redeems by *141# and *145#, a short one toasts. */
    @Test
    public void pinPurchaseAndRedeemDial() {
        MainFragmentActivity activity = AppTestSupport.start();
        String tail = ConfigManager.getDeviceUniqId(activity);
        click(activity, R.id.clickpin_elem);
        click(activity, R.id.T50000);
        text(activity, R.id.rightel_no, PHONE);
        click(activity, R.id.get_pin);
        // Buying a pin dials with no confirm dialog. Its code has 1 where direct charge has 2
        // after *4*.
        assertEquals("*724*10191928*50000*1*" + PHONE + "*4*1*1*7*" + tail + "#", dialed());

        // 16 digits are accepted for both redeem codes. The 15-digit entry below toasts and dials
        // nothing.
        text(activity, R.id.enterpincode, "1234567890123456");
        click(activity, R.id.addBalance);
        assertEquals("*141*1234567890123456#", dialed());
        click(activity, R.id.addShoorBalance);
        assertEquals("*145*1234567890123456#", dialed());
        text(activity, R.id.enterpincode, "123456789012345");
        click(activity, R.id.addBalance);
        assertEquals("لطفا کد را صحیح وارد کنید.", toast());
        assertNull(dialed());
    }

    /** J5: refresh reads the newest charge message of the operator's sender from the inbox; a short one has no pin. */
    @Test
    public void refreshReadsPinFromInbox() {
        // Registered under the "sms" authority before start, so the app's inbox query goes to this
        // table.
        Inbox inbox = Robolectric.setupContentProvider(Inbox.class, "sms");
        long now = Calendar.getInstance().getTimeInMillis();
        inbox.add("+98200012345689", "کد شارژ:1111222233334444 مبلغ ۲۰۰۰۰", now - 60 * 60_000);
        inbox.add("+98200012345689", "کد شارژ:1234567890123456 مبلغ ۵۰۰۰۰", now - 5 * 60_000);
        // This message is the newest but comes from another sender, so the 5-minute-old one is
        // expected. The pick is the newest message from the operator's sender.
        inbox.add("+98911000000", "کد شارژ:9999999999999999", now);
        MainFragmentActivity activity = AppTestSupport.start();
        click(activity, R.id.clickpin_elem);
        click(activity, R.id.refreshButton);
        assertEquals("1234567890123456", field(activity, R.id.enterpincode));
        // The same text fills dateUpdate and is toasted, and "5" is the age in minutes of the
        // chosen message.
        String age = "آخرین پین دریافتی: " + activity.getString(R.string.minutes_ago, "5");
        assertEquals(age, field(activity, R.id.dateUpdate));
        assertEquals(age, toast());
        // Newer than the others, so it wins. Its code has only 5 digits, so there is no pin to
        // show.
        inbox.add("+98200012345689", "کد شارژ:12345", now);
        click(activity, R.id.refreshButton);
        assertEquals("پین برای نمایش وجود ندارد.", toast());
    }

    /** J19: saved SIM numbers come back and SIM 1 passes the online top-up's payer check. */
    @Test
    public void simCardsSavedAndSim1IsThePayer() {
        MainFragmentActivity activity = AppTestSupport.start();
        click(activity, R.id.title1_2);
        click(activity, R.id.T20000);
        text(activity, R.id.rightel_no, PHONE);
        click(activity, R.id.direct);
        // Before SIM 1 is saved, online top-up toasts and opens no dialog.
        assertTrue(toast().startsWith("لازم است برای خرید آنلاین"));
        assertNull(AppTestSupport.dialog());

        click(activity, R.id.title23);
        text(activity, R.id.sim1, "09127654321");
        text(activity, R.id.sim2, "09351234567");
        click(activity, R.id.saveSims);
        // Leaving the SIM screen and coming back makes it load the saved numbers again.
        click(activity, R.id.title1);
        click(activity, R.id.title23);
        assertEquals("09127654321", field(activity, R.id.sim1));
        assertEquals("09351234567", field(activity, R.id.sim2));

        click(activity, R.id.title1_2);
        click(activity, R.id.T20000);
        click(activity, R.id.direct);
        // With SIM 1 saved, the same steps now open the payment dialog.
        assertTrue(AppTestSupport.dialog().isShowing());
    }

    /** J26: back pops the back stack; at the root a second back within 2 s finishes, after 2 s it toasts again. */
    @Test
    public void backPopsThenNeedsTwoPressesWithin2Seconds() {
        MainFragmentActivity activity = AppTestSupport.start();
        clickText(activity, "سیم ۱");
        assertTrue(current(activity) instanceof SimcardsFragment);
        back(activity);
        // One back press on the SIM screen returns to the root charge screen without finishing.
        assertTrue(current(activity) instanceof DirectChargeFragment);
        assertFalse(activity.isFinishing());

        back(activity);
        // The first back press at the root only toasts.
        assertEquals("برای خروج یک بار دیگر دکمه برگشت را بزنید.", toast());
        // 2100 ms of looper time is longer than the 2 s window, so the next press counts as a
        // first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(activity);
        assertFalse(activity.isFinishing());
        back(activity);
        // Two presses inside the window finish the activity.
        assertTrue(activity.isFinishing());
    }

    private static void back(Activity activity) {
        // Sends both halves of a key press, as a hardware key does, and idles so the handling
        // finishes before the test checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static void yes() {
        ((MaterialDialog) AppTestSupport.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private static void text(MainFragmentActivity activity, int id, String value) {
        ((EditText) current(activity).getView().findViewById(id)).setText(value);
    }

    private static String field(MainFragmentActivity activity, int id) {
        // Works for plain TextViews and EditTexts alike.
        return ((TextView) current(activity).getView().findViewById(id)).getText().toString();
    }

    private static void clickText(MainFragmentActivity activity, String text) {
        // Takes the first exact text match, searching depth-first. If nothing matches, findByText
        // returns null and performClick throws.
        AppTestSupport.findByText(current(activity).getView(), text).performClick();
        idle();
    }

    /** The contacts provider: every phone data row holds the same picked number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as ready for queries.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor takes its columns from the app's projection, and addRow throws unless
            // the projection has exactly two columns: number first, then type. The URI, selection
            // and sort are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"+98 (912) 345-6789", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The SMS inbox: a table queried as the platform's provider does, newest first by default. */
    public static class Inbox extends Contacts {
        /**
         * An in-memory database, created in onCreate, that lives as long as this provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER)");
            return true;
        }

        /**
         * Rows are added from the test before start; _id is assigned by SQLite and date is in
         * epoch milliseconds.
         */
        void add(String address, String body, long date) {
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body", body);
            values.put("date", date);
            db.insert("sms", null, values);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The app's selection and arguments are passed to SQLite, so the sender filter runs in
            // SQL. The URI is ignored, so every query reads the one sms table.
            return db.query("sms", projection, selection, args, null, null, sort == null ? "date DESC" : sort);
        }
    }
}

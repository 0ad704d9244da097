/*
 * Walks menu screens of MainFragmentActivity by clicking their title ids and checks the side
 * effect each button should have: the code handed to the dialer (read back through
 * AppTestSupport.dialed), the text message recorded by the shadow SmsManager, the toast shown for
 * bad input, or the activity intent started for links and sharing. Each test starts its own
 * activity through AppTestSupport.start and tearDown stops it. The private helpers find views in
 * the fragment AppTestSupport.current returns, so a lookup only sees the screen on top at that
 * moment.
 */
package ir.solreza.rightel;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSmsManager;

import ir.solreza.rightel.main.MainFragmentActivity;

import static ir.solreza.rightel.AppTestSupport.click;
import static ir.solreza.rightel.AppTestSupport.current;
import static ir.solreza.rightel.AppTestSupport.dialed;
import static ir.solreza.rightel.AppTestSupport.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 to J18 and menu 6: bill, balance, ring-back tones, behalf, friends and family, missed calls, useful apps, share. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    @After
    public void tearDown() {
        // Runs after each test, so an activity left running by one test does not carry over into
        // the next.
        AppTestSupport.stop();
    }

    /** J12 and menu 6: view bill, pay bill, empty field; balance. */
    @Test
    public void billDialsViewAndPayCodesEmptyFieldToastsAndMenu6DialsBalance() {
        MainFragmentActivity activity = AppTestSupport.start();
        // Menu 6 is expected to dial its code as soon as its title is clicked.
        click(activity, R.id.title6);
        assertEquals("*133#", dialed());

        // Menu 5 holds the bill screen; view_ghabz dials without reading any field.
        click(activity, R.id.title5);
        click(activity, R.id.view_ghabz);
        assertEquals("*140#", dialed());
        // Only shenase_ghabz is filled, so pay_ghabz is expected to refuse: assertNull shows that
        // nothing was dialed, and the toast asks for the missing field.
        type(activity, R.id.shenase_ghabz, "123");
        click(activity, R.id.pay_ghabz);
        assertNull(dialed());
        assertEquals("لطفا اطلاعات را تکمیل کنید.", toast());
        type(activity, R.id.shenase_pardakht, "456");
        click(activity, R.id.pay_ghabz);
        // Both values go into the pay code in field order, 123 then 456, between the fixed leading
        // and trailing parts.
        assertEquals("*724*01*123*456*10418998*724#", dialed());
    }

    /** J13: asks for SEND_SMS; the commands are texted to 2020 / 2030; the site link opens. */
    @Test
    public void ringBackTonesAskSmsPermissionAndTextCommands() {
        MainFragmentActivity activity = AppTestSupport.start();
        click(activity, R.id.title7);
        // The permission request is read back from the shadow activity; it must ask for SEND_SMS
        // alone.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, request.requestedPermissions);

        // Each row gives a button id name, the text expected to be sent and the destination
        // number.
        String[][] commands = {{"active", "ON RBT", "2020"}, {"deactive", "OFF RBT", "2020"},
                {"showStatus", "View RBT", "2020"}, {"showList", "PI", "2030"}};
        for (String[] command : commands) {
            // The id is resolved by name at run time; getIdentifier returns 0 when no id has that
            // name.
            click(activity, activity.getResources().getIdentifier(command[0], "id", activity.getPackageName()));
            assertSent(command[1], command[2]);
        }
        // buyAhang and removeAhang switch butts_add between VISIBLE and INVISIBLE, and each send
        // reads its own field: raynavaz_code_add for buy and raynavaz_code_remove for remove.
        click(activity, R.id.buyAhang);
        assertEquals(View.VISIBLE, view(activity, R.id.butts_add).getVisibility());
        type(activity, R.id.raynavaz_code_add, "12345");
        click(activity, R.id.buy);
        assertSent("ON 12345", "2030");
        click(activity, R.id.removeAhang);
        assertEquals(View.INVISIBLE, view(activity, R.id.butts_add).getVisibility());
        type(activity, R.id.raynavaz_code_remove, "12345");
        click(activity, R.id.remove);
        assertSent("Hz 12345", "2030");

        click(activity, R.id.raynavaz_code_rightel);
        // opened() drains the started-activity queue, so only the link's VIEW intent is compared.
        assertEquals("https://www.rightel.ir/rbt?urlPage=lottary", opened().getDataString());
    }

    /** J13 error paths: an empty code toasts and sends nothing; a denial with rationale shows the dialog. */
    @Test
    public void ringBackTonesEmptyCodeToastsAndSmsDenialShowsRationale() {
        MainFragmentActivity activity = AppTestSupport.start();
        click(activity, R.id.title7);
        // The last-sent record is captured before the click; assertSame then shows the empty-code
        // click sent nothing, since a new send would replace that object.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        Object before = sms.getLastSentTextMessageParams();
        click(activity, R.id.buy);
        assertEquals(activity.getString(R.string.raynavaz_code_enter), toast());
        assertSame(before, sms.getLastSentTextMessageParams());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With the rationale flag set for SEND_SMS, a denial is expected to show an explanatory
        // dialog. The result is delivered by hand, using the request code and permissions the
        // activity asked for.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppTestSupport.idle();
        Dialog dialog = AppTestSupport.dialog();
        assertTrue(dialog.isShowing());
        // findByText searches the whole view tree of the dialog, so the check does not depend on
        // its layout.
        assertNotNull(AppTestSupport.findByText(dialog.getWindow().getDecorView(),
                activity.getString(R.string.permission_denied_SEND_SMS)));
    }

    /** J14: an 11-digit 09 number dials the behalf code, a short one toasts. */
    @Test
    public void behalfDialsCodeAndShortNumberToasts() {
        MainFragmentActivity activity = AppTestSupport.start();
        click(activity, R.id.title8);
        // An 11-digit number starting with 09 is expected to be placed between the behalf prefix
        // and the #; the four-digit 0912 is expected to be refused with a toast and no dial.
        type(activity, R.id.rightel_no, "09121234567");
        click(activity, R.id.bargharari);
        assertEquals("*444*09121234567#", dialed());
        type(activity, R.id.rightel_no, "0912");
        click(activity, R.id.bargharari);
        assertNull(dialed());
        assertEquals("لطفا شماره را به صورت صحیح وارد نمایید", toast());
    }

    /** J15: add, delete and list dial their codes; a short number toasts. */
    @Test
    public void friendsAndFamilyDialCodesAndShortNumberToasts() {
        MainFragmentActivity activity = AppTestSupport.start();
        click(activity, R.id.title9);
        // fiends_list dials its code without reading rightel_no.
        click(activity, R.id.fiends_list);
        assertEquals("*130*1*3#", dialed());
        type(activity, R.id.rightel_no, "0912");
        click(activity, R.id.addNum);
        assertNull(dialed());
        assertEquals("لطفا اطلاعات را تکمیل کنید.", toast());
        // Once a valid number is typed, add and delete reuse the same rightel_no value; their
        // codes differ only in the digit before the number.
        type(activity, R.id.rightel_no, "09121234567");
        click(activity, R.id.addNum);
        assertEquals("*130*1*1*09121234567#", dialed());
        click(activity, R.id.delNum);
        assertEquals("*130*1*2*09121234567#", dialed());
    }

    /** J16: the four missed-call buttons dial their codes. */
    @Test
    public void missedCallsDialFourCodes() {
        MainFragmentActivity activity = AppTestSupport.start();
        click(activity, R.id.title10);
        // The two pairs differ in their second code field, and within each pair only the last
        // field changes.
        click(activity, R.id.active);
        assertEquals("*130*2*1#", dialed());
        click(activity, R.id.deactive);
        assertEquals("*130*2*2#", dialed());
        click(activity, R.id.active_tamas);
        assertEquals("*130*3*1#", dialed());
        click(activity, R.id.deactive_tamas);
        assertEquals("*130*3*2#", dialed());
    }

    /** J17: the links open cafebazaar.ir, or bazaar:// once com.farsitel.bazaar is installed. */
    @Test
    public void usefulAppsOpenWebOrBazaarLinks() {
        MainFragmentActivity activity = AppTestSupport.start();
        // links and apps are parallel arrays: links[i] is expected to open the store page for
        // apps[i].
        int[] links = {R.id.clickMoneyx, R.id.clickIrancell, R.id.clickMci, R.id.clickChargePlus};
        String[] apps = {"ir.moneyx", "ir.solreza.irancell", "ir.solreza.mci", "ir.chargeplus"};
        click(activity, R.id.title11);
        for (int i = 0; i < links.length; i++) {
            click(activity, links[i]);
            assertEquals("https://cafebazaar.ir/app/" + apps[i] + "/?l=fa", opened().getDataString());
        }

        // Adding a package with this name to the shadow package manager switches the expected
        // links from the web form to the app-scheme form.
        PackageInfo bazaar = new PackageInfo();
        bazaar.packageName = "com.farsitel.bazaar";
        shadowOf(activity.getPackageManager()).installPackage(bazaar);
        // The screen is reopened after the install, and the same four links are then expected to
        // give the app-scheme addresses.
        click(activity, R.id.title11);
        for (int i = 0; i < links.length; i++) {
            click(activity, links[i]);
            assertEquals("bazaar://details?id=" + apps[i] + "&l=fa", opened().getDataString());
        }
    }

    /** J18: menu 12 opens a chooser around the text/plain share intent. */
    @Test
    public void shareOpensChooserWithShareStrings() {
        MainFragmentActivity activity = AppTestSupport.start();
        click(activity, R.id.title12);
        Intent chooser = opened();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // String.valueOf turns the CharSequence subject into a String so it can be compared,
        // giving the string "null" if the extra is missing.
        assertEquals(activity.getString(R.string.share_app_title), String.valueOf(share.getCharSequenceExtra(Intent.EXTRA_SUBJECT)));
        assertEquals(activity.getString(R.string.share_app_body), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Searches the fragment on top of the activity, so only the screen opened last is visible to
     * it.
     */
    private static View view(MainFragmentActivity activity, int id) {
        return current(activity).getView().findViewById(id);
    }

    /**
     * Sets the text straight on the EditText, with no focus or key events.
     */
    private static void type(MainFragmentActivity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /**
     * Reads only the most recent send, so each call must follow the click it checks; if nothing
     * has ever been sent, the null record fails with a NullPointerException.
     */
    private static void assertSent(String text, String number) {
        ShadowSmsManager.TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(number, params.getDestinationAddress());
        assertEquals(text, params.getText());
    }

    /** The newest activity the app started (the host hands the newest first); drops the rest. */
    private static Intent opened() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent newest = app.getNextStartedActivity();
        // The loop body is left empty because the call in the condition removes one intent per
        // pass until the queue is empty, which leaves it clear for the next check.
        while (app.getNextStartedActivity() != null) {
        }
        return newest;
    }
}

/*
 * Checks the first screen after a launcher start: the action bar with its home button and a
 * visible support title, DirectChargeFragment in the content frame, and the seven config lists in
 * MainFragmentActivity's static configsMap. hasText walks the action bar's view tree depth first
 * to find a shown TextView that carries the support text.
 */
package ir.solreza.rightel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.solreza.rightel.fragments.DirectChargeFragment;
import ir.solreza.rightel.main.MainFragmentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        // Stops the activity each test started.
        AppTestSupport.stop();
    }

    /** J1: the launcher start shows the action bar, the direct top-up and the config lists. */
    @Test
    public void launcherStartShowsActionBarDirectChargeAndConfigLists() {
        MainFragmentActivity activity = AppTestSupport.start();

        ActionBar bar = activity.findViewById(R.id.actionbar);
        assertTrue(bar.getmHomeBtn().isShown());
        String support = activity.getString(R.string.menu_poshtibani);
        assertTrue(hasText(bar, support));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DirectChargeFragment);

        // configsMap is static, so it holds whatever was loaded in this process; exactly seven
        // keys are expected, one for each prefix below, and none of their lists may be empty.
        assertEquals(7, MainFragmentActivity.configsMap.size());
        for (String prefix : new String[]{"INTERNET_NODATA_BASIC_", "INTERNET_NODATA_PROF_", "INTERNET_HAJM_",
                "INTERNET_DATA_", "DEKA_", "SMS_", "CALL_"}) {
            assertFalse(prefix, MainFragmentActivity.configsMap.get(prefix).isEmpty());
        }
    }

    private static boolean hasText(View view, String text) {
        // Requires isShown, so a hidden TextView with the same text does not count; contentEquals
        // compares the CharSequence content without converting it.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Recurses into every child of a group and stops at the first match; a view that is
        // neither a matching TextView nor a group gives false.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

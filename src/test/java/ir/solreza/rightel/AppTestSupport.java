package ir.solreza.rightel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.solreza.rightel.main.MainFragmentActivity;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: starting the app as the launcher does and reading back what it did. */
public final class AppTestSupport {

    private static ActivityController<MainFragmentActivity> controller;

    private AppTestSupport() {
    }

    public static MainFragmentActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static MainFragmentActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Ends the activity that start() began, so that its observers leave the app's buses. */
    public static void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Recreates the activity from its saved state, as after the process was killed in the background. */
    public static MainFragmentActivity recreate() {
        controller.recreate();
        idle();
        return controller.get();
    }

    /** The user leaves the app: the activity pauses, saves its state and stops. */
    public static void leave() {
        controller.pause().saveInstanceState(new Bundle()).stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Fragment current(MainFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Clicks a view of the current screen (e.g. a side-menu title) and lets the app settle. */
    public static void click(MainFragmentActivity activity, int viewId) {
        current(activity).getView().findViewById(viewId).performClick();
        idle();
    }

    /** The number of the newest ACTION_CALL the app started, # decoded; null when none. */
    public static String dialed() {
        Intent intent;
        String number = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // the host hands back the newest first
            if (number == null && Intent.ACTION_CALL.equals(intent.getAction())) {
                number = Uri.decode(intent.getData().getSchemeSpecificPart());
            }
        }
        return number;
    }

    /** Grants the newest permission request and answers it as the host does, through the activity's result dispatch. */
    public static void grantRequestedPermissions(Activity activity) {
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length]; // all PERMISSION_GRANTED
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

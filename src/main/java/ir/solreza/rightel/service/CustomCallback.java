/*
 * Retrofit callback that sends each reply either to the subclass's success method or to an error
 * dialog. Dialogs go to the UI thread as a NotificationCenter showDialog notification carrying the
 * message as styled text. Subclasses implement success and retry and may override stopLoading,
 * showError, networkError and defaultError.
 */
package ir.solreza.rightel.service;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import ir.solreza.rightel.util.AndroidUtilities;
import ir.solreza.rightel.util.NetworkUtility;
import ir.solreza.rightel.util.NotificationCenter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base service callback to fast process of failures
 */

public abstract class CustomCallback<T extends BaseResponse> implements Callback<T> {

    /**
     * Stays false until a body with error code "0000" arrives, and is set before success runs so
     * success can already read it as true.
     */
    boolean successful = false;
    Context activity;

    public CustomCallback(Context activity) {
        this.activity = activity;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Runs first so loading ends on every path; error paths call stopLoading again, so
        // overrides must tolerate repeated calls.
        stopLoading();
        if (!response.isSuccessful()) {
            int responseCode = response.code();
            // Only these four HTTP statuses (not found, server error, unavailable, gateway
            // timeout) show the default dialog; any other non-2xx status ends loading without a
            // dialog or hook.
            if (responseCode == 500 || responseCode == 503 || responseCode == 404 || responseCode == 504)
                defaultError();
        } else {
            T baseResponse = response.body();
            if (baseResponse == null) {
                showErrorDialog("سرور مرکزی قابل دسترس نیست\nلطفا چند لحظه دیگر مجددا سعی کنید");
            } else if ("0000".equals(baseResponse.errorCode)) {
                successful = true;
                success(baseResponse);
            } else {
                showError(baseResponse.errorCode, baseResponse);
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A cancelled call returns before stopLoading, leaving its loading state to whoever
        // cancelled it.
        if (call.isCanceled())
            return;
        stopLoading();
        if (NetworkUtility.isKnownException(t)) {
            networkError();
        } else {
            defaultError();
        }

    }

    protected void defaultError() {
        stopLoading();
        showErrorDialog("اجرای دستور با خطا مواجه شد.\n" +
                "لطفا دوباره سعی کنید.");
    }

    /**
     * The default ignores errorCode and the body and shows the generic message; override it to
     * react to particular codes.
     */
    protected void showError(String errorCode, T baseResponse) {
        stopLoading();
        showErrorDialog("اجرای دستور با خطا مواجه شد.\n" +
                "لطفا دوباره سعی کنید.");
    }

    protected void stopLoading() { }

    protected void networkError() {
        stopLoading();
        showErrorDialog("شما به اینترنت متصل نیستید.\n" +
                "برای انجام این دستور باید به اینترنت متصل باشید.");
    }

    private void showErrorDialog(String msg) {
        final Spanned spanned;
        // From API level N, Html.fromHtml needs the flags overload; older levels only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(msg);
        }
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.showDialog, spanned);
            }
        });
    }

    public abstract void success(T response);

    public abstract void retry();
}

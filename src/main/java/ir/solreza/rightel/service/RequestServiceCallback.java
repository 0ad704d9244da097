/*
 * Retrofit callback for the requestService call that sends a RequestServiceResponse either to
 * success or to an error dialog. Dialogs are posted as a NotificationCenter showDialog
 * notification on the UI thread. It matches CustomCallback except that every non-2xx status prints
 * its error body and shows the default dialog. Subclasses implement success and retry and may
 * override stopLoading and the error hooks.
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

public abstract class RequestServiceCallback<T> implements Callback<RequestServiceResponse> {

    /**
     * Becomes true just before success runs, only for a body whose error code is "0000".
     */
    boolean successful = false;
    Context activity;

    public RequestServiceCallback(Context activity) {
        this.activity = activity;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public void onResponse(Call<RequestServiceResponse> call, Response<RequestServiceResponse> response) {
        // Called at the start and again by each error hook, so an override of stopLoading must be
        // safe to run twice.
        stopLoading();
        if (!response.isSuccessful()) {
            // The error body is printed to standard output before the generic dialog, whatever the
            // status code.
            System.out.println(response.errorBody());
            defaultError();
        } else {
            RequestServiceResponse transactionResponse = response.body();
            if (transactionResponse == null) {
                showErrorDialog("سرور مرکزی قابل دسترس نیست\nلطفا چند لحظه دیگر مجددا سعی کنید");
            } else if ("0000".equals(transactionResponse.errorCode)) {
                successful = true;
                success(transactionResponse);
            } else {
                showError(transactionResponse.errorCode, transactionResponse);
            }
        }
    }

    @Override
    public void onFailure(Call<RequestServiceResponse> call, Throwable t) {
        // Cancelled calls end here without calling stopLoading or showing a dialog.
        if (call.isCanceled())
            return;
        stopLoading();
        // NetworkUtility.isKnownException chooses between the no-connection message and the
        // generic one.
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
     * Default shows the generic message regardless of errorCode; subclasses override to use the
     * server's code or title.
     */
    protected void showError(String errorCode, RequestServiceResponse transactionResponse) {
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

    /**
     * Converts the text to Spanned with the API-level-specific fromHtml, then posts it from the UI
     * thread.
     */
    private void showErrorDialog(String msg) {
        final Spanned spanned;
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

    public abstract void success(RequestServiceResponse transactionResponse);

    public abstract void retry();
}

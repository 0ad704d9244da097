/*
 * Maps a Volley failure to an error code and sends that one code to both the general callbacks and
 * the status callbacks of PaymentCallbacks, each with a null response and a code of -1.
 */
package ir.normebex.mpl.pecpayment.api;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

class HandlerErrorListener implements Response.ErrorListener {
    final PaymentCallbacks handler;

    HandlerErrorListener(PaymentCallbacks handler) {
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        int errorCode = 0;
        if (error instanceof TimeoutError) {
            errorCode = 2;
        } else if (error instanceof NoConnectionError) {
            errorCode = 1000;
        } else if (error instanceof ServerError) {
            errorCode = 1001;
        } else if (error instanceof NetworkError) {
            errorCode = 1002;
        }
        handler.notifyCallbacks(null, null, -1, true, errorCode);
        handler.notifyStatusCallbacks(null, -1, true, errorCode);
    }
}

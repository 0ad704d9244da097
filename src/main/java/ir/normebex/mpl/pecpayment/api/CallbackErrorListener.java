/*
 * Turns a failed Volley request into a numeric error code and reports it through PaymentCallbacks'
 * card-callback notifier, together with the handler's current card list.
 */
package ir.normebex.mpl.pecpayment.api;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

class CallbackErrorListener implements Response.ErrorListener {
    final PaymentCallbacks handler;

    CallbackErrorListener(PaymentCallbacks handler) {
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
        handler.notifyCardCallbacks(null, null, -1, true, errorCode, handler.cards);
    }
}

/*
 * Error side of requestPayment: it sorts the Volley failure into a numeric code and delivers it to
 * every ResponseCallback of the PaymentApi through onError, with a null message.
 */
package ir.normebex.mpl.pecpayment.api;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

class PaymentErrorListener implements Response.ErrorListener {
    final PaymentApi api;

    PaymentErrorListener(PaymentApi api) {
        this.api = api;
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
        api.notifyCallbacks(null, null, -1, true, errorCode);
    }
}

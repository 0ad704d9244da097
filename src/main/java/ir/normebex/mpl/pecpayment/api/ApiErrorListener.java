/*
 * Turns a failed Volley request into an integer error code and reports it to the client's payment
 * listeners as an error with no response, a null trace number and reference number -1. Error types
 * matching none of the checks report code 0.
 */
package ir.normebex.mpl.pecpayment.api;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

class ApiErrorListener implements Response.ErrorListener {

    final PecPaymentClient pecPaymentClient ;

    ApiErrorListener(PecPaymentClient pecPaymentClient){
        this.pecPaymentClient = pecPaymentClient ;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        int errorStatus = 0;
        if (error instanceof TimeoutError) {
            errorStatus = 2;
        } else if (error instanceof NoConnectionError) {
            errorStatus = 1000;
        } else if (error instanceof ServerError) {
            errorStatus = 1001;
        } else if (error instanceof NetworkError) {
            errorStatus = 1002;
        }

        pecPaymentClient.notifyPaymentListeners(null,null,-1,true,errorStatus);
    }
}

/*
 * Maps a failed Volley request to the same integer codes as the payment error path, but reports it
 * to the client's page listeners, passing along the client's current card entry list.
 */
package ir.normebex.mpl.pecpayment.api;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

class ListErrorListener implements Response.ErrorListener {

    final PecPaymentClient pecPaymentClient ;

    ListErrorListener(PecPaymentClient pecPaymentClient){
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

        pecPaymentClient.notifyPageListeners(null,null,-1,true,errorStatus,pecPaymentClient.entries);
    }
}

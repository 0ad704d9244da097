/*
 * JSON object request for the payment call: it sends an appVersion header plus a Token header read
 * from the payment request, with a JSON body type.
 */
package ir.normebex.mpl.pecpayment.api;

import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.normebex.mpl.pecpayment.data.model.PaymentRequest;

import java.util.Map;

import org.json.JSONObject;

class PaymentJsonRequest extends JsonObjectRequest {

    final PecPaymentClient pecPaymentClient ;
    /**
     * Must be non-null, since getHeaders dereferences it when Volley builds the outgoing request
     * after the constructor has returned.
     */
    final PaymentRequest paymentRequest ;

    PaymentJsonRequest(PecPaymentClient pecPaymentClient, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener , PaymentRequest paymentRequest) {
        super(method, url, jsonRequest, listener, errorListener);
        this.pecPaymentClient = pecPaymentClient ;
        this.paymentRequest = paymentRequest ;
    }


    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new ArrayMap<>();
        headers.put("appVersion", "1.7");
        // The same token also goes into the JSON body that PecPaymentClient.requestPayment builds.
        headers.put("Token", paymentRequest.getToken());
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json" ;
    }
}

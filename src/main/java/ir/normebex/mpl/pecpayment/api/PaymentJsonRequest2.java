/*
 * The POST request that requestPayment queues. It is a JSON-object request that sends only an
 * appVersion header and a bare application/json content type.
 */
package ir.normebex.mpl.pecpayment.api;

import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

class PaymentJsonRequest2 extends JsonObjectRequest {

    final PaymentApi api;

    PaymentJsonRequest2(PaymentApi api, int method, String url, JSONObject jsonRequest,
                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.api = api;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The whole header map is built here on each call, so any extra header must be added in
        // this method.
        Map<String, String> params = new ArrayMap<>();
        params.put("appVersion", "1.7");
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}

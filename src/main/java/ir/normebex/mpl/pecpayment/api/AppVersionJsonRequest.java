/*
 * JSON object request used for the token call: it sends a single appVersion header and always
 * declares a JSON body type.
 */
package ir.normebex.mpl.pecpayment.api;

import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

class AppVersionJsonRequest extends JsonObjectRequest {

    final PecPaymentClient pecPaymentClient ;
    AppVersionJsonRequest(PecPaymentClient pecPaymentClient, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.pecPaymentClient = pecPaymentClient ;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map per call holds only this header, so no default headers from the superclass
        // are merged in.
        Map<String, String> headers = new ArrayMap<>();

        headers.put("appVersion", "1.7");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json" ;
    }
}

/*
 * A Volley JSON-object request whose headers carry only an appVersion value and whose body is
 * declared as bare application/json. It also keeps a PaymentCallbacks reference.
 */
package ir.normebex.mpl.pecpayment.api;

import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

class AppVersionJsonRequest2 extends JsonObjectRequest {
    final PaymentCallbacks handler;

    AppVersionJsonRequest2(PaymentCallbacks handler, int method, String url, JSONObject jsonRequest,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.handler = handler;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map replaces Volley's default headers, so no other header is sent unless it is
        // added here.
        Map<String,String> params = new ArrayMap<>();
        params.put("appVersion", "1.7");
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}

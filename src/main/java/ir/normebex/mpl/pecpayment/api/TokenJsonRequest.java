/*
 * A JSON-object request that authenticates with a token header taken from its PaymentCallbacks
 * handler, and also sends an appVersion header and a bare application/json content type.
 */
package ir.normebex.mpl.pecpayment.api;

import android.support.v4.util.ArrayMap;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

class TokenJsonRequest extends JsonObjectRequest {
    final PaymentCallbacks handler;

    TokenJsonRequest(PaymentCallbacks handler, int method, String url, JSONObject jsonRequest,
                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.handler = handler;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String,String> params = new ArrayMap<>();
        // The token is read when Volley builds the headers, not at construction, so the handler's
        // token at send time is used.
        params.put("token", handler.token);
        params.put("appVersion", "1.7");
        return params;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}

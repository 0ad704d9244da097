/*
 * Keeps one shared client that posts token and payment requests through a Volley queue and passes
 * the results to registered listeners. getInstance or init must run first, because they are the
 * only way to get an instance and they also set the static queue and endpoints that the request
 * methods use. Each request pairs a success listener with an error listener, and these call back
 * into the notify methods here. Those methods use the hasError flag to pick either the response
 * callback or the error callback on each listener. Listener sets live on the instance, so
 * replacing the instance drops every registration.
 */
package ir.normebex.mpl.pecpayment.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import ir.normebex.mpl.pecpayment.api.listener.PaymentCallback;
import ir.normebex.mpl.pecpayment.api.listener.CardCallbackBase;
import ir.normebex.mpl.pecpayment.api.listener.PaymentListener;
import ir.normebex.mpl.pecpayment.api.listener.TokenListener;
import ir.normebex.mpl.pecpayment.data.model.ApiResponse;
import ir.normebex.mpl.pecpayment.data.model.CardEntry;
import ir.normebex.mpl.pecpayment.data.model.PaymentRequest;
import ir.normebex.mpl.pecpayment.data.model.TokenRequest;
import ir.normebex.mpl.pecpayment.view.CardState;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PecPaymentClient {

    static String token;
    public static String version;


    public String getToken() {
        return token;
    }

    public String getVersion() {
        return version;
    }


    /**
     * Package-private so ListErrorListener can hand it to page listeners on error; nothing in this
     * class fills it.
     */
    ArrayList<CardEntry> entries = new ArrayList<>();

    /**
     * Static and shared across instances; set on the first getInstance call or by init.
     */
    static RequestQueue requestQueue;
    private static PecPaymentClient instance;
    private Context context;

    /**
     * HashSets ignore duplicate registrations and iterate in no fixed order, so the order in which
     * listeners are notified is unspecified.
     */
    private HashSet<PaymentListener> paymentListeners = new HashSet<>();
    private HashSet<CardCallbackBase> pageListeners = new HashSet<>();
    private HashSet<TokenListener> tokenListeners = new HashSet<>();

    private static ApiEndpoints endpoints;

    private PecPaymentClient(Context context) {
        this.context = context;
    }


    /**
     * The queue, endpoints and instance are built on the first call only; the instance keeps the
     * first context passed in.
     */
    public static PecPaymentClient getInstance(Context context) {
        if (instance == null) {
            requestQueue = Volley.newRequestQueue(context);
            endpoints = new ApiEndpoints();
            instance = new PecPaymentClient(context);
        }

        return instance;
    }

    /**
     * Unlike getInstance, this always rebuilds the queue, endpoints and instance, which discards
     * listeners registered on the previous instance.
     */
    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        endpoints = new ApiEndpoints();
        instance = new PecPaymentClient(context);
    }

    public void addPaymentListener(PaymentListener listener) {
        paymentListeners.add(listener);
    }

    public void removePaymentListener(PaymentCallback listener) {
        paymentListeners.remove(listener);
    }

    public void notifyPaymentListeners(ApiResponse response, String traceNumber, int referenceNumber, boolean hasError, int errorCode) {
        // Null listeners are skipped; when hasError is true only onPaymentError runs, and the
        // response and reference number are ignored.
        if (paymentListeners != null) {
            for (PaymentListener listener : paymentListeners) {
                if (!hasError && listener != null) {
                    listener.onPaymentResponse(response,traceNumber,referenceNumber);
                }else if (hasError && listener != null) {
                    listener.onPaymentError(errorCode, traceNumber);
                }
            }
        }
    }

    public void addPageListener(CardCallbackBase listener) {
        pageListeners.add(listener);
    }

    public void removePageListener(CardCallbackBase listener) {
        try {
            pageListeners.remove(listener);
        } catch (Exception e) {

        }
    }

    /**
     * On success each page listener gets the response, token code, response code and list, with
     * hasError passed as false; on error only the error code is delivered.
     */
    public void notifyPageListeners(ApiResponse response, String tokenCode, int responseCode, boolean hasError, int errorCode, ArrayList<CardEntry> list) {
        if (pageListeners != null) {
            for (CardCallbackBase listener : pageListeners) {
                if (!hasError && listener != null) {
                    listener.onPageResponse(response, tokenCode, responseCode,list,hasError,errorCode);
                }else if (hasError && listener != null) {
                    listener.onPageError(errorCode);
                }
            }
        }
    }


    public void addTokenListener(TokenListener listener){
        if(!tokenListeners.contains(listener))
            tokenListeners.add(listener);
    }

    /**
     * Token listeners get the token and the codes on success, or only the error code when hasError
     * is true.
     */
    public void notifyTokenListeners(String tokenCode, String responseCode , int status , boolean hasError , int errorCode ) {
        if (tokenListeners != null) {
            for (TokenListener listener : tokenListeners) {
                if (!hasError && listener != null) {
                    listener.onTokenResponse(tokenCode, responseCode, status);
                }else if (hasError && listener != null) {
                    listener.onTokenError(errorCode);
                }
            }
        }
    }

    public void requestToken(TokenRequest tokenRequest){

        JSONObject jsonRequest = new JSONObject();
        // A JSONException is only printed, so the request is still sent with whatever fields were
        // already set.
        try {
            jsonRequest.put("Token",tokenRequest.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Successes go to TokenSuccessListener; failures go to ApiErrorListener, which notifies
        // payment listeners rather than token listeners.
        JsonObjectRequest request = new AppVersionJsonRequest(this, Request.Method.POST,
                endpoints.tokenUrl,
                jsonRequest ,
                new TokenSuccessListener(this),
                new ApiErrorListener(this));


        // 35000 ms timeout, 0 retries and backoff multiplier 1 give a single attempt that fails
        // after 35 seconds without a response.
        request.setRetryPolicy(new DefaultRetryPolicy(
                35000, //time
                0,
                (float) 1)
        );
        requestQueue.add(request);
    }

    public void requestPayment(PaymentRequest paymentRequest, String ip, String port, String terminalNumber, String serial){

        // The two parts are joined by a slash, so ip "a" and port "b" give "a/b".
        String url = ip+"/"+port;

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("Token",paymentRequest.getToken());
            // CardToken is added only when the shared CardState flag is set, and its value is read
            // from CardState at the time of the request.
            if(CardState.useCardToken){
                jsonRequest.put("CardToken",CardState.cardToken);
            }
            jsonRequest.put("PayInfo",paymentRequest.getPayInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Failures go to ListErrorListener, so payment errors reach page listeners; successes go
        // to PaymentSuccessListener.
        JsonObjectRequest request = new PaymentJsonRequest(this, Request.Method.POST,
                url,
                jsonRequest ,
                new PaymentSuccessListener(this),
                new ListErrorListener(this) , paymentRequest);


        request.setRetryPolicy(new DefaultRetryPolicy(
                35000, //time
                0,
                (float) 1)
        );
        requestQueue.add(request);
    }

}

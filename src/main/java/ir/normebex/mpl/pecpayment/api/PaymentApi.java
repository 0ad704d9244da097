/*
 * Singleton client for the payment service. It owns one Volley request queue and endpoint set,
 * holds the listeners that screens register, and queues two POST calls. requestPayment gets its
 * result back through PaymentResponseListener or PaymentErrorListener, and sendPayment is handled
 * by the SendPayment listeners. Those listeners report by calling the notify methods here, which
 * pass each result to every registered callback of the matching kind.
 */
package ir.normebex.mpl.pecpayment.api;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import ir.normebex.mpl.pecpayment.api.callback.CardCallback;
import ir.normebex.mpl.pecpayment.api.callback.CardCallbackBase;
import ir.normebex.mpl.pecpayment.api.callback.MessageCallback;
import ir.normebex.mpl.pecpayment.api.callback.ResponseCallback;
import ir.normebex.mpl.pecpayment.data.model.ApiResponse;
import ir.normebex.mpl.pecpayment.data.model.CardEntry;
import ir.normebex.mpl.pecpayment.data.model.PaymentRequest;
import ir.normebex.mpl.pecpayment.data.model.TokenRequest2;
import ir.normebex.mpl.pecpayment.view.CardState;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentApi {
    private static PaymentApi instance;
    private Context context;
    /**
     * Static and shared by every request that this class and its listeners queue; getInstance or
     * initialize must run before any request method.
     */
    static RequestQueue requestQueue;
    private static ApiEndpoints session;
    /**
     * The callback sets are hash sets, so registering the same object twice has no effect and the
     * order of notification is not defined.
     */
    private HashSet<ResponseCallback> callbacks = new HashSet<>();
    private HashSet<CardCallback> cardCallbacks = new HashSet<>();
    private HashSet<MessageCallback> messageCallbacks = new HashSet<>();
    /**
     * Set by PaymentResponseListener on each reply, and empty when the reply has no Nonce.
     */
    static String nonce;
    public String getNonce() {
        return nonce;
    }
    public static String logoUrl;
    ArrayList<CardEntry> cards = new ArrayList<>();
    private PaymentApi(Context context) {
        this.context = context;
    }

    /**
     * The first call builds the request queue, endpoint set and instance; later calls keep them
     * and the original context.
     */
    public static PaymentApi getInstance(Context context) {
        if (instance == null) {
            requestQueue = Volley.newRequestQueue(context);
            session = new ApiEndpoints();
            instance = new PaymentApi(context);
        };

        return instance;
    }

    /**
     * Unlike getInstance, this always builds a new queue, endpoint set and instance, so callbacks
     * registered on the previous instance are not carried over.
     */
    public static void initialize(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        session = new ApiEndpoints();
        instance = new PaymentApi(context);
    }

    public void addCallback(ResponseCallback callback) {
        this.callbacks.add(callback);
    }

    public void removeCallback(ResponseCallback callback) {
        this.callbacks.remove(callback);
    }

    /**
     * Each registered callback gets onResponse with the response and code when isError is false,
     * or onError with errorCode and message when it is true; null entries are skipped. The error
     * listener, for example, passes a null message.
     */
    public void notifyCallbacks(ApiResponse response, String message, int code, boolean isError, int errorCode) {
        if (callbacks != null) {
            for (ResponseCallback callback : callbacks) {
                if (!isError && callback != null) {
                    callback.onResponse(response, message, code);
                } else {
                    if (isError && callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            }
        }
    }

    public void addCardCallback(CardCallback cardCallback) {
        this.cardCallbacks.add(cardCallback);
    }


    public void removeCardCallback(CardCallbackBase cardCallback) {
        try {
            this.cardCallbacks.remove(cardCallback);
        } catch (Exception e) {

        }
    }

    /**
     * Success calls pass the card list and the error flags on to onCardsResponse; on error, each
     * callback receives only errorCode.
     */
    public void notifyCardCallbacks(ApiResponse response, String message, int code, boolean isError, int errorCode, ArrayList<CardEntry> cards) {
        if (cardCallbacks != null) {
            for (CardCallback cardCallback : cardCallbacks) {
                if (!isError && cardCallback != null) {
                    cardCallback.onCardsResponse(response, message, code, cards, isError, errorCode);
                } else if (isError && cardCallback != null) {
                    cardCallback.onCardsError(errorCode);
                }
            }
        }
    }

    public void addMessageCallback(MessageCallback messageCallback) {
        if (!messageCallbacks.contains(messageCallback)) {
            messageCallbacks.add(messageCallback);
        }
    }


    /**
     * Same split as notifyCallbacks: onMessage gets the result name, description and code, and
     * onMessageError gets errorCode alone.
     */
    public void notifyMessageCallbacks(String resultName, String resultDescription, int code, boolean isError, int errorCode) {
        if (messageCallbacks != null) {
            for (MessageCallback messageCallback : messageCallbacks) {
                if (!isError && messageCallback != null) {
                    messageCallback.onMessage(resultName, resultDescription, code);
                } else if (isError && messageCallback != null) {
                    messageCallback.onMessageError(errorCode);
                }
            }
        }
    }

    /**
     * Posts a body holding only the token to the endpoint set's token URL; if adding the token
     * throws, the exception is printed and an empty object is sent.
     */
    public void requestPayment(TokenRequest2 request) {
        JSONObject body = new JSONObject();
        try {
            body.put("Token", request.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new PaymentResponseListener(this);
        Response.ErrorListener errorListener = new PaymentErrorListener(this);

        PaymentJsonRequest2 jsonRequest = new PaymentJsonRequest2(this, Request.Method.POST, session.tokenUrl, body, responseListener,
                errorListener);
        // 35 second timeout, no retries
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1f));
        requestQueue.add(jsonRequest);
    }

    public void sendPayment(PaymentRequest request, String domain, String pinPadUrl, String mtd, String webAppId) {
        // The URL is the domain and the path joined by one slash, so domain a and pinPadUrl b give
        // a/b.
        String url = domain + "/" + pinPadUrl;
        JSONObject body = new JSONObject();
        try {
            body.put("Token", request.getToken());
            // The saved card token from CardState's static fields is added only when its
            // useCardToken flag is set. PayInfo is added in the same try, so a failure before it
            // skips PayInfo.
            if (CardState.useCardToken) {
                body.put("CardToken", CardState.cardToken);
            }
            body.put("PayInfo", request.getPayInfo());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener<JSONObject> responseListener = new SendPaymentResponseListener(this);
        Response.ErrorListener errorListener = new SendPaymentErrorListener(this);

        SendPaymentJsonRequest jsonRequest = new SendPaymentJsonRequest(this, Request.Method.POST, url, body, responseListener,
                errorListener);
        // 35 second timeout, no retries
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(35000, 0, 1f));
        requestQueue.add(jsonRequest);
    }

}

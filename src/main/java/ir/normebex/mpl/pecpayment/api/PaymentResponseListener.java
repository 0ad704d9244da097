/*
 * Parses the requestPayment reply into an ApiResponse wrapping a PaymentData and reports it
 * through PaymentApi.notifyCallbacks. Besides that result, it writes shared static state: the
 * nonce and logo URL on PaymentApi, the amount and shop name in SettingsStore, and saved cards in
 * PaymentCallbacks.cardItems.
 */
package ir.normebex.mpl.pecpayment.api;

import android.util.Log;

import com.android.volley.Response;

import ir.normebex.mpl.pecpayment.data.model.ApiResponse;
import ir.normebex.mpl.pecpayment.data.model.CardItem;
import ir.normebex.mpl.pecpayment.data.model.PaymentData;
import ir.normebex.mpl.pecpayment.data.model.SettingsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PaymentResponseListener implements Response.Listener<JSONObject> {

    final PaymentApi api;

    PaymentResponseListener(PaymentApi api) {
        this.api = api;
    }

    @Override
    public void onResponse(JSONObject response) {
        parseResponse(response);
    }

    public void parseResponse(JSONObject response) {
        ApiResponse apiResponse = new ApiResponse();
        PaymentData paymentData = new PaymentData();
        try {
            apiResponse.setMessage(response.getString("Message"));
            // Message and Status are required: if either is missing, the outer catch reports error
            // code 1001 instead. Status is narrowed to short.
            apiResponse.setStatus((short) response.getInt("Status"));
            try {
                // A missing Data object, or any missing required field below, is only printed.
                // Parsing stops there, and the partly filled PaymentData is still reported as a
                // success.
                JSONObject data = response.getJSONObject("Data");
                try {
                    // When Nonce is absent, the stored static nonce becomes empty, so no earlier
                    // payment's nonce is reused. It is copied into paymentData below.
                    api.nonce = data.getString("Nonce");
                } catch (Exception e) {
                    api.nonce = "";
                }

                paymentData.setMethodName(data.getString("MethodName"));
                paymentData.setRsaPublicKey(data.getString("RsaPublicKey"));
                paymentData.setPaymentUrl(data.getString("PaymentURL"));
                paymentData.setAmount(data.getString("Amount"));
                paymentData.setNonce(api.nonce);
                SettingsStore.getInstance().setAmount(data.getString("Amount"));
                paymentData.setEShopName(data.getString("EShopName"));
                SettingsStore.getInstance().setEShopName(data.getString("EShopName"));
                paymentData.setOperatorTypeId(data.getInt("OperatorTypeId"));
                paymentData.setForce4Factor(data.getBoolean("Force4Factor"));
                api.logoUrl = data.getString("LogoURL");
                try {
                    // CardList arrives as a string holding a JSON array; if it is absent or cannot
                    // be parsed, no cards are read and the exception is ignored.
                    JSONArray result = new JSONArray(data.getString("CardList"));
                    int countOfCards = 0;
                    if (!result.toString().equals("[]"))
                        countOfCards = result.length();
                    for (int i = 0; i < countOfCards; i++) {
                        JSONObject card = result.getJSONObject(i);
                        // These setters are overwritten on each pass, so PaymentData ends up with
                        // the last card. Every card is also appended to the static list, which
                        // nothing here clears.
                        paymentData.setCardNumber(card.getString("CardNumber"));
                        paymentData.setCardToken(card.getString("CardToken"));
                        CardItem cardItem = new CardItem();
                        cardItem.setCardNumber(card.getString("CardNumber"));
                        cardItem.setCardToken(card.getString("CardToken"));
                        PaymentCallbacks.cardItems.add(cardItem);
                    }
                } catch (Exception e) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            apiResponse.setData(paymentData);
            try {
                // This is guarded separately so that an exception thrown by a callback does not
                // reach the outer catch and trigger a second, error notification.
                api.notifyCallbacks(apiResponse, apiResponse.getMessage(), apiResponse.getStatus(), false, -1);
            } catch (Exception e) {
                Log.d("QQQQQQQQQQ", "7");
            }
        } catch (Exception e) {
            e.printStackTrace();
            api.notifyCallbacks(null, null, -1, true, 1001);
        }
    }
}

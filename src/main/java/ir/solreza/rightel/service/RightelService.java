/*
 * Retrofit interface for two form-encoded POST endpoints that resolve against BASE_PATH. Each
 * @Field parameter becomes a form field under that name. requestService returns a
 * RequestServiceResponse, and validatePayment takes a tranKey and a payment result and returns a
 * ValidatePaymentResponse.
 */
package ir.solreza.rightel.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RightelService {

        /**
         * Ends with a slash, so Retrofit appends the relative paths requestService and
         * validatePayment below it.
         */
        String BASE_PATH = "https://www.payment-portal.example/charge-portlet/rest/payment/v2/";

        @FormUrlEncoded
        @POST("requestService")
        Call<RequestServiceResponse> requestService(@Field("serviceType") String serviceType,
                                                           @Field("amount") long amount,
                                                           @Field("mobile") String mobile,
                                                           @Field("operator") String operator,
                                                           @Field("chargeType") String chargeType
                                                            );

        @FormUrlEncoded
        @POST("validatePayment")
        Call<ValidatePaymentResponse> validatePayment(@Field("tranKey") long tranKey,
                                                            @Field("paymentResult") String paymentResult);

}

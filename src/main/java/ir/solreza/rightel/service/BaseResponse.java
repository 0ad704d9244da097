/*
 * Carries the error code and title that RequestServiceResponse and ValidatePaymentResponse
 * inherit; toString prints both values.
 */
package ir.solreza.rightel.service;

/**
 * Base for service responses
 */

public class BaseResponse {
    public String errorCode;
    public String errorTitle;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "errorCode='" + errorCode + '\'' +
                ", errorTitle='" + errorTitle + '\'' +
                '}';
    }
}

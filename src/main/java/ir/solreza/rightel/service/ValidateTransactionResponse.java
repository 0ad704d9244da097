/*
 * Holds a transaction reply with error code and title, mobile, payment type, token and tranKey,
 * and is Parcelable for passing between Android components. It declares its own error fields
 * instead of extending BaseResponse, so it cannot be the type argument of CustomCallback.
 */
package ir.solreza.rightel.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ValidateTransactionResponse implements Serializable, Parcelable {
    public String errorCode;
    public String errorTitle;
    public String mobile;
    public String paymentType;
    public String token;
    public long tranKey;

    public ValidateTransactionResponse() {
    }

    /**
     * Field order is errorCode, errorTitle, mobile, paymentType, token, tranKey: five strings then
     * one long, the same sequence writeToParcel uses.
     */
    protected ValidateTransactionResponse(Parcel in) {
        errorCode = in.readString();
        errorTitle = in.readString();
        mobile = in.readString();
        paymentType = in.readString();
        token = in.readString();
        tranKey = in.readLong();
    }

    /**
     * Static creator that Parcelable needs to rebuild instances and arrays.
     */
    public static final Creator<ValidateTransactionResponse> CREATOR = new Creator<ValidateTransactionResponse>() {
        @Override
        public ValidateTransactionResponse createFromParcel(Parcel in) {
            return new ValidateTransactionResponse(in);
        }

        @Override
        public ValidateTransactionResponse[] newArray(int size) {
            return new ValidateTransactionResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor, since reading is positional.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorCode);
        dest.writeString(errorTitle);
        dest.writeString(mobile);
        dest.writeString(paymentType);
        dest.writeString(token);
        dest.writeLong(tranKey);
    }
}

/*
 * Holds the reply to RightelService.requestService: amount, mobile, payment type, token and
 * tranKey, plus the inherited error fields. Being Parcelable, it can travel in Intents and Bundles
 * between Android components.
 */
package ir.solreza.rightel.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RequestServiceResponse extends BaseResponse implements Serializable, Parcelable {
    public long amount;
    public String mobile;
    public String paymentType;
    public String token;
    /**
     * Same name and long type as the tranKey parameter of RightelService.validatePayment.
     */
    public long tranKey;

    public RequestServiceResponse() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, namely two strings, a long,
     * three strings and a long; changing one side alone shifts every later field.
     */
    protected RequestServiceResponse(Parcel in) {
        errorCode = in.readString();
        errorTitle = in.readString();
        amount = in.readLong();
        mobile = in.readString();
        paymentType = in.readString();
        token = in.readString();
        tranKey = in.readLong();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<RequestServiceResponse> CREATOR = new Creator<RequestServiceResponse>() {
        @Override
        public RequestServiceResponse createFromParcel(Parcel in) {
            return new RequestServiceResponse(in);
        }

        @Override
        public RequestServiceResponse[] newArray(int size) {
            return new RequestServiceResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorCode);
        dest.writeString(errorTitle);
        dest.writeLong(amount);
        dest.writeString(mobile);
        dest.writeString(paymentType);
        dest.writeString(token);
        dest.writeLong(tranKey);
    }
}

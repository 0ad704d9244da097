/*
 * Holds the reply to RightelService.validatePayment: amount, bank and tracking references, date,
 * message, pin and serial, type, mobile, payment id, charge type and bill fields, plus the
 * inherited error code and title. It is Parcelable so it can be passed between Android components,
 * and Serializable as well.
 */
package ir.solreza.rightel.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ValidatePaymentResponse extends BaseResponse implements Serializable, Parcelable {

    public long amount;
    public String bankRef;
    public String trackNo;
    public String date;
    public String msg;
    public String pin;
    public String serial;
    public String type;
    public String mobile;
    public long paymentId;
    public String chargeType;
    public String billId;
    public String payId;
    public String billType;

    public ValidatePaymentResponse() {
    }

    /**
     * Reads sixteen values in the same order writeToParcel writes them; amount (third) and
     * paymentId (twelfth) are longs and the rest are strings. A mismatch in order or type
     * scrambles every field after it.
     */
    protected ValidatePaymentResponse(Parcel in) {
        errorCode = in.readString();
        errorTitle = in.readString();
        amount = in.readLong();
        bankRef = in.readString();
        trackNo = in.readString();
        date = in.readString();
        msg = in.readString();
        pin = in.readString();
        serial = in.readString();
        type = in.readString();
        mobile = in.readString();
        paymentId = in.readLong();
        chargeType = in.readString();
        billId = in.readString();
        payId = in.readString();
        billType = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds an instance through the Parcel
     * constructor and allocates arrays for bulk unmarshalling.
     */
    public static final Creator<ValidatePaymentResponse> CREATOR = new Creator<ValidatePaymentResponse>() {
        @Override
        public ValidatePaymentResponse createFromParcel(Parcel in) {
            return new ValidatePaymentResponse(in);
        }

        @Override
        public ValidatePaymentResponse[] newArray(int size) {
            return new ValidatePaymentResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals that no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Any new field must be added here and in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errorCode);
        dest.writeString(errorTitle);
        dest.writeLong(amount);
        dest.writeString(bankRef);
        dest.writeString(trackNo);
        dest.writeString(date);
        dest.writeString(msg);
        dest.writeString(pin);
        dest.writeString(serial);
        dest.writeString(type);
        dest.writeString(mobile);
        dest.writeLong(paymentId);
        dest.writeString(chargeType);
        dest.writeString(billId);
        dest.writeString(payId);
        dest.writeString(billType);
    }
}

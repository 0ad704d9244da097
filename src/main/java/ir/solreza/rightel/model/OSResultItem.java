/*
 * An immutable value holding the eight string fields of one order from the support server's JSON.
 * The constructor sets every field once, and the class offers only getters. SupportOnlineFragment
 * fills it with optString, so a field the server left out holds "" rather than null.
 */
package ir.solreza.rightel.model;

/**
 * One order of this device as the support server lists it.
 */
public class OSResultItem {
    private final String mobile;
    private final String date;
    private final String state;
    private final String type;
    private final String operator;
    private final String price;
    private final String pinCode;
    private final String pinSerial;

    /**
     * The arguments are all Strings, so passing two of them in swapped order still compiles; the
     * order must match the one the caller builds from the JSON.
     */
    public OSResultItem(String mobile, String date, String state, String type, String operator, String price, String pinCode, String pinSerial) {
        this.mobile = mobile;
        this.date = date;
        this.state = state;
        this.type = type;
        this.operator = operator;
        this.price = price;
        this.pinCode = pinCode;
        this.pinSerial = pinSerial;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDate() {
        return date;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getOperator() {
        return operator;
    }

    public String getPrice() {
        return price;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getPinSerial() {
        return pinSerial;
    }
}

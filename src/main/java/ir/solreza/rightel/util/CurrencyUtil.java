/*
 * Converts money amounts between plain numbers and display strings with Persian digits, thousands
 * separators and an optional rial suffix. Parsing goes through getStringText, which strips the
 * separators and the suffix and turns Persian digits into ASCII. Unparsable input counts as zero.
 * The arithmetic helpers parse, compute and then format the result back through formatCurrency.
 */
package ir.solreza.rightel.util;

import android.text.TextUtils;

public class CurrencyUtil {


    public static String formatCurrency(String currency,boolean rial){
        double dAmnt = getDouble(currency);
        return formatCurrency(dAmnt,rial);
    }

    public static String formatCurrency(double currency,boolean rial){
        return UnicodeUtil.toUnicodeString(Utilities.formatCurrency(currency)) + (rial?" ریال":"");
    }

    public static String getStringText(String currency){
        if (!TextUtils.isEmpty(currency)) {
            // Removes the Arabic and ASCII separators, the rial word and spaces before mapping
            // digits, so a Persian "1,200 rial" display string becomes "1200". Null or empty input
            // is returned as is.
            currency = UnicodeUtil.toNormalString(currency.replaceAll("٬", "").replaceAll("،", "").replaceAll(",", "").replaceAll("ریال", "").replaceAll(" ", "")).trim();
        }
        return currency;
    }

    public static int getInt(String currency){
        int amount = 0;
        try {
            // Any failure, including null or empty input or a value with a fraction such as
            // "12.5", leaves the result at 0.
            amount = Integer.valueOf(getStringText(currency));
        }catch (Exception ignore){}
        return amount;
    }

    public static double getDouble(String currency){
        double amount = 0d;
        try {
            amount = Double.valueOf(getStringText(currency));
        }catch (Exception ignore){}
        return amount;
    }

    /**
     * get amount reduced of wallet (return negative value)
     *
     * @param currency amount to reduce wallet
     * @param wallet   mount
     * @return reduced currency value
     */
    public static double useWallet(String currency, double wallet) {
        double dAmnt = getDouble(currency);
        return useWallet(dAmnt,wallet);
    }

    public static double useWallet(double dAmnt, double wallet) {
        // Yields the negative of the smaller of amount and wallet: 5000 against a wallet of 3000
        // gives -3000, while 2000 against 3000 gives -2000.
        double reduction = dAmnt - wallet;
        if (reduction<=0d){
            reduction = dAmnt;
        }else {
            reduction = wallet;
        }
        return -reduction;
    }

    public static String plus(String currency,double number,boolean rial){
        double value = getDouble(currency);
        return plus(value,number,rial);
    }

    public static String plus(double currency,double number,boolean rial){
        return formatCurrency(currency+number,rial);
    }

    public static String minus(String currency,double number,boolean rial){
        double value = getDouble(currency);
        return minus(value,number,rial);
    }

    public static String minus(double currency,double number,boolean rial){
        return formatCurrency(currency-number,rial);
    }
}

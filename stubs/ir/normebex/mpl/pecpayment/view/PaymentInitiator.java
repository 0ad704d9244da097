// Billing stand-in for the bank's (MPL / Parsian) payment screen: it never pays. It answers at once with result
// code 1 and status 17 (the app's "user cancelled"), then closes.
package ir.normebex.mpl.pecpayment.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentInitiator extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("status", 17);
        data.putExtra("message", "payment not made (stand-in)");
        data.putExtra("enData", (String) null);
        setResult(1, data);
        finish();
    }
}

/*
 * Shows the outcome of a charge purchase: either a success panel with transaction details (plus
 * the pin and serial for pin purchases) or an error panel whose text depends on the error code.
 * Values first come from the argument bundle built with the key constants and newInstance, which
 * onCreate copies into fields. onCreateView then checks the activity's intent. For a VIEW intent
 * whose data contains "/charge/", it decodes the remainder as URL-safe Base64 JSON and overwrites
 * those fields before rendering them. On success the price is also passed to ecommercePurchase.
 */
package ir.solreza.rightel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;

import org.json.JSONObject;

public class InternetStatusFragment extends AbstractFragment
{
    /**
     * Bundle keys that callers of newInstance use and that onCreate reads back.
     */
    public static final String SERIAL = "SERIAL";
    public static final String PIN = "PIN";
    public static final String DATE = "DATE";
    public static final String TRACK_NO = "TRACK_NO";
    public static final String REF_NO = "REF_NO";
    public static final String CHARGE_TYPE = "CHARGE_TYPE";
    public static final String AMOUNT = "AMOUNT";
    public static final String ERROR_TITLE = "ERROR_TITLE";
    public static final String ERROR_CODE = "ERROR_CODE";

    public static InternetStatusFragment newInstance(Bundle args)
    {
        InternetStatusFragment fragment = new InternetStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared state filled by onCreate from arguments, possibly overwritten by the intent link in
     * onCreateView, and then rendered.
     */
    boolean success=false;
    boolean pin=false;
    boolean shoor=false;
    /**
     * With no arguments and no usable link, code 1 stays in place and falls to the generic error
     * text.
     */
    int errorCode = 1;
    String msg = "";
    String date = "";
    String tarakonesh = "";
    String peigiri = "";
    String price = "";
    String pinCode = "";
    String serial = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing ERROR_CODE defaults to 4, so it counts as a failure and shows the
            // purchase-error text.
            success = (getArguments().getInt(ERROR_CODE, 4) == 0);
            pin = !TextUtils.isEmpty(getArguments().getString(PIN, ""));
            // The charge type "amazing", in any letter case, selects the shoor success text.
            shoor = getArguments().getString(CHARGE_TYPE,"").equalsIgnoreCase("amazing");
            errorCode = getArguments().getInt(ERROR_CODE, 4);
            msg = getArguments().getString(ERROR_TITLE, "");
            date = getArguments().getString(DATE, "");
            tarakonesh = getArguments().getString(TRACK_NO, "");
            peigiri = getArguments().getString(REF_NO, "");
            price = getArguments().getString(AMOUNT, "");
            pinCode = getArguments().getString(PIN, "");
            serial = getArguments().getString(SERIAL, "");
            // Divides the stored amount by ten, for example "20000" becomes "2000"; empty and "0"
            // values are left unchanged.
            if(!TextUtils.isEmpty(price)&&!"0".equals(price))
            price=String.valueOf(Integer.valueOf(price)/10);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_internet_status, container, false);

        setupMenu(view, R.id.icon1_2, R.drawable.menu_icon_1_2_active);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_1_2));

        // The intent is read again every time the view is built, so link values override the
        // arguments each time.
        Intent intent = getActivity().getIntent();
        if(intent!=null){
            try{
                String action = intent.getAction();
                String data = intent.getDataString();
                if (Intent.ACTION_VIEW.equals(action) && data != null) {
                    // The marker must appear after the first character; the eight characters of
                    // "/charge/" are then skipped.
                    int index=data.indexOf("/charge/");
                    if(index>0){
                        data=data.substring(index+8);
                        byte[] result = Base64.decode(data, Base64.URL_SAFE);
                        String decoded = new String (result);
                        JSONObject json = new JSONObject(decoded);
                        // Keys are read in order, and a missing key throws into the catch below.
                        errorCode=json.getInt("er");
                        if (errorCode==0)
                        {
                            success = true;
                            date=json.getString("dt");
                            tarakonesh=json.getString("tr");
                            peigiri=json.getString("pe");
                            price=json.getString("pr");
                            // A ct of 1 marks a pin purchase with a code and serial, 2 a direct
                            // charge and 3 a shoor charge.
                            int ct=json.getInt("ct");
                            if(ct==1){
                                pin=true;
                                pinCode=json.getString("pc");
                                serial=json.getString("se");
                            }else if(ct==2)
                                shoor=false;
                            else if(ct==3)
                                shoor=true;
                        }else
                        {
                            success = false;
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        LinearLayout status_error = (LinearLayout) view.findViewById(R.id.status_error);
        LinearLayout status_success = (LinearLayout) view.findViewById(R.id.status_success);
        LinearLayout status_details = (LinearLayout) view.findViewById(R.id.status_details);
        if(success){
            // The price must parse as an integer at this point, because it is converted before any
            // details are shown.
            ecommercePurchase(null,Integer.valueOf(price),null);
            final TextView date_text = (TextView) view.findViewById(R.id.date_text);
            final TextView tarakonesh_text = (TextView) view.findViewById(R.id.tarakonesh_text);
            final TextView peigiri_text = (TextView) view.findViewById(R.id.peigiri_text);
            final TextView price_text = (TextView) view.findViewById(R.id.price_text);
            date_text.setText(date);
            tarakonesh_text.setText(tarakonesh);
            peigiri_text.setText(peigiri);
            price_text.setText(price);
            LinearLayout details_pin_code=(LinearLayout)view.findViewById(R.id.details_pin_code);
            LinearLayout details_pin_serial=(LinearLayout)view.findViewById(R.id.details_pin_serial);
            TextView status_success_text=(TextView)view.findViewById(R.id.status_success_text);
            // Pin purchases show the code and serial rows; other purchases hide them and pick the
            // shoor or direct text.
            if(pin){
                final TextView details_pin_code_text = (TextView) view.findViewById(R.id.details_pin_code_text);
                final TextView details_pin_serial_text = (TextView) view.findViewById(R.id.details_pin_serial_text);
                details_pin_code_text.setText(pinCode);
                details_pin_serial_text.setText(serial);
                status_success_text.setText(getString(R.string.internet_buy_status_ok_pin));
                details_pin_code.setVisibility(View.VISIBLE);
                details_pin_serial.setVisibility(View.VISIBLE);
            }else{
                details_pin_code.setVisibility(View.GONE);
                details_pin_serial.setVisibility(View.GONE);
                if(shoor)
                    status_success_text.setText(getString(R.string.internet_buy_status_ok_shoor));
                else
                    status_success_text.setText(getString(R.string.internet_buy_status_ok_direct));
            }
            status_error.setVisibility(View.GONE);
            status_success.setVisibility(View.VISIBLE);
            status_details.setVisibility(View.VISIBLE);
        }
        else
        {
            TextView status_error_text=(TextView)view.findViewById(R.id.status_error_text);
            // Codes 3 and 54 share one text, as do 4 and 100, and any unlisted code gets the
            // generic error text.
            if(errorCode == 2)
    			status_error_text.setText(getString(R.string.internet_buy_status_validation));
    		else if(errorCode == 3)
    			status_error_text.setText(getString(R.string.internet_buy_status_again));
    		else if(errorCode == 4)
    			status_error_text.setText(getString(R.string.internet_buy_status_buy_err));
    		else if(errorCode == 17)
    			status_error_text.setText(getString(R.string.internet_buy_status_cancel));
            else if(errorCode == 50)
    			status_error_text.setText("مبلغ برای نوع شارژ درخواستی نامعتبر است");
            else if(errorCode == 51)
    			status_error_text.setText("این شماره موبایل نامعتبر است");
            else if(errorCode == 52)
    			status_error_text.setText(getString(R.string.internet_buy_status_error));
            else if(errorCode == 53)
    			status_error_text.setText("اطلاعات پرداخت نامعتبر است");
            else if(errorCode == 54)
    			status_error_text.setText(getString(R.string.internet_buy_status_again));
    		else if(errorCode == 100)
    			status_error_text.setText(getString(R.string.internet_buy_status_buy_err));
    		else
    			status_error_text.setText(getString(R.string.internet_buy_status_error));
            // A non-empty ERROR_TITLE from the arguments replaces whatever text the code chose.
            if(!TextUtils.isEmpty(msg))
                status_error_text.setText(msg);
            status_error.setVisibility(View.VISIBLE);
            status_success.setVisibility(View.GONE);
            status_details.setVisibility(View.GONE);
        }
        return view;
    }
}

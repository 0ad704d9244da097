/*
 * Builds a charge screen where the user picks a card amount and buys it for a phone number, dials
 * fixed USSD codes, and pulls a 16-digit pin out of the SMS inbox to top up with it. The radio
 * group writes the chosen amount into the card field. The buy button later reads that field,
 * multiplies it by ten and passes it to buyInternetCharge. The entered number is saved under
 * "staterightel" and put back into the field each time the view is built. The refresh button fills
 * the pin field, and the two add-balance buttons read it and append it to a USSD prefix, while
 * toRelativeDate turns the SMS timestamp into an "ago" label.
 */
package ir.solreza.rightel.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;

import java.util.Date;

public class InternetPinChargeFragment extends AbstractFragment
{
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getContext();

        View view = inflater.inflate(R.layout.fragment_pin, container, false);

        setupMenu(view, R.id.icon1_2, R.drawable.menu_icon_1_2_active);
        // The action bar is a static field of MainFragmentActivity, so that activity must have set
        // it before this view is built.
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_1_2_title));

        final RadioGroup radio = (RadioGroup) view.findViewById(R.id.group2);
        final EditText phone = (EditText) view.findViewById(R.id.rightel_no);
        Button pinCharge = (Button) view.findViewById(R.id.get_pin);
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSansMobile.ttf");
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Prefills the number last stored by the buy button, or leaves the field empty if nothing
        // was ever saved.
        String toSet = settings.getString("staterightel", "");
        phone.setText(toSet);
        TextView text_below = (TextView) view.findViewById(R.id.text_below);
        text_below.setText(getResources().getString(R.string.buy_charge_only_card_second_pass_internet));
        RadioButton radioButton20000 = (RadioButton) view.findViewById(R.id.T20000);
        radioButton20000.setTypeface(tf);
        RadioButton radioButton50000 = (RadioButton) view.findViewById(R.id.T50000);
        radioButton50000.setTypeface(tf);
        RadioButton radioButton100000 = (RadioButton) view.findViewById(R.id.T100000);
        radioButton100000.setTypeface(tf);
        RadioButton radioButton200000 = (RadioButton) view.findViewById(R.id.T200000);
        radioButton200000.setTypeface(tf);
        RadioButton radioButton500000 = (RadioButton) view.findViewById(R.id.T500000);
        radioButton500000.setTypeface(tf);
        // Both balance buttons hand a fixed code to the inherited callUSSD and read no input from
        // the screen.
        view.findViewById(R.id.balance_normal).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String ussdCode = "140";
                callUSSD(ussdCode,view.getContext());
            }
        });
        view.findViewById(R.id.balance_shoor).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String ussdCode = "146";
                callUSSD(ussdCode,view.getContext());
            }
        });
        // Maps the checked button to the card string, one tenth of the number in its id. For
        // example, T20000 gives "2000", and the buy handler multiplies it back to 20000.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) rGroup.findViewById(checkedId);
                boolean isChecked = checkedRadioButton.isChecked();
                // Acts only when a button becomes checked; an unchecked event leaves card as it
                // was.
                if (isChecked) {
                    switch (radio.getCheckedRadioButtonId()) {
                        case R.id.T20000:
                            card = "2000";
                            break;
                        case R.id.T50000:
                            card = "5000";
                            break;
                        case R.id.T100000:
                            card = "10000";
                            break;
                        case R.id.T200000:
                            card = "20000";
                            break;
                        case R.id.T500000:
                            card = "50000";
                            break;
                    }
                }
            }
        });
        LinearLayout clickDirect_elem = (LinearLayout) view.findViewById(R.id.clickDirect_elem);
        clickDirect_elem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new InternetChargeFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Swaps this screen out of content_frame for InternetChargeFragment;
                // commitAllowingStateLoss lets the swap go through even after the activity has
                // saved its state.
                fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, fragment).commitAllowingStateLoss();
            }
        });
        pinCharge.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An empty card means no amount has been picked since this fragment instance was
                // created.
                if(card.equals("")){
                    Toast.makeText(getActivity(), "لطفا اطلاعات را تکمیل کنید.",Toast.LENGTH_SHORT).show();
                }else{
                    int pinsInt=Integer.parseInt(card);
                    String phone_nom=String.valueOf(phone.getText());
                    // The number is stored before any validation, so an invalid entry is also kept
                    // and shown the next time the view is built.
                    toStore=phone_nom;
                    SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("staterightel", toStore);
                    // commit writes synchronously, so the value is on disk before the checks below
                    // run.
                    editor.commit();
                    // The payer is the first SIM number saved elsewhere under "sim1number"; it
                    // must be present and exactly 11 characters after trimming.
                    String payerNumber=settings.getString("sim1number", "");
                    if(payerNumber.trim().length()==0){
                        Toast.makeText(getActivity(),"شماره سیمکارت اول ذخیره نشده است ابتدا شماره سیمکارت اول را ذخیره نمایید",Toast.LENGTH_SHORT).show();
                    }else if (payerNumber.trim().length()==11&&phone_nom.startsWith("09")){
                        if(phone.getText().length()==11){
                            if (isNetworkAvailable(view)) {
                                Toast.makeText(getActivity(), "در حال ارسال اطلاعات...", Toast.LENGTH_LONG).show();
                                // The amount is card times ten, for example "5000" becomes 50000;
                                // the constant 1 is passed through unchanged.
                                buyInternetCharge(pinsInt*10,1,phone_nom,payerNumber,view);
                            } else
                                Toast.makeText(getActivity(), R.string.internet_is_not_connected, Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getActivity(), "لطفا اطلاعات را تکمیل کنید.",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(),"شماره سیمکارت اول صحیح وارد نشده است",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        final EditText pincode = (EditText) view.findViewById(R.id.enterpincode);
        final TextView update = (TextView) view.findViewById(R.id.dateUpdate);
        Button addBalance = (Button) view.findViewById(R.id.addBalance);
        Button addShoorBalance = (Button) view.findViewById(R.id.addShoorBalance);
        Button refresh = (Button) view.findViewById(R.id.refreshButton);
        // Reads the SMS inbox through the content provider, which requires SMS read permission at
        // runtime.
        final Uri uri = Uri.parse("content://sms/inbox");
        final String[] projection = new String[]{
                "_id",
                "address",
                "body",
                "date"
        };
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filters by a single sender address with no sort order, so only the first row in
                // the provider's default order is examined.
                Cursor c = getActivity().getContentResolver().query(uri, projection, "address = '+98200012345689'", null, null);
                if (c == null || !c.moveToFirst()) {
                    Toast.makeText(getActivity(), "پین برای نمایش وجود ندارد.",Toast.LENGTH_SHORT).show();
                } else {
                    final String smsBody = c.getString(c.getColumnIndex("body"));
                    String smsDate = c.getString(c.getColumnIndex("date"));
                    // The body must contain the marker phrase and have at least 16 characters
                    // after its first colon; otherwise the same "no pin" toast is shown.
                    if(smsBody.contains("کد شارژ") != true || smsBody.length() < smsBody.indexOf(":")+17){
                        Toast.makeText(getActivity(), "پین برای نمایش وجود ندارد.",Toast.LENGTH_SHORT).show();
                    }else{
                        // The date column holds epoch milliseconds, which are turned into a
                        // relative label for display.
                        Date date = new Date(Long.parseLong(smsDate));
                        smsDate = String.valueOf(toRelativeDate(view.getContext(),date));
                        // the 16-character pin follows the first colon of the message
                        final String pure_pin = smsBody.substring(smsBody.indexOf(":")+1, smsBody.indexOf(":")+17);
                        // Any character that is not a digit in the 16-character slice, a space
                        // included, rejects the message.
                        if(TextUtils.isDigitsOnly(pure_pin) != true){
                            Toast.makeText(getActivity(), "پین برای نمایش وجود ندارد.",Toast.LENGTH_SHORT).show();
                        }else{
                            pincode.setText(pure_pin.replaceAll(" ",""));
                            update.setText("آخرین پین دریافتی: "+smsDate );
                            update.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), "آخرین پین دریافتی: "+smsDate, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            // Closes the cursor on every path where the query returned one, including the
            // rejected-message branches.
            if (c != null)
                c.close();
            }
        });
        addBalance.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The pin field must hold exactly 16 characters; the code sent is "141*" followed
                // by the pin.
                if(pincode.getText().length()==16){
                    Toast.makeText(view.getContext(),"در حال ارسال اطلاعات...", Toast.LENGTH_SHORT).show();
                    String this_pin=String.valueOf(pincode.getText());
                    String ussdCode = "141*"+this_pin;
                    callUSSD(ussdCode,view.getContext());
                }else{
                    Toast.makeText(view.getContext(),"لطفا کد را صحیح وارد کنید.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        addShoorBalance.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Same length rule as the other add button, but the pin is sent after the "145*"
                // prefix.
                if(pincode.getText().length()==16){
                    Toast.makeText(view.getContext(),"در حال ارسال اطلاعات...", Toast.LENGTH_SHORT).show();
                    String this_pin=String.valueOf(pincode.getText());
                    String ussdCode = "145*"+this_pin;
                    callUSSD(ussdCode,view.getContext());
                }else{
                    Toast.makeText(view.getContext(),"لطفا کد را صحیح وارد کنید.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        final LinearLayout charge_guide_btn = (LinearLayout) view.findViewById(R.id.charge_guide_btn);
        final LinearLayout charge_guide_framg = (LinearLayout) view.findViewById(R.id.charge_guide_framg);
        // Only shows the guide; nothing in this view hides it again.
        charge_guide_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                charge_guide_framg.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }
    /**
     * Holds the selected amount string set by the radio listener and read by the buy handler; it
     * stays empty until a button is checked.
     */
    private String card = "";
    /**
     * Receives the entered number just before it is written to preferences.
     */
    String toStore;
    /**
     * Steps the elapsed time down through minutes, hours, days, 30-day months and years, returning
     * at the first unit below its limit. For example, 90 minutes becomes 1 hour, and 400 days
     * becomes 13 months and then 13*30/365 = 1 year.
     */
    public static CharSequence toRelativeDate(Context context,Date date){
        long diff = System.currentTimeMillis() - (date.getTime());
        // A date in the future gives a negative difference, which is clamped to zero so it shows
        // as zero minutes ago.
        diff=Math.max(0, diff);
        diff /= 60000;
        String relativeDate;
        if(diff < 60)
            relativeDate = context.getResources().getString(R.string.minutes_ago, diff + "");
        else{
            diff /= 60;
            if(diff < 24)
                relativeDate = context.getResources().getString(R.string.hours_ago, diff + "");
            else{
                diff /= 24;
                if(diff < 30)
                    relativeDate = context.getResources().getString(R.string.days_ago, diff + "");
                else{
                    diff /= 30;
                    if(diff < 12)
                        relativeDate = context.getResources().getString(R.string.months_ago, diff + "");
                    else{
                        diff = diff * 30 / 365;
                        // Keeps the year count at least 1, since integer division can round small
                        // values down to zero.
                        diff=Math.max(1, diff);
                        relativeDate = context.getResources().getString(R.string.years_ago, diff + "");
                    }
                }
            }
        }
        return relativeDate;
    }
}

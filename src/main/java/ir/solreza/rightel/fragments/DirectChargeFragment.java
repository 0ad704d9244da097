/*
 * Builds the direct top-up screen: the user picks a preset amount or types a custom one, enters a
 * phone number, and the purchase is sent by dialing a USSD string. The radio-group listener keeps
 * the chosen preset in the field card, and the two purchase buttons read it. Both buttons check
 * the amount and number, save the number to default shared preferences for prefilling next time,
 * assemble the USSD string with the device id and optional inviter, and report analytics. The
 * direct button asks for confirmation in a dialog first; the other dials at once and accepts
 * presets only.
 */
package ir.solreza.rightel.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.solreza.rightel.R;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;
import ir.solreza.rightel.util.CurrencyUtil;
import ir.solreza.rightel.util.TrestleUtility;
import ir.solreza.rightel.util.UnicodeUtil;

public class DirectChargeFragment extends AbstractFragment {

    /**
     * Last phone number written to the "staterightel" preference by either purchase button.
     */
    String toStore;
    /**
     * Selected amount, 0 until a preset is checked. Presets set it to a tenth of the value in
     * their view id, and the direct button overwrites it with the custom field's value.
     */
    private int card;

    /**
     * Lowercase names that the lowercased SIM operator name is compared with in getOperator and
     * isRightelWithToast.
     */
    public static final String OPERATOR_RIGHTEL  = "rightel";
    public static final String OPERATOR_IRANCELL = "irancell";
    public static final String OPERATOR_MCI      = "mci";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_direct, container, false);
        setupMenu(view, R.id.icon1, R.drawable.menu_icon_1_active);
        // The action bar is reached through a static field on MainFragmentActivity, so that
        // activity must have set it before this fragment builds its view.
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_1_title));


        final RadioGroup rGroup = (RadioGroup) view.findViewById(R.id.group2);
        final EditText editPrice = (EditText) view.findViewById(R.id.price);
        final EditText phone = (EditText) view.findViewById(R.id.rightel_no);
        final LinearLayout phone_box = (LinearLayout) view.findViewById(R.id.rightel_no_box);
        final TextView call_textview = (TextView) view.findViewById(R.id.phone_text_view);
        final Button directCharge = (Button) view.findViewById(R.id.direct);
        final Button shoorAngizCharge = (Button) view.findViewById(R.id.shoorAngiz);
        final LinearLayout customLayout = (LinearLayout) view.findViewById(R.id.group);
        final Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSansMobile.ttf");

        // Prefills the number field with the number saved by the last purchase attempt, or with an
        // empty string the first time.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String toSet = settings.getString("staterightel", "");
        phone.setText(toSet);

        TextView text_below = (TextView) view.findViewById(R.id.text_below);
        text_below.setText(getResources().getString(R.string.buy_charge_only_card_second_pass));
        ImageView plus = (ImageView) view.findViewById(R.id.plus);
        ImageView minus = (ImageView) view.findViewById(R.id.minus);

        final RadioButton mineRadioButton = (RadioButton) view.findViewById(R.id.mine);
        mineRadioButton.setTypeface(tf);
        final RadioButton numRadioButton = (RadioButton) view.findViewById(R.id.num);
        numRadioButton.setTypeface(tf);
        final RadioButton radioButton20000 = (RadioButton) view.findViewById(R.id.T20000);
        radioButton20000.setTypeface(tf);
        final RadioButton radioButton50000 = (RadioButton) view.findViewById(R.id.T50000);
        radioButton50000.setTypeface(tf);
        final RadioButton radioButton100000 = (RadioButton) view.findViewById(R.id.T100000);
        radioButton100000.setTypeface(tf);
        final RadioButton radioButton200000 = (RadioButton) view.findViewById(R.id.T200000);
        radioButton200000.setTypeface(tf);
        final RadioButton radioButton500000 = (RadioButton) view.findViewById(R.id.T500000);
        radioButton500000.setTypeface(tf);
        RadioButton radioButton1000000 = (RadioButton) view.findViewById(R.id.T1000000);
        radioButton1000000.setTypeface(tf);
        final RadioButton radiobuttonCustom = (RadioButton) view.findViewById(R.id.custom_price);
        radiobuttonCustom.setTypeface(tf);

        // The balance buttons dial fixed USSD codes through callUSSD with no input from the form.
        view.findViewById(R.id.balance_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ussdCode = "140";
                callUSSD(ussdCode, view.getContext());
            }
        });

        view.findViewById(R.id.balance_shoor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ussdCode = "146";
                callUSSD(ussdCode, view.getContext());
            }
        });
        final TextView price_alert_custom = (TextView) view.findViewById(R.id.price_alert_custom);
        final TextView price_alert = (TextView) view.findViewById(R.id.price_alert);

        // Updates card and the visibility of the custom-amount box and the two price notes
        // whenever the checked amount changes. The switch acts only when the newly checked button
        // reports itself as checked.
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);

                boolean isChecked = checkedRadioButton.isChecked();
                if (isChecked)

                    switch (rGroup.getCheckedRadioButtonId()) {
                        // Preset values are stored divided by ten. For example, T20000 stores
                        // 2000, and the purchase code multiplies it back to 20000 for analytics
                        // and appends a "0" in the USSD string. Only this option shows
                        // price_alert.
                        case R.id.T20000:
                            card = 2000;
                            customLayout.setVisibility(View.GONE);
                            price_alert.setVisibility(View.VISIBLE);
                            price_alert_custom.setVisibility(View.GONE);
                            break;
                        case R.id.T50000:
                            card = 5000;
                            customLayout.setVisibility(View.GONE);
                            price_alert.setVisibility(View.GONE);
                            price_alert_custom.setVisibility(View.GONE);
                            break;
                        case R.id.T100000:
                            card = 10000;
                            customLayout.setVisibility(View.GONE);
                            price_alert.setVisibility(View.GONE);
                            price_alert_custom.setVisibility(View.GONE);
                            break;
                        case R.id.T200000:
                            card = 20000;
                            customLayout.setVisibility(View.GONE);
                            price_alert.setVisibility(View.GONE);
                            price_alert_custom.setVisibility(View.GONE);
                            break;
                        case R.id.T500000:
                            card = 50000;
                            customLayout.setVisibility(View.GONE);
                            price_alert.setVisibility(View.GONE);
                            price_alert_custom.setVisibility(View.GONE);
                            break;
                        case R.id.T1000000:
                            card = 100000;
                            customLayout.setVisibility(View.GONE);
                            price_alert.setVisibility(View.GONE);
                            price_alert_custom.setVisibility(View.GONE);
                            break;

                        // The custom option does not touch card, so card keeps the previous preset
                        // until the direct button parses the custom field into it.
                        case R.id.custom_price:
                            customLayout.setVisibility(View.VISIBLE);
                            price_alert.setVisibility(View.GONE);
                            price_alert_custom.setVisibility(View.VISIBLE);
                            break;

                    }

            }
        });


        final LinearLayout clickpin_elem = (LinearLayout) view.findViewById(R.id.clickpin_elem);
        // Swaps the content frame for PinChargeFragment. commitAllowingStateLoss lets the swap run
        // even after the activity has saved its state, at the cost of the transaction being lost
        // if that state is restored.
        clickpin_elem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new PinChargeFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
            }
        });


        // choose custom price
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field counts as 0 so the steppers can start from a blank box.
                int current;
                if (String.valueOf(editPrice.getText()).equals("")) {
                    current = 0;
                } else {
                    current = Integer.parseInt(String.valueOf(editPrice.getText()));
                }


                // Steps down by 1000 with 0 as the floor, and clamps any value above 200000 back
                // to 200000. For example, 1500 becomes 500, and 800 becomes 0.
                if (current <= 1000) {
                    editPrice.setText("0");

                } else if (current > 200000) {
                    editPrice.setText("200000");
                } else {
                    editPrice.setText(String.valueOf(current - 1000));
                }

            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int current;
                if (String.valueOf(editPrice.getText()).equals("")) {
                    current = 0;
                } else {
                    current = Integer.parseInt(String.valueOf(editPrice.getText()));
                }


                // Steps up by 1000 while the value is below 200000, and sets 200000 otherwise. For
                // example, an empty field becomes 1000.
                if (current < 200000) {
                    editPrice.setText(String.valueOf(current + 1000));
                } else {
                    editPrice.setText("200000");
                }

            }
        });


        shoorAngizCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This button works only with preset amounts, so the custom option is refused here
                // before card is read.
                if (rGroup.getCheckedRadioButtonId() == R.id.custom_price) {
                    Toast.makeText(getActivity(),"شارژ شورانگیز فقط برای مبالغ انتخابی ممکن است", Toast.LENGTH_LONG).show();
                    return;
                }

                // card is 0 when nothing has been picked. Any value other than the six preset
                // values is also refused, which covers a custom amount left in card by an earlier
                // direct-charge press.
                int pinsInt = card;
                if (pinsInt == 0) {
                    Toast.makeText(getActivity(), "لطفا مبلغ را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                    return;
                } else if (pinsInt == 2000 || pinsInt == 5000 || pinsInt == 10000 || pinsInt == 20000 || pinsInt == 50000 || pinsInt == 100000) {

                } else {
                    Toast.makeText(getActivity(),"شارژ شورانگیز فقط برای مبالغ انتخابی ممکن است", Toast.LENGTH_LONG).show();
                    return;
                }

                // The number is saved before it is checked below, so an invalid entry is still
                // prefilled next time. commit writes synchronously.
                String phone_nom = String.valueOf(phone.getText());
                toStore = phone_nom;

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("staterightel", toStore);
                editor.commit();
                // Falls back to "0" when ConfigManager throws, so the USSD string always has a
                // device segment.
                String devId = "0";
                try {
                    devId = ConfigManager.getDeviceUniqId(getActivity().getBaseContext());
                } catch (Exception e) {
                }

                // The inviter becomes a trailing "*"-prefixed segment only when it is non-null,
                // non-empty and not "0". Otherwise it is empty and the string ends with the device
                // id. If the lookup throws, inviter stays the empty default.
                String inviter = "";
                try {
                    inviter = ConfigManager.getInviter(getActivity().getBaseContext());
                    if (inviter != null && !inviter.equals("") && !inviter.equals("0"))
                        inviter = "*" + inviter;
                    else
                        inviter = "";
                } catch (Exception e) {
                }

                // Accepts exactly 11 characters beginning with "09". For example, a 10-character
                // number, or one starting with "9", gets the error toast.
                if (phone.getText().length() == 11 && phone_nom.startsWith("09")) {
                    Toast.makeText(getActivity(), "در حال ارسال اطلاعات...", Toast.LENGTH_SHORT).show();

                    // The amount segment is card with a "0" appended, so 5000 gives "50000". The
                    // fixed middle segment differs from the direct button's string only in "*2*2*"
                    // versus "*2*1*".
                    String ussdCode = "724*10191928*" + String.valueOf(pinsInt).concat("0") + "*1*" + phone_nom + "*4*2*2*7*" + devId + inviter;

                    addToCart(phone_nom, pinsInt * 10);

                    // Dials without a confirmation dialog. The cart and checkout events are sent
                    // before and after the dial respectively.
                    callUSSDNoCheck(ussdCode, view.getContext());

                    beginCheckout(phone_nom, pinsInt * 10);
                    ecommercePurchase(phone_nom, pinsInt * 10, null);

                } else {
                    Toast.makeText(getActivity(), "لطفا شماره موبایل را به صورت صحیح وارد نمایید", Toast.LENGTH_LONG).show();

                }
            }
        });


        directCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With the custom option, the typed text becomes card. An empty field stops here;
                // other values go through the range checks below.
                if (rGroup.getCheckedRadioButtonId() == R.id.custom_price) {
                    if (String.valueOf(editPrice.getText()).equals("")) {
                        Toast.makeText(getActivity(), "لطفا اطلاعات را تکمیل کنید.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    card = Integer.parseInt(String.valueOf(editPrice.getText()));

                }
                final String pinsChars = String.valueOf(card);
                if (!pinsChars.equals("")) {
                    // Checks run in order: 0 means nothing chosen, then below 1000, above 200000,
                    // and not a multiple of 10. For example, 1005 passes the range checks but
                    // fails the last one, while 1500 passes all of them.
                    if (Integer.parseInt(pinsChars) == 0) {
                        Toast.makeText(getActivity(), "لطفا مبلغ را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                    } else if (Integer.parseInt(pinsChars) < 1000) {
                        Toast.makeText(getActivity(), "مبلغ وارد شده باید 1000 تومان یا بیشتر باشد.", Toast.LENGTH_LONG).show();
                    } else if (Integer.parseInt(pinsChars) > 200000) {
                        Toast.makeText(getActivity(), "مبلغ وارد شده باید کمتر از 200,000 تومان باشد.", Toast.LENGTH_LONG).show();
                    } else if (Integer.parseInt(pinsChars) % 10 != 0) {
                        Toast.makeText(getActivity(), "مبلغ وارد شده باید مضربی از 10 تومان باشد.", Toast.LENGTH_LONG).show();
                    } else {
                        // pinsInt and phone_nom are final so the dialog callback can use them
                        // after this handler returns.
                        final int pinsInt = card;
                        final String phone_nom = String.valueOf(phone.getText());
                        toStore = phone_nom;

                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("staterightel", toStore);
                        editor.commit();
                        String devId = "0";
                        try {
                            devId = ConfigManager.getDeviceUniqId(getActivity().getBaseContext());
                        } catch (Exception e) {
                        }

                        String inviter = "";
                        try {
                            inviter = ConfigManager.getInviter(getActivity().getBaseContext());
                            if (inviter != null && !inviter.equals("") && !inviter.equals("0"))
                                inviter = "*" + inviter;
                            else
                                inviter = "";
                        } catch (Exception e) {
                        }

                        if (phone.getText().length() == 11 && phone_nom.startsWith("09")) {
                            Toast.makeText(getActivity(), "در حال ارسال اطلاعات...", Toast.LENGTH_SHORT).show();

                            final String ussdCode = "724*10191928*" + String.valueOf(pinsInt).concat("0") + "*1*" + phone_nom + "*4*2*1*7*" + devId + inviter;

                            // The add-to-cart event is sent before the user confirms, so it is
                            // recorded even if they choose "no". Checkout and purchase events are
                            // sent only from the positive button.
                            addToCart(phone_nom, pinsInt * 10);

                            // The dialog cannot be dismissed by tapping outside or pressing back,
                            // so the user must choose one of the two buttons.
                            new MaterialDialog.Builder(getActivity())
                                    .content(TrestleUtility.getFormattedText(
                                            "شماره " + UnicodeUtil.toUnicodeString(phone_nom) +
                                                    " به مبلغ " + CurrencyUtil.formatCurrency(pinsInt, false) + " تومان شارژ شود؟"
                                            , font))
                                    .contentGravity(GravityEnum.START)
                                    .buttonsGravity(GravityEnum.START)
                                    .cancelable(false)
                                    .positiveText("بله")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();

                                            // Uses the clicked button's view captured by the
                                            // listener to get the Context for dialing.
                                            callUSSDNoCheck(ussdCode, view.getContext());
                                            beginCheckout(phone_nom, pinsInt * 10);
                                            ecommercePurchase(phone_nom, pinsInt * 10, null);
                                        }
                                    })
                                    .negativeText("خیر")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                        } else {
                            Toast.makeText(getActivity(), "لطفا شماره موبایل را به صورت صحیح وارد نمایید", Toast.LENGTH_LONG).show();
                        }
                    }
                } else
                    Toast.makeText(getActivity(), "لطفا اطلاعات را تکمیل کنید.", Toast.LENGTH_SHORT).show();
            }
        });


        return view;
    }


    /**
     * If operator is Irancell or MCI then toast and return false,
     * else return true.
     */
    public boolean isRightelWithToast(View view){
        // Returns false, after showing an operator-specific toast, only when getOperator reports
        // Irancell or MCI. Rightel, any other name, a null name or any Throwable gives true.
        try {
            String operator = getOperator();
            if (operator != null) {
                if (operator.toLowerCase().equals(OPERATOR_RIGHTEL)) {
                    return true;
                } else if (operator.toLowerCase().equals(OPERATOR_IRANCELL)) {
                    Toast.makeText(view.getContext(), R.string.toast_direct_operator_irancell, Toast.LENGTH_LONG).show();
                } else if (operator.toLowerCase().equals(OPERATOR_MCI)) {
                    Toast.makeText(view.getContext(), R.string.toast_direct_operator_mci, Toast.LENGTH_LONG).show();
                } else {
                    // other operators!
                    return true;
                }
                return false;
            }
        } catch (Throwable t){
            // do nothing.
        }
        return true;
    }
    /**
     * Maps the SIM operator name to one of the three constants by comparing it case-insensitively.
     * For example, "Irancell" yields "irancell".
     */
    public String getOperator() {
        try {
            final TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperatorName();
            if (operator != null) {
                if (operator.toLowerCase().equals(OPERATOR_RIGHTEL)) {
                    return OPERATOR_RIGHTEL;
                } else if (operator.toLowerCase().equals(OPERATOR_IRANCELL)) {
                    return OPERATOR_IRANCELL;
                } else if (operator.toLowerCase().equals(OPERATOR_MCI)) {
                    return OPERATOR_MCI;
                }
            }

        } catch (Throwable t) {
            // do nothing.
        }
        // An unknown or null name, or any exception while reading it, is treated as Rightel.
        return OPERATOR_RIGHTEL;
    }
}

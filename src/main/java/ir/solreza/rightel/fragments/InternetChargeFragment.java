/*
 * Builds the internet-charge purchase screen on top of the shared fragment_direct layout. It hides
 * the controls this screen does not use, prefills the target phone number from preferences and
 * wires every listener. A radio group of preset amounts writes into the card field, which both
 * purchase buttons later read. A custom option shows an editable amount with plus/minus stepping.
 * Each purchase button checks the amount, saves the typed number, checks the stored payer SIM
 * number, the target number and the network, then asks for confirmation before calling
 * buyInternetCharge with ten times card and a type code.
 */
package ir.solreza.rightel.fragments;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import ir.solreza.rightel.main.MainFragmentActivity;
import ir.solreza.rightel.util.CurrencyUtil;
import ir.solreza.rightel.util.TrestleUtility;
import ir.solreza.rightel.util.UnicodeUtil;

public class InternetChargeFragment extends AbstractFragment {

    public static final String OPERATOR_RIGHTEL = "rightel";
    public static final String OPERATOR_MCI = "mci";
    public static final String OPERATOR_IRANCELL = "irancell";

    /**
     * Amount chosen by the radio group, or parsed from the custom field by the direct button. As
     * an int field it starts at 0, which both buttons treat as no amount chosen. It keeps its
     * value between clicks, and choosing the custom option does not reset it.
     */
    private int card;

    /**
     * Last target number written under the "staterightel" preference key by either purchase
     * button.
     */
    String toStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is shared with other charge screens, so several of its views are hidden or
        // relabelled below. The title call relies on MainFragmentActivity.mActionbar already being
        // set when this view is created.
        View directCharge = inflater.inflate(R.layout.fragment_direct, container, false);
        setupMenu(directCharge, R.id.icon1_2, R.drawable.menu_icon_1_2_active);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_1_2_title));

        final RadioGroup selectNum = (RadioGroup) directCharge.findViewById(R.id.num_detect);
        TextView charge_no_txt = (TextView) directCharge.findViewById(R.id.charge_no_txt);
        TextView text_below = (TextView) directCharge.findViewById(R.id.text_below);
        text_below.setText(getResources().getString(R.string.buy_charge_only_card_second_pass_internet));

        // The PIN-type selector is hidden here. The PIN flow is reached only through
        // clickpin_elem, further down.
        directCharge.findViewById(R.id.charge_type_direct_pin_select).setVisibility(View.GONE);
        final RadioGroup radio = (RadioGroup) directCharge.findViewById(R.id.group2);
        final EditText editPrice = (EditText) directCharge.findViewById(R.id.price);
        final EditText phone = (EditText) directCharge.findViewById(R.id.rightel_no);
        LinearLayout phone_box = (LinearLayout) directCharge.findViewById(R.id.rightel_no_box);
        TextView phone_text_view = (TextView) directCharge.findViewById(R.id.phone_text_view);
        Button directCharge_btn = (Button) directCharge.findViewById(R.id.direct);
        Button shoorAngizCharge = (Button) directCharge.findViewById(R.id.shoorAngiz);
        final LinearLayout customLayout = (LinearLayout) directCharge.findViewById(R.id.group);

        // The font is loaded from assets on every onCreateView call and applied to each radio
        // button below.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSansMobile.ttf");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The saved number is read back so the phone field shows the last number used. On first
        // use the default empty string leaves the field blank.
        String toSet = settings.getString("staterightel", "");

        phone.setText(toSet);


        ImageView plus = (ImageView) directCharge.findViewById(R.id.plus);
        ImageView minus = (ImageView) directCharge.findViewById(R.id.minus);

        RadioButton mineRadioButton = (RadioButton) directCharge.findViewById(R.id.mine);
        mineRadioButton.setTypeface(tf);

        // The number-selection radio group is hidden and the phone entry box is shown, so the
        // target number always comes from typed text.
        selectNum.setVisibility(View.GONE);
        phone_box.setVisibility(View.VISIBLE);
        phone_text_view.setVisibility(View.GONE);
        charge_no_txt.setVisibility(View.VISIBLE);


        RadioButton numRadioButton = (RadioButton) directCharge.findViewById(R.id.num);
        numRadioButton.setTypeface(tf);

        RadioButton radioButton20000 = (RadioButton) directCharge.findViewById(R.id.T20000);
        radioButton20000.setTypeface(tf);

        RadioButton radioButton50000 = (RadioButton) directCharge.findViewById(R.id.T50000);
        radioButton50000.setTypeface(tf);

        RadioButton radioButton100000 = (RadioButton) directCharge.findViewById(R.id.T100000);
        radioButton100000.setTypeface(tf);

        RadioButton radioButton200000 = (RadioButton) directCharge.findViewById(R.id.T200000);
        radioButton200000.setTypeface(tf);

        RadioButton radioButton500000 = (RadioButton) directCharge.findViewById(R.id.T500000);
        radioButton500000.setTypeface(tf);

        RadioButton radioButton1000000 = (RadioButton) directCharge.findViewById(R.id.T1000000);
        radioButton1000000.setTypeface(tf);

        RadioButton radiobuttonCustom = (RadioButton) directCharge.findViewById(R.id.custom_price);
        radiobuttonCustom.setTypeface(tf);

        // callUSSD gets only the code digits and the clicked view's context: "140" for this button
        // and "146" for balance_shoor.
        directCharge.findViewById(R.id.balance_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ussdCode = "140";
                callUSSD(ussdCode, view.getContext());
            }
        });
        directCharge.findViewById(R.id.balance_shoor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ussdCode = "146";
                callUSSD(ussdCode, view.getContext());
            }
        });
        // On each change the switch reads the group's checked id rather than checkedId; the two
        // match once the button is checked. The custom option only shows the custom layout, and
        // every preset hides it again.
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rGroup, int checkedId) {

                // The isChecked test skips the callback fired for a button that is being
                // unchecked.
                RadioButton checkedRadioButton = (RadioButton) rGroup.findViewById(checkedId);
                boolean isChecked = checkedRadioButton.isChecked();
                if (isChecked) {

                    switch (radio.getCheckedRadioButtonId()) {
                        case R.id.T20000:

                            // Each preset stores a tenth of the number in its id name. For
                            // example, T20000 stores 2000, which reaches buyInternetCharge as
                            // 20000.
                            card = 2000;
                            customLayout.setVisibility(View.GONE);
                            break;

                        case R.id.T50000:
                            card = 5000;
                            customLayout.setVisibility(View.GONE);
                            break;
                        case R.id.T100000:

                            card = 10000;
                            customLayout.setVisibility(View.GONE);
                            break;

                        case R.id.T200000:

                            card = 20000;
                            customLayout.setVisibility(View.GONE);
                            break;
                        case R.id.T500000:

                            card = 50000;

                            customLayout.setVisibility(View.GONE);

                            break;


                        case R.id.T1000000:

                            card = 100000;
                            customLayout.setVisibility(View.GONE);

                            break;
                        // card is left as it was here. The direct button overwrites it from the
                        // edit text only when it is clicked.
                        case R.id.custom_price:

                            customLayout.setVisibility(View.VISIBLE);
                            break;

                    }

                }

            }
        });
        LinearLayout clickpin_elem = (LinearLayout) directCharge.findViewById(R.id.clickpin_elem);
        // Swaps the whole content frame for InternetPinChargeFragment. There is no addToBackStack
        // call, so this screen is not kept on the back stack. commitAllowingStateLoss lets the
        // commit go ahead even after the activity has saved its state.
        clickpin_elem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Fragment fragment = new InternetPinChargeFragment();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
            }
        });
        // Empty text counts as 0; any other text must parse as an int. Values up to 1000 clamp to
        // 0, and values above 200000 snap to 200000 without a step. Anything else drops by 1000.
        // For example, 1500 becomes 500, 800 becomes 0, and 250000 becomes 200000.
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current;
                if (String.valueOf(editPrice.getText()).equals(""))
                    current = 0;
                else
                    current = Integer.parseInt(String.valueOf(editPrice.getText()));
                if (current <= 1000)
                    editPrice.setText("0");
                else if (current > 200000)
                    editPrice.setText("200000");
                else
                    editPrice.setText(String.valueOf(current - 1000));
            }
        });

        // Values under 200000 gain 1000, so 199500 becomes 200500, which the direct button then
        // rejects as over its limit. Values of 200000 or more are reset to 200000.
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current;
                if (String.valueOf(editPrice.getText()).equals(""))
                    current = 0;
                else
                    current = Integer.parseInt(String.valueOf(editPrice.getText()));
                if (current < 200000)
                    editPrice.setText(String.valueOf(current + 1000));
                else
                    editPrice.setText("200000");
            }
        });

        // The second purchase button accepts only the preset amounts. Checks run in order: custom
        // option, zero card, preset membership, saved payer number, target number, then network.
        // Each failure shows a toast and stops there.
        shoorAngizCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {


                // This rejection depends only on which radio button is checked, whatever the
                // custom field contains.
                if (radio.getCheckedRadioButtonId() == R.id.custom_price) {
                    Toast.makeText(getActivity(), "شارژ شورانگیز فقط برای مبالغ انتخابی ممکن است", Toast.LENGTH_SHORT).show();
                } else {
                    int pinsInt = card;
                    if (pinsInt != 0) {
                        // card must equal one of the six values the presets assign. Any other
                        // value, such as one parsed from the custom field, is refused here.
                        if (pinsInt == 2000 || pinsInt == 5000 || pinsInt == 10000 || pinsInt == 20000 || pinsInt == 50000 || pinsInt == 100000) {


                            // The typed number is saved before it is validated, so even an invalid
                            // entry is prefilled next time. commit writes synchronously on the UI
                            // thread.
                            final String phone_nom = String.valueOf(phone.getText());
                            toStore = phone_nom;
                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("staterightel", toStore);
                            editor.commit();

                            // This is the payer SIM number stored under "sim1number"; it defaults
                            // to an empty string when it was never saved.
                            final String payerNumber = settings.getString("sim1number", "");

                            // The payer number is trimmed before its checks: blank gives one
                            // message, and it must be 11 characters starting with "09". The target
                            // number's length is checked on the untrimmed field text, so
                            // surrounding spaces make it fail.
                            if (payerNumber.trim().length() == 0) {
                                Toast.makeText(getActivity(), "لازم است برای خرید آنلاین، شماره سیم\u200cکارت اصلی خود را در سیم\u200cکارت ۱ قسمت سیم\u200cکارتها، ذخیره کرده باشید", Toast.LENGTH_SHORT).show();
                            } else if (payerNumber.trim().length() == 11 && payerNumber.trim().startsWith("09")) {
                                if (phone.getText().length() == 11 && phone_nom.startsWith("09")) {


                                    if (isNetworkAvailable(view)) {
                                        Toast.makeText(getActivity(), "در حال ارسال اطلاعات...", Toast.LENGTH_LONG).show();
                                        // The confirmation text joins the number converted by
                                        // UnicodeUtil and the amount formatted by CurrencyUtil.
                                        // Because the dialog is not cancelable, only the yes or no
                                        // button closes it.
                                        new MaterialDialog.Builder(getActivity()).content(TrestleUtility.getFormattedText("شماره " + UnicodeUtil.toUnicodeString(phone_nom) + " به مبلغ " + CurrencyUtil.formatCurrency(pinsInt, false) + " تومان شارژ شود؟", font)).contentGravity(GravityEnum.END).buttonsGravity(GravityEnum.END)

                                                .cancelable(false).positiveText("بله").onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        dialog.dismiss();
                                                        // The purchase runs only after confirmation, with
                                                        // ten times card and type 3. For example, card 5000
                                                        // sends 50000. pinsInt and phone_nom are captured
                                                        // final values, so later edits to the screen do not
                                                        // change them.
                                                        buyInternetCharge(pinsInt * 10, 3, phone_nom, payerNumber, view);

                                                    }
                                                }).negativeText("خیر").onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        }).show();

                                    } else {
                                        Toast.makeText(getActivity(), R.string.internet_is_not_connected, Toast.LENGTH_LONG).show();
                                    }


                                } else {
                                    Toast.makeText(getActivity(), "لطفا شماره موبایل را به صورت صحیح وارد نمایید", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getActivity(), "شماره سیمکارت اول صحیح وارد نشده است", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), "شارژ شورانگیز فقط برای مبالغ انتخابی ممکن است", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "لطفا مبلغ را انتخاب نمایید", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The direct button accepts both preset and custom amounts. For the custom option it
        // parses the edit text into card first. Empty text shows a toast and returns, leaving card
        // unchanged.
        directCharge_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                if (radio.getCheckedRadioButtonId() == R.id.custom_price) {


                    if (String.valueOf(editPrice.getText()).equals("")) {
                        Toast.makeText(getActivity(), "لطفا اطلاعات را تکمیل کنید.", Toast.LENGTH_SHORT).show();

                        return;
                    } else
                        card = Integer.parseInt(String.valueOf(editPrice.getText()));
                }


                // card is turned into a string and parsed back for the range checks below.
                String pinsChars = String.valueOf(card);


                if (!pinsChars.equals("")) {
                    // The amount checks run in order: zero, negative, above 200000, then not a
                    // multiple of 10. For example, a custom 12345 fails the last check, while
                    // 12340 passes and reaches the dialog.
                    if (Integer.parseInt(pinsChars) == 0) {
                        Toast.makeText(getActivity(), "لطفا مبلغ را انتخاب نمایید", Toast.LENGTH_SHORT).show();

                    } else if (Integer.parseInt(pinsChars) < 0) {
                        Toast.makeText(getActivity(), "مبلغ وارد شده باید Toast.LENGTH_SHORT تومان یا بیشتر باشد.", Toast.LENGTH_SHORT).show();


                    } else if (Integer.parseInt(pinsChars) > 200000) {
                        Toast.makeText(getActivity(), "مبلغ وارد شده باید کمتر از 200,000 تومان باشد.", Toast.LENGTH_SHORT).show();


                    } else if (Integer.parseInt(pinsChars) % 10 != 0) {
                        Toast.makeText(getActivity(), "مبلغ وارد شده باید مضربی از 10 تومان باشد.", Toast.LENGTH_SHORT).show();

                    } else {

                        // The amount is copied into a final local because the dialog callback runs
                        // later, after card may have changed.
                        final int pinsInt = card;

                        final String phone_nom = String.valueOf(phone.getText());
                        toStore = phone_nom;
                        // The save and the payer/target number checks here match the second
                        // button's: the number is saved first, then the payer SIM and target
                        // number are checked.
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("staterightel", toStore);
                        editor.commit();

                        final String payerNumber = settings.getString("sim1number", "");

                        if (payerNumber.trim().length() == 0) {
                            Toast.makeText(getActivity(), "لازم است برای خرید آنلاین، شماره سیم\u200cکارت اصلی خود را در سیم\u200cکارت ۱ قسمت سیم\u200cکارتها، ذخیره کرده باشید", Toast.LENGTH_SHORT).show();
                        } else if (payerNumber.trim().length() == 11 && payerNumber.trim().startsWith("09")) {
                            if (phone.getText().length() == 11 && phone_nom.startsWith("09")) {


                                if (isNetworkAvailable(v)) {
                                    // This dialog uses START gravity, where the second button's
                                    // dialog uses END. Otherwise it is built the same way.
                                    new MaterialDialog.Builder(getActivity()).content(TrestleUtility.getFormattedText("شماره " + UnicodeUtil.toUnicodeString(phone_nom) + " به مبلغ " + CurrencyUtil.formatCurrency(pinsInt, false) + " تومان شارژ شود؟", font)).contentGravity(GravityEnum.START).buttonsGravity(GravityEnum.START).cancelable(false).positiveText("بله").onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();

                                            // Uses type code 2, where the second button passes 3;
                                            // the amount is likewise ten times card. For example,
                                            // a custom 12340 sends 123400.
                                            buyInternetCharge(pinsInt * 10, 2, phone_nom, payerNumber, v);

                                        }
                                    }).negativeText("خیر").onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.internet_is_not_connected, Toast.LENGTH_LONG).show();
                                }


                            } else {
                                Toast.makeText(getActivity(), "لطفا شماره موبایل را به صورت صحیح وارد نمایید", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "شماره سیمکارت اول صحیح وارد نشده است", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "لطفا اطلاعات را تکمیل کنید.", Toast.LENGTH_SHORT).show();

                }
            }
        });


        // Every listener reaches its views through final locals captured from this inflated view,
        // so they stay bound to this view instance.
        return directCharge;
    }
}

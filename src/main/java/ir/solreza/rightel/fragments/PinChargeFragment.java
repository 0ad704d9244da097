/*
 * Builds the pin-charge screen, where the user picks a charge amount from a radio group, enters an
 * 11-character number and taps buy. The buy handler then composes a USSD string from the amount,
 * number, device id and an optional inviter, and dials it between cart, checkout and purchase
 * calls. A refresh button reads the first row an inbox query returns for one fixed sender, pulls a
 * 16-digit pin out of it into the pin field, and shows the message's age through toRelativeDate.
 * Two redeem buttons dial that pin with different prefixes. The chosen amount lives in the card
 * field, which the radio listener writes and the buy handler reads, and the last number is saved
 * under "staterightel" and restored when the view is created.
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
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;

import java.util.Calendar;
import java.util.Date;

public class PinChargeFragment extends AbstractFragment {

	/**
	 * Written only by the buy handler, just before the number is saved to preferences.
	 */
	String toStore;

	/**
	 * Holds the selected amount as a string a tenth of the radio label, e.g. T50000 stores "5000";
	 * the empty default means nothing is picked and the buy handler rejects it.
	 */
	private String card = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_pin, container,
				false);

		setupMenu(view, R.id.icon1, R.drawable.menu_icon_1_active);
		MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_1_title));

		final RadioGroup group = (RadioGroup) view.findViewById(R.id.group2);

		final EditText phone = (EditText) view.findViewById(R.id.rightel_no);

		Button pinCharge = (Button) view.findViewById(R.id.get_pin);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/IRANSansMobile.ttf");

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Restores the number from the last buy attempt; on first run the key is absent and the
		// field starts empty.
		String toSet = settings.getString("staterightel", "");
		phone.setText(toSet);

		TextView text_below = (TextView) view.findViewById(R.id.text_below);
		text_below.setText(getResources().getString(R.string.buy_charge_only_card_second_pass));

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

		view.findViewById(R.id.balance_normal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two balance buttons differ only in the fixed code passed to callUSSD.
				String ussdCode = "140";
				callUSSD(ussdCode, v.getContext());
			}
		});
		view.findViewById(R.id.balance_shoor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ussdCode = "146";
				callUSSD(ussdCode, v.getContext());
			}
		});

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rGroup, int checkedId) {
				RadioButton checkedRadioButton = (RadioButton) rGroup
						.findViewById(checkedId);
				boolean isChecked = checkedRadioButton.isChecked();
				if (isChecked) {
					// Maps each of the five radio ids to its amount string; any other id leaves
					// card as it was.
					switch (group.getCheckedRadioButtonId()) {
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
			public void onClick(View v) {

				Fragment fragment = new DirectChargeFragment();
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				// commitAllowingStateLoss lets the swap go through even after the activity has
				// saved its state, at the cost of the transaction not being restored with that
				// state.
				fragmentManager.beginTransaction()
						.replace(R.id.content_frame, fragment)
						.commitAllowingStateLoss();

			}
		});

		pinCharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty card means no amount was chosen, so the same incomplete-data toast as
				// for a bad number is shown.
				if (!card.equals("")) {
					int pinsInt = Integer.parseInt(card);
					Toast.makeText(getActivity(), "در حال ارسال اطلاعات...", Toast.LENGTH_SHORT).show();
					String phone_nom = String.valueOf(phone.getText());
					// The number is saved before its length is checked, so a rejected entry is
					// still restored next time.
					toStore = phone_nom;
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("staterightel", toStore);
					editor.commit();
					// Stays "0" if the device id lookup throws.
					String devId = "0";
					try {
						devId = ConfigManager.getDeviceUniqId(getActivity().getBaseContext());
					} catch (Exception e) {
					}
					String inviter = "";

					try {
						inviter = ConfigManager.getInviter(getActivity().getBaseContext());
						// Only a non-null, non-empty inviter other than "0" gets a "*" prefix;
						// otherwise it becomes empty and adds nothing to the code.
						if (inviter != null && !inviter.equals("") && !inviter.equals("0")) {
							inviter = "*" + inviter;
						} else {
							inviter = "";
						}
					} catch (Exception e) {
					}
					// Counts raw characters, so exactly 11 are required whatever they are.
					if (phone.getText().length() == 11) {
						// Appending "0" restores the label amount: card "5000" gives
						// "724*10191928*50000*1*" then the number, "*4*1*1*7*", the device id and,
						// if present, "*" plus the inviter.
						String ussdCode = "724*10191928*" + String.valueOf(pinsInt).concat("0") + "*1*" + phone_nom
								+ "*4*1*1*7*" + devId+inviter;

						// Each tracking call gets pinsInt * 10, the same amount that was dialed,
						// e.g. 5000 becomes 50000.
						addToCart(phone_nom, pinsInt * 10);
						callUSSDNoCheck(ussdCode, v.getContext());
						beginCheckout(phone_nom, pinsInt * 10);
						ecommercePurchase(phone_nom, pinsInt * 10, null);
					} else {
						Toast.makeText(getActivity(), "لطفا اطلاعات را تکمیل کنید.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "لطفا اطلاعات را تکمیل کنید.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		final EditText pincode = (EditText) view.findViewById(R.id.enterpincode);
		final TextView update = (TextView) view.findViewById(R.id.dateUpdate);

		Button addBalance = (Button) view.findViewById(R.id.addBalance);
		Button addShoorBalance = (Button) view.findViewById(R.id.addShoorBalance);
		Button refresh = (Button) view.findViewById(R.id.refreshButton);

		final Uri uri = Uri.parse("content://sms/inbox");
		final String[] projection = new String[]{"_id", "address", "body", "date"};
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection matches one fixed sender, and with no sort order the first row
				// follows the provider's default ordering.
				Cursor c = getActivity().getContentResolver().query(uri, projection, "address = '+98200012345689'", null, null);

				// moveToFirst is false for an empty result, which falls through to the no-pin
				// toast.
				if (c != null && c.moveToFirst()) {
					String smsBody = c.getString(c.getColumnIndex("body"));
					String smsDate = c.getString(c.getColumnIndex("date"));

					// The length test keeps the substring end inside the body; with no colon
					// indexOf gives -1, so the test asks for 16 characters and the pin is read
					// from index 0.
					if (smsBody.contains("کد شارژ") && smsBody.length() >= smsBody.indexOf(":") + 17) {
						// The date column holds epoch milliseconds as text.
						Date date = new Date(Long.parseLong(smsDate));
						smsDate = String.valueOf(toRelativeDate(v.getContext(), date));
						// Takes the 16 characters after the first colon, the same length the
						// redeem buttons require; a shorter message has no pin.
						String pure_pin = smsBody.substring(smsBody.indexOf(":") + 1, smsBody.indexOf(":") + 17);
						// Anything other than digits in the 16 characters is treated as no pin.
						if (TextUtils.isDigitsOnly(pure_pin)) {
							pincode.setText(pure_pin.replaceAll(" ", ""));
							update.setText("آخرین پین دریافتی: " + smsDate);
							update.setVisibility(View.VISIBLE);
							Toast.makeText(getActivity(), "آخرین پین دریافتی: " + smsDate, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(), "پین برای نمایش وجود ندارد.", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), "پین برای نمایش وجود ندارد.", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(), "پین برای نمایش وجود ندارد.", Toast.LENGTH_SHORT).show();

				}
				// The cursor is closed whether or not a pin was found.
				if (c != null) {
					c.close();
				}
			}
		});

		addBalance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exactly 16 characters are required, the length the refresh button extracts.
				if (pincode.getText().length() == 16) {
					Toast.makeText(v.getContext(), "در حال ارسال اطلاعات...", Toast.LENGTH_SHORT).show();
					String this_pin = String.valueOf(pincode.getText());
					String ussdCode = "141*" + this_pin;
					callUSSD(ussdCode, v.getContext());
				} else {
					Toast.makeText(v.getContext(), "لطفا کد را صحیح وارد کنید.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		addShoorBalance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (pincode.getText().length() == 16) {
					Toast.makeText(v.getContext(), "در حال ارسال اطلاعات...", Toast.LENGTH_SHORT).show();

					String this_pin = String.valueOf(pincode.getText());
					// Same as addBalance except for the prefix dialed before the pin.
					String ussdCode = "145*" + this_pin;
					callUSSD(ussdCode, v.getContext());
				} else {
					Toast.makeText(v.getContext(), "لطفا کد را صحیح وارد کنید.", Toast.LENGTH_SHORT).show();
				}
			}
		});


		final LinearLayout charge_guide_btn = (LinearLayout) view.findViewById(R.id.charge_guide_btn);
		final LinearLayout charge_guide_framg = (LinearLayout) view.findViewById(R.id.charge_guide_framg);

		charge_guide_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing here hides the guide again once it is shown.
				charge_guide_framg.setVisibility(View.VISIBLE);
			}
		});

		return view;
	}


	/**
	 * Turns the gap between now and date into whole minutes, then steps up through hours, days,
	 * 30-day months and years, each step truncating by integer division, e.g. 1500 minutes gives
	 * 25 hours, which gives 1 day. Each count is passed as a string argument to its plural-style
	 * resource.
	 */
	public static CharSequence toRelativeDate(Context context, Date date) {
		long dateMillis = date.getTime();
		long nowMillis = Calendar.getInstance().getTimeInMillis();
		long diff = nowMillis - dateMillis;

		// A future date gives a negative gap, clamped to 0 minutes.
		diff = Math.max(0, diff) / (60 * 1000);


		String str;

		if (diff < 60) {
			str = context.getResources().getString(R.string.minutes_ago, diff + "");
		} else {
			diff /= 60;
			if (diff < 24) {
				str = context.getResources().getString(R.string.hours_ago, diff + "");
			} else {
				diff /= 24;
				if (diff < 30) {
					str = context.getResources().getString(R.string.days_ago, diff + "");
				} else {
					diff /= 30;
					if (diff < 12) {
						str = context.getResources().getString(R.string.months_ago, diff + "");
					} else {
						// Converts months back to years through days, e.g. 400 days gives 13
						// months, then 13 * 30 / 365 = 1 year; 12 months still count as 1 year.
						diff = diff * 30 / 365;
						diff = Math.max(1, diff);
						str = context.getResources().getString(R.string.years_ago, diff + "");
					}
				}
			}
		}

		return str;
	}
}

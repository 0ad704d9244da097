/*
 * Base screen for the app: it builds the side menu and swaps screens in the content frame, dials
 * USSD codes, sends SMS, logs analytics events and runs a two-step payment. requestService returns
 * a tranKey and a token. bankPayment hands off to a browser or to a payment activity, and
 * onActivityResult passes the bank's answer to validatePayment, whose callback opens
 * InternetStatusFragment. tranKey and lastPaymentResult carry the payment state between these
 * steps. Each enqueued Retrofit call is kept in calls and cancelled in onDestroyView. User
 * messages go through the NotificationCenter showDialog event, which this fragment observes
 * between onResume and onPause and shows in a single MaterialDialog.
 */
package ir.solreza.rightel.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import ir.normebex.mpl.pecpayment.view.PaymentInitiator;
import ir.solreza.rightel.R;
import ir.solreza.rightel.RightelApplication;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;
import ir.solreza.rightel.model.ConfigEntry;
import ir.solreza.rightel.service.CustomCallback;
import ir.solreza.rightel.service.RequestServiceCallback;
import ir.solreza.rightel.service.RequestServiceResponse;
import ir.solreza.rightel.service.RightelService;
import ir.solreza.rightel.service.ServiceGenerator;
import ir.solreza.rightel.service.ValidatePaymentResponse;
import ir.solreza.rightel.util.AndroidUtilities;
import ir.solreza.rightel.util.FontCache;
import ir.solreza.rightel.util.NetworkUtility;
import ir.solreza.rightel.util.NotificationCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements NotificationCenterDelegate so that didReceivedNotification gets the showDialog and
 * updatePackage events registered in onResume.
 */
public abstract class AbstractFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Request code that onRequestPermissionsResult matches for the SMS permission result.
     */
    private static final int REQUEST_SMS = 0;
    public final static int APP_ID = 7;
    protected String[] mDrawerTitles;
    /**
     * Destination number for SMS rows that createPackageRow builds with isUssd false; the row's
     * code is sent as the message text.
     */
    private String DATA_SMS_NO = "2020";
    /**
     * Loaded in onCreate and applied to the message dialog's title and content in
     * didReceivedNotification.
     */
    protected Typeface font;
    /**
     * The one message dialog. A new one is built only when this is null or not showing, so a
     * showDialog event that arrives while a dialog is visible is dropped.
     */
    private Dialog dialog;
    protected LinearLayout menu_R;
    //Payment
    protected long tranKey;
    /**
     * Retrofit client built in onCreate; every request this class makes goes through it.
     */
    protected RightelService service;
    /**
     * Holds the most recent ProgressDialog; showProgress replaces it and hideProgress dismisses
     * whatever it currently holds.
     */
    protected ProgressDialog progress;
    /**
     * Bank result string taken from onActivityResult, kept so that retry can resend exactly the
     * same validation.
     */
    protected String lastPaymentResult = "";
    /**
     * Each call enqueued here is added so onDestroyView can cancel it; finished calls stay in the
     * list until that clear.
     */
    protected List<Call> calls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A client is built for each fragment instance. The base URL ends in a slash, which
        // Retrofit needs so that endpoint paths resolve under it.
        service = ServiceGenerator.createService(RightelService.class, "https://www.shop.example/charge-portlet/rest/payment/v2/", null);
        calls = new ArrayList<>();
        // Pairs with onSaveInstanceState; on a first creation there is no bundle and tranKey stays
        // 0.
        if (savedInstanceState != null)
            tranKey = savedInstanceState.getLong("tranKey");
        font = FontCache.getTypeface("IRANSansMobile.ttf", getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the update banner reflects the config stored at the moment the
        // screen becomes visible.
        setUpdateMessage(getView());
    }

    /**
     * Keeps tranKey, so the bank screen's answer validates the same transaction if the fragment is
     * recreated while it is open. Does not call super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("tranKey", tranKey);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel runs on the main thread here; that exception is caught and printed so one failing
        // cancel does not stop the loop over the remaining calls.
        for (Call call : calls) {
            try {
                call.cancel();
            } catch (NetworkOnMainThreadException ex) {
                ex.printStackTrace();
            }
        }
        // Clearing keeps the list from growing across repeated view creations of the same fragment
        // instance.
        calls.clear();
    }

    /**
     * Wires each menu title and its icon to changeFragment with the same fixed index, so tapping
     * either opens the same screen. current is a view id and icon a drawable resource, loaded into
     * that view to mark the active entry. Each looked-up id must exist in view, or setListener
     * throws a NullPointerException.
     */
    protected void setupMenu(View view, final Integer current, Integer icon) {
        TextView title1 = (TextView) view.findViewById(R.id.title1);
        TextView title1_2 = (TextView) view.findViewById(R.id.title1_2);
        TextView title2 = (TextView) view.findViewById(R.id.title2);
        TextView title3 = (TextView) view.findViewById(R.id.title3);
        TextView title_jashnvare = (TextView) view.findViewById(R.id.title_jashnvare);
        TextView title4 = (TextView) view.findViewById(R.id.title4);
        TextView title5 = (TextView) view.findViewById(R.id.title5);
        TextView title6 = (TextView) view.findViewById(R.id.title6);
        TextView title7 = (TextView) view.findViewById(R.id.title7);
        TextView title8 = (TextView) view.findViewById(R.id.title8);
        TextView title9 = (TextView) view.findViewById(R.id.title9);
        TextView title10 = (TextView) view.findViewById(R.id.title10);
        TextView title11 = (TextView) view.findViewById(R.id.title11);
        TextView title12 = (TextView) view.findViewById(R.id.title12);
        TextView title23 = (TextView) view.findViewById(R.id.title23);

        ImageView image1 = (ImageView) view.findViewById(R.id.icon1);
        ImageView image1_2 = (ImageView) view.findViewById(R.id.icon1_2);
        ImageView image2 = (ImageView) view.findViewById(R.id.icon2);
        ImageView image3 = (ImageView) view.findViewById(R.id.icon3);
        ImageView image_jashnvare = (ImageView) view.findViewById(R.id.icon_jashnvare);
        ImageView image4 = (ImageView) view.findViewById(R.id.icon4);
        ImageView image5 = (ImageView) view.findViewById(R.id.icon5);
        ImageView image6 = (ImageView) view.findViewById(R.id.icon6);
        ImageView image7 = (ImageView) view.findViewById(R.id.icon7);
        ImageView image8 = (ImageView) view.findViewById(R.id.icon8);
        ImageView image9 = (ImageView) view.findViewById(R.id.icon9);
        ImageView image10 = (ImageView) view.findViewById(R.id.icon10);
        ImageView image11 = (ImageView) view.findViewById(R.id.icon11);
        ImageView image12 = (ImageView) view.findViewById(R.id.icon12);
        ImageView image23 = (ImageView) view.findViewById(R.id.icon23);

        // These indices must match the cases in changeFragment; for example title1_2 sends 102,
        // which opens InternetChargeFragment.
        setListener(title1, 1);
        setListener(title1_2, 102);
        setListener(title2, 2);
        setListener(title3, 3);
        setListener(title_jashnvare, 103);
        setListener(title4, 4);
        setListener(title5, 5);
        setListener(title6, 6);
        setListener(title7, 7);
        setListener(title8, 8);
        setListener(title9, 9);
        setListener(title10, 10);
        setListener(title11, 11);
        setListener(title12, 12);
        setListener(title23, 23);

        setListener(image1, 1);
        setListener(image1_2, 102);
        setListener(image2, 2);
        setListener(image3, 3);
        setListener(image_jashnvare, 103);
        setListener(image4, 4);
        setListener(image5, 5);
        setListener(image6, 6);
        setListener(image7, 7);
        setListener(image8, 8);
        setListener(image9, 9);
        setListener(image10, 10);
        setListener(image11, 11);
        setListener(image12, 12);
        setListener(image23, 23);

        LinearLayout left_fragment = (LinearLayout) view.findViewById(R.id.left_fragment);
        // Touching left_fragment hides menu_titles. Returning true consumes the touch, so views
        // beneath it do not get it.
        left_fragment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LinearLayout menuLayout = (LinearLayout) view.findViewById(R.id.menu_titles);
                menuLayout.setVisibility(View.INVISIBLE);
                return true;
            }
        });

        // Both are needed. Picasso loads the resource id, fit scales it to the target view's size,
        // and noPlaceholder leaves the old image until the new one is in.
        if (current != null && icon != null) {
            ImageView currentImageView = (ImageView) view.findViewById(current);
            Picasso.with(getContext()).load(icon).fit().noPlaceholder().into(currentImageView);
        }

        hideKeyboard();
    }

    private void setListener(View view, final int index) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFragment(index);
            }
        });
    }

    /**
     * Maps a menu index to an action. Most indices replace the fragment in content_frame, 6 dials
     * a USSD code and returns, 12 opens a share chooser, and any unlisted index returns without
     * doing anything.
     */
    public void changeFragment(int index) {

        Fragment fragment;
        switch (index) {
            case 1:
                fragment = new DirectChargeFragment();
                break;
            case 2:
                fragment = new PurchaseInterntePachagesFragment();
                break;
            case 3:
                fragment = new DekaFamilyFragment();
                break;
            case 4:
                fragment = new SMSPachagesFragment();
                break;
            case 5:
                fragment = new GhabzFragment();
                break;
            case 6:
                // Returns before the transaction. callUSSD turns "133" into "*133" plus an encoded
                // "#", giving "*133%23".
                String ussdCode = "133";
                callUSSD(ussdCode, getView().getContext());
                return;
            case 7:
                fragment = new RaynavazFragment();
                break;
            case 8:
                fragment = new BehalfMeFragment();
                break;
            case 9:
                fragment = new FriendsAndFamilyFragment();
                break;
            case 10:
                fragment = new MissedCallsFragment();
                break;
            case 11:
                fragment = new KarbordiFragment();
                break;
            case 12:
                // A null fragment skips the transaction and falls through to the share branch
                // below, which is reached only for index 12.
                fragment = null;
                break;
            case 23:
                fragment = new SimcardsFragment();
                break;
            case 102:
                fragment = new InternetChargeFragment();
                break;
            case 103:
                fragment = new JashnvareFragment();
                break;
            default:
                return;
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            // commitAllowingStateLoss does not throw when called after the activity saved its
            // state, but the swap may then be lost on restore.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
        } else if (index == 12) {
            // Plain-text share of the app's title and body strings through a system chooser with
            // its own title string.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.share_app_title));
            String shareMessage = (String) getText(R.string.share_app_body);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, getText(R.string.share_select_program)));
        }
    }

    /**
     * Opens the URL with ACTION_VIEW. startActivity throws ActivityNotFoundException when no
     * installed app handles the URI.
     */
    protected void openUrl(String url, View view) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Logs add_to_cart before the network check, so the event is recorded even when offline.
     * Online, it maps type to service parameters, shows the progress dialog and enqueues
     * requestService. The flow continues in requestServiceCallback. The (int) cast of price
     * applies only to the analytics value.
     */
    public void buyInternetCharge(final long price, final int type, final String mobile, String payerNumber, final View view) {
        addToCart(mobile, (int) price);

        if (NetworkUtility.isNetworkAvailable(getActivity())) {
            String serviceType = "pin";
            String chargeType = "normal";
            // 1 gives pin/normal, 2 gives charge/normal and 3 gives charge/amazing; any other type
            // keeps the pin/normal defaults set above.
            switch (type) {
                case 1:
                    serviceType = "pin";
                    break;
                case 2:
                    serviceType = "charge";
                    break;
                case 3:
                    serviceType = "charge";
                    chargeType = "amazing";
                    break;
            }
            showProgress();
            Call<RequestServiceResponse> call = service.requestService(serviceType, price, mobile, "rightel", chargeType);
            // Tracked so leaving the view cancels the request before its callback touches a
            // detached fragment.
            calls.add(call);
            call.enqueue(requestServiceCallback);
        } else {
            // Offline path: no progress dialog is shown and no request is made. The fixed message
            // is turned from HTML into a Spanned and posted to showDialog on the UI thread.
            String msg = "برای خرید شارژ باید به اینترنت متصل باشید";
            final Spanned spanned;
            // Android N added the flag form of fromHtml; older versions only have the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spanned = Html.fromHtml(msg);
            }
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.showDialog, spanned);
                }
            });
        }
    }

    /**
     * Handles the requestService reply. success stores tranKey before calling bankPayment, so a
     * later onActivityResult validates against this transaction.
     */
    private RequestServiceCallback<RequestServiceResponse> requestServiceCallback = new RequestServiceCallback<RequestServiceResponse>(getActivity()) {
        @Override
        public void success(RequestServiceResponse requestServiceResponse) {
            tranKey = requestServiceResponse.tranKey;

            // The double amount is cast to int for the begin_checkout value.
            beginCheckout(null, (int) requestServiceResponse.amount);

            // "charge/" becomes the path of the app deep link that bankPayment puts in the
            // redirect parameter.
            bankPayment(requestServiceResponse.paymentType, requestServiceResponse.token, "charge/", requestServiceResponse.amount, requestServiceResponse.tranKey);
        }

        @Override
        public void retry() {

        }

        @Override
        protected void stopLoading() {
            hideProgress();
        }

        @Override
        protected void showError(String errorCode, RequestServiceResponse response) {
            // Dismisses the progress dialog first so it does not stay up over the error dialog.
            stopLoading();

            // For these six codes the server's own errorTitle is shown as HTML, e.g. "0051" shows
            // response.errorTitle. This reads response, so it must be non-null here. Any other
            // code goes to the base handling.
            if ("0050".equals(errorCode) || "0051".equals(errorCode) ||
                    "0052".equals(errorCode) || "0053".equals(errorCode) || "0054".equals(errorCode) || "0100".equals(errorCode)) {
                String msg = response.errorTitle;
                final Spanned spanned;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(msg);
                }
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.showDialog, spanned);
                    }
                });
            } else {
                super.showError(errorCode, response);
            }
        }
    };

    /**
     * Reports true when an active network is connected. Any exception, such as a null view or
     * missing service, also returns true, so callers treat a failed check as online.
     */
    protected boolean isNetworkAvailable(View view) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            return true;
        }
    }


    protected void callUSSD(String ussdCode, Context context) {
        // The gate always passes here because isIRightelWithToast returns true; a subclass can
        // override it to block the dial.
        if (isIRightelWithToast(context))
            callUSSDNoCheck(ussdCode, context);
    }

    public boolean isIRightelWithToast(final Context context) {
        // Returns true unconditionally; context is not read.
        return true;
    }

    /**
     * Normalises a code into a dialable USSD string. "100*1" becomes "*100*1%23", and a code that
     * already starts with "*" gets only the suffix.
     */
    protected void callUSSDNoCheck(String ussdCode, Context context) {
        if (!ussdCode.startsWith("*"))
            ussdCode = "*" + ussdCode;

        // The "#" is percent-encoded because a raw "#" in a tel: URI starts the fragment part and
        // would be cut from the number.
        ussdCode = ussdCode + Uri.encode("#");

        callNumber(ussdCode, context);
    }

    protected void callNumber(String number, Context context) {
        // ACTION_CALL dials straight away with no confirmation. It needs the CALL_PHONE
        // permission, without which startActivity throws a SecurityException.
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
    }

    protected void sendSms(String smsText, String smsNo, Context context) {
        // Sends with no sent or delivery intents, so the app gets no report of whether the message
        // went out. It needs the SEND_SMS permission.
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(smsNo, null, smsText, null, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only REQUEST_SMS is matched; results for other request codes are ignored.
        switch (requestCode) {
            case REQUEST_SMS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
            break;
        }
    }

    /**
     * Shows the update banner only when the layout has update_message_tag and both the stored
     * message and link are non-empty. Only the message text is set here. Any exception is caught
     * and logged.
     */
    private void setUpdateMessage(View view) {
        try {
            TextView update_message_tag = (TextView) view.findViewById(R.id.update_message_tag);
            if (update_message_tag != null) {
                String updateMessage = ConfigManager.getUpdateMessage(view.getContext());
                String updateLink = ConfigManager.getUpdateLink(view.getContext());

                // For example, a message with an empty link leaves the banner at its layout
                // visibility.
                if (!(updateMessage == null || updateMessage.equals("") ||
                        updateLink == null || updateLink.equals(""))) {
                    LinearLayout fragment_update_message = (LinearLayout) view.findViewById(R.id.fragment_update_message);

                    update_message_tag.setText(updateMessage);
                    fragment_update_message.setVisibility(View.VISIBLE);

                }
            }

        } catch (Exception ex) {
            Log.e("ERRRRRRRR", ex.getMessage());
        }
    }

    protected void hideKeyboard() {
        try {
            // ALWAYS_HIDDEN is set on the host window. Exceptions, such as a null activity after
            // detach, are ignored.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ignore) {
        }
    }

    /**
     * Logs add_to_cart through the application's tracker with the price as value and a quantity of
     * 1. Failures are printed, not thrown, so the purchase flow goes on.
     */
    protected void addToCart(String phone, int price) {
        try {
            Bundle b = new Bundle();
            b.putDouble("value", price);
            b.putString("item_name", "RIGHTEL");
            b.putString("currency", "USD");
            b.putLong("quantity", 1);
            ((RightelApplication) getActivity().getApplication()).getDefaultTracker().logEvent("add_to_cart", b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as addToCart, but with only value and currency.
     */
    protected void beginCheckout(String phone, int price) {
        try {
            Bundle b = new Bundle();
            b.putDouble("value", price);
            b.putString("currency", "USD");
            ((RightelApplication) getActivity().getApplication()).getDefaultTracker().logEvent("begin_checkout", b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two separate try blocks, so a tracker failure still lets the Adjust revenue event be sent.
     * transaction_id is added only when one is given; the flow in this class passes null.
     */
    protected void ecommercePurchase(String phone, int price, String transactionId) {
        try {
            Bundle b = new Bundle();
            b.putDouble("value", price);
            b.putString("currency", "USD");
            if (transactionId != null) {
                b.putString("transaction_id", transactionId);
            }
            ((RightelApplication) getActivity().getApplication()).getDefaultTracker().logEvent("ecommerce_purchase", b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The revenue is the same int price, reported in IRR.
            AdjustEvent event = new AdjustEvent("jmnttf");
            event.setRevenue(price, "IRR");
            Adjust.trackEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an Adjust event with no revenue; any exception is swallowed without a trace.
     */
    protected void trackAdjustEvent(String eventId) {
        try {
            AdjustEvent event = new AdjustEvent(eventId);
            Adjust.trackEvent(event);
        } catch (Exception e) {

        }
    }

    /**
     * Builds one tappable row for configEntry and appends it to root. Tapping dials the entry's
     * code as USSD when isUssd is true, otherwise it sends the code as SMS text to DATA_SMS_NO. A
     * subtitle is added only when one is present.
     */
    protected void createPackageRow(final Context context, ConfigEntry configEntry, ViewGroup root, final boolean isUssd) {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        rowLayout.setGravity(Gravity.CENTER);
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            rowLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_dynamic));
        else
            rowLayout.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_dynamic));
        // Copied into a final local so the click listener can capture it.
        final String code = configEntry.code;
        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUssd)
                    callUSSD(code, context);
                else
                    sendSms(code, DATA_SMS_NO, context);
            }
        });
        // The row is added before its params are read. Adding makes root give it layout params,
        // and the LinearLayout.LayoutParams cast holds when root is a LinearLayout.
        root.addView(rowLayout);


        LinearLayout.LayoutParams packageListTitleLayoutParams = (LinearLayout.LayoutParams) rowLayout.getLayoutParams();
        packageListTitleLayoutParams.topMargin = AndroidUtilities.dp(3);
        packageListTitleLayoutParams.bottomMargin = AndroidUtilities.dp(3);
        packageListTitleLayoutParams.leftMargin = AndroidUtilities.dp(3);
        packageListTitleLayoutParams.rightMargin = AndroidUtilities.dp(3);
        packageListTitleLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The height is fixed at 60dp, converted to pixels, so a two-line title plus a subtitle
        // must fit within it.
        packageListTitleLayoutParams.height = AndroidUtilities.dp(60);
        packageListTitleLayoutParams.gravity = Gravity.CENTER;

        TextView titleTxt = new TextView(context);
        titleTxt.setMaxLines(2);
        titleTxt.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleTxt.setGravity(Gravity.CENTER);
        titleTxt.setText(configEntry.title);
        titleTxt.setTextColor(Color.BLACK);
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        titleTxt.setTypeface(AndroidUtilities.getTypeface("fonts/IRANSansMobile.ttf"), Typeface.BOLD);
        rowLayout.addView(titleTxt, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!TextUtils.isEmpty(configEntry.subTitle)) {
            TextView subTitle = new TextView(context);
            subTitle.setMaxLines(1);
            subTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            subTitle.setGravity(Gravity.CENTER);
            subTitle.setText(configEntry.subTitle);
            subTitle.setTextColor(Color.BLACK);
            subTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            subTitle.setTypeface(AndroidUtilities.getTypeface("fonts/IRANSansMobile.ttf"), Typeface.NORMAL);
            rowLayout.addView(subTitle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * For a listed status it looks up a string resource by name at runtime, so each listed number
     * needs a matching resource or getString throws Resources.NotFoundException. Any other status
     * gets a generic message with the number in parentheses, e.g. 5 ends in "(5)".
     */
    private String getStatusMessage(int result) {
        final String resultTextMessage;
        switch (result) {
            // payment status codes that have a "parsian_<code>" string resource
            case 0:
            case 2:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 17:
            case 19:
            case 24:
            case 30:
            case 32:
            case 33:
            case 34:
            case 37:
            case 41:
            case 73:
            case 76:
            case 78:
            case 79:
            case 82:
            case 100:
            case 107:
            case 204:
            case 206:
            case 210:
            case 212:
            case 216:
            case 218:
            case 220:
            case 222:
                resultTextMessage = getString(getResources().getIdentifier("parsian_" + Math.abs(result), "string", RightelApplication.applicationContext.getPackageName()), null);
                break;
            default:
                resultTextMessage = "تراکنش با خطا مواجه شد (" + result + ")";
                break;
        }
        return resultTextMessage;
    }

    /**
     * Request code 1 is the payment activity started by bankPayment. Request code 110 carries a
     * dash-separated response extra. Both successful paths end in validatePayment with the saved
     * tranKey.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1)
        {
            String resultText = "resultCode: " + resultCode + "\n";
            switch (resultCode) {
                // resultCode 1 reads the result extras. Status 0 stores enData and validates it;
                // any other status shows the message from getStatusMessage.
                case 1:
                    String enData = data.getStringExtra("enData");
                    String message = data.getStringExtra("message");
                    int status = data.getIntExtra("status", 0);
                    resultText += "enData: " + enData + "\n";
                    resultText += "message: " + message + "\n";
                    resultText += "status: " + status + "\n";

                    if (status == 0) {
                        lastPaymentResult = enData;
                        validatePayment(tranKey, lastPaymentResult);
                    } else {
                        String msg = getStatusMessage(status);
                        final Spanned spanned;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            spanned = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
                        } else {
                            spanned = Html.fromHtml(msg);
                        }
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                NotificationCenter.getInstance().postNotificationName(NotificationCenter.showDialog, spanned);
                            }
                        });
                    }
                    break;
                // These result codes close the flow silently with no dialog.
                case 0:
                case 2:
                    break;
                // resultCode 5 maps errorType to a fixed message. For example, 1000 and 1002 share
                // one message, and an unlisted type like 7 shows the generic text ending in 7.
                case 5:
                    final String serrorType = String.valueOf(data.getIntExtra("errorType", 0));
                    String orderId = String.valueOf(data.getIntExtra("OrderID", 0));
                    resultText += "errorType: " + serrorType + "\n";
                    resultText += "orderId: " + orderId + "\n";

                    String msg = "خطای داخلی: " + serrorType;
                    if ("2".equals(serrorType))
                    {
                        msg = "مدت زمان انتظار برای پاسخ از بانک بیش از حد معمول است. لطفا دوباره سعی کنید.";
                    } else if ("1000".equals(serrorType) || "1002".equals(serrorType))
                    {
                        msg = "امکان ارتباط با بانک مقدور نیست. باید برای پرداخت به اینترنت متصل باشید.";
                    } else if ("1001".equals(serrorType))
                    {
                        msg = "خطا از سمت درگاه پرداخت بانک. لطفا دوباره سعی کنید.";
                    } else if ("201".equals(serrorType))
                    {
                        msg = "پرداخت انجام نشد.";
                    } else if ("2334".equals(serrorType))
                    {
                        msg = "موبایل شما روت شده است. امکان پرداخت برای دستگاههای روت شده به لحاظ امنیتی مقدور نیست.";
                    }
                    final Spanned spanned;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        spanned = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        spanned = Html.fromHtml(msg);
                    }
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.showDialog, spanned);
                        }
                    });
                    break;
                // Posts a plain String, which didReceivedNotification wraps in a SpannableString.
                default:
                    System.out.println(resultCode);
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.showDialog, "invalid result code: " + resultCode);
                        }
                    });
                    break;
            }
        } else if (requestCode == 110)
        {
            final String msg;
            // OK and CANCELED are handled alike; the response extra decides. For example,
            // "a-b-c-d" gives "c" at index 2. A response with fewer than three parts throws
            // ArrayIndexOutOfBoundsException.
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                if (data != null) {
                    String resultString = data.getStringExtra("response");
                    lastPaymentResult = resultString.split("-")[2];
                    validatePayment(tranKey, lastPaymentResult);
                    // Returns so no error dialog is posted; the validation callback reports the
                    // outcome.
                    return;
                } else {
                    msg = "پرداخت با مشکل مواجه شد";
                }
            } else {
                msg = "پرداخت با مشکل مواجه شد";
            }
            final Spanned spanned;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
            } else {
                spanned = Html.fromHtml(msg);
            }
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.showDialog, spanned);
                }
            });
        }
    }

    protected void bankPayment(String paymentType, final String token, String backUrl, double amount, long transactionId) {
        if (TextUtils.isEmpty(paymentType) || paymentType.startsWith("IPG") || paymentType.startsWith("WIPG")) {
            // Falls back to "0" when the device id lookup throws.
            String deviceId = "0";
            try {
                deviceId = ConfigManager.getDeviceUniqId(RightelApplication.applicationContext);
            } catch (Exception ex) {
            }

            String uri = "https://www.shop.example/ipg?tid=" + transactionId +
                    "&ii=" + deviceId + "&redirect=ir.solreza.rightel://" + backUrl;
            Uri uriParsed = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uriParsed);
            startActivity(intent);
        } else if (paymentType.equals("MPL-PARSIAN")) {
            Intent intent = new Intent(getContext(), PaymentInitiator.class);
            intent.putExtra("Type", "1");
            intent.putExtra("Token", token);
            // Uses the tranKey field, which requestServiceCallback set to the same value as
            // transactionId before calling here.
            intent.putExtra("OrderID", this.tranKey);

            startActivityForResult(intent, 1);
        }
    }

    /**
     * Runs on the UI thread and skips when detached. The dialog cannot be cancelled by the user,
     * so hideProgress must dismiss it; the callbacks do this in stopLoading.
     */
    protected void showProgress() {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    try {
                        progress = new ProgressDialog(getActivity(), R.style.DialogTheme);
                        progress.setMessage("چند لحظه منتظر بمانید...");
                        progress.setIndeterminate(true);
                        progress.setCancelable(false);
                        progress.setCanceledOnTouchOutside(false);
                        progress.show();
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * Dismisses the current dialog on the UI thread; exceptions, such as a window already gone,
     * are swallowed.
     */
    protected void hideProgress() {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progress != null) {
                        progress.dismiss();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Validates with the tranKey passed in, not the field; callers in this class pass the field.
     */
    protected void validatePayment(long tranKey, String tranResult) {
        showProgress();
        Call<ValidatePaymentResponse> call = service.validatePayment(tranKey, tranResult);
        calls.add(call);
        call.enqueue(validatePaymentCallback);
    }

    /**
     * Handles the validation reply. The result screen is added over content_frame rather than
     * replacing it, so the current screen stays underneath.
     */
    private Callback<ValidatePaymentResponse> validatePaymentCallback = new CustomCallback<ValidatePaymentResponse>(getActivity()) {
        @Override
        public void success(ValidatePaymentResponse validatePaymentResponse) {
            Bundle data = new Bundle();
            // errorCode is parsed as an int, so a non-numeric code throws NumberFormatException.
            // Only 0 logs the purchase event.
            int errorCode = Integer.parseInt(validatePaymentResponse.errorCode);
            if (errorCode == 0)
                ecommercePurchase(null, (int) validatePaymentResponse.amount, null);

            data.putInt("ERROR_CODE", errorCode);

            data.putString("ERROR_TITLE", validatePaymentResponse.errorTitle);

            data.putString("PIN", validatePaymentResponse.pin);
            data.putString("SERIAL", validatePaymentResponse.serial);
            data.putString("CHARGE_TYPE", validatePaymentResponse.chargeType);
            data.putString("DATE", validatePaymentResponse.date);
            data.putString("TRACK_NO", validatePaymentResponse.trackNo);
            data.putString("REF_NO", validatePaymentResponse.bankRef);
            // amount is a double, so 50000 is stored as "50000.0".
            data.putString("AMOUNT", String.valueOf(validatePaymentResponse.amount));

            Fragment resultFragment = InternetStatusFragment.newInstance(data);
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_frame, resultFragment).commitAllowingStateLoss();
        }

        @Override
        protected void stopLoading() {
            hideProgress();
        }

        @Override
        protected void showError(String errorCode, ValidatePaymentResponse response) {
            stopLoading();

            // The same six codes also open the result screen, e.g. "0052" gives ERROR_CODE 52.
            // Response fields are copied only when a response exists.
            if ("0050".equals(errorCode) || "0051".equals(errorCode) ||
                    "0052".equals(errorCode) || "0053".equals(errorCode) || "0054".equals(errorCode) || "0100".equals(errorCode)) {
                int iErrorCode = Integer.parseInt(errorCode);
                Bundle data = new Bundle();
                data.putInt("ERROR_CODE", iErrorCode);
                if (response != null) {
                    data.putString("ERROR_TITLE", response.errorTitle);
                    data.putString("PIN", response.pin);
                    data.putString("SERIAL", response.serial);
                    data.putString("CHARGE_TYPE", response.chargeType);
                    data.putString("DATE", response.date);
                    data.putString("TRACK_NO", response.trackNo);
                    data.putString("REF_NO", response.bankRef);
                    data.putString("AMOUNT", String.valueOf(response.amount));
                }
                Fragment resultFragment = InternetStatusFragment.newInstance(data);
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.content_frame, resultFragment).commitAllowingStateLoss();
            } else {
                super.showError(errorCode, response);
            }
        }

        @Override
        public void retry() {
            // Resends the stored tranKey and lastPaymentResult on the UI thread.
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    validatePayment(tranKey, lastPaymentResult);
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so showDialog posts made while this fragment is paused do
        // not reach it.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.showDialog);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updatePackage);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, mirroring the registration in onResume.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.showDialog);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updatePackage);
        super.onPause();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // args[0] decides the message. An Integer names the resource "switch_error_code_<n>", with
        // any further args used as format arguments, e.g. (12, "x") formats that string with "x".
        // A Spanned is used as is and a String is wrapped. Any other type leaves the message null.
        // At least one arg is required.
        if (id == NotificationCenter.showDialog) {
            Spanned spannedMsg = null;
            Object obj = args[0];
            if (obj instanceof Integer) {
                String message;
                if (args.length > 1) {
                    List<Object> formatArgs = new ArrayList<>(Arrays.asList(args));
                    formatArgs.remove(0);
                    message = getString(getResources().getIdentifier("switch_error_code_" + obj, "string", RightelApplication.applicationContext.getPackageName()), formatArgs.toArray());
                } else {
                    message = getString(getResources().getIdentifier("switch_error_code_" + obj, "string", RightelApplication.applicationContext.getPackageName()));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    spannedMsg = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
                else
                    spannedMsg = Html.fromHtml(message);
            } else if (obj instanceof Spanned) {
                spannedMsg = (Spanned) args[0];
            } else if (obj instanceof String) {
                spannedMsg = new SpannableString((String) args[0]);
            }

            // A new dialog is built only when none is visible; it cannot be cancelled and closes
            // from its single OK button.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new MaterialDialog.Builder(getActivity())
                        .content(spannedMsg)
                        .cancelable(false)
                        .neutralText(R.string.ok)
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .typeface(font, font).show();
            }
        } else if (id == NotificationCenter.updatePackage) {
            // Asks the host to reload config. A host that is not MainFragmentActivity throws a
            // ClassCastException, which is swallowed.
            try {
                ((MainFragmentActivity) getActivity()).fetchConfig();
            } catch (Exception ex) {
            }
        }
    }


}

/*
 * Builds a packages screen with two collapsible lists. One list is filled from the SMS_ config
 * entries. The other is made of eight fixed call-package slots driven by the CALL_ entries. The
 * two header buttons act as an accordion: opening one list always closes the other, and tapping
 * the open one collapses it. SMS entries become rows through createPackageRow. Each call entry is
 * matched to a slot by its order field, which either hides the slot or fills its title, subtitle
 * and buy button. A buy tap stores the entry's code in the ussdCode field and opens a confirmation
 * dialog, whose positive button passes that field to callUSSD.
 */
package ir.solreza.rightel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;
import ir.solreza.rightel.model.ConfigEntry;

import java.util.List;

/**
 * Reads MainFragmentActivity.configsMap only while the view is created, so entries added later do
 * not appear until the view is rebuilt.
 */
public class SMSPachagesFragment extends AbstractFragment {

    /**
     * Code of the call package whose buy button was tapped last. It is written in a buy listener
     * and read later in the dialog's positive callback. It is shared by all eight slots, so it
     * holds whichever entry opened the most recent dialog.
     */
    private String ussdCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_packages, container, false);

        setupMenu(view, R.id.icon4,R.drawable.menu_icon_4_active);

        // The title goes through a static action bar on MainFragmentActivity, which must already
        // be set when this view is built.
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_4));

        // These are kept final so the button listeners can reach the scroll view, both lists and
        // both buttons. The two containers are used only during setup and stay non-final.
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll_layout);
        final LinearLayout smsPackageList = (LinearLayout) view.findViewById(R.id.sms_package_list);
        // Generated SMS rows are added to this container, while the header button toggles
        // smsPackageList.
        LinearLayout smsPackageListContainer = (LinearLayout) view.findViewById(R.id.sms_list_container);
        final LinearLayout callPackageList = (LinearLayout) view.findViewById(R.id.call_package_list);
        LinearLayout callPackageListContainer = (LinearLayout) view.findViewById(R.id.call_list_container);
        final Button smsPackageBtn = (Button) view.findViewById(R.id.sms_package_btn);
        final Button callPackageBtn = (Button) view.findViewById(R.id.call_package_btn);


        // Selecting SMS always deselects the call button and hides the call list, then flips the
        // SMS list. A first tap opens it; a second tap closes it while the button stays selected.
        smsPackageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons' selected states are set on every tap, so afterwards exactly one of
                // them is marked selected.
                callPackageBtn.setSelected(false);
                smsPackageBtn.setSelected(true);
                callPackageList.setVisibility(View.GONE);
                if (smsPackageList.getVisibility() == View.VISIBLE)
                    smsPackageList.setVisibility(View.GONE);
                else
                    smsPackageList.setVisibility(View.VISIBLE);
                // Returns to the top after every tap, whether the list opened or closed.
                scrollView.scrollTo(0,0);
            }
        });


        // Same accordion rule as the SMS button, with the roles of the two lists and buttons
        // swapped.
        callPackageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsPackageBtn.setSelected(false);
                callPackageBtn.setSelected(true);
                smsPackageList.setVisibility(View.GONE);
                if (callPackageList.getVisibility() == View.VISIBLE)
                    callPackageList.setVisibility(View.GONE);
                else
                    callPackageList.setVisibility(View.VISIBLE);
                scrollView.scrollTo(0,0);
            }
        });

        // Fetched once and reused for every generated SMS row.
        Context context = getContext();

        // A missing SMS_ key gives null and skips row creation, leaving the container with only
        // its layout children. Disabled entries are skipped, and the rest are added in list order.
        List<ConfigEntry> smsEntries = MainFragmentActivity.configsMap.get("SMS_");
        if (smsEntries != null) {
            for (ConfigEntry entry : smsEntries) {
                if (entry.enable) {
                    createPackageRow(context, entry, smsPackageListContainer, true);
                }
            }
        }


        // A missing CALL_ key gives null and leaves all eight call slots as the layout defines
        // them.
        List<ConfigEntry> callEntries = MainFragmentActivity.configsMap.get("CALL_");
        if (callEntries != null){
            // entry is final so each buy listener captures its own entry. The order field picks
            // slot 1 to 8. If two entries share an order, the later one in the list overwrites
            // that slot's visibility, text and listener.
            for (final ConfigEntry entry : callEntries) {
                // Disabled entries hide their slot with GONE, so it takes no space. Slots that no
                // entry names keep the visibility set in the layout.
                if (!entry.enable) {
                    if (entry.order == 1) {
                        view.findViewById(R.id.call1).setVisibility(View.GONE);
                    } else if (entry.order == 2) {
                        view.findViewById(R.id.call2).setVisibility(View.GONE);
                    } else if (entry.order == 3) {
                        view.findViewById(R.id.call3).setVisibility(View.GONE);
                    } else if (entry.order == 4) {
                        view.findViewById(R.id.call4).setVisibility(View.GONE);
                    } else if (entry.order == 5) {
                        view.findViewById(R.id.call5).setVisibility(View.GONE);
                    } else if (entry.order == 6) {
                        view.findViewById(R.id.call6).setVisibility(View.GONE);
                    } else if (entry.order == 7) {
                        view.findViewById(R.id.call7).setVisibility(View.GONE);
                    } else if (entry.order == 8) {
                        view.findViewById(R.id.call8).setVisibility(View.GONE);
                    }
                } else {
                    // Enabled entries set VISIBLE explicitly, which undoes a GONE set by an
                    // earlier disabled entry with the same order.
                    if (entry.order == 1) {
                        view.findViewById(R.id.call1).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.call1_title)).setText(entry.title);
                        ((TextView) view.findViewById(R.id.call1_subtitle)).setText(entry.subTitle);
                        // The buy listener only copies the code and asks for confirmation. Nothing
                        // is dialed until the positive button is pressed.
                        view.findViewById(R.id.call1_buy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stored in the field so the dialog callback below can read it.
                                // The callback uses the value current when the positive button is
                                // pressed, not when this dialog was opened.
                                ussdCode = entry.code;
                                // The dialog is not cancelable, so back presses and outside taps
                                // do not close it and one of the two buttons must be chosen. The
                                // content and buttons are aligned to the end edge.
                                new MaterialDialog.Builder(getActivity())
                                        .content("آیا برای فعال سازی این بسته اطمینان دارید؟")
                                        .contentGravity(GravityEnum.END)
                                        .buttonsGravity(GravityEnum.END)
                                        .cancelable(false)
                                        .positiveText("بله")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Dismisses first, then dials the stored code with
                                                // the fragment's current Context.
                                                dialog.dismiss();
                                                callUSSD(ussdCode,getContext());
                                            }
                                        })
                                        .negativeText("خیر")
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // The negative button only closes the dialog.
                                                // ussdCode keeps its value until the next buy tap
                                                // overwrites it.
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        });
                    } else if (entry.order == 2) {
                        // Slots 2 to 8 repeat the slot 1 logic with their own view ids, so a
                        // change to the dialog or the dial step must be made in every branch.
                        view.findViewById(R.id.call2).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.call2_title)).setText(entry.title);
                        ((TextView) view.findViewById(R.id.call2_subtitle)).setText(entry.subTitle);
                        view.findViewById(R.id.call2_buy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ussdCode = entry.code;
                                new MaterialDialog.Builder(getActivity())
                                        .content("آیا برای فعال سازی این بسته اطمینان دارید؟")
                                        .contentGravity(GravityEnum.END)
                                        .buttonsGravity(GravityEnum.END)
                                        .cancelable(false)
                                        .positiveText("بله")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                callUSSD(ussdCode,getContext());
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
                            }
                        });
                    } else if (entry.order == 3) {
                        // Slot 3 follows the same pattern: show it, set the texts from entry, then
                        // wire its buy button to the shared confirmation flow.
                        view.findViewById(R.id.call3).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.call3_title)).setText(entry.title);
                        ((TextView) view.findViewById(R.id.call3_subtitle)).setText(entry.subTitle);
                        view.findViewById(R.id.call3_buy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ussdCode = entry.code;
                                new MaterialDialog.Builder(getActivity())
                                        .content("آیا برای فعال سازی این بسته اطمینان دارید؟")
                                        .contentGravity(GravityEnum.END)
                                        .buttonsGravity(GravityEnum.END)
                                        .cancelable(false)
                                        .positiveText("بله")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                callUSSD(ussdCode,getContext());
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
                            }
                        });
                    } else if (entry.order == 4) {
                        // Slot 4 captures its own final entry, so its listener copies this entry's
                        // code even after the loop moves on.
                        view.findViewById(R.id.call4).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.call4_title)).setText(entry.title);
                        ((TextView) view.findViewById(R.id.call4_subtitle)).setText(entry.subTitle);
                        view.findViewById(R.id.call4_buy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ussdCode = entry.code;
                                new MaterialDialog.Builder(getActivity())
                                        .content("آیا برای فعال سازی این بسته اطمینان دارید؟")
                                        .contentGravity(GravityEnum.END)
                                        .buttonsGravity(GravityEnum.END)
                                        .cancelable(false)
                                        .positiveText("بله")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                callUSSD(ussdCode,getContext());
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
                            }
                        });
                    } else if (entry.order == 5) {
                        // Slot 5 shares the ussdCode field with every other slot, like the rest.
                        view.findViewById(R.id.call5).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.call5_title)).setText(entry.title);
                        ((TextView) view.findViewById(R.id.call5_subtitle)).setText(entry.subTitle);
                        view.findViewById(R.id.call5_buy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ussdCode = entry.code;
                                new MaterialDialog.Builder(getActivity())
                                        .content("آیا برای فعال سازی این بسته اطمینان دارید؟")
                                        .contentGravity(GravityEnum.END)
                                        .buttonsGravity(GravityEnum.END)
                                        .cancelable(false)
                                        .positiveText("بله")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                callUSSD(ussdCode,getContext());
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
                            }
                        });
                    } else if (entry.order == 6) {
                        // Slot 6 uses the same non-cancelable confirmation, so dialing again needs
                        // a new buy tap.
                        view.findViewById(R.id.call6).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.call6_title)).setText(entry.title);
                        ((TextView) view.findViewById(R.id.call6_subtitle)).setText(entry.subTitle);
                        view.findViewById(R.id.call6_buy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ussdCode = entry.code;
                                new MaterialDialog.Builder(getActivity())
                                        .content("آیا برای فعال سازی این بسته اطمینان دارید؟")
                                        .contentGravity(GravityEnum.END)
                                        .buttonsGravity(GravityEnum.END)
                                        .cancelable(false)
                                        .positiveText("بله")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                callUSSD(ussdCode,getContext());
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
                            }
                        });
                    } else if (entry.order == 7) {
                        // Slot 7 is set up the same way, with no check that its views or code are
                        // non-empty.
                        view.findViewById(R.id.call7).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.call7_title)).setText(entry.title);
                        ((TextView) view.findViewById(R.id.call7_subtitle)).setText(entry.subTitle);
                        view.findViewById(R.id.call7_buy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ussdCode = entry.code;
                                new MaterialDialog.Builder(getActivity())
                                        .content("آیا برای فعال سازی این بسته اطمینان دارید؟")
                                        .contentGravity(GravityEnum.END)
                                        .buttonsGravity(GravityEnum.END)
                                        .cancelable(false)
                                        .positiveText("بله")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                callUSSD(ussdCode,getContext());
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
                            }
                        });
                    } else if (entry.order == 8) {
                        // Slot 8 is the highest order handled. Orders of 9 or more, and orders of
                        // 0 or below, match no branch and are dropped without error.
                        view.findViewById(R.id.call8).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.call8_title)).setText(entry.title);
                        ((TextView) view.findViewById(R.id.call8_subtitle)).setText(entry.subTitle);
                        view.findViewById(R.id.call8_buy).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // As in every slot, the code is written to the shared field here
                                // and read only in the positive callback.
                                ussdCode = entry.code;
                                new MaterialDialog.Builder(getActivity())
                                        .content("آیا برای فعال سازی این بسته اطمینان دارید؟")
                                        .contentGravity(GravityEnum.END)
                                        .buttonsGravity(GravityEnum.END)
                                        .cancelable(false)
                                        .positiveText("بله")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                                callUSSD(ussdCode,getContext());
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
                            }
                        });
                    }
                }
            }
        }

        // Returned with the accordion wired, SMS rows added and call slots configured, since all
        // setup runs before onCreateView returns.
        return view;
    }

}

/*
 * Builds a screen of up to four package cards driven by config entries stored under the "DEKA_"
 * key of MainFragmentActivity.configsMap. Each entry's order (1 to 4) picks one card. A disabled
 * entry hides that card, while an enabled one shows it, fills its title and subtitle, and wires
 * its buy button. Buying asks for confirmation in a dialog, and on yes the entry's code travels
 * through the shared ussdCode field to callUSSD. A separate guide button toggles a guide panel
 * open and closed.
 */
package ir.solreza.rightel.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;
import ir.solreza.rightel.model.ConfigEntry;

import java.util.List;

public class DekaFamilyFragment extends AbstractFragment {


    /**
     * Holds the code of the card whose buy button was tapped last. It is written just before the
     * confirmation dialog opens and read when that dialog's yes button is pressed.
     */
    private String ussdCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deka_family, container, false);

        setupMenu(view, R.id.icon3, R.drawable.menu_icon_3_active);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_3));

        LinearLayout deka_guide_btn = (LinearLayout)view.findViewById(R.id.deka_guide_btn);
        final LinearLayout deka_guide_frag = (LinearLayout)view.findViewById(R.id.deka_guide_framg);
        deka_guide_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any visibility other than VISIBLE, GONE or INVISIBLE, counts as hidden. So a tap
                // on a hidden panel shows it, and the next tap removes it from the layout with
                // GONE.
                if (deka_guide_frag.getVisibility() == View.VISIBLE){
                    deka_guide_frag.setVisibility(View.GONE);
                } else {
                    deka_guide_frag.setVisibility(View.VISIBLE);
                }
            }
        });



        // When no list exists for "DEKA_", this code changes none of the four cards, and they keep
        // the visibility the layout gives them.
        List<ConfigEntry> configItems=MainFragmentActivity.configsMap.get("DEKA_");
        if (configItems!=null){
            // Entries are handled in list order, so with duplicate orders the last one wins. An
            // enabled order-2 entry followed by a disabled order-2 entry leaves the dekagap card
            // hidden. The reverse order leaves it shown with the enabled entry's texts and
            // listener.
            for (final ConfigEntry entry: configItems){

                // A disabled entry only hides its card. An order outside 1 to 4 matches no branch
                // here or below and is skipped without effect.
                if (!entry.enable){
                    if (entry.order == 1)
                        view.findViewById(R.id.deka).setVisibility(View.GONE);
                    else if (entry.order == 2)
                        view.findViewById(R.id.dekagap).setVisibility(View.GONE);
                    else if (entry.order == 3)
                        view.findViewById(R.id.dekatek).setVisibility(View.GONE);
                    else if (entry.order == 4)
                        view.findViewById(R.id.dekaunlimit).setVisibility(View.GONE);
                    // Skipping ahead keeps a disabled entry out of the branches below, which would
                    // make its card visible again and wire its button.
                    continue;
                }

                // Order 1 drives the deka card. Orders 2, 3 and 4 below repeat the same steps for
                // the dekagap, dekatek and dekaunlimit cards with their own view ids.
                if (entry.order == 1 ){

                    View deka = view.findViewById(R.id.deka);
                    // VISIBLE is set explicitly so an enabled entry shows the card even when an
                    // earlier entry in the list hid it.
                    deka.setVisibility(View.VISIBLE);
                    TextView title = (TextView)view.findViewById(R.id.deka_title);
                    title.setText(entry.title);
                    TextView subtitle = (TextView)view.findViewById(R.id.deka_subtitle);
                    subtitle.setText(entry.subTitle);
                    Button buy = (Button)view.findViewById(R.id.deka_buy);
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // entry is final per loop iteration, so each button copies its own
                            // entry's code into the shared field when tapped.
                            ussdCode = entry.code;
                            // With cancelable(false), back or an outside tap cannot dismiss the
                            // dialog, so the user must pick yes or no. Text and buttons are
                            // aligned to the end side.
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
                                            // The field is read here rather than at build time, so
                                            // it holds the code copied by the tap that opened this
                                            // dialog. getContext() is also taken at tap time.
                                            callUSSD(ussdCode, getContext());
                                        }
                                    })
                                    .negativeText("خیر")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // No only closes the dialog. ussdCode keeps its value
                                            // until the next buy tap overwrites it.
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });

                } else if (entry.order == 2 ){

                    // The dekagap card follows the same pattern as order 1, with its own title,
                    // subtitle and buy button ids.
                    View dekagap = view.findViewById(R.id.dekagap);
                    dekagap.setVisibility(View.VISIBLE);
                    TextView title = (TextView)view.findViewById(R.id.dekagap_title);
                    title.setText(entry.title);
                    TextView subtitle = (TextView)view.findViewById(R.id.dekagap_subtitle);
                    subtitle.setText(entry.subTitle);
                    Button buy = (Button)view.findViewById(R.id.dekagap_buy);
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Overwrites the shared field with this card's code before the
                            // identical confirmation dialog opens.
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
                                            callUSSD(ussdCode, getContext());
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

                } else if (entry.order == 3 ){

                    // The dekatek card is shown and filled from the entry, then wired the same
                    // way.
                    View dekatek = view.findViewById(R.id.dekatek);
                    dekatek.setVisibility(View.VISIBLE);
                    TextView title = (TextView)view.findViewById(R.id.dekatek_title);
                    title.setText(entry.title);
                    TextView subtitle = (TextView)view.findViewById(R.id.dekatek_subtitle);
                    subtitle.setText(entry.subTitle);
                    Button buy = (Button)view.findViewById(R.id.dekatek_buy);
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This copies the order-3 entry's code, so yes on this dialog sends
                            // that code.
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
                                            callUSSD(ussdCode, getContext());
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

                } else if (entry.order == 4){

                    // The dekaunlimit card, driven by order 4, is the last of the four cards this
                    // loop can show.
                    View dekaunlimit = view.findViewById(R.id.dekaunlimit);
                    dekaunlimit.setVisibility(View.VISIBLE);
                    TextView title = (TextView)view.findViewById(R.id.dekaunlimit_title);
                    title.setText(entry.title);
                    TextView subtitle = (TextView)view.findViewById(R.id.dekaunlimit_subtitle);
                    subtitle.setText(entry.subTitle);
                    Button buy = (Button)view.findViewById(R.id.dekaunlimit_buy);
                    buy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This copies the order-4 entry's code into the shared field ahead of
                            // the dialog.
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
                                            // callUSSD is inherited from AbstractFragment. It
                                            // receives the code exactly as the config entry stores
                                            // it.
                                            callUSSD(ussdCode, getContext());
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
        // The view is returned whether or not config entries were found. The guide toggle is wired
        // in every case.
        return view;
    }

}

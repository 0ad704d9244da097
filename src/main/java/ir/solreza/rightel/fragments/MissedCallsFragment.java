/*
 * Offers four buttons that each send a fixed USSD code through callUSSD with the clicked view's
 * context. The codes form two pairs that share a prefix and differ only in the last digit.
 */
package ir.solreza.rightel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;

public class MissedCallsFragment extends AbstractFragment {
    /**
     * Holds only the code of the most recent click; each handler overwrites it just before calling
     * callUSSD, so no call uses a stale value.
     */
    private String ussdCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_missed_calls, container, false);
        setupMenu(view, R.id.icon10, R.drawable.menu_icon_10_active);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_10));

        view.findViewById(R.id.active).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ussdCode = "130*2*1";
                // The code is passed with no leading star or trailing hash; callUSSD receives it
                // in exactly this form.
                callUSSD(ussdCode, v.getContext());
            }
        });

        view.findViewById(R.id.deactive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ussdCode = "130*2*2";
                callUSSD(ussdCode, v.getContext());
            }
        });

        view.findViewById(R.id.active_tamas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ussdCode = "130*3*1";
                callUSSD(ussdCode, v.getContext());
            }
        });

        view.findViewById(R.id.deactive_tamas).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ussdCode = "130*3*2";
                callUSSD(ussdCode, v.getContext());
            }
        });

        return view;
    }

}

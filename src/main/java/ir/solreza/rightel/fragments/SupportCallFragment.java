/*
 * Offers three buttons, each of which dials a fixed number through the inherited callNumber
 * helper, using the clicked view's context. Each listener assigns the shared number field just
 * before passing it on, so the field only ever holds the most recently pressed number.
 */
package ir.solreza.rightel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;

public class SupportCallFragment extends AbstractFragment {

    /**
     * Written by every click handler right before dialing. It carries nothing between clicks
     * except the last value.
     */
    private String number;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_support_call, container, false);
        setupMenu(view,null,null);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_poshtibani_call));

        view.findViewById(R.id.callAppSupport).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value is passed as a plain string, with no formatting or validation
                        // applied here.
                        number="02155501234";
                        callNumber(number,v.getContext());
                    }
                }
        );
        view.findViewById(R.id.callRightel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        number="09202000000";
                        callNumber(number,v.getContext());
                    }
                }
        );
        view.findViewById(R.id.callRightel200).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        number="200";
                        callNumber(number,v.getContext());
                    }
                }
        );

        return view;
    }

}

/*
 * Shows a screen where the user types a phone number. After a format check, a USSD code built from
 * the number goes to callUSSD. Invalid entries get a short toast instead.
 */
package ir.solreza.rightel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;

public class BehalfMeFragment extends AbstractFragment{


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_behalf, container, false);
        setupMenu(view, R.id.icon8, R.drawable.menu_icon_8_active);
        // mActionbar is a static field of MainFragmentActivity, so it must be set before this view
        // is created.
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_8));

        final EditText number = (EditText) view.findViewById(R.id.rightel_no);
        Button btn = (Button) view.findViewById(R.id.bargharari);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String num = number.getText().toString();
                // Accepted input is exactly 11 characters beginning with "09". For example, "09"
                // plus nine digits yields "444*" followed by all 11 characters.
                if (num.length() == 11 && num.startsWith("09")) {
                    String ussdCode = "444*" + num;
                    callUSSD(ussdCode, view.getContext());
                } else {
                    Toast.makeText(view.getContext(),
                            "لطفا شماره را به صورت صحیح وارد نمایید", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;


    }


}

/*
 * Shows a bill screen whose two actions dial USSD codes through the helpers inherited from
 * AbstractFragment. Tapping the request view sends a fixed code. The pay button builds a code from
 * the two entered IDs, but only when neither field is blank.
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

public class GhabzFragment extends AbstractFragment {

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ghabz, container, false);

        setupMenu(view, R.id.icon5, R.drawable.menu_icon_5_active);

        // Dereferences the static action bar on MainFragmentActivity, so that field must already
        // be set when this view is created.
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_5));

        final View request = view.findViewById(R.id.view_ghabz);

        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is a fixed code with no user input, sent through callUSSD rather than
                // callUSSDNoCheck.
                String ussdCode = "140";
                callUSSD(ussdCode, view.getContext());
            }
        });

        Button payGhabz = (Button) view.findViewById(R.id.pay_ghabz);
        final EditText shenase_ghabz_box = (EditText) view.findViewById(R.id.shenase_ghabz);
        final EditText shenase_pardakht_box = (EditText) view.findViewById(R.id.shenase_pardakht);

        payGhabz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The blank check trims, but the value sent is the untrimmed field text. Either
                // field being blank shows the same toast and dials nothing.
                if (!shenase_ghabz_box.getText().toString().trim().equals("")) {
                    String shenaseGhabz = String.valueOf(shenase_ghabz_box.getText());
                    if (!shenase_pardakht_box.getText().toString().trim().equals("")) {
                        String shenasePardakht = String.valueOf(shenase_pardakht_box.getText());
                        // For example, IDs 123 and 456 give "724*01*123*456*10418998*724".
                        String ussdCode = "724*01*" + shenaseGhabz + "*" + shenasePardakht + "*10418998*724";
                        callUSSDNoCheck(ussdCode, view.getContext());
                    } else {
                        Toast.makeText(getActivity(), "لطفا اطلاعات را تکمیل کنید.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "لطفا اطلاعات را تکمیل کنید.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}

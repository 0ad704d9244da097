/*
 * Manages a friends-and-family list by dialing USSD codes through callUSSD. The add and delete
 * buttons read the number field and act only when it holds exactly 11 characters, appending the
 * number to "130*1*1*" or "130*1*2*" respectively. Shorter or longer input shows a toast instead.
 * The list button dials "130*1*3" with no input. The fields ussdCode and number just hold the
 * values from the most recent press.
 */
package ir.solreza.rightel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;

public class FriendsAndFamilyFragment extends AbstractFragment {

    private String ussdCode;
    private String number;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends_family, container, false);
        setupMenu(view, R.id.icon9, R.drawable.menu_icon_9_active);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_9));

        final EditText numberView = (EditText) view.findViewById(R.id.rightel_no);


        view.findViewById(R.id.addNum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked, not the prefix or digits. For example, an
                // 11-character entry is sent as typed, while a 10-character one gets the toast.
                if(numberView.getText().length() ==11){
                    number = String.valueOf(numberView.getText());
                    ussdCode = "130*1*1*" + number;
                    callUSSD(ussdCode, view.getContext());
                }else{
                    Toast.makeText(getActivity(), "لطفا اطلاعات را تکمیل کنید.", Toast.LENGTH_LONG).show();
                }
            }
        });

        view.findViewById(R.id.delNum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(numberView.getText().length() ==11){
                    number = String.valueOf(numberView.getText());
                    ussdCode = "130*1*2*" + number;
                    callUSSD(ussdCode, view.getContext());
                }else{
                    Toast.makeText(getActivity(), "لطفا اطلاعات را تکمیل کنید.", Toast.LENGTH_LONG).show();
                }
            }
        });


        view.findViewById(R.id.fiends_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs no number, so it dials even when the field is empty.
                ussdCode = "130*1*3";
                callUSSD(ussdCode, view.getContext());
            }
        });

        return view;
    }

}

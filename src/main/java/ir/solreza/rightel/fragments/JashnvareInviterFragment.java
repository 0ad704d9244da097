/*
 * Lets the user store an inviter's mobile number. The field is prefilled from ConfigManager when
 * the view is built. The button validates the text, writes it back through ConfigManager, and
 * shows a saved toast or a prompt to enter a number.
 */
package ir.solreza.rightel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import ir.solreza.rightel.R;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;

public class JashnvareInviterFragment extends AbstractFragment {

    EditText inviter_mob;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_jashnvare_inviter, container, false);
        setupMenu(view, R.id.icon_jashnvare, R.drawable.menu_icon_jashnvare_active);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_app_jashn_inviter));

        inviter_mob = (EditText) view.findViewById(R.id.rightel_no);
        String inviterNo = ConfigManager.getInviter(getActivity());
        inviter_mob.setText(inviterNo);
        view.findViewById(R.id.btn_set_inviter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _setInviter(v);
            }
        });
        return view;
    }

    public void _setInviter(View v){
        String inviter = String.valueOf(inviter_mob.getText());
        hideKeyboard();
        // Accepts either an empty string, which saves an empty inviter, or exactly 11 characters
        // starting with "09". For example "09121234567" is saved, while "0912123456" (10
        // characters) or "9121234567" only gets the prompt toast. Characters after the prefix are
        // not checked to be digits.
        if (inviter.length() == 0 || (inviter.length() == 11 && inviter.startsWith("09"))) {
            ConfigManager.setInviter(getActivity(),inviter);
            Toast.makeText(getActivity(),getString(R.string.toast_inviter_saved), Toast.LENGTH_SHORT ).show();
        } else {
            Toast.makeText(getActivity(),getString(R.string.toast_enter_no), Toast.LENGTH_SHORT ).show();
        }

    }

}

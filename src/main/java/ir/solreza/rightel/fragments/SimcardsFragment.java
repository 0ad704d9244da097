/*
 * Shows and edits two SIM card numbers. On creation it marks its menu icon, sets the action bar
 * title and fills both fields from ConfigManager. The save button writes the current field text
 * back through ConfigManager and shows a confirmation toast.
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
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;

public class SimcardsFragment extends AbstractFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_simcards, container, false);
        setupMenu(view, R.id.icon23, R.drawable.menu_icon_23_active);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_23));

        Button saveSims = (Button) view.findViewById(R.id.saveSims);
        final EditText sim1 = (EditText) view.findViewById(R.id.sim1);
        final EditText sim2 = (EditText) view.findViewById(R.id.sim2);

        // These values only prefill the fields. Nothing is stored until the save button is
        // pressed.
        String sim1Value = ConfigManager.getSim1Number(view.getContext());

        String sim2Value = ConfigManager.getSim2Number(view.getContext());

        sim1.setText(sim1Value);
        sim2.setText(sim2Value);


        saveSims.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read when the button is clicked, so edits made after the view was
                // created are the ones stored. An empty field is stored as an empty string.
                String sim1Value = String.valueOf(sim1.getText());
                String sim2Value = String.valueOf(sim2.getText());
                ConfigManager.setSim1Number(view.getContext(), sim1Value);
                ConfigManager.setSim2Number(view.getContext(), sim2Value);
                Toast.makeText(getContext(),"شماره سیمکارت ها ذخیره شد", Toast.LENGTH_SHORT).show();
            }
        });


        return view;
    }


}

/*
 * Builds a screen whose buttons send text messages through sendSms, and two buttons that switch
 * between an add form and a remove form. The on, off, status and list buttons send constant texts.
 * The add and remove buttons read a code from their own text field, prefix it and send it to
 * RAYNAVAZ_NO2, or show a toast when the field is empty. The layouts and fields are looked up once
 * in onCreateView and reach the handlers through final locals captured by the anonymous listeners.
 */
package ir.solreza.rightel.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;

public class RaynavazFragment extends AbstractFragment {

    /**
     * Destination numbers passed to sendSms: activate, deactivate and status go to RAYNAVAZ_NO1,
     * while list, add and remove go to RAYNAVAZ_NO2.
     */
    public static final String RAYNAVAZ_NO1 = "2020";
    public static final String RAYNAVAZ_NO2 = "2030";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_raynavaz, container, false);

        setupMenu(view, R.id.icon7,R.drawable.menu_icon_7_active);

        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_7));

        // Declared final so the anonymous listeners below can capture them. Both form layouts are
        // passed to each toggle handler so that one can be shown while the other is hidden.
        final LinearLayout addLayout = (LinearLayout) view.findViewById(R.id.butts_add);
        final LinearLayout removeLayout = (LinearLayout) view.findViewById(R.id.butts_remove);

        // Each field is read only by its own handler, so add and remove keep separate codes.
        final EditText raynavazCodeAdd = (EditText) view.findViewById(R.id.raynavaz_code_add);
        final EditText raynavazCoderemove = (EditText) view.findViewById(R.id.raynavaz_code_remove);

        view.findViewById(R.id.active).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate(v);
            }
        });

        view.findViewById(R.id.deactive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deactivate(v);
            }
        });

        view.findViewById(R.id.showList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList(v);
            }
        });

        view.findViewById(R.id.buyAhang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBuyClicked(v, addLayout, removeLayout);
            }
        });

        view.findViewById(R.id.showStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatus(v);
            }
        });

        view.findViewById(R.id.removeAhang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveClicked(v, addLayout, removeLayout);
            }
        });


        view.findViewById(R.id.buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRaynavaz(v,raynavazCodeAdd);
            }
        });
        view.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeRaynavaz(v,raynavazCoderemove);
            }
        });
        view.findViewById(R.id.raynavaz_code_rightel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.rightel.ir/rbt?urlPage=lottary";
                openUrl(url, v);
            }
        });

        ((MainFragmentActivity)getActivity()).checkPermissions(new String[]{Manifest.permission.SEND_SMS});

        return view;
    }

    /**
     * Shows the add form and hides the remove form with INVISIBLE rather than GONE, so the hidden
     * form keeps its space in the layout. The view argument is not read.
     */
    public void showBuyClicked(View view, LinearLayout addLayout, LinearLayout removeLayout) {
        addLayout.setVisibility(View.VISIBLE);
        removeLayout.setVisibility(View.INVISIBLE);
    }

    public void showRemoveClicked(View view, LinearLayout addLayout, LinearLayout removeLayout) {
        removeLayout.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * These four senders use the clicked view only for its Context and pass a constant text to
     * sendSms. Only showList targets RAYNAVAZ_NO2.
     */
    public void activate(View view){
        String code = "ON RBT";
        sendSms(code, RAYNAVAZ_NO1, view.getContext());
    }
    public void deactivate(View view){
        String code = "OFF RBT";
        sendSms(code, RAYNAVAZ_NO1, view.getContext());
    }
    public void showList(View view){
        String code = "PI";
        sendSms(code, RAYNAVAZ_NO2,view.getContext());
    }
    public void showStatus(View view){
        String code = "View RBT";
        sendSms(code, RAYNAVAZ_NO1,view.getContext());
    }
    /**
     * Builds the message from the typed code, so an entry of 123 sends "ON 123" to RAYNAVAZ_NO2.
     * Only an exactly empty field gets the toast; input made of spaces is sent as typed.
     */
    public void addRaynavaz(View view, EditText raynavazCode){
        String selected_code = String.valueOf(raynavazCode.getText());
        if(selected_code != null && !selected_code.equals(""))
        {
            String code = "ON "+selected_code;
            sendSms(code,RAYNAVAZ_NO2,view.getContext());
        }else {
            Toast.makeText(view.getContext(), getString(R.string.raynavaz_code_enter), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Mirrors addRaynavaz with the "Hz " prefix, so 123 becomes "Hz 123" to RAYNAVAZ_NO2. The same
     * empty-field toast is shown.
     */
    public void removeRaynavaz(View view, EditText raynavazCode){
        String selected_code = String.valueOf(raynavazCode.getText());
        if(selected_code != null && !selected_code.equals(""))
        {
            String code = "Hz "+ selected_code;
            sendSms(code,RAYNAVAZ_NO2,view.getContext());
        }else {
            Toast.makeText(view.getContext(), getString(R.string.raynavaz_code_enter), Toast.LENGTH_SHORT).show();
        }

    }
}

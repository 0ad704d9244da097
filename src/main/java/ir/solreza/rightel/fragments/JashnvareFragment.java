/*
 * Builds the Jashnvare menu screen: it sets up the shared menu and action bar title, then wires
 * six buttons. Two of them swap the score or inviter screen into the content frame with a
 * back-stack entry. The other four each pass a fixed web link to openUrl.
 */
package ir.solreza.rightel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;

public class JashnvareFragment extends AbstractFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment framework attaches the
        // returned view to the container itself.
        final View view = inflater.inflate(R.layout.fragment_jashnvare, container, false);
        setupMenu(view, R.id.icon_jashnvare, R.drawable.menu_icon_jashnvare_active);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_app_jashnvare));



        // Both navigation handlers replace whatever fragment is in content_frame and push the
        // transaction under the same back-stack name, so Back returns here.
        // commitAllowingStateLoss lets the commit run even after the activity has saved its state,
        // where commit would throw. A change made then is not restored if the state is later
        // recreated.
        view.findViewById(R.id.butt_scores).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment newFragment = new JashnvarehScoreFragment();
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, newFragment)
                        .addToBackStack("jashnvare").commitAllowingStateLoss();
            }
        });
        view.findViewById(R.id.butt_inviter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment newFragment = new JashnvareInviterFragment();
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, newFragment)
                        .addToBackStack("jashnvare").commitAllowingStateLoss();
            }
        });
        // The remaining handlers differ only in the link they pass to openUrl together with the
        // clicked view.
        view.findViewById(R.id.butt_charge_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.promo-site.example/";
                openUrl(url, v);
            }
        });
        view.findViewById(R.id.butt_winners).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.promo-site.example/winners";
                openUrl(url, v);
            }
        });
        view.findViewById(R.id.butt_method).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.promo-site.example/jashnvareh";
                openUrl(url, v);
            }
        });
        view.findViewById(R.id.butt_telegram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://telegram.me/example_channel";
                openUrl(url, v);
            }
        });
        return view;
    }
}

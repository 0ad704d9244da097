/*
 * Lists four other apps as store entries. Each button uses the store app's own details link when
 * that app is installed, or the matching web page otherwise, and hands the chosen link to openUrl.
 */
package ir.solreza.rightel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;
import ir.solreza.rightel.util.Utilities;

public class KarbordiFragment extends AbstractFragment {
    private String ussdCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_karbordi, container, false);
        setupMenu(view, R.id.icon11, R.drawable.menu_icon_11_active);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_11));
        // The store check runs once when the view is created and is captured by every handler.
        // Installing or removing the store app while this screen is open does not change which
        // link is used until the view is rebuilt.
        final boolean hasBazzar = Utilities.isAppInstalled(getActivity(), "com.farsitel.bazaar");

        view.findViewById(R.id.clickMoneyx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler follows the same pattern: start from the web page, then switch to
                // the store's own scheme for the same package id and language parameter when the
                // store is present. A new entry only needs its own id in both links.
                String url = "https://cafebazaar.ir/app/ir.moneyx/?l=fa";
                if (hasBazzar) {
                    url = "bazaar://details?id=ir.moneyx&l=fa";
                }
                openUrl(url, v);
            }
        });
        view.findViewById(R.id.clickIrancell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://cafebazaar.ir/app/ir.solreza.irancell/?l=fa";
                if (hasBazzar) {
                    url = "bazaar://details?id=ir.solreza.irancell&l=fa";
                }
                openUrl(url, v);
            }
        });
        view.findViewById(R.id.clickMci).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://cafebazaar.ir/app/ir.solreza.mci/?l=fa";
                if (hasBazzar) {
                    url = "bazaar://details?id=ir.solreza.mci&l=fa";
                }
                openUrl(url, v);
            }
        });
        view.findViewById(R.id.clickChargePlus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://cafebazaar.ir/app/ir.chargeplus/?l=fa";
                if (hasBazzar) {
                    url = "bazaar://details?id=ir.chargeplus&l=fa";
                }
                openUrl(url, v);
            }
        });


        return view;
    }

}

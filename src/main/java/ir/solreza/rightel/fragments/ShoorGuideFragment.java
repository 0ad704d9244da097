/*
 * Shows the guide screen: it inflates its layout, passes the first menu icon and its active
 * drawable to setupMenu, and sets the action bar's state title. MainFragmentActivity.mActionbar is
 * static and must already be set when this view is created.
 */
package ir.solreza.rightel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.solreza.rightel.R;
import ir.solreza.rightel.main.MainFragmentActivity;

public class ShoorGuideFragment extends AbstractFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shoor_guide, container, false);
        setupMenu(view, R.id.icon1, R.drawable.menu_icon_1_active);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_1_title));
        return view;
    }
}

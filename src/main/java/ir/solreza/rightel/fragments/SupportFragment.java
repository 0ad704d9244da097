/*
 * Acts as a support hub. Three buttons each swap a different support screen into
 * R.id.content_frame, and the rest of the view shows the app version and the last stored package
 * version. Every transaction is added to the back stack under the same name, so Back returns here
 * from any of the three screens. Each transaction uses commitAllowingStateLoss, so a click that
 * arrives after the activity has saved its state still commits, though that change may not survive
 * a state restore.
 */
package ir.solreza.rightel.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.solreza.rightel.R;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;

public class SupportFragment extends AbstractFragment {
    private String ussdCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_support, container, false);
        setupMenu(view,null,null);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_poshtibani));

        view.findViewById(R.id.callSupport).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Fragment fragment;
                        FragmentManager fragmentManager = getFragmentManager();
                        fragment = new SupportCallFragment();
                        // replace removes whatever fragment currently fills content_frame, which
                        // here is this one. The back-stack entry is what brings this fragment
                        // back.
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, fragment).addToBackStack("support")
                                .commitAllowingStateLoss();
                    }
                }
        );
        view.findViewById(R.id.onlineSupport).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Fragment fragment;
                        FragmentManager fragmentManager = getFragmentManager();
                        fragment = new SupportOnlineFragment();
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, fragment).addToBackStack("support")
                                .commitAllowingStateLoss();
                    }
                }
        );


        // This handler follows the same replace-and-back-stack pattern as the two above, only with
        // the history screen.
        view.findViewById(R.id.chargeHistory).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment;
                    FragmentManager fragmentManager = getFragmentManager();
                    fragment = new SupportHistoryFragment();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment).addToBackStack("support")
                            .commitAllowingStateLoss();

                }
            }
        );

        // The label shows the code in parentheses followed by the name after the prefix text. For
        // example, code 12 and name 1.4 produce "(12) 1.4".
        String versionName = ConfigManager.getSystemVersionName(getContext());
        int versionCode = ConfigManager.getSystemVersion(getContext());
        TextView version = (TextView) view.findViewById(R.id.version);
        version.setText("نسخه برنامه :("+versionCode+") "+versionName);

        // This reads the default shared preferences directly rather than going through
        // ConfigManager. If the key has never been written, the label stays blank.
        String packageVersionValue = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("last_package_version", "");
        TextView packageVersion = (TextView) view.findViewById(R.id.package_version);
        packageVersion.setText(packageVersionValue);
        return view;
    }

}

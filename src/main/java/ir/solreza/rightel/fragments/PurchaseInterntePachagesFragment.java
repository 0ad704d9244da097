/*
 * Shows three collapsible package sections (etebari, data and hajm), whose rows are built from the
 * activity's static configsMap with one row per enabled ConfigEntry. Each tab button shows its own
 * list, hides the other two and scrolls to the top. onCreate asks the hosting activity to
 * fetchConfig. While the fragment is resumed it listens for the refreshPackage notification and
 * rebuilds every list through loadPackages. A non-blank disable message from ConfigManager hides
 * the data list and shows the message in its place.
 */
package ir.solreza.rightel.fragments;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.solreza.rightel.R;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;
import ir.solreza.rightel.model.ConfigEntry;
import ir.solreza.rightel.util.NotificationCenter;

import java.util.List;

public class PurchaseInterntePachagesFragment extends AbstractFragment {
    /**
     * The cast and fetch are wrapped together, so a different host activity or a failing fetch is
     * only logged and the screen still builds from whatever configsMap already holds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ((MainFragmentActivity)getActivity()).fetchConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private String ussdCode;
    private String DATA_SMS_NO = "2020";

    /**
     * The containers are kept as fields so that loadPackages can clear and refill them after
     * onCreateView, when a refresh notification arrives.
     */
    private LinearLayout etebariList;
    private LinearLayout etebariListBasic;
    private LinearLayout etebariListProf;
    private FrameLayout dataList;
    private LinearLayout hajmList;
    private LinearLayout dataListContainer;
    private LinearLayout hajmListContainer;
    private TextView packageVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_purchase_internet, container,
                false);

        setupMenu(view, R.id.icon2, R.drawable.menu_icon_2_active);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_array_2));


        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll_layout);

        etebariList = (LinearLayout) view.findViewById(R.id.etebari_list);
        etebariListBasic = (LinearLayout) view.findViewById(R.id.etebari_list_basic);
        etebariListProf = (LinearLayout) view.findViewById(R.id.etebari_list_prof);
        dataList = (FrameLayout) view.findViewById(R.id.data_list);
        dataListContainer = (LinearLayout) view.findViewById(R.id.data_list_data);
        hajmList = (LinearLayout) view.findViewById(R.id.hajm_list);
        hajmListContainer = (LinearLayout) view.findViewById(R.id.hajm_list_container);
        packageVersion = (TextView) view.findViewById(R.id.package_version);

        final Button etebariBtn = (Button) view.findViewById(R.id.etebari_btn);
        final Button dataBtn = (Button) view.findViewById(R.id.data_btn);
        final Button hajmBtn = (Button) view.findViewById(R.id.hajm_btn);


        // Each tab deselects the other two and hides their lists; tapping the open tab again
        // collapses it.
        etebariBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataBtn.setSelected(false);
                hajmBtn.setSelected(false);
                etebariBtn.setSelected(true);
                dataList.setVisibility(View.GONE);
                hajmList.setVisibility(View.GONE);
                if (etebariList.getVisibility() == View.VISIBLE) {
                    etebariList.setVisibility(View.GONE);
                } else {
                    etebariList.setVisibility(View.VISIBLE);
                }
                scrollView.scrollTo(0, 0);
            }
        });

        dataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainFragmentActivity) getActivity()).checkPermissions(new String[]{Manifest.permission.SEND_SMS});

                etebariBtn.setSelected(false);
                hajmBtn.setSelected(false);
                dataBtn.setSelected(true);
                etebariList.setVisibility(View.GONE);
                hajmList.setVisibility(View.GONE);
                if (dataList.getVisibility() == View.VISIBLE) {
                    dataList.setVisibility(View.GONE);
                } else {
                    dataList.setVisibility(View.VISIBLE);
                }
                scrollView.scrollTo(0, 0);
            }
        });

        hajmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                etebariBtn.setSelected(false);
                dataBtn.setSelected(false);
                hajmBtn.setSelected(true);
                etebariList.setVisibility(View.GONE);
                dataList.setVisibility(View.GONE);
                if (hajmList.getVisibility() == View.VISIBLE) {
                    hajmList.setVisibility(View.GONE);
                } else {
                    hajmList.setVisibility(View.VISIBLE);
                }
                scrollView.scrollTo(0, 0);
            }
        });

        // Must come after the container fields are assigned above, since loadPackages uses them.
        loadPackages();

        view.findViewById(R.id.balance_internet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ussdCode = "142*2";
                callUSSD(ussdCode, v.getContext());
            }
        });
        // Runs after the rows are built, so a disable message hides data rows that were already
        // added.
        setPageDisable(ConfigManager.getDisableInternetData(view.getContext()),view);
        return view;
    }

    /**
     * Clears the four containers first so that repeat calls from refreshPackage do not duplicate
     * rows. A section whose key is missing from configsMap stays empty, and disabled entries are
     * skipped. The last argument to createPackageRow is false only for the data section. The
     * version label falls back to empty when "last_package_version" was never saved.
     */
    private void loadPackages() {
        Context context = getContext();
        String packageVersionValue = PreferenceManager
                .getDefaultSharedPreferences(getActivity()).getString("last_package_version", "");
        packageVersion.setText(packageVersionValue);
        etebariListBasic.removeAllViewsInLayout();
        etebariListProf.removeAllViewsInLayout();
        hajmListContainer.removeAllViewsInLayout();
        dataListContainer.removeAllViewsInLayout();

        List<ConfigEntry> configEntries;


        /*Etebari Basic*/
        configEntries = MainFragmentActivity.configsMap.get("INTERNET_NODATA_BASIC_");
        if (configEntries != null) {

            for (ConfigEntry entry : configEntries) {
                if (entry.enable) {
                    createPackageRow(context, entry, etebariListBasic, true);
                }
            }
        }

        /*Etebari Prof*/
        configEntries = MainFragmentActivity.configsMap.get("INTERNET_NODATA_PROF_");
        if (configEntries != null) {

            for (ConfigEntry entry : configEntries) {
                if (entry.enable) {
                    createPackageRow(context, entry, etebariListProf, true);
                }
            }
        }


        /*Volume*/
        configEntries = MainFragmentActivity.configsMap.get("INTERNET_HAJM_");
        if (configEntries != null) {

            for (ConfigEntry entry : configEntries) {
                if (entry.enable) {
                    createPackageRow(context, entry, hajmListContainer, true);
                }}
        }

        /*Data*/
        configEntries = MainFragmentActivity.configsMap.get("INTERNET_DATA_");
        if (configEntries != null) {
            for (ConfigEntry entry : configEntries) {
                if (entry.enable) {
                    createPackageRow(context, entry, dataListContainer, false);
                }
            }
        }
    }

    protected void setPageDisable(String msg,View view) {
        try {

            // A null or blank message leaves the page as it is.
            if (msg == null) return;
            if (msg.trim().equals("")) return;

            LinearLayout dataListData = (LinearLayout) view.findViewById(R.id.data_list_data);

            LinearLayout page_update_disable = (LinearLayout) view.findViewById(R.id.disable_internet_data);
            TextView page_update_disable_txt = (TextView) view.findViewById(R.id.disable_internet_data_txt);

            // If either disable view is missing from the layout, nothing is changed.
            if (page_update_disable == null || page_update_disable_txt == null) {
                return;
            }

            page_update_disable_txt.setText(msg);

            // Only the data rows are hidden; the etebari and hajm lists stay as they were.
            dataListData.setVisibility(View.GONE);
            page_update_disable.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e("ERRRRRRRR", e.getMessage());
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onPause means rows are rebuilt only while the fragment
        // is resumed.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.refreshPackage);
    }

    @Override
    public void onPause() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.refreshPackage);
        super.onPause();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        super.didReceivedNotification(id, args);
        // Other notification ids are left to the superclass.
        if (id == NotificationCenter.refreshPackage) {
            loadPackages();
        }
    }
}

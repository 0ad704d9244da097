/*
 * Shows the device's support orders, using four views of which the code keeps at most one visible:
 * loading, no internet, error text, or the list. onStart calls _checkInternet when the list is
 * hidden. That either shows the no-internet view or starts GetResponseTask, which POSTs to the
 * support server on a background thread. onPostExecute then fills the list through OSResultAdapter
 * or calls _showError. An open details popup is tracked through setPopup and dismissed when the
 * fragment pauses.
 */
package ir.solreza.rightel.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import ir.solreza.rightel.R;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;
import ir.solreza.rightel.model.OSResultItem;
import ir.solreza.rightel.util.OSResultAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists this device's orders from the support server; a row opens its details in a popup.
 */
public class SupportOnlineFragment extends AbstractFragment {
    ProgressBar oh_loading;
    ScrollView oh_internetErr;
    ScrollView oh_error;
    TextView oh_error_text;
    ListView os_list;
    /**
     * The popup currently open; it is written only through setPopup.
     */
    private PopupWindow popup;

    private static final String SUPPORT_URL = "http://os.support-host.example/support";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_support_online, container, false);
        // Passes no icon id and no active drawable, unlike the guide screen, which marks its own
        // icon.
        setupMenu(view, null, null);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_poshtibani));

        oh_internetErr = (ScrollView) view.findViewById(R.id.oh_internetErr);
        oh_error = (ScrollView) view.findViewById(R.id.oh_error);
        oh_error_text = (TextView) view.findViewById(R.id.oh_error_txt);
        oh_loading = (ProgressBar) view.findViewById(R.id.oh_loading);
        os_list = (ListView) view.findViewById(R.id.os_list);

        view.findViewById(R.id.checkInternetButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _checkInternet();
                    }
                }
        );
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A list that is already shown is kept when the fragment starts again. The first start, or
        // a start after an error (which hides the list), fetches again.
        if (os_list.getVisibility() != View.VISIBLE) {
            _checkInternet();
        }
    }

    @Override
    public void onPause() {
        // Dismisses any showing popup and drops the reference before the fragment pauses.
        setPopup(null);
        super.onPause();
    }

    /**
     * Keeps the popup that is open now; an earlier one is dismissed.
     */
    public void setPopup(PopupWindow popupWindow) {
        // Passing the popup that is already kept does not dismiss it, and a kept popup that is no
        // longer showing is simply replaced.
        if (popup != null && popup != popupWindow && popup.isShowing()) {
            popup.dismiss();
        }
        popup = popupWindow;
    }

    private void _checkInternet() {
        // The error and list views are hidden first, so afterwards only the loading view or the
        // no-internet view is visible.
        oh_error.setVisibility(View.GONE);
        os_list.setVisibility(View.GONE);
        if (isNetworkAvailable(getView())) {
            oh_internetErr.setVisibility(View.GONE);
            oh_loading.setVisibility(View.VISIBLE);
            // A new task on every call, because an AsyncTask instance can be executed only once.
            new GetResponseTask().execute();
        } else {
            oh_internetErr.setVisibility(View.VISIBLE);
            oh_loading.setVisibility(View.GONE);
        }
    }

    private void _showError(String error) {
        oh_internetErr.setVisibility(View.GONE);
        oh_loading.setVisibility(View.GONE);
        os_list.setVisibility(View.GONE);
        oh_error.setVisibility(View.VISIBLE);
        oh_error_text.setText(error);
    }

    private class GetResponseTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            // Stays empty when the server answers with anything but 200. When an exception is
            // caught, it keeps only what was read before the failure.
            String response = "";
            try {
                String devId = ConfigManager.getDeviceUniqId(getActivity().getBaseContext());
                // Form body with cmd, devId and appId. The values are joined into the string as
                // they are.
                String postData = "&cmd=orders&devId=" + devId + "&appId=" + APP_ID;
                HttpURLConnection conn = (HttpURLConnection) new URL(SUPPORT_URL).openConnection();
                // A connect timeout of 10 s or a read timeout of 30 s throws, and the catch below
                // turns that into the empty result.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postData);
                writer.flush();
                writer.close();
                os.close();

                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    while ((line = br.readLine()) != null) {
                        // Lines are joined with no separator, which still parses as JSON when the
                        // body is one JSON object.
                        response += line;
                    }
                    br.close();
                }
                conn.disconnect();
            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fragment is no longer attached, the result is dropped without touching any
            // view.
            if (getActivity() == null) {
                return;
            }
            // An empty or whitespace-only body shows the fixed connection-failure message.
            if (result == null || result.trim().equals("")) {
                _showError("در اتصال به سرور اشکالی روی داده است. لطفا بعدا تلاش نمایید");
                return;
            }
            try {
                JSONObject response = new JSONObject(result);
                // A status of 0 or less shows the server's own error text. A missing status or
                // error key throws and lands in the catch below.
                if (response.getInt("status") <= 0) {
                    _showError(response.getString("error"));
                    return;
                }
                JSONArray orders = response.getJSONArray("orders");
                // An empty orders array gives an adapter with no rows, and the list is still made
                // visible.
                OSResultItem[] items = new OSResultItem[orders.length()];
                for (int i = 0; i < items.length; i++) {
                    JSONObject order = orders.getJSONObject(i);
                    // optString gives "" for a missing field, so one incomplete order does not
                    // fail the whole list.
                    items[i] = new OSResultItem(order.optString("mobile"), order.optString("date"),
                            order.optString("state"), order.optString("type"), order.optString("operator"),
                            order.optString("price"), order.optString("pinCode"), order.optString("pinSerial"));
                }
                os_list.setAdapter(new OSResultAdapter(SupportOnlineFragment.this, items));
                oh_loading.setVisibility(View.GONE);
                oh_error.setVisibility(View.GONE);
                os_list.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
                _showError("در پیغام دریافتی از سرور اشکالی وجود دارد. لطفا چند ساعت دیگر مجددا تلاش نمایید");
            }
        }
    }
}

/*
 * Looks up a mobile number's scores from a remote support endpoint and shows them in one of four
 * panels: number entry, internet error, loading and result, plus an error text. On creation it
 * prefills the last queried number and picks between entry and internet error. The view button
 * validates the number, stores it and runs GetResponseTask, which posts the query off the main
 * thread and fills the result panel from the JSON reply or calls _showError. The panel fields are
 * shared by all these methods and must be bound in onCreateView before any of them runs.
 */
package ir.solreza.rightel.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.solreza.rightel.R;
import ir.solreza.rightel.gcm.ConfigManager;
import ir.solreza.rightel.main.MainFragmentActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class JashnvarehScoreFragment extends AbstractFragment {

    private static final String SUPPORT_URL = "http://os.promo-site.example/support";

    View scores_internetErr;
    View scores_number;
    View scores_result;
    View scores_loading;
    TextView scores_error;
    EditText current_mob;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_jashnvare_score, container, false);
        setupMenu(view, R.id.icon_jashnvare, R.drawable.menu_icon_jashnvare_active);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_app_jashn_scores));


        scores_internetErr = view.findViewById(R.id.scores_internetErr);
        scores_number = view.findViewById(R.id.scores_number);
        scores_result = view.findViewById(R.id.scores_result);
        scores_loading = view.findViewById(R.id.scores_loading);
        scores_error = (TextView) view.findViewById(R.id.scores_error);
        current_mob = (EditText) view.findViewById(R.id.current_mob);

        // Reads the number saved by _showScore on the last valid lookup, so the field starts with
        // it.
        String inviterNo = ConfigManager.getScoreMobile(getActivity().getBaseContext());
        current_mob.setText(inviterNo);

        // The panel choice is made once here and again each time the retry button is tapped.
        _checkInternet(view);

        view.findViewById(R.id.btn_check_internet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _checkInternet(v);
            }
        });

        view.findViewById(R.id.btn_view_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _showScore(v);
            }
        });

        return view;
    }

    /**
     * Hides the error, result and loading panels. It then shows the entry panel when
     * isNetworkAvailable reports a connection, and the internet-error panel otherwise; the passed
     * view is only forwarded to that check.
     */
    private void _checkInternet(View view) {
        scores_error.setVisibility(View.GONE);
        scores_result.setVisibility(View.GONE);
        scores_loading.setVisibility(View.GONE);
        if (isNetworkAvailable(view)) {
            scores_internetErr.setVisibility(View.GONE);
            scores_number.setVisibility(View.VISIBLE);
        } else {
            scores_internetErr.setVisibility(View.VISIBLE);
            scores_number.setVisibility(View.GONE);
        }

    }


    private void _showScore(View view) {

        String mobile = String.valueOf(current_mob.getText());

            // Same rule as the inviter screen without the empty case: exactly 11 characters
            // beginning with "09". The number is saved before the request is sent, so it is kept
            // even if the lookup then fails.
            if (mobile.length() == 11 && mobile.startsWith("09")) {
                ConfigManager.setScoreMobile(getActivity().getBaseContext(),mobile);
                GetResponseTask task = new GetResponseTask();
                task.execute(new String[]{mobile});
            } else {
                Toast.makeText(getActivity(), getString(R.string.toast_enter_no), Toast.LENGTH_SHORT).show();
            }

    }

    /**
     * Returns the screen to the entry panel with the message shown under it, hiding the loading,
     * result and internet-error panels, so the user can retry from there.
     */
    private void _showError(String message) {
        scores_result.setVisibility(View.GONE);
        scores_number.setVisibility(View.VISIBLE);
        scores_loading.setVisibility(View.GONE);
        scores_internetErr.setVisibility(View.GONE);
        scores_error.setText(message);
        scores_error.setVisibility(View.VISIBLE);
    }


    /**
     * Async Task to make http call
     */
    private class GetResponseTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            hideKeyboard();
            scores_number.setVisibility(View.GONE);
            scores_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                String mobile = params[0];
                // Form-encoded body with a leading ampersand; for mobile 09121234567 it is
                // "&cmd=score&mobile=09121234567&appId=" followed by APP_ID. Only the mobile value
                // is URL-encoded.
                String postData = "&cmd=score" + "&mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&appId=" + APP_ID;
                URL url = new URL(SUPPORT_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Allows 10 s to connect and 30 s per read, so a stalled server ends in a timeout
                // exception caught below rather than a task that never finishes.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                //Write Post Data
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postData);

                writer.flush();
                writer.close();
                os.close();


                // Reading the status sends the finished request body and blocks until the server
                // answers.
                int response_code=conn.getResponseCode();
                if(response_code == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line = "";

                    while ((line = br.readLine()) != null) {
                        // readLine drops line terminators, so a multi-line reply is joined into
                        // one string without newlines; the JSON parser still accepts it because it
                        // ignores whitespace.
                        response += line;
                    }
                    br.close();
                }
                conn.disconnect();
            } catch (Exception e) {
                Log.e("e", String.valueOf(e.getMessage()));
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty or whitespace-only result means the request failed or the body was empty,
            // and leads to the second error message; anything else is parsed as a JSON object.
            if (result != null && !result.trim().equals("")) {




                try {
                    // A reply that is not a JSON object, or lacks any of total, invite or buy,
                    // throws into the catch below and shows the first error message. The panels
                    // switched just below are then reset by _showError.
                    JSONObject response = new JSONObject(result);
                    scores_loading.setVisibility(View.GONE);
                    scores_number.setVisibility(View.GONE);
                    scores_result.setVisibility(View.VISIBLE);

                    // Values are read with getString, so numeric JSON fields are also accepted and
                    // shown in their text form.
                    String total = response.getString("total");
                    String invite = response.getString("invite");
                    String buy = response.getString("buy");
                    ((TextView)getActivity().findViewById(R.id.scores_buy)).setText(buy);
                    ((TextView)getActivity().findViewById(R.id.scores_invite)).setText(invite);
                    ((TextView)getActivity().findViewById(R.id.scores_total)).setText(total);
                } catch (Exception e) {
                    e.printStackTrace();
                    _showError("\u062f\u0631 \u067e\u06cc\u063a\u0627\u0645 \u062f\u0631\u06cc\u0627\u0641\u062a\u06cc \u0627\u0632 \u0633\u0631\u0648\u0631 \u0627\u0634\u06a9\u0627\u0644\u06cc \u0648\u062c\u0648\u062f \u062f\u0627\u0631\u062f. \u0644\u0637\u0641\u0627 \u0686\u0646\u062f \u0633\u0627\u0639\u062a \u062f\u06cc\u06af\u0631 \u0645\u062c\u062f\u062f\u0627 \u062a\u0644\u0627\u0634 \u0646\u0645\u0627\u06cc\u06cc\u062f");
                }

            } else {
                _showError("\u062f\u0631 \u0627\u062a\u0635\u0627\u0644 \u0628\u0647 \u0633\u0631\u0648\u0631 \u0627\u0634\u06a9\u0627\u0644\u06cc \u0631\u0648\u06cc \u062f\u0627\u062f\u0647 \u0627\u0633\u062a. \u0644\u0637\u0641\u0627 \u0628\u0639\u062f\u0627 \u062a\u0644\u0627\u0634 \u0646\u0645\u0627\u06cc\u06cc\u062f");
            }
        }
    }


}

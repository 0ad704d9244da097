/*
 * Loads the device's charge history from a support server and shows it as two summary tables plus
 * a twelve-month line chart. The screen has four panels: no-internet, loading, error and result.
 * _checkInternet, _showError and onPostExecute each switch visibility so that one panel shows at a
 * time. A fetch starts when the fragment starts with no result showing, or when the retry button
 * is pressed. GetResponseTask posts the request off the main thread, and its onPostExecute then
 * parses the JSON on the main thread and fills the tables and graph.
 */
package ir.solreza.rightel.fragments;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jjoe64.graphview.DefaultLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportHistoryFragment extends AbstractFragment {
    /**
     * These panel references are captured in onCreateView and used by every later method. onStart
     * and the task callbacks therefore rely on onCreateView having already run.
     */
    ProgressBar oh_loading;
    ScrollView oh_internetErr;
    ScrollView oh_result;
    ScrollView oh_error;
    TextView oh_error_text;

    private static final String SUPPORT_URL = "http://os.support-host.example/support";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_support_history, container, false);
        setupMenu(view,null,null);
        MainFragmentActivity.mActionbar.setStateTitle(getResources().getString(R.string.menu_poshtibani_History));

        oh_internetErr = (ScrollView) view.findViewById(R.id.oh_internetErr);
        oh_result = (ScrollView) view.findViewById(R.id.oh_result);
        oh_error = (ScrollView) view.findViewById(R.id.oh_error);
        oh_error_text = (TextView) view.findViewById(R.id.oh_error_txt);
        oh_loading = (ProgressBar) view.findViewById(R.id.oh_loading);


        // The retry button runs the same check-and-fetch path that onStart uses.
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

        // The request is skipped when results are already showing, so returning to a fragment
        // whose view kept its result does not reload. If the error or no-internet panel is
        // showing, a new attempt is made.
        if(oh_result.getVisibility() != View.VISIBLE){
            _checkInternet();

        }

    }

    private void _checkInternet() {
        // isNetworkAvailable is inherited. Without a network no task starts. With one, the loading
        // spinner stays up until onPostExecute or _showError replaces it.
        if(isNetworkAvailable(getView())){
            oh_internetErr.setVisibility(View.GONE);
            oh_result.setVisibility(View.GONE);
            oh_error.setVisibility(View.GONE);
            oh_loading.setVisibility(View.VISIBLE);
            // A new task is created on every call because an AsyncTask instance can only be
            // executed once. Pressing retry while a request is still in flight starts a second
            // one.
            GetResponseTask task = new GetResponseTask();
            task.execute();
        }
        else{

            oh_internetErr.setVisibility(View.VISIBLE);
            oh_loading.setVisibility(View.GONE);
            oh_result.setVisibility(View.GONE);
            oh_error.setVisibility(View.GONE);

        }
    }

    /**
     * Used both for transport failures and for errors the server reports. The message text goes
     * into the error panel.
     */
    private void _showError(String error) {
        oh_internetErr.setVisibility(View.GONE);
        oh_loading.setVisibility(View.GONE);
        oh_result.setVisibility(View.GONE);
        oh_error.setVisibility(View.VISIBLE);
        oh_error_text.setText(error);
    }


    /**
     * The parameter and progress types go unused. The result is the raw response body, and an
     * empty string means the fetch failed.
     */
    private class GetResponseTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... args) {
            String response = "";
            try {

                // Any exception from here down to the disconnect, including the device id lookup,
                // is caught. The task then returns whatever text had been read before it.
                String devId = ConfigManager.getDeviceUniqId(getActivity().getBaseContext());

                // The body is form-style and carries cmd=aggr plus the device id and the inherited
                // APP_ID.
                String postData = "&cmd=aggr&devId=" + devId + "&appId=" + APP_ID;
                URL url = new URL(SUPPORT_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // The connect limit is 10 s and the read limit is 30 s. A timeout on either throws
                // into the catch, which leads to an empty result and the connection error message.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));

                writer.write(postData);
                writer.flush();
                // The body must be fully written and the stream closed before getResponseCode,
                // which sends the request and waits for the status.
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                // Any status other than 200 leaves the response empty, and onPostExecute treats
                // that as a connection failure.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        // Lines are joined with no separator, which JSON does not need. A read cut
                        // short by an exception reaches the parser truncated and produces the
                        // second error message.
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
            // An empty body covers a non-200 status, a timeout and any other exception in
            // doInBackground.
            if(result == null || result.trim().equals("")){
                _showError("در اتصال به سرور اشکالی روی داده است. لطفا بعدا تلاش نمایید");
            }
            else{
                try {
                    JSONObject response = new JSONObject(result);
                    // The server signals failure with a status of zero or below and supplies an
                    // error text. A missing status or error key throws into the parse-error
                    // branch.
                    if(response.getInt("status") <= 0){
                        String error = response.getString("error");
                       _showError(error);
                    }
                    else{
                        oh_loading.setVisibility(View.GONE);
                        oh_error.setVisibility(View.GONE);
                        oh_result.setVisibility(View.VISIBLE);
                        // The month and year tables reuse the same child ids, so each lookup is
                        // scoped to its own table view.
                        View month_table = getView().findViewById(R.id.lmstat_table);
                        View year_table = getView().findViewById(R.id.lystat_table);
                        JSONObject lmStat = response.getJSONObject("lmStat");
                        // Count and price are optional in each table. An absent key leaves the
                        // layout's existing text in place.
                        if(lmStat.has("rightelCount"))
                            ((TextView) month_table.findViewById(R.id.rightel_count)).setText(lmStat.getString("rightelCount"));
                        if(lmStat.has("rightelPrice"))
                            ((TextView) month_table.findViewById(R.id.rightel_price)).setText(lmStat.getString("rightelPrice"));
                        JSONObject lyStat = response.getJSONObject("lyStat");
                        if(lyStat.has("rightelCount"))
                            ((TextView) year_table.findViewById(R.id.rightel_count)).setText(lyStat.getString("rightelCount"));
                        if(lyStat.has("rightelPrice"))
                            ((TextView) year_table.findViewById(R.id.rightel_price)).setText(lyStat.getString("rightelPrice"));
                        // Unlike the table fields, lyStatDetail and its four arrays are required.
                        // A missing key, or an array with fewer than 12 entries, throws, and
                        // _showError then hides the result panel that was already shown.
                        JSONObject lyStatDetail = response.getJSONObject("lyStatDetail");

                        JSONArray mciPrices = lyStatDetail.getJSONArray("mci");
                        JSONArray irancellPrices = lyStatDetail.getJSONArray("irancell");
                        JSONArray rightelPrices = lyStatDetail.getJSONArray("rightel");
                        final JSONArray monthNames = lyStatDetail.getJSONArray("month");

                        GraphView graph = (GraphView) getView().findViewById(R.id.graph);
                        DataPoint[] mciPoints = new DataPoint[12];
                        DataPoint[] irancellPoints = new DataPoint[12];
                        DataPoint[] rightelPoints = new DataPoint[12];
                        final String[] month = new String[12];
                        double maxY = 0;

                        // Index i serves as both the x coordinate and the month label index, so
                        // the points always occupy x 0 to 11. maxY tracks the largest price across
                        // the three arrays.
                        for(int i = 0; i < 12; i++){
                            mciPoints[i] = new DataPoint(i, mciPrices.getInt(i));
                            irancellPoints[i] = new DataPoint(i, irancellPrices.getInt(i));
                            rightelPoints[i] = new DataPoint(i, rightelPrices.getInt(i));
                            month[i] = monthNames.getString(i);
                            maxY = Math.max(maxY, mciPrices.getInt(i));
                            maxY = Math.max(maxY, irancellPrices.getInt(i));
                            maxY = Math.max(maxY, rightelPrices.getInt(i));
                        }

                        // round the upper bound up to the next multiple of 10000, at least 10000
                        maxY = Math.max(10000, Math.ceil(maxY / 10000) * 10000);


                        // The bounds are fixed, x from 0 to 11 and y from 0 to maxY. For example,
                        // a peak of 23500 gives ceil(2.35) * 10000 = 30000, and all-zero data
                        // still gives 10000.
                        graph.getViewport().setMaxX(11);
                        graph.getViewport().setMinX(0);
                        graph.getViewport().setMaxY(maxY);
                        graph.getViewport().setMinY(0);
                        // Without these manual flags the viewport would choose its own range
                        // instead of the bounds just set.
                        graph.getViewport().setXAxisBoundsManual(true);
                        graph.getViewport().setYAxisBoundsManual(true);

                        graph.getLegendRenderer().setVisible(true);
                        graph.getLegendRenderer().setFixedPosition(0, 0);

                        graph.getGridLabelRenderer().setVerticalLabelsColor(Color.parseColor("#000000"));
                        graph.getGridLabelRenderer().setHorizontalLabelsColor(Color.parseColor("#000000"));
                        graph.getGridLabelRenderer().setHighlightZeroLines(false);

                        LineGraphSeries<DataPoint> rightelSeries = new LineGraphSeries<>(rightelPoints);
                        rightelSeries.setThickness(3);
                        rightelSeries.setColor(Color.parseColor("#9c1073"));
                        // This title is what the legend enabled above displays.
                        rightelSeries.setTitle("رایتل");

                        // X labels come from the month names, captured as a final array so the
                        // formatter can read it whenever the graph redraws.
                        graph.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter() {
                            @Override
                            public String formatLabel(double value, boolean isValueX) {
                                if (isValueX) {
                                    // Fractional x values are truncated, so 3.7 is labelled with
                                    // month[3]. Values of 12 or more get no label.
                                    if(value < 12){
                                        return month[(int) value];
                                    }
                                    else{
                                        return "";
                                    }
                                } else {
                                    // Y labels keep the library's default numeric formatting.
                                    return super.formatLabel(value, isValueX);
                                }
                            }
                        });

                        graph.addSeries(rightelSeries);
                    }
                }
                catch (Exception ex){
                    // This catch covers JSON errors and view lookups alike, so any malformed or
                    // incomplete response ends in the error panel.
                    ex.printStackTrace();
                    _showError("در پیغام دریافتی از سرور اشکالی وجود دارد. لطفا چند ساعت دیگر مجددا تلاش نمایید");
                }
            }
        }
    }
}

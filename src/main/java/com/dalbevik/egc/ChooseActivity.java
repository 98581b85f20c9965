/*
 * Shows a full-screen list of city names fetched from the "City" service, lets the user narrow it
 * by typing, and on a tap passes the chosen city back to SelectCityActivity and closes. init binds
 * the views and starts the fetch only when a connection is detected. AsyncCity shows a spinner,
 * fetches on a pool thread, then on the UI thread parses the reply, appends each name to the
 * shared static SelectCityActivity.stc_cityArrayList, and either builds the adapter or shows the
 * no-data text and disables the search box. The item click and the text filter both rely on
 * cityAdapter, which is set only after a successful, non-empty load.
 */
package com.dalbevik.egc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevik.egc.adapters.ChooseCityAdapter;
import com.dalbevik.egc.utils.ConnectionDetector;
import com.dalbevik.egc.utils.ServiceHandler;
import com.dalbevik.egc.utils.UrlUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseActivity extends Activity {

    private static final String TAG = ChooseActivity.class.getSimpleName();
    /**
     * Static, so it is reachable as ChooseActivity.txtNoCityFound; init reassigns it on each
     * creation, so it refers to the latest instance's view.
     */
    public static TextView txtNoCityFound;
    ImageView imgToolbarLeft, imgToolbarRight, img_back;
    TextView txtToolbar;
    View view;
    ListView lvChooseCity;
    EditText edtChooseCity;
    ChooseCityAdapter cityAdapter;
    private ProgressDialog oProgressDialog;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.fragment_choose_city);
        init();

        lvChooseCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (ConnectionDetector.isConnectingToInternet(ChooseActivity.this)) {
                    // The city name is written into SelectCityActivity's static edit field and
                    // passed to its area call, with this activity as context, before finish closes
                    // this screen; with no connection the screen stays open and only a toast
                    // appears.
                    SelectCityActivity.edtCity.setText(cityAdapter.getItem(i));
                    SelectCityActivity.callAreaService(ChooseActivity.this, cityAdapter.getItem(i));
                    finish();
                } else {
                    Toast.makeText(ChooseActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                }

            }
        });

        edtChooseCity.addTextChangedListener(new TextWatcher() { // function attach an Listener to watch for changes in editView
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // cityAdapter stays null until the fetch succeeds with data, so typing before
                // then, or after a failed or empty load, filters nothing.
                if (cityAdapter != null) {
                    cityAdapter.getFilter().filter(s);
                }

            }
        });

    }

    private void init() {
        initToobar();
        lvChooseCity = (ListView) findViewById(R.id.listView_city_fragment);
        edtChooseCity = (EditText) findViewById(R.id.editText_city_fragment);
        txtNoCityFound = (TextView) findViewById(R.id.fragment_choose_city_no_data);

        // The dialog is not cancelable, so the user cannot dismiss the spinner while the fetch
        // runs; onPostExecute dismisses it first, on every outcome.
        oProgressDialog = new ProgressDialog(this);
        oProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        oProgressDialog.setMessage("Loading...");
        oProgressDialog.setCancelable(false);

        if (ConnectionDetector.isConnectingToInternet(this)) {
            // THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks instead of
            // queuing on the serial default; the empty parameter array is passed because
            // doInBackground ignores its arguments.
            new AsyncCity().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{});

        } else {
            // When offline no fetch is started, so cityAdapter stays null and the list stays
            // empty.
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

    }

    private void initToobar() {
        imgToolbarRight = (ImageView) findViewById(R.id.imageView_toolbar_right);
        imgToolbarLeft = (ImageView) findViewById(R.id.imageView_toolbar_left);
        txtToolbar = (TextView) findViewById(R.id.textView_toolbar_header);

        imgToolbarLeft.setVisibility(View.VISIBLE);
        imgToolbarRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void back(View view) {
        finish();
    }

    private class AsyncCity extends AsyncTask<JSONObject, Void, String> {

        public AsyncCity() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            oProgressDialog.show();
        }

        @Override
        protected String doInBackground(JSONObject... jsonObjects) {

            // Making a request to url and getting response

            return ServiceHandler.makeServiceCall(UrlUtil.getUrl("City"), ServiceHandler.GET, null);
        }

        @Override
        protected void onPostExecute(String s) {
            oProgressDialog.dismiss();
            if (s != null) {

                Log.d(TAG, s);
                try {
                    JSONObject response = new JSONObject(s);
                    // getString throws JSONException when "status" is missing, which falls into
                    // the catch below; the match ignores case, so
                    // {"status":"success","data":["A","B"]} passes and appends two names.
                    if (response.getString("status").equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = response.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            SelectCityActivity.stc_cityArrayList.add(jsonArray.getString(i));
                        }

                        // The check is on the shared list, not on the array just parsed, so an
                        // empty "data" still builds the adapter if the list already held names.
                        if (SelectCityActivity.stc_cityArrayList.size() <= 0) {
                            txtNoCityFound.setVisibility(View.VISIBLE);
                            edtChooseCity.setEnabled(false);
                        } else {

                            edtChooseCity.setEnabled(true);
                            txtNoCityFound.setVisibility(View.INVISIBLE);
                            // The adapter wraps the shared static list itself, so the rows shown
                            // are whatever that list holds.
                            cityAdapter = new ChooseCityAdapter(ChooseActivity.this, R.layout.choose_city_adapter, SelectCityActivity.stc_cityArrayList);
                            lvChooseCity.setAdapter(cityAdapter);
                        }

                    } else {

                        Toast.makeText(ChooseActivity.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                        txtNoCityFound.setVisibility(View.VISIBLE);
                        edtChooseCity.setEnabled(false);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing "data" array ends here: no toast, just the
                    // no-data text and a disabled search box.
                    e.printStackTrace();
                    txtNoCityFound.setVisibility(View.VISIBLE);
                    edtChooseCity.setEnabled(false);
                }
            } else {
                // A null response means the call failed, so the search box is disabled and a retry
                // toast is shown.
                edtChooseCity.setEnabled(false);
                txtNoCityFound.setVisibility(View.VISIBLE);
                Toast.makeText(ChooseActivity.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }

        }
    }
}

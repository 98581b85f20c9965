/*
 * Lets the user pick a city, then an area and a category loaded from the server, and searches
 * offers for that choice before moving to DashboardActivity. Tapping the city field resets
 * stc_cityArrayList and opens ChooseActivity. callAreaService is static and reaches the views
 * through static fields, so it can run with any Context. Picking an area starts AsyncCategory,
 * picking a category enables Submit, and submit calls callSearchService, which saves the choice to
 * preferences and starts AsyncSearch. A Success reply goes to AsyncOfferParse, which parses it
 * through DataParse off the UI thread, then clears the task and opens the dashboard; the from
 * extra decides where back goes.
 */
package com.dalbevik.egc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevik.egc.adapters.ChooseCityAdapter;
import com.dalbevik.egc.models.OfferModel;
import com.dalbevik.egc.parse.DataParse;
import com.dalbevik.egc.utils.ConnectionDetector;
import com.dalbevik.egc.utils.ServiceHandler;
import com.dalbevik.egc.utils.UrlUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends Activity {

    /**
     * Shared by all instances. It is reassigned in init, and callSearchService writes the last
     * City, Area and Category into it.
     */
    public static SharedPreferences sharedPreferences;
    public static final String MYPREF = "myPref";

    /**
     * Static so that the static callAreaService and AsyncArea can read the city and fill spinArea.
     * Each onCreate rebinds these fields to the current layout's views.
     */
    public static EditText edtCity;
    private static Spinner spinArea, spinCategory;
    public static ArrayList<String> stc_cityArrayList;
    public static ArrayList<String> stc_areaArrayList;
    public static ArrayList<String> stc_categoryArrayList;
    /**
     * Static list kept across launches. init creates it only when it is null or empty, and
     * AsyncSearch replaces it with an empty list on every reply.
     */
    public static ArrayList<OfferModel> stc_offerModelArrayList;
    private static ChooseCityAdapter areaAdapter;
    private static ChooseCityAdapter catetoryAdapter;

    Button btnSubmit;
    ImageView imgToolbarRight, imgToolbarLeft;
    TextView txtToolbar;

    Intent intent;
    private ProgressDialog oProgressDialog;
    /**
     * Launch origin taken from the "from" extra. A value of 1 returns to LoginActivity on back, 2
     * shows the toolbar back arrow and just finishes, and any other value, including the fallback
     * 0, asks before closing.
     */
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);

        init();
    }

    private void init() {
        try {
            // Any failure here, such as no extras or a missing or non-Integer "from", is caught
            // and falls back to 0.
            from = (int) getIntent().getExtras().get("from");
        } catch (Exception e) {
            from = 0;
        }
        // initToolbar reads from, so it must run after the extra is parsed.
        initToolbar();
        sharedPreferences = getSharedPreferences(MYPREF, Context.MODE_PRIVATE);

        if (stc_offerModelArrayList == null || stc_offerModelArrayList.size() <= 0) {
            stc_offerModelArrayList = new ArrayList<>();
        }
        btnSubmit = (Button) findViewById(R.id.button_submit);
        // Submit stays disabled until the category spinner reports a selection.
        btnSubmit.setEnabled(false);
        edtCity = (EditText) findViewById(R.id.editText_city);
        spinArea = (Spinner) findViewById(R.id.spinner_area);
        spinCategory = (Spinner) findViewById(R.id.spinner_category);

        oProgressDialog = new ProgressDialog(this);
        oProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        oProgressDialog.setMessage("Loading...");
        oProgressDialog.setCancelable(false);

        edtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectionDetector.isConnectingToInternet(SelectCityActivity.this)) {
                    stc_cityArrayList = new ArrayList<>();
                    intent = new Intent(SelectCityActivity.this, ChooseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                } else {
                    Toast.makeText(SelectCityActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        spinArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each area pick discards the old category list and asks the server again. A
                // Spinner also reports its first item when an adapter is set, so loading areas
                // triggers a category request for the first area.
                stc_categoryArrayList = new ArrayList<>();
                if (ConnectionDetector.isConnectingToInternet(SelectCityActivity.this)) {
                    callCategoryService(areaAdapter.getItem(position));
                } else {
                    Toast.makeText(SelectCityActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection enables Submit, including a placeholder entry; submit itself
                // rejects the placeholder texts.
                btnSubmit.setEnabled(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds the body from the city field and the area spinner's current item. AsyncCategory then
     * replaces the category spinner's adapter with the reply.
     */
    private void callCategoryService(String s) {
        JSONObject js = new JSONObject();
        try {
            js.put("City", edtCity.getText().toString().trim());
            js.put("Area", spinArea.getSelectedItem().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new AsyncCategory(js).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{});
    }


    private void initToolbar() {
        imgToolbarRight = (ImageView) findViewById(R.id.imageView_toolbar_right);
        imgToolbarLeft = (ImageView) findViewById(R.id.imageView_toolbar_left);

        txtToolbar = (TextView) findViewById(R.id.textView_toolbar_header);
        txtToolbar.setText("City Select");

        // The back arrow is visible only when the screen was opened with from == 2; the right icon
        // is always hidden.
        if (from == 2) {
            imgToolbarLeft.setVisibility(View.VISIBLE);
        } else {
            imgToolbarLeft.setVisibility(View.INVISIBLE);
        }
        imgToolbarRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Compares each shown text case-insensitively against the placeholder strings selectCity,
     * selectArea and selectCategory, and stops at the first one still on its placeholder. Submit
     * is enabled only after a category selection, which needs the area spinner to be filled first,
     * so both getSelectedItem calls find an item here.
     */
    public void submit(View view) {
        if (!edtCity.getText().toString().equalsIgnoreCase(getString(R.string.selectCity))) {
            if (!spinArea.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.selectArea))) {
                if (!spinCategory.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.selectCategory))) {
                    if (ConnectionDetector.isConnectingToInternet(SelectCityActivity.this)) {
                        callSearchService();
                    } else {
                        Toast.makeText(this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SelectCityActivity.this, R.string.msg_select_category, Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(SelectCityActivity.this, R.string.msg_select_area, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(SelectCityActivity.this, R.string.msg_select_city, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // With from == 1 this finishes and returns to LoginActivity, with from == 2 it just
        // finishes back to the caller, and any other value shows the close-app dialog. back(View)
        // repeats these rules for the toolbar arrow.
        if (from == 1) {
            finish();
            intent = new Intent(SelectCityActivity.this, LoginActivity.class);
            startActivity(intent);
        } else if (from == 2) {
            finish();
        } else {
            closeDiaglog();
        }
    }

    public void back(View v) {
        if (from == 1) {
            finish();
            intent = new Intent(SelectCityActivity.this, LoginActivity.class);
            startActivity(intent);
        } else if (from == 2) {
            finish();
        } else {
            closeDiaglog();
        }
    }

    /**
     * Yes finishes this activity; No only dismisses the dialog.
     */
    private void closeDiaglog() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.close_app))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Requests the categories for the selected city and area without a progress dialog, then fills
     * spinCategory with the reply.
     */
    private class AsyncCategory extends AsyncTask<JSONObject, Void, String> {

        JSONObject js;

        public AsyncCategory(JSONObject js) {
            this.js = js;
            // The list is recreated here and again when the reply arrives, so replies to
            // earlier requests are not mixed into it.
            stc_categoryArrayList = new ArrayList<>();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            // Posts to the URL UrlUtil builds for "FindCategory" and returns the raw reply.
            return ServiceHandler.makeServiceCall(UrlUtil.getUrl("FindCategory"), ServiceHandler.POST, null, js);
        }

        @Override
        protected void onPostExecute(String s) {
            System.out.println("Category json: " + s);
            if (s != null) {
                try {
                    JSONObject response = new JSONObject(s);
                    // Expects a status field and a data array of plain strings, and each entry
                    // becomes one spinner row through a new ChooseCityAdapter. Example: data
                    // ["Food","Travel"] gives a two-row spinner, and the automatic first selection
                    // enables Submit.
                    if (response.getString("status").equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        stc_categoryArrayList = new ArrayList<>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            stc_categoryArrayList.add(jsonArray.getString(j));
                        }
                        catetoryAdapter = new ChooseCityAdapter(SelectCityActivity.this, R.layout.choose_city_adapter, stc_categoryArrayList);
                        spinCategory.setAdapter(catetoryAdapter);
                    } else {
                        Toast.makeText(SelectCityActivity.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Missing keys or malformed JSON end here with the same try_again message as a
                    // failed status.
                    e.printStackTrace();
                    Toast.makeText(SelectCityActivity.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SelectCityActivity.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Sends the three selections to the Search service. Before sending, it stores the same three
     * values in preferences with commit, which writes synchronously, so they are saved whatever
     * the search returns.
     */
    public void callSearchService() {
        JSONObject js = new JSONObject();
        try {
            js.put("City", edtCity.getText().toString().trim());
            js.put("Area", spinArea.getSelectedItem().toString().trim());
            js.put("Category", spinCategory.getSelectedItem().toString().trim());

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("City", edtCity.getText().toString().trim());
            editor.putString("Area", spinArea.getSelectedItem().toString().trim());
            editor.putString("Category", spinCategory.getSelectedItem().toString().trim());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new AsyncSearch(js).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{});
    }

    /**
     * Shows the progress dialog while searching. Status "Success" hands the whole reply string to
     * AsyncOfferParse, "Not Found" shows no_result, and any other status, a null reply or bad JSON
     * shows try_again.
     */
    private class AsyncSearch extends AsyncTask<JSONObject, Void, String> {

        JSONObject js;

        public AsyncSearch(JSONObject js) {
            this.js = js;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            oProgressDialog.show();
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            return ServiceHandler.makeServiceCall(UrlUtil.getUrl("Search"), ServiceHandler.POST, null, js);
        }

        @Override
        protected void onPostExecute(String s) {
            // The offer list is reset before the status is checked, so a failed or empty search
            // leaves it empty instead of holding the previous results.
            stc_offerModelArrayList = new ArrayList<>();
            oProgressDialog.dismiss();
            System.out.println("Search json: " + s);
            if (s != null) {
                try {
                    JSONObject response = new JSONObject(s);
                    String result = response.getString("status");
                    if (result.equalsIgnoreCase("Success")) {
                        // This task checks only the status; AsyncOfferParse parses the full reply
                        // again off the UI thread.
                        new AsyncOfferParse(SelectCityActivity.this, s).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{});

                    } else if (result.equalsIgnoreCase("Not Found")) {
                        Toast.makeText(SelectCityActivity.this, getString(R.string.no_result), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SelectCityActivity.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SelectCityActivity.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SelectCityActivity.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a FindArea request from the static city field and runs AsyncArea with the given
     * context, which that task uses for the adapter and the Toasts. edtCity must already be bound
     * by an onCreate of this activity.
     */
    public static void callAreaService(Context context, String city) {
        JSONObject js = new JSONObject();
        try {
            js.put("City", edtCity.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new AsyncArea(context, js).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{});
    }

    /**
     * A static nested class, so it holds no reference to an activity instance and works only
     * through the passed context and the static fields.
     */
    private static class AsyncArea extends AsyncTask<JSONObject, Void, String> {

        Context context;
        JSONObject js;
        private ProgressDialog aProgressDialog;

        public AsyncArea(Context context, JSONObject js) {
            this.context = context;
            this.js = js;
            aProgressDialog = new ProgressDialog(context);
            // The area list is reset when the task is created, and the reply's entries are later
            // appended to this new list.
            stc_areaArrayList = new ArrayList<>();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            return ServiceHandler.makeServiceCall(UrlUtil.getUrl("FindArea"), ServiceHandler.POST, null, js);
        }

        @Override
        protected void onPostExecute(String s) {

            System.out.println("Area json: " + s);
            if (s != null) {
                try {
                    JSONObject response = new JSONObject(s);
                    // On Success, copies each string in data into stc_areaArrayList and sets a new
                    // adapter on spinArea. That adapter selects its first entry, which starts a
                    // category request.
                    if (response.getString("status").equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            stc_areaArrayList.add(jsonArray.getString(j));
                        }
                        areaAdapter = new ChooseCityAdapter(context, R.layout.choose_city_adapter, stc_areaArrayList);
                        spinArea.setAdapter(areaAdapter);
                    } else {
                        Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An inner (non-static) class, so it can use this activity's dialog, intent field and finish.
     */
    public class AsyncOfferParse extends AsyncTask<JSONObject, Void, String> {
        private ProgressDialog mProgressDialog;
        Context context;
        String js;

        public AsyncOfferParse(Context context, String js) {
            this.context = context;
            this.js = js;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses the activity's dialog, which AsyncSearch has just dismissed, so it is shown
            // again for the parse step.
            oProgressDialog.setMessage("Loading...");
            oProgressDialog.show();
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            // DataParse.parseOffer runs on a worker thread. Its return value, if any, is not used,
            // and this task returns null.
            DataParse.parseOffer(js);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            oProgressDialog.dismiss();
            // This activity finishes before the dashboard starts.
            finish();
            intent = new Intent(SelectCityActivity.this, DashboardActivity.class);
            // CLEAR_TASK with NEW_TASK clears the earlier stack, so a dashboard opened before a
            // Change City search does not stay behind this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

}

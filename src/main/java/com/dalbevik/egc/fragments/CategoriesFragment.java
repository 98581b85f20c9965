/*
 * Lists the shared category names. When one is tapped while online, it posts the saved City and
 * Area together with that category to the "Search" service. On a "Success" status, a second task
 * passes the raw response to DataParse.parseOffer, then refreshes OffersFragment's adapter and
 * moves TabFragment's pager to its first tab. Both tasks share the single progress dialog made in
 * init. init must therefore run before either task starts. The floating button opens WebActivity
 * when there is a connection.
 */
package com.dalbevik.egc.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevik.egc.R;
import com.dalbevik.egc.SelectCityActivity;
import com.dalbevik.egc.WebActivity;
import com.dalbevik.egc.adapters.CategoriesAdapter;
import com.dalbevik.egc.parse.DataParse;
import com.dalbevik.egc.utils.ConnectionDetector;
import com.dalbevik.egc.utils.ServiceHandler;
import com.dalbevik.egc.utils.UrlUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment
{
    View rootView;
    TextView txtNoDataFound;
    ListView listView;
    ArrayList<String> arrayList;
    /**
     * Static so that other code can reach the adapter built in init.
     */
    public static CategoriesAdapter categoriesAdapter;
    private View buyBtn;
    private ProgressDialog oProgressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        init();
        return rootView;
    }

    private void init()
    {
        // The shared field is assigned here, and callSearchService reads City and Area from it, so
        // this must happen before any tap.
        SelectCityActivity.sharedPreferences = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);

        listView = (ListView)rootView.findViewById(R.id.listView_Frag);
        txtNoDataFound = (TextView)rootView.findViewById(R.id.textView_no_data);
        buyBtn = rootView.findViewById(R.id.buttonFab);

        this.oProgressDialog = new ProgressDialog(getActivity());
        // The dialog cannot be cancelled, so it stays until a task dismisses it.
        oProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        oProgressDialog.setMessage("Loading...");
        oProgressDialog.setCancelable(false);

        // The adapter and both click listeners are attached only when the category list is
        // non-empty. Otherwise only the no-data message shows.
        if (SelectCityActivity.stc_categoryArrayList != null && SelectCityActivity.stc_categoryArrayList.size() > 0)
        {
            txtNoDataFound.setVisibility(View.INVISIBLE);
            categoriesAdapter = new CategoriesAdapter(getActivity(), SelectCityActivity.stc_categoryArrayList);
            listView.setAdapter(categoriesAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
                {
                    if (ConnectionDetector.isConnectingToInternet(getActivity()))
                    {
                        // The adapter's item at the tapped position is the category string sent in
                        // the search body.
                        callSearchService(categoriesAdapter.getItem(i));
                    }
                    else
                    {
                        Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            buyBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    buyCards();
                }
            });
        }
        else
        {
            listView.setVisibility(View.INVISIBLE);
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the JSON body given to its constructor. The execute arguments are an empty array.
     */
    private class AsyncSearch extends AsyncTask<JSONObject, Void, String>
    {
        JSONObject js;

        public AsyncSearch(JSONObject js)
        {
            this.js = js;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            oProgressDialog.show();

        }

        @Override
        protected String doInBackground(JSONObject... params) {

            // Runs on a background thread and returns the raw response text, or null, which
            // onPostExecute treats as a failure.
            return ServiceHandler.makeServiceCall(UrlUtil.getUrl("Search"), ServiceHandler.POST, null, this.js);
        }

        @Override
        protected void onPostExecute(String response)
        {
            // The shared offer list is replaced with an empty one before the status is checked. A
            // failed or empty search therefore leaves it empty.
            SelectCityActivity.stc_offerModelArrayList = new ArrayList<>();
            oProgressDialog.dismiss();

            System.out.println("Search json: " + response);
            if (response != null)
            {
                try
                {
                    // Only "Success" starts parsing. "Not Found" shows the no-result message and
                    // any other status or malformed JSON shows try again. The messages use the
                    // dialog's context, since the fragment may be detached by now.
                    String status = new JSONObject(response).getString("status");
                    if (status.equalsIgnoreCase("Success"))
                    {
                        // Parsing runs as a separate task so that onPostExecute returns to the UI
                        // thread at once.
                        new AsyncOfferParse(getActivity(), response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[0]);
                    }
                    else
                    {
                        if (status.equalsIgnoreCase("Not Found"))
                        {
                            Toast.makeText(oProgressDialog.getContext(), R.string.no_result, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(oProgressDialog.getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(oProgressDialog.getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }

            }
            else
            {
                Toast.makeText(oProgressDialog.getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Example: tapping "Food" with nothing saved sends {"City":"","Area":"","Category":"Food"},
     * because missing preference keys fall back to "".
     */
    public void callSearchService(String category)
    {
        JSONObject js = new JSONObject();

        try
        {
            js.put("City", SelectCityActivity.sharedPreferences.getString("City", ""));
            js.put("Area", SelectCityActivity.sharedPreferences.getString("Area", ""));
            js.put("Category", category);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        new AsyncSearch(js).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[0]);
    }

    /**
     * Parses the search response off the UI thread, then updates the offers tab on the UI thread.
     */
    public class AsyncOfferParse extends AsyncTask<JSONObject, Void, String>
    {
        Context context;
        String js;
        private ProgressDialog mProgressDialog;

        public AsyncOfferParse(Context context, String js)
        {
            this.context = context;
            this.js = js;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reopens the same dialog with its message reset, because AsyncSearch dismissed it
            // just before starting this task.
            oProgressDialog.setMessage("Loading...");
            oProgressDialog.show();
        }

        @Override
        protected String doInBackground(JSONObject... params)
        {
            // Parsing returns nothing to this task, so the result passed on is always null.
            DataParse.parseOffer(this.js);
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            oProgressDialog.dismiss();
            // OffersFragment must already have created its adapter, or this throws a
            // NullPointerException.
            OffersFragment.bestOffersAdapter.notifyDataSetChanged();
            // Moves the tab indicator and the pager together to the first tab, which holds the
            // offers.
            TabFragment.tabLayout.setScrollPosition(0, 0.0F, true);
            TabFragment.viewPager.setCurrentItem(0);
        }
    }

    /**
     * Opens the web screen only when a connection is detected. Otherwise it shows a long
     * no-internet toast.
     */
    public void buyCards()
    {
        if (ConnectionDetector.isConnectingToInternet(getActivity()))
        {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            startActivity(intent);
        }
        else
        {
            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
        }
    }
}

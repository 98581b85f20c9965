/*
 * Lists the offers held in SelectCityActivity's static list through a BestOffersAdapter. The
 * adapter is published in a static field for other fragments. A tap passes the row position to
 * DetailsFragment, which reads the same static list at that index.
 */
package com.dalbevik.egc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevik.egc.DashboardActivity;
import com.dalbevik.egc.R;
import com.dalbevik.egc.SelectCityActivity;
import com.dalbevik.egc.adapters.BestOffersAdapter;
import com.dalbevik.egc.utils.FragmentUtil;

/**
 * The offers tab: the offers of the last search; tapping one shows its details.
 */
public class OffersFragment extends Fragment {

    /**
     * Static, so CategoriesFragment can refresh the list after it searches again.
     */
    public static BestOffersAdapter bestOffersAdapter;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        init();
        return rootView;
    }

    private void init() {
        ListView listView = (ListView) rootView.findViewById(R.id.listView_Frag);
        TextView txtNoDataFound = (TextView) rootView.findViewById(R.id.textView_no_data);
        // The layout is shared with other screens, and its floating button has no use on this tab.
        rootView.findViewById(R.id.buttonFab).setVisibility(View.GONE);

        txtNoDataFound.setText(R.string.no_result);
        // While the adapter is empty, the no-result text shows in place of the list.
        listView.setEmptyView(txtNoDataFound);
        // The static field is replaced each time this view is created, so it always refers to the
        // adapter of the latest list.
        bestOffersAdapter = new BestOffersAdapter(getActivity(), SelectCityActivity.stc_offerModelArrayList);
        listView.setAdapter(bestOffersAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row index i becomes the "position" argument that DetailsFragment uses to
                // index the static list.
                DetailsFragment fragment = new DetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("position", i);
                fragment.setArguments(bundle);
                // Replaces the dashboard's container without adding a back-stack entry.
                FragmentUtil.changeFragmentWithoutBackStack(getActivity(), fragment, DashboardActivity.mainContainerId);
            }
        });
    }
}

/*
 * Sets up a two-page ViewPager with a TabLayout. The pager and tabs are kept in static fields so
 * other fragments can switch tabs. Pages are created by a FragmentPagerAdapter on the child
 * fragment manager, and the tabs take their titles from getPageTitle.
 */
package com.dalbevik.egc.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbevik.egc.DashboardActivity;
import com.dalbevik.egc.R;

/**
 * The dashboard's home: an offers tab (0) and a categories tab (1).
 */
public class TabFragment extends Fragment {

    /**
     * Static, so CategoriesFragment can switch back to the offers tab after a search.
     */
    public static TabLayout tabLayout;
    /**
     * Reassigned each time this view is created, so only the latest pager is held.
     */
    public static ViewPager viewPager;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab, container, false);
        init();
        return rootView;
    }

    private void init() {
        initToolbar();
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position other than 0 yields CategoriesFragment, which matches the count
                // of 2 below.
                return position == 0 ? new OffersFragment() : new CategoriesFragment();
            }

            @Override
            public int getCount() {
                // Must stay equal to the number of cases handled in getItem and getPageTitle.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.offers : R.string.categories);
            }
        });
        // Must follow setAdapter, since the tabs are built from the adapter's pages and titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void initToolbar() {
        // Shows the right toolbar icon and hides the left one on the home page.
        DashboardActivity.txtToolbar.setText("Home");
        DashboardActivity.imgToolbarLeft.setVisibility(View.INVISIBLE);
        DashboardActivity.imgToolbarRight.setVisibility(View.VISIBLE);
    }
}

/*
 * Shows the static contact layout and sets DashboardActivity's shared toolbar to "Contact Us",
 * with the left icon hidden and the right icon shown. It copies the "flagFromContactus" argument
 * into a public static field that outlives the fragment.
 */
package com.dalbevik.egc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbevik.egc.DashboardActivity;
import com.dalbevik.egc.R;

public class ContactUsStaticFragment extends Fragment {

    private static final String TAG = "ContactUsStaticFragment";

    private View rootView;

    public static int flagFromContactus = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_contactus_static, container, false);

        // getArguments() must not be null. A missing key yields 0.
        flagFromContactus = getArguments().getInt("flagFromContactus");

        init();

        return rootView;
    }

    private void init() {
        initToolbar();
    }

    private void initToolbar() {

        DashboardActivity.txtToolbar.setText( "Contact Us" );
        DashboardActivity.imgToolbarLeft.setImageResource(R.drawable.ic_back);
        // The back icon is set but kept invisible, while still taking up its space.
        DashboardActivity.imgToolbarLeft.setVisibility(View.INVISIBLE);
        DashboardActivity.imgToolbarRight.setVisibility(View.VISIBLE);
    }

}

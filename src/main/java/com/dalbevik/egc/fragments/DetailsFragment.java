/*
 * Fills the detail layout from one OfferModel. onCreateView inflates rootView before init() runs,
 * because setText looks its views up in rootView. The toolbar is DashboardActivity's static one,
 * so this fragment sets its title and icons each time it is shown.
 */
package com.dalbevik.egc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbevik.egc.DashboardActivity;
import com.dalbevik.egc.R;
import com.dalbevik.egc.SelectCityActivity;
import com.dalbevik.egc.models.OfferModel;

/**
 * One offer of the last search, picked by the "position" argument.
 */
public class DetailsFragment extends Fragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_details, container, false);
        init();
        return rootView;
    }

    private void init() {
        initToolbar();
        // The "position" argument is required, since getArguments() is null without it. It indexes
        // the static offer list, so that list must still hold the search that the row came from.
        OfferModel offer = SelectCityActivity.stc_offerModelArrayList.get(getArguments().getInt("position"));
        setText(R.id.textView_business, offer.getOffer_bussiness_name());
        setText(R.id.textView_tagline, offer.getOffer_tagline());
        setText(R.id.textView_description, offer.getOffer_description());
        // Each line formats an offer value into a string resource with placeholders. Validity
        // takes two values: the start and the end.
        setText(R.id.textView_category, getString(R.string.detail_category, offer.getOffer_category()));
        setText(R.id.textView_offer, getString(R.string.detail_offer, offer.getOffer_given()));
        setText(R.id.textView_cost, getString(R.string.detail_cost, offer.getOffer_prod_cost()));
        setText(R.id.textView_validity, getString(R.string.detail_validity, offer.getOffer_start(), offer.getOffer_end()));
        setText(R.id.textView_place, getString(R.string.detail_place, offer.getOffer_location()));
    }

    /**
     * Only valid after onCreateView has set rootView.
     */
    private void setText(int id, String text) {
        ((TextView) rootView.findViewById(id)).setText(text);
    }

    private void initToolbar() {
        // Hides the left icon and shows the right one for this page.
        DashboardActivity.txtToolbar.setText("Offer Details");
        DashboardActivity.imgToolbarLeft.setVisibility(View.INVISIBLE);
        DashboardActivity.imgToolbarRight.setVisibility(View.VISIBLE);
    }
}

package com.dalbevik.egc.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dalbevik.egc.R;

import java.util.ArrayList;

/**
 * The category names of the dashboard's categories tab, one per row.
 */
public class CategoriesAdapter extends ArrayAdapter<String> {
    public CategoriesAdapter(Context context, ArrayList<String> categories) {
        // ArrayAdapter needs this layout's root to be a TextView, which the city row is.
        super(context, R.layout.choose_city_adapter, categories);
    }
}

package com.dalbevik.egc.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.dalbevik.egc.ChooseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Names in a one-TextView row: the city list of ChooseActivity and the area and category spinners
 * of SelectCityActivity. The filter keeps the names that contain the typed text.
 */
public class ChooseCityAdapter extends ArrayAdapter<String> {
    private final ArrayList<String> allNames;

    public ChooseCityAdapter(Context context, int layout, ArrayList<String> names) {
        // The adapter shows a copy, so clear() and addAll() below never empty allNames. Every
        // filter pass searches allNames in full.
        super(context, layout, new ArrayList<>(names));
        allNames = names;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Null or blank input becomes "", which every name contains, so the full list
                // comes back. "  GO " becomes "go" and keeps "Goa".
                String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                ArrayList<String> matches = new ArrayList<>();
                for (String name : allNames) {
                    if (name.toLowerCase(Locale.ROOT).contains(typed)) {
                        matches.add(name);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Notifying is off during clear() and addAll(), so the list redraws once.
                // notifyDataSetChanged() turns notifying back on.
                setNotifyOnChange(false);
                clear();
                addAll((List<String>) results.values);
                notifyDataSetChanged();
                // The no-city text of the city list shows while nothing matches.
                ChooseActivity.txtNoCityFound.setVisibility(results.count == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        };
    }
}

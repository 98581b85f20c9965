/*
 * Turns a JSON response text into offer models and appends them to the shared static list held by
 * SelectCityActivity. parseOffer reads the array under "data" and builds one OfferModel per
 * element from twenty string fields. The list is never cleared here, so calling parseOffer twice
 * without clearing it elsewhere keeps the offers from both calls.
 */
package com.dalbevik.egc.parse;

import android.util.Log;

import com.dalbevik.egc.SelectCityActivity;
import com.dalbevik.egc.models.OfferModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParse {
    private static final String TAG = "DataParse";

    public static void parseOffer(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            // Logs how many offer entries the response holds before any are built.
            Log.d(TAG, String.valueOf(jsonArray.length()));
            for (int x = 0; x < jsonArray.length(); x++) {
                // Arguments are passed by position, so their order must match OfferModel's
                // constructor parameters. getString throws JSONException if any key is missing
                // from an element.
                OfferModel offerModel = new OfferModel(
                        jsonArray.getJSONObject(x).getString("offer_id"),
                        jsonArray.getJSONObject(x).getString("business_name"),
                        jsonArray.getJSONObject(x).getString("offer_tagline"),
                        jsonArray.getJSONObject(x).getString("offer_description"),
                        jsonArray.getJSONObject(x).getString("business_logo"),

                        jsonArray.getJSONObject(x).getString("prod_cost"),
                        jsonArray.getJSONObject(x).getString("offer_given"),
                        jsonArray.getJSONObject(x).getString("offer_start"),
                        jsonArray.getJSONObject(x).getString("offer_end"),
                        jsonArray.getJSONObject(x).getString("offer_state"),

                        jsonArray.getJSONObject(x).getString("offer_city"),
                        jsonArray.getJSONObject(x).getString("offer_zip_code"),
                        jsonArray.getJSONObject(x).getString("offer_area"),
                        jsonArray.getJSONObject(x).getString("offer_category"),
                        jsonArray.getJSONObject(x).getString("vendor_id"),

                        jsonArray.getJSONObject(x).getString("offer_approve"),
                        jsonArray.getJSONObject(x).getString("offer_expired"),
                        jsonArray.getJSONObject(x).getString("flag"),
                        jsonArray.getJSONObject(x).getString("offer_location"),
                        jsonArray.getJSONObject(x).getString("google_map_location")
                );
                // Each model is added as soon as it is built, so earlier entries stay in the list
                // even if a later element fails.
                SelectCityActivity.stc_offerModelArrayList.add(offerModel);
            }
        } catch (JSONException e) {
            // Any JSONException, from the top-level text or from one element, ends the loop and is
            // only printed, so the caller gets no failure signal.
            e.printStackTrace();
        }
    }
}

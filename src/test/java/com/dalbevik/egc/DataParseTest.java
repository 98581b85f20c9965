/*
 * Feeds DataParse.parseOffer a Success reply holding three offers, the second of which lacks
 * offer_category. It checks that only the first offer reaches
 * SelectCityActivity.stc_offerModelArrayList, so parsing stops at the broken entry instead of
 * skipping it and keeping the third.
 */
package com.dalbevik.egc;

import static org.junit.Assert.assertEquals;

import com.dalbevik.egc.parse.DataParse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

public class DataParseTest extends AppTestSupport {

    /**
     * Each field holds its own key as its value, so a getter that returns "offer_category" proves
     * it read that key. Only business_name holds the given name.
     */
    private static JSONObject offer(String name) throws Exception {
        JSONObject offer = new JSONObject();
        for (String key : new String[]{"offer_id", "offer_tagline", "offer_description", "business_logo", "prod_cost",
                "offer_given", "offer_start", "offer_end", "offer_state", "offer_city", "offer_zip_code", "offer_area",
                "offer_category", "vendor_id", "offer_approve", "offer_expired", "flag", "offer_location",
                "google_map_location"}) {
            offer.put(key, key);
        }
        return offer.put("business_name", name);
    }

    @Test
    public void keepsTheOffersBeforeABrokenOneAndStopsThere() throws Exception {
        JSONArray data = new JSONArray().put(offer("First")).put(offer("Broken")).put(offer("Third"));
        data.getJSONObject(1).remove("offer_category");
        // The target list is static, so it is replaced before parsing to keep offers from other
        // tests out of the count.
        SelectCityActivity.stc_offerModelArrayList = new ArrayList<>();
        DataParse.parseOffer(new JSONObject().put("status", "Success").put("data", data).toString());
        assertEquals(1, SelectCityActivity.stc_offerModelArrayList.size());
        assertEquals("First", SelectCityActivity.stc_offerModelArrayList.get(0).getOffer_bussiness_name());
        assertEquals("offer_category", SelectCityActivity.stc_offerModelArrayList.get(0).getOffer_category());
    }
}

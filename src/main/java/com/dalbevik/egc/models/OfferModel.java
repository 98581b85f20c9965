/*
 * Holds one offer as twenty String fields, set only by the constructor and never changed after.
 * Only ten fields have getters, namely the ones DetailsFragment shows plus the logo and the end
 * date. The other fields are stored but never read in this class.
 */
package com.dalbevik.egc.models;

/**
 * One offer of the "Search" reply, filled by DataParse in the reply's key order.
 */
public class OfferModel {
    private String offer_id, offer_bussiness_name, offer_tagline, offer_description, offer_business_logo;
    private String offer_prod_cost, offer_given, offer_start, offer_end, offer_state;
    private String offer_city, offer_zip_code, offer_area, offer_category, offer_vendor_id;
    private String offer_approve, offer_expired, offer_flag, offer_location, offer_google_map_location;

    /**
     * All twenty parameters are Strings, so a swapped pair still compiles and silently misplaces
     * values. Callers must pass them in exactly this order.
     */
    public OfferModel(String offer_id, String offer_bussiness_name, String offer_tagline, String offer_description,
                      String offer_business_logo, String offer_prod_cost, String offer_given, String offer_start,
                      String offer_end, String offer_state, String offer_city, String offer_zip_code,
                      String offer_area, String offer_category, String offer_vendor_id, String offer_approve,
                      String offer_expired, String offer_flag, String offer_location,
                      String offer_google_map_location) {
        this.offer_id = offer_id;
        this.offer_bussiness_name = offer_bussiness_name;
        this.offer_tagline = offer_tagline;
        this.offer_description = offer_description;
        this.offer_business_logo = offer_business_logo;
        this.offer_prod_cost = offer_prod_cost;
        this.offer_given = offer_given;
        // Start and end are shown together by DetailsFragment as the offer's validity.
        this.offer_start = offer_start;
        this.offer_end = offer_end;
        this.offer_state = offer_state;
        this.offer_city = offer_city;
        this.offer_zip_code = offer_zip_code;
        this.offer_area = offer_area;
        this.offer_category = offer_category;
        this.offer_vendor_id = offer_vendor_id;
        this.offer_approve = offer_approve;
        this.offer_expired = offer_expired;
        this.offer_flag = offer_flag;
        this.offer_location = offer_location;
        this.offer_google_map_location = offer_google_map_location;
    }

    public String getOffer_bussiness_name() {
        return offer_bussiness_name;
    }

    public String getOffer_tagline() {
        return offer_tagline;
    }

    public String getOffer_description() {
        return offer_description;
    }

    public String getOffer_business_logo() {
        return offer_business_logo;
    }

    /**
     * The cost is kept as text and shown without being parsed.
     */
    public String getOffer_prod_cost() {
        return offer_prod_cost;
    }

    public String getOffer_given() {
        return offer_given;
    }

    public String getOffer_start() {
        return offer_start;
    }

    public String getOffer_end() {
        return offer_end;
    }

    /**
     * Shown on the details page through the detail_category string.
     */
    public String getOffer_category() {
        return offer_category;
    }

    public String getOffer_location() {
        return offer_location;
    }
}

package com.dalbevik.egc.utils;

import android.util.Log;

public class UrlUtil {
    public static final String TAG = "UrlUtil";
    public static final String BASE_URL = System.getProperty("egc.base_url", "https://offers-service.example/utilityservices/");
    public static final String IMAGE_URL = System.getProperty("egc.image_url", "http://vendor-portal.example/vendor/images/");
    public static final String CITY_URL = "City";
    public static final String LOGIN_URL = "Login";
    public static final String REGISTER_URL = "User";
    public static final String CATEGORY_URL = "FindCategory";
    public static final String AREA_URL = "FindArea";
    public static final String SEARCH_URL = "Search";
    public static final String FORGOT_PASSWORD_URL = "Forgot";

    /**
     * Returns BASE_URL, which ends with a "/", and then the given path name, such as CITY_URL, and
     * logs the result.
     */
    public static String getUrl(String url) {
        Log.d(TAG, BASE_URL + url);
        return BASE_URL + url;
    }
}

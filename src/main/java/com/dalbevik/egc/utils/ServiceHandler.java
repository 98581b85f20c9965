package com.dalbevik.egc.utils;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls to the offers web service; callers run them off the main thread.
 */
public class ServiceHandler {
    private static final String TAG = "ServiceHandler";
    public static final int GET = 1;
    public static final int POST = 2;

    public static String makeServiceCall(String url, int method, Map<String, String> params) {
        return makeServiceCall(url, method, params, null);
    }

    /**
     * GET (1) or POST (2) to url, with params added to the query and json, when given, posted as
     * the body. Returns the reply body, or null when the call fails or the service answers with
     * an error status.
     */
    public static String makeServiceCall(String url, int method, Map<String, String> params, JSONObject json) {
        HttpURLConnection connection = null;
        try {
            if (params != null) {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // The first pair starts with "?" and the rest with "&"; {city=Navi Mumbai}
                    // adds "?city=Navi+Mumbai". Keys and values must be non-null.
                    query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                url += query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each wait up to 15 s, so one call can block for about 30 s.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any method other than POST goes out as a GET.
            if (method == POST) {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                // A null json posts an empty body.
                out.write((json == null ? "" : json.toString()).getBytes("UTF-8"));
                out.close();
            }
            // This throws IOException for an error status, which ends as null below.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Call to " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Stand-in for the offers web service and the vendors' logo folder, neither of which can be had
 * here: a small HTTP server on 127.0.0.1 that answers the app's services from the offers and users
 * in stubs/data/service.json and serves the PNG files in stubs/logos.
 */
package com.dalbevik.egc.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.LinkedHashSet;
import java.util.Set;

public class OffersStub {
    private static HttpServer server;

    private final JSONArray offers;
    private final JSONArray users;

    private OffersStub(JSONObject data) throws JSONException {
        offers = data.getJSONArray("offers");
        users = data.getJSONArray("users");
    }

    /**
     * Starts the stand-in at the addresses of the egc.base_url and egc.image_url properties, once
     * per JVM: a copy of this class in another Robolectric sandbox finds the port taken and leaves
     * the running one be.
     */
    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        URL base = new URL(System.getProperty("egc.base_url"));
        URL images = new URL(System.getProperty("egc.image_url"));
        OffersStub stub = new OffersStub(new JSONObject(Files.readString(new File("stubs/data/service.json").toPath())));
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext(base.getPath(), stub::answerService);
        server.createContext(images.getPath(), exchange -> {
            String name = exchange.getRequestURI().getPath().substring(images.getPath().length());
            File logo = new File("stubs/logos", name);
            if (name.contains("/") || !logo.isFile()) {
                reply(exchange, 404, "text/plain", "Not found");
            } else {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                byte[] png = Files.readAllBytes(logo.toPath());
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * Stops the stand-in, so that the app's calls fail until start() runs again.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void answerService(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String service = path.substring(path.lastIndexOf('/') + 1);
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            JSONObject answer;
            switch (service) {
                case "City":
                    answer = success(distinct("offer_city", new JSONObject()));
                    break;
                case "FindArea":
                    answer = success(distinct("offer_area", request));
                    break;
                case "FindCategory":
                    answer = success(distinct("offer_category", request));
                    break;
                case "Search":
                    answer = search(request);
                    break;
                case "User":
                    answer = register(request);
                    break;
                case "Login":
                    answer = login(request);
                    break;
                default:
                    reply(exchange, 404, "text/plain", "No service " + service);
                    return;
            }
            reply(exchange, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            reply(exchange, 400, "text/plain", e.getMessage());
        }
    }

    /**
     * The offers whose City, Area and Category match those of the request that it gives.
     */
    private JSONArray matching(JSONObject request) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.getJSONObject(i);
            if (offer.getString("offer_city").equals(request.optString("City", offer.getString("offer_city")))
                    && offer.getString("offer_area").equals(request.optString("Area", offer.getString("offer_area")))
                    && offer.getString("offer_category").equals(request.optString("Category", offer.getString("offer_category")))) {
                found.put(offer);
            }
        }
        return found;
    }

    private JSONArray distinct(String key, JSONObject request) throws JSONException {
        JSONArray found = matching(request);
        Set<String> values = new LinkedHashSet<>();
        for (int i = 0; i < found.length(); i++) {
            values.add(found.getJSONObject(i).getString(key));
        }
        return new JSONArray(values);
    }

    private JSONObject search(JSONObject request) throws JSONException {
        JSONArray found = matching(request);
        return found.length() == 0 ? answer("Not Found", "No offers found.") : success(found);
    }

    private synchronized JSONObject register(JSONObject request) throws JSONException {
        String email = request.getString("Email");
        if (user(email) != null) {
            return answer("Failed", "This email id is already registered.");
        }
        SecureRandom random = new SecureRandom();
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        users.put(new JSONObject(request.toString()).put("Password", password.toString()));
        // No mail server exists here, so the password that would be mailed is printed.
        System.out.println("Password for " + email + ": " + password);
        return answer("Success", "Password is sent to " + email + ".");
    }

    private synchronized JSONObject login(JSONObject request) throws JSONException {
        JSONObject user = user(request.getString("Email"));
        if (user == null || !user.getString("Password").equals(request.getString("Password"))) {
            return answer("Failed", "Invalid email id or password.");
        }
        return answer("Success", "Welcome " + user.optString("FirstName") + ".");
    }

    private JSONObject user(String email) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("Email").equalsIgnoreCase(email)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject success(JSONArray data) throws JSONException {
        return new JSONObject().put("status", "Success").put("data", data);
    }

    private static JSONObject answer(String status, String data) throws JSONException {
        return new JSONObject().put("status", status).put("data", data);
    }

    private static void reply(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}

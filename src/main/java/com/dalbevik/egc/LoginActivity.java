/*
 * Signs a user in. login() checks the e-mail and password fields, then posts them as a JSON body
 * through AsyncLogin, whose onPostExecute reads the reply's status. init() must run first, in
 * onCreate, because login() and the task use the fields, the preference store and the progress
 * dialog that it sets up. The dialog is shown in onPreExecute and dismissed before the reply is
 * read, so it closes on every outcome. register() leaves for the registration screen instead.
 */
package com.dalbevik.egc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevik.egc.utils.ConnectionDetector;
import com.dalbevik.egc.utils.ServiceHandler;
import com.dalbevik.egc.utils.UrlUtil;
import com.dalbevik.egc.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * E-mail and password login. A "Success" reply stores "is_logged" in login_pref, which
 * SplashActivity reads, and opens city selection; any other reply keeps the form.
 */
public class LoginActivity extends Activity {
    Intent intent;
    private EditText edtEmail, edtPassword;

    ImageView imgToolbarRight, imgToolbarLeft;
    TextView txtToolbar;

    private ProgressDialog oProgressDialog;
    private SharedPreferences preferencesLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set on the window before the layout is inflated below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();
    }

    private void init() {
        initToolbar();
        // Kept in a field so onPostExecute can write the login flag without looking the store up
        // again.
        preferencesLogin = getApplicationContext().getSharedPreferences("login_pref", MODE_PRIVATE);

        // Not cancelable, so the user cannot dismiss the spinner and tap login again while a call
        // is running.
        oProgressDialog = new ProgressDialog(this);
        oProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        oProgressDialog.setMessage("Loading...");
        oProgressDialog.setCancelable(false);

        edtEmail = (EditText) findViewById(R.id.editText_email);
        edtPassword = (EditText) findViewById(R.id.editText_password);
    }

    private void initToolbar() {
        imgToolbarRight = (ImageView) findViewById(R.id.imageView_toolbar_right);
        imgToolbarLeft = (ImageView) findViewById(R.id.imageView_toolbar_left);

        txtToolbar = (TextView) findViewById(R.id.textView_toolbar_header);
        txtToolbar.setText("Login");

        imgToolbarLeft.setVisibility(View.INVISIBLE);
        imgToolbarRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Checks the fields in screen order and stops at the first failure, as registration does.
     */
    public void login(View view) {
        // This checks the raw length, so an e-mail of three spaces passes here. It then trims to
        // "" and fails the next check, which gives "Please enter valid email id.".
        if (edtEmail.getText().length() > 0) {
            if (Util.isValidEmail(edtEmail.getText().toString().trim())) {
                // The password is neither trimmed nor checked beyond being non-empty, and it is
                // sent exactly as typed.
                if (edtPassword.getText().length() > 0) {
                    // When offline, only a toast is shown and no task starts.
                    if (ConnectionDetector.isConnectingToInternet(this)) {
                        JSONObject js = new JSONObject();
                        try {
                            js.put("Email", edtEmail.getText().toString().trim());
                            js.put("Password", edtPassword.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The empty varargs array is unused, because the body comes from the
                        // constructor field. The thread pool lets this call run alongside other
                        // running tasks.
                        new AsyncLogin(js).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{});
                    } else {
                        Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showError(edtPassword, "Please enter password.");
                }
            } else {
                showError(edtEmail, "Please enter valid email id.");
            }
        } else {
            showError(edtEmail, "Please enter email id.");
        }
    }

    /**
     * finish() drops this screen, so back from registration does not return here.
     */
    public void register(View view) {
        intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shakes the field, moves focus to it and shows the message as the field's error.
     */
    public void showError(EditText edit, String message) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        edit.startAnimation(shake);
        edit.requestFocus();
        edit.setError(message);
    }

    private class AsyncLogin extends AsyncTask<JSONObject, Void, String> {

        JSONObject js;

        public AsyncLogin(JSONObject js) {
            this.js = js;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            oProgressDialog.show();
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            // Null params adds no query string, and js is posted as the body. A failed call or an
            // error status gives null.
            return ServiceHandler.makeServiceCall(UrlUtil.getUrl(UrlUtil.LOGIN_URL), ServiceHandler.POST, null, js);
        }

        @Override
        protected void onPostExecute(String s) {
            oProgressDialog.dismiss();
            // A null reply means the call failed, so only the try-again toast is shown.
            if (s != null) {
                try {
                    JSONObject response = new JSONObject(s);
                    // The status is compared without regard to case. A reply without "status" or
                    // "data" throws JSONException, which the catch below only logs.
                    if (response.getString("status").equalsIgnoreCase("Success")) {
                        // commit() writes at once, before the next screen starts, so the flag is
                        // already stored when the app next checks it.
                        preferencesLogin.edit().putString("is_logged", "1").commit();
                        intent = new Intent(LoginActivity.this, SelectCityActivity.class);
                        // A "from" of 1 makes back on SelectCityActivity return to LoginActivity,
                        // as CitySelectionTest checks.
                        intent.putExtra("from", 1);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other status shows the reply's "data" text and leaves the form
                        // filled in.
                        Toast.makeText(LoginActivity.this, response.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

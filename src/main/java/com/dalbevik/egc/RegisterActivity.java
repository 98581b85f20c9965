/*
 * Collects a new user's registration details, checks them field by field and posts them as JSON to
 * the "User" service, then returns to LoginActivity on success. submit runs the checks in a fixed
 * order, and only when every check passes and a connection is present does it call
 * callRegisterService. That method reads the views into a JSONObject and starts AsyncRegister on
 * the thread pool. The checked nationality sets both the mobile length limit while typing and the
 * JSON key the number is sent under. The shared ProgressDialog is shown in onPreExecute and
 * dismissed in onPostExecute, and each way out of the screen opens LoginActivity and finishes this
 * one.
 */
package com.dalbevik.egc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevik.egc.utils.ConnectionDetector;
import com.dalbevik.egc.utils.ServiceHandler;
import com.dalbevik.egc.utils.UrlUtil;
import com.dalbevik.egc.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
    Intent intent;
    private EditText edtFname, edtLname, edtEmail, edtCity, edtMobile;
    private RadioGroup radioGroupGender, radioGroupNationality;
    /**
     * Current length cap for the mobile field. It starts at 10 to match the filter set in init and
     * becomes 15 whenever a nationality other than "Indian" is checked.
     */
    int maxLengthMobile = 10;

    ImageView imgToolbarRight, imgToolbarLeft;
    TextView txtToolbar;

    private ProgressDialog oProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The full-screen flag is set before super.onCreate and setContentView, so the window is
        // created without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        init();
    }

    /**
     * Binds the views and the progress dialog. It must run after setContentView because every
     * findViewById here looks up views in activity_register.
     */
    private void init() {
        initToolbar();

        oProgressDialog = new ProgressDialog(this);
        oProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        oProgressDialog.setMessage("Loading...");
        // Not cancelable, so the user cannot dismiss the spinner while the request runs; it is
        // closed only in AsyncRegister.onPostExecute.
        oProgressDialog.setCancelable(false);

        edtFname = (EditText) findViewById(R.id.editText_firstName);
        edtLname = (EditText) findViewById(R.id.editText_lastName);
        edtEmail = (EditText) findViewById(R.id.editText_email);
        edtCity = (EditText) findViewById(R.id.editText_city);
        edtMobile = (EditText) findViewById(R.id.editText_mobile);

        // The filter is applied up front because the listener below fires only once a nationality
        // is checked, so until then the field is limited to 10 characters.
        edtMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthMobile)});
        radioGroupNationality = (RadioGroup) findViewById(R.id.radioGroupNationality);
        radioGroupGender = (RadioGroup) findViewById(R.id.radioGroupGender);

        // Indian numbers allow 10 digits, foreign ones up to 15
        radioGroupNationality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                // Matches on the button's visible label, trimmed and case-insensitive, so the test
                // follows the layout text rather than the button id.
                if (rb.getText().toString().trim().equalsIgnoreCase("Indian")) {
                    // The field is cleared before the new filter is set, because a LengthFilter
                    // only limits new input. Without the clear, a 15-digit number typed under
                    // another nationality would stay in place after switching to Indian.
                    edtMobile.setText("");
                    maxLengthMobile = 10;
                    edtMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthMobile)});
                } else {
                    edtMobile.setText("");
                    maxLengthMobile = 15;
                    edtMobile.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLengthMobile)});

                }
            }
        });
    }


    private void initToolbar() {
        imgToolbarRight = (ImageView) findViewById(R.id.imageView_toolbar_right);
        imgToolbarLeft = (ImageView) findViewById(R.id.imageView_toolbar_left);

        txtToolbar = (TextView) findViewById(R.id.textView_toolbar_header);
        txtToolbar.setText("Registration");

        imgToolbarLeft.setVisibility(View.VISIBLE);
    }

    /**
     * Called only from submit after both radio groups have a checked button, so both findViewById
     * lookups here find a button. Each text field is trimmed before it goes into the JSON. A
     * JSONException is only logged, and the request is then sent with whatever keys were added
     * before it.
     */
    private void callRegisterService() {
        int selected = radioGroupGender.getCheckedRadioButtonId();
        RadioButton rb = (RadioButton) findViewById(selected);
        RadioButton rbNationality = (RadioButton) findViewById(radioGroupNationality.getCheckedRadioButtonId());
        JSONObject js = new JSONObject();
        try {
            js.put("FirstName", edtFname.getText().toString().trim());
            js.put("LastName", edtLname.getText().toString().trim());
            js.put("Email", edtEmail.getText().toString().trim());
            js.put("Gender", rb.getText().toString().trim());
            js.put("City", edtCity.getText().toString().trim());
            // Uses the same label test as the listener. The number goes under MobileIndian for
            // "Indian" and under MobileForeigner for any other nationality, never under both.
            if (rbNationality.getText().toString().trim().equalsIgnoreCase("Indian")) {
                js.put("MobileIndian", edtMobile.getText().toString().trim());
            } else {
                js.put("MobileForeigner", edtMobile.getText().toString().trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs on the shared thread pool rather than the default serial executor. The empty
        // varargs array is enough because doInBackground reads the JSON from the field set in the
        // constructor.
        new AsyncRegister(js).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new JSONObject[]{});
    }

    /**
     * Checks in this order: first name, last name, email present, email format, gender, city,
     * nationality, mobile. It stops at the first failure, so one message shows per tap. Text
     * fields get a shake and an inline error through showError, while radio groups get a Toast.
     * Length checks use the untrimmed text. Example: valid names and email but no gender checked
     * shows msg_select_gender and skips the city, nationality and mobile checks.
     */
    public void submit(View view) {

        if (edtFname.getText().length() > 0) {
            if (edtLname.getText().length() > 0) {
                if (edtEmail.getText().length() > 0) {
                    if (Util.isValidEmail(edtEmail.getText().toString().trim())) {
                        // getCheckedRadioButtonId returns -1 when no button in the group is
                        // checked.
                        if (radioGroupGender.getCheckedRadioButtonId() != -1) {
                            if (edtCity.getText().length() > 0) {
                                if (radioGroupNationality.getCheckedRadioButtonId() != -1) {

                                    if (edtMobile.getText().length() > 0) {
                                        if (ConnectionDetector.isConnectingToInternet(this)) {
                                            callRegisterService();
                                        } else {
                                            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        showError(edtMobile, "Please enter mobile number.");
                                    }
                                } else {
                                    Toast.makeText(this, getString(R.string.msg_select_nationality), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                showError(edtCity, "Please enter city.");
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.msg_select_gender), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showError(edtEmail, "Please enter valid email id.");
                    }
                } else {
                    showError(edtEmail, "Please enter email id.");
                }
            } else {
                showError(edtLname, "Please enter last name.");
            }
        } else {
            showError(edtFname, "Please enter first name.");
        }
    }

    /**
     * Plays the shake animation, moves focus to the field and then sets its error text, so the
     * error popup appears on the field that now has focus.
     */
    public void showError(EditText edit, String message) {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        edit.startAnimation(shake);
        edit.requestFocus();
        edit.setError(message);
    }

    @Override
    public void onBackPressed() {
        // onBackPressed, back and login all do the same thing: start LoginActivity and finish this
        // screen, so registration is not kept on the back stack.
        intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void back(View view) {
        intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void login(View view) {
        intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Holds the request body passed to the constructor. The execute arguments are empty and not
     * read.
     */
    private class AsyncRegister extends AsyncTask<JSONObject, Void, String> {

        JSONObject js;

        public AsyncRegister(JSONObject js) {
            this.js = js;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            oProgressDialog.show();
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            // Runs off the UI thread. It posts the body to the URL UrlUtil builds for "User" and
            // returns the raw reply; a null reply is handled in onPostExecute as a failed request.
            return ServiceHandler.makeServiceCall(UrlUtil.getUrl("User"), ServiceHandler.POST, null, js);
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissed first, so every outcome below, including a parse error, leaves the dialog
            // closed.
            oProgressDialog.dismiss();
            System.out.println("Register json: " + s);
            if (s != null) {
                try {
                    JSONObject response = new JSONObject(s);
                    // Expects a JSON object with a status field. "Success" in any letter case
                    // finishes this screen and opens login; any other status shows the server's
                    // data field as the message. A missing key throws JSONException, which is only
                    // logged, so no Toast appears in that case.
                    if (response.getString("status").equalsIgnoreCase("Success")) {
                        Toast.makeText(RegisterActivity.this, "Registration Successful.\nPassword is sent to your email id.", Toast.LENGTH_SHORT).show();
                        finish();
                        intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(RegisterActivity.this, response.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply from the service call gets the generic try_again message.
                Toast.makeText(RegisterActivity.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Shows the splash layout for SPLASH_TIME_OUT milliseconds, then finishes and opens
 * SelectCityActivity when login_pref's is_logged is anything other than "0", or LoginActivity
 * otherwise. The delayed Runnable is posted on a handler created with this activity, and onDestroy
 * removes it.
 */
package com.dalbevik.egc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class SplashActivity extends Activity {

    private SharedPreferences preferencesLogin;
    // Set Splash screen time duration
    private static int SPLASH_TIME_OUT = 3000;
private Intent i;
    /**
     * Created on the main thread along with the activity, so the posted Runnable runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        init();
        handler.postDelayed(new Runnable() {
         @Override
            public void run() {
                // A missing is_logged key defaults to "0", so a first launch goes to
                // LoginActivity.
                if (!preferencesLogin.getString("is_logged", "0").equals("0")) {
                    i = new Intent(SplashActivity.this, SelectCityActivity.class);
                    startActivity(i);
                    finish();
                } else {
                    i = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(i);
               finish();
                }
                finish();
            }
        }, SPLASH_TIME_OUT);
           }

    private void init() {
        preferencesLogin = getApplicationContext().getSharedPreferences("login_pref", MODE_PRIVATE);
  }

    @Override
    protected void onDestroy() {
        // Leaving the splash screen early cancels the pending start of the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

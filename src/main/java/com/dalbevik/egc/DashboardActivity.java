/*
 * Hosts the main screen: a fragment container that starts with TabFragment, a toolbar whose right
 * icon opens a right-side ResideMenu, and menu items that swap fragments, open city selection,
 * open the store page or log out. The toolbar views, the menu and the container id are kept in
 * public static fields, filled in by init and setUpMenu. Every touch is routed through resideMenu,
 * so setUpMenu must run before any input arrives. Back closes an open menu first; otherwise it
 * maps the current fragment's class to a target, sending most secondary screens to TabFragment and
 * leaving for SelectCityActivity from TabFragment itself.
 */
package com.dalbevik.egc;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbevik.egc.customviews.residemenu.ResideMenu;
import com.dalbevik.egc.customviews.residemenu.ResideMenuItem;
import com.dalbevik.egc.fragments.AboutUsFragment;
import com.dalbevik.egc.fragments.ContactUsFragment;
import com.dalbevik.egc.fragments.ContactUsStaticFragment;
import com.dalbevik.egc.fragments.DetailsFragment;
import com.dalbevik.egc.fragments.FeedbackFragment;
import com.dalbevik.egc.fragments.TabFragment;
import com.dalbevik.egc.utils.FragmentUtil;

public class DashboardActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = DashboardActivity.class.getSimpleName();
    public static ResideMenu resideMenu;
    public static int mainContainerId;
    public static ImageView imgToolbarLeft, imgToolbarRight;
    public static TextView txtToolbar;
    FragmentManager manager;
    RelativeLayout mainFragmentContainer;
    private Intent intent;
    private ResideMenuItem itemHome,
            itemChangeCity,
            itemChangePass,
            itemAboutUs,
            itemRateUs,
            itemContactUs,
            itemLogout;
    private ProgressDialog oProgressDialog;

    private SharedPreferences preferencesLogin, preferencesUser;
    private SharedPreferences.Editor editorLogin;
    private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
        @Override
        public void openMenu() {
        }

        @Override
        public void closeMenu() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // init runs before setUpMenu; the toolbar click listener reads resideMenu only when
        // tapped, so it is already built by then.
        init();
        setUpMenu();
    }

    private void init() {
        initToolbar();
        preferencesLogin = getApplicationContext().getSharedPreferences("login_pref", MODE_PRIVATE);
        preferencesUser = getApplicationContext().getSharedPreferences("user_pref", MODE_PRIVATE);
        editorLogin = preferencesLogin.edit();

        oProgressDialog = new ProgressDialog(this);
        oProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        oProgressDialog.setMessage("Loading...");
        oProgressDialog.setCancelable(false);

        mainFragmentContainer = (RelativeLayout) findViewById(R.id.fragmentContainer);
        // The container's view id is published statically; every fragment swap in this class
        // targets it.
        mainContainerId = mainFragmentContainer.getId();
        loadFirstFragment();
        imgToolbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu opens only when closed, so repeated taps do not restart the opening.
                if (!resideMenu.isOpened()) {
                    resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
                }
            }
        });
    }


    private void initToolbar() {
        imgToolbarRight = (ImageView) findViewById(R.id.imageView_toolbar_right);
        imgToolbarLeft = (ImageView) findViewById(R.id.imageView_toolbar_left);
        txtToolbar = (TextView) findViewById(R.id.textView_toolbar_header);

        imgToolbarLeft.setVisibility(View.INVISIBLE);
        imgToolbarRight.setVisibility(View.VISIBLE);
    }

    private void setUpMenu() {

        // attach to current activity;
        resideMenu = new ResideMenu(this);
        resideMenu.setUse3D(true);
        resideMenu.setBackground(R.color.colorBackgroundBlack);
        resideMenu.attachToActivity(this);
        resideMenu.setMenuListener(menuListener);
        resideMenu.setScaleValue(0.6f);

        // create menu items;
        itemHome = new ResideMenuItem(this, android.R.color.transparent, "Home");
        itemChangeCity = new ResideMenuItem(this, android.R.color.transparent, "Change City");
        itemAboutUs = new ResideMenuItem(this, android.R.color.transparent, "About Us");
        itemRateUs = new ResideMenuItem(this, android.R.color.transparent, "Rate Us");
        itemContactUs = new ResideMenuItem(this, android.R.color.transparent, "Contact Us");
        itemLogout = new ResideMenuItem(this, android.R.color.transparent, "Logout");

        itemHome.setOnClickListener(this);
        itemChangeCity.setOnClickListener(this);
        itemAboutUs.setOnClickListener(this);
        itemRateUs.setOnClickListener(this);
        itemContactUs.setOnClickListener(this);
        itemLogout.setOnClickListener(this);

        resideMenu.addMenuItem(itemHome, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(itemChangeCity, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(itemAboutUs, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(itemRateUs, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(itemContactUs, ResideMenu.DIRECTION_RIGHT);

        resideMenu.addMenuItem(itemLogout, ResideMenu.DIRECTION_RIGHT);

        // With swiping turned off in both directions, the toolbar's right icon is the control in
        // this class that opens the menu; items are added on the right side only.
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);


    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Each touch goes to the menu first and the activity's own super.dispatchTouchEvent is not
        // called here, so the menu decides how events reach the views beneath it.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        if (view == itemHome) {
            manager = getSupportFragmentManager();
            Fragment currentFragment = manager.findFragmentById(mainContainerId);
            // The class name of the fragment currently in the container is compared, so choosing
            // Home while TabFragment is already showing does not recreate it.
            String name = currentFragment.getClass().getName();

            if (!name.equals(TabFragment.class.getName())) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(mainContainerId, new TabFragment()).commit();
            }

        } else if (view == itemChangeCity) {
            // The extra "from" is set to 2 and this activity is not finished, unlike the back path
            // from TabFragment, which starts SelectCityActivity with no extra and finishes.
            intent = new Intent(DashboardActivity.this, SelectCityActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("from", 2);
            startActivity(intent);
        } else if (view == itemAboutUs) {

            FragmentUtil.changeFragmentWithoutBackStack(this, new AboutUsFragment(), mainContainerId);
        } else if (view == itemRateUs) {

            callRateUs();
        } else if (view == itemContactUs) {
            ContactUsStaticFragment fragment = new ContactUsStaticFragment();
            Bundle bundle = new Bundle();
            // The bundle carries 0; onBackPressed reads the static
            // ContactUsStaticFragment.flagFromContactus, where 0 means back replaces the screen
            // with TabFragment and 1 means it pops the back stack.
            bundle.putInt("flagFromContactus", 0);
            fragment.setArguments(bundle);
            FragmentUtil.changeFragmentWithoutBackStack(this, fragment, mainContainerId);
        } else if (view == itemLogout) {
            LogOutDialog();
        }
        // The menu closes after every item, including Logout, whose dialog then stays on screen.
        resideMenu.closeMenu();
    }

    private void changeFragment(Fragment targetFragment) {
        resideMenu.clearIgnoredViewList();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, targetFragment, "fragment")
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }


    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    private void LogOutDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Are you sure you want to logout?");
        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // commit writes the flag synchronously, so "is_logged" is "0" in
                        // login_pref before LoginActivity starts and this activity finishes.
                        editorLogin.putString("is_logged", "0");
                        editorLogin.commit();
                        intent = new Intent(DashboardActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder1.show();
    }

    @Override
    public void onBackPressed() {
        // An open menu takes the back press; only a closed menu lets back reach the fragment
        // handling.
        if (resideMenu.isOpened()) {
            resideMenu.closeMenu();
        } else {
            manager = getSupportFragmentManager();
            Fragment currentFragment = manager.findFragmentById(mainContainerId);

            // Each fragment class maps to its own back action; a class not listed here, or a
            // contact flag other than 0 or 1, makes back do nothing.
            String name = currentFragment.getClass().getName();
            Log.d("Dashboard", name);
            if (name.equals(DetailsFragment.class.getName())) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(mainContainerId, new TabFragment()).commit();
            } else if (name.equals(FeedbackFragment.class.getName())) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(mainContainerId, new TabFragment()).commit();
            } else if (name.equals(AboutUsFragment.class.getName())) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(mainContainerId, new TabFragment()).commit();
            } else if (name.equals(ContactUsStaticFragment.class.getName())) {
                FragmentTransaction transaction = manager.beginTransaction();
                if (ContactUsStaticFragment.flagFromContactus == 0) {
                    transaction.replace(mainContainerId, new TabFragment()).commit();
                } else if (ContactUsStaticFragment.flagFromContactus == 1) {
                    manager.popBackStack();
                }
            } else if (name.equals(ContactUsFragment.class.getName())) {
                FragmentTransaction transaction = manager.beginTransaction();
                if (ContactUsFragment.flagFromContactus == 0) {
                    transaction.replace(mainContainerId, new TabFragment()).commit();
                } else if (ContactUsFragment.flagFromContactus == 1) {
                    manager.popBackStack();
                }
            } else if (name.equalsIgnoreCase(TabFragment.class.getName())) {

                // From the home tabs, back leaves the dashboard for city selection and finishes
                // it, so a later back will not return here.
                intent = new Intent(DashboardActivity.this, SelectCityActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    public void back(View view) {

    }

    private void loadFirstFragment() {
        manager = getSupportFragmentManager();
        // Restored fragments are already in the container after a recreation.
        if (manager.findFragmentById(mainContainerId) != null) {
            return;
        }
        // The fragment is added, not replaced, and tagged "TAB".
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        TabFragment tabFragment = new TabFragment();
        Bundle args = new Bundle();

        tabFragment.setArguments(args);
        fragmentTransaction.add(mainContainerId, tabFragment, "TAB");
        fragmentTransaction.commit();
    }

    private void callRateUs() {

        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Log.d(TAG, uri.toString());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task rather than on top of this one.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }
}

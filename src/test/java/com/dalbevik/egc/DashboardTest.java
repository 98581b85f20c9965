/*
 * Drives DashboardActivity under Robolectric through its tab pages, offer details, category
 * search, purchase button, side menu and back navigation, and checks what each screen shows or
 * which activity it starts. Each test begins with the activity that openDashboard builds. The
 * helpers then narrow step by step: shown() gives the fragment in the main container, page() gives
 * a tab fragment's view among that fragment's children, and list() gives that page's list. Clicks
 * and taps go through clickRow and tap, which call idle() before the test goes on. Several tests
 * read static fields of DashboardActivity and TabFragment, such as the toolbar views, the side
 * menu, the view pager and the tab layout, instead of looking the views up.
 */
package com.dalbevik.egc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevik.egc.customviews.residemenu.ResideMenuItem;
import com.dalbevik.egc.fragments.AboutUsFragment;
import com.dalbevik.egc.fragments.CategoriesFragment;
import com.dalbevik.egc.fragments.ContactUsStaticFragment;
import com.dalbevik.egc.fragments.DetailsFragment;
import com.dalbevik.egc.fragments.OffersFragment;
import com.dalbevik.egc.fragments.TabFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends AppTestSupport {

    /**
     * Kept as a field so that the rotation test can recreate the activity through the same
     * controller.
     */
    private ActivityController<DashboardActivity> controller;
    /**
     * Reassigned after controller.recreate(), because the controller then holds a new activity
     * instance and the old one is destroyed.
     */
    private DashboardActivity dashboard;

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so the tab
     * fragments have views before any test looks at them.
     */
    @Before
    public void openDashboard() throws Exception {
        // Pune, Baner: categories Fashion and Wellness; the search is for Fashion.
        controller = Robolectric.buildActivity(DashboardActivity.class, searchOffers("Pune", 1)).setup();
        dashboard = controller.get();
        idle();
    }

    /**
     * Gives null when the container holds no fragment, so the instanceof checks in the tests then
     * fail rather than throw.
     */
    private Fragment shown() {
        return dashboard.getSupportFragmentManager().findFragmentById(DashboardActivity.mainContainerId);
    }

    /**
     * Looks only among the child fragments of the shown fragment, so it finds tab pages only while
     * the tab host is on screen. It returns the view of the first fragment of the given class.
     * When none matches, the AssertionError names the missing class, which reads better than a
     * NullPointerException further on.
     */
    private View page(Class<? extends Fragment> tab) {
        for (Fragment page : shown().getChildFragmentManager().getFragments()) {
            if (tab.isInstance(page)) {
                return page.getView();
            }
        }
        throw new AssertionError(tab + " is not shown");
    }

    /**
     * Every tab page keeps its list under the same id, listView_Frag, so the tab class alone picks
     * the list.
     */
    private ListView list(Class<? extends Fragment> tab) {
        return (ListView) page(tab).findViewById(R.id.listView_Frag);
    }

    /**
     * getChildAt counts visible rows, not adapter positions, so row 0 is the top row on screen;
     * the two agree only while the list is unscrolled.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void clickRow(ListView list, int row) {
        // Passes the child index as both the adapter position and the item id, which matches the
        // adapter only while the list is unscrolled.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
    }

    @Test
    public void offersTabListsTheOffersWithTheirLogos() throws Exception {
        ListView offers = list(OffersFragment.class);
        // Exactly one offer is expected. The tag is asserted in capitals while the search category
        // is Fashion.
        assertEquals(1, offers.getCount());
        assertEquals("Style Street", rowText(offers, 0, R.id.textView_CompanyName));
        assertEquals("FASHION", rowText(offers, 0, R.id.textView_tag));
        assertEquals("Everyday fashion", rowText(offers, 0, R.id.textView_CompanyDesc));
        ImageView logo = (ImageView) offers.getChildAt(0).findViewById(R.id.imageView_logo);
        // The placeholder is 32 pixels wide; Picasso resizes the downloaded logo to 100.
        waitUntil(() -> {
            Drawable drawable = logo.getDrawable();
            return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 100;
        });
    }

    @Test
    public void tappingAnOfferShowsItsDetailsAndBackReturnsToTheTabs() {
        // Tapping the first offer replaces the tab host in the main container with
        // DetailsFragment.
        clickRow(list(OffersFragment.class), 0);
        assertTrue(shown() instanceof DetailsFragment);
        // The place line joins the offer's location and its area after the "Place: " label.
        View details = shown().getView();
        assertEquals("Style Street", ((TextView) details.findViewById(R.id.textView_business)).getText().toString());
        assertEquals("Offer: 20% off", ((TextView) details.findViewById(R.id.textView_offer)).getText().toString());
        assertEquals("Place: Baner Road, Baner", ((TextView) details.findViewById(R.id.textView_place)).getText().toString());
        // Back pops the details screen. idle() is called before shown() is read so that the check
        // sees the fragment that back leaves in place.
        dashboard.onBackPressed();
        idle();
        assertTrue(shown() instanceof TabFragment);
    }

    @Test
    public void tappingACategorySearchesTheSavedCityAndAreaAndShowsTheOffers() {
        // Row 1 of the categories page is read and clicked, so the pager is moved to that page
        // first.
        TabFragment.viewPager.setCurrentItem(1);
        idle();
        ListView categories = list(CategoriesFragment.class);
        // Category rows are bare TextViews, so the row itself is cast rather than looked up by id.
        assertEquals("Wellness", ((TextView) categories.getChildAt(1)).getText().toString());
        clickRow(categories, 1);
        // A category tap moves both the pager and the tab strip back to the offers page (index 0).
        assertEquals(0, TabFragment.viewPager.getCurrentItem());
        assertEquals(0, TabFragment.tabLayout.getSelectedTabPosition());
        // A second idle() comes after the tab assertions so the offers list has the search result
        // before the first row is read.
        idle();
        assertEquals("Calm Spa", rowText(list(OffersFragment.class), 0, R.id.textView_CompanyName));

        // A saved area without that category finds nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences(SelectCityActivity.MYPREF, Context.MODE_PRIVATE)
                .edit().putString("Area", "Koregaon Park").commit();
        // The same Wellness row is clicked again. This time the request carries the new saved
        // area, and the search finds no offer.
        clickRow(categories, 1);
        assertEquals(text(R.string.no_result), toast());
    }

    @Test
    public void rotationKeepsOneHomeScreenAndASearchRunningThroughItStillAnswers() {
        // commit() writes the preference at once, so the category tap below already sends Koregaon
        // Park as the area.
        RuntimeEnvironment.getApplication().getSharedPreferences(SelectCityActivity.MYPREF, Context.MODE_PRIVATE)
                .edit().putString("Area", "Koregaon Park").commit();
        List<Runnable> running = new ArrayList<>();
        // The executor records each background job instead of running it, so the search started by
        // the click stays pending while the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        clickRow(list(CategoriesFragment.class), 1);
        // recreate() destroys the activity and builds a new one, as a rotation would, while the
        // search is still held in the running list.
        controller.recreate();
        dashboard = controller.get();
        idle();
        // Exactly one child in the container shows that recreation did not stack a second home
        // screen over the restored one.
        assertEquals(1, ((ViewGroup) dashboard.findViewById(R.id.fragmentContainer)).getChildCount());
        assertTrue(shown() instanceof TabFragment);

        // The executor is switched back to running jobs inline first, so any work the held jobs
        // start runs at once. Then the held search runs, and its no_result toast shows that a
        // search begun before recreation still reports.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        running.forEach(Runnable::run);
        idle();
        assertEquals(text(R.string.no_result), toast());
    }

    @Test
    public void buyCardsOpensThePurchasePage() {
        // The purchase button lives on the categories page.
        page(CategoriesFragment.class).findViewById(R.id.buttonFab).performClick();
        Intent next = nextStarted();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The purchase page is launched with the very intent the dashboard sent, so any extras it
        // carries reach it.
        WebActivity web = open(WebActivity.class, next);
        // The WebView is looked up as the first child of the content frame, which means the page
        // is expected to be set directly as the content view.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(text(R.string.buy_cards_url), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withoutConnectionCategoriesAndBuyCardsToast() {
        disconnect();
        clickRow(list(CategoriesFragment.class), 1);
        assertEquals(text(R.string.no_internet), toast());
        // Toasts recorded so far are cleared so the second check can't be passed by the toast from
        // the category tap.
        ShadowToast.reset();
        page(CategoriesFragment.class).findViewById(R.id.buttonFab).performClick();
        assertEquals(text(R.string.no_internet), toast());
        // No WebActivity intent is started when the connection is down.
        assertNull(nextStarted());
    }

    /**
     * A tap at the middle of the view, sent to the activity as the screen would send it.
     */
    private void tap(View view) {
        // The centre point is the view's window position plus half its scaled width and height.
        // For example, a view at (10, 40) that is 100 by 50 at scale 1 is tapped at (60, 65).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() * view.getScaleX() / 2;
        float y = at[1] + view.getHeight() * view.getScaleY() / 2;
        long now = SystemClock.uptimeMillis();
        // The events go through the activity's dispatchTouchEvent, not the view's performClick.
        // That way any touch handling the activity does ahead of its views takes part, as with a
        // real finger. The up event comes 10 ms after the down event at the same point, with no
        // meta keys.
        dashboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        dashboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void openMenuAndTap(String title) {
        // The menu is opened with a real tap on the toolbar's right image, and the test asserts it
        // opened before searching for the item.
        tap(DashboardActivity.imgToolbarRight);
        assertTrue(DashboardActivity.resideMenu.isOpened());
        ResideMenuItem item = findItem(DashboardActivity.resideMenu, title);
        assertNotNull(title, item);
        tap(item);
        // The side menu is expected to close by itself after an item is tapped.
        assertFalse(DashboardActivity.resideMenu.isOpened());
    }

    private static ResideMenuItem findItem(View view, String title) {
        // A depth-first search through the view tree. It matches a ResideMenuItem whose child at
        // index 1 is a TextView holding the title, so it expects the title to be the second child.
        // It returns the first match in tree order, or null, which openMenuAndTap reports with the
        // title as the failure message.
        if (view instanceof ResideMenuItem && ((TextView) ((ViewGroup) view).getChildAt(1)).getText().equals(title)) {
            return (ResideMenuItem) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ResideMenuItem item = findItem(((ViewGroup) view).getChildAt(i), title);
                if (item != null) {
                    return item;
                }
            }
        }
        return null;
    }

    @Test
    public void sideMenuOpensFromTheToolbarAndATapOnTheContentClosesIt() {
        tap(DashboardActivity.imgToolbarRight);
        assertTrue(DashboardActivity.resideMenu.isOpened());
        // A tap on the toolbar title while the menu is open closes it and leaves the tab host in
        // place.
        tap(DashboardActivity.txtToolbar);
        assertFalse(DashboardActivity.resideMenu.isOpened());
        assertTrue(shown() instanceof TabFragment);
    }

    @Test
    public void aboutUsAndContactUsShowTheirPagesAndBackReturnsToTheTabs() {
        openMenuAndTap("About Us");
        assertTrue(shown() instanceof AboutUsFragment);
        // The toolbar title follows the screen that was opened.
        assertEquals("About Us", DashboardActivity.txtToolbar.getText().toString());
        dashboard.onBackPressed();
        idle();
        assertTrue(shown() instanceof TabFragment);

        openMenuAndTap("Contact Us");
        assertTrue(shown() instanceof ContactUsStaticFragment);
        dashboard.onBackPressed();
        idle();
        assertTrue(shown() instanceof TabFragment);
    }

    @Test
    public void changeCityAndRateUsOpenTheirScreens() {
        openMenuAndTap("Change City");
        Intent next = nextStarted();
        assertEquals(SelectCityActivity.class.getName(), next.getComponent().getClassName());
        // The city screen is told it was opened from here by "from" equal to 2, while login sends
        // 1. getIntExtra falls back to 0, so a missing extra fails the check.
        assertEquals(2, next.getIntExtra("from", 0));

        openMenuAndTap("Rate Us");
        // Rate Us opens the market URI built from the app's package id.
        assertEquals("market://details?id=com.dalbevik.egc", nextStarted().getDataString());
    }

    @Test
    public void logoutOnceConfirmedForgetsTheLoginAndOpensTheLoginScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // The flag is set to "1" first, so the test can see logout change it to "0".
        app.getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit().putString("is_logged", "1").commit();
        openMenuAndTap("Logout");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Logout asks for confirmation first; only the positive button clears the login flag and
        // leaves the dashboard.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", app.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("is_logged", null));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void backFromTheTabsGoesToCitySelection() {
        // Back from the tab host leaves the dashboard for city selection rather than just closing
        // it.
        dashboard.onBackPressed();
        assertEquals(SelectCityActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }
}

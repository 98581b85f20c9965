package com.dalbevik.egc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalbevik.egc.stub.OffersStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the offers service stand-in. AsyncTasks run their
 * background part at once on the calling thread, so idling the main looper finishes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    @Before
    public void startService() throws Exception {
        OffersStub.start();
        // The background part of an AsyncTask then runs inside execute, so its result is already
        // posted when idle() runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        // The main looper is paused, so this runs what is queued plus what falls due within 100 ms
        // of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Idles the main looper until the condition holds, for work that other threads finish.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 20 ms sleep, about 2 s of real time; then the assert fails the test
        // if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume. idle() then delivers what
        // onCreate's calls posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static Intent nextStarted() {
        // Pops one intent per call; returns null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String toast() {
        // Only the latest toast is returned; tests call ShadowToast.reset() to drop older ones.
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Picks the city in ChooseActivity as a user would, from an open SelectCityActivity.
     */
    static void chooseCity(SelectCityActivity select, String city) {
        select.findViewById(R.id.editText_city).performClick();
        // Started activities are only recorded, so the intent that SelectCityActivity sent is
        // opened here by hand.
        ChooseActivity choose = open(ChooseActivity.class, nextStarted());
        ListView cities = (ListView) choose.findViewById(R.id.listView_city_fragment);
        for (int i = 0; i < cities.getCount(); i++) {
            if (cities.getItemAtPosition(i).equals(city)) {
                cities.performItemClick(cities.getAdapter().getView(i, null, cities), i, i);
            }
        }
        idle();
    }

    /**
     * Searches the city's area at that position, with its first category, as a user would, and
     * returns the dashboard's intent.
     */
    static Intent searchOffers(String city, int area) throws InterruptedException {
        SelectCityActivity select = open(SelectCityActivity.class);
        chooseCity(select, city);
        View submit = select.findViewById(R.id.button_submit);
        // Submit turns on only once the areas and their categories have loaded. Area positions
        // then follow the reply order; Goa's 0 is Panaji.
        waitUntil(submit::isEnabled);
        ((Spinner) select.findViewById(R.id.spinner_area)).setSelection(area);
        idle();
        submit.performClick();
        idle();
        return nextStarted();
    }

    static void disconnect() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionDetector reports offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }
}

/*
 * Drives the city-selection screens as a user would, against the service that AppTestSupport
 * starts. The city list, the areas, the categories and the offers are checked through
 * SelectCityActivity's static lists. Back handling is checked for each value of the "from" extra.
 * Failure handling is checked both with the service stopped and with no network.
 */
package com.dalbevik.egc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalbevik.egc.stub.OffersStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class CitySelectionTest extends AppTestSupport {

    /**
     * Clicking the city field starts ChooseActivity, and that started intent is opened as a real
     * activity.
     */
    private static ChooseActivity openCityList() {
        SelectCityActivity select = open(SelectCityActivity.class);
        select.findViewById(R.id.editText_city).performClick();
        return open(ChooseActivity.class, nextStarted());
    }

    @Test
    public void cityListComesFromTheServiceAndFiltersAsTyped() throws Exception {
        ChooseActivity choose = openCityList();
        ListView cities = (ListView) choose.findViewById(R.id.listView_city_fragment);
        View noCity = choose.findViewById(R.id.fragment_choose_city_no_data);
        // The service returns Pune and then Goa, and the static list keeps that order.
        assertEquals(Arrays.asList("Pune", "Goa"), SelectCityActivity.stc_cityArrayList);
        assertEquals(2, cities.getCount());

        // The filter lowercases both sides, so "go" keeps "Goa" but not "Pune". It runs on the
        // Filter's own thread, so the test waits.
        type(choose, R.id.editText_city_fragment, "go");
        waitUntil(() -> cities.getCount() == 1);
        assertEquals("Goa", cities.getItemAtPosition(0));
        // No name contains "delhi", so publishResults shows the no-city text.
        type(choose, R.id.editText_city_fragment, "Delhi");
        waitUntil(() -> noCity.getVisibility() == View.VISIBLE);
        assertEquals(0, cities.getCount());
        // An empty string is contained in every name, so both cities return and the text hides.
        type(choose, R.id.editText_city_fragment, "");
        waitUntil(() -> noCity.getVisibility() == View.INVISIBLE);
        assertEquals(2, cities.getCount());
    }

    @Test
    public void pickingACityLoadsItsAreasAndAnAreaItsCategories() throws Exception {
        SelectCityActivity select = open(SelectCityActivity.class);
        chooseCity(select, "Pune");
        assertEquals("Pune", ((EditText) select.findViewById(R.id.editText_city)).getText().toString());
        assertEquals(Arrays.asList("Koregaon Park", "Baner"), SelectCityActivity.stc_areaArrayList);
        View submit = select.findViewById(R.id.button_submit);
        // Waits until the first area's categories have loaded and submit is enabled.
        waitUntil(submit::isEnabled);
        assertEquals(Arrays.asList("Food"), SelectCityActivity.stc_categoryArrayList);

        Spinner areas = (Spinner) select.findViewById(R.id.spinner_area);
        // Picking Baner, at index 1, loads its two categories in place of Food.
        areas.setSelection(1);
        waitUntil(() -> SelectCityActivity.stc_categoryArrayList.size() == 2);
        assertEquals(Arrays.asList("Fashion", "Wellness"), SelectCityActivity.stc_categoryArrayList);

        // Two area picks before the first category reply arrives: the list holds one reply.
        areas.getOnItemSelectedListener().onItemSelected(areas, null, 1, 1);
        areas.getOnItemSelectedListener().onItemSelected(areas, null, 1, 1);
        // Both category requests finish during this idle.
        idle();
        assertEquals(Arrays.asList("Fashion", "Wellness"), SelectCityActivity.stc_categoryArrayList);
        // Two entries, not four, so the second reply replaced the first and was not appended to
        // it.
        assertEquals(2, ((Spinner) select.findViewById(R.id.spinner_category)).getCount());
    }

    @Test
    public void submitSavesTheChoiceAndOpensTheDashboardWithItsOffers() throws Exception {
        // In Goa, area 0 is Panaji, and the first category there is Food.
        Intent dashboard = searchOffers("Goa", 0);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // Exact flags: the dashboard starts a new task and clears the old one, so back cannot
        // reach this screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, dashboard.getFlags());
        SharedPreferences saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences(SelectCityActivity.MYPREF, Context.MODE_PRIVATE);
        assertEquals("Goa", saved.getString("City", null));
        assertEquals("Panaji", saved.getString("Area", null));
        assertEquals("Food", saved.getString("Category", null));
        assertEquals(1, SelectCityActivity.stc_offerModelArrayList.size());
        // Goa, Panaji and Food give one offer.
        assertEquals("Fort Kitchen", SelectCityActivity.stc_offerModelArrayList.get(0).getOffer_bussiness_name());
    }

    @Test
    public void backFollowsWhereTheScreenWasOpenedFrom() {
        SelectCityActivity select = open(SelectCityActivity.class);
        // Without "from", back asks for confirmation first, and only the positive button finishes
        // the screen.
        select.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(select.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(select.isFinishing());

        // A "from" of 1, as passed by LoginActivity, makes back finish the screen and start
        // LoginActivity.
        select = open(SelectCityActivity.class, new Intent(select, SelectCityActivity.class).putExtra("from", 1));
        select.onBackPressed();
        assertTrue(select.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A "from" of 2 shows the toolbar's left icon, which finishes the screen without starting
        // another.
        select = open(SelectCityActivity.class, new Intent(select, SelectCityActivity.class).putExtra("from", 2));
        assertEquals(View.VISIBLE, select.findViewById(R.id.imageView_toolbar_left).getVisibility());
        select.findViewById(R.id.imageView_toolbar_left).performClick();
        assertTrue(select.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void failedCityCallAndMissingConnection() throws Exception {
        // Stopping the service makes the city call fail. The finally block restarts it for the
        // rest of this test.
        OffersStub.stop();
        try {
            ChooseActivity choose = openCityList();
            // On a failed call, the try-again toast shows, the no-city text shows and the search
            // field is disabled.
            assertEquals(text(R.string.try_again), toast());
            assertEquals(View.VISIBLE, choose.findViewById(R.id.fragment_choose_city_no_data).getVisibility());
            assertFalse(choose.findViewById(R.id.editText_city_fragment).isEnabled());
        } finally {
            OffersStub.start();
        }
        SelectCityActivity select = open(SelectCityActivity.class);
        // Going offline after the screen opens means the click is refused with a toast and no
        // activity starts.
        disconnect();
        select.findViewById(R.id.editText_city).performClick();
        assertEquals(text(R.string.no_internet), toast());
        assertNull(nextStarted());
        // Clears the earlier toast, so the next check sees only the one that ChooseActivity shows.
        ShadowToast.reset();
        // Opened directly, ChooseActivity checks the connection itself and loads no cities.
        ChooseActivity choose = open(ChooseActivity.class);
        assertEquals(text(R.string.no_internet), toast());
        assertEquals(0, ((ListView) choose.findViewById(R.id.listView_city_fragment)).getCount());
        // Typing with no city list loaded filters nothing and does not crash.
        type(choose, R.id.editText_city_fragment, "Go");
        assertEquals(0, ((ListView) choose.findViewById(R.id.listView_city_fragment)).getCount());
    }
}

/*
 * Tests the Home search form: its place, specialty and hospital pickers, the errors shown when a
 * choice is missing or no longer fits, and the values each choice writes to preferences. Place
 * choices go through pickPlace, which opens the place picker, clicks the named row once it loads
 * and hands the result back to Home. Specialty and hospital choices use the inherited pick helper.
 * Changing the place re-checks the chosen specialty and hospital. Two tests close a picker or the
 * form before an answer arrives.
 */
package com.ixnoro.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnoro.reservation.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The search form on Home and its pickers. */
public class SearchTest extends JobTest {

    /** Picks a country or Malaysian state in the picker of countries and states. */
    private static void pickPlace(HomeActivity home, final String name) throws Exception {
        // The country container launches the picker. openPicker and answerPicker carry that launch
        // and its result between Home and the picker.
        click(home, R.id.country_container);
        ActivityController<SearchResultActivity> picker = openPicker(home);
        final ListView places = (ListView) picker.get().findViewById(R.id.cities_collection_view);
        // A one-element array carries the found row out of the lambda.
        final TextView[] row = new TextView[1];
        // Rows load asynchronously, so the search is repeated until a row with exactly that name
        // appears. It is clicked after the wait ends.
        waitFor(() -> {
            for (TextView item : placeRows(places)) {
                if (name.equals(item.getText().toString())) {
                    row[0] = item;
                    return true;
                }
            }
            return false;
        });
        row[0].performClick();
        answerPicker(home, picker);
    }

    /** The rows of the picker of countries and states, in order, without its headers. */
    private static List<TextView> placeRows(ListView places) {
        List<TextView> rows = new ArrayList<>();
        // The adapter is checked on every pass and may not be set yet, which gives an empty list.
        // Each row is built fresh with a null convertView. Header rows have no search_result_item
        // view, so they are skipped.
        for (int i = 0; places.getAdapter() != null && i < places.getAdapter().getCount(); i++) {
            View item = places.getAdapter().getView(i, null, places).findViewById(R.id.search_result_item);
            if (item != null) {
                rows.add((TextView) item);
            }
        }
        return rows;
    }

    /** The names in those rows. */
    private static List<String> placeNames(ListView places) {
        return placeRows(places).stream().map(row -> row.getText().toString()).collect(Collectors.toList());
    }

    private static int visibility(HomeActivity home, int id) {
        return home.findViewById(id).getVisibility();
    }

    /**
     * Fills the form through its pickers and checks the stored values. A change of place then
     * clears a hospital and specialty that no longer fit, and a search with a place, a specialty
     * and keywords starts the doctor list.
     */
    @Test
    public void pickersFillTheFormAndChangingThePlaceRechecksIt() throws Exception {
        welcomeDone();
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity home = start(HomeActivity.class);

        // With no place chosen, the specialty picker shows the country error and starts no
        // activity.
        click(home, R.id.specialty_container);
        assertEquals(View.VISIBLE, visibility(home, R.id.country_error_msg));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Picking a Malaysian state stores Malaysia as the country and the state separately, and
        // shows the Malaysian criteria.
        pickPlace(home, "Kuala Lumpur");
        assertEquals("Kuala Lumpur", text(home, R.id.main_search_country));
        assertEquals("Malaysia", PrefUtils.getSelectedCountry(app));
        assertEquals("Kuala Lumpur", PrefUtils.getSelectedState(app));
        assertEquals(View.VISIBLE, visibility(home, R.id.malaysia_criteria_container));

        click(home, R.id.specialty_container);
        pick(home, "Cardiology");
        assertEquals("Cardiology", text(home, R.id.main_search_specialty));
        assertEquals(1, PrefUtils.getSelectedSpecialtyId(app));

        click(home, R.id.hospital_container);
        assertEquals(2, pick(home, "Kuala Lumpur Heart Institute"));
        assertEquals("Kuala Lumpur Heart Institute", text(home, R.id.main_search_hospital));
        assertEquals(12, PrefUtils.getSelectedHospitalId(app));

        // Penang has neither that hospital nor cardiology: both are cleared with their errors.
        pickPlace(home, "Penang");
        // The re-check is asynchronous, so the specialty error is waited for. By then the hospital
        // error, the hidden hospital text, the zero hospital id and the empty specialty must all
        // be in place.
        waitFor(() -> visibility(home, R.id.specialty_error_msg) == View.VISIBLE);
        assertEquals(View.VISIBLE, visibility(home, R.id.hospital_error_msg));
        assertEquals(View.GONE, visibility(home, R.id.main_search_hospital));
        assertEquals(0, PrefUtils.getSelectedHospitalId(app));
        assertEquals("", PrefUtils.getSelectedSpecialty(app));

        // Malaysia after a state searches the whole country.
        pickPlace(home, "Malaysia");
        assertEquals("", PrefUtils.getSelectedState(app));

        // Singapore hides the Malaysian criteria and leaves no state stored.
        pickPlace(home, "Singapore");
        assertEquals(View.GONE, visibility(home, R.id.malaysia_criteria_container));
        assertEquals("", PrefUtils.getSelectedState(app));
        click(home, R.id.specialty_container);
        pick(home, "Cardiology");

        // Keywords are trimmed before storing, so " Lim " is saved as "Lim".
        type(home, R.id.main_search_keywords, " Lim ");
        click(home, R.id.main_search_button);
        assertEquals(FindDoctorsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Lim", PrefUtils.getKeyword(app));
    }

    /**
     * A picker opened and destroyed early must not leave the next picker short or doubled. The
     * expected order is the two countries, then the four states. The list must also stay identical
     * after the picker is stopped and restarted.
     */
    @Test
    public void thePlacePickerListsCountriesThenStatesOnceAndKeepsThemInTheBackground() throws Exception {
        welcomeDone();
        HomeActivity home = start(HomeActivity.class);
        // A picker closed before the states arrive leaves the next one whole.
        click(home, R.id.country_container);
        openPicker(home).pause().stop().destroy();
        click(home, R.id.country_container);
        ActivityController<SearchResultActivity> picker = openPicker(home);
        ListView places = (ListView) picker.get().findViewById(R.id.cities_collection_view);
        waitFor(() -> places.getAdapter() != null);
        List<String> expected = Arrays.asList("Singapore", "Malaysia", "Kuala Lumpur", "Selangor", "Penang", "Johor");
        assertEquals(expected, placeNames(places));

        // Restarting the same picker must not add the states a second time.
        picker.pause().stop().restart().start().resume();
        assertEquals(expected, placeNames(places));
    }

    /**
     * Home starts with Malaysia, a state and cardiology stored, receives a picker result for
     * Penang, and is destroyed before the specialty re-check answers. The test passes if nothing
     * throws while that late answer arrives.
     */
    @Test
    public void aCheckAnsweredAfterTheFormHasClosedIsLetGo() throws Exception {
        welcomeDone();
        Context app = RuntimeEnvironment.getApplication();
        PrefUtils.setSelectedCountry(app, "Malaysia");
        PrefUtils.setSelectedState(app, "Kuala Lumpur");
        PrefUtils.setSelectedSpecialty(app, "Cardiology");
        PrefUtils.setSelectedSpecialtyId(app, 1);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // Penang, which has no cardiology, is picked; the form closes before the server says so.
        click(home, R.id.country_container);
        // The launched picker intent is taken without running the picker. The state is written to
        // preferences directly, and the result is fed back as if the picker had returned Penang.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        PrefUtils.setSelectedState(app, "Penang");
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(Constants.KEY_COUNTRY, "Penang"));
        controller.pause().stop().destroy();
        // waitFor is used here as a one-second clock, giving the re-check's answer time to come
        // back after destroy.
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);
    }

    /**
     * Searching with no place chosen shows the country error and starts nothing.
     */
    @Test
    public void searchNeedsACountry() {
        welcomeDone();
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.main_search_button);
        assertEquals(View.VISIBLE, visibility(home, R.id.country_error_msg));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}

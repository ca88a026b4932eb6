/*
 * Robolectric tests of the doctor list, its adapter, the favourites screen and the doctor profile,
 * run against the REST server that JobTest starts. Each test first sets the preferences the
 * screens read (welcome done, country, tutorial flag, login), then builds the activity, so that
 * the screen starts with them. Server answers arrive on the main looper, so every check that
 * depends on one goes through waitFor. Rows are found by doctor id with position(), and video
 * availability is read from which drawable a row's video button was built from.
 */
package com.ixnoro.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.ixnoro.reservation.model.Doctor;
import com.ixnoro.reservation.model.WS_Response;
import com.ixnoro.reservation.util.PrefUtils;
import com.ixnoro.reservation.widget.CheckableFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Doctor list, favourites, doctor profile. */
public class DoctorsTest extends JobTest {

    /**
     * Assumes the screen holds a ListView under the platform id android.R.id.list; the cast fails
     * if the view there is of another type.
     */
    private static ListView list(FindDoctorsActivity screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    /**
     * Linear scan of the adapter's current rows; with doctor 101 in the third row it returns 2,
     * and it returns -1 when the id is not loaded yet. Callers pass the result straight to getView
     * or getItem, so the doctor must already be in the adapter.
     */
    private static int position(ListView list, int doctorId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Doctor) list.getAdapter().getItem(i)).getDoctorId() == doctorId) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the row's video button shows that the doctor has no video sessions. */
    private static boolean unavailableVideo(View row) {
        // The background is compared by the resource it was created from, as recorded by
        // Robolectric's shadow, not by its pixels.
        Drawable background = row.findViewById(R.id.doctor_list_video).getBackground();
        return shadowOf(background).getCreatedFromResId() == R.drawable.ic_unavailable_video;
    }

    @Test
    public void listPagesByScrollingAndRunsItsTutorialOnce() throws Exception {
        // Both preferences must be set before setup(), because building the activity is what makes
        // it read them and load the list.
        welcomeDone();
        Context app = RuntimeEnvironment.getApplication();
        PrefUtils.setSelectedCountry(app, "Singapore");
        ActivityController<FindDoctorsActivity> controller =
                Robolectric.buildActivity(FindDoctorsActivity.class).setup();
        FindDoctorsActivity screen = controller.get();
        ListView list = list(screen);

        // Eight doctors in Singapore: the first page of six, then the rest as the list ends.
        waitFor(() -> list.getAdapter().getCount() == 6);
        // The first page's ids are kept so the check below can show that the second page adds only
        // doctors not already listed.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ids.add(((Doctor) list.getAdapter().getItem(i)).getDoctorId());
        }
        // Selecting the last of the six rows scrolls the list to its end, which is what requests
        // the next page and takes the count from 6 to 8.
        list.setSelection(5);
        waitFor(() -> list.getAdapter().getCount() == 8);
        for (int i = 6; i < 8; i++) {
            assertFalse(ids.contains(((Doctor) list.getAdapter().getItem(i)).getDoctorId()));
        }
        // A null convertView makes the adapter inflate a new row. That same row is reused below
        // for the favourite click and as the recycled view.
        View row = list.getAdapter().getView(position(list, 101), null, list);
        assertEquals("Dr Lim Wei Ming", ((TextView) row.findViewById(R.id.doctor_list_name)).getText().toString());
        assertEquals("Cardiology", ((TextView) row.findViewById(R.id.doctor_list_specialty)).getText().toString());

        // The tutorial runs on first use; Next, Next, Next and Finish close it.
        assertTrue(PrefUtils.hasFindDoctorTutorialShowed(app));
        View overlay = screen.findViewById(R.id.find_doctor_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The showcase button is added to the window's decor view rather than the activity's
        // content, so it is looked up from there.
        View showcaseButton = screen.getWindow().getDecorView()
                .findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        for (int step = 0; step < 4; step++) {
            showcaseButton.performClick();
        }
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // A guest who stars a doctor is sent to log in.
        row.findViewById(R.id.doctor_list_add_favourite).performClick();
        // lastToast reads the most recent toast that Robolectric's ShadowToast recorded.
        assertEquals(app.getString(R.string.force_login), lastToast());

        // The row of a doctor without video sessions, recycled for one with them, shows video again.
        assertTrue(unavailableVideo(row));
        // Passing the old row as convertView makes the adapter rebind it. The check therefore
        // proves that the video background is set again for doctor 102 and not left over from
        // doctor 101.
        assertFalse(unavailableVideo(list.getAdapter().getView(position(list, 102), row, list)));

        // click also idles the main looper. getNextStartedActivity removes the recorded intent as
        // it returns it.
        click(screen, R.id.find_doctor_enquiry_button);
        assertEquals(SendEnquiryActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Back from the enquiry form, the list starts again from its first page.
        controller.pause().stop().restart().start().resume();
        // The wait accepts six or more rows. The assertion then requires the reloaded list to
        // start with the same doctor as the first load.
        waitFor(() -> list.getAdapter().getCount() >= 6);
        assertEquals(ids.get(0).intValue(), ((Doctor) list.getAdapter().getItem(0)).getDoctorId());
        list.setSelection(5);
        waitFor(() -> list.getAdapter().getCount() == 8);
        // The screen is destroyed before a new one is built. The keyword set next therefore only
        // takes effect in the new screen's first load.
        controller.pause().stop().destroy();

        // The keyword is stored in preferences before setup(), so the new screen searches with it
        // and gets no doctors back.
        PrefUtils.setKeyword(app, "nobody by this name");
        controller = Robolectric.buildActivity(FindDoctorsActivity.class).setup();
        FindDoctorsActivity empty = controller.get();
        // list(empty) looks up the new screen's list. The variable list still refers to the
        // destroyed screen.
        waitFor(() -> list(empty).getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.empty_doctor_list),
                ((TextView) list(empty).getEmptyView()).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void reloadingTheAdapterReplacesItsRowsAndKeepsTheCallersList() {
        // The adapter is built on the application context alone, with no activity or server
        // involved.
        FindDoctorsAdapter adapter = new FindDoctorsAdapter(RuntimeEnvironment.getApplication());
        List<Doctor> page = new ArrayList<>(Arrays.asList(new Doctor(), new Doctor()));
        adapter.setData(page);
        // The same list is passed twice. An adapter that appended would then hold 4 rows, and one
        // that cleared the caller's list before copying it would leave 0, so the two asserts below
        // rule both out.
        adapter.setData(page);
        assertEquals(2, adapter.getCount());
        assertEquals(2, page.size());
        // null is accepted and leaves the adapter empty, and a later non-null list fills it again.
        adapter.setData(null);
        assertEquals(0, adapter.getCount());
        adapter.setData(page);
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void offlineTheListAndTheProfileSaySoInsteadOfWaiting() throws Exception {
        welcomeDone();
        Context app = RuntimeEnvironment.getApplication();
        PrefUtils.setSelectedCountry(app, "Singapore");
        // With the flag already set, the tutorial overlay is not started and cannot cover the
        // list.
        PrefUtils.markFindDoctorTutorialShowed(app);
        // offline points the API at port 1 and drops the cached Retrofit client, restoring both
        // afterwards. The Callable must return null because its type is Void.
        offline(() -> {
            FindDoctorsActivity screen = start(FindDoctorsActivity.class);
            waitFor(() -> app.getString(R.string.error_msg).equals(lastToast()));
            // Only the list's container is checked: it stays shown after the failure.
            assertEquals(View.VISIBLE, ((View) list(screen).getParent()).getVisibility());

            // Clearing the recorded toasts ensures that the error_msg checked below comes from the
            // profile and not from the list.
            ShadowToast.reset();
            DoctorProfileActivity profile = start(DoctorProfileActivity.class,
                    new Intent(app, DoctorProfileActivity.class).putExtra(Constants.KEY_DOCTOR_ID, 101));
            // The profile closes itself when its doctor cannot be fetched.
            waitFor(profile::isFinishing);
            assertEquals(app.getString(R.string.error_msg), lastToast());
            return null;
        });
    }

    @Test
    public void starredDoctorShowsInFavouritesAndOnTheProfile() throws Exception {
        // Logs in as the test account defined in JobTest, so that starring calls the server
        // instead of asking for a login.
        logIn();
        Context app = RuntimeEnvironment.getApplication();
        PrefUtils.setSelectedCountry(app, "Singapore");
        PrefUtils.markFindDoctorTutorialShowed(app);
        ActivityController<FindDoctorsActivity> controller =
                Robolectric.buildActivity(FindDoctorsActivity.class).setup();
        // Both pages are loaded before the search because position() only sees rows already in the
        // adapter.
        ListView list = list(controller.get());
        // The order is random: both pages are loaded so that doctor 106 is in the list.
        waitFor(() -> list.getAdapter().getCount() == 6);
        list.setSelection(5);
        waitFor(() -> list.getAdapter().getCount() == 8);
        int position = position(list, 106);
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.doctor_list_add_favourite).getVisibility());
        row.findViewById(R.id.doctor_list_add_favourite).performClick();
        // The click updates the Doctor object held by the adapter as well as the row.
        assertTrue(((Doctor) list.getAdapter().getItem(position)).getFavourite());
        controller.pause().stop().destroy();

        // A new favourites screen fetches its list from the server. Its adapter is attached only
        // when the answer arrives, hence the wait for a non-null adapter.
        MyFavouriteActivity favourites = start(MyFavouriteActivity.class);
        RecyclerView favList = (RecyclerView) favourites.findViewById(R.id.myApptRecyclerView);
        waitFor(() -> favList.getAdapter() != null);
        assertEquals(1, favList.getAdapter().getItemCount());
        // The first row is created with view type 0 and bound by hand, so its buttons exist and
        // can be clicked without a layout pass.
        RecyclerView.ViewHolder holder = favList.getAdapter().createViewHolder(favList, 0);
        favList.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.doctor_list_appointment).performClick();
        assertEquals(MakeAppointmentActivity.class.getName(),
                shadowOf(favourites).getNextStartedActivity().getComponent().getClassName());
        // Tapping the row's container starts the profile; next() below builds that profile from
        // the recorded intent.
        holder.itemView.findViewById(R.id.doctor_list_container).performClick();

        DoctorProfileActivity profile = next(favourites, DoctorProfileActivity.class);
        // The detail cards are added once the profile's data has loaded, so a first child means
        // the page is filled.
        waitFor(() -> ((LinearLayout) profile.findViewById(R.id.details_container)).getChildCount() > 0);
        assertEquals("Dr Benjamin Ong", text(profile, R.id.doctor_name));
        CheckableFrameLayout star = (CheckableFrameLayout) profile.findViewById(R.id.add_favourite_button);
        assertTrue(star.isChecked());
        View firstCard = ((LinearLayout) profile.findViewById(R.id.details_container)).getChildAt(0);
        assertEquals(app.getString(R.string.appt_details_title_specialties),
                ((TextView) firstCard.findViewById(R.id.txt_profile_title)).getText().toString());

        // Unstarring on the profile empties the favourites.
        star.performClick();
        assertFalse(star.isChecked());
        // A new favourites screen is built so that its list is fetched after the unstar above has
        // reached the server.
        ActivityController<MyFavouriteActivity> screen = Robolectric.buildActivity(MyFavouriteActivity.class).setup();
        MyFavouriteActivity none = screen.get();
        waitFor(() -> none.findViewById(R.id.myApptEmpty).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.my_favourites_empty), text(none, R.id.myApptEmpty));

        // Starred again, with Dr Sarah Goh, who has video sessions, the doctors stand in place of
        // the empty text on coming back.
        final int[] starred = {0};
        for (int doctorId : new int[]{106, 102}) {
            // The two doctors are starred through the API directly, for the user id stored in
            // preferences, without going through any screen.
            RetrofitAPIClient.getTasAPIApiClient().addToFavourite(PrefUtils.getUserId(app), doctorId, new Callback<WS_Response>() {
                public void success(WS_Response answer, Response response) {
                    starred[0]++;
                }

                public void failure(RetrofitError error) {
                }
            });
        }
        waitFor(() -> starred[0] == 2);
        // The screen reloads its list when it comes back, which is what replaces the empty text
        // with the two rows.
        screen.pause().stop().restart().resume();
        RecyclerView again = (RecyclerView) none.findViewById(R.id.myApptRecyclerView);
        waitFor(() -> again.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, none.findViewById(R.id.myApptEmpty).getVisibility());
        // One row, bound to each doctor in turn, shows video for her alone.
        RecyclerView.ViewHolder recycled = again.getAdapter().createViewHolder(again, 0);
        // Binding rows 0, 1 and 0 to the same holder checks that the video background is reset
        // each time. The expected value is true exactly when the bound name is not Dr Sarah Goh.
        for (int turn : new int[]{0, 1, 0}) {
            again.getAdapter().bindViewHolder(recycled, turn);
            TextView name = (TextView) recycled.itemView.findViewById(R.id.doctor_list_name);
            assertEquals(!"Dr Sarah Goh".equals(name.getText().toString()), unavailableVideo(recycled.itemView));
        }
    }

    @Test
    public void profileCountsAndMenuForAGuest() throws Exception {
        // Only the welcome is marked done; nobody logs in, so the profile is seen as a guest.
        welcomeDone();
        ActivityController<DoctorProfileActivity> controller = Robolectric.buildActivity(DoctorProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorProfileActivity.class)
                        .putExtra(Constants.KEY_DOCTOR_ID, 101)).setup();
        DoctorProfileActivity profile = controller.get();
        // The misc section becoming visible is taken as the sign that the profile's data has
        // loaded.
        waitFor(() -> profile.findViewById(R.id.doctor_profile_misc).getVisibility() == View.VISIBLE);
        assertTrue(text(profile, R.id.doctor_profile_recommendation).endsWith("recommendations"));
        assertFalse(((CheckableFrameLayout) profile.findViewById(R.id.add_favourite_button)).isChecked());

        // As a guest, asking for an appointment shows the force_login toast and starts
        // LoginActivity instead.
        shadowOf(profile).clickMenuItem(R.id.menu_make_appointment);
        assertEquals(profile.getString(R.string.force_login), lastToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // The enquiry intent carries the doctor's name under KEY_DOCTOR, and the enquiry form is
        // prefilled from it.
        shadowOf(profile).clickMenuItem(R.id.menu_send_enquiry);
        assertEquals("Dr Lim Wei Ming",
                shadowOf(profile).getNextStartedActivity().getStringExtra(Constants.KEY_DOCTOR));
        // Before the tutorial menu item is used, no showcase button can be found. Using it adds
        // one to the window's decor view.
        assertNull(profile.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button));
        shadowOf(profile).clickMenuItem(R.id.doctor_profile_menu_tutorial);
        assertTrue(profile.getWindow().getDecorView().findViewById(
                com.github.amlcurran.showcaseview.R.id.showcase_button) != null);

        // A guest's star leads to the login; back on the profile, the star is kept for the account.
        CheckableFrameLayout star = (CheckableFrameLayout) profile.findViewById(R.id.add_favourite_button);
        star.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // signUp creates a new account through the sign-up screen and leaves it logged in, so the
        // profile's next star click reaches the server.
        signUp("guest.star@example.com", "Siti", "Aminah", "star1234");
        // The restart brings the profile back as if returning from the login. The favourites count
        // of one that follows comes from the new account.
        controller.pause().stop().restart().start().resume();
        star.performClick();
        MyFavouriteActivity favourites = start(MyFavouriteActivity.class);
        RecyclerView favList = (RecyclerView) favourites.findViewById(R.id.myApptRecyclerView);
        waitFor(() -> favList.getAdapter() != null);
        assertEquals(1, favList.getAdapter().getItemCount());
    }
}

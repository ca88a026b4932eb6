/*
 * Drives the patient's appointment screens end to end against the server. An appointment request
 * is placed directly through the Retrofit client. It is then found in the list, opened in the
 * details screen, edited, and cancelled through menu items and a confirmation dialog. Results
 * arrive through callbacks, so each step waits on view state before asserting. The second and
 * third tests drive lifecycles by hand with ActivityController. They check that the list and
 * details screens pick up data after being stopped and restarted, or after a first load made
 * offline.
 */
package com.ixnoro.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixnoro.reservation.model.Appointment;
import com.ixnoro.reservation.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** My appointments, details, edit, cancel. */
public class MyAppointmentsTest extends JobTest {

    /**
     * Returns the details screen's toolbar, whose menu is checked for whether the cancel item is
     * present.
     */
    private static Toolbar toolbar(MyAppointmentDetailsActivity details) {
        return (Toolbar) details.findViewById(R.id.toolbar_actionbar);
    }

    /**
     * Details load asynchronously, so this waits until the status view exists and has text. It
     * then idles the main looper, so work posted to the main thread runs before the caller
     * asserts.
     */
    private static void waitForDetails(MyAppointmentDetailsActivity details) throws Exception {
        // The null check comes first, so the text is only read once the view exists.
        waitFor(() -> details.findViewById(R.id.appt_details_status) != null
                && !text(details, R.id.appt_details_status).isEmpty());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Sends the patient's request to doctor 104 at clinic 1 straight to the server. */
    private static Appointment request(int patientId, String specialRequest) throws Exception {
        // A one-element array lets the anonymous callback hand its result back, because locals
        // captured by an inner class must be effectively final.
        final Appointment[] made = new Appointment[1];
        // Two dates are sent, the first bookable Monday and Wednesday; the test below then expects
        // the alternate-date view to be visible.
        RetrofitAPIClient.getTasAPIApiClient().makeRequest(104, BookingTest.firstBookable(Calendar.MONDAY),
                BookingTest.firstBookable(Calendar.WEDNESDAY), patientId, 1, "", "91234567", "SG", "EN", false,
                specialRequest, new Callback<Appointment>() {
                    public void success(Appointment appointment, Response response) {
                        made[0] = appointment;
                    }

                    // A failure is ignored and leaves made[0] null, so only a success satisfies
                    // the wait below.
                    public void failure(RetrofitError error) {
                    }
                });
        waitFor(() -> made[0] != null);
        return made[0];
    }

    /**
     * Takes one request through its whole life. It is listed, opened as pending, and edited to a
     * new contact number while its special request stays the same. It is then cancelled with a
     * reason, and a fresh details screen shows it as cancelled.
     */
    @Test
    public void requestIsListedEditedAndCancelled() throws Exception {
        logIn();
        Appointment made = request(1, "Morning if possible");

        MyAppointmentsActivity mine = start(MyAppointmentsActivity.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.myApptRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        // One view holder is created and rebound to each position in turn until the expected
        // doctor's row is bound. If no row matches, the loop ends with the last item bound, and
        // that row is the one clicked.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.getAdapter().bindViewHolder(row, i);
            if ("Dr Chen Li Hua".equals(((TextView) row.itemView.findViewById(R.id.my_appt_doctor_name)).getText().toString())) {
                break;
            }
        }
        row.itemView.findViewById(R.id.my_appt_list_container).performClick();
        MyAppointmentDetailsActivity details = next(mine, MyAppointmentDetailsActivity.class);
        waitForDetails(details);
        assertEquals(details.getString(R.string.appt_details_status_pending), text(details, R.id.appt_details_status));
        assertEquals(View.VISIBLE, details.findViewById(R.id.appt_details_alternate_date).getVisibility());
        assertEquals("Morning if possible", text(details, R.id.appt_details_request));
        assertNotNull(toolbar(details).getMenu().findItem(R.id.menu_cancel_appointment));

        // Idling after entering edit mode lets the edit form appear before its contact field is
        // typed into.
        shadowOf(details).clickMenuItem(R.id.menu_edit_appointment);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(details, R.id.make_appt_contact_no, "98765432");
        shadowOf(details).clickMenuItem(R.id.menu_done_editing_appointment);
        // Saving the edit is answered by the server, so the test waits for the details view to
        // show the new number rather than asserting at once.
        waitFor(() -> details.findViewById(R.id.appt_details_contact) != null
                && "98765432".equals(text(details, R.id.appt_details_contact)));
        assertEquals(details.getString(R.string.modify_appt_success), lastToast());
        assertEquals("Morning if possible", text(details, R.id.appt_details_request));

        shadowOf(details).clickMenuItem(R.id.menu_cancel_appointment);
        // Cancelling first asks for confirmation. Pressing the positive button and idling leads to
        // the screen that takes a reason.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DeleteAppointmentActivity delete = next(details, DeleteAppointmentActivity.class);
        type(delete, R.id.delete_appt_reason, "Feeling better");
        shadowOf(delete).clickMenuItem(R.id.menu_submit_reason);
        // Submitting the reason is complete once the success toast shows; the flow then returns to
        // the list.
        waitFor(() -> delete.getString(R.string.delete_appt_success).equals(lastToast()));
        next(delete, MyAppointmentsActivity.class);

        // A cancelled request offers neither edit nor cancel.
        MyAppointmentDetailsActivity cancelled = start(MyAppointmentDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAppointmentDetailsActivity.class)
                        .putExtra(Constants.KEY_APPT_ID, made.getId())
                        .putExtra(Constants.KEY_APPT_REQUEST, true));
        // The cancelled appointment is reopened by its id with KEY_APPT_REQUEST set, in a new
        // activity rather than the one that cancelled it.
        waitForDetails(cancelled);
        assertEquals(cancelled.getString(R.string.appt_details_status_cancelled),
                text(cancelled, R.id.appt_details_status));
        // findItem returns null only when the item is absent from the menu, so a merely hidden
        // cancel item would fail this check.
        assertNull(toolbar(cancelled).getMenu().findItem(R.id.menu_cancel_appointment));
    }

    /**
     * A newly signed-up user starts with an empty list. After a request is made for that user,
     * resuming the list must show the single booking. A details screen is then stopped, with its
     * state saved, and must show the pending status once restarted.
     */
    @Test
    public void aFirstBookingReplacesTheEmptyTextAndItsDetailsArriveWhileAway() throws Exception {
        signUp("first.booking@example.com", "Ana", "Lim", "pass1234");
        // setup() creates, starts and resumes the activity and makes it visible, so the empty view
        // can be waited on straight away.
        ActivityController<MyAppointmentsActivity> screen = Robolectric.buildActivity(MyAppointmentsActivity.class).setup();
        View empty = screen.get().findViewById(R.id.myApptEmpty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The request uses the signed-up user's own id from preferences, so it belongs to the list
        // on screen.
        Appointment made = request(PrefUtils.getUserId(RuntimeEnvironment.getApplication()), "");

        // Back on the list, the booking stands in place of the empty text.
        screen.pause().stop().restart().resume();
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.myApptRecyclerView);
        // Exactly one item is expected because the account is new.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The activity instance survives pause, stop and restart, so the empty view looked up
        // earlier is still the one on screen.
        assertEquals(View.GONE, empty.getVisibility());

        // The user leaves the details screen before they arrive, and finds them on coming back.
        ActivityController<MyAppointmentDetailsActivity> details = Robolectric.buildActivity(MyAppointmentDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAppointmentDetailsActivity.class)
                        .putExtra(Constants.KEY_APPT_ID, made.getId())
                        .putExtra(Constants.KEY_APPT_REQUEST, true))
                .create().start().resume().pause().saveInstanceState(new Bundle()).stop();
        // The fragment appears in the container while the activity is stopped and its state is
        // already saved. Only after that is the activity restarted and resumed.
        waitFor(() -> details.get().getFragmentManager().findFragmentById(R.id.container) != null);
        details.restart().resume();
        waitForDetails(details.get());
        assertEquals(details.get().getString(R.string.appt_details_status_pending),
                text(details.get(), R.id.appt_details_status));
    }

    /**
     * With the network off, the first load fails: the progress view hides and the empty view shows
     * the error message. Resuming the same activity afterwards, back online, must set the list's
     * adapter.
     */
    @Test
    public void aListThatCannotBeFetchedSaysSoAndLoadsOnComingBack() throws Exception {
        logIn();
        ActivityController<MyAppointmentsActivity> screen = Robolectric.buildActivity(MyAppointmentsActivity.class);
        // Setup and the wait for the progress view to hide both run inside the offline block, so
        // the first fetch is the one that fails.
        offline(() -> {
            screen.setup();
            waitFor(() -> screen.get().findViewById(R.id.progressContainer).getVisibility() == View.GONE);
            return null;
        });
        assertEquals(screen.get().getString(R.string.error_msg), text(screen.get(), R.id.myApptEmpty));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.myApptEmpty).getVisibility());
        // The activity is only paused and resumed, not recreated, so the list is loaded again by
        // the restart path.
        screen.pause().stop().restart().resume();
        RecyclerView list = (RecyclerView) screen.get().findViewById(R.id.myApptRecyclerView);
        waitFor(() -> list.getAdapter() != null);
    }
}

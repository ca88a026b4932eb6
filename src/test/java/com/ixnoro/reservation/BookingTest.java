/*
 * Books appointments through the menu of a doctor's profile. bookingForm opens the profile, waits
 * for it to show, clicks the menu item and builds the MakeAppointmentActivity that the profile
 * started; chooseDate and the JobTest helpers then fill the form as a user would. The first test
 * books a timeslot for doctor 101, then checks that the slot disappears and that the booking is
 * listed in My Appointments. The second test sends a request for doctor 102 and reads back both
 * dates, the clinic and the IC number. Each test recreates the form once to check that the choices
 * survive it.
 */
package com.ixnoro.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixnoro.reservation.model.Appointment;
import com.ixnoro.reservation.util.PrefUtils;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Book an appointment (doctor with timeslots) or send a request (doctor without). */
public class BookingTest extends JobTest {

    /** The booking form for the doctor, opened from the menu of the doctor's profile. */
    private static ActivityController<MakeAppointmentActivity> bookingForm(int doctorId) throws Exception {
        DoctorProfileActivity profile = start(DoctorProfileActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorProfileActivity.class)
                        .putExtra(Constants.KEY_DOCTOR_ID, doctorId));
        // Waits for the profile's content to become visible before using its menu.
        waitFor(() -> profile.findViewById(R.id.scroll_view_child).getVisibility() == View.VISIBLE);
        shadowOf(profile).clickMenuItem(R.id.menu_make_appointment);
        // Rebuilds the form from the intent the profile started and runs it through create, start
        // and resume.
        return Robolectric.buildActivity(MakeAppointmentActivity.class,
                started(profile, MakeAppointmentActivity.class)).setup();
    }

    /** The first day of the given weekday that the calendar offers, two days from today on. */
    static Date firstBookable(int weekday) {
        Calendar day = Calendar.getInstance();
        // Days count from two days ahead: if today is Sunday, +2 gives Tuesday, and asking for
        // Monday then walks six more days to the next Monday.
        day.add(Calendar.DATE, 2);
        while (day.get(Calendar.DAY_OF_WEEK) != weekday) {
            day.add(Calendar.DATE, 1);
        }
        return day.getTime();
    }

    static void chooseDate(MakeAppointmentActivity form, int row, Date date) {
        click(form, row);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The assert needs the calendar to accept the date.
        assertTrue(((CalendarPickerView) shadowOf(dialog).getView()).selectDate(date));
        // The neutral button confirms the choice; idling the main looper then runs whatever that
        // click posted.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean visible(MakeAppointmentActivity form, int id) {
        return form.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void bookingATimeslotTakesItAndShowsInMyAppointments() throws Exception {
        logIn();
        // Doctor 101 has timeslots, so the form hides the hospital choice.
        ActivityController<MakeAppointmentActivity> screen = bookingForm(101);
        MakeAppointmentActivity form = screen.get();
        assertEquals("Dr Lim Wei Ming", text(form, R.id.make_appt_doctor_name));
        assertEquals("Mei Tan", text(form, R.id.make_appt_name));
        assertFalse(visible(form, R.id.make_appt_main_hospital_container));

        // Submitting with nothing chosen shows both the date error and the time error.
        click(form, R.id.make_appt_submit_button);
        assertTrue(visible(form, R.id.preferred_date_error_msg));
        assertTrue(visible(form, R.id.preferred_time_error_msg));
        // Without a date, tapping the timeslot row opens nothing.
        click(form, R.id.make_appt_main_preferred_timeslot_container);
        assertNull(shadowOf(form).getNextStartedActivity());

        Date monday = firstBookable(Calendar.MONDAY);
        chooseDate(form, R.id.make_appt_main_preferred_date_container, monday);
        click(form, R.id.make_appt_main_preferred_timeslot_container);
        // pick returns the number of slots offered; with null, the form then shows 9:00 AM.
        int slots = pick(form, null);
        assertEquals("9:00 AM", text(form, R.id.make_appt_preferred_timeslot));
        // Turning the device keeps the chosen day and timeslot.
        form = screen.recreate().get();
        // The recreated form submits the choices kept across recreation and closes once the
        // booking succeeds.
        click(form, R.id.make_appt_submit_button);
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.make_appt_success), lastToast());

        // That slot is no longer offered on that day.
        ActivityController<MakeAppointmentActivity> second = bookingForm(101);
        MakeAppointmentActivity again = second.get();
        chooseDate(again, R.id.make_appt_main_preferred_date_container, monday);
        click(again, R.id.make_appt_main_preferred_timeslot_container);
        // The booked slot is gone: one fewer slot is offered and the next choice reads 9:30 AM.
        assertEquals(slots - 1, pick(again, null));
        assertEquals("9:30 AM", text(again, R.id.make_appt_preferred_timeslot));
        // This form closes before the main thread can take the server's answer.
        ShadowToast.reset();
        again.findViewById(R.id.make_appt_submit_button).performClick();
        // The form is destroyed right after submitting, yet the success toast is still expected.
        second.pause().stop().destroy();
        waitFor(() -> again.getString(R.string.make_appt_success).equals(lastToast()));

        MyAppointmentsActivity mine = start(MyAppointmentsActivity.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.myApptRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        // The list shows dates in DDMMMYYYY_DATE_FORMAT, so the expected day is formatted the same
        // way.
        String day = new SimpleDateFormat(Constants.DDMMMYYYY_DATE_FORMAT).format(monday);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position gets a freshly bound holder, so every appointment is checked whether
            // or not its row is on screen.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            // found becomes true when any row has both the Monday date and the name of doctor 101.
            found |= day.equals(((TextView) row.itemView.findViewById(R.id.my_appt_date)).getText().toString())
                    && "Dr Lim Wei Ming".equals(((TextView) row.itemView.findViewById(R.id.my_appt_doctor_name)).getText().toString());
        }
        assertTrue(found);
    }

    @Test
    public void requestToADoctorWithoutTimeslotsCarriesBothDatesAndTheClinic() throws Exception {
        logIn();
        // With Malaysia as the country, the request form shows the IC number field, which it then
        // requires.
        PrefUtils.setSelectedCountry(RuntimeEnvironment.getApplication(), "Malaysia");
        ActivityController<MakeAppointmentActivity> screen = bookingForm(102);
        MakeAppointmentActivity form = screen.get();
        assertTrue(visible(form, R.id.make_appt_ic_no));

        // A five-digit contact number is rejected as invalid; the empty IC number and the missing
        // clinic are flagged too.
        type(form, R.id.make_appt_contact_no, "12345");
        click(form, R.id.make_appt_submit_button);
        assertEquals(form.getString(R.string.error_invalid_number), error(form, R.id.make_appt_contact_no));
        assertEquals(form.getString(R.string.error_field_required), error(form, R.id.make_appt_ic_no));
        assertTrue(visible(form, R.id.preferred_hospital_error_msg));

        click(form, R.id.make_appt_main_hospital_container);
        pick(form, null);
        Date tuesday = firstBookable(Calendar.TUESDAY);
        chooseDate(form, R.id.make_appt_main_preferred_date_container, tuesday);
        click(form, R.id.make_appt_main_preferred_timeslot_container);
        // This doctor offers 19 times on that day, and pick chooses 10:00 am by its text.
        assertEquals(19, pick(form, "10:00 am"));
        chooseDate(form, R.id.make_appt_main_alternate_date_container, firstBookable(Calendar.FRIDAY));
        click(form, R.id.make_appt_main_alternate_timeslot_container);
        pick(form, "2:30 pm");
        assertEquals("2:30 pm", text(form, R.id.make_appt_alternate_timeslot));
        // Turning the device keeps the clinic, both days and both times.
        form = screen.recreate().get();
        assertEquals("Tanglin Specialist Hospital", text(form, R.id.make_appt_hospital));
        type(form, R.id.make_appt_contact_no, "91234567");
        type(form, R.id.make_appt_ic_no, "900101-14-5678");
        click(form, R.id.make_appt_submit_button);
        waitFor(form::isFinishing);

        MyAppointmentsActivity mine = start(MyAppointmentsActivity.class);
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.myApptRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        // The request is the one for doctor 102: open it and read its dates and clinic.
        java.lang.reflect.Field field = MyAppointmentListAdapter.class.getDeclaredField("mAppointments");
        field.setAccessible(true);
        Appointment request = null;
        for (Appointment a : (java.util.List<Appointment>) field.get(list.getAdapter())) {
            // If several appointments are for doctor 102, the last one in the list is kept.
            if (a.getDoctorId() == 102) {
                request = a;
            }
        }
        assertTrue(request.isRequest());
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_TIME_FORMAT);
        // Stored times read back in upper case: the chosen 10:00 am formats as 10:00 AM under
        // DATE_TIME_FORMAT.
        assertEquals(new SimpleDateFormat(Constants.DDMMMYYYY_DATE_FORMAT).format(tuesday) + " 10:00 AM",
                format.format(request.getDate()));
        assertEquals(new SimpleDateFormat(Constants.DDMMMYYYY_DATE_FORMAT).format(firstBookable(Calendar.FRIDAY)) + " 2:30 PM",
                format.format(request.getAlternateDate()));
        // The clinic and IC number chosen before recreation are saved with the request.
        assertEquals("Tanglin Specialist Hospital", request.getPlaceName());
        assertEquals("900101-14-5678", request.getPatientIcNo());
    }
}

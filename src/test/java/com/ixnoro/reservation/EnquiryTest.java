/*
 * Robolectric tests of the enquiry form, the address lookup service and writing a recommendation.
 * The form tests fill fields with type, choose country, hospital and specialty through JobTest's
 * pick, and wait on the main looper for the server's answer. One test sends an enquiry and
 * destroys the form before the answer is delivered. The address test calls the service's handler
 * directly and reads its result from a ResultReceiver. The recommendation test compares the
 * profile's recommendation count before and after a submission.
 */
package com.ixnoro.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Send an enquiry, write a recommendation. */
public class EnquiryTest extends JobTest {

    @Test
    public void enquiryWithItsPickersIsSent() throws Exception {
        welcomeDone();
        SendEnquiryActivity enquiry = start(SendEnquiryActivity.class);
        // The name is left empty, the email is malformed and the number is too short, so each
        // field gets its own error.
        type(enquiry, R.id.enquiry_email, "not an address");
        type(enquiry, R.id.enquiry_contact_no, "123");
        click(enquiry, R.id.enquiry_submit_button);
        assertEquals(enquiry.getString(R.string.error_field_required), error(enquiry, R.id.enquiry_name));
        assertEquals(enquiry.getString(R.string.error_invalid_email), error(enquiry, R.id.enquiry_email));
        assertEquals(enquiry.getString(R.string.error_invalid_number), error(enquiry, R.id.enquiry_contact_no));
        // No toast means the invalid form was not sent at all.
        assertNull(lastToast());

        click(enquiry, R.id.enquiry_main_country_container);
        pick(enquiry, "Singapore");
        click(enquiry, R.id.enquiry_main_hospital_container);
        // With null, pick takes the first hospital row, whatever its name.
        pick(enquiry, null);
        // Another country drops the hospital picked in the first one.
        click(enquiry, R.id.enquiry_main_country_container);
        // pick returns the picker's row count, here the two countries offered.
        assertEquals(2, pick(enquiry, "Malaysia"));
        assertEquals("Malaysia", text(enquiry, R.id.enquiry_country));
        assertEquals(View.GONE, enquiry.findViewById(R.id.enquiry_hospital).getVisibility());
        click(enquiry, R.id.enquiry_main_hospital_container);
        // peek leaves the request in place for pick to consume next. The empty selectedItem shows
        // that the earlier hospital was cleared when the country changed.
        assertEquals("", shadowOf(enquiry).peekNextStartedActivityForResult().intent.getStringExtra("selectedItem"));
        assertEquals(6, pick(enquiry, "Georgetown Specialist Hospital"));
        assertEquals("Georgetown Specialist Hospital", text(enquiry, R.id.enquiry_hospital));
        click(enquiry, R.id.enquiry_main_specialty_container);
        pick(enquiry, "Otorhinolaryngology (ENT)");

        // The fields are now valid, so the submit goes to the server.
        type(enquiry, R.id.enquiry_name, "Ali Hassan");
        type(enquiry, R.id.enquiry_email, "ali@example.com");
        type(enquiry, R.id.enquiry_contact_no, "0123456789");
        type(enquiry, R.id.enquiry_nationality, "Malaysia");
        type(enquiry, R.id.enquiry_question, "Do you treat sinus problems?");
        click(enquiry, R.id.enquiry_submit_button);
        // The form closes itself once the server confirms, then shows the success toast.
        waitFor(enquiry::isFinishing);
        assertEquals(enquiry.getString(R.string.submit_enquiry_success), lastToast());
    }

    @Test
    public void anEnquiryAnsweredAfterTheFormHasClosedIsLetGo() throws Exception {
        welcomeDone();
        ActivityController<SendEnquiryActivity> controller = Robolectric.buildActivity(SendEnquiryActivity.class).setup();
        SendEnquiryActivity enquiry = controller.get();
        type(enquiry, R.id.enquiry_name, "Ali Hassan");
        type(enquiry, R.id.enquiry_email, "ali@example.com");
        type(enquiry, R.id.enquiry_contact_no, "0123456789");
        type(enquiry, R.id.enquiry_nationality, "Malaysia");
        // The screen closes before the main thread can take the answer.
        enquiry.findViewById(R.id.enquiry_submit_button).performClick();
        controller.pause().stop().destroy();
        // waitFor idles the looper after the destroy. The answer is then delivered to the closed
        // form, and the success toast must still appear.
        waitFor(() -> enquiry.getString(R.string.submit_enquiry_success).equals(lastToast()));
    }

    @Test
    public void locationWithoutAnAddressAnswersFailure() {
        // Arrays hold the results because the anonymous receiver can only capture effectively
        // final locals.
        final int[] code = {-1};
        final String[] message = new String[1];
        Location location = new Location("test");
        location.setLatitude(1.3);
        location.setLongitude(103.8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FetchAddressIntentService.class)
                .putExtra(Constants.LOCATION_DATA_EXTRA, location)
                .putExtra(Constants.RECEIVER, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        code[0] = resultCode;
                        message[0] = resultData.getString(Constants.RESULT_DATA_KEY);
                    }
                });
        // onHandleIntent is called directly on the test thread after create(), so no background
        // worker is involved.
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().get()
                .onHandleIntent(intent);
        // No address is found for this point under Robolectric, so the service answers with
        // FAILURE_RESULT and the no_address_found text.
        assertEquals(Constants.FAILURE_RESULT, code[0]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_address_found), message[0]);
    }

    @Test
    public void recommendationShowsOnTheDoctorsProfile() throws Exception {
        // The logged-in user's name is what the recommendation form fills in, hence the Mei Tan
        // check below.
        logIn();
        Intent toProfile = new Intent(RuntimeEnvironment.getApplication(), DoctorProfileActivity.class)
                .putExtra(Constants.KEY_DOCTOR_ID, 113);
        DoctorProfileActivity profile = start(DoctorProfileActivity.class, toProfile);
        waitFor(() -> profile.findViewById(R.id.scroll_view_child).getVisibility() == View.VISIBLE);
        // The count text is kept so that the number it starts with can be compared after the new
        // recommendation.
        String before = text(profile, R.id.doctor_profile_recommendation);
        shadowOf(profile).clickMenuItem(R.id.menu_write_recommendation);
        WriteRecommendationActivity write = next(profile, WriteRecommendationActivity.class);
        assertEquals(text(profile, R.id.doctor_name), text(write, R.id.recommend_doctor));
        assertEquals("Mei Tan", text(write, R.id.recommend_name));

        click(write, R.id.recommend_submit_button);
        assertEquals(write.getString(R.string.error_field_required), error(write, R.id.recommend_paragraph));
        // A recommendation with no text shows a required-field error and keeps the form open.
        assertFalse(write.isFinishing());
        type(write, R.id.recommend_paragraph, "Patient and very clear.");
        click(write, R.id.recommend_submit_button);
        waitFor(write::isFinishing);
        assertTrue(lastToast().length() > 0);

        DoctorProfileActivity again = start(DoctorProfileActivity.class, toProfile);
        waitFor(() -> again.findViewById(R.id.scroll_view_child).getVisibility() == View.VISIBLE);
        // The leading number is parsed from each text, so a count of 4 before must read 5 on the
        // freshly loaded profile.
        assertEquals(Integer.parseInt(before.split(" ")[0]) + 1,
                Integer.parseInt(text(again, R.id.doctor_profile_recommendation).split(" ")[0]));
        LinearLayout cards = (LinearLayout) again.findViewById(R.id.details_container);
        // The new recommendation is expected as the content of the last card.
        View last = cards.getChildAt(cards.getChildCount() - 1);
        assertTrue(((TextView) last.findViewById(R.id.txt_profile_content)).getText().toString()
                .endsWith("Patient and very clear."));
    }
}

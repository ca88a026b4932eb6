/*
 * Exercises the profile screen's two groups, basic details and password, against the server and
 * the stored preferences. Each edit is checked three ways: by the validation errors on fields, by
 * the values saved through PrefUtils, and by what a newly started profile screen shows. The stored
 * password is treated as an opaque value; the tests only check that it changes and never contains
 * the typed text. The second test makes a save fail offline after the screen is destroyed.
 */
package com.ixnoro.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.ixnoro.reservation.util.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Profile (basic details and password). */
public class ProfileTest extends JobTest {

    /**
     * Fields sit inside the expandable list, so this waits for the view to exist before casting
     * it.
     */
    private static EditText field(ProfileActivity profile, int id) throws Exception {
        waitFor(() -> profile.findViewById(id) != null);
        return (EditText) profile.findViewById(id);
    }

    @Test
    public void basicDetailsAndPasswordAreChanged() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signUp("profile.user@example.com", "Lee", "Wong", "first123");
        String first = PrefUtils.getUserPassword(app);
        // The stored password must be non-empty and must not contain the password as typed.
        assertFalse(first.isEmpty() || first.contains("first123"));
        ProfileActivity profile = start(ProfileActivity.class);
        assertEquals("Lee Wong", text(profile, R.id.profile_name_text));
        ExpandableListView groups = (ExpandableListView) profile.findViewById(R.id.lvExp);
        // The basic group starts expanded, which is why its fields can be reached without a click.
        assertTrue(groups.isGroupExpanded(0));

        // A single space counts as empty, so saving puts the required-field error on the first
        // name.
        field(profile, R.id.first_name_value_ep).setText(" ");
        click(profile, R.id.edit_profile_btn);
        assertEquals(app.getString(R.string.error_field_required),
                field(profile, R.id.first_name_value_ep).getError().toString());
        field(profile, R.id.first_name_value_ep).setText("Leena");
        field(profile, R.id.tel_no_value_ep).setText("81234567");
        // Nationality is typed as a country name but stored as a two-letter code, so Japan becomes
        // JP. The name shows again on reopening.
        field(profile, R.id.nationality_value_ep).setText("Japan");
        click(profile, R.id.edit_profile_btn);
        // Waiting on the stored first name marks the save as finished before the other stored
        // values are read.
        waitFor(() -> "Leena".equals(PrefUtils.getUserFirstName(app)));
        assertEquals("JP", PrefUtils.getUserNationality(app));
        assertEquals("81234567", PrefUtils.getUserTelNo(app));

        // A new screen reads the saved values. The steps after it still use the first screen and
        // its list.
        ProfileActivity reopened = start(ProfileActivity.class);
        assertEquals("Leena", field(reopened, R.id.first_name_value_ep).getText().toString());
        assertEquals("Japan", field(reopened, R.id.nationality_value_ep).getText().toString());

        // Opening the password group closes the basic one.
        groups.performItemClick(null, groups.getFlatListPosition(
                ExpandableListView.getPackedPositionForGroup(1)), 1);
        // Idling lets the expand and collapse run before the group states are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(groups.isGroupExpanded(1));
        assertFalse(groups.isGroupExpanded(0));

        // The mismatch between new and confirm is caught on the device, with the error set at once
        // on the confirm field. The wrong current password is only rejected once the server
        // answers.
        field(profile, R.id.current_password_value_ep).setText("wrong");
        field(profile, R.id.new_password_value_ep).setText("second123");
        field(profile, R.id.confirm_password_value_ep).setText("second12");
        click(profile, R.id.edit_profile_btn);
        assertEquals(app.getString(R.string.error_unmatched_password),
                field(profile, R.id.confirm_password_value_ep).getError().toString());
        field(profile, R.id.confirm_password_value_ep).setText("second123");
        click(profile, R.id.edit_profile_btn);
        waitFor(() -> app.getString(R.string.invalid_pwd).equals(lastToast()));
        // A rejected change leaves the stored password as it was.
        assertEquals(first, PrefUtils.getUserPassword(app));

        field(profile, R.id.current_password_value_ep).setText("first123");
        click(profile, R.id.edit_profile_btn);
        waitFor(() -> !first.equals(PrefUtils.getUserPassword(app)));
        String second = PrefUtils.getUserPassword(app);
        assertFalse(second.contains("second123"));

        // After clearing every preference, logging in with the new password must store the same
        // password value and restore the edited name and nationality.
        PrefUtils.clearAll(app);
        logIn("profile.user@example.com", "second123");
        assertEquals(second, PrefUtils.getUserPassword(app));
        assertEquals("Leena", PrefUtils.getUserFirstName(app));
        assertEquals("Japan", field(start(ProfileActivity.class), R.id.nationality_value_ep).getText().toString());
    }

    /**
     * The save is sent offline, and the screen is destroyed before its failure comes back. The
     * error toast must still appear when that failure arrives.
     */
    @Test
    public void aFailureAnsweredAfterTheScreenHasClosedIsLetGo() throws Exception {
        logIn();
        offline(() -> {
            ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
            // Calling field here only waits for the form to appear before the button is clicked.
            field(controller.get(), R.id.first_name_value_ep);
            controller.get().findViewById(R.id.edit_profile_btn).performClick();
            controller.pause().stop().destroy();
            waitFor(() -> controller.get().getString(R.string.error_msg).equals(lastToast()));
            return null;
        });
    }
}

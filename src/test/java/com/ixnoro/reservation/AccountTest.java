/*
 * Drives the sign-up and log-in screens through the JobTest helpers. It checks what PrefUtils
 * stores after each step and that form errors appear before any request goes out. It also checks
 * that a taken email or a forgot-password request shows a toast naming the email.
 */
package com.ixnoro.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixnoro.reservation.util.PrefUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Sign up, log in, forgot password. */
public class AccountTest extends JobTest {

    @Test
    public void signUpThenLogInAgainWithTheNewAccount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        signUp("new.patient@example.com", "Ravi", "Kumar", "pass1234");
        assertTrue(PrefUtils.isloggedInUser(app));
        assertEquals("Ravi", PrefUtils.getUserFirstName(app));
        assertEquals("new.patient@example.com", PrefUtils.getUserEmail(app));
        assertTrue(PrefUtils.getUserGender(app));
        // What is kept stands for the password without being it.
        String kept = PrefUtils.getUserPassword(app);
        assertFalse(kept.isEmpty() || kept.contains("pass1234"));

        // Clears the stored login data so the log-in screen starts from a logged-out state.
        PrefUtils.clearAll(app);
        welcomeDone();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_email, "new.patient@example.com");
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_button);
        // The wrong password is rejected asynchronously, so the test waits for the invalid_pwd
        // toast before checking that the screen stays open.
        waitFor(() -> app.getString(R.string.invalid_pwd).equals(lastToast()));
        assertFalse(login.isFinishing());
        assertFalse(PrefUtils.isloggedInUser(app));

        logIn("new.patient@example.com", "pass1234");
        assertTrue(PrefUtils.isloggedInUser(app));
        assertEquals("Kumar", PrefUtils.getUserLastName(app));
        // Logging in again stores the same value that sign-up stored, so the same password yields
        // the same kept value.
        assertEquals(kept, PrefUtils.getUserPassword(app));
    }

    @Test
    public void formsAreCheckedBeforeAnythingIsSent() throws Exception {
        welcomeDone();
        SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp, R.id.signup_email, "no-at-sign");
        type(signUp, R.id.signup_first_name, "A");
        type(signUp, R.id.signup_password, "one");
        type(signUp, R.id.signup_confirm_password, "two");
        click(signUp, R.id.signup_button);
        // An email without an at sign and an empty last name are each flagged on their own field.
        assertEquals(signUp.getString(R.string.error_invalid_email), error(signUp, R.id.signup_email));
        assertEquals(signUp.getString(R.string.error_field_required), error(signUp, R.id.signup_last_name));

        type(signUp, R.id.signup_last_name, "B");
        type(signUp, R.id.signup_email, "a@b.c");
        click(signUp, R.id.signup_button);
        // With the other fields fixed, the differing passwords are the only error left; no toast
        // shows and the screen stays open.
        assertEquals(signUp.getString(R.string.error_unmatched_password), error(signUp, R.id.signup_confirm_password));
        assertNull(lastToast());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void takenEmailAndForgottenPasswordShowTheServersWord() throws Exception {
        welcomeDone();
        SignUpActivity signUp = start(SignUpActivity.class);
        // The upper-cased EMAIL still counts as taken, and the toast repeats the address as it was
        // typed.
        type(signUp, R.id.signup_email, EMAIL.toUpperCase());
        type(signUp, R.id.signup_first_name, "Mei");
        type(signUp, R.id.signup_last_name, "Tan");
        type(signUp, R.id.signup_password, "x");
        type(signUp, R.id.signup_confirm_password, "x");
        click(signUp, R.id.signup_button);
        waitFor(() -> lastToast() != null);
        assertTrue(lastToast(), lastToast().contains(EMAIL.toUpperCase()));
        assertFalse(signUp.isFinishing());

        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.login_forgot_password);
        // Forgot password with an empty email only marks the field; once the email is filled in, a
        // toast naming it arrives.
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.login_email));
        type(login, R.id.login_email, EMAIL);
        click(login, R.id.login_forgot_password);
        waitFor(() -> lastToast().contains(EMAIL));
    }
}

package com.ixnoro.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnoro.reservation.util.PrefUtils;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.RestStandIn;

/**
 * Runs the app's screens under Robolectric against the REST stand-in, started once per JVM on a
 * free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    static final String EMAIL = "patient@example.com";
    static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIn() throws Exception {
        if (System.getProperty("reservation.api") == null) {
            int port = RestStandIn.start(0, "stubs/rest/seed.json").getAddress().getPort();
            System.setProperty("reservation.api", "http://127.0.0.1:" + port + "/rest");
        }
    }

    /** Runs the job with the server out of reach, as on a device that is offline. */
    static void offline(Callable<Void> job) throws Exception {
        Field client = RetrofitAPIClient.class.getDeclaredField("tasAPIService");
        client.setAccessible(true);
        String api = System.getProperty("reservation.api");
        System.setProperty("reservation.api", "http://127.0.0.1:1/rest");
        client.set(null, null);
        try {
            job.call();
        } finally {
            System.setProperty("reservation.api", api);
            client.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive on it. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The intent of the screen that from started last, which must be of the given class. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen that from started last, which must be of the given class, now running. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return start(screen, started(from, screen));
    }

    private static ShadowActivity.IntentForResult pickerRequest;

    /** Opens the picker that from started for a result. */
    static ActivityController<SearchResultActivity> openPicker(Activity from) {
        // Plain starts are listed too, with request code -1.
        do {
            pickerRequest = shadowOf(from).getNextStartedActivityForResult();
        } while (pickerRequest.requestCode < 0);
        return Robolectric.buildActivity(SearchResultActivity.class, pickerRequest.intent).setup();
    }

    /** Closes the picker, which has made its choice, and hands its answer back to from. */
    static void answerPicker(Activity from, ActivityController<SearchResultActivity> picker) {
        ShadowActivity shadowPicker = shadowOf(picker.get());
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        picker.pause().stop().destroy();
        shadowOf(from).receiveResult(pickerRequest.intent, Activity.RESULT_OK, shadowPicker.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the row named name (the first row when name is null) of the picker list that from
     * opened; returns the number of rows.
     */
    static int pick(Activity from, final String name) throws Exception {
        ActivityController<SearchResultActivity> picker = openPicker(from);
        final ListView list = (ListView) picker.get().findViewById(android.R.id.list);
        final int[] position = {-1};
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                SearchResultObject row = (SearchResultObject) list.getAdapter().getItem(i);
                if (name == null || name.equals(row.getItemName())) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        int count = list.getAdapter().getCount();
        shadowOf(list).performItemClick(position[0]);
        answerPicker(from, picker);
        return count;
    }

    static void welcomeDone() {
        PrefUtils.markWelcomeDone(RuntimeEnvironment.getApplication());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The error that the field with the given id shows. */
    static String error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Creates an account through the sign-up screen, which leaves it logged in. */
    static void signUp(String email, String firstName, String lastName, String password) throws Exception {
        welcomeDone();
        final SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp, R.id.signup_email, email);
        type(signUp, R.id.signup_first_name, firstName);
        type(signUp, R.id.signup_last_name, lastName);
        type(signUp, R.id.signup_password, password);
        type(signUp, R.id.signup_confirm_password, password);
        click(signUp, R.id.signup_button);
        waitFor(signUp::isFinishing);
    }

    /** Logs in through the login screen. */
    static void logIn(String email, String password) throws Exception {
        welcomeDone();
        final LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button);
        waitFor(login::isFinishing);
    }

    /** Logs in as the seed's patient. */
    static void logIn() throws Exception {
        logIn(EMAIL, PASSWORD);
    }
}

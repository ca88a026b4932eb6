/*
 * Checks the e-mail and password fields locally, then sends them to the server through
 * RetrofitAPIClient. On success the returned user is stored in PrefUtils and the activity closes;
 * on failure a toast is shown. The forgot-password link sends only the e-mail and shows the
 * server's message. The static helpers for storing a user, validating fields and reading a server
 * error are also used by SignUpActivity and WriteRecommendationActivity.
 */
package com.ixnoro.reservation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnoro.reservation.model.User;
import com.ixnoro.reservation.model.WS_Response;
import com.ixnoro.reservation.util.LogUtils;
import com.ixnoro.reservation.util.PrefUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Logs in with e-mail and password and closes back to the screen that sent the user here.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LogUtils.makeLogTag(LoginActivity.class);
    private EditText etEmail;
    private EditText etPassword;
    private View btnLogin;
    private View txtForgotPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The toolbar's up arrow is routed to onClick, where any view other than the two buttons
        // finishes the screen.
        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up);
        getActionBarToolbar().setNavigationOnClickListener(this);

        etEmail = (EditText) findViewById(R.id.login_email);
        etPassword = (EditText) findViewById(R.id.login_password);
        btnLogin = findViewById(R.id.login_button);
        txtForgotPwd = findViewById(R.id.login_forgot_password);
        btnLogin.setOnClickListener(this);
        txtForgotPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity; the navigation click falls to the else branch.
        if (v == btnLogin) {
            attemptLogin();
        } else if (v == txtForgotPwd) {
            retrievePassword();
        } else {
            finish();
        }
    }

    /**
     * Keeps the user's details, as the server gave them, as the logged-in user.
     */
    static void storeUser(Context context, User user, String password) {
        // Expects the user to carry a patient profile with a country, because both are read
        // directly. The nationality is kept as the country's code and the gender as the isMale
        // flag.
        PrefUtils.setLoggedInUser(context, true);
        PrefUtils.setUserId(context, user.getUser_id());
        PrefUtils.setUserFirstName(context, user.getFirst_name());
        PrefUtils.setUserLastName(context, user.getLast_name());
        PrefUtils.setUserEmail(context, user.getEmail_address());
        PrefUtils.setUserTelNo(context, user.getPatient_profile().getTel_no());
        PrefUtils.setUserNationality(context, user.getPatient_profile().getCountry().getCode());
        PrefUtils.setUserGender(context, user.getPatient_profile().isMale());
        PrefUtils.setUserPassword(context, password);
    }

    /**
     * Sets the field's error and returns false when the e-mail is empty or has no "@".
     */
    static boolean checkEmail(Context context, EditText etEmail, String email) {
        // Example: "" gives the required error, "name.example" the invalid error, and "a@b"
        // passes, since only the "@" is looked for.
        if (TextUtils.isEmpty(email)) {
            etEmail.setError(context.getString(R.string.error_field_required));
        } else if (!email.contains("@")) {
            etEmail.setError(context.getString(R.string.error_invalid_email));
        } else {
            return true;
        }
        // Focus moves to the e-mail field only when it fails.
        etEmail.requestFocus();
        return false;
    }

    /**
     * Sets the required-field error on each empty field and returns false if there is one; the
     * fields are given from the last up, so the first field in error keeps the focus.
     */
    static boolean checkRequired(Context context, EditText... fields) {
        // Each field's previous error is cleared before testing, so a corrected field loses its
        // message. Text is trimmed first, so "  " counts as empty.
        boolean filled = true;
        for (EditText field : fields) {
            field.setError(null);
            if (TextUtils.isEmpty(field.getText().toString().trim())) {
                field.setError(context.getString(R.string.error_field_required));
                field.requestFocus();
                filled = false;
            }
        }
        return filled;
    }

    private void attemptLogin() {
        // Cleared first so an earlier message does not linger; checkRequired clears the password
        // field's error itself.
        etEmail.setError(null);
        String email = etEmail.getText().toString().trim();
        // The password is not trimmed, unlike the e-mail, so it is sent as typed; checkRequired
        // still rejects a password made only of spaces.
        final String password = etPassword.getText().toString();
        boolean cancel = !checkRequired(this, etPassword);
        // checkEmail is evaluated even when the password failed, so both errors show at once, and
        // the e-mail field takes the focus when it is wrong.
        if (!checkEmail(this, etEmail, email) || cancel) {
            return;
        }
        // The call is asynchronous; Retrofit 1 runs success or failure on the main thread on
        // Android, which lets them show toasts and finish.
        RetrofitAPIClient.getTasAPIApiClient().getUserProfileUponLogin(email, password, new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // The password typed here, not one from the server, is stored.
                storeUser(LoginActivity.this, user, password);
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtils.LOGE(TAG, "login error: " + error);
                // Every failure, network errors included, shows the invalid password text.
                Toast.makeText(LoginActivity.this, R.string.invalid_pwd, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void retrievePassword() {
        etEmail.setError(null);
        String email = etEmail.getText().toString().trim();
        if (!checkEmail(this, etEmail, email)) {
            return;
        }
        // Only the e-mail is checked; the server's reply message is shown as it comes.
        RetrofitAPIClient.getTasAPIApiClient().retrievePwd(email, new Callback<WS_Response>() {
            @Override
            public void success(WS_Response ws_response, Response response) {
                Toast.makeText(LoginActivity.this, ws_response.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(LoginActivity.this, serverMessage(LoginActivity.this, error),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The message of the server's error answer, or the general error text when there is none.
     */
    static String serverMessage(Context context, RetrofitError error) {
        LogUtils.LOGE(TAG, "retrofit error: " + error);
        // getResponse is null when no HTTP answer arrived, and then there is no body to read.
        // Otherwise the body is parsed as WS_Response, and a missing body or message falls back to
        // error_msg.
        WS_Response body = error.getResponse() == null ? null
                : (WS_Response) error.getBodyAs(WS_Response.class);
        return body != null && body.getMessage() != null ? body.getMessage()
                : context.getString(R.string.error_msg);
    }
}

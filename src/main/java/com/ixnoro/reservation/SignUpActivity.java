/*
 * Checks the sign-up form locally and sends it to the server. On success the returned user is
 * stored through LoginActivity.storeUser with the typed password, which logs the user in, and the
 * screen closes. On failure the server's message, or the general error text, is shown in a toast.
 * The validation helpers come from LoginActivity.
 */
package com.ixnoro.reservation;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ixnoro.reservation.model.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Creates an account; the new user is then logged in and the screen closes.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    private EditText etEmail;
    private EditText etFirstName;
    private EditText etLastName;
    private EditText etPassword;
    private EditText etConfirmPassword;
    private RadioButton radioMale;
    private View btnSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        // The up arrow's clicks go to onClick, whose else branch finishes the screen.
        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up);
        getActionBarToolbar().setNavigationOnClickListener(this);

        etEmail = (EditText) findViewById(R.id.signup_email);
        etFirstName = (EditText) findViewById(R.id.signup_first_name);
        etLastName = (EditText) findViewById(R.id.signup_last_name);
        etPassword = (EditText) findViewById(R.id.signup_password);
        etConfirmPassword = (EditText) findViewById(R.id.signup_confirm_password);
        radioMale = (RadioButton) findViewById(R.id.signup_radio_male);
        btnSignUp = findViewById(R.id.signup_button);
        btnSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSignUp) {
            attemptSignUp();
        } else {
            finish();
        }
    }

    private void attemptSignUp() {
        // Fields are passed from the bottom up so the topmost empty one ends with the focus.
        boolean cancel = !LoginActivity.checkRequired(this, etConfirmPassword, etPassword, etLastName,
                etFirstName);
        final String password = etPassword.getText().toString();
        // Compared only when all fields are filled, so an empty field's error is not replaced by
        // the mismatch message. Example: "abc1" and "abc2" set error_unmatched_password on the
        // confirmation field.
        if (!cancel && !password.equals(etConfirmPassword.getText().toString())) {
            etConfirmPassword.setError(getString(R.string.error_unmatched_password));
            etConfirmPassword.requestFocus();
            cancel = true;
        }
        etEmail.setError(null);
        String email = etEmail.getText().toString().trim();
        // checkEmail is evaluated even when other fields failed, so all errors show together, and
        // the e-mail field takes the focus when it is wrong.
        if (!LoginActivity.checkEmail(this, etEmail, email) || cancel) {
            return;
        }

        RetrofitAPIClient.getTasAPIApiClient().getUserProfileUponSignup(email,
                etFirstName.getText().toString().trim(), etLastName.getText().toString().trim(),
                radioMale.isChecked(), password, new Callback<User>() {
                    @Override
                    public void success(User user, Response response) {
                        // The password is stored as typed, untrimmed.
                        LoginActivity.storeUser(SignUpActivity.this, user, password);
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(SignUpActivity.this,
                                LoginActivity.serverMessage(SignUpActivity.this, error),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }
}

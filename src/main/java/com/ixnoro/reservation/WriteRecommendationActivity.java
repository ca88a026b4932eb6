/*
 * Shows the doctor's name and a form, pre-filled from the stored profile when a user is logged in,
 * and sends the filled form as a recommendation through RetrofitAPIClient. Validation reuses
 * LoginActivity's helpers and adds a minimum length for the contact number. The nationality, typed
 * or picked from Config.retrieveCountries, is turned into a country code before sending. On
 * success the server's message is shown and the screen closes; on failure the error message is
 * shown and the form stays.
 */
package com.ixnoro.reservation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnoro.reservation.model.CodeTables;
import com.ixnoro.reservation.model.WS_Response;
import com.ixnoro.reservation.util.PrefUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A recommendation of the doctor in the intent (KEY_DOCTOR_ID, KEY_DOCTOR), written by the user.
 */
public class WriteRecommendationActivity extends BaseActivity implements View.OnClickListener {
    private int doctorId;
    private EditText etName;
    private EditText etEmail;
    private EditText etContactNo;
    private AutoCompleteTextView etNationality;
    private CheckBox cbFirstTime;
    private EditText etParagraph;
    private View btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_recommendation);

        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up);
        getActionBarToolbar().setNavigationOnClickListener(this);

        // 0 when the intent has no doctor id; the value is sent unchanged.
        doctorId = getIntent().getIntExtra(Constants.KEY_DOCTOR_ID, 0);
        ((TextView) findViewById(R.id.recommend_doctor))
                .setText(getIntent().getStringExtra(Constants.KEY_DOCTOR));
        etName = (EditText) findViewById(R.id.recommend_name);
        etEmail = (EditText) findViewById(R.id.recommend_email);
        etContactNo = (EditText) findViewById(R.id.recommend_contact_no);
        etNationality = (AutoCompleteTextView) findViewById(R.id.recommend_nationality);
        cbFirstTime = (CheckBox) findViewById(R.id.recommend_first_time);
        etParagraph = (EditText) findViewById(R.id.recommend_paragraph);
        btnSubmit = findViewById(R.id.recommend_submit_button);
        btnSubmit.setOnClickListener(this);
        // The list only offers suggestions: the field still takes free text, and whatever it holds
        // is converted at submit.
        etNationality.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, Config.retrieveCountries()));

        if (PrefUtils.isloggedInUser(this)) {
            // The stored first and last names joined by one space.
            etName.setText(PrefUtils.getUserFirstName(this) + " " + PrefUtils.getUserLastName(this));
            etEmail.setText(PrefUtils.getUserEmail(this));
            etContactNo.setText(PrefUtils.getUserTelNo(this));
            // Pre-filling only; the user can still edit every field before sending.
            etNationality.setText(PrefUtils.getUserNationality(this));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            attemptSubmit();
        } else {
            finish();
        }
    }

    private void attemptSubmit() {
        // Fields from bottom to top so the topmost empty one keeps the focus; e-mail is checked
        // separately and nationality not at all.
        boolean cancel = !LoginActivity.checkRequired(this, etParagraph, etContactNo, etName);
        String contactNo = etContactNo.getText().toString();
        // A number shorter than 7 characters is rejected, counted untrimmed: "12345" fails and
        // "1234567" passes. An empty number was already flagged by checkRequired.
        if (!TextUtils.isEmpty(contactNo) && contactNo.length() < 7) {
            etContactNo.setError(getString(R.string.error_invalid_number));
            etContactNo.requestFocus();
            cancel = true;
        }
        etEmail.setError(null);
        String email = etEmail.getText().toString().trim();
        // checkEmail is evaluated even when earlier checks failed, so all errors show at once.
        if (!LoginActivity.checkEmail(this, etEmail, email) || cancel) {
            return;
        }

        // A guest's recommendation is sent with patient id 0.
        int patientId = PrefUtils.isloggedInUser(this) ? PrefUtils.getUserId(this) : 0;
        // The nationality field's text is converted to a country code through
        // CodeTables.Country.valueOF before sending.
        String countryCode = CodeTables.Country.valueOF(etNationality.getText().toString()).getCode();
        // The name is sent trimmed; the contact number and the paragraph are sent as typed.
        RetrofitAPIClient.getTasAPIApiClient().writeRecommendation(doctorId, patientId,
                etName.getText().toString().trim(), email, contactNo, countryCode,
                cbFirstTime.isChecked(), etParagraph.getText().toString(), new Callback<WS_Response>() {
                    @Override
                    public void success(WS_Response ws_response, Response response) {
                        Toast.makeText(WriteRecommendationActivity.this, ws_response.getMessage(),
                                Toast.LENGTH_LONG).show();
                        // Only a successful send closes the screen; after a failure the form keeps
                        // its input.
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(WriteRecommendationActivity.this,
                                LoginActivity.serverMessage(WriteRecommendationActivity.this, error),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }
}

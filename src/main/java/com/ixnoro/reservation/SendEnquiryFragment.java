/*
 * Drives an enquiry form whose country, specialty and hospital choices are seeded from preferences
 * or saved state, then re-picked through SearchResultActivity, with each result written back to a
 * field and its label and icon. A logged-in user's profile pre-fills the contact fields, and
 * submit validates name, email and number before posting everything through the Retrofit client.
 * Separately, a Google API client connects in onStart and reads the last known location. If there
 * is one, it starts FetchAddressIntentService, whose reply arrives through AddressResultReceiver
 * and fills the nationality field.
 */
package com.ixnoro.reservation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.ixnoro.reservation.model.CodeTables;
import com.ixnoro.reservation.model.WS_Response;
import com.ixnoro.reservation.util.LogUtils;
import com.ixnoro.reservation.util.PrefUtils;
import com.ixnoro.reservation.widget.CustomEditText;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own click listener for the three pickers and the submit button, and as the Google
 * API client's connection and failure callback.
 */
public class SendEnquiryFragment extends Fragment implements View.OnClickListener,
GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static String TAG = LogUtils.makeLogTag(SendEnquiryFragment.class);
    /**
     * The three picker request codes let onActivityResult tell which picker returned;
     * REQUEST_RESOLVE_ERROR marks the return from a Play services resolution screen.
     */
    private static int request_code_country = 0;
    private static int request_code_specialty = 1;
    private static int request_code_hospital = 2;
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Bundle key for mResolvingError, so a resolution in progress survives recreation and onStart
     * does not reconnect meanwhile.
     */
    private static final String STATE_RESOLVING_ERROR = "resolving_error";

    private TextView txt_selected_country;
    private TextView txt_selected_specialties;
    private TextView txt_selected_hospitals;
    private TextView txt_country_label;
    private TextView txt_specialty_label;
    private TextView txt_hospital_label;
    private EditText etName;
    private EditText etEmail;
    private EditText etContactNo;
    private CustomEditText etQuestion;
    private EditText etDoctor;
    private AutoCompleteTextView etNationality;
    private FrameLayout btnSubmit;
    private ImageView icon_country, icon_specialty, icon_hospital;
    private ImageView icDoctor;
    private RadioGroup radioGrp;
    private RadioButton radioF, radioM;
    private LinearLayout country_container, specialty_container, hospital_container;

    private Context mAppContext;
    private Picasso imgLoader;
    /**
     * Stays 0 unless a logged-in user is found in onActivityCreated, and is sent as-is with the
     * enquiry.
     */
    private int patientId = 0;
    private String country = "";
    private String specialty = "";
    private String hospital = "";
    private String doctor = "";
    private String nationality = "";
    private String preferredDoc="";
    /**
     * Set by the radio group listener and by the stored profile gender; stays false if neither
     * runs.
     */
    private boolean isMale = false;

    // location related
    protected Location mLastLocation;
    private AddressResultReceiver mResultReceiver;
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution screen is pending; onStart skips connect and onConnectionFailed
     * ignores further failures until it is cleared.
     */
    private boolean mResolvingError = false;

    public static SendEnquiryFragment newInstance() {
        return new SendEnquiryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity doubles as the context for preferences, the API client, Picasso,
        // toasts and the address service.
        mAppContext = getActivity();
        buildGoogleApiClient();
        mResultReceiver = new AddressResultReceiver(new Handler());
        // A fresh start reads preferences and fragment arguments, while a recreation restores the
        // values onSaveInstanceState wrote, so the keys in both places must match.
        if (savedInstanceState == null) {
            country = PrefUtils.getSelectedCountry(mAppContext);
            specialty = PrefUtils.getSelectedSpecialty(mAppContext);
            hospital = PrefUtils.getSelectedHospital(mAppContext);
            Bundle args = getArguments();
            doctor = args.getString(Constants.KEY_DOCTOR);
        } else {
            country = savedInstanceState.getString("country_selected");
            specialty = savedInstanceState.getString("specialty_selected");
            hospital = savedInstanceState.getString("hospital_selected");
            doctor = savedInstanceState.getString(Constants.KEY_DOCTOR);

            mResolvingError = savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
        }
    }

    /**
     * Built once per fragment; onStart connects it, onStop disconnects it, and both callback kinds
     * come back to this fragment.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mAppContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("country_selected", country);
        outState.putString("specialty_selected", specialty);
        outState.putString("hospital_selected", hospital);
        outState.putString(Constants.KEY_DOCTOR, doctor);
        // Saves the same five values onCreate reads back on recreation.
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mRoot = inflater.inflate(R.layout.fragment_send_enquiry, container, false);
        // Only looks views up here; listeners and initial values are attached in
        // onActivityCreated.
        etName = (EditText) mRoot.findViewById(R.id.enquiry_name);
        etEmail = (EditText) mRoot.findViewById(R.id.enquiry_email);
        etContactNo = (EditText) mRoot.findViewById(R.id.enquiry_contact_no);
        etQuestion = (CustomEditText) mRoot.findViewById(R.id.enquiry_question);
        etNationality = (AutoCompleteTextView) mRoot.findViewById(R.id.enquiry_nationality);
        etDoctor = (EditText) mRoot.findViewById(R.id.send_enquiry_doctor);
        icDoctor = (ImageView) mRoot.findViewById(R.id.send_enquiry_doctor_icon);
        btnSubmit = (FrameLayout) mRoot.findViewById(R.id.enquiry_submit_button);
        radioGrp = (RadioGroup)mRoot.findViewById(R.id.enquiry_radio_grp);
        radioF = (RadioButton)mRoot.findViewById(R.id.enquiry_radio_female);
        radioM = (RadioButton)mRoot.findViewById(R.id.enquiry_radio_male);

        country_container = (LinearLayout) mRoot.findViewById(R.id.enquiry_main_country_container);
        specialty_container = (LinearLayout) mRoot.findViewById(R.id.enquiry_main_specialty_container);
        hospital_container = (LinearLayout) mRoot.findViewById(R.id.enquiry_main_hospital_container);

        icon_country = (ImageView) mRoot.findViewById(R.id.enquiry_country_icon);
        icon_specialty = (ImageView) mRoot.findViewById(R.id.enquiry_specialty_icon);
        icon_hospital = (ImageView) mRoot.findViewById(R.id.enquiry_hospital_icon);

        txt_selected_country = (TextView) mRoot.findViewById(R.id.enquiry_country);
        txt_selected_specialties = (TextView) mRoot.findViewById(R.id.enquiry_specialty);
        txt_selected_hospitals = (TextView) mRoot.findViewById(R.id.enquiry_hospital);

        txt_country_label = (TextView) mRoot.findViewById(R.id.enquiry_country_label);
        txt_specialty_label = (TextView) mRoot.findViewById(R.id.enquiry_specialty_label);
        txt_hospital_label = (TextView) mRoot.findViewById(R.id.enquiry_hospital_label);

        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The watcher is installed before the doctor text is set further down, so that setText
        // fires it and the doctor icon matches the pre-filled name.
        configureEditTextIcon();

        // Nationality suggestions are the sorted country names from retrieveCountries.
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(mAppContext, android.R.layout.simple_dropdown_item_1line, retrieveCountries());
        etNationality.setAdapter(countryAdapter);

        country_container.setOnClickListener(this);
        specialty_container.setOnClickListener(this);
        hospital_container.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        // Must be assigned before the displaySelection calls below, which load icons through it.
        imgLoader = Picasso.with(mAppContext);

        etQuestion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Blocks the parent from stealing the gesture on every event and releases it on
                // ACTION_UP, so the text field can scroll inside the scroll view; returning false
                // lets the field still handle the touch itself.
                if(v.getId() == R.id.enquiry_question){
                    // Dealing with the CustomEditText inside ScrollView
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK strips the pointer-index bits so multi-touch events still
                    // compare against ACTION_UP.
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        radioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two buttons leave isMale unchanged.
                switch (checkedId){
                    case R.id.enquiry_radio_female:
                        isMale = false;
                        break;
                    case R.id.enquiry_radio_male:
                        isMale =true;
                        break;
                }
            }
        });

        // Only non-empty selections are shown; an empty value keeps the layout's default label
        // colour and icon.
        if (!country.isEmpty()) {
            displaySelection(txt_selected_country, country, txt_country_label,
                    icon_country, R.drawable.ic_selected_country);
        }
        if (!specialty.isEmpty()) {
            displaySelection(txt_selected_specialties, specialty, txt_specialty_label,
                    icon_specialty, R.drawable.ic_selected_specialty);
        }
        if (!hospital.isEmpty()) {
            displaySelection(txt_selected_hospitals, hospital, txt_hospital_label,
                    icon_hospital, R.drawable.ic_selected_hospital);
        }
        etDoctor.setText(doctor);

        // Checking a radio button here also fires the checked listener, which sets isMale to the
        // same value again.
        if(PrefUtils.isloggedInUser(mAppContext)){
            patientId = PrefUtils.getUserId(mAppContext);
            etName.setText(PrefUtils.getUserFirstName(mAppContext)+" "+PrefUtils.getUserLastName(mAppContext));
            etEmail.setText(PrefUtils.getUserEmail(mAppContext));
            String telNo = PrefUtils.getUserTelNo(mAppContext);
            // An empty stored number leaves the contact field blank for the user to fill.
            if(!telNo.isEmpty()) {
                etContactNo.setText(telNo);
            }
            isMale = PrefUtils.getUserGender(mAppContext);
            if(isMale){
                radioM.setChecked(true);
            }else{
                radioF.setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built on every click but used only by the three containers; submit ignores
        // it.
        Intent i = new Intent(mAppContext, SearchResultActivity.class);
        if (v == btnSubmit) {
            attemptSubmit();
        } else if (v == country_container) {
            // Each picker receives the current value as "selectedItem" and its criterion; the
            // hospital picker also gets the enquiry flag and the chosen country.
            i.putExtra("criteria", Constants.KEY_COUNTRY);
            i.putExtra("selectedItem", country);
            startActivityForResult(i, request_code_country);
        } else if (v == specialty_container) {
            i.putExtra("selectedItem", specialty);
            i.putExtra("criteria", Constants.KEY_SPECIALTY);
            startActivityForResult(i, request_code_specialty);
        } else if (v == hospital_container) {
            i.putExtra("selectedItem", hospital);
            i.putExtra("criteria", Constants.KEY_HOSPITAL);
            i.putExtra(Constants.KEY_FOR_ENQUIRY, true);
            i.putExtra(Constants.KEY_COUNTRY, country);
            startActivityForResult(i, request_code_hospital);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == request_code_country && resultCode == Activity.RESULT_OK) {
            // Picking the same country again keeps the hospital. A different country clears the
            // hospital and its display before the new country is shown.
            if(!data.getStringExtra(Constants.KEY_COUNTRY).equals(country)){ // if user selects a different country
                clearSelection(txt_selected_hospitals, txt_hospital_label, icon_hospital, R.drawable.ic_hospital);
                hospital = "";
                country = data.getStringExtra(Constants.KEY_COUNTRY);
                displaySelection(txt_selected_country, country, txt_country_label,
                        icon_country, R.drawable.ic_selected_country);
            }
        } else if (requestCode == request_code_specialty && resultCode == Activity.RESULT_OK) {
            // Specialty and hospital results replace the old value unconditionally, unlike the
            // country branch above.
            specialty = data.getStringExtra(Constants.KEY_SPECIALTY);
            displaySelection(txt_selected_specialties, specialty, txt_specialty_label,
                    icon_specialty, R.drawable.ic_selected_specialty);
        } else if (requestCode == request_code_hospital && resultCode == Activity.RESULT_OK) {
            hospital = data.getStringExtra(Constants.KEY_HOSPITAL);
            displaySelection(txt_selected_hospitals, hospital, txt_hospital_label,
                    icon_hospital, R.drawable.ic_selected_hospital);
        } else if (requestCode == REQUEST_RESOLVE_ERROR && resultCode == Activity.RESULT_OK) {
            mResolvingError = false;
            // The guard avoids a second connect when the client is already connecting or
            // connected.
            if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            }
        }
    }

    private void configureEditTextIcon(){
        etDoctor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, so "  " shows the untyped icon.
                if (s.toString().trim().length() > 0) {
                    Picasso.with(mAppContext)
                            .load(R.drawable.ic_preferred_doctor)
                            .into(icDoctor);
                } else {
                    Picasso.with(mAppContext)
                            .load(R.drawable.ic_untyped_preferred_doctor)
                            .into(icDoctor);
                }
            }
        });
    }

    /**
     * Clears old errors, then checks name, email and number in that order; later failures
     * overwrite focusView, so focus lands on the last invalid field. For example, an empty name
     * plus a six-digit number focuses the number field. Question, nationality and doctor are not
     * checked.
     */
    private void attemptSubmit(){
        etName.setError(null);
        etEmail.setError(null);
        etContactNo.setError(null);
        etQuestion.setError(null);
        etDoctor.setError(null);

        String name = etName.getText().toString();
        String email = etEmail.getText().toString();
        String contactNo = etContactNo.getText().toString();
        String question = etQuestion.getText().toString();
        String nationality = etNationality.getText().toString();
        // Storing the typed doctor in the field means a later onSaveInstanceState keeps the edited
        // value.
        doctor = etDoctor.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(name)) {
            etName.setError(getString(R.string.error_field_required));
            focusView = etName;
            cancel = true;
        }

        if (TextUtils.isEmpty(email)) {
            etEmail.setError(getString(R.string.error_field_required));
            focusView = etEmail;
            cancel = true;
        } else if (!isEmailValid(email)) {
            etEmail.setError(getString(R.string.error_invalid_email));
            focusView = etEmail;
            cancel = true;
        }

        if (TextUtils.isEmpty(contactNo)) {
            etContactNo.setError(getString(R.string.error_field_required));
            focusView = etContactNo;
            cancel = true;
        } else if (!isContactNoValid(contactNo)) {
            etContactNo.setError(getString(R.string.error_invalid_number));
            focusView = etContactNo;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // The typed nationality is turned into a country code through the CodeTables lookup
            // before sending.
            String countryCode = CodeTables.Country.valueOF(nationality).getCode();
            RetrofitAPIClient.getTasAPIApiClient().sendEnquiry(patientId, name, email, contactNo, countryCode,
                    isMale, country, specialty, hospital, doctor, question, new Callback<WS_Response>() {
                @Override
                public void success(WS_Response ws_response, Response response) {
                    Toast.makeText(mAppContext, mAppContext.getString(R.string.submit_enquiry_success), Toast.LENGTH_LONG).show();
                    // The reply can arrive after the fragment is detached, when getActivity is
                    // null, so the activity is finished only while still added; the toast uses the
                    // stored context instead.
                    if (isAdded()) getActivity().finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    LogUtils.LOGE(TAG, "retro error= " + error);
                    Toast.makeText(mAppContext, mAppContext.getString(R.string.submit_enquiry_fail), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Only requires an '@': "a@" passes and "abc" fails.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    private boolean isContactNoValid(String contactNo) {
        // Checks length only: "1234567" passes, "123456" fails, and the characters are not
        // inspected.
        return contactNo.length() >= 7;
    }

    private ArrayList<String> retrieveCountries(){
        // Collects each distinct, non-blank display country name (in the default locale's
        // language) from all available locales. Language-only locales give an empty name and are
        // skipped, and two locales sharing a country add it once. The list is sorted in String
        // order.
        Locale[] locales = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<String>();
        for (Locale locale : locales) {
            String country = locale.getDisplayCountry();
            if (country.trim().length() > 0 && !countries.contains(country)) {
                countries.add(country);
            }
        }
        Collections.sort(countries);
        return countries;
    }

    /**
     * Marks a field as chosen: shows the text, tints the label with the theme colour and swaps in
     * the selected icon; clearSelection undoes all three.
     */
    private void displaySelection(TextView view, String selection, TextView label,
                                  ImageView icon, int drawableId) {
        view.setText(selection);
        view.setVisibility(View.VISIBLE);
        label.setTextColor(getResources().getColor(R.color.theme_primary));
        imgLoader.load(drawableId).into(icon);
    }

    private void clearSelection(TextView view, TextView label, ImageView icon,
                                int drawableId) {
        view.setVisibility(View.GONE);
        label.setTextColor(getResources().getColor(R.color.body_text_1_inverse));
        imgLoader.load(drawableId).into(icon);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last location can be null when none is known; then, or without a Geocoder backend,
        // no address lookup starts and nationality is left to the user.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null && Geocoder.isPresent()) {
            startIntentService();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A resolution already in progress absorbs repeated failures.
        if (mResolvingError) {
            return;
        } else if (connectionResult.hasResolution()) {
            try {
                // Set before launching, so a failure that arrives meanwhile is ignored. It is
                // reset in onActivityResult only on RESULT_OK, or below if the launch fails.
                mResolvingError = true;
                connectionResult.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                mResolvingError = false;
                mGoogleApiClient.connect();
            }
        } else {
            // Without a resolution the error code is only logged and location lookup is abandoned.
            LogUtils.LOGE(TAG, "Location Service Error: " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // While a resolution is pending, connecting is left to onActivityResult.
        if (!mResolvingError) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    protected void startIntentService() {
        Intent intent = new Intent(mAppContext, FetchAddressIntentService.class);
        // The service gets the receiver and the location, and replies through
        // AddressResultReceiver, whose Handler was made in onCreate, so results are delivered on
        // that thread.
        intent.putExtra(Constants.RECEIVER, mResultReceiver);
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, mLastLocation);
        mAppContext.startService(intent);
    }

    /**
     * Non-static so it can write into this fragment's nationality field.
     */
    public class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            String mAddressOutput = resultData.getString(Constants.RESULT_DATA_KEY);
            // Only a success code writes the address into the nationality field, replacing
            // whatever was typed; other codes change nothing.
            if (resultCode == Constants.SUCCESS_RESULT) {
                etNationality.setText(mAddressOutput);
            }
        }
    }
}

/*
 * Edits an existing appointment or appointment request passed in the fragment arguments, prefills
 * the form from it and sends the modified values through the Retrofit client. onAttach binds the
 * host as ChangesMadeListener, onCreateView looks up the views, and onActivityCreated reads the
 * Appointment and calls updateUI to fill and wire the form. Taps on the date rows open a calendar
 * dialog that configureCalendar rebuilds on each click, while hospital and time rows start
 * SearchResultActivity and the picks come back in onActivityResult. Picked values live in string
 * fields, and the visibility of each matching TextView serves as its "selected" flag, which the
 * time gate and attemptSubmit read. Changing the date or hospital clears the time, so the time
 * must be chosen after them, and success is reported via onCommitChangesClicked(true).
 */
package com.ixnoro.reservation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

import com.ixnoro.reservation.model.Appointment;
import com.ixnoro.reservation.model.CodeTables;
import com.ixnoro.reservation.util.LogUtils;
import com.squareup.picasso.Picasso;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is its own click listener, so the single onClick tells rows apart by comparing the
 * clicked view with the stored container fields.
 */
public class EditMyAppointmentFragment extends Fragment implements View.OnClickListener {

	private static String TAG = "Make Appointment Fragment";

	/**
	 * The host activity must implement this; it receives true after the server accepts the changes
	 * and false when the user leaves with the home button.
	 */
	public static interface ChangesMadeListener {
		public void onCommitChangesClicked(boolean commit);
	}
	
	/**
	 * Request codes that tell onActivityResult which SearchResultActivity launch a result belongs
	 * to; the three values must stay distinct.
	 */
	private static int request_code_hospital = 0;
	private static int request_code_time = 1;
	private static int request_code_alternate_time = 2;
	
	private TextView txtName;
	private TextView txtEmail;
	private EditText etContactNo;
	private EditText etIC;
	private EditText etSpecialRequest;
	private AutoCompleteTextView etNationality;
	private RadioButton radioFemale;
	private RadioButton radioMale;
	
	private LinearLayout hospital_container;
	private LinearLayout preferred_date_container;
	private LinearLayout alternate_date_container;
	private LinearLayout time_container;
	private LinearLayout alternate_time_container;
	
	private View hospital_divider;
	private View alternate_date_divider;
	private View alternate_time_divider;
	
	private RadioGroup genderGroup;
	private FrameLayout btnSubmit;
	private ImageView doctor_dp;
	private ImageView icon_hospital;
	private ImageView icon_preferred_date;
	private ImageView icon_alternate_date;
	private ImageView icon_time;
	private ImageView icon_alternate_time;
	
	private TextView txt_selected_doctor_name;
	private TextView txt_selected_doctor_occupation;
	private TextView txt_selected_hospitals;
	private TextView txt_selected_preferred_date;
	private TextView txt_selected_alternate_date;
	private TextView txt_selected_time;
	private TextView txt_selected_alternate_time;
	
	private TextView txt_hospital_label;
	private TextView txt_preferred_date_label;
	private TextView txt_alternate_date_label;
	private TextView txt_time_label;
	private TextView txt_alternate_time_label;
	
	private TextView txt_hospital_error;
	private TextView txt_date_error;
	private TextView txt_time_error;

	/**
	 * dateFormat builds preferredDate and alternateDate, timeFormat builds the time strings, and
	 * dateTimeFormat parses date and time joined by a space back into a Date on submit, so the
	 * three patterns must stay compatible.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DDMMMYYYY_DATE_FORMAT);
	private SimpleDateFormat timeFormat = new SimpleDateFormat(Constants.TIME_FORMAT);
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(Constants.DATE_TIME_FORMAT);
	
	private Context mAppContext;
	/**
	 * Sent with each SearchResultActivity launch so the hospital and time lists belong to this
	 * doctor.
	 */
	private int doctorId = 0;
	private String preferredDate = ""; 			// e.g. 04 OCT 2015
	private String time = "";					// e.g. 10.00 AM
	private String hospital = "";
	/**
	 * Epoch milliseconds of the chosen preferred date, passed to the time lookup so its slots
	 * match the date.
	 */
	private long selectedPreferredDate = 0;	

	/**
	 * Only filled in request mode by updateUI or the alternate date dialog, and only read by
	 * submitRequest.
	 */
	private String alternateDate;				// e.g. 04 OCT 2015
	private String alternateTime = "";			// e.g. 10.00 PM
	
	/**
	 * Starts from the patient or peer gender in updateUI, after which the RadioGroup listener
	 * keeps it in step with the checked button.
	 */
	private boolean isMale;
	/**
	 * All three are replaced on every onClick by configureCalendar; the confirm handlers read the
	 * chosen day from calendar.
	 */
	private AlertDialog theDialog;
	private CalendarPickerView dialogView;
	private CalendarPickerView calendar;
	
	/**
	 * Copied from the appointment; it decides which rows are shown, whether a hospital is required
	 * and which API call submits.
	 */
	private boolean isRequest = false;
	private Appointment appointment;
	
	/**
	 * Stays 0 unless a time slot is picked, in which case the result extra sets it; it is sent
	 * only with modifyAppointment.
	 */
	private int scheduleId = 0;
	private int hospitalId = 0;
	/**
	 * IC number of the patient or peer; a non-empty value shows the IC field and makes it required
	 * in attemptSubmit.
	 */
	private String ic = "";
	
	private ChangesMadeListener mChangeCallback;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // A host that does not implement the interface fails at attach time with a message naming
        // the activity.
        try {
        	mChangeCallback = (ChangesMadeListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString()
                    + " must implement ChangesMadeListener");
        }
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout is shared with the make-appointment screen; updateUI hides its submit button
		// because the menu item submits here.
		View mRoot = inflater.inflate(R.layout.fragment_make_appointment, container, false);
		
		btnSubmit = (FrameLayout) mRoot.findViewById(R.id.make_appt_submit_button);
		
		txtName = (TextView) mRoot.findViewById(R.id.make_appt_name);
		txtEmail = (TextView) mRoot.findViewById(R.id.make_appt_email);
		
		etContactNo = (EditText) mRoot.findViewById(R.id.make_appt_contact_no);
		etIC = (EditText) mRoot.findViewById(R.id.make_appt_ic_no);
		etSpecialRequest = (EditText) mRoot.findViewById(R.id.make_appt_special_request);
		etNationality = (AutoCompleteTextView) mRoot.findViewById(R.id.make_appt_nationality);
		
		radioFemale = (RadioButton) mRoot.findViewById(R.id.make_appt_radio_female);
		radioMale = (RadioButton) mRoot.findViewById(R.id.make_appt_radio_male);
		
		hospital_container = (LinearLayout) mRoot.findViewById(R.id.make_appt_main_hospital_container);
		preferred_date_container = (LinearLayout) mRoot.findViewById(R.id.make_appt_main_preferred_date_container);
		alternate_date_container = (LinearLayout) mRoot.findViewById(R.id.make_appt_main_alternate_date_container);
		time_container = (LinearLayout) mRoot.findViewById(R.id.make_appt_main_preferred_timeslot_container);
		alternate_time_container = (LinearLayout) mRoot.findViewById(R.id.make_appt_main_alternate_timeslot_container);
		
		doctor_dp = (ImageView) mRoot.findViewById(R.id.make_appt_doctor_photo);
		icon_hospital = (ImageView) mRoot.findViewById(R.id.make_appt_hospital_icon);
		icon_preferred_date = (ImageView) mRoot.findViewById(R.id.make_appt_preferred_date_icon);
		icon_alternate_date = (ImageView) mRoot.findViewById(R.id.make_appt_alternate_date_icon);
		icon_time = (ImageView) mRoot.findViewById(R.id.make_appt_preferred_timeslot_icon);
		icon_alternate_time = (ImageView) mRoot.findViewById(R.id.make_appt_alternate_timeslot_icon);
		
		txt_selected_doctor_name = (TextView) mRoot.findViewById(R.id.make_appt_doctor_name);
		txt_selected_doctor_occupation = (TextView) mRoot.findViewById(R.id.make_appt_doctor_occupation);

		txt_selected_hospitals = (TextView) mRoot.findViewById(R.id.make_appt_hospital);
		txt_selected_preferred_date = (TextView) mRoot.findViewById(R.id.make_appt_preferred_date);
		txt_selected_alternate_date = (TextView) mRoot.findViewById(R.id.make_appt_alternate_date);
		txt_selected_time = (TextView) mRoot.findViewById(R.id.make_appt_preferred_timeslot);
		txt_selected_alternate_time = (TextView) mRoot.findViewById(R.id.make_appt_alternate_timeslot);
		
		txt_hospital_label = (TextView) mRoot.findViewById(R.id.make_appt_hospital_label);
		txt_preferred_date_label = (TextView) mRoot.findViewById(R.id.make_appt_preferred_date_label);
		txt_alternate_date_label = (TextView) mRoot.findViewById(R.id.make_appt_alternate_date_label);
		txt_time_label = (TextView) mRoot.findViewById(R.id.make_appt_preferred_timeslot_label);
		txt_alternate_time_label = (TextView) mRoot.findViewById(R.id.make_appt_alternate_timeslot_label);
		
		hospital_divider = mRoot.findViewById(R.id.make_appt_hospital_divider);
		alternate_date_divider = mRoot.findViewById(R.id.make_appt_alternate_date_divider);
		alternate_time_divider = mRoot.findViewById(R.id.make_appt_alternate_time_divider);
		
		txt_hospital_error = (TextView) mRoot.findViewById(R.id.preferred_hospital_error_msg);
		txt_date_error = (TextView) mRoot.findViewById(R.id.preferred_date_error_msg);
		txt_time_error = (TextView) mRoot.findViewById(R.id.preferred_time_error_msg);
				
		genderGroup = (RadioGroup) mRoot.findViewById(R.id.make_appt_radio_grp);
		
		return mRoot;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the activity itself, which is used for dialogs, intents, Picasso loads and toasts.
		mAppContext = getActivity();
		// Without this, onCreateOptionsMenu would not be called and the done and home items would
		// not reach this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The arguments must hold a Parcelable Appointment under KEY_APPT_DETAILS; this runs after
		// onCreateView, so updateUI can fill the views.
		Bundle bundle = this.getArguments();
		appointment = bundle.getParcelable(Constants.KEY_APPT_DETAILS);
		isRequest = appointment.isRequest();
		
		updateUI();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears the host's items so that only the edit menu is shown.
		menu.clear();
		inflater.inflate(R.menu.menu_edit_appt, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		
		case android.R.id.home:
			mChangeCallback.onCommitChangesClicked(false);
			break;
		// Runs validation; the host is told of a commit only later, in successResponse, once the
		// server accepts.
		case R.id.menu_done_editing_appointment:
			attemptSubmit();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	private void updateUI() {
		// Submitting goes through the menu item, so the layout's own button is hidden.
		btnSubmit.setVisibility(View.GONE);
		
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>
		(mAppContext, android.R.layout.simple_dropdown_item_1line, Config.retrieveCountries());
		etNationality.setAdapter(countryAdapter);
		
		// The preferred date and time rows are always editable; the hospital and alternate rows
		// are wired only for requests and are hidden with their dividers otherwise.
		preferred_date_container.setOnClickListener(this);
		
		if (isRequest) {
			alternate_date_container.setOnClickListener(this);
			alternate_time_container.setOnClickListener(this);
			hospital_container.setOnClickListener(this);
		} else {
			alternate_date_container.setVisibility(View.GONE);
			alternate_time_container.setVisibility(View.GONE);
			hospital_container.setVisibility(View.GONE);
			alternate_date_divider.setVisibility(View.GONE);
			alternate_time_divider.setVisibility(View.GONE);
			hospital_divider.setVisibility(View.GONE);
		}
		time_container.setOnClickListener(this);
		
		// While a finger is down in the special request field, the parent is told not to
		// intercept, so the field can scroll inside the ScrollView; ACTION_UP hands interception
		// back, and returning false lets the EditText still handle the event.
		etSpecialRequest.setOnTouchListener(new View.OnTouchListener() {

			// Setting on Touch Listener for handling the touch inside ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of child view
				if (v.getId() == R.id.make_appt_special_request) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Masking with ACTION_MASK strips the pointer index bits, so multi-touch
					// variants compare as their base action.
					switch (event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}	                
				return false;
			}
		});
		
		// Contact details come from the patient or the peer, depending on whom the appointment is
		// for, and ic takes the matching IC number.
		ic = "";
		if (!appointment.isForPeer()) {
			isMale = appointment.isPatientMale();
			txtName.setText(appointment.getPatientName());
			txtEmail.setText(appointment.getPatientEmail());
			etContactNo.setText(appointment.getPatientTelNo());
			ic = appointment.getPatientIcNo();
		} else {
			isMale = appointment.isPeerMale();
			txtName.setText(appointment.getPeerName());
			txtEmail.setText(appointment.getPeerEmail());
			etContactNo.setText(appointment.getPeerTelNo());
			ic = appointment.getPeerIcNo();
		}
		
		// The IC field is made visible only when a stored IC exists; otherwise it keeps its layout
		// visibility.
		if (ic != null && !ic.isEmpty()) {
			etIC.setVisibility(View.VISIBLE);
			etIC.setText(ic);
		}
		// The stored country code is shown as its description; attemptSubmit turns the typed
		// description back into a code.
		String country = CodeTables.Country.valueOF(appointment.getPatientCountry()).getDescription();
		etNationality.setText(country);
		etSpecialRequest.setText(appointment.getSpecialRequest());
		
		// The button is checked before the listener is attached, and isMale already holds this
		// value.
		if (isMale) {
			radioMale.setChecked(true);
		} else {
			radioFemale.setChecked(true);
		} 

		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch(checkedId){

				case R.id.make_appt_radio_male:
					isMale = true;
					break;
				case R.id.make_appt_radio_female:
					isMale = false;
					break;
				}

			} // end onCheckedChanged(...)
		});
		
		txt_selected_doctor_name.setText(appointment.getDoctorName());
		txt_selected_doctor_occupation.setText(appointment.getDoctorSpecialties());
		// The photo URL is built from the configured root, the profile image path and the doctor's
		// image name; a failed load shows the placeholder drawable.
		Picasso
        .with(mAppContext)
        .load(Config.betaRoot + Config.doctorProfileImg + appointment.getDoctorImg())
        .error(R.drawable.doctor_dp_holder) 
        .into(doctor_dp);
        
        // The display string and the milliseconds both come from the appointment date, and the
        // preferred time is taken from the same Date further down.
        preferredDate = dateFormat.format(appointment.getDate());
        selectedPreferredDate = appointment.getDate().getTime();
        displaySelection(txt_selected_preferred_date, preferredDate, txt_preferred_date_label, icon_preferred_date, R.drawable.ic_selected_date);
		
		doctorId = appointment.getDoctorId();
		
		if (isRequest) {
			hospitalId = appointment.getPlaceId();
			hospital = appointment.getPlaceName();
			displaySelection(txt_selected_hospitals, hospital, txt_hospital_label, icon_hospital, R.drawable.ic_selected_hospital);
			
			// Both the alternate date and the alternate time are formatted from the single
			// getAlternateDate value.
			alternateDate = dateFormat.format(appointment.getAlternateDate());
			displaySelection(txt_selected_alternate_date, alternateDate, txt_alternate_date_label, icon_alternate_date, R.drawable.ic_selected_date);
			
			alternateTime = timeFormat.format(appointment.getAlternateDate());
			displaySelection(txt_selected_alternate_time, alternateTime, txt_alternate_time_label, icon_alternate_time, R.drawable.ic_selected_timeslot);	
		}
		
		time = timeFormat.format(appointment.getDate());
		displaySelection(txt_selected_time, time, txt_time_label, icon_time, R.drawable.ic_selected_timeslot);	

	}

	@Override
	public void onClick(View v) {
		
		// A fresh calendar view is built on every click, even for rows that do not use it, because
		// the dialog below needs the new dialogView.
		Intent i = new Intent(mAppContext, SearchResultActivity.class);
		configureCalendar();
		
		if (v == hospital_container) {
			
			i.putExtra("selectedItem", hospital);
			i.putExtra("criteria", Constants.KEY_HOSPITAL);
			i.putExtra(Constants.KEY_DOCTOR_ID, doctorId);
			startActivityForResult(i, request_code_hospital);
			
		} else if (v == preferred_date_container) {

			theDialog = new AlertDialog.Builder(mAppContext)
			.setTitle(mAppContext.getString(R.string.header_calendar_dialog))
			.setView(dialogView)
			.setNeutralButton(mAppContext.getString(R.string.make_appt_confirm_date_btn), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					
					if (txt_date_error.getVisibility() == View.VISIBLE) {
						txt_date_error.setVisibility(View.GONE);
					}
					
					// The time is cleared only when the date string changes; for example, moving
					// from "04 OCT 2015" to "05 OCT 2015" hides the time and shows its error,
					// while confirming the same day keeps it.
					String tempDate = dateFormat.format(calendar.getSelectedDate());
					
					if (!tempDate.equals(preferredDate)) {
						preferredDate = tempDate;
						clearTime();
					}
					
					// The milliseconds are refreshed even when the day is unchanged, so the time
					// lookup always uses the confirmed selection.
					selectedPreferredDate = calendar.getSelectedDate().getTime();
					displaySelection(txt_selected_preferred_date, preferredDate, txt_preferred_date_label, icon_preferred_date, R.drawable.ic_selected_date);
				}
			}).create();
			// fixDialogDimens runs once the dialog is shown, so the calendar is sized inside the
			// dialog window.
			theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Log.d(TAG, "onShow: fix the dimens!");
					dialogView.fixDialogDimens();
				}
			});
			theDialog.show();
			
		} else if (v == alternate_date_container) {
			
			theDialog = new AlertDialog.Builder(mAppContext)
			.setTitle(mAppContext.getString(R.string.header_calendar_dialog))
			.setView(dialogView)
			.setNeutralButton(mAppContext.getString(R.string.make_appt_confirm_date_btn), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					alternateDate = dateFormat.format(calendar.getSelectedDate());
					displaySelection(txt_selected_alternate_date, alternateDate, txt_alternate_date_label, icon_alternate_date, R.drawable.ic_selected_date);
				}
			}).create();
			theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {
					Log.d(TAG, "onShow: fix the dimens!");
					dialogView.fixDialogDimens();
				}
			});
			theDialog.show();
			
		} else if (v == time_container) {
			// Time picking needs a shown preferred date, and in request mode also a hospital; if
			// either is missing, the matching error is shown instead of launching.
			if (txt_selected_preferred_date.getVisibility() != View.VISIBLE) {
				txt_date_error.setVisibility(View.VISIBLE);
			} else if (txt_selected_hospitals.getVisibility() != View.VISIBLE && isRequest) {
				txt_hospital_error.setVisibility(View.VISIBLE);
			} else {
				txt_date_error.setVisibility(View.INVISIBLE);
				txt_hospital_error.setVisibility(View.GONE);
				
				i.putExtra("selectedItem", time);
				i.putExtra("criteria", Constants.KEY_TIMESLOT);
				// True for appointments and false for requests, telling SearchResultActivity which
				// kind of time list to offer.
				i.putExtra(Constants.KEY_HAS_TIMESLOTS, !isRequest);
				i.putExtra(Constants.KEY_DOCTOR_ID, doctorId);
				i.putExtra(Constants.KEY_SELECTED_PREFERRED_DATE, selectedPreferredDate);
				startActivityForResult(i, request_code_time);
			}
		} else if (v == alternate_time_container) {

			// The alternate time lookup sends no date or hospital, only the doctor and the current
			// alternate time.
			i.putExtra("selectedItem", alternateTime);
			i.putExtra("criteria", Constants.KEY_ALTERNATE_TIMESLOT);
			i.putExtra(Constants.KEY_HAS_TIMESLOTS, !isRequest);
			i.putExtra(Constants.KEY_DOCTOR_ID, doctorId);
			startActivityForResult(i, request_code_alternate_time);
			
		}

	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		// Results apply only with RESULT_OK, so a cancelled pick leaves all state unchanged; on
		// OK, data is read without a null check.
		if (requestCode == request_code_hospital && resultCode == Activity.RESULT_OK) {
			
			if (txt_hospital_error.getVisibility() == View.VISIBLE) {
				txt_hospital_error.setVisibility(View.GONE);
			}
			
			String tempHospital = data.getStringExtra(Constants.KEY_HOSPITAL);
			
			// A different hospital clears the chosen time, the same rule as for a changed date;
			// hospitalId is updated either way and defaults to 0 if the extra is missing.
			if (!tempHospital.equals(hospital)) {
				hospital = tempHospital;
				clearTime();
			}
			
			hospitalId = data.getIntExtra(Constants.KEY_HOSPITAL_ID, 0);
			
			displaySelection(txt_selected_hospitals, hospital, txt_hospital_label, icon_hospital, R.drawable.ic_selected_hospital);
			
		} else if (requestCode == request_code_time && resultCode == Activity.RESULT_OK) {
			
			if (txt_time_error.getVisibility() == View.VISIBLE) {
				txt_time_error.setVisibility(View.INVISIBLE);
			}
			
			time = data.getStringExtra(Constants.KEY_TIMESLOT);
			// Defaults to 0 when the result carries no schedule id.
			scheduleId = data.getIntExtra(Constants.KEY_SCHEDULE_ID, 0);
			displaySelection(txt_selected_time, time, txt_time_label, icon_time, R.drawable.ic_selected_timeslot);
			
		} else if (requestCode == request_code_alternate_time && resultCode == Activity.RESULT_OK) {
			
			alternateTime = data.getStringExtra(Constants.KEY_ALTERNATE_TIMESLOT);
			displaySelection(txt_selected_alternate_time, alternateTime, txt_alternate_time_label, icon_alternate_time, R.drawable.ic_selected_timeslot);
			
		}
		
	}
		
	private void attemptSubmit() {
		// Reset errors.
		etContactNo.setError(null);
		etIC.setError(null);
		etNationality.setError(null);
		txt_time_error.setVisibility(View.INVISIBLE);
		txt_hospital_error.setVisibility(View.INVISIBLE);
		txt_date_error.setVisibility(View.INVISIBLE);

		// Store values at the time of the submit attempt.
		String contactNo = etContactNo.getText().toString();
		String icNo = etIC.getText().toString();
		String nationality = etNationality.getText().toString();
		
		// The checks all run, and each failure overwrites focusView, so the last failing one gets
		// focus; for example, an empty contact number plus a missing time focuses the time error.
		boolean cancel = false;
		View focusView = null;

		// Check for a valid contact number
		if (TextUtils.isEmpty(contactNo)) {
			etContactNo.setError(getString(R.string.error_field_required));
			focusView = etContactNo;
			cancel = true;
		}  else if (!isContactNoValid(contactNo)) {
			etContactNo.setError(getString(R.string.error_invalid_number));
			focusView = etContactNo;
			cancel = true;
		}
		
		// Whether the IC is required depends on the stored ic field, not on the current text, so
		// an appointment without an IC skips this check.
		if (ic != null && !ic.isEmpty()) {
			// Check for a valid IC number
			if (TextUtils.isEmpty(icNo)) {
				etIC.setError(getString(R.string.error_field_required));
				focusView = etIC;
				cancel = true;
			} 
		}

		// Check for a valid Nationality
		if (TextUtils.isEmpty(nationality)) {
			etNationality.setError(getString(R.string.error_field_required));
			focusView = etNationality;
			cancel = true;
		}
		
		// Check if selected hospital is entered when required
		if (txt_selected_hospitals.getVisibility() != View.VISIBLE && isRequest) {
			txt_hospital_error.setVisibility(View.VISIBLE);
			focusView = txt_hospital_error;
			cancel = true;
		}

		// Check if preferred date is entered 
		if (txt_selected_preferred_date.getVisibility() != View.VISIBLE) {
			txt_date_error.setVisibility(View.VISIBLE);
			focusView = txt_date_error;
			cancel = true;
		}

		// Check if preferred time is entered 
		if (txt_selected_time.getVisibility() != View.VISIBLE) {
			txt_time_error.setVisibility(View.VISIBLE);
			focusView = txt_time_error;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt submit and focus the last
			// form field with an error.
			focusView.requestFocus();
		} else {
			// The default locale's language code in upper case, for example "EN", is sent with the
			// change.
			String language = Locale.getDefault().getLanguage().toUpperCase();
			String specialRequest = etSpecialRequest.getText().toString();
			// If the language is Indonesian, check for Singapore in native language list
			if (Locale.getDefault().equals(new Locale("in", "id"))) {
				if (nationality.equals(getString(R.string.country_singapore))) {
					nationality = "Singapore";
				}
			}
			// Turns the typed or picked description back into the country code that the API calls
			// receive.
			String countryCode = CodeTables.Country.valueOF(nationality).getCode();

			if (!isRequest) {
				submitAppointment(icNo, contactNo, countryCode, language, specialRequest);
			} else {
				submitRequest(icNo, contactNo, countryCode, language, specialRequest);
			}
		}
	}
	
	/**
	 * Only length is checked: "123456" fails and "1234567" passes, whatever the characters are.
	 */
	private boolean isContactNoValid(String contactNo) {
		return contactNo.length() >= 7;
	}
	
	private void submitAppointment(String icNo, String telNo, String country, String lang, String specialRequest) {
		// If parsing fails, the error is only logged and the current time is sent as the
		// appointment date.
		Date date = new Date();
		try {
			date = dateTimeFormat.parse(preferredDate+" "+time);
		} catch (Exception e) {
			LogUtils.LOGE(TAG, "error="+e);
		}
		
		int apptId = appointment.getId();
		
		// Success passes through successResponse to the host; failure shows a toast and logs,
		// leaving the form open for another try.
		RetrofitAPIClient.getTasAPIApiClient().modifyAppointment(apptId, scheduleId, date, icNo, telNo, country, lang, isMale, specialRequest, new Callback<Appointment>() {

			@Override
			public void success(Appointment appointment, Response response) {
				successResponse();
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(mAppContext, R.string.delete_appt_fail, Toast.LENGTH_LONG).show();
				LogUtils.LOGE(TAG, "retrofit error="+error);
			}
		});
	}

	private void submitRequest(String icNo, String telNo, String country, String lang, String specialRequest) {
		// Both dates start as the current time, and since both parses share one try block, a
		// failure on the preferred date leaves the alternate date unparsed.
		Date preferredD = new Date(), altD = new Date();
		try {
			preferredD = dateTimeFormat.parse(preferredDate+" "+time);
			altD = dateTimeFormat.parse(alternateDate+" "+alternateTime);
		} catch (ParseException e) {
			LogUtils.LOGE(TAG, "parse date: "+e);
		}

		int apptId = appointment.getId();
		
		RetrofitAPIClient.getTasAPIApiClient().modifyRequest(apptId, preferredD, altD, hospitalId, icNo, telNo, country, lang, isMale, specialRequest, new Callback<Appointment>() {

			@Override
			public void success(Appointment appointment, Response response) {
				successResponse();
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(mAppContext, R.string.delete_appt_fail, Toast.LENGTH_LONG).show();
				LogUtils.LOGE(TAG, "retrofit error="+error);
			}
		});
	}
	
	/**
	 * The host is notified first, then a success toast is shown using the stored activity context.
	 */
	private void successResponse() {
		mChangeCallback.onCommitChangesClicked(true);
		Toast.makeText(mAppContext, R.string.modify_appt_success, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Shows the text, which marks the field as selected for the time gate and validation, colours
	 * the label with the theme colour and loads the selected icon through Picasso.
	 */
	private void displaySelection(TextView view, String selection, TextView label, ImageView icon, int src) {
		view.setText(selection);
		view.setVisibility(View.VISIBLE);
		label.setTextColor(getResources().getColor(R.color.theme_primary));
		Picasso.with(mAppContext).load(src).into(icon);
	}
	
	/**
	 * The reverse of displaySelection: it hides the text, resets the label colour and loads the
	 * unselected icon given by the caller.
	 */
	private void clearSelection(TextView view, TextView label, ImageView icon, int src) {
		view.setVisibility(View.GONE);
		label.setTextColor(getResources().getColor(R.color.body_text_1_inverse));
		Picasso.with(mAppContext).load(src).into(icon);
	}
	
	/**
	 * Acts only when a time was set; it hides the time, shows the time error to prompt a new pick
	 * and empties the string, while the alternate time is left alone.
	 */
	private void clearTime() {
		if (!time.isEmpty()) {
			clearSelection(txt_selected_time, txt_time_label, icon_time, R.drawable.ic_timeslot);
			txt_time_error.setVisibility(View.VISIBLE);
			time = "";
		}
	}
	
	/**
	 * Builds a new picker each call, selectable from two days ahead up to one year ahead, with the
	 * earliest day preselected; for example, a call on day 10 of a month makes day 12 the first
	 * choice.
	 */
	private void configureCalendar() {
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		
		dialogView = (CalendarPickerView) getActivity().getLayoutInflater().inflate(R.layout.dialog_calendar, null, false);
		// The confirm handlers read the picked day from this view, which is found inside the newly
		// inflated dialogView.
		calendar = (CalendarPickerView) dialogView.findViewById(R.id.calendar_view);
		
		Date initDate = new Date();
		
		// earliest selectable date is 2 days from today
		Calendar c = Calendar.getInstance();
		c.setTime(initDate);
		c.add(Calendar.DATE, 2);
		initDate = c.getTime();
		
		dialogView.init(initDate, nextYear.getTime()).withSelectedDate(initDate);
	}
}

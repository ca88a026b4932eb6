/*
 * Collects and submits an appointment booking for one doctor. The doctor comes from the fragment
 * arguments, and the patient's name, email, phone, nationality and gender are prefilled from
 * PrefUtils. The user picks a preferred date and timeslot, and in request mode also a hospital
 * plus an alternate date and time. Dates are chosen in a CalendarPickerView dialog, while hospital
 * and timeslot choices come back from SearchResultActivity through onActivityResult. A choice
 * counts as made while its text view is visible; displaySelection and clearSelection toggle that,
 * and attemptSubmit checks it. hasTimeslots picks between makeAppointment with a schedule id and
 * makeRequest with parsed preferred and alternate date-times, and picked values survive recreation
 * through onSaveInstanceState and onCreate.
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
import com.ixnoro.reservation.util.PrefUtils;
import com.ixnoro.reservation.widget.CustomEditText;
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
 * Acts as its own click listener, so one onClick handles every clickable row and the submit button
 * by comparing the clicked view's identity.
 */
public class MakeAppointmentFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request codes given to startActivityForResult; onActivityResult compares against them to
	 * tell which picker returned, so they must stay distinct.
	 */
	private static int request_code_hospital = 0, request_code_time = 1,
			request_code_alternate_time = 2;
	private static String TAG = "Make Appointment Fragment";
	/**
	 * Holds the host activity captured in onCreate, used for toasts, adapters, dialogs and
	 * PrefUtils lookups.
	 */
	private Context mAppContext;
	/**
	 * country decides whether the IC field is shown and required; hospital is compared with each
	 * picker result to decide whether chosen timeslots must be cleared.
	 */
	private String country = "", specialty = "", hospital = "";
	/**
	 * Sent by makeRequest; stays 0 until a hospital is picked or restored.
	 */
	private int hospitalId = 0;
	private int doctorId;

	private String doctor_name = "", doctor_occupation, doctor_dp_url = "";
	private TextView txtName, txtEmail;
	private EditText etContactNo, etIC;
	private CustomEditText etSpecialRequest;
	private FrameLayout btnSubmit;
	private AutoCompleteTextView etNationality;
	private RadioButton radioFemale, radioMale;
	private RadioGroup genderGroup;
	/**
	 * Chooses the mode: true hides hospital and alternate rows and submits via makeAppointment,
	 * false shows them and submits via makeRequest.
	 */
	private boolean hasTimeslots = false;

	private String nationality = "";

	// calendar
	private CalendarPickerView calendar, dialogView;
	/**
	 * Empty string means nothing picked. In request mode submitRequest joins each date and time
	 * with a space and parses the result with dateTimeFormat, so the date strings from dateFormat
	 * and the picker's time strings must fit that pattern.
	 */
	private String preferredDate = "", alternateDate = "", time = "";
	private String alternate_time = "";
	/**
	 * Comes back with the preferred timeslot and is sent by submitAppointment; 0 when the result
	 * omits it.
	 */
	private int scheduleId = 0;
	/**
	 * Epoch milliseconds of the confirmed preferred date, passed to the timeslot search and turned
	 * back into the Date sent by makeAppointment.
	 */
	private long selectedPreferredDate;
	private AlertDialog theDialog;
	/**
	 * No Locale is given, so both formats follow the device's default locale.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DDMMMYYYY_DATE_FORMAT);
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat(Constants.DATE_TIME_FORMAT);

	private Picasso imgLoader;
	private ImageView doctor_dp, icon_hospital, icon_preferred_date,
			icon_alternate_date, icon_time, icon_alternate_time;
	private TextView txt_selected_doctor_name, txt_selected_doctor_occupation,
			txt_selected_hospitals, txt_selected_preferred_date,
			txt_selected_alternate_date, txt_selected_time,
			txt_selected_alternate_time, txt_hospital_error, txt_date_error,
			txt_time_error, txt_hospital_label, txt_preferred_date_label,
			txt_alternate_date_label, txt_time_label, txt_alternate_time_label;
	private LinearLayout hospital_container, preferred_date_container,
			alternate_date_container, time_container,
			alternate_time_container;
	private View hospital_divider, alternate_date_divider,
			alternate_time_divider;
	/**
	 * Not part of the saved state; onActivityCreated reloads it from PrefUtils on every creation,
	 * then the radio group keeps it in step.
	 */
	private boolean isMale = true;

	/**
	 * Returns a fragment with no arguments; the caller must call setArguments with the doctor keys
	 * before creation, because onCreate reads them on a fresh start.
	 */
	public static MakeAppointmentFragment newInstance() {
		return new MakeAppointmentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = getActivity();

		// On a fresh start the country and hospital come from preferences and the doctor from
		// arguments, while every selection keeps its empty default.
		if (savedInstanceState == null) {
			country = PrefUtils.getSelectedCountry(mAppContext);
			hospital = PrefUtils.getSelectedHospital(mAppContext);
			Bundle args = getArguments();
			doctorId = args.getInt(Constants.KEY_DOCTOR_ID);
			doctor_name = args.getString(Constants.KEY_DOCTOR);
			doctor_occupation = args
					.getString(Constants.KEY_DOCTOR_OCCUPATION);
			doctor_dp_url = args.getString(Constants.KEY_DOCTOR_DP);
			hasTimeslots = args.getBoolean(Constants.KEY_HAS_TIMESLOTS);
			specialty = args.getString(Constants.KEY_SPECIALTY);
		} else {
			country = savedInstanceState.getString("country_selected");
			specialty = savedInstanceState.getString(Constants.KEY_SPECIALTY);
			hospital = savedInstanceState.getString("hospital_selected");
			doctorId = savedInstanceState.getInt(Constants.KEY_DOCTOR_ID);
			doctor_name = savedInstanceState.getString(Constants.KEY_DOCTOR);
			doctor_occupation = savedInstanceState
					.getString(Constants.KEY_DOCTOR_OCCUPATION);
			doctor_dp_url = savedInstanceState.getString(Constants.KEY_DOCTOR_DP);
			hasTimeslots = savedInstanceState.getBoolean(Constants.KEY_HAS_TIMESLOTS);
			time = savedInstanceState.getString(Constants.KEY_TIMESLOT);
			alternate_time = savedInstanceState.getString(Constants.KEY_ALTERNATE_TIMESLOT);
			hospitalId = savedInstanceState.getInt(Constants.KEY_HOSPITAL_ID);
			scheduleId = savedInstanceState.getInt(Constants.KEY_SCHEDULE_ID);
			preferredDate = savedInstanceState.getString("preferred_date");
			selectedPreferredDate = savedInstanceState.getLong(Constants.KEY_SELECTED_PREFERRED_DATE);
			alternateDate = savedInstanceState.getString("alternate_date");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("country_selected", country);
		outState.putString("hospital_selected", hospital);
		outState.putInt(Constants.KEY_DOCTOR_ID, doctorId);
		outState.putString(Constants.KEY_DOCTOR, doctor_name);
		outState.putString(Constants.KEY_DOCTOR_OCCUPATION, doctor_occupation);
		outState.putString(Constants.KEY_DOCTOR_DP, doctor_dp_url);
		outState.putBoolean(Constants.KEY_HAS_TIMESLOTS, hasTimeslots);
		// Empty selections are saved as empty strings, so the isEmpty checks in onActivityCreated
		// still work after a restore.
		outState.putString(Constants.KEY_TIMESLOT, time);
		outState.putString(Constants.KEY_ALTERNATE_TIMESLOT, alternate_time);
		outState.putInt(Constants.KEY_HOSPITAL_ID, hospitalId);
		outState.putInt(Constants.KEY_SCHEDULE_ID, scheduleId);
		outState.putString("preferred_date", preferredDate);
		outState.putLong(Constants.KEY_SELECTED_PREFERRED_DATE, selectedPreferredDate);
		outState.putString("alternate_date", alternateDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only looks views up; listeners and content are applied in onActivityCreated, after
		// onCreate has filled the fields they depend on.
		View mRoot = inflater.inflate(R.layout.fragment_make_appointment,
				container, false);
		txtName = (TextView) mRoot.findViewById(R.id.make_appt_name);
		txtEmail = (TextView) mRoot.findViewById(R.id.make_appt_email);
		etContactNo = (EditText) mRoot.findViewById(R.id.make_appt_contact_no);
		etIC = (EditText) mRoot.findViewById(R.id.make_appt_ic_no);
		etSpecialRequest = (CustomEditText) mRoot
				.findViewById(R.id.make_appt_special_request);
		btnSubmit = (FrameLayout) mRoot
				.findViewById(R.id.make_appt_submit_button);
		etNationality = (AutoCompleteTextView) mRoot
				.findViewById(R.id.make_appt_nationality);
		radioFemale = (RadioButton) mRoot
				.findViewById(R.id.make_appt_radio_female);
		radioMale = (RadioButton) mRoot.findViewById(R.id.make_appt_radio_male);
		hospital_container = (LinearLayout) mRoot
				.findViewById(R.id.make_appt_main_hospital_container);
		preferred_date_container = (LinearLayout) mRoot
				.findViewById(R.id.make_appt_main_preferred_date_container);
		alternate_date_container = (LinearLayout) mRoot
				.findViewById(R.id.make_appt_main_alternate_date_container);
		time_container = (LinearLayout) mRoot
				.findViewById(R.id.make_appt_main_preferred_timeslot_container);
		alternate_time_container = (LinearLayout) mRoot
				.findViewById(R.id.make_appt_main_alternate_timeslot_container);

		doctor_dp = (ImageView) mRoot.findViewById(R.id.make_appt_doctor_photo);
		icon_hospital = (ImageView) mRoot
				.findViewById(R.id.make_appt_hospital_icon);
		icon_preferred_date = (ImageView) mRoot
				.findViewById(R.id.make_appt_preferred_date_icon);
		icon_alternate_date = (ImageView) mRoot
				.findViewById(R.id.make_appt_alternate_date_icon);
		icon_time = (ImageView) mRoot
				.findViewById(R.id.make_appt_preferred_timeslot_icon);
		icon_alternate_time = (ImageView) mRoot
				.findViewById(R.id.make_appt_alternate_timeslot_icon);
		txt_selected_doctor_name = (TextView) mRoot
				.findViewById(R.id.make_appt_doctor_name);
		txt_selected_doctor_occupation = (TextView) mRoot
				.findViewById(R.id.make_appt_doctor_occupation);
		txt_selected_hospitals = (TextView) mRoot
				.findViewById(R.id.make_appt_hospital);
		txt_selected_preferred_date = (TextView) mRoot
				.findViewById(R.id.make_appt_preferred_date);
		txt_selected_alternate_date = (TextView) mRoot
				.findViewById(R.id.make_appt_alternate_date);
		txt_selected_time = (TextView) mRoot
				.findViewById(R.id.make_appt_preferred_timeslot);
		txt_selected_alternate_time = (TextView) mRoot
				.findViewById(R.id.make_appt_alternate_timeslot);
		txt_hospital_label = (TextView) mRoot
				.findViewById(R.id.make_appt_hospital_label);
		txt_preferred_date_label = (TextView) mRoot
				.findViewById(R.id.make_appt_preferred_date_label);
		txt_alternate_date_label = (TextView) mRoot
				.findViewById(R.id.make_appt_alternate_date_label);
		txt_time_label = (TextView) mRoot
				.findViewById(R.id.make_appt_preferred_timeslot_label);
		txt_alternate_time_label = (TextView) mRoot
				.findViewById(R.id.make_appt_alternate_timeslot_label);
		hospital_divider = mRoot
				.findViewById(R.id.make_appt_hospital_divider);
		alternate_date_divider = mRoot
				.findViewById(R.id.make_appt_alternate_date_divider);
		alternate_time_divider = mRoot
				.findViewById(R.id.make_appt_alternate_time_divider);
		txt_hospital_error = (TextView) mRoot
				.findViewById(R.id.preferred_hospital_error_msg);
		txt_date_error = (TextView) mRoot
				.findViewById(R.id.preferred_date_error_msg);
		txt_time_error = (TextView) mRoot
				.findViewById(R.id.preferred_time_error_msg);
		genderGroup = (RadioGroup) mRoot.findViewById(R.id.make_appt_radio_grp);

		return mRoot;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nationality suggestions come from Config.retrieveCountries; attemptSubmit later maps the
		// entered name to a country code.
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(
				mAppContext, android.R.layout.simple_dropdown_item_1line,
				Config.retrieveCountries());
		etNationality.setAdapter(countryAdapter);
		preferred_date_container.setOnClickListener(this);
		// Only request mode wires the hospital and alternate rows; timeslot mode hides them with
		// their dividers and leaves them without listeners.
		if (!hasTimeslots) {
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
		btnSubmit.setOnClickListener(this);

		imgLoader = Picasso.with(mAppContext);

		etSpecialRequest.setOnTouchListener(new View.OnTouchListener() {
			// Setting on Touch Listener for handling the touch inside
			// ScrollView
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				switch (v.getId()) {
				case R.id.make_appt_special_request:
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// ACTION_UP hands interception back to the parent; returning false leaves the
					// event to the edit text's own handling.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});

		isMale = PrefUtils.getUserGender(getActivity());
		if (isMale)
			radioMale.setChecked(true);
		else
			radioFemale.setChecked(true);
		// Only the two known ids change isMale; any other id leaves it unchanged.
		genderGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.make_appt_radio_male:
							isMale = true;
							break;
						case R.id.make_appt_radio_female:
							isMale = false;
							break;
						}

					}

				});

		// Name and email are display-only, while contact number and nationality are prefilled but
		// stay editable and are validated on submit.
		txtName.setText(PrefUtils.getUserFirstName(mAppContext) + " "
				+ PrefUtils.getUserLastName(mAppContext));
		txtEmail.setText(PrefUtils.getUserEmail(mAppContext));
		etContactNo.setText(PrefUtils.getUserTelNo(mAppContext));
		etNationality.setText(PrefUtils.getUserNationality(mAppContext));

		// These three strings must be non-null, since isEmpty is called on them directly; Picasso
		// shows the doctor placeholder if the photo fails to load.
		if (!doctor_name.isEmpty())
			txt_selected_doctor_name.setText(doctor_name);
		if (!doctor_occupation.isEmpty())
			txt_selected_doctor_occupation.setText(doctor_occupation);

		if (!doctor_dp_url.isEmpty())
			imgLoader.load(doctor_dp_url)
					.error(R.drawable.doctor_dp_holder).into(doctor_dp);

		// Redraws choices restored from saved state; hospital and alternate values are shown only
		// in request mode, matching the rows hidden above.
		if (!preferredDate.isEmpty())
			displaySelection(txt_selected_preferred_date, preferredDate,
					txt_preferred_date_label, icon_preferred_date,
					R.drawable.ic_selected_date);
		if (!hasTimeslots) {
			if (!hospital.isEmpty())
				displaySelection(txt_selected_hospitals, hospital,
						txt_hospital_label, icon_hospital,
						R.drawable.ic_selected_hospital);
			if (!alternateDate.isEmpty())
				displaySelection(txt_selected_alternate_date, alternateDate,
						txt_alternate_date_label, icon_alternate_date,
						R.drawable.ic_selected_date);
			if (!alternate_time.isEmpty())
				displaySelection(txt_selected_alternate_time, alternate_time,
						txt_alternate_time_label, icon_alternate_time,
						R.drawable.ic_selected_timeslot);
		}
		if (!time.isEmpty())
			displaySelection(txt_selected_time, time, txt_time_label,
					icon_time, R.drawable.ic_selected_timeslot);

		// The IC field is made visible only when the country equals the country_malaysia string;
		// attemptSubmit uses the same test to require it.
		if (country.equals(getString(R.string.country_malaysia)))
			etIC.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// One intent is built up front but sent only by the picker branches. configureCalendar
		// runs on every click, submit included, and inflates a new picker each time, since a view
		// can belong to only one dialog.
		Intent i = new Intent(mAppContext, SearchResultActivity.class);
		configureCalendar();
		if (v == btnSubmit) {
			attemptSubmit();

		} else if (v == hospital_container) {
			i.putExtra("selectedItem", hospital);
			i.putExtra("criteria", Constants.KEY_HOSPITAL);
			i.putExtra(Constants.KEY_DOCTOR_ID, doctorId);
			startActivityForResult(i, request_code_hospital);
		} else if (v == preferred_date_container) {
			theDialog = new AlertDialog.Builder(mAppContext)
					.setTitle(
							mAppContext
									.getString(R.string.header_calendar_dialog))
					.setView(dialogView)
					.setNeutralButton(
							mAppContext
									.getString(R.string.make_appt_confirm_date_btn),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									// The error is hidden once a date is confirmed. Timeslots are
									// cleared only when the formatted day actually changes,
									// because they were chosen for the old day; reconfirming the
									// same day keeps them.
									if (txt_date_error.getVisibility() == View.VISIBLE)
										txt_date_error.setVisibility(View.GONE);
									String tempDate = dateFormat
											.format(calendar.getSelectedDate());
									if (!tempDate.equals(preferredDate)) {
										preferredDate = tempDate;
										clearTime();
									}
									// Keeps the raw selection in milliseconds for the timeslot
									// search and makeAppointment, separate from the display
									// string.
									selectedPreferredDate = calendar
											.getSelectedDate().getTime();
									displaySelection(
											txt_selected_preferred_date,
											preferredDate,
											txt_preferred_date_label,
											icon_preferred_date,
											R.drawable.ic_selected_date);
								}
							}).create();
			// Resizes the picker only after the dialog is on screen.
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
					.setTitle(
							mAppContext
									.getString(R.string.header_calendar_dialog))
					.setView(dialogView)
					.setNeutralButton(
							mAppContext
									.getString(R.string.make_appt_confirm_date_btn),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									// Unlike the preferred date, changing the alternate date does
									// not clear the alternate timeslot.
									alternateDate = dateFormat.format(calendar
											.getSelectedDate());
									displaySelection(
											txt_selected_alternate_date,
											alternateDate,
											txt_alternate_date_label,
											icon_alternate_date,
											R.drawable.ic_selected_date);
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
			// The timeslot search needs a confirmed preferred date and, in request mode, a
			// hospital, each judged by its visible text. The first missing one shows its error,
			// and nothing is launched.
			if (txt_selected_preferred_date.getVisibility() != View.VISIBLE)
				txt_date_error.setVisibility(View.VISIBLE);
			else if (txt_selected_hospitals.getVisibility() != View.VISIBLE
					&& !hasTimeslots)
				txt_hospital_error.setVisibility(View.VISIBLE);
			else {
				txt_date_error.setVisibility(View.INVISIBLE);
				txt_hospital_error.setVisibility(View.GONE);
				// Sends the current slot and the preferred day in milliseconds so the picker can
				// list slots for that day.
				i.putExtra("selectedItem", time);
				i.putExtra("criteria", Constants.KEY_TIMESLOT);
				i.putExtra(Constants.KEY_HAS_TIMESLOTS, hasTimeslots);
				i.putExtra(Constants.KEY_DOCTOR_ID, doctorId);
				i.putExtra(Constants.KEY_SELECTED_PREFERRED_DATE, selectedPreferredDate);
				startActivityForResult(i, request_code_time);
			}
		} else if (v == alternate_time_container) {
			// The alternate slot has no prerequisite check and sends no date.
			i.putExtra("selectedItem", alternate_time);
			i.putExtra("criteria", Constants.KEY_ALTERNATE_TIMESLOT);
			i.putExtra(Constants.KEY_HAS_TIMESLOTS, hasTimeslots);
			i.putExtra(Constants.KEY_DOCTOR_ID, doctorId);
			startActivityForResult(i, request_code_alternate_time);
		}

	}

	private void configureCalendar() {
		// The pickable range runs from two days after now to one year after now, and the earliest
		// day is preselected; opening on a Monday makes Wednesday both the first pickable day and
		// the default.
		Calendar nextYear = Calendar.getInstance();
		nextYear.add(Calendar.YEAR, 1);
		dialogView = (CalendarPickerView) getActivity().getLayoutInflater()
				.inflate(R.layout.dialog_calendar, null, false);
		// calendar is looked up inside dialogView; the confirm buttons read their selection from
		// it.
		calendar = (CalendarPickerView) dialogView
				.findViewById(R.id.calendar_view);

		// earliest selectable date is two days from today
		Date initDate = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(initDate);
		c.add(Calendar.DATE, 2);
		initDate = c.getTime();

		dialogView.init(initDate, nextYear.getTime()).withSelectedDate(initDate);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch acts only on RESULT_OK, so a cancelled picker leaves the previous choice in
		// place.
		if (requestCode == request_code_hospital
				&& resultCode == Activity.RESULT_OK) {
			if (txt_hospital_error.getVisibility() == View.VISIBLE)
				txt_hospital_error.setVisibility(View.GONE);
			// A RESULT_OK hospital result must carry the hospital name, since equals is called on
			// it. A different hospital clears the chosen timeslots, and a missing id becomes 0.
			String tempHospital = data.getStringExtra(Constants.KEY_HOSPITAL);
			if (!tempHospital.equals(hospital)) {
				hospital = tempHospital;
				clearTime();
			}
			hospitalId = data.getIntExtra(Constants.KEY_HOSPITAL_ID, 0);
			displaySelection(txt_selected_hospitals, hospital,
					txt_hospital_label, icon_hospital,
					R.drawable.ic_selected_hospital);
		} else if (requestCode == request_code_time
				&& resultCode == Activity.RESULT_OK) {
			// A new timeslot hides the error that clearTime may have shown.
			if (txt_time_error.getVisibility() == View.VISIBLE)
				txt_time_error.setVisibility(View.INVISIBLE);
			time = data.getStringExtra(Constants.KEY_TIMESLOT);
			scheduleId = data.getIntExtra(Constants.KEY_SCHEDULE_ID, 0);
			displaySelection(txt_selected_time, time, txt_time_label, icon_time,
					R.drawable.ic_selected_timeslot);
		} else if (requestCode == request_code_alternate_time
				&& resultCode == Activity.RESULT_OK) {
			alternate_time = data
					.getStringExtra(Constants.KEY_ALTERNATE_TIMESLOT);
			displaySelection(txt_selected_alternate_time, alternate_time,
					txt_alternate_time_label, icon_alternate_time,
					R.drawable.ic_selected_timeslot);
		}
	}

	/**
	 * Marks a choice as made: the text becomes visible, the label takes the theme colour and the
	 * icon swaps to its selected drawable. The timeslot check in onClick and attemptSubmit both
	 * rely on this visibility.
	 */
	private void displaySelection(TextView view, String selection,
			TextView label, ImageView icon, int src) {
		view.setText(selection);
		view.setVisibility(View.VISIBLE);
		label.setTextColor(getResources().getColor(R.color.theme_primary));
		imgLoader.load(src).into(icon);
	}

	/**
	 * Reverse of displaySelection: GONE makes the choice count as not made again, and the label
	 * returns to the inverse body colour.
	 */
	private void clearSelection(TextView view, TextView label, ImageView icon,
			int src) {
		view.setVisibility(View.GONE);
		label.setTextColor(getResources()
				.getColor(R.color.body_text_1_inverse));
		imgLoader.load(src).into(icon);
	}

	/**
	 * Resets only slots that hold a value. The preferred slot shows its error so the user knows to
	 * pick again, while the alternate slot is reset silently; with a preferred "10:00" and an
	 * empty alternate, only the preferred row changes.
	 */
	private void clearTime() {
		if (!time.isEmpty()) {
			clearSelection(txt_selected_time, txt_time_label, icon_time,
					R.drawable.ic_timeslot);
			txt_time_error.setVisibility(View.VISIBLE);
			time = "";
		}
		if (!alternate_time.isEmpty()) {
			clearSelection(txt_selected_alternate_time,
					txt_alternate_time_label, icon_alternate_time,
					R.drawable.ic_timeslot);
			alternate_time = "";
		}
	}

	private void attemptSubmit() {
		// Clears earlier errors first, so only this run's failures are shown.
		etContactNo.setError(null);
		etIC.setError(null);
		etNationality.setError(null);
		txt_time_error.setVisibility(View.INVISIBLE);
		txt_hospital_error.setVisibility(View.INVISIBLE);
		txt_date_error.setVisibility(View.INVISIBLE);

		String contactNo = etContactNo.getText().toString();
		String icNo = etIC.getText().toString();
		String nationality = etNationality.getText().toString();

		// Every check runs even after a failure, so all errors appear at once. focusView ends on
		// the last failing check in order, so a missing contact number plus a missing time puts
		// focus on the time error.
		boolean cancel = false;

		View focusView = null;

		if (TextUtils.isEmpty(contactNo)) {
			etContactNo.setError(getString(R.string.error_field_required));
			focusView = etContactNo;
			cancel = true;
		} else if (!isContactNoValid(contactNo)) {
			etContactNo.setError(getString(R.string.error_invalid_number));
			focusView = etContactNo;
			cancel = true;
		}

		// IC is required only when the stored country matches the country_malaysia string, the
		// same test that shows the field.
		if (country.equals(getString(R.string.country_malaysia))) {
			if (TextUtils.isEmpty(icNo)) {
				etIC.setError(getString(R.string.error_field_required));
				focusView = etIC;
				cancel = true;
			}
		}

		if (TextUtils.isEmpty(nationality)) {
			etNationality.setError(getString(R.string.error_field_required));
			focusView = etNationality;
			cancel = true;
		}

		// Hospital is required only in request mode, where its row is shown.
		if (txt_selected_hospitals.getVisibility() != View.VISIBLE
				&& !hasTimeslots) {
			txt_hospital_error.setVisibility(View.VISIBLE);
			focusView = txt_hospital_error;
			cancel = true;
		}

		if (txt_selected_preferred_date.getVisibility() != View.VISIBLE) {
			txt_date_error.setVisibility(View.VISIBLE);
			focusView = txt_date_error;
			cancel = true;
		}

		if (txt_selected_time.getVisibility() != View.VISIBLE) {
			txt_time_error.setVisibility(View.VISIBLE);
			focusView = txt_time_error;
			cancel = true;
		}

		if (cancel)
			focusView.requestFocus();
		else {
			// The default locale's language code in upper case, so "en" becomes "EN".
			String language = Locale.getDefault().getLanguage().toUpperCase();
			String specialRequest = etSpecialRequest.getText().toString();
			// Locale's constructor upper-cases the country, so this matches a default of language
			// "in" with country "ID". There, a nationality equal to the localised
			// country_singapore string is replaced by the literal "Singapore" before the lookup;
			// other names pass through unchanged.
			if (Locale.getDefault().equals(new Locale("in", "id"))) {
				if (nationality.equals(getString(R.string.country_singapore))) {
					nationality = "Singapore";
				}
			}
			// Turns the entered nationality name into the code passed as the country argument.
			String countryCode = CodeTables.Country.valueOF(nationality).getCode();

			if (hasTimeslots)
				submitAppointment(icNo, contactNo, countryCode, language,
						specialRequest);
			else
				submitRequest(icNo, contactNo, countryCode, language,
						specialRequest);
		}
	}

	/**
	 * Only length is checked, with at least seven characters of any kind: "1234567" passes and
	 * "123456" fails.
	 */
	private boolean isContactNoValid(String contactNo) {
		return contactNo.length() >= 7;
	}

	private void submitAppointment(String icNo, String telNo, String country,
			String lang, String specialRequest) {
		// The picked day in milliseconds is sent without the timeslot text; scheduleId is sent
		// alongside it.
		Date d = new Date();
		d.setTime(selectedPreferredDate);
		int userId = PrefUtils.getUserId(getActivity());
		RetrofitAPIClient.getTasAPIApiClient().makeAppointment(doctorId, scheduleId, d, userId, icNo, telNo,
				country, lang, isMale, specialRequest,
				new Callback<Appointment>() {

					// Success closes the screen through successResponse; failure logs the error
					// and shows a toast, leaving the form filled for another try.
					@Override
					public void success(Appointment appointment,
							Response response) {
						successResponse();
					}

					@Override
					public void failure(RetrofitError error) {
						LogUtils.LOGE(TAG, "retro error= " + error);
						Toast.makeText(
								mAppContext,
								mAppContext
										.getString(R.string.make_appt_fail),
								Toast.LENGTH_LONG).show();
					}
				});
	}

	private void submitRequest(String icNo, String telNo, String country,
			String lang, String specialRequest) {
		Date preferredD = new Date(), altD = new Date();
		try {
			// If the first parse throws, neither Date is updated and both keep the time they were
			// created; if only the second throws, altD keeps it.
			preferredD = dateTimeFormat.parse(preferredDate + " " + time);
			altD = dateTimeFormat.parse(alternateDate + " " + alternate_time);
		} catch (ParseException e) {
			LogUtils.LOGE(TAG, "parse date: " + e);
		}

		int userId = PrefUtils.getUserId(getActivity());
		// Sends hospitalId and the two parsed Dates; its callbacks behave like those in
		// submitAppointment.
		RetrofitAPIClient.getTasAPIApiClient().makeRequest(doctorId, preferredD, altD, userId, hospitalId,
				icNo, telNo, country, lang, isMale, specialRequest,
				new Callback<Appointment>() {

					@Override
					public void success(Appointment appointment,
							Response response) {
						successResponse();
					}

					@Override
					public void failure(RetrofitError error) {
						LogUtils.LOGE(TAG, "retro error= " + error);
						Toast.makeText(
								mAppContext,
								mAppContext
										.getString(R.string.make_appt_fail),
								Toast.LENGTH_LONG).show();
					}
				});
	}

	private void successResponse() {
		Toast.makeText(mAppContext,
				mAppContext.getString(R.string.make_appt_success),
				Toast.LENGTH_LONG).show();
		// The response can arrive after the fragment has left its activity, when getActivity would
		// return null, so finishing is skipped then.
		if (isAdded()) getActivity().finish();
	}
}

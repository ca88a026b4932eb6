/*
 * Shows one appointment's full details in a fragment and offers edit and cancel actions from the
 * options menu. onCreate reads the Appointment parcel from the fragment arguments, onCreateView
 * binds the view fields, and onActivityCreated fills them through updateUI, so updateUI depends on
 * both earlier steps having run. Edit is passed to the host activity through the
 * EditAppointmentListener captured in onAttach. Cancel asks for confirmation first, and on yes
 * starts DeleteAppointmentActivity with the appointment id and request flag.
 */
package com.ixnoro.reservation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnoro.reservation.model.Appointment;
import com.ixnoro.reservation.model.CodeTables;
import com.ixnoro.reservation.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

public class MyAppointmentDetailsFragment extends Fragment {
    private static String TAG = LogUtils.makeLogTag(MyAppointmentDetailsFragment.class);
    /**
     * Set in onAttach from the host activity, which then receives every edit menu click.
     */
    private EditAppointmentListener mCallback;

    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface EditAppointmentListener {
         void onEditAppointmentClicked();
    }

    private Appointment appointment;
    /**
     * Formats both the preferred and alternate dates in updateUI with the pattern in
     * Constants.DATE_TIME_FORMAT.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_TIME_FORMAT);

    private TextView txtDoctor;
    private TextView txtSpecialty;
    private TextView txtHospital;
    private TextView txtPreferredDateTime;
    private TextView txtAlternateDateTime;
    /**
     * Made visible in updateUI together with the alternate date, and only for request
     * appointments.
     */
    private TextView txtAlternateDateTimeLabel;
    private TextView txtStatus;
    private TextView txtName;
    private TextView txtEmail;
    private TextView txtContactNo;
    private TextView txtNationality;
    private TextView txtIcNo;
    /**
     * Shown together with the IC number only when the chosen person's IC number is non-empty.
     */
    private TextView txtIcNoLabel;
    private TextView txtGender;
    private TextView txtSpecialRequest;
    private ImageView icIndicator;
    /**
     * Copied from the appointment in onCreate. It decides whether the alternate date is shown, and
     * it is passed to DeleteAppointmentActivity.
     */
    private boolean isRequest = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (EditAppointmentListener)activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the activity, so a wrong host fails at attach time
            // and not at the first edit click.
            throw new ClassCastException(activity.toString() + " must implement EditAppointmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_appointment_details, container, false);
        txtDoctor = (TextView) v.findViewById(R.id.appt_details_doctor);
        txtSpecialty = (TextView) v.findViewById(R.id.appt_details_specialty);
        txtHospital = (TextView) v.findViewById(R.id.appt_details_hospital);
        txtPreferredDateTime = (TextView) v.findViewById(R.id.appt_details_preferred_date);
        txtAlternateDateTime = (TextView) v.findViewById(R.id.appt_details_alternate_date);
        txtAlternateDateTimeLabel = (TextView) v.findViewById(R.id.appt_details_alternate_date_label);
        txtStatus = (TextView) v.findViewById(R.id.appt_details_status);
        txtName = (TextView) v.findViewById(R.id.appt_details_name);
        txtEmail = (TextView) v.findViewById(R.id.appt_details_email);
        txtContactNo = (TextView) v.findViewById(R.id.appt_details_contact);
        txtNationality = (TextView) v.findViewById(R.id.appt_details_nationality);
        txtIcNoLabel = (TextView) v.findViewById(R.id.appt_details_ic_label);
        txtIcNo = (TextView) v.findViewById(R.id.appt_details_ic);
        txtGender = (TextView) v.findViewById(R.id.appt_details_gender);
        txtSpecialRequest = (TextView) v.findViewById(R.id.appt_details_request);
        icIndicator = (ImageView) v.findViewById(R.id.appt_details_status_indicator);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the edit and cancel items never
        // appear.
        setHasOptionsMenu(true);
        // The arguments must hold an Appointment under KEY_APPT_DETAILS. If no bundle was set, or
        // it holds no appointment, the next two lines throw NullPointerException.
        Bundle bundle = this.getArguments();
        appointment = bundle.getParcelable(Constants.KEY_APPT_DETAILS);
        isRequest = appointment.isRequest();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateUI();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // For a cancelled appointment the menu is neither cleared nor inflated, so the edit and
        // cancel items are not added.
        if (appointment.getStatus() != Appointment.AppointmentStatus.Cancelled) {
            menu.clear();
            inflater.inflate(R.menu.menu_appt_details, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true for the two known item ids; any other id takes the superclass result.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_cancel_appointment:
                showCancelConfirmation();
                break;
            case R.id.menu_edit_appointment:
                mCallback.onEditAppointmentClicked();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The dialog has no title. "No" only dismisses it, and "yes" hands the cancellation to another
     * activity.
     */
    private void showCancelConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.appt_details_cancel_msg)
                .setTitle(null);
        builder.setNegativeButton(R.string.appt_details_cancel_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.appt_details_cancel_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // This fragment does not change the appointment itself; DeleteAppointmentActivity
                // receives only the id and the isRequest flag.
                Intent i = new Intent(getActivity(), DeleteAppointmentActivity.class);
                i.putExtra(Constants.KEY_APPT_ID, appointment.getId());
                i.putExtra(Constants.KEY_APPT_REQUEST, isRequest);
                startActivity(i);
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Needs the views bound in onCreateView and the appointment loaded in onCreate, which is why
     * it is called from onActivityCreated.
     */
    private void updateUI() {

        txtDoctor.setText(appointment.getDoctorName());
        txtSpecialty.setText(appointment.getDoctorSpecialties());
        txtHospital.setText(appointment.getPlaceName());
        String date = dateFormat.format(appointment.getDate());
        txtPreferredDateTime.setText(date);

        // Only request appointments read getAlternateDate and show the alternate row; for other
        // appointments both views keep their layout visibility.
        if (isRequest == true) {
            txtAlternateDateTime.setVisibility(View.VISIBLE);
            txtAlternateDateTimeLabel.setVisibility(View.VISIBLE);
            String alternateDate = dateFormat.format(appointment.getAlternateDate());
            txtAlternateDateTime.setText(alternateDate);
        }

        // There is no default case, so any other status leaves the status text and indicator as
        // the layout defines them.
        switch (appointment.getStatus()) {
            case Pending:
                txtStatus.setText(getString(R.string.appt_details_status_pending));
                Picasso.with(getActivity()).load(R.drawable.ic_indicator_pending).into(icIndicator);
                break;
            case Confirmed:
                txtStatus.setText(getString(R.string.appt_details_status_confirmed));
                Picasso.with(getActivity()).load(R.drawable.ic_indicator_confirmed).into(icIndicator);
                break;
            case Cancelled:
                txtStatus.setText(getString(R.string.appt_details_status_cancelled));
                Picasso.with(getActivity()).load(R.drawable.ic_indicator_cancelled).into(icIndicator);
                break;
        }

        // For an appointment made for a peer, the contact fields, IC number and gender come from
        // the peer fields; otherwise they come from the patient fields.
        if (appointment.isForPeer() == true) {
            txtName.setText(appointment.getPeerName());
            txtEmail.setText(appointment.getPeerEmail());
            txtContactNo.setText(appointment.getPeerTelNo());
            // isEmpty is called directly, so getPeerIcNo must not return null. An empty string
            // keeps the IC row in its layout visibility.
            if (!appointment.getPeerIcNo().isEmpty()) {
                txtIcNo.setText(appointment.getPeerIcNo());
                txtIcNo.setVisibility(View.VISIBLE);
                txtIcNoLabel.setVisibility(View.VISIBLE);
            }
            // A false value, meaning not male, always shows the female label.
            if (appointment.isPeerMale()) {
                txtGender.setText(R.string.appt_details_male_label);
            } else {
                txtGender.setText(R.string.appt_details_female_label);
            }
        } else {
            txtName.setText(appointment.getPatientName());
            txtEmail.setText(appointment.getPatientEmail());
            txtContactNo.setText(appointment.getPatientTelNo());
            // Same rule as the peer branch: getPatientIcNo must be non-null, and an empty value
            // leaves the IC row unset.
            if (!appointment.getPatientIcNo().isEmpty()) {
                txtIcNo.setText(appointment.getPatientIcNo());
                txtIcNo.setVisibility(View.VISIBLE);
                txtIcNoLabel.setVisibility(View.VISIBLE);
            }
            if (appointment.isPatientMale()) {
                txtGender.setText(R.string.appt_details_male_label);
            } else {
                txtGender.setText(R.string.appt_details_female_label);
            }
        }
        // Nationality always comes from the patient's country code, even in the peer branch. The
        // code is turned into a description through CodeTables.Country.valueOF.
        String nationality = CodeTables.Country.valueOF(appointment.getPatientCountry()).getDescription();
        txtNationality.setText(nationality);
        txtSpecialRequest.setText(appointment.getSpecialRequest());
    }
}

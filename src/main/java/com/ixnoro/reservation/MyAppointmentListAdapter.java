/*
 * A RecyclerView adapter that draws a list of Appointments as rows: doctor photo, name, specialty,
 * hospital, date and status icon. Tapping a row opens MyAppointmentDetailsActivity. The
 * constructor stores the caller's list reference, so getItemCount and onBindViewHolder both read
 * that same list. ViewHolder keeps each row's views after one lookup, and Picasso loads both the
 * remote doctor photo and the local status drawables.
 */
package com.ixnoro.reservation;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnoro.reservation.model.Appointment;
import com.ixnoro.reservation.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyAppointmentListAdapter
        extends RecyclerView.Adapter<MyAppointmentListAdapter.ViewHolder> {
    private static final String TAG = LogUtils.makeLogTag(MyAppointmentListAdapter.class);
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<Appointment> mAppointments = new ArrayList<>();
    /**
     * A date-only pattern for rows, unlike the date-and-time pattern used on the details screen.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DDMMMYYYY_DATE_FORMAT);
    private Context mContext;

    /**
     * Looks up each row view once when the row is created. Later binds reuse these references
     * through the getters.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtApptDate;
        private final ImageView imgDoctorDp;
        private final TextView txtDoctorName;
        private final TextView txtSpecialty;
        private final TextView txtHospital;
        private final ImageView icStatusIndicator;
        private final RelativeLayout container;

        public ViewHolder(View v) {
            super(v);
            imgDoctorDp = (ImageView) v.findViewById(R.id.my_appt_doctor_dp);
            txtDoctorName = (TextView) v.findViewById(R.id.my_appt_doctor_name);
            txtSpecialty = (TextView) v.findViewById(R.id.my_appt_doctor_specialty);
            txtHospital = (TextView) v.findViewById(R.id.my_appt_doctor_hospital);
            txtApptDate = (TextView) v.findViewById(R.id.my_appt_date);
            icStatusIndicator = (ImageView) v.findViewById(R.id.my_appt_status);
            // The whole-row container is the click target set in onBindViewHolder.
            container = (RelativeLayout) v.findViewById(R.id.my_appt_list_container);
        }

        public TextView getTxtApptDate() {
            return txtApptDate;
        }

        public ImageView getImgDoctorDp() {
            return imgDoctorDp;
        }

        public TextView getTxtDoctorName() {
            return txtDoctorName;
        }

        public TextView getTxtSpecialty() {
            return txtSpecialty;
        }

        public TextView getTxtHospital() {
            return txtHospital;
        }

        public ImageView getIcStatusIndicator() {
            return icStatusIndicator;
        }

        public RelativeLayout getContainer() {
            return container;
        }
    }

    /**
     * Keeps the given list itself, not a copy. Changes to it are seen by the adapter on later
     * binds, but the RecyclerView is not told about them.
     */
    public MyAppointmentListAdapter(List<Appointment> dataSet, Context context) {
        mAppointments = dataSet;
        mContext = context;
    }

    @Override
    public MyAppointmentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // Inflates with the parent's context and attachToRoot false, because RecyclerView attaches
        // row views itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_appointment_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Appointment appointment = mAppointments.get(position);
        // The photo URL joins Config.betaRoot, Config.doctorProfileImg and the doctor's image
        // name. For example "root/" + "img/" + "a.jpg" gives "root/img/a.jpg".
        Picasso.with(mContext)
                .load(Config.betaRoot + Config.doctorProfileImg + appointment.getDoctorImg())
                .into(holder.getImgDoctorDp());
        holder.getTxtDoctorName().setText(appointment.getDoctorName());
        holder.getTxtSpecialty().setText(appointment.getDoctorSpecialties());
        holder.getTxtHospital().setText(appointment.getPlaceName());
        String date = dateFormat.format(appointment.getDate());
        holder.getTxtApptDate().setText(date);

        // With no default case, a status other than these three leaves the indicator image
        // unchanged.
        switch (appointment.getStatus()) {
            case Pending:
                Picasso.with(mContext).load(R.drawable.ic_indicator_pending)
                        .into(holder.getIcStatusIndicator());
                break;
            case Confirmed:
                Picasso.with(mContext).load(R.drawable.ic_indicator_confirmed)
                        .into(holder.getIcStatusIndicator());
                break;
            case Cancelled:
                Picasso.with(mContext).load(R.drawable.ic_indicator_cancelled)
                        .into(holder.getIcStatusIndicator());
                break;
        }
        // The listener is set again on every bind. It captures this position's appointment, so a
        // reused row opens the appointment it shows now.
        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, MyAppointmentDetailsActivity.class);
                // Only the id and the request flag are passed; the details screen has to find the
                // appointment from these.
                i.putExtra(Constants.KEY_APPT_ID, appointment.getId());
                i.putExtra(Constants.KEY_APPT_REQUEST, appointment.isRequest());
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAppointments.size();
    }
}

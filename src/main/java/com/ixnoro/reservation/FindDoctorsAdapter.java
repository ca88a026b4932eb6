/*
 * Backs the doctor search list: setData loads doctors into the adapter, and getView fills each row
 * with photo, name, joined specialties and hospitals, then wires its buttons. Tapping a row opens
 * the doctor profile. The appointment button opens booking, or the login screen when nobody is
 * logged in. The favourite button flips the doctor's state on the server through Config and
 * locally, then redraws the list. Rows are recycled, so each background choice sets its other case
 * too.
 */
package com.ixnoro.reservation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnoro.reservation.model.Doctor;
import com.ixnoro.reservation.model.Place;
import com.ixnoro.reservation.model.Specialty;
import com.ixnoro.reservation.util.LogUtils;
import com.ixnoro.reservation.util.PrefUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FindDoctorsAdapter extends ArrayAdapter<Doctor> {

    private static String TAG = LogUtils.makeLogTag(FindDoctorsAdapter.class);
    private final LayoutInflater mInflater;
    private Context mContext;
    /**
     * One field shared by all rows; each getView call points it at the button of the row being
     * built, and the click handler does not read it.
     */
    private Button favourite;

    public FindDoctorsAdapter(Context context) {
        // The layout id given to the base class is not used for display, because getView inflates
        // its own row layout.
        super(context, android.R.layout.simple_list_item_2);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    /**
     * Rows replace the ArrayAdapter's own storage through add(); null data leaves it empty. The
     * caller's list is kept as it is.
     */
    public void setData(List<Doctor> data) {
        clear();
        if (data != null) {
            for (Doctor doctorEntry : data) {
                add(doctorEntry);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View rowView;

        // Reuses the recycled view when one is given; otherwise it inflates without attaching,
        // because the list adds the row itself.
        if (convertView == null) {
            rowView = mInflater.inflate(R.layout.find_doctor_list_item, parent, false);
        } else {
            rowView = convertView;
        }
        final Doctor doctor = getItem(position);

        ImageView imgView = (ImageView) rowView.findViewById(R.id.doctor_list_image);
        // The photo URL is root + thumbnail folder + image name. Picasso loads it asynchronously
        // and shows the placeholder drawable if the load fails.
        String imgUrl = Config.betaRoot + Config.doctorProfileImg + doctor.getImgName();
        Picasso.with(mContext)
                .load(imgUrl)
                .error(R.drawable.doctor_dp_holder)
                .into(imgView);

        TextView txtName = (TextView) rowView.findViewById(R.id.doctor_list_name);
        txtName.setText(doctor.getFullName());

        TextView txtSpecialty = (TextView) rowView.findViewById(R.id.doctor_list_specialty);

        String specialtyString = "";
        for (Specialty specialty : doctor.getSpecialties()) {

            // Puts ", " only between items: for specialties A and B the loop gives "A", then "A,
            // B". No specialties leave the text empty.
            specialtyString = specialtyString + (specialtyString.isEmpty() ? "" : ", ") + specialty.getName();

        }
        txtSpecialty.setText(specialtyString);

        TextView txtHospital = (TextView) rowView.findViewById(R.id.doctor_list_hospital);

        String hospitalString = "";
        for (Place hospital : doctor.getPlaces()) {

            hospitalString = hospitalString + (hospitalString.isEmpty() ? "" : ", ") + hospital.getName();

        }
        txtHospital.setText(hospitalString);

        RelativeLayout container = (RelativeLayout) rowView.findViewById(R.id.doctor_list_container);

        // The row's click listener is replaced on each bind and closes over this row's doctor, so
        // a recycled row opens the doctor it now shows.
        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, DoctorProfileActivity.class);
                intent.putExtra(Constants.KEY_DOCTOR_ID, doctor.getDoctorId());
                mContext.startActivity(intent);

            }
        });

        final Button video = (Button) rowView.findViewById(R.id.doctor_list_video);
        // Without video sessions the button remains visible; only its background marks it
        // unavailable. A recycled row gets the plain background back for a doctor with them.
        if (doctor.isVideoSession()) {
            video.setBackgroundResource(android.R.drawable.btn_default);

            video.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
//TODO video call implementation
                }
            });
        } else {
            video.setBackgroundResource(R.drawable.ic_unavailable_video);

        }

        final Button appointment = (Button) rowView.findViewById(R.id.doctor_list_appointment);
        appointment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Logged-out users get a toast and the login screen instead of booking. Logged-in
                // users get the booking screen with name, photo URL, comma-joined occupations,
                // timeslot flag and doctor id as extras.
                if (!PrefUtils.isloggedInUser(mContext)) {

                    intent = new Intent(mContext, LoginActivity.class);
                    Toast.makeText(mContext, R.string.force_login, Toast.LENGTH_LONG).show();

                } else {

                    String docOccupation = "";
                    for (Specialty specialty : doctor.getSpecialties()) {
                        docOccupation = docOccupation + (docOccupation.isEmpty() ? "" : ", ") + specialty.getOccupation();
                    }
                    intent = new Intent(mContext, MakeAppointmentActivity.class);
                    intent.putExtra(Constants.KEY_DOCTOR, doctor.getFullName());
                    intent.putExtra(Constants.KEY_DOCTOR_DP, Config.betaRoot + Config.doctorProfileImg + doctor.getImgName());
                    intent.putExtra(Constants.KEY_DOCTOR_OCCUPATION, docOccupation);
                    intent.putExtra(Constants.KEY_HAS_TIMESLOTS, doctor.isTimeslot());
                    intent.putExtra(Constants.KEY_DOCTOR_ID, doctor.getDoctorId());

                }
                mContext.startActivity(intent);

            }
        });

        favourite = (Button) rowView.findViewById(R.id.doctor_list_add_favourite);
        favourite.setVisibility(Button.VISIBLE);
        Boolean isFavourite = doctor.getFavourite();
        // A null state counts as not favoured, as it does for a click below.
        if (Boolean.TRUE.equals(isFavourite)) {
            favourite.setBackgroundResource(R.drawable.ic_favourite);
        } else {
            favourite.setBackgroundResource(R.drawable.ic_unfavourite);
        }

        favourite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Boolean mStarred = false;

                if (!PrefUtils.isloggedInUser(mContext)) {
                    Toast.makeText(mContext, R.string.force_login, Toast.LENGTH_LONG).show();
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));

                } else {

                    // an unknown favourite state counts as not favoured
                    if (!Boolean.TRUE.equals(doctor.getFavourite())) {
                        mStarred = true;
                    }
                    // The server call is sent without waiting, and the doctor object is flipped at
                    // once so the redraw shows the new icon; a failed request is only logged by
                    // Config.
                    Config.addRemoveFavourite(PrefUtils.getUserId(mContext), doctor.getDoctorId(), mStarred);
                    doctor.setFavourite(mStarred);
                    // Redraws the visible rows, which reads getFavourite again and sets the
                    // matching icon.
                    notifyDataSetChanged();
                }

            }
        });

        return rowView;
    }
}

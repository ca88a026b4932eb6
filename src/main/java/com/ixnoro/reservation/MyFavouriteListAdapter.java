/*
 * Shows a list of Doctor records as RecyclerView rows, each with a remotely loaded thumbnail, the
 * name, and the specialty and hospital names joined with commas. onCreateViewHolder inflates a
 * row, and the ViewHolder caches its child views once. onBindViewHolder fills those views for a
 * position and attaches click handlers. The appointment button starts MakeAppointmentActivity with
 * the doctor's name, image address, joined occupations, timeslot flag and id as extras. A tap on
 * the row container starts DoctorProfileActivity with only the id. The stored Context is used both
 * for image loading and for starting these activities.
 */
package com.ixnoro.reservation;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnoro.reservation.model.Doctor;
import com.ixnoro.reservation.model.Place;
import com.ixnoro.reservation.model.Specialty;
import com.ixnoro.reservation.util.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyFavouriteListAdapter extends RecyclerView.Adapter<MyFavouriteListAdapter.ViewHolder> {

    private static final String TAG = LogUtils.makeLogTag(MyFavouriteListAdapter.class);
    /**
     * The constructor always replaces this empty list with the caller's list object, not a copy,
     * so binding and the item count read the caller's list directly.
     */
    private List<Doctor> mDoctors = new ArrayList<Doctor>();
    private Context mContext;

    /**
     * Looks up every child view once when the row is created, so rebinding a recycled row does not
     * repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        
    	private final ImageView imgDoctorDp;
    	private final TextView txtDoctorName;
        private final TextView txtSpecialties;
        private final TextView txtHospitals;
        private final Button btnVideo;
        private final Button btnAppointment;
        private final RelativeLayout container;
        
        public ViewHolder(View v) {
            super(v);
            imgDoctorDp = (ImageView) v.findViewById(R.id.doctor_list_image);
            txtDoctorName = (TextView) v.findViewById(R.id.doctor_list_name);
            txtSpecialties = (TextView) v.findViewById(R.id.doctor_list_specialty);
            txtHospitals = (TextView) v.findViewById(R.id.doctor_list_hospital);
            btnVideo = (Button) v.findViewById(R.id.doctor_list_video);
            btnAppointment = (Button) v.findViewById(R.id.doctor_list_appointment);
            container = (RelativeLayout) v.findViewById(R.id.doctor_list_container);
        }

		public ImageView getImgDoctorDp() {
			return imgDoctorDp;
		}

		public TextView getTxtDoctorName() {
			return txtDoctorName;
		}

		public TextView getTxtSpecialties() {
			return txtSpecialties;
		}

		public TextView getTxtHospitals() {
			return txtHospitals;
		}

		public Button getBtnVideo() {
			return btnVideo;
		}

		public Button getBtnAppointment() {
			return btnAppointment;
		}

		public RelativeLayout getContainer() {
			return container;
		}
        
    }

    /**
     * dataSet must not be null, because getItemCount calls size() on it.
     */
    public MyFavouriteListAdapter(List<Doctor> dataSet, Context context) {
        mDoctors = dataSet;
        mContext = context;
    }

    @Override
    public MyFavouriteListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the row's layout params resolve against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.find_doctor_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

    	final Doctor doctor = mDoctors.get(position);
        // The thumbnail address is a fixed base path plus the doctor's image name. The appointment
        // intent rebuilds the same string.
        Picasso.with(mContext).load("https://www.clinic-portal.example/images/doctors/thumbnails/" + doctor.getImgName()).into(holder.getImgDoctorDp());
    	holder.getTxtDoctorName().setText(doctor.getFullName());
    	
    	// The separator is added only after the first name. For specialties A and B, the first
    	// pass gives "A" because the string is still empty, and the second gives "A, B". An empty
    	// list leaves the text empty.
    	String specialties = "";
    	for (Specialty specialty : doctor.getSpecialties()) {
			specialties += (!specialties.isEmpty() ? ", " : "") + specialty.getName();
		}
    	holder.getTxtSpecialties().setText(specialties);
    	
    	String hospitals = "";
    	for (Place hospital : doctor.getPlaces()) {
			hospitals += (!hospitals.isEmpty() ? ", " : "") + hospital.getName();
		}
    	holder.getTxtHospitals().setText(hospitals);
    	
    	// Rows are recycled, so each branch sets the background. Otherwise a row reused from a
    	// doctor with video would keep the available style.
    	if (doctor.isVideoSession()) {
            holder.getBtnVideo().setBackgroundResource(android.R.drawable.btn_default);
    		holder.getBtnVideo().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
    	}
    	else {
            holder.getBtnVideo().setBackgroundResource(R.drawable.ic_unavailable_video);
    	}
    		
    	// Occupations are joined when the button is tapped, not at bind time, with the same
    	// separator rule as the specialties.
    	holder.getBtnAppointment().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	String occupations = "";
            	for (Specialty specialty : doctor.getSpecialties()) {
        			occupations += (!occupations.isEmpty() ? ", " : "") + specialty.getOccupation();
        		}
            	
            	Intent appointmentIntent = new Intent(mContext, MakeAppointmentActivity.class);
            	appointmentIntent.putExtra(Constants.KEY_DOCTOR, doctor.getFullName());
            	appointmentIntent.putExtra(Constants.KEY_DOCTOR_DP, "https://www.clinic-portal.example/images/doctors/thumbnails/" + doctor.getImgName());
            	appointmentIntent.putExtra(Constants.KEY_DOCTOR_OCCUPATION, occupations);
            	appointmentIntent.putExtra(Constants.KEY_HAS_TIMESLOTS, doctor.isTimeslot());
            	appointmentIntent.putExtra(Constants.KEY_DOCTOR_ID, doctor.getDoctorId());
            	mContext.startActivity(appointmentIntent);
            }
        });

        // The row container opens the profile screen, keyed only by the doctor id.
        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(mContext, DoctorProfileActivity.class);
                profileIntent.putExtra(Constants.KEY_DOCTOR_ID, doctor.getDoctorId());
                mContext.startActivity(profileIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDoctors.size();
    }
}

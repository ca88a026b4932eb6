/*
 * Builds the list of choices for the one criteria given in the arguments and returns the tapped
 * entry to the hosting activity. onCreate reads the arguments, onActivityCreated sets the adapter
 * over the shared list and calls load, and load fills the list either from a server call, whose
 * callback adds entries later, or at once from fixed values. addItem marks the entry whose name
 * matches the earlier choice. onListItemClick stores specialty, and hospital when forHome, in
 * PrefUtils, then finishes the activity with RESULT_OK.
 */
package com.ixnoro.reservation;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnoro.reservation.model.CodeTables;
import com.ixnoro.reservation.model.CompanyWS;
import com.ixnoro.reservation.model.DoctorSchedule;
import com.ixnoro.reservation.model.Place;
import com.ixnoro.reservation.model.SpecialtyWS;
import com.ixnoro.reservation.util.LogUtils;
import com.ixnoro.reservation.util.PrefUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The picker list that SearchResultActivity shows for a "criteria": specialty, hospital, time,
 * alternateTime or country. The picked entry goes back under the criteria's own key (the KEY_*
 * constants equal the criteria names), with its id where it has one.
 */
public class SearchResultFragment extends ListFragment {
    private static final String TAG = LogUtils.makeLogTag(SearchResultFragment.class);

    private Context mContext;
    private String criteria;
    private String selectedItem;
    private boolean hasTimeslots;
    private boolean forHome;
    private int doctorId;
    private long selectedPreferredDate;
    /**
     * Backs the adapter, which is built over this same list, so entries added later appear after
     * notifyDataSetChanged.
     */
    private ArrayList<SearchResultObject> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        Bundle args = getArguments();
        // The arguments must be set and hold a criteria, because load and onListItemClick call
        // equals on it.
        criteria = args.getString("criteria");
        selectedItem = args.getString("selectedItem");
        hasTimeslots = args.getBoolean(Constants.KEY_HAS_TIMESLOTS);
        forHome = args.getBoolean(Constants.KEY_FOR_HOME);
        // 0 when absent; load takes 0 to mean no doctor.
        doctorId = args.getInt(Constants.KEY_DOCTOR_ID);
        // Milliseconds, turned into the Date sent with the timeslot request.
        selectedPreferredDate = args.getLong(Constants.KEY_SELECTED_PREFERRED_DATE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is set before load so that entries added at once by the fixed branches are
        // shown.
        setListAdapter(new ResultAdapter(mContext, list));
        load();
    }

    protected void load() {
        // Branch order matters: hospital with a doctor and timeslot with hasTimeslots are tested
        // before their general forms. Example: hospital with doctorId 12 asks for that doctor's
        // clinics; with doctorId 0 it lists hospitals for the stored specialty and state.
        if (criteria.equals(Constants.KEY_SPECIALTY)) {
            RetrofitAPIClient.getTasAPIApiClient().getSpecialties(PrefUtils.getSelectedCountry(mContext),
                    PrefUtils.getSelectedHospitalId(mContext), PrefUtils.getSelectedState(mContext),
                    new Callback<List<SpecialtyWS>>() {
                        @Override
                        public void success(List<SpecialtyWS> specialties, Response response) {
                            for (SpecialtyWS specialty : specialties) {
                                // Each entry keeps the server's id so onListItemClick can store or
                                // return it.
                                addItem(specialty.getName(), specialty.getSpecialty_id());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            LogUtils.LOGE(TAG, "getSpecialties error: " + error);
                        }
                    });
        } else if (criteria.equals(Constants.KEY_HOSPITAL) && doctorId != 0) {
            RetrofitAPIClient.getTasAPIApiClient().getClinicsForRequest(doctorId, new Callback<List<Place>>() {
                @Override
                public void success(List<Place> places, Response response) {
                    for (Place place : places) {
                        addItem(place.getName(), place.getPlaceId());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    LogUtils.LOGE(TAG, "getClinicsForRequest error: " + error);
                }
            });
        } else if (criteria.equals(Constants.KEY_HOSPITAL)) {
            loadHospitals(PrefUtils.getSelectedSpecialtyId(mContext), PrefUtils.getSelectedState(mContext));
        } else if (criteria.equals(Constants.KEY_TIMESLOT) && hasTimeslots) {
            // With hasTimeslots, the doctor's schedule for the chosen date gives the times, each
            // with its schedule id; otherwise the next branch offers the fixed request_times.
            RetrofitAPIClient.getTasAPIApiClient().getTimeslots(doctorId, new Date(selectedPreferredDate),
                    new Callback<DoctorSchedule>() {
                        @Override
                        public void success(DoctorSchedule schedule, Response response) {
                            for (DoctorSchedule.Timeslot timeslot : schedule.getTimeslots()) {
                                addItem(timeslot.getTime(), timeslot.getScheduleId());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            LogUtils.LOGE(TAG, "getTimeslots error: " + error);
                        }
                    });
        } else if (criteria.equals(Constants.KEY_TIMESLOT)
                || criteria.equals(Constants.KEY_ALTERNATE_TIMESLOT)) {
            // Fixed request times with id 0, used by timeslot without a schedule and by
            // alternateTime.
            for (String time : CodeTables.request_times) {
                addItem(time, 0);
            }
        } else {
            // Every remaining criteria, such as country, gets the two fixed countries, both with
            // id 0.
            addItem(getString(R.string.country_singapore), 0);
            addItem(getString(R.string.country_malaysia), 0);
        }
    }

    protected void loadHospitals(int specialtyId, String state) {
        // Protected so a subclass can list hospitals with other filters, as the Malaysia hospital
        // picker does with 0 and an empty state.
        RetrofitAPIClient.getTasAPIApiClient().getMYHospitals(specialtyId, state, new Callback<List<CompanyWS>>() {
            @Override
            public void success(List<CompanyWS> hospitals, Response response) {
                for (CompanyWS hospital : hospitals) {
                    addItem(hospital.getName(), hospital.getCompany_id());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtils.LOGE(TAG, "getMYHospitals error: " + error);
            }
        });
    }

    private void addItem(String name, int id) {
        SearchResultObject item = new SearchResultObject();
        item.setItemName(name);
        item.setItemId(id);
        // Selection goes by name, so every entry whose name equals selectedItem is highlighted.
        item.setSelected(name.equals(selectedItem));
        list.add(item);
        // Guards calls made before the adapter exists; the adapter draws from the same list once
        // it is set.
        if (getListAdapter() != null) {
            ((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        SearchResultObject item = list.get(position);
        Intent i = new Intent();
        // The specialty is always stored for the home search; a hospital is stored only when
        // forHome, but its id is returned in every case.
        if (criteria.equals(Constants.KEY_SPECIALTY)) {
            PrefUtils.setSelectedSpecialty(mContext, item.getItemName());
            PrefUtils.setSelectedSpecialtyId(mContext, item.getItemId());
        } else if (criteria.equals(Constants.KEY_HOSPITAL)) {
            if (forHome) {
                PrefUtils.setSelectedHospital(mContext, item.getItemName());
                PrefUtils.setSelectedHospitalId(mContext, item.getItemId());
            }
            i.putExtra(Constants.KEY_HOSPITAL_ID, item.getItemId());
        } else if (criteria.equals(Constants.KEY_TIMESLOT)) {
            // The schedule id from the server, or 0 for the fixed request times.
            i.putExtra(Constants.KEY_SCHEDULE_ID, item.getItemId());
        }
        // The name goes under the criteria string itself, which equals the matching KEY_*
        // constant.
        i.putExtra(criteria, item.getItemName());
        // Finishing the hosting activity hands this intent to the screen that started it for a
        // result.
        getActivity().setResult(Activity.RESULT_OK, i);
        getActivity().finish();
    }

    private static class ResultAdapter extends ArrayAdapter<SearchResultObject> {

        public ResultAdapter(Context context, List<SearchResultObject> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when there is one. The resource 0 passed to super is not
            // needed because this method inflates search_result_list_item itself.
            View view = convertView != null ? convertView : LayoutInflater.from(getContext())
                    .inflate(R.layout.search_result_list_item, parent, false);
            TextView txtName = (TextView) view.findViewById(R.id.search_result_item);
            SearchResultObject entry = getItem(position);
            txtName.setText(entry.getItemName());
            // The selected entry is drawn in theme_primary, the others in body_text_1_inverse.
            txtName.setTextColor(getContext().getResources().getColor(entry.isSelected()
                    ? R.color.theme_primary : R.color.body_text_1_inverse));
            return view;
        }
    }
}

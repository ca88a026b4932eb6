package com.ixnoro.reservation;

/**
 * The hospital picker of an enquiry for Malaysia: all Malaysian hospitals.
 */
public class SearchResultMalaysiaHospitalFragment extends SearchResultFragment {

    @Override
    protected void load() {
        loadHospitals(0, "");
    }
}

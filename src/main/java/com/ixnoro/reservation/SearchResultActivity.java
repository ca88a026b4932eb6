/*
 * Hosts a search-picker screen. It reads the search options from the launching intent, titles the
 * toolbar after the criterion being picked, and copies the same options into the arguments of one
 * of three list fragments. A Malaysian enquiry gets the hospital list, a home-screen country pick
 * gets the cities list, and everything else gets the general result list.
 */
package com.ixnoro.reservation;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class SearchResultActivity extends BaseActivity {
    /**
     * Handler bound to the main thread, used only to defer setting the toolbar title.
     */
    private Handler mHandler = new Handler();
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        final Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        // Both the toolbar arrow and the home menu item simply close the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        intent = getIntent();
        // criteria is required: it is later compared with contentEquals, which throws if the extra
        // is missing.
        final String criteria = intent.getStringExtra("criteria");
        final String selectedItem = intent.getStringExtra("selectedItem");
        final boolean hasTimeslot = intent.getBooleanExtra(Constants.KEY_HAS_TIMESLOTS, false);
        final int doctorId = intent.getIntExtra(Constants.KEY_DOCTOR_ID, 0);
        // -1 is the value when no preferred date was passed.
        final long selectedPreferredDate = intent.getLongExtra(Constants.KEY_SELECTED_PREFERRED_DATE, -1);
        final boolean forEnquiry = intent.getBooleanExtra(Constants.KEY_FOR_ENQUIRY, false);
        final boolean forHome = intent.getBooleanExtra(Constants.KEY_FOR_HOME, false);
        // The country extra is read only for enquiries; otherwise the empty string keeps the
        // Malaysia test below false.
        String selectedCountry = "";
        if (forEnquiry) {
            selectedCountry = intent.getStringExtra(Constants.KEY_COUNTRY);
        }

        // The title is set in a posted task, so it runs after onCreate returns; a criterion
        // matching none of the five keys leaves the title empty.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setTitle("");
                if (criteria.contentEquals(Constants.KEY_COUNTRY))
                    toolbar.setTitle(R.string.main_search_country);
                else if (criteria.contentEquals(Constants.KEY_SPECIALTY))
                    toolbar.setTitle(R.string.main_search_specialty);
                else if (criteria.contentEquals(Constants.KEY_HOSPITAL))
                    toolbar.setTitle(R.string.main_search_hospital);
                else if (criteria.contentEquals(Constants.KEY_TIMESLOT))
                    toolbar.setTitle(R.string.ab_time);
                else if (criteria.contentEquals(Constants.KEY_ALTERNATE_TIMESLOT))
                    toolbar.setTitle(R.string.ab_alternate_time);
            }
        });

        SearchResultFragment mSearchResultFragment;
        SearchResultMalaysiaHospitalFragment mSearchResultMalaysiaHospitalFragment;
        SearchResultCitiesFragment mSearchResultCitiesFragment;

        // Every extra is forwarded unchanged, so the chosen fragment sees the same values the
        // activity received.
        Bundle args = new Bundle();
        args.putString("criteria", criteria);
        args.putString("selectedItem", selectedItem);
        args.putBoolean(Constants.KEY_HAS_TIMESLOTS, hasTimeslot);
        args.putInt(Constants.KEY_DOCTOR_ID, doctorId);
        args.putLong(Constants.KEY_SELECTED_PREFERRED_DATE, selectedPreferredDate);
        args.putBoolean(Constants.KEY_FOR_ENQUIRY, forEnquiry);
        args.putBoolean(Constants.KEY_FOR_HOME, forHome);
        if (forEnquiry)
            args.putString(Constants.KEY_COUNTRY, selectedCountry);

        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();

        // The first match wins: forEnquiry true with country Malaysia picks the hospital fragment
        // even when criteria is the country key and forHome is also true.
        if (forEnquiry && selectedCountry.equals("Malaysia")) {
            mSearchResultMalaysiaHospitalFragment = new SearchResultMalaysiaHospitalFragment();
            mSearchResultMalaysiaHospitalFragment.setArguments(args);
            mFragmentTransaction.replace(R.id.container, mSearchResultMalaysiaHospitalFragment);
        } else if (forHome && criteria.contentEquals(Constants.KEY_COUNTRY)) {
            mSearchResultCitiesFragment = new SearchResultCitiesFragment();
            mSearchResultCitiesFragment.setArguments(args);
            mFragmentTransaction.replace(R.id.container, mSearchResultCitiesFragment);
        } else {
            mSearchResultFragment = new SearchResultFragment();
            mSearchResultFragment.setArguments(args);
            mFragmentTransaction.replace(R.id.container, mSearchResultFragment);
        }
        // replace swaps out whatever fragment already sits in R.id.container, so a recreated
        // activity does not stack a second list.
        mFragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

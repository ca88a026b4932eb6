/*
 * Hosts MakeAppointmentFragment: it copies the doctor details from the launching intent into the
 * fragment's arguments and puts the fragment in the container. The toolbar's up icon closes the
 * screen.
 */
package com.ixnoro.reservation;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.ixnoro.reservation.util.LogUtils;

public class MakeAppointmentActivity extends BaseActivity {

    private static String TAG = LogUtils.makeLogTag(MakeAppointmentActivity.class);
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the search-result layout, which supplies the toolbar and the R.id.container that
        // the fragment is placed into.
        setContentView(R.layout.activity_search_result);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        intent = getIntent();
        // A missing string extra gives null, and a missing id gives 0.
        String selectedDoctor = intent.getStringExtra(Constants.KEY_DOCTOR );
        String doctorOccupation = intent.getStringExtra(Constants.KEY_DOCTOR_OCCUPATION);
        String doctorDP = intent.getStringExtra(Constants.KEY_DOCTOR_DP);
        boolean hasTimeslots = intent.getBooleanExtra(Constants.KEY_HAS_TIMESLOTS, false);
        int doctorId = intent.getIntExtra(Constants.KEY_DOCTOR_ID,0);
        Bundle args = new Bundle();
        // Only non-empty strings and a non-zero id are copied, so the fragment finds those keys
        // absent rather than empty. hasTimeslots is always copied, defaulting to false.
        if(selectedDoctor != null && !TextUtils.isEmpty(selectedDoctor))
            args.putString(Constants.KEY_DOCTOR, selectedDoctor);
        if(doctorOccupation != null && !TextUtils.isEmpty(doctorOccupation))
            args.putString(Constants.KEY_DOCTOR_OCCUPATION, doctorOccupation);
        if(doctorDP != null && !TextUtils.isEmpty(doctorDP))
            args.putString(Constants.KEY_DOCTOR_DP, doctorDP);
        if(doctorId != 0)
            args.putInt(Constants.KEY_DOCTOR_ID, doctorId);
        args.putBoolean(Constants.KEY_HAS_TIMESLOTS, hasTimeslots);

        MakeAppointmentFragment makeAppointmentFragment = new MakeAppointmentFragment();
        makeAppointmentFragment.setArguments(args);
        // A recreated activity keeps the fragment that was restored, with what was entered in it.
        if (savedInstanceState == null) {
            FragmentManager mFragmentManager = getFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.container, makeAppointmentFragment);
            mFragmentTransaction.commit();
        }
    }

    /**
     * Adds nothing to the base class handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

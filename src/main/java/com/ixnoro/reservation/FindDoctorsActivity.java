/*
 * Hosts the doctor search list in a fragment and offers an enquiry button. Both the toolbar up
 * arrow and the back key launch the home screen as the root of a fresh task instead of popping
 * back. The fragment is swapped into the container on creation and again on every start.
 */
package com.ixnoro.reservation;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.ixnoro.reservation.util.LogUtils;

public class FindDoctorsActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = LogUtils.makeLogTag(FindDoctorsActivity.class);
    private FindDoctorsFragment findDoctorsFragment;
    private Intent intent;
    private FrameLayout enquiryBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_doctor);

        Toolbar toolbar = getActionBarToolbar();

        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(FindDoctorsActivity.this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);

            }
        });

        enquiryBtn = (FrameLayout) findViewById(R.id.find_doctor_enquiry_button);
        enquiryBtn.setOnClickListener(this);

        intent = getIntent();

        inflateFrag();

    }

    private void inflateFrag() {
        // One fragment instance is kept in the field and reused, so each call replaces the
        // container with the same object instead of creating a new one.
        if (findDoctorsFragment == null) {
            findDoctorsFragment = new FindDoctorsFragment();
        }

        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.container, findDoctorsFragment);
        mFragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The super call finishes this activity; the home screen is then launched over a cleared
        // task, so older screens are dropped.
        super.onBackPressed();
        Intent i = new Intent(FindDoctorsActivity.this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

    }

    @Override
    public void onClick(View v) {
        // The activity listens only to the enquiry button; the identity check picks it out.
        if (v == enquiryBtn) {
            startActivity(new Intent(this, SendEnquiryActivity.class));
        }

    }

    @Override
    public void onStart() {

        super.onStart();
        inflateFrag();
    }

}

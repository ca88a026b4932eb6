/*
 * Shows one appointment or appointment request. It fetches it by id, wraps it in a bundle and
 * shows it in a details fragment. The edit action swaps in an edit fragment with the same bundle.
 * Saving either fetches the record again when something changed or goes straight back to the
 * details.
 */
package com.ixnoro.reservation;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.ixnoro.reservation.model.Appointment;
import com.ixnoro.reservation.util.LogUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives the callbacks of both fragments, so the activity alone decides which one is shown.
 */
public class MyAppointmentDetailsActivity extends BaseActivity
        implements MyAppointmentDetailsFragment.EditAppointmentListener, EditMyAppointmentFragment.ChangesMadeListener{

    private int apptId;
    private boolean isRequest;
    /**
     * Null until the first fetch succeeds; both fragment swaps pass it as their arguments.
     */
    private Bundle apptDetailsBundle;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    /**
     * Each fragment is created once and reused, with fresh arguments set before every replace.
     */
    private EditMyAppointmentFragment mEditFragment = new EditMyAppointmentFragment();
    private MyAppointmentDetailsFragment mDetailsFragment = new MyAppointmentDetailsFragment();
    private String TAG = LogUtils.makeLogTag(MyAppointmentDetailsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent i = getIntent();
        // A missing id gives 0; the request flag picks which server endpoint is called.
        apptId = i.getIntExtra(Constants.KEY_APPT_ID, 0);
        isRequest = i.getBooleanExtra(Constants.KEY_APPT_REQUEST, false);
        // Nothing fills the container until the server answers; a failed request is only logged.
        retrieveApptDetails(isRequest);

    }

    @Override
    public void onEditAppointmentClicked() {
        mEditFragment.setArguments(apptDetailsBundle);
        mFragmentManager = getFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.container, mEditFragment);
        mFragmentTransaction.commit();
    }

    private void retrieveApptDetails(boolean isRequest){
        // Both branches handle their result the same way and differ only in the endpoint called.
        if(!isRequest){
            RetrofitAPIClient.getTasAPIApiClient().getAppointmentDetails(apptId, new Callback<Appointment>() {
                @Override
                public void success(Appointment appointment, Response response) {
                    apptDetailsBundle = new Bundle();
                    apptDetailsBundle.putParcelable(Constants.KEY_APPT_DETAILS, appointment);
                    startDetailsFragment();
                }

                @Override
                public void failure(RetrofitError error) {
                    LogUtils.LOGE(TAG, "retrofit error="+error);
                }
            });
        }else{
            RetrofitAPIClient.getTasAPIApiClient().getRequestDetails(apptId, new Callback<Appointment>() {
                @Override
                public void success(Appointment appointment, Response response) {
                    apptDetailsBundle = new Bundle();
                    apptDetailsBundle.putParcelable(Constants.KEY_APPT_DETAILS, appointment);
                    startDetailsFragment();
                }

                @Override
                public void failure(RetrofitError error) {
                    LogUtils.LOGE(TAG, "retrofit error="+error);
                }
            });
        }
    }

    @Override
    public void onCommitChangesClicked(boolean isChanged) {
        // A changed appointment is fetched again so the details show the server's copy; otherwise
        // the existing bundle is shown again.
        if(isChanged)
            retrieveApptDetails(isRequest);
        else
            startDetailsFragment();
    }

    private void startDetailsFragment(){
        mDetailsFragment.setArguments(apptDetailsBundle);
        mFragmentManager = getFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.container, mDetailsFragment);
        // The details may arrive after the state is saved, or once the screen is gone.
        mFragmentTransaction.commitAllowingStateLoss();
    }
}

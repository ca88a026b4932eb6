/*
 * An activity listing the signed-in user's appointments fetched from the server. onCreate sets up
 * the RecyclerView, shows the progress container and starts the asynchronous Retrofit request. The
 * callback installs a new MyAppointmentListAdapter, shows the empty or error text, and hides the
 * progress container. onStart refetches only when progress is already GONE, so the progress
 * container's visibility also works as a flag meaning that a load has finished.
 */
package com.ixnoro.reservation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnoro.reservation.model.Appointment;
import com.ixnoro.reservation.util.LogUtils;
import com.ixnoro.reservation.util.PrefUtils;
import com.ixnoro.reservation.widget.DividerItemDecoration;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyAppointmentsActivity extends BaseActivity {

    private static String TAG = LogUtils.makeLogTag(MyAppointmentsActivity.class);
    private RecyclerView mApptListView;
    private MyAppointmentListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView txtEmpty;
    private LinearLayout progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the activity is already finishing after super.onCreate, the layout, list setup and
        // fetch are all skipped.
        if (!isFinishing()) {

            setContentView(R.layout.activity_my_appointment);

            mApptListView = (RecyclerView) findViewById(R.id.myApptRecyclerView);
            mLayoutManager = new LinearLayoutManager(this);
            mApptListView.setLayoutManager(mLayoutManager);
            mApptListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));

            txtEmpty = (TextView) findViewById(R.id.myApptEmpty);
            progressBar = (LinearLayout) findViewById(R.id.progressContainer);
            // Stays visible until the callback hides it, which also holds back the reload in
            // onStart.
            progressBar.setVisibility(View.VISIBLE);

            retrieveAppointmentList();
            // Zero for both resources turns off the transition animation for this screen.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return 3;
    }

    private void retrieveAppointmentList() {

        // The user id stored in preferences picks whose appointments the server returns.
        int userId = PrefUtils.getUserId(this);
        RetrofitAPIClient.getTasAPIApiClient().getMyAppointments(userId,
                new retrofit.Callback<List<Appointment>>() {
                    @Override
                    public void success(List<Appointment> appointments, Response response) {
                        // Each success builds a new adapter and replaces the old one, so a reload
                        // shows only the latest server list.
                        mAdapter = new MyAppointmentListAdapter(appointments, MyAppointmentsActivity.this);
                        mApptListView.setAdapter(mAdapter);
                        // An empty list still gets an adapter, and the empty-state message is
                        // shown over it.
                        if (appointments.size() == 0) {
                            txtEmpty.setVisibility(View.VISIBLE);
                            txtEmpty.setText(R.string.my_appointment_empty);
                        } else {
                            txtEmpty.setVisibility(View.GONE);
                        }

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        LogUtils.LOGE(TAG, "retrofit error="+error);
                        // On failure the same text view shows the error message. Any adapter from
                        // an earlier success stays in place.
                        txtEmpty.setVisibility(View.VISIBLE);
                        txtEmpty.setText(R.string.error_msg);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reload only after the first load has ended
        if (progressBar.getVisibility() == View.GONE) {
            // Showing progress again makes the onStart check false until this request ends, so a
            // second onStart meanwhile does not start another request.
            progressBar.setVisibility(View.VISIBLE);
            retrieveAppointmentList();
        }
    }
}

/*
 * Lets the user cancel an appointment or an appointment request, with an optional reason. The id,
 * and which kind it is, come from the starting intent. The toolbar submit item triggers the
 * network call on the matching endpoint. A reply counts as success only when the returned
 * appointment's status is Cancelled; the screen then shows a toast and rebuilds the task with the
 * appointments list at its root. Any other outcome shows a failure toast and leaves the screen
 * open.
 */
package com.ixnoro.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnoro.reservation.model.Appointment;
import com.ixnoro.reservation.util.LogUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteAppointmentActivity extends BaseActivity {

    private static String TAG = LogUtils.makeLogTag(DeleteAppointmentActivity.class);
    private int apptId;
    private boolean isRequest;
    private EditText et_reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_appointment);

        Intent i = getIntent();
        // A missing id extra reads as 0, and a missing flag reads as false, which selects the
        // ordinary deletion endpoint.
        apptId = i.getIntExtra(Constants.KEY_APPT_ID, 0);
        isRequest = i.getBooleanExtra(Constants.KEY_APPT_REQUEST, false);

        Toolbar toolbar = getActionBarToolbar();

        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Up navigation just closes this screen instead of launching a parent.
                finish();

            }
        });

        et_reason = (EditText) findViewById(R.id.delete_appt_reason);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_delete_appt, menu);

        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // Items other than submit, such as home, fall through to the base activity's handling.
        switch (item.getItemId()) {

            case R.id.menu_submit_reason:
                executeDeletion();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    private void executeDeletion() {
        String reason = "";
        // An empty field keeps the reason as an empty string, so the request always carries a
        // non-null reason.
        if (!et_reason.getText().toString().isEmpty()) {

            reason = et_reason.getText().toString();
        }
        if (!isRequest) {
            RetrofitAPIClient.getTasAPIApiClient().deleteAppointment(apptId, reason, new retrofit.Callback<Appointment>() {

                @Override
                public void success(Appointment appointment, Response response) {

                    if (appointment.getStatus() == Appointment.AppointmentStatus.Cancelled) {
                        successResponse();
                    } else {
                        Toast.makeText(DeleteAppointmentActivity.this, getString(R.string.delete_appt_fail), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(DeleteAppointmentActivity.this, getString(R.string.delete_appt_fail), Toast.LENGTH_LONG).show();
                    LogUtils.LOGE(TAG, "retrofit error=" + error);

                }
            });
        } else {

            // Requests use their own endpoint with the same id and reason; a failure here is shown
            // to the user but not logged.
            RetrofitAPIClient.getTasAPIApiClient().deleteRequest(apptId, reason, new retrofit.Callback<Appointment>() {

                @Override
                public void success(Appointment appointment, Response response) {
                    if (appointment.getStatus() == Appointment.AppointmentStatus.Cancelled) {
                        successResponse();
                    } else {
                        Toast.makeText(DeleteAppointmentActivity.this, getString(R.string.delete_appt_fail), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(DeleteAppointmentActivity.this, getString(R.string.delete_appt_fail), Toast.LENGTH_LONG).show();

                }

            });
        }
    }

    private void successResponse() {
        Toast.makeText(this, R.string.delete_appt_success, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(DeleteAppointmentActivity.this,
                MyAppointmentsActivity.class);
        // Clearing the task removes this screen and everything beneath it, so back from the
        // appointments list exits the task instead of returning here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }



}

/*
 * Shows SendEnquiryFragment in the container, with an up arrow that closes the screen. On a first
 * creation the intent's KEY_DOCTOR string, null when absent, becomes the fragment's argument.
 * After a recreation the restored fragment keeps its own arguments, so nothing is added again.
 */
package com.ixnoro.reservation;

import android.os.Bundle;
import android.view.View;

/**
 * Hosts SendEnquiryFragment; the doctor's name, if the intent has one, goes to it as argument.
 */
public class SendEnquiryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);

        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up);
        getActionBarToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString(Constants.KEY_DOCTOR, getIntent().getStringExtra(Constants.KEY_DOCTOR));
            SendEnquiryFragment fragment = SendEnquiryFragment.newInstance();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}

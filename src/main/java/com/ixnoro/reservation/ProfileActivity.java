/*
 * Hosts the profile screen: after BaseActivity's setup it shows activity_profile, adds a
 * ProfileFragment to R.id.container only on a fresh start, and reports drawer item 1 as its own.
 */
package com.ixnoro.reservation;

import android.os.Bundle;

public class ProfileActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_profile);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, ProfileFragment.newInstance())
                    .commit();
        }
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return 1;
    }

}

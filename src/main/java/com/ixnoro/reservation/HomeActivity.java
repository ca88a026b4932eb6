/*
 * Drawer position 0. On a first creation it places HomeFragment in the container; after a
 * recreation the fragment manager restores the existing fragment, so no transaction runs.
 */
package com.ixnoro.reservation;

import android.os.Bundle;

/**
 * The launcher screen: the search form of HomeFragment, first item of the drawer.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // BaseActivity.onCreate may have finished this activity for the welcome screen; then no
        // layout is set.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_search_result);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.container, HomeFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return 0;
    }
}

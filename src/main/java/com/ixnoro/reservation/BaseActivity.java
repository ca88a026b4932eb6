/*
 * Gives each screen that extends it the shared start-up and frame. onCreate sends a user whose
 * welcome is not done to WelcomeActivity and finishes. setContentView either sets the layout
 * unchanged or, for a screen that reports a drawer item, inflates it inside the drawer layout and
 * builds the drawer list. onPostCreate then makes the toolbar the action bar. The drawer's adapter
 * is shared: setupNavDrawer fills it from the navdrawer_items array, and onResume replaces its
 * last entry with the log in or log out label. A drawer click logs out, opens the login screen, or
 * starts the screen at that position.
 */
package com.ixnoro.reservation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ixnoro.reservation.util.LUtils;
import com.ixnoro.reservation.util.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base of the app's screens: sends a user who has not seen the welcome to WelcomeActivity, sets
 * the toolbar as action bar and, on the top-level screens, wraps the content in the navigation
 * drawer.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Value of getSelfNavDrawerItem for screens that are not in the drawer; it makes
     * setContentView skip the drawer entirely.
     */
    protected static final int NAVDRAWER_ITEM_INVALID = -1;
    // Drawer items 0 to 4 are the screens below, in this order; the last item logs in or out.
    private static final Class[] NAVDRAWER_ACTIVITIES = {HomeActivity.class, ProfileActivity.class,
            MyFavouriteActivity.class, MyAppointmentsActivity.class, AboutUsActivity.class};
    /**
     * Position that onResume keeps for the login label and that onNavDrawerItemClicked treats as
     * log in or out instead of a screen.
     */
    private static final int NAVDRAWER_ITEM_LOG_IN_OUT = 5;

    /**
     * Looked up and made the action bar on the first call to getActionBarToolbar, then reused.
     */
    private Toolbar mActionBarToolbar;
    /**
     * Set only when setupNavDrawer ran, so null means this screen has no drawer;
     * getActionBarToolbar adds the drawer icon only when it is set.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Null on screens without the drawer; onResume checks this before touching the login entry.
     */
    private ArrayAdapter<String> mNavDrawerItems;
    private LUtils mLUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLUtils = new LUtils(this);
        // onCreate still returns to the subclass after finish(). HomeActivity checks isFinishing,
        // and onPostCreate skips the toolbar in this case.
        if (!PrefUtils.isWelcomeDone(this)) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }

    /**
     * Which drawer item this screen is; screens outside the drawer keep NAVDRAWER_ITEM_INVALID.
     */
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_INVALID;
    }

    public LUtils getLUtils() {
        return mLUtils;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Screens outside the drawer get their layout unchanged. For the others, the layout is
        // inflated and attached (true) into drawer_content of activity_drawer, and only then is
        // the drawer set up, because that needs the whole view tree.
        if (getSelfNavDrawerItem() == NAVDRAWER_ITEM_INVALID) {
            super.setContentView(layoutResID);
            return;
        }
        super.setContentView(R.layout.activity_drawer);
        ViewGroup content = (ViewGroup) findViewById(R.id.drawer_content);
        LayoutInflater.from(this).inflate(layoutResID, content, true);
        setupNavDrawer();
    }

    private void setupNavDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The items are copied into an ArrayList because ArrayAdapter's add and remove need a
        // growable list, and onResume calls both.
        mNavDrawerItems = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.navdrawer_items))));
        ListView list = (ListView) findViewById(R.id.navdrawer_items);
        list.setAdapter(mNavDrawerItems);
        // Marks this screen's own position as activated, for Home (0) the first entry.
        list.setItemChecked(getSelfNavDrawerItem(), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed before the click is handled, also when the item is this
                // screen's own and nothing gets started.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                onNavDrawerItemClicked(position);
            }
        });
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Recorded on every opening; setupNavDrawer reads this flag so Home stops opening
                // the drawer by itself.
                PrefUtils.markDrawerOpened(BaseActivity.this);
            }
        });
        // Home shows the drawer by itself until the user has opened it once.
        if (getSelfNavDrawerItem() == 0 && !PrefUtils.hasDrawerOpened(this)) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The last item follows the login state, which another screen may have changed.
        if (mNavDrawerItems != null) {
            // On the first resume the list holds only the array's entries. On later resumes the
            // previous label sits at this position and is removed before the current one is
            // appended, so the label is replaced rather than added again.
            if (mNavDrawerItems.getCount() > NAVDRAWER_ITEM_LOG_IN_OUT) {
                mNavDrawerItems.remove(mNavDrawerItems.getItem(NAVDRAWER_ITEM_LOG_IN_OUT));
            }
            mNavDrawerItems.add(getString(PrefUtils.isloggedInUser(this)
                    ? R.string.navdrawer_log_out : R.string.navdrawer_log_in));
        }
    }

    private void onNavDrawerItemClicked(int item) {
        // Log out clears every stored preference and starts Home as the only screen of a new task;
        // log in opens LoginActivity on top of this screen.
        if (item == NAVDRAWER_ITEM_LOG_IN_OUT) {
            if (PrefUtils.isloggedInUser(this)) {
                PrefUtils.clearAll(this);
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (item != getSelfNavDrawerItem()) {
            // Profile, favourites and appointments belong to a logged-in user.
            if (item >= 1 && item <= 3 && !PrefUtils.isloggedInUser(this)) {
                // Positions 1 to 3 need a login: the user is told so and sent to LoginActivity
                // instead of the chosen screen.
                Toast.makeText(this, R.string.force_login, Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                // The position indexes NAVDRAWER_ACTIVITIES, so drawer entries 0 to 4 must follow
                // that array's order; clicking this screen's own entry starts nothing.
                startActivity(new Intent(this, NAVDRAWER_ACTIVITIES[item]));
            }
        }
    }

    protected Toolbar getActionBarToolbar() {
        // Built once. The drawer icon and its listener are attached only if setContentView built
        // the drawer before this first call.
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            setSupportActionBar(mActionBarToolbar);
            if (mDrawerLayout != null) {
                mActionBarToolbar.setNavigationIcon(R.drawable.ic_drawer);
                mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                });
            }
        }
        return mActionBarToolbar;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Skipped when onCreate finished the activity for the welcome screen or when the layout
        // has no toolbar. A subclass that already called getActionBarToolbar gets the cached
        // toolbar back.
        if (!isFinishing() && findViewById(R.id.toolbar_actionbar) != null) {
            getActionBarToolbar();
        }
    }
}

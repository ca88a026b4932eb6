/*
 * An activity listing the signed-in user's favourite doctors. It follows the same flow as the
 * appointments screen, reusing that layout and its view ids, but shows the items with
 * MyFavouriteListAdapter. There are two differences. A failed request only hides the progress
 * container and shows no message. onStart reloads only after an adapter has been set, which means
 * only after at least one successful load.
 */
package com.ixnoro.reservation;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnoro.reservation.model.Doctor;
import com.ixnoro.reservation.util.LogUtils;
import com.ixnoro.reservation.util.PrefUtils;
import com.ixnoro.reservation.widget.DividerItemDecoration;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFavouriteActivity extends BaseActivity {

    private static final String TAG = LogUtils.makeLogTag(MyFavouriteActivity.class);
    private RecyclerView mFavListView;
    private MyFavouriteListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView txtEmpty;
    private LinearLayout progressBar;

    @Override
    protected int getSelfNavDrawerItem() {
        // Reported to BaseActivity as this screen's drawer item.
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFinishing()) {

            // Reuses the appointments layout, so the view ids below are the appointment ones.
            setContentView(R.layout.activity_my_appointment);

            mFavListView = (RecyclerView) findViewById(R.id.myApptRecyclerView);
            mLayoutManager = new LinearLayoutManager(this);
            mFavListView.setLayoutManager(mLayoutManager);
            mFavListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));

            txtEmpty = (TextView) findViewById(R.id.myApptEmpty);
            progressBar = (LinearLayout) findViewById(R.id.progressContainer);
            progressBar.setVisibility(View.VISIBLE);

            // Starts the first load. Until it succeeds the list has no adapter, and onStart does
            // not reload.
            retrieveFavList();
            overridePendingTransition(0, 0);
        }
    }

    private void retrieveFavList() {

        int userId = PrefUtils.getUserId(this);
        RetrofitAPIClient.getTasAPIApiClient().getFavouriteList(userId,
                new retrofit.Callback<List<Doctor>>() {
                    @Override
                    public void success(List<Doctor> doctors, Response response) {
                        // A new adapter on every success replaces the previous list entirely.
                        mAdapter = new MyFavouriteListAdapter(doctors, MyFavouriteActivity.this);
                        mFavListView.setAdapter(mAdapter);
                        // An empty result shows the favourites empty-state text, not the
                        // appointments one.
                        if (doctors.size() == 0) {
                            txtEmpty.setVisibility(View.VISIBLE);
                            txtEmpty.setText(R.string.my_favourites_empty);
                        } else {
                            txtEmpty.setVisibility(View.GONE);
                        }

                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        LogUtils.LOGE(TAG, "retrofit error="+error);
                        // The failure path shows no message and leaves any earlier list in place.
                        // If no load has ever succeeded, the adapter stays null and onStart never
                        // retries.
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reload only after the first load has set an adapter
        if (mFavListView.getAdapter() != null) {
            // Shows progress while reloading. Unlike the appointments screen, this check does not
            // stop a second onStart from starting another request before the first one ends.
            progressBar.setVisibility(View.VISIBLE);
            retrieveFavList();
        }
    }
}

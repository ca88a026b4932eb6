package com.ixnoro.reservation;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.ixnoro.reservation.model.CodeTables;
import com.ixnoro.reservation.model.Doctor;
import com.ixnoro.reservation.model.DoctorsResult;
import com.ixnoro.reservation.util.LogUtils;
import com.ixnoro.reservation.util.PrefUtils;
import com.ixnoro.reservation.widget.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists doctors matching the search choices stored in PrefUtils, fetched six at a time as the list
 * scrolls, and runs a showcase tutorial over the list on first use or on request.
 */
public class FindDoctorsFragment extends ListFragment implements View.OnClickListener {
    private static String TAG = LogUtils.makeLogTag(FindDoctorsFragment.class);

    private FindDoctorsAdapter mAdapter;
    private LoaderManager.LoaderCallbacks<List<Doctor>> mCallback;
    private Context mAppContext;
    private LinearLayout loaderContainer;

    private ShowcaseView showcaseView;
    private Toolbar mToolbar;
    private View tutorialOverlay;
    private RelativeLayout tutorialSampleContainer;
    private FrameLayout sendEnquiryBtn;
    private Button tutorialVideoBtn;
    private Button tutorialApptBtn;
    private Button tutorialFavBtn;

    private int currentPageIndex = 0;
    /**
     * -1 means no seed yet; the first response supplies one.
     */
    private int seed = -1;
    /**
     * Static, so shared by every instance of this fragment; onDestroy puts it back to 0.
     */
    private static int startItem = 0;
    private static int noOfItems = 6;
    private int tutorialCounter = 0;
    /**
     * Static so the static DoctorListLoader can read it; each successful response replaces it with
     * the page just fetched, and onDestroy empties it.
     */
    private static List<Doctor> entries = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        mAppContext = getActivity();
        // The tutorial appears once automatically; the flag is set right after it is shown.
        if (!PrefUtils.hasFindDoctorTutorialShowed(mAppContext)) {
            showTutorial();
            PrefUtils.markFindDoctorTutorialShowed(mAppContext);
        }

        // Give some text to display if there is no data.
        setEmptyText(getResources().getString(R.string.empty_doctor_list));

        loaderContainer = (LinearLayout) getActivity().findViewById(R.id.progressContainer);

        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new FindDoctorsAdapter(mAppContext);
        setListAdapter(mAdapter);

        // load more doctor when scrolling till bottom
        getListView().setOnScrollListener(new EndlessScrollListener() {
            public void onLoadMore(int page, int totalItemsCount) {
                // A new page is requested only while the adapter holds a whole number of pages, so
                // a short last page (for example 14 items) stops further loading. With 12 items
                // and page 2, startItem becomes 12 and items 12 to 17 are asked for.
                if (mAdapter.getCount() % noOfItems == 0) {
                    currentPageIndex = page;
                    startItem = (currentPageIndex * noOfItems);
                    retrieveData();
                }
            }
        });
        getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Hide the list until the first data has been loaded.
        setListShown(false);
        getRandomSeed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledInSubclass = true;
        // Resetting the step counter makes a tutorial started from the menu begin at its first
        // step.
        tutorialCounter = 0;

        switch (item.getItemId()) {
            case R.id.menu_search:
                getActivity().finish();
                break;
            case R.id.menu_tutorial:
                showTutorial();
                break;
            default:
                // Items not handled here fall back to the default handling.
                handledInSubclass = super.onOptionsItemSelected(item);
                break;
        }
        return handledInSubclass;
    }

    private void showTutorial() {
        // Find Doctor Tutorial
        View rootView = getListView().getRootView();
        tutorialOverlay = rootView.findViewById(R.id.find_doctor_overlay);
        tutorialSampleContainer = (RelativeLayout) rootView.findViewById(R.id.find_doctor_tutorial);
        tutorialVideoBtn = (Button) rootView.findViewById(R.id.tutorial_doctor_list_video);
        tutorialApptBtn = (Button) rootView.findViewById(R.id.tutorial_doctor_list_appointment);
        tutorialFavBtn = (Button) rootView.findViewById(R.id.tutorial_doctor_list_add_favourite);
        sendEnquiryBtn = (FrameLayout) rootView.findViewById(R.id.find_doctor_enquiry_button);
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);

        // The sample row gives the showcase real buttons to point at even when the list is empty.
        tutorialOverlay.setVisibility(View.VISIBLE);
        tutorialSampleContainer.setVisibility(View.VISIBLE);

        showcaseView = new ShowcaseView.Builder(getActivity())
                .setTarget(new ViewTarget(tutorialApptBtn))
                .setOnClickListener(this)
                .setContentText(R.string.tutorial_appt_content)
                .setContentTitle(R.string.tutorial_appt_title)
                .build();

        showcaseView.setStyle(R.style.TutorialTheme);
        showcaseView.setButtonText(getString(R.string.find_doctors_next_btn));
    }

    @Override
    public void onClick(View v) {
        // Each click moves one step: 0 shows favourite, 1 shows send enquiry, 2 shows the tutorial
        // menu icon, 3 hides everything, and later clicks do nothing.
        switch (tutorialCounter) {
            case 0:
                showcaseView.setShowcase(new ViewTarget(tutorialFavBtn), true);
                showcaseView.setContentTitle(getString(R.string.tutorial_favourite_title));
                showcaseView.setContentText(getString(R.string.tutorial_favourite_content));
                break;

            case 1:
                showcaseView.setShowcase(new ViewTarget(sendEnquiryBtn), true);
                showcaseView.setContentTitle(getString(R.string.tutorial_send_enquiry_title));
                showcaseView.setContentText(getString(R.string.tutorial_send_enquiry_content));
                break;

            case 2:
                // The tutorial menu item's view is looked up inside the toolbar, so the menu must
                // already be inflated.
                showcaseView.setShowcase(new ViewTarget(mToolbar.findViewById(R.id.menu_tutorial)), true);
                showcaseView.setContentTitle(getString(R.string.tutorial_icon_title));
                showcaseView.setContentText(getString(R.string.tutorial_icon_content));
                showcaseView.setButtonText(getString(R.string.find_doctors_finish_btn));
                break;

            case 3:
                showcaseView.hide();
                tutorialOverlay.setVisibility(View.INVISIBLE);
                tutorialSampleContainer.setVisibility(View.INVISIBLE);
                break;

            default:
                break;
        }
        tutorialCounter++;
    }

    private void configureLoaderCallback() {
        // Build the callbacks used whenever the loader is (re)started.
        mCallback = new LoaderManager.LoaderCallbacks<List<Doctor>>() {
            public Loader<List<Doctor>> onCreateLoader(int id, Bundle args) {
                return new DoctorListLoader(mAppContext);
            }

            public void onLoadFinished(Loader<List<Doctor>> loader, List<Doctor> data) {
                // Page 0 replaces the adapter contents, and any later page is appended.
                if (currentPageIndex != 0) {
                    mAdapter.addAll(data);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Set the new data in the adapter.
                    mAdapter.setData(data);
                }
                // The list should now be shown.
                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }
            }

            public void onLoaderReset(Loader<List<Doctor>> loader) {
                mAdapter.setData(null);
            }
        };
    }

    private void retrieveData() {
        try {
            // valueOf throws if the stored country name matches no constant; the catch below then
            // only logs, and no request is sent.
            String countryCode = CodeTables.Country
                    .valueOf(PrefUtils.getSelectedCountry(getActivity())).getCode();
            String city = PrefUtils.getSelectedState(getActivity());
            String specialtyId = "";
            String hospitalId = "";

            int pMedicalSpec = PrefUtils.getSelectedSpecialtyId(getActivity());
            // 0 means nothing selected and is sent as an empty string; the hospital filter does
            // the same.
            if (pMedicalSpec != 0)
                specialtyId = String.valueOf(pMedicalSpec);

            int pHospitalId = PrefUtils.getSelectedHospitalId(getActivity());
            if (pHospitalId != 0)
                hospitalId = String.valueOf(pHospitalId);

            int userId = 0;
            final Callback<DoctorsResult> callback;

            // userId stays 0 when nobody is logged in.
            if (PrefUtils.isloggedInUser(mAppContext)) {
                userId = PrefUtils.getUserId(mAppContext);
            }

            callback = new Callback<DoctorsResult>() {
                @Override
                public void success(DoctorsResult doctorsResult, Response response) {
                    // Hides the progress container that onStart shows when it fetches again.
                    if (loaderContainer.getVisibility() == View.VISIBLE) {
                        loaderContainer.setVisibility(View.GONE);
                    }

                    // Only the latest page is kept here; onLoadFinished decides whether it
                    // replaces or extends the adapter.
                    entries = doctorsResult.getDoctors();

                    // The first response's seed is kept and sent with every later request until
                    // onDestroy sets it back to -1.
                    if (seed == -1)
                        seed = doctorsResult.getSeed();

                    // Restart the loader so it delivers the newly fetched entries
                    if (isAdded())
                        getLoaderManager().restartLoader(0, null, mCallback);
                }

                @Override
                public void failure(RetrofitError error) {
                    LogUtils.LOGE(TAG, "retro error: " + error);
                    // Ends the wait with the list as it stands and says what went wrong.
                    if (isAdded()) {
                        loaderContainer.setVisibility(View.GONE);
                        setListShown(true);
                        Toast.makeText(mAppContext, R.string.error_msg, Toast.LENGTH_LONG).show();
                    }
                }
            };

            RetrofitAPIClient
                    .getTasAPIApiClient()
                    .searchDoctors(countryCode, city, specialtyId, hospitalId,
                            PrefUtils.getKeyword(getActivity()), seed, startItem,
                            noOfItems, userId, callback);

        } catch (Exception e) {
            LogUtils.LOGE(TAG, "retrofit connection error: " + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        startItem = 0;
        seed = -1;
        entries.clear();
    }

    private void getRandomSeed() {
        // The callbacks must exist before the request, because a successful response restarts the
        // loader with mCallback.
        configureLoaderCallback();
        retrieveData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Returning with items already shown clears the list and fetches again, with the progress
        // container visible until a response succeeds.
        if (mAdapter.getCount() > 0) {
            loaderContainer.setVisibility(View.VISIBLE);
            mAdapter.clear();
            currentPageIndex = 0;
            startItem = 0;
            configureLoaderCallback();
            retrieveData();
        }
    }

    /**
     * A loader that delivers the doctor entries fetched from the server.
     */
    private static class DoctorListLoader extends AsyncTaskLoader<List<Doctor>> {

        List<Doctor> doctors;

        public DoctorListLoader(Context context) {
            super(context);
        }

        @Override
        public List<Doctor> loadInBackground() {
            // The loader does no fetching itself; it hands back whatever page the Retrofit
            // callback last stored in entries.
            return entries;
        }

        /**
         * Called when there is new data to deliver to the client. The
         * super class will take care of delivering it; the implementation
         * here just adds a little more logic.
         */
        @Override
        public void deliverResult(List<Doctor> data) {
            if (isReset()) {
                // An async query came in while the loader is reset. We
                // don't need the result.
                if (data != null) {
                    onReleaseResources(data);
                }
            }
            List<Doctor> oldDoctors = data;
            doctors = data;

            if (isStarted()) {
                // If the Loader is in a started state, have the superclass deliver the
                // results to the client.
                super.deliverResult(data);
            }

            // Release the delivered list once it has been handed over.
            if (oldDoctors != null) {
                onReleaseResources(oldDoctors);
            }
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {
            if (doctors != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(doctors);
            }

            // Loads when nothing is cached yet or the content was flagged as changed since the
            // last load.
            if (takeContentChanged() || doctors == null) {
                // If the data has changed since the last time it was loaded
                // or is not currently available, start a load.
                forceLoad();
            }
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        /**
         * Handles a request to cancel a load.
         */
        @Override
        public void onCanceled(List<Doctor> data) {
            super.onCanceled(data);

            // At this point we can release the resources associated with the
            // canceled list if needed.
            onReleaseResources(data);
        }

        /**
         * Handles a request to completely reset the Loader.
         */
        @Override
        protected void onReset() {
            super.onReset();

            // Ensure the loader is stopped
            onStopLoading();

            // At this point we can release the resources associated with 'doctors'
            // if needed.
            if (doctors != null) {
                onReleaseResources(doctors);
                doctors = null;
            }

        }

        /**
         * Helper function to take care of releasing resources associated
         * with an actively loaded data set.
         */
        protected void onReleaseResources(List<Doctor> doctor_list) {
            // For a simple List<> there is nothing to do.  For something
            // like a Cursor, we would close it here.
        }
    }
}

/*
 * Shows one doctor's profile: it fetches the doctor's details by id, fills a header with name,
 * specialties and counts, stacks titled text cards below, and runs a parallax photo header whose
 * bar and favourite button pin to the top while scrolling. onCreate wires the views and starts the
 * request, and the success callback fills parallel title and content lists before updateView draws
 * them and onRetrieveDoctorProfileComplete loads the photo and reveals the content. A global
 * layout listener and onScrollChanged share the measured header, photo and button heights, so any
 * change to those sizes goes through recomputePhotoAndScrollingMetrics. The favourite button, menu
 * actions and a step-by-step tutorial overlay check the login state, which onResume refreshes.
 */
package com.ixnoro.reservation;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.ixnoro.reservation.model.DoctorWithDetails;
import com.ixnoro.reservation.model.Doctor_Education;
import com.ixnoro.reservation.model.Doctor_Extra;
import com.ixnoro.reservation.model.Doctor_Fellowship;
import com.ixnoro.reservation.model.Doctor_Language;
import com.ixnoro.reservation.model.Doctor_Recommendation;
import com.ixnoro.reservation.model.Doctor_Sub_Specialty;
import com.ixnoro.reservation.model.Place;
import com.ixnoro.reservation.model.Specialty;
import com.ixnoro.reservation.util.LogUtils;
import com.ixnoro.reservation.util.PrefUtils;
import com.ixnoro.reservation.util.UIUtils;
import com.ixnoro.reservation.widget.CheckableFrameLayout;
import com.ixnoro.reservation.widget.ObservableScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DoctorProfileActivity extends BaseActivity implements
        ObservableScrollView.Callbacks, View.OnClickListener {

    /**
     * Photo width divided by this gives its natural height, so the photo is taller than it is
     * wide; for example, a 560 px wide photo gives about 750 px before the
     * two-thirds-of-scroll-view cap is applied.
     */
    private static final float PHOTO_ASPECT_RATIO = 0.7466666f;
    /**
     * Set on the photo view in onCreate so that a shared-element transition from another screen
     * can match the photo by this name.
     */
    public static final String TRANSITION_NAME_PHOTO = "photo";
    private static final String TAG = LogUtils.makeLogTag(DoctorProfileActivity.class);
    private Intent intent;
    private ShowcaseView showcaseView;
    private View overlay;
    private Toolbar mToolbar;
    private Context mContext;
    private CheckableFrameLayout mAddFavouriteButton;
    private ImageView mPhotoView;
    private ObservableScrollView mScrollView;
    private View mPhotoViewContainer;
    private View mScrollViewChild;
    private TextView mDoctorName;
    private TextView mOccupation;
    private TextView mRecommendation;
    private TextView mExperience;
    private TextView mReview;
    private LinearLayout mDetailsContainer;
    private View mHeaderBox;
    /**
     * Header, photo and button heights are measured at layout time and read by onScrollChanged to
     * place the header bar and button; they are zero until the first layout pass.
     */
    private int mHeaderHeightPixels;
    private int mPhotoHeightPixels;
    private int mAddFavouriteButtonHeightPixels;
    private float mMaxHeaderElevation;
    private float mFABElevation;
    private boolean mHasPhoto;
    private boolean mStarred;
    /**
     * Taken from the profile response and passed on to the appointment screen, so it stays false
     * if the appointment menu is used before the request succeeds.
     */
    private boolean hasTimeslots;
    private boolean loggedInUser;
    private int doctorId = 0;
    private String name = "";
    private String occupation = "";
    private String dp_url = "";
    private int noOfYears = 0;
    private int noOfRecommendations = 0;
    private int noOfReviews = 0;
    /**
     * Parallel to titles: each section of the profile adds one title and one content entry
     * together, and addInContent pairs them by index, so both lists must stay the same length.
     */
    private List<String> contents = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Counts clicks through the tutorial steps in onClick; it is reset to zero by every
     * options-menu selection, including the one that opens the tutorial.
     */
    private int tutorialCounter = 0;
    private boolean mInitStarred;
    private int patientId;

    private Handler mHandler = new Handler();
    /**
     * Star updates queued here are run and cleared at once by tryExecuteDeferredUiOperations,
     * which showStarredDeferred calls right after adding to the list.
     */
    private List<Runnable> mDeferredUiOperations = new ArrayList<Runnable>();
    private int offsetY = 0;
    private int prevY = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the incoming intent should be a floating window, set up that
        // floating window before continuing with setting the content view.
        boolean isFloatingWindow = shouldBeFloatingWindow();
        if (isFloatingWindow) {
            setupFloatingWindow();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);
        mContext = this;
        intent = getIntent();
        // Zero when the intent carries no doctor id; the request is still sent with that id.
        doctorId = intent.getIntExtra(Constants.KEY_DOCTOR_ID, 0);
        // The patient id must be set before retrieveDoctorDetails below, because it is sent with
        // the profile request; logged-out users send 0.
        patientId = PrefUtils.isloggedInUser(this) ? PrefUtils.getUserId(this) : 0;

        final Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(isFloatingWindow
                ? R.drawable.ic_ab_close
                : R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Posted so the empty title is set after the current setup has run rather than
        // immediately.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                toolbar.setTitle("");
            }
        });

        mFABElevation = getResources().getDimensionPixelSize(R.dimen.fab_elevation);
        mMaxHeaderElevation = getResources()
                .getDimensionPixelSize(R.dimen.doctor_profile_max_header_elevation);
        mHandler = new Handler();

        mScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        mScrollView.addCallbacks(this);
        // The listener re-measures the button, header and photo on every layout pass, which is how
        // the photo height and content margin follow size changes; onDestroy removes it again.
        ViewTreeObserver vto = mScrollView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
        mScrollViewChild = findViewById(R.id.scroll_view_child);
        // Kept hidden until the profile has loaded and the metrics are recomputed, so the content
        // is not shown at an unadjusted position.
        mScrollViewChild.setVisibility(View.INVISIBLE);

        mDetailsContainer = (LinearLayout) findViewById(R.id.details_container);
        mHeaderBox = findViewById(R.id.header_doctor_profile);
        mRecommendation = (TextView) findViewById(R.id.doctor_profile_recommendation);
        mExperience = (TextView) findViewById(R.id.doctor_profile_experience);
        mReview = (TextView) findViewById(R.id.doctor_profile_review);
        mDoctorName = (TextView) findViewById(R.id.doctor_name);
        mOccupation = (TextView) findViewById(R.id.doctor_occupation);
        mPhotoViewContainer = findViewById(R.id.profile_photo_container);
        mPhotoView = (ImageView) findViewById(R.id.doctor_photo);

        mAddFavouriteButton = (CheckableFrameLayout) findViewById(R.id.add_favourite_button);
        // Read here and again in onResume; the favourite button and the appointment menu both use
        // this flag to redirect to login.
        loggedInUser = PrefUtils.isloggedInUser(this);
        mAddFavouriteButton.setOnClickListener(this);

        retrieveDoctorDetails();
        ViewCompat.setTransitionName(mPhotoView, TRANSITION_NAME_PHOTO);
    }

    /**
     * Dims the screen with an overlay and points a showcase at the favourite button; its button
     * routes clicks to onClick, which then walks the toolbar actions using tutorialCounter.
     */
    private void showTutorial() {
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The toolbar is looked up here because the later tutorial steps find their menu action
        // views inside it.
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_actionbar);
        overlay = rootView.findViewById(R.id.doctor_profile_overlay);
        overlay.setVisibility(View.VISIBLE);

        showcaseView = new ShowcaseView.Builder(this)
                .setTarget(new ViewTarget(mAddFavouriteButton))
                .setOnClickListener(this)
                .build();
        showcaseView.setStyle(R.style.TutorialTheme);

        ShowcaseView.inflate(this, R.layout.tutorial_add_fav_text, showcaseView);
        showcaseView.setButtonText(getString(R.string.find_doctors_next_btn));
    }

    /**
     * Inflates one card per entry, taking the title and text at the same index, and appends them
     * in the order the sections were added in retrieveDoctorDetails; with empty lists nothing is
     * added.
     */
    private void addInContent() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < contents.size(); i++) {
            // Inflated without a parent, so the card's own root layout parameters are not applied
            // until addView gives it the container's defaults.
            View moreContent = inflater.inflate(R.layout.doctor_profile_card, null);
            TextView txtProfileTitle = (TextView) moreContent.findViewById(R.id.txt_profile_title);
            TextView txtContent = (TextView) moreContent.findViewById(R.id.txt_profile_content);

            txtProfileTitle.setText(titles.get(i));
            txtContent.setText(contents.get(i));

            mDetailsContainer.addView(moreContent);
        }
    }

    @Override
    public Intent getParentActivityIntent() {
        return new Intent(this, MyFavouriteActivity.class);
    }

    /**
     * Shrinks the window to fixed dimensions and dims what lies behind it at 40 percent, with the
     * window itself fully opaque.
     */
    private void setupFloatingWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.doctor_profile_floating_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.doctor_profile_floating_height);
        params.alpha = 1.0f;
        params.dimAmount = 0.4f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(params);
    }

    /**
     * True only when the current theme defines the floating-window attribute with a non-zero
     * value; a missing theme or attribute means a normal full-screen activity.
     */
    private boolean shouldBeFloatingWindow() {
        Resources.Theme theme = getTheme();
        if (theme == null) {
            return false;
        }
        TypedValue floatingFlag = new TypedValue();
        return theme.resolveAttribute(R.attr.isFloatingWindow, floatingFlag, true)
                && floatingFlag.data != 0;
    }

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Use height of FAB to determine number of pixels to offset scrollview content
            mAddFavouriteButtonHeightPixels = mAddFavouriteButton.getHeight();
            recomputePhotoAndScrollingMetrics();
        }
    };

    /**
     * Sets the photo container height and pushes the details down by header plus photo height,
     * then re-runs scroll handling so the header and button match the new sizes. For example, a
     * 560 px wide photo in a 900 px scroll view gives 750 px, capped to 600 px; with a 100 px
     * header the details start 700 px down.
     */
    private void recomputePhotoAndScrollingMetrics() {
        mHeaderHeightPixels = mHeaderBox.getHeight();

        // Without a loaded photo the photo area collapses to zero height and the header sits at
        // the very top.
        mPhotoHeightPixels = 0;
        if (mHasPhoto) {
            mPhotoHeightPixels = (int) (mPhotoView.getWidth() / PHOTO_ASPECT_RATIO);
            mPhotoHeightPixels = Math.min(mPhotoHeightPixels, mScrollView.getHeight() * 2 / 3);
        }

        ViewGroup.LayoutParams lp;
        lp = mPhotoViewContainer.getLayoutParams();
        // Layout parameters are only reassigned when the value changes; since this runs from a
        // global layout listener, setting them every time would request a new layout on each pass.
        if (lp.height != mPhotoHeightPixels) {
            lp.height = mPhotoHeightPixels;
            mPhotoViewContainer.setLayoutParams(lp);
        }

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)
                mDetailsContainer.getLayoutParams();
        if (mlp.topMargin != mHeaderHeightPixels + mPhotoHeightPixels) {
            mlp.topMargin = mHeaderHeightPixels + mPhotoHeightPixels;
            mDetailsContainer.setLayoutParams(mlp);
        }

        onScrollChanged(0, 0); // trigger scroll handling
    }

    /**
     * The listener is removed from the scroll view's observer; releases before Jelly Bean only
     * offer the older method name.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScrollView != null) {
            ViewTreeObserver vto = mScrollView.getViewTreeObserver();
            if (vto.isAlive()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeGlobalOnLayoutListener(mGlobalLayoutListener);
                } else {
                    vto.removeOnGlobalLayoutListener(mGlobalLayoutListener);
                }
            }
        }
    }

    /**
     * Both deltas are ignored: every position is derived from the current scroll offset, which is
     * why other methods can call this with (0, 0) to force a refresh.
     */
    @Override
    public void onScrollChanged(int deltaX, int deltaY) {
        // Reposition the header bar -- it's normally anchored to the top of the content,
        // but locks to the top of the screen on scroll
        int scrollY = mScrollView.getScrollY();

        // The header rides under the photo until the scroll passes the photo height, then stays
        // pinned at the top. With a 600 px photo, scrolling 300 px keeps it at 600, and scrolling
        // 800 px places it at 800.
        float newTop = Math.max(mPhotoHeightPixels, scrollY);
        mHeaderBox.setTranslationY(newTop);
        // The button is centred on the header's bottom edge: with the header at 600, a 100 px
        // header and a 56 px button, it sits at 600 + 100 - 28 = 672.
        mAddFavouriteButton.setTranslationY(newTop
                + mHeaderHeightPixels
                - mAddFavouriteButtonHeightPixels / 2);

        // Elevation grows from none to the maximum as the scroll covers the photo, clamped to the
        // range 0 to 1; when there is no photo the header gets full elevation right away.
        float gapFillProgress = 1;
        if (mPhotoHeightPixels != 0) {
            gapFillProgress = Math.min(Math.max(UIUtils.getProgress(scrollY,
                    0,
                    mPhotoHeightPixels), 0), 1);
        }

        ViewCompat.setElevation(mHeaderBox, gapFillProgress * mMaxHeaderElevation);
        // The button keeps its own base elevation on top of the header's, so it always casts a
        // shadow above the header.
        ViewCompat.setElevation(mAddFavouriteButton,
                gapFillProgress * mMaxHeaderElevation
                        + mFABElevation);

        // Move background photo (parallax effect)
        mPhotoViewContainer.setTranslationY(scrollY * 0.5f);
        prevY = scrollY;
    }

    /**
     * Always treats the doctor as having a photo: if the image fails to load Picasso shows the
     * placeholder drawable, so the photo area is still sized.
     */
    private void onRetrieveDoctorProfileComplete() {
        mHeaderBox.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        mHasPhoto = true;

        Picasso.with(this)
                .load(dp_url)
                .error(R.drawable.doctor_dp_holder)
                .into(mPhotoView);

        // Metrics are recomputed now that a photo is expected, and the content is made visible
        // only in a posted step, after the current work finishes and the new sizes can take
        // effect.
        recomputePhotoAndScrollingMetrics();

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onScrollChanged(0, 0); // trigger scroll handling
                mScrollViewChild.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Queues the star update and flushes the queue at once, so with the shown callers it acts
     * right away.
     */
    private void showStarredDeferred(final boolean starred, final boolean allowAnimate) {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
                showStarred(starred, allowAnimate);
            }
        });
        tryExecuteDeferredUiOperations();
    }

    /**
     * Sets the check state, star icon and accessibility description together so all three always
     * agree with mStarred.
     */
    private void showStarred(boolean starred, boolean allowAnimate) {
        mStarred = starred;

        mAddFavouriteButton.setChecked(mStarred, allowAnimate);
        ImageView iconView = (ImageView) mAddFavouriteButton.findViewById(R.id.add_favourite_icon);
        getLUtils().setOrAnimateStarIcon(iconView, starred, allowAnimate);
        mAddFavouriteButton.setContentDescription(getString(starred
                ? R.string.remove_from_favourite_desc
                : R.string.add_to_favourite_desc));
    }

    /**
     * Runs queued operations in order and then clears the list, so each one runs only once.
     */
    private void tryExecuteDeferredUiOperations() {
        for (Runnable r : mDeferredUiOperations) {
            r.run();
        }
        mDeferredUiOperations.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_doctor_profile, menu);
        return true;
    }

    /**
     * Refreshing here lets a login made after the redirect to the login screen take effect on
     * return, without the profile being reloaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This refreshes the login state and patient id so that returning from LoginActivity takes
        // effect without recreating the screen.
        loggedInUser = PrefUtils.isloggedInUser(this);
        patientId = loggedInUser ? PrefUtils.getUserId(this) : 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; only the fall-through path asks the base class for its
        // result.
        boolean toReturn = true;
        // reset tutorial counter
        tutorialCounter = 0;

        switch (item.getItemId()) {
            case R.id.doctor_profile_menu_tutorial:
                showTutorial();
                break;
            // Writing a recommendation and sending an enquiry need no login; only items reaching
            // the default branch check it.
            case R.id.menu_write_recommendation:
                intent = new Intent(this, WriteRecommendationActivity.class);
                intent.putExtra(Constants.KEY_DOCTOR_ID, doctorId);
                intent.putExtra(Constants.KEY_DOCTOR, name);
                startActivity(intent);
                break;
            case R.id.menu_send_enquiry:
                intent = new Intent(this, SendEnquiryActivity.class);
                intent.putExtra(Constants.KEY_DOCTOR, name);
                startActivity(intent);
                break;
            // Any other item first requires a login: logged-out users are sent to the login
            // screen. Logged-in users get the appointment screen for the appointment item, and
            // every other item falls through to the base class.
            default:
                if (!loggedInUser) {
                    Toast.makeText(DoctorProfileActivity.this,
                            R.string.force_login, Toast.LENGTH_LONG).show();
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    switch (item.getItemId()) {
                        case R.id.menu_make_appointment:
                            intent = new Intent(this, MakeAppointmentActivity.class);
                            intent.putExtra(Constants.KEY_DOCTOR, name);
                            intent.putExtra(Constants.KEY_DOCTOR_DP, dp_url);
                            // The occupation is taken from the on-screen text, so it is whatever
                            // updateView last set, or empty before the profile loads.
                            intent.putExtra(Constants.KEY_DOCTOR_OCCUPATION, mOccupation.getText());
                            intent.putExtra(Constants.KEY_HAS_TIMESLOTS, hasTimeslots);
                            intent.putExtra(Constants.KEY_DOCTOR_ID, doctorId);
                            startActivity(intent);
                            return true;
                        default:
                            break;
                    }
                }
                toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    /**
     * Handles two sources: the favourite button and, for any other view, the tutorial's next
     * button.
     */
    @Override
    public void onClick(View v) {
        if (v == mAddFavouriteButton) {
            // add to or remove from favourites
            if (!loggedInUser) {
                Toast.makeText(DoctorProfileActivity.this,
                        R.string.force_login, Toast.LENGTH_LONG).show();
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                // Flips the current star state, sends the change with the patient and doctor ids,
                // and updates the button at once without waiting for a reply.
                boolean needStar = !mStarred;
                Config.addRemoveFavourite(patientId, doctorId, needStar);

                showStarred(needStar, true);

                // Spoken accessibility announcements are only sent on Jelly Bean and newer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mAddFavouriteButton.announceForAccessibility(needStar
                            ? getString(R.string.doctor_profile_a11y_doctor_added)
                            : getString(R.string.doctor_profile__a11y_doctor_removed));
                }
            }
        } else {
            // when click inside add fav tutorial
            switch (tutorialCounter) {
                // Each click moves the showcase to the next toolbar action and then advances the
                // counter: appointment, enquiry, recommendation, the tutorial icon itself with the
                // finish label, and finally hides everything. Once the counter passes 4 further
                // clicks do nothing until the menu resets it.
                case 0:
                    // Removes the showcase's child at index 1 before switching to the title and
                    // text set below.
                    showcaseView.removeViewAt(1);
                    showcaseView.setShowcase(new ViewTarget(mToolbar.
                            findViewById(R.id.menu_make_appointment)), true);
                    showcaseView.setContentTitle(getString(R.string.tutorial_appt_title));
                    showcaseView.setContentText(getString(R.string.tutorial_appt_content));
                    break;
                case 1:
                    showcaseView.setShowcase(new ViewTarget(mToolbar.
                            findViewById(R.id.menu_send_enquiry)), true);
                    showcaseView.setContentTitle(getString(R.string.tutorial_send_enquiry_title));
                    showcaseView.setContentText(getString(R.string.tutorial_send_enquiry_content));
                    break;
                case 2:
                    showcaseView.setShowcase(new ViewTarget(mToolbar.
                            findViewById(R.id.menu_write_recommendation)), true);
                    showcaseView.setContentTitle(getString(R.string.tutorial_recommendation_title));
                    showcaseView.setContentText(getString(R.string.tutorial_recommendation_content));
                    break;
                case 3:
                    showcaseView.setShowcase(new ViewTarget(mToolbar.
                            findViewById(R.id.doctor_profile_menu_tutorial)), true);
                    showcaseView.setContentTitle(getString(R.string.tutorial_icon_title));
                    showcaseView.setContentText(getString(R.string.tutorial_icon_content));
                    showcaseView.setButtonText(getString(R.string.find_doctors_finish_btn));
                    break;
                case 4:
                    showcaseView.hide();
                    overlay.setVisibility(View.INVISIBLE);
                    break;
            }
            tutorialCounter++;
        }
    }

    /**
     * Requests the doctor's profile for this patient and, on success, stores the counts and name,
     * builds the photo address and star state, and adds one title and one text block for every
     * section that has data before calling updateView.
     */
    private void retrieveDoctorDetails() {
        RetrofitAPIClient.getTasAPIApiClient()
                .getDoctorProfile(doctorId, patientId, new Callback<DoctorWithDetails>() {
                    @Override
                    public void success(DoctorWithDetails doctorWithDetails, Response response) {
                        hasTimeslots = doctorWithDetails.isTimeslot();
                        noOfRecommendations = doctorWithDetails.getNoOfRecommendations();
                        noOfReviews = doctorWithDetails.getNoOfReviews();
                        noOfYears = doctorWithDetails.getNoOfYears();
                        name = doctorWithDetails.getFullName();
                        // The photo address is built from configured roots followed by the image
                        // name returned for this doctor.
                        dp_url = Config.betaRoot + Config.doctorProfileImg
                                + doctorWithDetails.getImgName();

                        // The favourite flag may be missing from the response; then the star is
                        // left unchanged.
                        Boolean isFavored = doctorWithDetails.getFavourite();
                        if (isFavored != null) {
                            mInitStarred = isFavored;
                            showStarredDeferred(isFavored, false);
                        }

                        // Specialties
                        if (doctorWithDetails.getSpecialties().size() > 0) {
                            titles.add(getString(R.string.appt_details_title_specialties));

                            String content = "";
                            for (Specialty specialty : doctorWithDetails.getSpecialties()) {
                                occupation = occupation + (occupation.isEmpty() ? "" : ", ")
                                        + specialty.getOccupation();

                                // Adding the parsed HTML to a String keeps only its text, so the
                                // line breaks become newlines. The first entry starts with a dash,
                                // and each later one is separated by a blank line and its own
                                // dash.
                                content = content + Html.fromHtml((content.isEmpty() ? "- " : "<br/><br/> - ")
                                        + specialty.getName());
                            }
                            contents.add(content);
                        }

                        // Sub Specialties
                        if (doctorWithDetails.getSubSpecialties().size() > 0) {
                            titles.add(getString(R.string.appt_details_title_sub_specialties));

                            String content = "";
                            for (Doctor_Sub_Specialty subSpecialty : doctorWithDetails.getSubSpecialties()) {
                                content = content + Html.fromHtml((content.isEmpty() ? "- " : "<br/><br/> - ")
                                        + subSpecialty.getName());
                            }
                            contents.add(content);
                        }

                        // Clinical Focus
                        if (!TextUtils.isEmpty(doctorWithDetails.getClinicalFocus())) {
                            titles.add(getString(R.string.appt_details_title_clinical_focus));
                            // The Indonesian locale, whose legacy language code is "in", uses the
                            // alternate translated text; every other locale uses the default
                            // field. The section is shown only when the default field is
                            // non-empty, whichever text is used.
                            if (Locale.getDefault().equals(new Locale("in", "id"))) {
                                contents.add(Html.fromHtml(doctorWithDetails.getClinicalFocusInd())
                                        .toString());
                            } else {
                                contents.add(Html.fromHtml(doctorWithDetails.getClinicalFocus())
                                        .toString());
                            }
                        }

                        // Procedure Focus
                        if (!TextUtils.isEmpty(doctorWithDetails.getProcedureFocus())) {
                            titles.add(getString(R.string.appt_details_title_procedure_focus));
                            if (Locale.getDefault().equals(new Locale("in", "id"))) {
                                contents.add(Html.fromHtml(doctorWithDetails.getProcedureFocusInd())
                                        .toString());
                            } else {
                                contents.add(Html.fromHtml(doctorWithDetails.getProcedureFocus())
                                        .toString());
                            }
                        }

                        // Educations
                        if (doctorWithDetails.getEducations().size() > 0) {
                            titles.add(getString(R.string.appt_details_title_educations));

                            String content = "";
                            for (Doctor_Education education : doctorWithDetails.getEducations()) {
                                content = content + Html.fromHtml((content.isEmpty() ? "- " : "<br/><br/> - ")
                                        + education.getName());
                            }
                            contents.add(content);
                        }

                        // Hospital Affiliation
                        if (doctorWithDetails.getPlaces().size() > 0) {
                            titles.add(getString(R.string.appt_details_title_hospital_affiliation));

                            String content = "";
                            for (Place hospital : doctorWithDetails.getPlaces()) {
                                content = content + Html.fromHtml((content.isEmpty() ? "- " : "<br/><br/> - ")
                                        + hospital.getName());
                            }
                            contents.add(content);
                        }

                        // Professional Statement
                        if (!TextUtils.isEmpty(doctorWithDetails.getProfessionalStmt())) {
                            titles.add(getString(R.string.appt_details_title_professional_stm));
                            if (Locale.getDefault().equals(new Locale("in", "id"))) {
                                contents.add(Html.fromHtml(doctorWithDetails.getProfessionalStmtInd())
                                        .toString());
                            } else {
                                contents.add(Html.fromHtml(doctorWithDetails.getProfessionalStmt())
                                        .toString());
                            }
                        }

                        // Fellowships
                        if (doctorWithDetails.getFellowships().size() > 0) {
                            titles.add(getString(R.string.appt_details_title_fellowships));

                            String content = "";
                            for (Doctor_Fellowship fellowship : doctorWithDetails.getFellowships()) {
                                content = content + Html.fromHtml((content.isEmpty() ? "- " : "<br/><br/> - ")
                                        + fellowship.getName());
                            }
                            contents.add(content);
                        }

                        // Languages
                        if (doctorWithDetails.getLanguages().size() > 0) {
                            titles.add(getString(R.string.appt_details_title_languages));

                            String content = "";
                            for (Doctor_Language language : doctorWithDetails.getLanguages()) {
                                content = content + Html.fromHtml((content.isEmpty() ? "- " : "<br/><br/> - ")
                                        + language.getLanguage().getDescription());
                            }
                            contents.add(content);
                        }

                        // Extra
                        if (doctorWithDetails.getExtras().size() > 0) {
                            titles.add(getString(R.string.appt_details_title_extra));

                            String content = "";
                            for (Doctor_Extra extra : doctorWithDetails.getExtras()) {
                                // Extras carry no dash: each entry is its header, a line break and
                                // its description, with a blank line between entries.
                                content = content + Html.fromHtml((content.isEmpty() ? "" : "<br/><br/>") +
                                        extra.getHeader_name() + "<br>" +
                                        extra.getDescription());
                            }

                            contents.add(content);
                        }

                        // Recommendation
                        if (doctorWithDetails.getRecommendations().size() > 0) {
                            titles.add(getString(R.string.doctor_profile_recommend));

                            String content = "";
                            for (Doctor_Recommendation recommendation
                                    : doctorWithDetails.getRecommendations()) {
                                // Each recommendation shows its creation date on one line and the
                                // paragraph on the next, with a blank line between
                                // recommendations.
                                content = content + Html.fromHtml((content.isEmpty() ? "" : "<br/><br/>") +
                                        recommendation.getCreatedDateString() + "<br>" +
                                        recommendation.getParagraph().toString());
                            }
                            contents.add(content);
                        }

                        updateView();
                    }

                    // The screen closes on any request failure.
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Without a profile there is nothing to show: the screen says so and
                        // closes, so that the doctor can be opened again.
                        LogUtils.LOGE(TAG, "retrofit error: " + retrofitError);
                        Toast.makeText(DoctorProfileActivity.this, R.string.error_msg,
                                Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }

    /**
     * Fills the header texts from the fields stored by the request, then appends the cards, and
     * finally triggers the photo load and reveals the content; it runs once per successful
     * response.
     */
    private void updateView() {
        mDoctorName.setText(name);
        mOccupation.setText(occupation);

        // The row of counts is shown if any one of the three counts is positive; each count whose
        // value is zero or less keeps its label unset.
        if (noOfYears > 0 || noOfRecommendations > 0 || noOfReviews > 0) {
            LinearLayout miscContainer = (LinearLayout) findViewById(R.id.doctor_profile_misc);
            miscContainer.setVisibility(View.VISIBLE);
        }

        if (noOfYears > 0) {
            // The count is placed before the translated label, and a fixed number of leading
            // characters is coloured, with the length chosen per locale for each label.
            SpannableString sp = new SpannableString(noOfYears + " "
                    + getString(R.string.doctor_profile_experience));
            if (Locale.getDefault().equals(new Locale("in", "id"))) {
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.md_indigo_600)),
                        0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.md_indigo_600)),
                        0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mExperience.setText(sp);
        }

        if (noOfRecommendations > 0) {
            SpannableString sp = new SpannableString(noOfRecommendations + " "
                    + getString(R.string.doctor_profile_recommendation));
            if (Locale.getDefault().equals(new Locale("in", "id"))) {
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.md_indigo_600)),
                        0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.md_indigo_600)),
                        0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mRecommendation.setText(sp);
        }

        if (noOfReviews > 0) {
            SpannableString sp = new SpannableString(noOfReviews + " "
                    + getString(R.string.doctor_profile_review));
            if (Locale.getDefault().equals(new Locale("in", "id"))) {
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.md_indigo_600)),
                        0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.md_indigo_600)),
                        0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mReview.setText(sp);
        }

        // Cards are added before the photo metrics are recomputed, so the following layout pass
        // measures the full content.
        addInContent();

        onRetrieveDoctorProfileComplete();
    }
}

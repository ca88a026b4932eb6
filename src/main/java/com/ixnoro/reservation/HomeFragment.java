/*
 * Runs the home search form, where the user picks a country or state, a specialty and a hospital,
 * and can type a keyword. Each pick opens SearchResultActivity for a result, and onActivityResult
 * stores the returned text and shows it. Choices come from PrefUtils on first creation and from
 * the saved bundle after recreation; onActivityCreated then shows them. When the country or
 * specialty changes, server requests (getSpecialties, getMYHospitals) check that earlier choices
 * still exist, and clear any that do not. Choosing Singapore hides the extra criteria row and
 * drops the state and hospital.
 */
package com.ixnoro.reservation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnoro.reservation.model.CompanyWS;
import com.ixnoro.reservation.model.SpecialtyWS;
import com.ixnoro.reservation.util.LogUtils;
import com.ixnoro.reservation.util.PrefUtils;
import com.ixnoro.reservation.widget.CustomEditText;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A single onClick serves the three pickers and the search button, telling them apart by comparing
 * the clicked view with the stored containers.
 */
public class HomeFragment extends Fragment implements View.OnClickListener{

    private LinearLayout country_container, specialty_container, hospital_container;
    private CustomEditText edt_keywords;
    /**
     * These codes tell onActivityResult which picker answered, so the three values must stay
     * distinct.
     */
    private static int request_code_country = 0;
    private static int request_code_specialty = 1;
    private static int request_code_hospital = 2;
    /**
     * These hold the display text of each choice; country_selected can hold a state name rather
     * than a country (see onCreate).
     */
    private String keyword="", country_selected = "", specialty_selected = "", hospital_selected = "";
    private TextView txt_selected_country, txt_selected_specialties, txt_selected_hospitals,
            txt_country_label, txt_specialty_label, txt_hospital_label,
            txt_country_error, txt_specialty_error, txt_hospital_error;
    private FrameLayout btn_search;
    private RelativeLayout malaysia_criteria_container;
    private ImageView icon_country, icon_specialty, icon_hospital;
    private Picasso imgLoader;
    /**
     * Sent with each specialty request to narrow it to one hospital; checkSpecialty sets it to 0
     * when special checking asks for no hospital filter.
     */
    private int hospitalId = 0;
    /**
     * Each flag is reset at the start of its check and set by the callback if a name matches.
     */
    private boolean hasMatchedSpecialty = false, hasMatchedHospital = false;
    private static String TAG = LogUtils.makeLogTag(HomeFragment.class);

    public static HomeFragment newInstance(){
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // On first creation the values come from preferences; after recreation they come from the
        // bundle written in onSaveInstanceState.
        if(savedInstanceState == null){
            String savedCountry = PrefUtils.getSelectedCountry(getActivity());
            // Singapore is shown as the country itself; otherwise a saved state name is preferred
            // as the label. For example, a non-Singapore country with a saved state shows the
            // state.
            if(savedCountry.equals(getString(R.string.country_singapore))){
                country_selected = savedCountry;
            }else if(!TextUtils.isEmpty(PrefUtils.getSelectedState(getActivity())))
                country_selected = PrefUtils.getSelectedState(getActivity());
            else
                country_selected = savedCountry;
            specialty_selected = PrefUtils.getSelectedSpecialty(getActivity());
            hospital_selected = PrefUtils.getSelectedHospital(getActivity());
            keyword = PrefUtils.getKeyword(getActivity());
        }else{
            // These keys must match the ones written in onSaveInstanceState.
            country_selected = savedInstanceState.getString("country_selected");
            specialty_selected = savedInstanceState.getString("specialty_selected");
            hospital_selected = savedInstanceState.getString("hospital_selected");
            keyword = savedInstanceState.getString("keyword");
        }
        // The chosen hospital's id filters the specialty checks, as after picking it.
        hospitalId = PrefUtils.getSelectedHospitalId(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate when savedInstanceState is not null.
        outState.putString("country_selected", country_selected);
        outState.putString("specialty_selected", specialty_selected);
        outState.putString("hospital_selected", hospital_selected);
        outState.putString("keyword", keyword);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the view lookups happen here; listeners and restored values are applied in
        // onActivityCreated.
        View mRoot = inflater.inflate(R.layout.fragment_home, container, false);
        edt_keywords = (CustomEditText) mRoot.findViewById(R.id.main_search_keywords);
        txt_selected_country = (TextView) mRoot.findViewById(R.id.main_search_country);
        txt_selected_specialties = (TextView) mRoot.findViewById(R.id.main_search_specialty);
        txt_selected_hospitals = (TextView) mRoot.findViewById(R.id.main_search_hospital);
        txt_country_label = (TextView) mRoot.findViewById(R.id.country_label);
        txt_specialty_label = (TextView) mRoot.findViewById(R.id.specialty_label);
        txt_hospital_label = (TextView) mRoot.findViewById(R.id.hospital_label);
        country_container = (LinearLayout) mRoot.findViewById(R.id.country_container);
        specialty_container = (LinearLayout) mRoot.findViewById(R.id.specialty_container);
        hospital_container = (LinearLayout) mRoot.findViewById(R.id.hospital_container);
        icon_country = (ImageView) mRoot.findViewById(R.id.main_search_country_icon);
        icon_specialty = (ImageView) mRoot.findViewById(R.id.main_search_specialty_icon);
        icon_hospital = (ImageView) mRoot.findViewById(R.id.main_search_hospital_icon);
        txt_country_error = (TextView) mRoot.findViewById(R.id.country_error_msg);
        txt_specialty_error = (TextView) mRoot.findViewById(R.id.specialty_error_msg);
        txt_hospital_error = (TextView) mRoot.findViewById(R.id.hospital_error_msg);
        btn_search = (FrameLayout) mRoot.findViewById(R.id.main_search_button);
        malaysia_criteria_container = (RelativeLayout) mRoot.findViewById(R.id.malaysia_criteria_container);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        country_container.setOnClickListener(this);
        specialty_container.setOnClickListener(this);
        hospital_container.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        // imgLoader must be set before displaySelection runs, because it loads the icons through
        // it.
        imgLoader = Picasso.with(getActivity());

        //display selection
        if(!country_selected.isEmpty()){
            // The extra criteria row is hidden for Singapore and shown for any other country or
            // state.
            if(country_selected.equals(getString(R.string.country_singapore))){
                malaysia_criteria_container.setVisibility(View.GONE);
            }else{
                malaysia_criteria_container.setVisibility(View.VISIBLE);
            }
            displaySelection(txt_selected_country, country_selected, txt_country_label, icon_country, R.drawable.ic_selected_country);
        }
        if(!specialty_selected.isEmpty())
            displaySelection(txt_selected_specialties, specialty_selected, txt_specialty_label, icon_specialty, R.drawable.ic_selected_specialty);
        if(!hospital_selected.isEmpty())
            displaySelection(txt_selected_hospitals, hospital_selected, txt_hospital_label, icon_hospital, R.drawable.ic_selected_hospital);
        if(!TextUtils.isEmpty(keyword))
            edt_keywords.setText(keyword);
    }

    @Override
    public void onClick(View view) {
        // One intent is built per click: "criteria" names the list to show and "selectedItem"
        // passes the current choice. The country and hospital pickers also get KEY_FOR_HOME; the
        // specialty picker does not.
        Intent i = new Intent(getActivity(), SearchResultActivity.class);
        if(view == country_container){
            i.putExtra("criteria", Constants.KEY_COUNTRY);
            i.putExtra("selectedItem", country_selected);
            i.putExtra(Constants.KEY_FOR_HOME, true);
            startActivityForResult(i, request_code_country);
        }else if(view == specialty_container){
            // A specialty can only be picked after a country; otherwise the country error is shown
            // and no picker opens.
            if(!country_selected.isEmpty()){
                i.putExtra("selectedItem", specialty_selected);
                i.putExtra("criteria", Constants.KEY_SPECIALTY);
                startActivityForResult(i, request_code_specialty);
            }else{
                //alert country is required
                txt_country_error.setVisibility(View.VISIBLE);
            }
        }else if(view == hospital_container){
            i.putExtra("selectedItem", hospital_selected);
            i.putExtra("criteria", Constants.KEY_HOSPITAL);
            i.putExtra(Constants.KEY_FOR_HOME, true);
            startActivityForResult(i, request_code_hospital);
        }else{
            //search button clicked
            if(txt_selected_country.getVisibility() == View.VISIBLE){
                //proceed to doctor list result
                PrefUtils.setKeyword(getActivity(), edt_keywords.getText().toString().trim());
                startActivity(new Intent(getActivity(), FindDoctorsActivity.class));
            }else{
                //alert country is required
                txt_country_error.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK, so a cancelled picker leaves every choice unchanged.
        if(requestCode == request_code_country && resultCode == Activity.RESULT_OK){
            txt_country_error.setVisibility(View.INVISIBLE);
            country_selected = data.getStringExtra(Constants.KEY_COUNTRY);
            displaySelection(txt_selected_country, country_selected, txt_country_label, icon_country, R.drawable.ic_selected_country);
            // For any other country, an earlier specialty or hospital is re-checked with special
            // checking, so a hospital check can lead on to a specialty check.
            if(!country_selected.equals(getString(R.string.country_singapore))){
                malaysia_criteria_container.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(specialty_selected)||!TextUtils.isEmpty(hospital_selected)){
                    prepareHospitalField(true);
                }
            }else{
                //clear state and hospital from shared preference
                malaysia_criteria_container.setVisibility(View.GONE);
                clearSelection(txt_selected_hospitals, txt_hospital_label, icon_hospital, R.drawable.ic_hospital);
                PrefUtils.clearState(getActivity());
                PrefUtils.clearHospital(getActivity());
                hospital_selected = "";
                prepareSpecialtyField(true);
            }
        }else if(requestCode == request_code_specialty && resultCode == Activity.RESULT_OK){
            txt_specialty_error.setVisibility(View.INVISIBLE);
            specialty_selected = data.getStringExtra(Constants.KEY_SPECIALTY);
            displaySelection(txt_selected_specialties, specialty_selected, txt_specialty_label, icon_specialty, R.drawable.ic_selected_specialty);
            // Outside Singapore a new specialty re-checks the hospital without special checking,
            // so no further specialty check follows.
            if(!country_selected.equals(getString(R.string.country_singapore))){
                prepareHospitalField(false);
            }
        }else if(requestCode == request_code_hospital && resultCode == Activity.RESULT_OK){
            txt_hospital_error.setVisibility(View.INVISIBLE);
            hospital_selected = data.getStringExtra(Constants.KEY_HOSPITAL);
            // The hospital id is read from preferences so that later specialty checks filter by
            // this hospital.
            hospitalId = PrefUtils.getSelectedHospitalId(getActivity());
            displaySelection(txt_selected_hospitals, hospital_selected, txt_hospital_label, icon_hospital, R.drawable.ic_selected_hospital);
        }
    }

    /**
     * Does nothing when no specialty is chosen; specialChecking is passed on and decides whether
     * the hospital filter is dropped.
     */
    private void prepareSpecialtyField(boolean specialChecking){
        if(!TextUtils.isEmpty(specialty_selected)){
            //check if selected specialty exist in selected state
            checkSpecialty(specialty_selected, specialChecking);
        }
    }

    /**
     * With a hospital chosen, the hospital is checked first and may lead on to a specialty check;
     * without one, only the specialty is checked, using the current hospitalId.
     */
    private void prepareHospitalField(boolean specialChecking){
        if(!TextUtils.isEmpty(hospital_selected)){
            //check if selected hospital exist in selected state
            checkHospital(hospital_selected, specialChecking);
        }else{
            //check if selected specialty exist in selected state
            checkSpecialty(specialty_selected, false);
        }
    }

    /**
     * Marks a field as chosen: the text is shown, the label takes the theme colour and the icon
     * switches to its selected image.
     */
    private void displaySelection(TextView view, String selection, TextView label, ImageView icon, int src){
        view.setText(selection);
        view.setVisibility(View.VISIBLE);
        label.setTextColor(getResources().getColor(R.color.theme_primary));
        imgLoader.load(src).into(icon);
    }

    /**
     * Undoes displaySelection: it hides the text, greys the label and restores the default icon.
     */
    private void clearSelection(TextView view, TextView label, ImageView icon, int src){
        view.setVisibility(View.GONE);
        label.setTextColor(getResources().getColor(R.color.body_text_1_inverse));
        imgLoader.load(src).into(icon);
    }

    /**
     * Requests the specialties for the country and state saved in preferences (not
     * country_selected) and the current hospitalId. If no name matches, the specialty is cleared
     * on screen, in preferences and in the field, and its error is shown.
     */
    private void checkSpecialty(final String selected_specialty, boolean specialChecking){
        hasMatchedSpecialty = false;
        // Special checking sets hospitalId to 0 before the request, for example after Singapore
        // has dropped the hospital.
        if(specialChecking)
            hospitalId = 0;
        RetrofitAPIClient.getTasAPIApiClient().getSpecialties(PrefUtils.getSelectedCountry(getActivity()),
                hospitalId, PrefUtils.getSelectedState(getActivity()), new Callback<List<SpecialtyWS>>() {
            @Override
            public void success(List<SpecialtyWS> specialties, Response response) {
                // A form that was closed before the answer came has no screen to update.
                if(!isAdded())
                    return;
                // The match is exact and case-sensitive; an empty list finds no match and clears
                // the specialty.
                for(SpecialtyWS specialty: specialties){
                    if(selected_specialty.equals(specialty.getName()))
                        hasMatchedSpecialty = true;
                }
                if(!hasMatchedSpecialty){
                    clearSelection(txt_selected_specialties, txt_specialty_label, icon_specialty, R.drawable.ic_specialty);
                    txt_specialty_error.setVisibility(View.VISIBLE);
                    PrefUtils.clearSpecialty(getActivity());
                    specialty_selected = "";
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the error is only logged and the current specialty is kept.
                LogUtils.LOGE(TAG, "checkSpecialty error: " + error);
            }
        });
    }

    /**
     * Requests hospitals for the specialty id and state saved in preferences, and clears the
     * hospital if none of them has the chosen name.
     */
    private void checkHospital(final String selected_hospital, final boolean specialChecking){
        hasMatchedHospital = false;
        RetrofitAPIClient.getTasAPIApiClient().getMYHospitals(PrefUtils.getSelectedSpecialtyId(getActivity()),
                PrefUtils.getSelectedState(getActivity()),
                new Callback<List<CompanyWS>>() {
                    @Override
                    public void success(List<CompanyWS> hospitals, Response response) {
                        if (!isAdded())
                            return;
                        // The same exact name match as for specialties; an empty list clears the
                        // hospital.
                        for (CompanyWS hospital : hospitals) {
                            if (selected_hospital.equals(hospital.getName()))
                                hasMatchedHospital = true;
                        }
                        if (!hasMatchedHospital) {
                            clearSelection(txt_selected_hospitals, txt_hospital_label, icon_hospital, R.drawable.ic_hospital);
                            txt_hospital_error.setVisibility(View.VISIBLE);
                            PrefUtils.clearHospital(getActivity());
                            hospital_selected = "";
                            // With special checking, a dropped hospital leads to a specialty check
                            // without the hospital filter, while a kept hospital leads to one that
                            // still filters by hospitalId.
                            if(specialChecking)
                                prepareSpecialtyField(true);
                        }else{
                            if(specialChecking)
                                prepareSpecialtyField(false);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // On failure nothing is cleared and no specialty check follows.
                        LogUtils.LOGE(TAG, "checkHospital error: " + error);
                    }
                });
    }

}

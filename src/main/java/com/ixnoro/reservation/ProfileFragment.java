/*
 * Shows and edits the user's profile through a two-group expandable list, with one OK button whose
 * action depends on which group is open. setupAdapter reads stored preferences into a User and a
 * password model and hands them to ProfileExpandableListAdapter, and group 0 starts expanded. On
 * OK, if group 0 is expanded, the basic fields are validated and sent to the server; otherwise the
 * three password fields are validated and sent. On success, the sent values are written back to
 * preferences and the server's message is shown. Failures show a fixed message. onGroupClick keeps
 * exactly one group open.
 */
package com.ixnoro.reservation;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnoro.reservation.model.CodeTables;
import com.ixnoro.reservation.model.Patient_Profile;
import com.ixnoro.reservation.model.ProfileChangePassword;
import com.ixnoro.reservation.model.User;
import com.ixnoro.reservation.model.WS_Response;
import com.ixnoro.reservation.util.PrefUtils;
import com.ixnoro.reservation.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileFragment extends Fragment implements View.OnClickListener, ExpandableListView.OnGroupClickListener {


    private static String TAG = "ProfileFragment";
    private ExpandableListView expListView;
    private ProfileExpandableListAdapter listAdapter;
    /**
     * The two lists run in parallel: entry i of each describes group i, so they must be appended
     * in step.
     */
    private List<String> listDataHeader = new ArrayList<String>();
    private List<Object> listDataChild = new ArrayList<Object>();
    /**
     * Filled from preferences in setupAdapter and passed to the adapter as group 0's child.
     */
    private User editBasicProf = new User();
    /**
     * Passed as group 1's child. The adapter inflates the password layout without reading this
     * object.
     */
    private ProfileChangePassword editChangePwd = new ProfileChangePassword();
    private Button btn_ok;
    private Context mAppContext;
    private TextView userNameTextView;
    /**
     * Starts at 1 because group 0 is the one expanded first, so the first tap sees group 1 as the
     * closed one.
     */
    private int prev_group_pos = 1;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.fragment_profile, container, false);
        expListView = (ExpandableListView) mRoot.findViewById(R.id.lvExp);
        btn_ok = (Button) mRoot.findViewById(R.id.edit_profile_btn);
        userNameTextView = (TextView) mRoot.findViewById(R.id.profile_name_text);
        btn_ok.setOnClickListener(this);
        // Lets the EditText fields inside list rows take focus; the list itself takes focus only
        // when no descendant wants it.
        expListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);


        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Context for preferences, toasts and the adapter. It is assigned before setupAdapter,
        // which needs it.
        mAppContext = getActivity();
        UIUtils.setupUI(expListView, getActivity());
        // set up user info
        userNameTextView.setText(PrefUtils.getUserFirstName(mAppContext) + " " + PrefUtils.getUserLastName(mAppContext));

        // setting list adapter
        setupAdapter();
        expListView.setOnGroupClickListener(this);
        // Group 0 starts open, matching the initial prev_group_pos of 1.
        expListView.expandGroup(0);

    }


    private void setupAdapter() {


        editBasicProf.setEmail_address(PrefUtils.getUserEmail(mAppContext));
        editBasicProf.setFirst_name(PrefUtils.getUserFirstName(mAppContext));
        editBasicProf.setLast_name(PrefUtils.getUserLastName(mAppContext));

        Patient_Profile patientProfile = new Patient_Profile();
        patientProfile.setMale(PrefUtils.getUserGender(mAppContext));
        patientProfile.setTel_no(PrefUtils.getUserTelNo(mAppContext));
        // The stored nationality becomes a Country here, and the adapter shows its description.
        // After a successful update, the stored value is the code that was sent.
        patientProfile.setCountry(CodeTables.Country.valueOF(PrefUtils.getUserNationality(mAppContext)));
        editBasicProf.setPatient_profile(patientProfile);

        // Adding child data
        listDataHeader.add(mAppContext.getString(R.string.header_basic_profile));
        listDataChild.add(editBasicProf);
        listDataHeader.add(mAppContext.getString(R.string.header_change_password));
        listDataChild.add(editChangePwd);

        listAdapter = new ProfileExpandableListAdapter(mAppContext, listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

    }


    @Override
    public void onClick(View v) {

        if (v == btn_ok) {

            // Group 0's expanded state picks the form. Because onGroupClick keeps one group open,
            // the else branch means the password group is showing.
            if(expListView.isGroupExpanded(0)){
                // Looks fields up by id from the top of the view hierarchy, which contains the
                // child layout inflated for the open group.
                View basicProfileView = expListView.getRootView();
                EditText et_first_name = (EditText) basicProfileView.findViewById(R.id.first_name_value_ep);
                EditText et_last_name = (EditText) basicProfileView.findViewById(R.id.last_name_value_ep);
                AutoCompleteTextView et_nationality = (AutoCompleteTextView) basicProfileView.findViewById(R.id.nationality_value_ep);
                EditText et_tel_no = (EditText) basicProfileView.findViewById(R.id.tel_no_value_ep);

                // Only the first name is validated, so only its error needs clearing.
                et_first_name.setError(null);

                String firstName = et_first_name.getText().toString().trim();
                String lastName = et_last_name.getText().toString().trim();
                String nationality = et_nationality.getText().toString();
                // The typed country description is turned into a country code before sending.
                String countryCode = CodeTables.Country.valueOF(nationality).getCode();
                String tel_no = et_tel_no.getText().toString().trim();

                boolean cancel = false;
                View focusView = null;

                // Check for a valid first name.
                if (TextUtils.isEmpty(firstName)) {
                    et_first_name.setError(getResources().getString(R.string.error_field_required));
                    focusView = et_first_name;
                    cancel = true;
                }

                // Gender is not read from the form; it comes from preferences, where the adapter's
                // radio listener stores each selection.
                if (cancel) {
                    // There was an error; don't attempt update and focus the
                    // form field with an error.
                    focusView.requestFocus();
                } else {
                    // Call Api to update basic profile.
                    updateBasicProfile(PrefUtils.getUserId(mAppContext), firstName, lastName, countryCode, tel_no, PrefUtils.getUserGender(mAppContext));
                }


            }else{
                View changePwdView = expListView.getRootView();
                EditText et_current_pwd = (EditText) changePwdView.findViewById(R.id.current_password_value_ep);
                EditText et_new_pwd = (EditText) changePwdView.findViewById(R.id.new_password_value_ep);
                EditText et_confirm_pwd = (EditText) changePwdView.findViewById(R.id.confirm_password_value_ep);

                // Errors from an earlier attempt are cleared first, so only fields that fail this
                // time show one.
                et_current_pwd.setError(null);
                et_new_pwd.setError(null);
                et_confirm_pwd.setError(null);

                String current_pwd = et_current_pwd.getText().toString().trim();
                String new_pwd = et_new_pwd.getText().toString().trim();
                String confirm_pwd = et_confirm_pwd.getText().toString().trim();

                // Each failing check overwrites focusView, so focus lands on the last failing
                // field. For example, an empty current password plus a mismatched confirmation
                // focuses the confirm field.
                boolean cancel = false;
                View focusView = null;

                // Check for a valid current pwd.
                if (TextUtils.isEmpty(current_pwd)) {
                    et_current_pwd.setError(getResources().getString(R.string.error_field_required));
                    focusView = et_current_pwd;
                    cancel = true;
                }

                // Check for a valid new pwd.
                if (TextUtils.isEmpty(new_pwd)) {
                    et_new_pwd.setError(getResources().getString(R.string.error_field_required));
                    focusView = et_new_pwd;
                    cancel = true;
                }

                // Check for a valid confirm pwd.
                if (TextUtils.isEmpty(confirm_pwd) || (!new_pwd.equals(confirm_pwd))) {
                    et_confirm_pwd.setError(getResources().getString(R.string.error_unmatched_password));
                    focusView = et_confirm_pwd;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't attempt update and focus the last
                    // form field with an error.
                    focusView.requestFocus();
                } else {
                    // Call Api to Change pwd.
                    updatePassword(PrefUtils.getUserId(mAppContext), current_pwd, new_pwd);
                }
            }


        }
    }

    // Calls update basic profile Api.
    private void updateBasicProfile(final int userId, final String firstName, final String lastName, final String nationality, final String telNo, final boolean gender) {

        // The parameters are final so the callback saves exactly the values that were sent.
        // Preferences change only when the call succeeds.
        RetrofitAPIClient.getTasAPIApiClient().updateBasicProfile(userId, firstName, lastName, nationality, telNo, gender, new Callback<WS_Response>() {
            @Override
            public void success(WS_Response ws_response, Response response) {

                // Set preference after success update
                PrefUtils.setUserFirstName(mAppContext, firstName);
                PrefUtils.setUserLastName(mAppContext, lastName);
                PrefUtils.setUserNationality(mAppContext, nationality);
                PrefUtils.setUserTelNo(mAppContext, telNo);
                PrefUtils.setUserGender(mAppContext, gender);

                // Shows whatever message the server returned on success.
                Toast.makeText(mAppContext, ws_response.getMessage(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void failure(RetrofitError error) {

                // Any RetrofitError, whether a network or HTTP failure, shows the same generic
                // message.
                Toast.makeText(mAppContext, mAppContext.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
            }
        });

    }

    private void updatePassword(final int userId, final String currentPwd, final String newPwd) {

        // Preferences are left unchanged unless the server accepts the change.
        RetrofitAPIClient.getTasAPIApiClient().updatePassword(userId, currentPwd, newPwd, new Callback<WS_Response>() {
            @Override
            public void success(WS_Response ws_response, Response response) {


                Toast.makeText(mAppContext, ws_response.getMessage(), Toast.LENGTH_LONG).show();

                // Put the changed Password's hash into shared preference
                PrefUtils.setUserPassword(mAppContext, newPwd);

            }

            @Override
            public void failure(RetrofitError error) {

                // Every failure, including network errors, is reported as an invalid password.
                Toast.makeText(mAppContext, mAppContext.getString(R.string.invalid_pwd), Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {


        // Check if group positon == prev goup poss
        if(groupPosition == prev_group_pos){
            if (groupPosition == 1){
                prev_group_pos = 0;
            }else{
                prev_group_pos = 1;
            }
        }

        // Tapping the open group closes it and opens the other; tapping the closed group opens it
        // and closes the other. Either way, exactly one group stays open.
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
            parent.expandGroup(prev_group_pos);
            parent.smoothScrollToPosition(prev_group_pos);
        } else {
            parent.expandGroup(groupPosition);
            parent.smoothScrollToPosition(groupPosition);
            parent.collapseGroup(prev_group_pos);
        }
        prev_group_pos = groupPosition;
        // Returning true consumes the click, so the list does not also toggle the group on its
        // own.
        return true;
    }


}

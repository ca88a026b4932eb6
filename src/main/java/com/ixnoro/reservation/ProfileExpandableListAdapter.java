/*
 * Supplies a two-section expandable list for the profile screen, with one child view per group.
 * Group 0's child is built from the User at index 0 of the child list, filling email, names,
 * gender buttons, phone and an autocompleting country field. Any other group inflates the
 * change-password layout and fills in no data. Child views are inflated anew on each call instead
 * of reusing convertView, and the input fields are stored in instance fields that each inflation
 * overwrites. Header views are reused, and their background colour follows the expanded state.
 */
package com.ixnoro.reservation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnoro.reservation.model.CodeTables;
import com.ixnoro.reservation.model.User;
import com.ixnoro.reservation.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileExpandableListAdapter extends BaseExpandableListAdapter {

	private Context _context;
    private List<String> _listDataHeader; // header titles
    /**
     * Indexed by group position. Index 0 must hold a User, because getChildView casts it.
     */
    private List<Object> _listDataChild;
    /**
     * Reassigned each time the basic-info child is built, so these point at the most recently
     * inflated views.
     */
    private EditText et_first_name;
    private EditText et_last_name;
    private AutoCompleteTextView et_country;
    private EditText et_tel_no;
    private RadioButton btn_male, btn_female;
    private RadioGroup gender_radio_group;

    public ProfileExpandableListAdapter(Context context, List<String> listDataHeader,
                                 List<Object> listDataChild) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listDataChild;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // childPosition is ignored: each group has exactly one child, so the group's own entry in
        // the child list is returned.
        return this._listDataChild.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The group position is used as the id; with one child per group it is unique within that
        // group.
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
    	
        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view;
        
        // The layout is chosen by group position alone, not by the type of the child object.
        if (groupPosition == 0) {
        	view = infalInflater.inflate(R.layout.profile_basic_info, parent, false);
        	
        	User editBasicProfile = (User) _listDataChild.get(0);
        	TextView et_email = (TextView) view.findViewById(R.id.email_content_ep);
        	et_email.setText(editBasicProfile.getEmail_address());
            et_first_name = (EditText) view.findViewById(R.id.first_name_value_ep);
            et_first_name.setText(editBasicProfile.getFirst_name());
            et_last_name = (EditText) view.findViewById(R.id.last_name_value_ep);
            et_last_name.setText(editBasicProfile.getLast_name());

            btn_male = (RadioButton) view.findViewById(R.id.profile_radio_male);
            btn_female = (RadioButton) view.findViewById(R.id.profile_radio_female);
            boolean isMale = editBasicProfile.getPatient_profile().isMale();
            // Exactly one button is checked from the stored flag; false selects female.
            if (isMale) {
                btn_male.setChecked(true);
            } else {
                btn_female.setChecked(true);
            }
            gender_radio_group = (RadioGroup) view.findViewById(R.id.radio_grp_gender);
            // The listener is attached after the initial setChecked, so seeding the buttons does
            // not fire it. Later taps write the gender straight to preferences, not to the User
            // object.
            gender_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Any other id, such as -1 when the selection is cleared, leaves the
                    // preference unchanged.
                    switch (checkedId) {
                        case R.id.profile_radio_male:
                            PrefUtils.setUserGender(_context, true);
                            break;
                        case R.id.profile_radio_female:
                            PrefUtils.setUserGender(_context, false);
                            break;
                    }
                }
            });
            et_tel_no = (EditText) view.findViewById(R.id.tel_no_value_ep);
            et_tel_no.setText(editBasicProfile.getPatient_profile().getTel_no());
            et_country = (AutoCompleteTextView) view.findViewById(R.id.nationality_value_ep);
            et_country.setText(editBasicProfile.getPatient_profile().getCountry().getDescription());
            // The suggestions hold every Country description in enum declaration order, rebuilt on
            // each inflation.
            ArrayList<String> countries = new ArrayList<String>();
            for (CodeTables.Country country : CodeTables.Country.values()) {
                countries.add(country.getDescription());
            }
            ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(_context,
                    android.R.layout.simple_dropdown_item_1line, countries);
            et_country.setAdapter(countryAdapter);

        } else {
        	view = infalInflater.inflate(R.layout.profile_change_password, parent, false);
        }

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child: the basic-info form or the password form.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        // A header view passed in for reuse is kept, so only the first use inflates one.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.profile_list_group, null);
        }

        TextView listHeader = (TextView) convertView.findViewById(R.id.txt_list_header);
        listHeader.setText(headerTitle);
        // The colour is set on every call, in both branches, so a reused header never keeps the
        // colour of its earlier state.
        if (isExpanded){
            listHeader.setBackgroundColor(this._context.getResources().getColor(R.color.theme_primary));
        }else{
            listHeader.setBackgroundColor(this._context.getResources().getColor(R.color.selected_criteria_text));
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



}

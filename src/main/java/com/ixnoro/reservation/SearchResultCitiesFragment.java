/*
 * Shows a two-section location picker and returns the tapped entry to the hosting activity. On
 * start it puts two country entries, Singapore and Malaysia, into a static list, then asks the
 * server for states and appends each one, marking any name that equals the passed selectedItem.
 * When the states arrive, an adapter over that list feeds a CollectionView whose first group holds
 * the countries and second group the states. Tapping a row saves the country in preferences, and
 * for a state also the state, then finishes the activity with the name as its result.
 */
package com.ixnoro.reservation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnoro.reservation.model.Lookup_Place;
import com.ixnoro.reservation.util.LogUtils;
import com.ixnoro.reservation.util.PrefUtils;
import com.ixnoro.reservation.widget.CollectionView;
import com.ixnoro.reservation.widget.CollectionViewCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchResultCitiesFragment extends Fragment {
    private static final String TAG = LogUtils.makeLogTag("SearchResultCitiesFragment");

    private Context mContext;
    private CollectionView mCollectionView;
    /**
     * Shared by every instance and read by the adapter's getInventory; it has to be cleared in
     * onDestroy or the next picker would start with the old entries and duplicate countries.
     */
    private static ArrayList<SearchResultObject> list = new ArrayList<>();
    /**
     * Static so that the static adapter's click handler can overwrite it with the tapped name.
     */
    private static String selectedItem = "";

    public static SearchResultCitiesFragment newInstance() {
        return new SearchResultCitiesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Arguments must carry a selectedItem; a null value would make the equals checks in
        // buildLocationList throw.
        selectedItem = getArguments().getString("selectedItem");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.search_result_cities, container, false);
        mCollectionView = (CollectionView) root.findViewById(R.id.cities_collection_view);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mCollectionView = (CollectionView) view.findViewById(R.id.cities_collection_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Runs once the view exists, since the server callback writes into mCollectionView.
        buildLocationList();
    }

    protected CitiesAdapter buildAdapter() {
        return new CitiesAdapter(mContext, list);
    }

    /**
     * The two countries must be added before the states, because getInventory assumes indices 0
     * and 1 are countries and everything after them is a state.
     */
    private void buildLocationList() {

        SearchResultObject sg = new SearchResultObject();
        sg.setItemName(mContext.getString(R.string.country_singapore));
        if (selectedItem.equals(mContext.getString(R.string.country_singapore)))
            sg.setSelected(true);
        else sg.setSelected(false);
        list.add(sg);

        SearchResultObject my = new SearchResultObject();
        my.setItemName(getString(R.string.country_malaysia));
        if (selectedItem.equals(getString(R.string.country_malaysia)))
            my.setSelected(true);
        else my.setSelected(false);
        list.add(my);

        // Asynchronous; the adapter is attached only when the states come back, so until then, or
        // after a failure, the view shows no rows, not even the two countries.
        RetrofitAPIClient.getTasAPIApiClient().getStates(new Callback<List<Lookup_Place>>() {
            @Override
            public void success(List<Lookup_Place> lookup_places, Response response) {
                // A closed picker has emptied the shared list; its late answer is dropped.
                if (!isAdded())
                    return;
                for (Lookup_Place location : lookup_places) {

                    SearchResultObject result = new SearchResultObject();
                    result.setItemName(location.getName());
                    // Highlighting is by exact name match with the passed selectedItem.
                    if (selectedItem.equals(location.getName()))
                        result.setSelected(true);
                    else
                        result.setSelected(false);
                    list.add(result);
                }

                // The adapter wraps the same static list, so the inventory counts and the items it
                // binds stay in step.
                CitiesAdapter adapter = buildAdapter();
                mCollectionView.setCollectionAdapter(adapter);
                mCollectionView.updateInventory(adapter.getInventory());
            }

            @Override
            public void failure(RetrofitError error) {
                LogUtils.LOGE(TAG, "getStates error: " + error);
                Toast.makeText(mContext, R.string.error_msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emptying the static list here lets a new instance start again from the two countries.
        list.clear();
    }


    /**
     * Adapter that serves only CollectionView's callbacks; rows are created by newView and filled
     * by bindView using an absolute index into the list.
     */
    protected static class CitiesAdapter extends ArrayAdapter<SearchResultObject> implements CollectionViewCallbacks {

        /**
         * Group ids are 1 for countries and 2 for states; the header and row methods compare
         * against them to choose indentation.
         */
        int TOKEN = 1;
        int TOKEN2 = 2;
        protected final Context mContext;
        Resources resources;
        private boolean clicked;

        public CitiesAdapter(Context context, List<SearchResultObject> objects) {
            super(context, 0, objects);
            mContext = context;
        }

        // first two entries are the countries, the rest are states
        public CollectionView.Inventory getInventory() {
            CollectionView.Inventory inventory = new CollectionView.Inventory();
            inventory.addGroup(new CollectionView.InventoryGroup(TOKEN)
                    .setDataIndexStart(0)
                    .setDisplayCols(1)
                    .setItemCount(2)
                    .setHeaderLabel(mContext.getString(R.string.search_result_header_country))
                    .setShowHeader(true));
            // The item count comes from the fragment's static list, not this adapter's reference:
            // with 14 states the list holds 16 entries, so this group shows 14 items starting at
            // data index 2.
            inventory.addGroup(new CollectionView.InventoryGroup(TOKEN2)
                    .setDisplayCols(1)
                    .setItemCount(list.size() - 2)
                    .setDataIndexStart(2)
                    .setHeaderLabel(mContext.getString(R.string.search_result_header_state))
                    .setShowHeader(true));
            return inventory;
        }

        @Override
        public View newCollectionHeaderView(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.search_result_my_state, parent, false);
        }

        @Override
        public void bindCollectionHeaderView(Context context, View view, int groupId, String headerLabel) {
            TextView headerText = (TextView) view.findViewById(R.id.search_result_state);
            // Only the state header is indented, by 22 dp converted to pixels for the screen; at
            // density 2.0 that is 44 px.
            if (groupId == TOKEN2) {
                resources = mContext.getResources();
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, resources.getDisplayMetrics());
                headerText.setPadding((int) px, 0, 0, 0);
            }
            headerText.setText(headerLabel);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public View newCollectionItemView(Context context, int groupId, ViewGroup parent) {
            return newView(context, parent, groupId);
        }

        @Override
        public void bindCollectionItemView(Context context, View view, int groupId, int indexInGroup, int dataIndex, Object tag) {
            // dataIndex is the position in the whole list, not within the group, which is why it
            // can be passed straight to getItem.
            bindView(view, context, dataIndex);
        }

        private static final class ViewHolder {
            TextView txtLocationName;
        }

        public View newView(Context context, ViewGroup parent, int groupID) {
            final View view = LayoutInflater.from(context).inflate(R.layout.search_result_list_item, parent, false);
            final ViewHolder holder = new ViewHolder();
            assert view != null;
            holder.txtLocationName = (TextView) view.findViewById(R.id.search_result_item);
            resources = mContext.getResources();
            // Country rows are indented 22 dp and state rows 30 dp, which puts states 8 dp further
            // in than their 22 dp header.
            if (groupID == TOKEN) {
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, resources.getDisplayMetrics());
                holder.txtLocationName.setPadding((int) px, 0, 0, 0);
            } else if (groupID == TOKEN2) {
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, resources.getDisplayMetrics());
                holder.txtLocationName.setPadding((int) px, 0, 0, 0);
            }
            view.setTag(holder);
            return view;
        }

        public View bindView(final View view, final Context context, int position) {
            final ViewHolder holder = (ViewHolder) view.getTag();
            final SearchResultObject entry = getItem(position);

            // clicked holds only the current row's flag; it picks the highlight colour and is
            // overwritten on each bind.
            clicked = entry.isSelected();

            String locationName = entry.getItemName();

            holder.txtLocationName.setText(locationName);
            if (!clicked)
                holder.txtLocationName.setTextColor(context.getResources().getColor(R.color.body_text_1_inverse));
            else {
                holder.txtLocationName.setTextColor(context.getResources().getColor(R.color.theme_primary));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The shared selectedItem is written before the checks below, so the tapped
                    // name is what gets compared and returned.
                    selectedItem = entry.getItemName();
                    if (!selectedItem.isEmpty()) {
                        if (selectedItem.equals(mContext.getString(R.string.country_singapore))) {
                            // Under the Indonesian locale the stored country is the fixed English
                            // name Singapore instead of the displayed label; other locales store
                            // the label itself.
                            if (Locale.getDefault().equals(new Locale("in", "id")) && selectedItem.equals(mContext.getString(R.string.country_singapore)))
                                PrefUtils.setSelectedCountry(mContext, "Singapore");
                            else
                                PrefUtils.setSelectedCountry(mContext, selectedItem);
                        } else if (selectedItem.equals(mContext.getString(R.string.country_malaysia))) {
                            // Choosing the country Malaysia drops any previously saved state.
                            PrefUtils.setSelectedCountry(mContext, mContext.getString(R.string.country_malaysia));
                            PrefUtils.clearState(mContext);
                        } else {
                            // Any other entry is a state, so Malaysia is saved as the country
                            // together with that state.
                            PrefUtils.setSelectedCountry(mContext, mContext.getString(R.string.country_malaysia));
                            PrefUtils.setSelectedState(mContext, selectedItem);
                        }
                        // The result carries the tapped label under the country key even when it
                        // is a state name; mContext must be the hosting Activity for the casts
                        // below.
                        Intent i = new Intent();
                        i.putExtra(Constants.KEY_COUNTRY, selectedItem);
                        ((Activity) mContext).setResult(Activity.RESULT_OK, i);
                        ((Activity) mContext).finish();
                    }
                }
            });
            return view;
        }
    }
}

/*
 * Turns an Inventory of groups into ListView rows. Each group contributes an optional header row
 * and enough rows to hold its items at mDisplayCols per row. RowAdapter maps a flat list position
 * back to its group by subtracting the row counts of the earlier groups. Header and item views
 * come from the CollectionViewCallbacks, so setCollectionAdapter must run before any rows are
 * drawn. updateInventory installs a fresh RowAdapter, so the list redraws from the new groups.
 */
package com.ixnoro.reservation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of groups, each with an optional header row and its items laid out in rows of
 * displayCols. The Inventory says which data indices each group shows; the callbacks make and
 * fill the views.
 */
public class CollectionView extends ListView {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ROW = 1;

    private CollectionViewCallbacks mCallbacks;
    /**
     * Starts empty, so getCount returns 0 until updateInventory supplies groups.
     */
    private Inventory mInventory = new Inventory();

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCollectionAdapter(CollectionViewCallbacks adapter) {
        mCallbacks = adapter;
    }

    public void updateInventory(Inventory inventory) {
        mInventory = inventory;
        // A fresh adapter makes the list drop its old rows and recount them from the new
        // inventory.
        setAdapter(new RowAdapter());
    }

    public static class Inventory {
        private List<InventoryGroup> mGroups = new ArrayList<InventoryGroup>();

        public void addGroup(InventoryGroup group) {
            mGroups.add(group);
        }
    }

    public static class InventoryGroup {
        private int mGroupId;
        private boolean mShowHeader;
        private String mHeaderLabel = "";
        private int mDataIndexStart;
        private int mDisplayCols = 1;
        private int mItemCount;

        public InventoryGroup(int groupId) {
            mGroupId = groupId;
        }

        public InventoryGroup setShowHeader(boolean showHeader) {
            mShowHeader = showHeader;
            return this;
        }

        public InventoryGroup setHeaderLabel(String label) {
            mHeaderLabel = label;
            return this;
        }

        public InventoryGroup setDataIndexStart(int dataIndexStart) {
            mDataIndexStart = dataIndexStart;
            return this;
        }

        public InventoryGroup setDisplayCols(int cols) {
            // Values below 1 become 1, which stops the division in getRowCount from dividing by
            // zero.
            mDisplayCols = Math.max(1, cols);
            return this;
        }

        public InventoryGroup setItemCount(int count) {
            mItemCount = count;
            return this;
        }

        private int getRowCount() {
            // Item rows round up: 5 items in 2 columns give (5+1)/2 = 3 rows, plus 1 for a header,
            // so 4 in all.
            return (mShowHeader ? 1 : 0) + (mItemCount + mDisplayCols - 1) / mDisplayCols;
        }
    }

    /**
     * Rows are numbered through all groups: a group's header first, then its item rows.
     */
    private class RowAdapter extends BaseAdapter {

        public int getCount() {
            int count = 0;
            for (InventoryGroup group : mInventory.mGroups) {
                count += group.getRowCount();
            }
            return count;
        }

        public Object getItem(int position) {
            // Rows carry no object of their own, so the position stands in for both the item and
            // its id.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ROW;
        }

        private boolean isHeader(int position) {
            for (InventoryGroup group : mInventory.mGroups) {
                // The position falls inside this group; only the group's row 0 can be a header,
                // and only when the group shows one.
                if (position < group.getRowCount()) {
                    return group.mShowHeader && position == 0;
                }
                position -= group.getRowCount();
            }
            return false;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            for (InventoryGroup group : mInventory.mGroups) {
                if (position >= group.getRowCount()) {
                    position -= group.getRowCount();
                    continue;
                }
                if (group.mShowHeader && position == 0) {
                    View header = mCallbacks.newCollectionHeaderView(getContext(), parent);
                    mCallbacks.bindCollectionHeaderView(getContext(), header, group.mGroupId,
                            group.mHeaderLabel);
                    return header;
                }
                // Skips the header row so that item rows count from 0 within the group.
                int row = position - (group.mShowHeader ? 1 : 0);
                LinearLayout rowView = new LinearLayout(getContext());
                for (int col = 0; col < group.mDisplayCols; col++) {
                    // With 3 columns, row 1 column 2 is item 5 of the group, and its data index is
                    // mDataIndexStart + 5.
                    int indexInGroup = row * group.mDisplayCols + col;
                    View item;
                    if (indexInGroup < group.mItemCount) {
                        item = mCallbacks.newCollectionItemView(getContext(), group.mGroupId, rowView);
                        mCallbacks.bindCollectionItemView(getContext(), item, group.mGroupId,
                                indexInGroup, group.mDataIndexStart + indexInGroup, null);
                    } else {
                        // Past the last item the row is padded with blank views, so a short last
                        // row keeps the same column widths.
                        item = new View(getContext());
                    }
                    // Zero width with weight 1 splits the row's width equally among the columns.
                    rowView.addView(item, new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                return rowView;
            }
            // Positions beyond the total of all the groups' rows get no view.
            return null;
        }
    }
}

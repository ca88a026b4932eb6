/*
 * Lets the owner of a CollectionView create and fill its header and item views; for each one,
 * CollectionView first asks for a new view and then binds it.
 */
package com.ixnoro.reservation.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes and fills the header and item views of a CollectionView.
 */
public interface CollectionViewCallbacks {
    View newCollectionHeaderView(Context context, ViewGroup parent);

    void bindCollectionHeaderView(Context context, View view, int groupId, String headerLabel);

    View newCollectionItemView(Context context, int groupId, ViewGroup parent);

    /**
     * dataIndex is the group's data start plus indexInGroup; CollectionView passes null as tag.
     */
    void bindCollectionItemView(Context context, View view, int groupId, int indexInGroup,
                                int dataIndex, Object tag);
}

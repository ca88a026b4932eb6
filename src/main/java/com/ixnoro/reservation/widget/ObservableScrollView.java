/*
 * Reports each scroll change to every registered callback as a change in position rather than as
 * an absolute offset.
 */
package com.ixnoro.reservation.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * A ScrollView that tells its callbacks how far it scrolled.
 */
public class ObservableScrollView extends ScrollView {
    private ArrayList<Callbacks> mCallbacks = new ArrayList<Callbacks>();

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (Callbacks c : mCallbacks) {
            // Moving from y 100 to y 140 reports deltaY 40; scrolling back up gives a negative
            // value.
            c.onScrollChanged(l - oldl, t - oldt);
        }
    }

    public void addCallbacks(Callbacks listener) {
        // A listener that was already added is not added again, so it is called once per change.
        if (!mCallbacks.contains(listener)) {
            mCallbacks.add(listener);
        }
    }

    public static interface Callbacks {
        public void onScrollChanged(int deltaX, int deltaY);
    }
}

package com.ixnoro.reservation.util;

import android.app.Activity;
import android.widget.ImageView;

import com.ixnoro.reservation.R;

/**
 * Screen helpers that depend on the hosting activity.
 */
public class LUtils {
    private final Activity mActivity;

    public LUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the favourite or the plain star; with allowAnimate the change fades in.
     */
    public void setOrAnimateStarIcon(final ImageView imageView, boolean starred,
                                     boolean allowAnimate) {
        imageView.setImageResource(starred ? R.drawable.ic_favourite : R.drawable.ic_unfavourite);
        if (allowAnimate) {
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(mActivity.getResources()
                    .getInteger(android.R.integer.config_shortAnimTime));
        }
    }
}

/*
 * Supplies the welcome pager with one WelcomeImageFragment per page, built from the icon,
 * highlight and detail found at the same index in three parallel arrays, so those arrays must stay
 * the same length. The page count is the highlight array's length unless setCount lowers it.
 */
package com.ixnoro.reservation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;

public class WelcomeImageAdapter extends FragmentPagerAdapter {
    private int[] welcomeIcons = {R.drawable.ic_splash01, R.drawable.ic_splash02,
            R.drawable.ic_splash03, R.drawable.ic_splash04, R.drawable.ic_splash05};
    private int[] welcomeHighlights = {R.string.welcome_highlight1, R.string.welcome_highlight2,
            R.string.welcome_highlight3, R.string.welcome_highlight4, R.string.welcome_highlight5};
    private int[] welcomeDetails = {R.string.welcome_detail1, R.string.welcome_detail2,
            R.string.welcome_detail3, R.string.welcome_detail4, R.string.welcome_detail5};

    /**
     * Starts at the full number of pages.
     */
    private int mCount = welcomeHighlights.length;

    public WelcomeImageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return WelcomeImageFragment.newInstance(welcomeIcons[position], welcomeHighlights[position],
                welcomeDetails[position]);
    }

    @Override
    public int getCount() {
        // All of welcomeHighlights' pages, unless setCount asked for fewer.
        return Math.min(mCount, welcomeHighlights.length);
    }

    /**
     * Accepts 1 to 10 and ignores other values. getCount still caps the result at the array
     * length, so setCount(8) yields 5 pages, setCount(3) yields 3, and setCount(0) changes
     * nothing.
     */
    public void setCount(int count) {
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}

/*
 * Supplies the main ViewPager with one BoardFragment per entry in TITLES, and the page position is
 * passed on as the board number that picks which list BoardFragment loads.
 */
package com.nortalio.lawboardandroid.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.nortalio.lawboardandroid.fragments.BoardFragment;

/**
 * 主页的三个看板：推荐、收集、赞
 */
public class BoardFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = new String[]{"推荐", "收集", "赞"};

    public BoardFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return BoardFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }
}

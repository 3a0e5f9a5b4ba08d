/*
 * Serves a list of fragments to a ViewPager, with tab titles from a parallel list, so titles needs
 * an entry for every fragment index.
 */
package com.miviria.m1app.views.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> titles;
    private ArrayList<Fragment> views;

    public TabPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> views) {
        super(fm);
        this.titles = titles;
        this.views = views;
    }

    @Override
    public Fragment getItem(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * POSITION_NONE makes the pager treat every page as removed on notifyDataSetChanged and
     * rebuild them from the current lists.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}

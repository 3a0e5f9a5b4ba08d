package com.miviria.m1app.datas;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.miviria.m1app.views.utils.TabPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The workout setup pages: a TabPagerAdapter whose pages have no titles.
 */
public class PageAdapterWorkoutSetup extends TabPagerAdapter {

    public PageAdapterWorkoutSetup(FragmentManager fm, ArrayList<Fragment> views) {
        // One empty title per page keeps titles and views the same length; for example, 3 views
        // give 3 "" titles.
        super(fm, new ArrayList<>(Collections.nCopies(views.size(), "")), views);
    }
}

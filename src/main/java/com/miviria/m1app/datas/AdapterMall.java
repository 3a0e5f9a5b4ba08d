/*
 * Feeds a ViewPager with one fragment per mall category and titles page i with category i. The
 * page count comes from the fragment list, so titles match pages only while the two lists line up
 * index for index.
 */
package com.miviria.m1app.datas;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class AdapterMall extends FragmentPagerAdapter {
    private ArrayList<MallCategory> mallCategories;
    private ArrayList<Fragment> fragments;

    public AdapterMall(FragmentManager fragmentManager, ArrayList<MallCategory> mallCategories, ArrayList<Fragment>
            fragments) {
        super(fragmentManager);
        this.mallCategories = mallCategories;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for a position that has no fragment already
        // attached in the manager.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty or missing category list gives blank titles; a non-empty one needs an entry for
        // every fragment position.
        if (mallCategories != null && mallCategories.size() > 0) {
            return mallCategories.get(position).getName();
        }
        return "";
    }


    public void append(ArrayList<MallCategory> list, ArrayList<Fragment> fragmentlist) {
        if (mallCategories == null)
            mallCategories = new ArrayList<>();

        if (fragments == null)
            fragments = new ArrayList<Fragment>();

        mallCategories.addAll(list);
        fragments.addAll(fragmentlist);

        notifyDataSetChanged();
    }

    /**
     * Changes only the categories, so titles can shift while the pages stay the same.
     */
    public void add(ArrayList<MallCategory> list, boolean cleandata) {
        if (mallCategories == null)
            mallCategories = new ArrayList<>();

        if (cleandata) {
            mallCategories.clear();
        }
        if (list != null) {
            mallCategories.addAll(list);
        }

        notifyDataSetChanged();
    }

    /**
     * Replaces both held lists with new lists holding the given entries, so later edits to the
     * caller's lists are not seen.
     */
    public void addNew(ArrayList<MallCategory> list, ArrayList<Fragment> fragmentlist) {
        mallCategories = new ArrayList<>();
        fragments = new ArrayList<Fragment>();

        mallCategories.addAll(list);
        fragments.addAll(fragmentlist);

        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object obj) {
        return POSITION_NONE;
    }

}

/*
 * Serves pages from a caller-supplied fragment list, with a parallel title list. Because
 * getItemPosition always answers POSITION_NONE, notifyDataSetChanged discards every page and
 * rebuilds it from the current lists. Neither setter notifies, so the caller must call
 * notifyDataSetChanged after swapping lists.
 */
package com.lormetor.unicorn.paintbynumber.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TitledFragmentAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments;
    private List<String> titles;

    public TitledFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every fragment position needs a matching title, or List.get throws
        // IndexOutOfBoundsException.
        return titles.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marking every page as changed lets fragments replaced through setFragments take effect,
        // at the cost of recreating unchanged pages too.
        return POSITION_NONE;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }
}

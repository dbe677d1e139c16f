/*
 * Pages a ViewPager over a list of fragments owned by the caller, with one page per element.
 */
package com.lormetor.unicorn.paintbynumber.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class TemplateFragmentAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> pages;

    public TemplateFragmentAdapter(FragmentManager fm, ArrayList<Fragment> pages) {
        super(fm);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE treats every page as changed, so after notifyDataSetChanged the pager
        // drops its current pages and builds them again from the list.
        return POSITION_NONE;
    }

}

/*
 * Feeds a ViewPager from two lists supplied by the caller: the fragment at each index is that
 * page, and the optional title list gives the page titles at the same indexes.
 */
package com.evlalix.helpbusiness.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment, in list order; titles may be null when the tabs carry their own.
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<String> mTitleList;
    private List<Fragment> mFragmentList;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<String> titleList, List<Fragment> fragmentList) {
        super(fm);
        mTitleList = titleList;
        mFragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for pages it has not created yet and then reuses
        // the fragment.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments, so a title list must have at least as many
        // entries.
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null title list gives each page a null title.
        return mTitleList == null ? null : mTitleList.get(position);
    }
}

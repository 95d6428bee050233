/*
 * Supplies a fixed list of fragments and their tab titles to a ViewPager.
 */
package com.belderix.bta.page.scene.intelligence;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class IntelligencePageAdapter extends FragmentPagerAdapter {
    private List<Fragment> mFragmentList = null;
    private CharSequence[] mTitleStringArray = null;

    public IntelligencePageAdapter(FragmentManager fm, List<Fragment> fragments, CharSequence[] titles) {
        super(fm);
        mFragmentList = fragments;
        mTitleStringArray = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // A null list means no pages; getCount reports 0 for it.
        if (mFragmentList == null) {
            return null;
        }

        // Positions outside the list return null; with three fragments, position 3 fails since 3 +
        // 1 > 3.
        if (position < 0 || position + 1 > mFragmentList.size()) {
            return null;
        }
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap by modulo, so with 2 titles position 3 shows title 1.
        return mTitleStringArray[position % mTitleStringArray.length];
    }
}

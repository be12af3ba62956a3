package com.jalrorix.wangxiao;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of the school instructor's right panel: 0 answer records
 * (TabAnswerRecordFragment) and 1 class members (TabClassmatesFragment). The fragments are made
 * once, so getItem returns the page that is shown.
 */
public class QuestionClassmatesPageAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"答题记录", "班级成员"};
    private final Fragment[] fragments = {TabAnswerRecordFragment.newInstance(), TabClassmatesFragment.newInstance()};

    public QuestionClassmatesPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}

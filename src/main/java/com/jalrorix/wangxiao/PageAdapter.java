package com.jalrorix.wangxiao;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Pages of the portrait tab bar: 0 points (TabPointFragment), 1 lesson (TabLessonFragment) and,
 * when the class has chat, 2 chat (TabImFragment). The fragments are made once and kept, so the
 * activity can reach them by position.
 */
public class PageAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"积分", "课程", "讨论"};
    private final Fragment[] fragments;

    public PageAdapter(FragmentManager fm, boolean hasIM) {
        super(fm);
        fragments = hasIM
                ? new Fragment[]{TabPointFragment.newInstance(), TabLessonFragment.newInstance(), TabImFragment.newInstance()}
                : new Fragment[]{TabPointFragment.newInstance(), TabLessonFragment.newInstance()};
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    public Fragment getFragment(int position) {
        return fragments[position];
    }

    /**
     * The chat page, or null when the class has no chat.
     */
    public TabImFragment getImFragment() {
        return fragments.length > 2 ? (TabImFragment) fragments[2] : null;
    }
}

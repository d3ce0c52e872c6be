package com.galvonex.app.phr.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galvonex.app.phr.fragment.NavigationPagerItemFragment;

/**
 * The onboarding pages, one NavigationPagerItemFragment each.
 */
public class NavigationPagerAdapter extends FragmentPagerAdapter {

    /**
     * The position of each onboarding page; NavigationPagerItemFragment has images for 0 to 4.
     */
    public static final int[] pages = {0, 1, 2, 3, 4};

    public NavigationPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return NavigationPagerItemFragment.newInstance(pages[position]);
    }

    @Override
    public int getCount() {
        return pages.length;
    }
}

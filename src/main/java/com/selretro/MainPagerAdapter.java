package com.selretro;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The dashboard's pages, in the order DashboardActivity selects them: 0 department, 1 favorite,
 * 2 last dial.
 */
class MainPagerAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments = {new DepartmentFragment(), new FavoriteFragment(), new LastDialFragment()};
    private final String[] titles = {"Department", "Favorite", "Last dial"};

    MainPagerAdapter(FragmentManager fm) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    /** Rebuilds every page on notifyDataSetChanged, so a finished sync shows its data. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

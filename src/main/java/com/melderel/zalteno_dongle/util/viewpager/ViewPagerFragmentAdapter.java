/*
 * Serves a caller-supplied list of fragments to a ViewPager, one page per entry, and hands back
 * the fragment at each position as it is.
 */
package com.melderel.zalteno_dongle.util.viewpager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments = new ArrayList<>();

    public ViewPagerFragmentAdapter(@NonNull FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragments = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);

    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing, though getItem has no such check.
        return fragments==null?0:fragments.size();
    }


}

package com.pelralin.eatz.android.adapters.slidemenu;

import android.support.v4.app.FragmentManager;

import com.pelralin.eatz.android.Restaurant;

/*
 * Tabs pager of the account screens: the same adapter as Restaurant.PagerAdapter
 * (addFragment(fragment, title), titles for the TabLayout).
 */
public class ViewPagerAdapter extends Restaurant.PagerAdapter {

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}

/*
 * Pages over a caller-filled list of fragments on the state-saving base. Unlike clear, addItem
 * does not notify the pager.
 */
package com.calledor.ksmcb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> mItems = new ArrayList<Fragment>();

    public MyFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void addItem(Fragment f) {
        mItems.add(f);
    }

    @Override
    public Fragment getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be rebuilt after each data change.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
}

/*
 * Pages over a list of support fragments that the caller supplies. clear empties the list and
 * notifies, but addItem only appends, so after adding the caller must notify the pager itself.
 */
package com.calledor.ksmcb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mItems = new ArrayList<Fragment>();

    public MyFragmentPagerAdapter(FragmentManager fm) {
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

    // Unique per instance, so a rebuilt page is not answered with the old fragment of that position.
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(mItems.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // Every held page counts as gone on each data change, so the pager rebuilds them all.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
}

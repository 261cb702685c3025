/*
 * Groups the shared item list into rows of mRowPerCount items. The list shows ceil(items / perRow)
 * rows, and the maker gets the row index, from which it can fetch that row's items as a list.
 * Changing the per-row count refreshes the adapter so the row count is recomputed.
 */
package com.calledor.ksmcb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONObject;

import java.util.ArrayList;

// A GListView whose rows each hold up to mRowPerCount items.
public class GMultiListView extends GListView {
    public interface IMakeView {
        View makeView(GListAdapter adapter, int pos, View convertView, ViewGroup parent);
    }

    /**
     * Must stay positive, because getCount divides by it and getItem multiplies by it.
     */
    private int mRowPerCount = 1;

    public GMultiListView(Context context) {
        super(context);
    }

    public GMultiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRowPerCount(int count) {
        mRowPerCount = count;
        refresh();
    }

    public void setViewMaker(int rowLayoutResId, IMakeView maker) {
        mAdapter = new GListAdapter(rowLayoutResId, maker);
        setAdapter(mAdapter);
    }

    public class GListAdapter extends BaseAdapter {
        private final int mRow;
        private final IMakeView mMaker;

        GListAdapter(int row, IMakeView maker) {
            mRow = row;
            mMaker = maker;
        }

        @Override
        public int getCount() {
            // This is ceiling division: 7 items at 3 per row give (7 + 2) / 3 = 3 rows, and 0
            // items give 0.
            return (mItems.size() + mRowPerCount - 1) / mRowPerCount;
        }

        @Override
        public ArrayList<JSONObject> getItem(int row) {
            int from = row * mRowPerCount;
            // The last row may be shorter: for row 2 of 7 items at 3 per row, from is 6 and the
            // end is min(7, 9) = 7, so it copies one item. The copy is a new list, so later
            // changes to mItems do not alter it.
            return new ArrayList<>(mItems.subList(from, Math.min(mItems.size(), from + mRowPerCount)));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mMaker.makeView(this, position, inflateRow(mRow, parent), parent);
        }
    }
}

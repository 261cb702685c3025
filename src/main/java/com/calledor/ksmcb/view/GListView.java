/*
 * Keeps an ordered list of JSON objects and shows them through a list adapter whose rows come from
 * a caller-supplied maker. Every add or clear goes through changed(), which notifies the adapter
 * and shows the optional no-data view only while the list is empty. Rows appear only after
 * setViewMaker, because until then mAdapter is null and refresh() does nothing. The inner adapter
 * reads mItems directly, so the view and its adapter share one list.
 */
package com.calledor.ksmcb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class GListView extends ListView {
    public interface IMakeView {
        View makeView(GListAdapter adapter, int position, View convertView, ViewGroup parent);
    }

    /**
     * Shared with the inner adapters here and in GMultiListView. addItems(JSONArray) can put null
     * entries in it, because optJSONObject returns null for elements that are not objects.
     */
    final ArrayList<JSONObject> mItems = new ArrayList<>();
    BaseAdapter mAdapter;
    private View mNoData;

    public GListView(Context context) {
        super(context);
    }

    public GListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewMaker(int rowLayoutResId, IMakeView maker) {
        mAdapter = new GListAdapter(rowLayoutResId, maker);
        setAdapter(mAdapter);
    }

    public void addItem(JSONObject item) {
        mItems.add(item);
        changed();
    }

    public void addItems(JSONArray items) {
        // A null array adds nothing but still reaches changed(), so the no-data view is updated
        // anyway.
        for (int i = 0; items != null && i < items.length(); i++) {
            mItems.add(items.optJSONObject(i));
        }
        changed();
    }

    public void addItems(ArrayList<JSONObject> items) {
        mItems.addAll(items);
        changed();
    }

    public void removeAll() {
        mItems.clear();
        changed();
    }

    public int getCountAll() {
        return mItems.size();
    }

    public void refresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setNoData(View noData) {
        mNoData = noData;
    }

    public void setNoDataVisibility(boolean visible) {
        if (mNoData != null) {
            mNoData.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void changed() {
        refresh();
        // Runs after every mutation, so an empty list shows the no-data view and any item hides
        // it.
        setNoDataVisibility(mItems.isEmpty());
    }

    // Rows are always freshly inflated: makers set some views only on some branches.
    View inflateRow(int rowLayoutResId, ViewGroup parent) {
        return LayoutInflater.from(getContext()).inflate(rowLayoutResId, parent, false);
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
            return mItems.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The framework's convertView is never passed on; the maker always gets a row from
            // inflateRow, and its returned view is what the list shows.
            return mMaker.makeView(this, position, inflateRow(mRow, parent), parent);
        }
    }
}

/*
 * Shows tab entries as centred text rows, each the JSON name of its entry, styled by the entry's
 * checked state.
 */
package com.calledor.ksmcb.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calledor.ksmcb.atv.module.talk.TabDTO;
import com.calledor.ksmcb.util.JSONUtil;

import java.util.ArrayList;

public class TabListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<TabDTO> mItems;

    public TabListAdapter(Context context, ArrayList<TabDTO> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public TabDTO getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView. All styling is set again below, so
        // a reused row carries nothing over.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        TabDTO dto = mItems.get(position);
        // This is 12 dp as pixels, truncated: 24 at density 2.
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setText(JSONUtil.getString(dto.getJson(), "name"));
        tv.setTextColor(dto.isChecked() ? Color.BLACK : Color.GRAY);
        tv.setTypeface(null, dto.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
        return tv;
    }
}

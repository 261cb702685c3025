/*
 * Pages over image views that the caller passes in; each page has a URL and an optional JSON
 * object, kept at the same index in three parallel lists. When the pager shows a page,
 * instantiateItem attaches the stored view and asks a listener to load it: the JSON listener for
 * pages with JSON, the URL listener otherwise. The views are reused, not recreated, so destroyItem
 * must detach a view before the same page can be shown again.
 */
package com.calledor.ksmcb.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calledor.ksmcb.view.GImageView;

import org.json.JSONObject;

import java.util.ArrayList;

public class ImageViewPagerAdapter extends PagerAdapter {
    public interface IReLoadListener {
        void onReLoad(GImageView imageView, String url);
    }

    public interface IReLoadJsonListener {
        void onReLoad(GImageView imageView, JSONObject json);
    }

    private ArrayList<GImageView> mViews = new ArrayList<GImageView>();
    private ArrayList<String> mUrls = new ArrayList<String>();
    private ArrayList<JSONObject> mJsons = new ArrayList<JSONObject>();
    private IReLoadListener mListener = null;
    private IReLoadJsonListener mJsonListener = null;

    public void setOnReLoadListener(IReLoadListener l) {
        mListener = l;
    }

    public void setOnReLoadJsonListener(IReLoadJsonListener l) {
        mJsonListener = l;
    }

    // The callers never call notifyDataSetChanged, so clear/add do.
    public void clear() {
        mViews.clear();
        mUrls.clear();
        mJsons.clear();
        notifyDataSetChanged();
    }

    public void add(GImageView view, String url) {
        add(view, url, null);
    }

    public void add(GImageView view, String url, JSONObject json) {
        mViews.add(view);
        mUrls.add(url);
        // All three lists grow together, keeping one index per page, and a null JSON marks a
        // URL-only page.
        mJsons.add(json);
        notifyDataSetChanged();
    }

    public JSONObject getItemJson(int position) {
        return mJsons.get(position);
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GImageView v = mViews.get(position);
        container.addView(v);
        JSONObject json = mJsons.get(position);
        // A page with JSON when only the URL listener is set, or a page with no matching listener,
        // gets no load call.
        if (json != null && mJsonListener != null) {
            mJsonListener.onReLoad(v, json);
        } else if (json == null && mListener != null) {
            mListener.onReLoad(v, mUrls.get(position));
        }
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Pages still held keep their place; removed ones (after clear) are dropped.
    @Override
    public int getItemPosition(Object object) {
        int i = mViews.indexOf(object);
        return i < 0 ? POSITION_NONE : i;
    }
}

/*
 * Shows a list of photo URLs as zoomable image pages. A new view is created each time a page is
 * shown and removed when the pager drops it.
 */
package com.calledor.ksmcb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.calledor.ksmcb.util.FileUtil;
import com.calledor.ksmcb.view.ZoomGImageView;

import java.util.ArrayList;

public class PhotoViewPagerAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<String> mUrls;

    public PhotoViewPagerAdapter(Context context, ArrayList<String> urls) {
        mContext = context;
        // The caller's list is kept as given, and getCount and getItemUrl read it directly.
        mUrls = urls;
    }

    public String getItemUrl(int position) {
        return mUrls.get(position);
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ZoomGImageView v = new ZoomGImageView(mContext);
        String url = mUrls.get(position);
        // Server paths ("/files/...") get the photo host, as AtvShowPhoto does for downloads.
        String full = url.startsWith("http://") || url.startsWith("https://") ? url : "http://photo-server.example" + url;
        // The cache name is taken from the stored URL, before any host is added.
        v.setImageURLCache(full, FileUtil.getFileName(url));
        container.addView(v);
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
}

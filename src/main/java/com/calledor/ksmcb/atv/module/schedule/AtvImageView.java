/*
 * Shows a swipeable set of pages, one FrgSketchMap per path in the "pdflist" intent extra, with a
 * row of dots that marks the current page. setView builds the shared image options, findView binds
 * the views, and init builds the adapter pages and the dots from filelist. init needs setView and
 * findView to have run first, because it uses imageLoader, mTab and mPager. The page-change
 * listener and initPageMark share mPrevPosition to keep the highlighted dot in step with the
 * pager.
 */
package com.calledor.ksmcb.atv.module.schedule;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.adapter.MyFragmentPagerAdapter;
import com.calledor.ksmcb.atv.AtvFragmentBase;
import com.calledor.ksmcb.atv.module.map.FrgSketchMap;
import com.calledor.ksmcb.common.InterfaceSet;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.view.SlideTabView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONObject;

public class AtvImageView extends AtvFragmentBase {
    ImageLoader imageLoader;

    private View mBaseData = null;
    private View mBaseNodata = null;

    private SlideTabView mTab = null;
    private ViewPager mPager = null;
    private MyFragmentPagerAdapter mAdapter = null;
    private LinearLayout mPageMark;

    /**
     * Index of the dot currently drawn as selected. onPageSelected resets this dot before it
     * highlights the new one, so the value must match the pager's page.
     */
    private int mPrevPosition;

    private int mEventID = 0;
    private int mModuleID = 0;
    private JSONObject mJsonModule = null;
    ArrayList<String> filelist= new ArrayList<>();

    DisplayImageOptions options;
    @Override
    protected boolean getBundle() {
        mModuleID=getIntent().getIntExtra("mModuleID", 0);
        LogUtil.d("mModuleID1234: " + mModuleID);
        // getStringArrayListExtra returns null when the extra is absent, and init and initPageMark
        // call filelist.size(), so callers must supply "pdflist".
        filelist = getIntent().getStringArrayListExtra("pdflist");


        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_tab_slide);

        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses two bytes per pixel instead of four and has no alpha, which halves bitmap
        // memory. Images are cached on disk and in memory.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    protected void findView() {
        mBaseData = findViewById(R.id.baseData);
        mBaseNodata = findViewById(R.id.baseNodata);

        mTab = (SlideTabView) findViewById(R.id.slideTab);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPageMark = (LinearLayout) findViewById(R.id.page_mark);
        // The tab strip stays hidden and the dots act as the page indicator. The listeners still
        // call setTabOn so the tab state follows the pager.
        mTab.setVisibility(View.GONE);
    }

    @Override
    protected void init() {

        Log.i("AtvSketchMap","init()");
        // Empties both caches of the shared ImageLoader singleton on each init, so images are
        // decoded again afterwards.
        imageLoader.clearDiscCache();
        imageLoader.clearMemoryCache();

        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.full_schedule));

        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);

        mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mAdapter.clear();
        mTab.clearTab();

        initPageMark();
        // Adds pages in list order, so page i lines up with dot i from initPageMark.
        for(int i=0;i<filelist.size();i++){
            String file=filelist.get(i);
            mAdapter.addItem(new FrgSketchMap(file));
        }

        mTab.setTabOn(0);
        mPager.setAdapter(mAdapter);
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
            @Override
            public void onClick(View view, int position, JSONObject json) {
                mTab.setTabOn(position);
                mPager.setCurrentItem(position);
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Example: swiping from page 0 to page 2 sets dot 0 to page_not and dot 2 to
                // page_select_gray, then stores 2. There is one dot per page, so both indexes are
                // valid.
                mPageMark.getChildAt(mPrevPosition).setBackgroundResource(R.drawable.page_not);
                mPageMark.getChildAt(position).setBackgroundResource(R.drawable.page_select_gray);
                mPrevPosition = position;

                mTab.setTabOn(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initPageMark() {
        // With a single file the indicator is hidden, but its dot is still built below.
        if(filelist.size() <=1) {
            mPageMark.setVisibility(View.GONE);
        }
        try {
            // Drops the dots from an earlier call so that a repeated init does not add duplicates.
            mPageMark.removeAllViews();
        }catch(Exception e){
            Log.e("페이지마크 초기화 에러",e.toString());
        }
        for(int i = 0; i < filelist.size(); i++) {
            ImageView dot = new ImageView(getApplicationContext());
            // Each dot is a 20dp square, converted to pixels for the screen density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) ImageUtil.dipToPixel(getContext(), 20f), (int) ImageUtil.dipToPixel(getContext(), 20f));
            dot.setLayoutParams(lp);

            if (i == 0) {
                dot.setBackgroundResource(R.drawable.page_select_gray);

            } else {
                dot.setBackgroundResource(R.drawable.page_not);
            }
            mPageMark.addView(dot);

        }
        mPrevPosition = 0;
    }

    private void setNodata(boolean is) {

        if(is) {
            ((TextView)findViewById(R.id.txtNoData)).setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_map1));
            mBaseData.setVisibility(View.GONE);
            mBaseNodata.setVisibility(View.VISIBLE);
        }
        else {
            mBaseData.setVisibility(View.VISIBLE);
            mBaseNodata.setVisibility(View.GONE);
        }
    }
}

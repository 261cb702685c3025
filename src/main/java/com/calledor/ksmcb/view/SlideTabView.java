/*
 * Builds tabs as TextViews in one LinearLayout inside the scroll view. Each tab keeps the position
 * it was added at and its JSON payload, and hands both to the listener on click. Highlighting is
 * separate: clicking a tab does not restyle it, and setTabOn restyles and scrolls without calling
 * the listener.
 */
package com.calledor.ksmcb.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.common.InterfaceSet;

import org.json.JSONObject;

// Horizontally scrolling row of text tabs; the selected one is shown bold and black.
public class SlideTabView extends HorizontalScrollView {
    private final LinearLayout mTabs;
    private InterfaceSet.OnClickJsonListener mListener;

    public SlideTabView(Context context) {
        this(context, null);
    }

    public SlideTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        addView(mTabs);
    }

    public void setOnClickJsonListener(InterfaceSet.OnClickJsonListener listener) {
        mListener = listener;
    }

    public void addTab(final JSONObject json, String title) {
        // Captured when the tab is added, so it stays the tab's index until clearTab; tabs added
        // after clearTab count from 0 again.
        final int position = mTabs.getChildCount();
        TextView tab = new TextView(getContext());
        // 12 dp in pixels: at density 2.0 this is 24 px of horizontal padding and 12 px of
        // vertical padding.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(pad, pad / 2, pad, pad / 2);
        tab.setGravity(Gravity.CENTER);
        tab.setText(title);
        tab.setTextColor(Color.GRAY);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener is read at click time, so one set after the tabs were added
                    // still receives clicks.
                    mListener.onClick(v, position, json);
                }
            }
        });
        mTabs.addView(tab);
    }

    public void clearTab() {
        mTabs.removeAllViews();
    }

    public void setTabOn(int index) {
        // An out-of-range index, which includes any index when there are no tabs, leaves both the
        // styles and the scroll unchanged.
        if (index < 0 || index >= mTabs.getChildCount()) {
            return;
        }
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setTextColor(i == index ? Color.BLACK : Color.GRAY);
            tab.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
        final View tab = mTabs.getChildAt(index);
        // Posted so the scroll runs after a layout pass has given the tab its position. It centres
        // the tab: a tab at 500 px that is 100 px wide, in a 300 px view, scrolls to 500 − (300 −
        // 100) / 2 = 400.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }
}

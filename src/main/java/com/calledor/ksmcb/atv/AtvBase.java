/*
 * Base activity for the app's screens. onCreate reads the language setting and lets the subclass
 * reject its intent before any layout, then inflates the shared frame and looks up its top-bar
 * views. Subclasses put their body into the frame with setView(int) and look up their own views
 * afterwards, so findView can see the body. The empty hooks do nothing unless overridden.
 */
package com.calledor.ksmcb.atv;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.SPUtil;

/** The base screen: the shared top bar, and getBundle → setView → findView → init → configureListener. */
public class AtvBase extends FragmentActivity {
    protected TextView mTxtTopTitle, txtTopLeftMessageCount, mBtnTopRightTxt, mBtnTopRightTxt2;
    protected ImageView mImgTopTitle, mBtnTopLeftImg, mBtnTopLeftImg2, imgTopLeftMessage, mBtnTopRightImg, mBtnTopRightImg3;
    protected LinearLayout llTopLeftMessage, mBaseTop, mBaseBottom;
    protected int[] mDeviceSize;
    protected int mLanguageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanguageType = SPUtil.getInstance().getLanguageType(this);
        // A false result finishes before setContentView, so no later hook runs and the top-bar
        // fields stay null.
        if (!getBundle()) {
            finish();
            return;
        }
        setContentView(R.layout.atv_base);
        mTxtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
        mImgTopTitle = (ImageView) findViewById(R.id.imgTopTitle);
        mBtnTopLeftImg = (ImageView) findViewById(R.id.btnTopLeftImg);
        mBtnTopLeftImg2 = (ImageView) findViewById(R.id.btnTopLeftImg2);
        llTopLeftMessage = (LinearLayout) findViewById(R.id.llTopLeftMessage);
        imgTopLeftMessage = (ImageView) findViewById(R.id.imgTopLeftMessage);
        txtTopLeftMessageCount = (TextView) findViewById(R.id.txtTopLeftMessageCount);
        mBtnTopRightTxt = (TextView) findViewById(R.id.btnTopRightTxt);
        mBtnTopRightTxt2 = (TextView) findViewById(R.id.btnTopRightTxt2);
        mBtnTopRightImg = (ImageView) findViewById(R.id.btnTopRightImg);
        mBtnTopRightImg3 = (ImageView) findViewById(R.id.btnTopRightImg3);
        mBaseTop = (LinearLayout) findViewById(R.id.layoutBaseTop);
        mBaseBottom = (LinearLayout) findViewById(R.id.layoutBaseBottom);
        setView();
        findView();
        init();
        configureListener();
    }

    protected boolean getBundle() {
        return true;
    }

    protected void setView() {
    }

    protected void findView() {
    }

    protected void init() {
    }

    protected void configureListener() {
    }

    protected void onRefresh() {
    }

    protected void setView(int layoutResId) {
        // Attaches the layout under the base body container, so its views can be found with
        // findViewById on the activity.
        getLayoutInflater().inflate(layoutResId, (ViewGroup) findViewById(R.id.layoutBaseBody), true);
    }

    public Context getContext() {
        return this;
    }

    protected void getDisplaySize() {
        // mDeviceSize stays null until a subclass calls this.
        mDeviceSize = ImageUtil.getDisplaySize(this);
    }

    protected void initTopButtonConfigureListener() {
        // This only sets the back handler. A subclass must call it, as the event screens do in
        // configureListener, and must show the button itself.
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void superFinish() {
        // Calls Activity.finish directly, skipping any finish override in a subclass.
        super.finish();
    }
}

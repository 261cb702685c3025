/*
 * Settings screen. init shows the saved language and auto-login values; configureListener then
 * saves each change at once and opens the event categories on request. AtvBase runs init before
 * configureListener, so setting the initial checks fires no listener and saves nothing.
 */
package com.calledor.ksmcb.atv.event;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.common.Constants;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.SPUtil;

/**
 * Settings: language (1 Korean / 2 English fields), auto-login, and the entry to the event search.
 */
public class AtvEventSettingMain extends AtvBase {

    private RadioGroup mRgLanguage = null;
    private CheckBox mChkAutoLogin = null;

    @Override
    protected void setView() {
        setView(R.layout.atv_event_setting);
    }

    @Override
    protected void findView() {
        mRgLanguage = (RadioGroup) findViewById(R.id.rgLanguage);
        mChkAutoLogin = (CheckBox) findViewById(R.id.chkAutoLogin);
    }

    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_setting));
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);

        // Any stored value other than 1 shows English.
        mRgLanguage.check(SPUtil.getInstance().getLanguageType(this) == 1 ? R.id.rbKorean : R.id.rbEnglish);
        mChkAutoLogin.setChecked(SPUtil.getInstance().getIsAutoLogin(this));
    }

    @Override
    protected void configureListener() {
        initTopButtonConfigureListener();

        mRgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Updates the shared Constants value as well as the stored one. Screens already
                // created keep the mLanguageType they read in onCreate.
                Constants.LANG_TYPE = checkedId == R.id.rbKorean ? 1 : 2;
                SPUtil.getInstance().setLanguageType(getContext(), Constants.LANG_TYPE);
            }
        });

        mChkAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is saved on every toggle, with no confirm step.
                SPUtil.getInstance().setIsAutoLogin(getContext(), isChecked);
            }
        });

        findViewById(R.id.txtEventSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category picker on top, and this screen stays underneath.
                startActivity(new Intent(getContext(), AtvEventCategory.class));
            }
        });
    }
}

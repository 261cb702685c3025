/*
 * Shows one notice passed in as a JSON string: the title, created_at, summary and contents fields
 * each go into their own text view under a fixed detail title, and the back button closes the
 * screen.
 */
package com.calledor.ksmcb.atv.module.notice;

import android.view.View;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;

import org.json.JSONObject;

/** One notice from AtvNotice: title, date, summary and contents. */
public class AtvNoticeDetail extends AtvBase {

	private JSONObject mJsonNotice = null;

	@Override
	protected boolean getBundle() {
		// The notice arrives as JSON text in EXTRAS_JSON_STRING and is parsed once here for init
		// to read.
		mJsonNotice = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		// No field is checked, so getBundle never refuses this screen.
		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_notice_detail);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));
		mTxtTopTitle.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		((TextView) findViewById(R.id.txtTitle)).setText(JSONUtil.getString(mJsonNotice, "title"));
		((TextView) findViewById(R.id.txtDate)).setText(JSONUtil.getString(mJsonNotice, "created_at"));
		((TextView) findViewById(R.id.txtSummary)).setText(JSONUtil.getString(mJsonNotice, "summary"));
		((TextView) findViewById(R.id.txtContent)).setText(JSONUtil.getString(mJsonNotice, "contents"));
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

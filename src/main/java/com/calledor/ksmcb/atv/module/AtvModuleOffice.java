/*
 * Contact screen for one module, showing its phone number, e-mail address and web site, each
 * opening the matching app when tapped. getBundle needs a module id of at least 1. init sets the
 * title from the passed module JSON in the user's language and requests the module. The success
 * handler parses the module's "properties" text as JSON and passes each contact value to setRow,
 * which hides rows that have no value.
 */
package com.calledor.ksmcb.atv.module;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/** Contact module: phone (dial), e-mail (mail) and web site (browser) from the module's properties. */
public class AtvModuleOffice extends AtvBase {

	private int mModuleID = 0;
	/**
	 * The module JSON passed in; it is only used for the title.
	 */
	private String mJsonString = null;

	@Override
	protected boolean getBundle() {
		mJsonString = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		// A missing extra reads as 0 and fails this check.
		return mModuleID >= 1;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_module_office);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setText(JSONUtil.getString(JSONUtil.createObject(mJsonString),
				SPUtil.getInstance().getLanguageType(getContext()) == 1 ? "name" : "name_en"));
		mTxtTopTitle.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		callApi_getModuleInfo();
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

	/** Shows value in the TextView; a tap starts action with uri. Hidden when value is empty. */
	private void setRow(int id, String value, final String action, final String uri) {
		TextView txt = (TextView) findViewById(id);
		txt.setText(value);
		// An empty value hides the row, so its listener, whose uri would be only a bare scheme,
		// cannot be tapped.
		txt.setVisibility(FormatUtil.isNullorEmpty(value) ? View.GONE : View.VISIBLE);
		txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startActivity throws ActivityNotFoundException when no app handles the intent;
				// catching it logs the error, so the tap does nothing instead of crashing.
				try {
					startActivity(new Intent(action, Uri.parse(uri)));
				} catch (Exception e) {
					LogUtil.e(e.toString());
				}
			}
		});
	}

	private void callApi_getModuleInfo() {
		GPClient pc = new GPClient(this, 200);
		pc.setUri("http://api.event.example/api/v1/module/" + mModuleID);
		pc.addParameter("_method", "GET");
		pc.addProgress();
		pc.setDecoder(new GJSONDecoder(1));
		pc.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				// A 401 is reported as no data for the module; 400 and 500 show nothing.
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
				} else if (bean.getHttpStatus() != 400 && bean.getHttpStatus() != 500) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		pc.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONObject module = JSONUtil.getJSONObject((JSONObject) bean.get("entity"), "module");
				// "properties" arrives as a string containing JSON, so it is parsed a second time.
				JSONObject prop = JSONUtil.createObject(JSONUtil.getString(module, "properties", "", false));
				String phone = JSONUtil.getString(prop, "contact_phone");
				String email = JSONUtil.getString(prop, "contact_email");
				String site = JSONUtil.getString(prop, "contact_website");
				setRow(R.id.txtPhone, phone, Intent.ACTION_DIAL, "tel:" + phone);
				setRow(R.id.txtEmail, email, Intent.ACTION_SENDTO, "mailto:" + email);
				setRow(R.id.txtWebsite, site, Intent.ACTION_VIEW,
						site.startsWith("http://") || site.startsWith("https://") ? site : "http://" + site);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(pc);
	}
}

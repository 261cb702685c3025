/*
 * Shows a sponsor module: the bar title is the module name from the JSON passed in, and the list
 * is the entities.sponsor array of the module request. Each row shows only the name and photo, and
 * a tap hands the sponsor's href to any app that views URIs. A failed request only toasts; a
 * response with no sponsors switches to the no-data text.
 */
package com.calledor.ksmcb.atv.module.sponsor;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.calledor.ksmcb.view.GImageView;
import com.calledor.ksmcb.view.GListView;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/** Sponsor module: lists entities.sponsor of GET /module/{id}; a tap opens the sponsor's href. */
public class AtvModuleSponsor extends AtvBase {

	private int mModuleID = 0;
	private String mJsonString = null;

	private GListView mList = null;
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;

	@Override
	protected boolean getBundle() {
		mJsonString = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		// Module ids below 1, including a missing extra, make getBundle return false.
		return mModuleID >= 1;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_list);
	}

	@Override
	protected void findView() {
		mList = (GListView) findViewById(R.id.list);
		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) findViewById(R.id.txtNoData);
	}

	@Override
	protected void init() {
		// Language type 1 picks the name field and any other type picks name_en.
		mTxtTopTitle.setText(JSONUtil.getString(JSONUtil.createObject(mJsonString),
				SPUtil.getInstance().getLanguageType(getContext()) == 1 ? "name" : "name_en"));
		mTxtTopTitle.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		mList.setViewMaker(R.layout.row_booth, new GListView.IMakeView() {
			@Override
			public View makeView(GListView.GListAdapter adapter, int position, View row, ViewGroup parent) {
				JSONObject json = adapter.getItem(position);
				GImageView imgProfile = (GImageView) row.findViewById(R.id.imgProfile);
				((TextView) row.findViewById(R.id.txtName)).setText(JSONUtil.getString(json, "name"));
				// row_booth also serves speakers; sponsors have no company or position, so those
				// lines are hidden.
				row.findViewById(R.id.txtCompany).setVisibility(View.GONE);
				row.findViewById(R.id.txtPosition).setVisibility(View.GONE);

				String photo = JSONUtil.getString(json, "photo_1");
				// Placeholder first, replaced by the joined image URL only when photo_1 is
				// non-empty.
				imgProfile.setImageResource(R.drawable.img_list_no);
				if (!FormatUtil.isNullorEmpty(photo)) {
					imgProfile.setImageURL("http://app-server.example" + photo);
				}

				// href is read once per row and kept final for the click listener.
				final String href = JSONUtil.getString(json, "href");
				row.findViewById(R.id.baseRow).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty or missing href makes the tap do nothing.
						if (!FormatUtil.isNullorEmpty(href)) {
							// Starting the view intent can throw, e.g. when no installed app
							// handles the URI; the error is logged and the screen stays.
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
							} catch (Exception e) {
								LogUtil.e(e.toString());
							}
						}
					}
				});
				return row;
			}
		});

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
				// 401 shows the no-module-data toast, 400 and 500 stay silent, other statuses show
				// the system alert.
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
				// Decoder mode 1 yields an object; the sponsors sit in entity.entities.sponsor and
				// addItems appends them.
				JSONObject entities = JSONUtil.getJSONObject((JSONObject) bean.get("entity"), "entities");
				mList.addItems(JSONUtil.getJSONArray(entities, "sponsor"));
				// Counted after appending, so zero sponsors shows the no-sponsor text.
				setNodata(mList.getCountAll() == 0);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(pc);
	}

	/**
	 * True swaps the list for the no-sponsor message; false restores the list.
	 */
	private void setNodata(boolean b) {
		if (b) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_sponsor));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
}

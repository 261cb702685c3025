/*
 * Lists speakers in rows of name, institution, position and photo, and opens AtvSpeakerInfo for a
 * tapped row with the row's JSON and this screen's ids, type and title. In TYPE_SCHEDULE mode the
 * intent's JSON string is itself the speaker array and the title is the fixed speaker string. In
 * any other mode that string is the module object, whose name becomes the title, and the list
 * comes from the speaker request filtered by module_id. Both paths end in setNodata, which picks
 * the list or the no-data view by the item count.
 */
package com.calledor.ksmcb.atv.module.speaker;

import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/** Speakers of a speaker module (GET /speaker), or the speakers of one session (TYPE_SCHEDULE). */
public class AtvSpeaker extends AtvBase {

	public static int TYPE_SPEAKER = 1;
	public static int TYPE_SCHEDULE = 2;

	private int mEventID = 0;
	private int mModuleID = 0;
	private int mType = 0;
	private String mJsonString = null;
	private String mTitle = "";

	private GListView mList = null;
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;

	@Override
	protected boolean getBundle() {
		mJsonString = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		// A missing type falls back to TYPE_SPEAKER; a module id below 1 makes getBundle return
		// false.
		mType = getIntent().getIntExtra("EXTRAS_TYPE", TYPE_SPEAKER);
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
		if (mType == TYPE_SCHEDULE) {
			mTitle = LangUtil.getStringFromRes(getContext(), R.string.speaker);
		} else {
			// Here mJsonString is read as an object, whereas TYPE_SCHEDULE reads the same extra as
			// an array.
			mTitle = JSONUtil.getString(JSONUtil.createObject(mJsonString),
					SPUtil.getInstance().getLanguageType(getContext()) == 1 ? "name" : "name_en");
		}
		mTxtTopTitle.setText(mTitle);
		mTxtTopTitle.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		mList.setViewMaker(R.layout.row_booth, new GListView.IMakeView() {
			@Override
			public View makeView(GListView.GListAdapter adapter, int position, View row, ViewGroup parent) {
				// Final so the click listener below can pass this row's JSON on.
				final JSONObject json = adapter.getItem(position);
				GImageView imgProfile = (GImageView) row.findViewById(R.id.imgProfile);
				((TextView) row.findViewById(R.id.txtName)).setText(JSONUtil.getString(json, "name"));
				((TextView) row.findViewById(R.id.txtCompany)).setText(JSONUtil.getString(json, "institution"));
				((TextView) row.findViewById(R.id.txtPosition)).setText(JSONUtil.getString(json, "position"));

				// The thumbnail path wins and photo_1 is the fallback, e.g. an empty photo_1_thumb
				// with photo_1 set loads photo_1.
				String photo = JSONUtil.getString(json, "photo_1_thumb", "");
				if (FormatUtil.isNullorEmpty(photo)) {
					photo = JSONUtil.getString(json, "photo_1", "");
				}
				// The placeholder is set first, so a row whose two photo paths are both empty
				// shows it.
				imgProfile.setImageResource(R.drawable.img_list_no);
				if (!FormatUtil.isNullorEmpty(photo)) {
					// Photo fields hold paths that are joined to the image host.
					imgProfile.setImageURL("http://app-server.example" + photo);
				}

				row.findViewById(R.id.baseRow).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), AtvSpeakerInfo.class);
						intent.putExtra("EXTRAS_JSON_STRING", json.toString());
						intent.putExtra("EXTRAS_EVENT_ID", mEventID);
						intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
						intent.putExtra("EXTRAS_TYPE", mType);
						// The title goes out under the key EXTRAS_MODULE_IDname.
						intent.putExtra("EXTRAS_MODULE_IDname", mTitle);
						startActivity(intent);
					}
				});
				return row;
			}
		});

		if (mType == TYPE_SCHEDULE) {
			mList.addItems(JSONUtil.createArray(mJsonString));
			setNodata(mList.getCountAll() == 0);
		} else {
			callApi_getSpeaker();
		}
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

	private void callApi_getSpeaker() {
		GPClient pc = new GPClient(this, 200);
		pc.setUri("http://api.event.example/api/v1/speaker");
		pc.addParameter("_method", "GET");
		pc.addParameter("module_id", mModuleID);
		pc.addProgress();
		pc.setDecoder(new GJSONDecoder(2));
		pc.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				// 401 gets the no-module-data toast, 400 and 500 stay silent, others get the
				// system alert; the list and no-data views are not switched.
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
				// Decoder mode 2 makes entity a JSONArray; addItems appends it and the count is
				// read afterwards.
				mList.addItems((JSONArray) bean.get("entity"));
				setNodata(mList.getCountAll() == 0);
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(pc);
	}

	/**
	 * True hides the list and shows the no-speaker text; false does the reverse.
	 */
	private void setNodata(boolean b) {
		if (b) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_speaker));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
}

/*
 * Shows one level of a module's notice tree and lets the user walk down it. getBundle takes the
 * board JSON, event and module IDs and the parent notice ID, which defaults to "0" for the top
 * level. init installs the row maker and starts two requests, one of which fetches every notice of
 * the module. That response handler keeps the whole array in totalJsonArray and shows only notices
 * whose parent_notice equals parent_notice_id. A tapped row searches that same array for children
 * and either opens another AtvNotice one level down or the notice's detail screen.
 */
package com.calledor.ksmcb.atv.module.notice;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.net.http.GResultHandler;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;
import com.calledor.ksmcb.view.GImageView;
import com.calledor.ksmcb.view.GListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvNotice extends AtvBase {

	private int mEventID = 0;
	private int mModuleID = 0;

	private JSONObject mJsonEvent = null;
	private JSONObject mJsonBoard = null;

	private JSONArray totalJsonArray = null;
	
	private GListView mList = null;
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;
	private String parent_notice_id = "0";
	String title = "";

	@Override
	protected boolean getBundle() {
		String jsonString = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());
		if (FormatUtil.isNullorEmpty(jsonString)) {
			return false;

		}

		// getIntExtra defaults both IDs to 0, so a missing extra fails this check and getBundle
		// returns false.
		if (mEventID < 1 || mModuleID < 1) {
			return false;
		}

		// A missing parent ID falls back to "0", the value that top-level notices are matched
		// against. Child screens receive the tapped notice's id here instead.
		parent_notice_id = getIntent().getStringExtra("parent_notice_id");
		if(parent_notice_id == null){
			parent_notice_id = "0";
		}
		title = getIntent().getStringExtra("title");

		try {
			// If parsing fails, mJsonBoard stays null. The title lookup in init and the board
			// forwarded on a row click both read it.
			mJsonBoard = JSONUtil.createObject(jsonString);
		} catch (Exception e) {
			android.util.Log.e("mJsonBoard createObject 에러", e.toString());
		}

		// 이벤트 ID
		LogUtil.d("mEventID : " + mEventID);
		LogUtil.d("mModuleID : " + mModuleID);
		LogUtil.d("parent_notice_id : " + parent_notice_id);


		return true;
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
		findViewById(R.id.baseList).setBackgroundColor(Color.WHITE);
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		mTxtTopTitle.setText(JSONUtil.getString(mJsonBoard, "name"));


		// setData only installs the row maker; rows arrive later from the notice response.
		setData();


		callApi_getNotice();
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





	private void setData() {
		mList.setViewMaker(R.layout.row_module_notice, new GListView.IMakeView() {

			@Override
			public View makeView(GListView.GListAdapter adapter, int idx, View row,ViewGroup parent) {
				// Each item is one notice kept by callApi_getNotice's filter, so it carries the
				// id, module_id, parent_notice, title and summary fields read below.
				final JSONObject json = adapter.getItem(idx);

				GImageView imgPhoto = (GImageView) row.findViewById(R.id.imgPhoto);
				TextView txtTitle1 = (TextView) row.findViewById(R.id.txtTitle1);
				TextView txtTitle2 = (TextView) row.findViewById(R.id.txtTitle2);
				LinearLayout baseTitle = (LinearLayout) row.findViewById(R.id.baseTitle);
				// 제목, 디테일한 내용 부분은 .java에서 기능(글씨사이즈)을 할당해야 함

				//제목
				txtTitle1.setTextSize(16f);
				txtTitle1.setText(JSONUtil.getString(json, "title"));
				// 디테일한 본문 글씨 사이즈
				txtTitle2.setTextSize(12f);
				txtTitle2.setText(JSONUtil.getString(json, "summary"));
				String title = JSONUtil.getString(json, "title");

				imgPhoto.setVisibility(View.GONE);

				final String notice_id = JSONUtil.getString(json, "id");
				final String module_id = JSONUtil.getString(json, "module_id");
				final String parent_notice = JSONUtil.getString(json, "parent_notice");



				// Only the title block reacts to taps, not the whole row.
				baseTitle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String title = JSONUtil.getString(json, "title");
						Log.i("리스트 클릭 id", notice_id);
						Log.i("리스트 클릭 parent_notice", parent_notice);
						Log.i("리스트 클릭 intent로 받은 parent_notice_id", parent_notice_id);

						JSONObject small_json = null;
						String small_parent_notice = "";
						JSONArray small_array = new JSONArray();
						// totalJsonArray is the full, unfiltered list from the notice response. It
						// is assigned before any row is added, so it is already set when a row can
						// be tapped.
						for(int i = 0; i < totalJsonArray.length(); i++){
							
							
							try {
								
								small_json = (JSONObject) totalJsonArray.get(i);

								small_parent_notice = JSONUtil.getString(small_json, "parent_notice");
								Log.i("리스트클릭for문안 small_parent_notice", small_parent_notice);
								
								// IDs are compared as strings, so a child's "parent_notice" text
								// must equal this notice's "id" exactly. Tapping notice "5"
								// collects every entry whose parent_notice is "5".
								if(notice_id.equals(small_parent_notice)){
									small_array.put(small_json);
								}
								
							} catch (JSONException e) {
								Log.i("공지 넘어갈 array 데이터 에러", e.toString());
							}

						}

						// With notices 5 (parent 0) and 7 (parent 5), the top screen lists only 5.
						// Tapping 5 opens a new screen with parent_notice_id "5", which fetches
						// the whole list again and shows 7. Tapping 7 opens its detail, because no
						// entry has parent 7.
						if (small_array.length()>0)//하위 목록이 있을시
						{
							Log.i("리스트 클릭시 하위 목록이 있는 경우 row의 notice_id ", notice_id);
							Intent intent = new Intent(getApplicationContext(), AtvNotice.class);
							intent.putExtra("EXTRAS_EVENT_ID", mEventID);
							intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
							intent.putExtra("EXTRAS_JSON_STRING", mJsonBoard.toString());
							intent.putExtra("parent_notice_id", notice_id);
							intent.putExtra("title", title);
							startActivity(intent);
						}
						else
						{
							// A notice without children goes to AtvNoticeDetail, with its own JSON
							// as the only extra.
							Intent intent = new Intent(v.getContext(), AtvNoticeDetail.class);
							intent.putExtra("EXTRAS_JSON_STRING", json.toString());
							startActivity(intent);
						}
						
						
					}
				});

				return row;
			}
		});


	}

	/**
	 * 모듈 정보를 module id로 조회한다 (응답은 사용하지 않음)
	 */
	private void callApi_getModuleInfo() {
		GPClient pc = new GPClient(this);
		// The int module ID is formatted into the path; for example, 12 gives /api/v1/module/12.
		pc.setUri("http://service.example" + String.format("/api/v1/module/%s", mModuleID));

		pc.addParameter("_method", "GET");
		pc.setDecoder(new GJSONDecoder(1));
		pc.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean httpResult) {
			}
		});

		pc.addHandler(new GResultHandler() {

			@Override
			public GBean result(GBean gbean, Object item, int status, String message, JSONObject json) {
				return null;
			}
		});

		GExecutor.getInstance().execute(pc);
	}





	/**
	 * 공지사항 목록을 module_id로 조회하여 parent_notice_id에 해당하는 항목만 표시한다
	 */
	private void callApi_getNotice() {
		GPClient pc = new GPClient(this, 200);
		pc.setUri("http://service.example/api/v1/notice");
		
		pc.addParameter("_method", "GET");
		// The server is asked for every notice of the module, and the parent filter is applied on
		// the client in the handler below.
		pc.addParameter("module_id", mModuleID);
		pc.addProgress();
		pc.setDecoder(new GJSONDecoder(2));
		pc.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean httpResult) {
				LogUtil.d("failedExecute bean : " + httpResult.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + httpResult.getHttpStatus());
				// 401 and any unlisted status show a toast to the user, while 400 and 500 are only
				// logged.
				if (httpResult.getHttpStatus() == 401) {
					Alert.toastLong(getContext(),LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
				} else if (httpResult.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				} else if (httpResult.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});

		pc.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean bean) {

				// The "entity" value must be a JSONArray. It is kept whole for row clicks, while
				// only the entries matching parent_notice_id are shown.
				totalJsonArray = (JSONArray) bean.get("entity");

				JSONObject small_json = null;
				String small_parent_notice = "";
				String small_title = "";
				JSONArray small_array = new JSONArray();
				for(int i = 0; i < totalJsonArray.length(); i++){
					// A JSONException on one element skips only that element, and the loop goes on
					// with the rest.
					try {
						small_json = (JSONObject) totalJsonArray.get(i);

						small_parent_notice = JSONUtil.getString(small_json, "parent_notice");
						
						small_title = JSONUtil.getString(small_json, "title");
						
						if(parent_notice_id.equals(small_parent_notice)){
							small_array.put(small_json);
							Log.i("공지 parent id"+small_parent_notice+" 인 데이터", small_title);
						}
						
					} catch (JSONException e) {
						Log.i("공지 array 데이터 에러", e.toString());
					}
					
				}
				
				mList.addItems(small_array);

				
				// If the list ends up with no items at all, the no-data panel replaces it.
				setNodata(mList.getCountAll() == 0);
				
				return null;
			}
		});

		GExecutor.getInstance().cancelAndExecute(pc);
	}

	/**
	 * true hides the list and shows the no-data panel with the notice message, and false does the
	 * reverse.
	 */
	private void setNodata(boolean show) {
		if (show) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_notice));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
}

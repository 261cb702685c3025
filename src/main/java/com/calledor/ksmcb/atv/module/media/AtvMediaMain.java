/*
 * Lists the links of one media module as rows with a thumbnail, name and view count. getBundle
 * checks the intent extras, and init sets up the list and top bar and then fires two requests for
 * the module. When the module response marks "link" as true, callApi_getLink fills the list and
 * toggles the no-data panel. Tapping a row calls callApi_viewLink, which raises that row's local
 * view count, opens its href in an external viewer and refreshes the list.
 */
package com.calledor.ksmcb.atv.module.media;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvMediaMain extends AtvBase implements GListView.IMakeView{
	private GListView mList = null;
	
	/**
	 * An ID missing from the intent defaults to 0, which getBundle rejects.
	 */
	private int mEventID = 0;
	private int mModuleID = 0;
	private JSONObject mJsonEvent = null;
	private JSONObject mJsonModule = null;
	
	private LinearLayout mBaseNodata	= null;
	private TextView mTxtNoData	= null;
	
	@Override
	protected boolean getBundle() {
		// Event ID, module ID and the saved event info are all read before this check, even when
		// the check fails.
		String strModuleInfo = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mJsonEvent = SPUtil.getInstance().getSelectedEventInfo(getContext());
		
		if(FormatUtil.isNullorEmpty(strModuleInfo)) {
			return false;
		}
		
		// For example, event 3 with module 0 gives false, and mJsonModule stays null.
		boolean result =  mEventID >= 1 && mModuleID >= 1;
		
		if(result) {
			
			mJsonModule = JSONUtil.createObject(strModuleInfo);
			
			LogUtil.d("mEventID : "+mEventID);
			LogUtil.d("mModuleID : " + mModuleID);
			
		}
		
		return result;
	}
	
	@Override
	protected void setView() {
		setView(R.layout.atv_list);
	}

	@Override
	protected void findView() {
		mList = (GListView)findViewById(R.id.list);
		mBaseNodata = (LinearLayout)findViewById(R.id.baseNodata);
		mTxtNoData = (TextView)findViewById(R.id.txtNoData);
	}

	@Override
	protected void init() {
		// Each row is built by makeView below from the row_media_main layout.
		mList.setViewMaker(R.layout.row_media_main, this);
		
		String moduleName = JSONUtil.getString(mJsonModule, "name");
		
		mTxtTopTitle.setText(moduleName);
		mTxtTopTitle.setVisibility(View.VISIBLE);
		
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);
		
		// The right button gets an image but stays hidden.
		mBtnTopRightImg.setVisibility(View.GONE);
		mBtnTopRightImg.setImageResource(R.drawable.btn_top_link);
		
		// Both requests go to the same module endpoint; this one replaces any pending request
		// through cancelAndExecute, while the module-info one is queued with plain execute.
		callApi_getVideo();
		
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
	
	private void callApi_getVideo(){
		
		GPClient request = new GPClient(this, 200);
		request.setUri("http://app.example/api/v1/module/"+mModuleID);
		request.addParameter("_method", "GET");
		request.addProgress();
		request.setDecoder(new GJSONDecoder(1));
		
		request.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());		
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				// Status mapping shared by all three calls: 401 and any unlisted status show a
				// toast, while 400 and 500 are only logged.
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + bean.getHttpStatus());
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + bean.getHttpStatus());
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		
		request.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean holder) {
				JSONObject entity = (JSONObject)holder.get("entity");
				
				// Only entities.link decides what happens next; module and its properties are read
				// but not used.
				JSONObject module = JSONUtil.getJSONObject(entity, "module");
				JSONObject module_prop = JSONUtil.getJSONObject(module, "properties");
				
				JSONObject entities = JSONUtil.getJSONObject(entity, "entities");
						
				boolean has_link = JSONUtil.getBoolean(entities, "link");
				LogUtil.d("link : "+has_link);

				// setNodata is called only from the link handler, so without the flag the list and
				// no-data panel keep their layout defaults.
				if (has_link) callApi_getLink();
				
				return null;
			}
		});
		

		GExecutor.getInstance().cancelAndExecute(request);
	}

	private void callApi_getLink(){
		
		GPClient request = new GPClient(this, 200);
		request.setUri("http://app.example/api/v1/link");
		request.addParameter("_method", "GET");
		request.addParameter("module_id", mModuleID);
		request.addProgress();
		request.setDecoder(new GJSONDecoder(2));
		
		request.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());		
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + bean.getHttpStatus());
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + bean.getHttpStatus());
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		
		request.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean holder) {
				// This response is an array; its items are appended, and the total count then
				// decides whether the no-data panel replaces the list.
				JSONArray arr = (JSONArray)holder.get("entity");
				
				mList.addItems(arr);
				
				setNodata(mList.getCountAll() == 0);
				
				return null;
			}
		});
		

		GExecutor.getInstance().cancelAndExecute(request);
	}

	private void callApi_viewLink(final JSONObject json){
		
		GPClient request = new GPClient(this, 200);
		// The row's id becomes the last path segment, and module_id is sent as a parameter.
		request.setUri("http://app.example/api/v1/link/"+JSONUtil.getString(json, "id", "", false));
		request.addParameter("_method", "GET");
		request.addParameter("module_id", mModuleID);
		request.addProgress();
		request.setDecoder(new GJSONDecoder(1));
		
		request.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());		
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				} else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : " + bean.getHttpStatus());
				} else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : " + bean.getHttpStatus());
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		
		request.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean holder) {
				
				// Raises the view count inside the same JSON object the adapter holds, so refresh
				// shows, for example, 41 becoming 42 without a refetch.
				JSONUtil.put(json, "view", JSONUtil.getInteger(json, "view", 0)+1);
				
				try {
					
					// A bad href or one that no installed app can open raises an exception, which
					// turns into the no-URL toast.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JSONUtil.getString(json, "href")));
					startActivity(intent);
					
				} catch (Exception e) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_url));
				}
				
				// Runs whether or not the viewer opened, so the raised count is always shown.
				mList.refresh();
				
				return null;
			}
		});
		
		GExecutor.getInstance().cancelAndExecute(request);
	}
	
	@Override
	public View makeView(final GListView.GListAdapter adapter, int position, View v, ViewGroup parent) {
		// The same object is captured by the click listener, which is why callApi_viewLink's
		// change shows up in this row.
		final JSONObject json = adapter.getItem(position);
		
		GImageView imgVideo = (GImageView)v.findViewById(R.id.imgVideo);
		TextView txtTitle = (TextView)v.findViewById(R.id.txtTitle);
		TextView txtTime = (TextView)v.findViewById(R.id.txtTime);
		TextView txtReCount = (TextView)v.findViewById(R.id.txtReCount);
		TextView txtDate = (TextView)v.findViewById(R.id.txtDate);
		
		final String href = JSONUtil.getString(json, "href");
		
		txtTime.setVisibility(View.GONE);
		txtDate.setVisibility(View.GONE);

		imgVideo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// the video key is the last 11 characters of the link
		if (href != null && href.length() >= 11) {
			String key = href.substring(href.length() - 11, href.length());
			LogUtil.d("key : "+key);
			imgVideo.setImageURL(String.format("http://i1.ytimg.com/vi/%s/default.jpg", key));
		}

		txtTitle.setText(JSONUtil.getString(json, "name", ""));
		// Shows the row's view count, or 0 when the key is missing, formatted by
		// FormatUtil.toPriceFormat.
		txtReCount.setText(String.format("조회수 %s", FormatUtil.toPriceFormat(JSONUtil.getInteger(json, "view", 0))));
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows without an href do nothing when tapped.
				if (!FormatUtil.isNullorEmpty(href)) {
					callApi_viewLink(json);
				}
			}
		});
		
		return v;
	}
	
	/**
	 * true hides the list and shows the module-specific no-data text; false does the reverse.
	 */
	private void setNodata(boolean show) {
		if (show) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_media));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
	
	// 모듈하나씩 모듈정보 불러오기
		private void callApi_getModuleInfo() {
			// Built without the second argument and without a progress indicator, unlike the other
			// calls.
			GPClient request = new GPClient(this);
			request.setUri("http://app.example" + String.format("/api/v1/module/%s", mModuleID));
			request.addParameter("_method", "GET");
			request.setDecoder(new GJSONDecoder(1));

			request.addHandler(new GFailedHandler() {
				@Override
				public void failedExecute(GBean bean) {
				}
			});

			request.addHandler(new GResultHandler() {
				@Override
				public GBean result(GBean holder, Object data, int status,
						String message, JSONObject obj) {

					return null;
				}
			});

			GExecutor.getInstance().execute(request);

		}
}

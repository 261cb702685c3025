/*
 * Shows an event's schedule as one swipeable page per day, with a tab strip kept in step with a
 * ViewPager. getBundle reads the event, module and filter values from the launching Intent, then
 * init starts two requests. The module request sets the event dates and the attached file list,
 * then starts a user schedule request, which in turn requests the schedule again. Each successful
 * schedule request first writes the returned array to the local database inside its decoder, then
 * rebuilds every tab and page in setData from the event's begin and end dates. last_page_num
 * survives those rebuilds, so the selected day is kept.
 */
package com.calledor.ksmcb.atv.module.schedule;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.adapter.MyFragmentPagerAdapter;
import com.calledor.ksmcb.atv.AtvFragmentBase;
import com.calledor.ksmcb.common.InterfaceSet;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.net.http.GResultHandler;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.DBHelper;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;
import com.calledor.ksmcb.view.SlideTabView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.codec.IHttpDecoder;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvSchedule extends AtvFragmentBase {
	/**
	 * Static handle on the live instance, assigned in setView and cleared in onDestroy only when
	 * it still points to this instance, so an older screen closing does not wipe a newer screen's
	 * handle.
	 */
	public static AtvSchedule atvsch;

	private View mBaseData = null;
	private View mBaseNodata = null;

	private SlideTabView mTab = null;
	private ViewPager mPager = null;
	private MyFragmentPagerAdapter mAdapter = null;

	private int mEventID = 0;
	private int mModuleID = 0;
	/**
	 * Attached file names from the module response: files 1 to 3 are used when mLanguageType is 1
	 * and files 4 to 6 otherwise, and only the non-empty ones go into filelist.
	 */
	private String mfile_1 = null;
	private String mfile_2 = null;
	private String mfile_3 = null;
	private String mfile_4 = null;
	private String mfile_5 = null;
	private String mfile_6 = null;
	private String  link_url = null;

	private JSONObject mEventInfo = null;
	private JSONObject mPdf = null;
	private JSONObject mJsonSchedule = null;

	private DBHelper mDbHelper = null;


	/**
	 * When non-empty, setData builds only the single day whose date equals prev_page_date instead
	 * of every day of the event.
	 */
	String parent_schedule = "";
	private String modulename = "";

	String prev_page_date = "";
	int prev_page_position = 0;
	int user_sch_id = 0;
	/**
	 * Handed to AtvImageView by the top right button; it stays empty until the module response has
	 * been handled.
	 */
	ArrayList<String> filelist = new ArrayList<String>();

	/**
	 * Ids of the schedule entries from the user schedule response, cleared before each such
	 * request.
	 */
	public ArrayList<Integer> my_sch_list = new ArrayList<Integer>();

	/**
	 * Last selected page, updated by tab clicks and swipes; when above 0, setData restores it
	 * instead of jumping to today.
	 */
	int last_page_num = 0;

	@Override
	protected boolean getBundle() {
		// Returns false on a missing JSON string or on an event or module id below 1. The other
		// extras fall back to 0 or an empty string, so later equals calls on parent_schedule and
		// prev_page_date never meet null. mPdf and mJsonSchedule are parsed from the same string.
		String jsonStr1234 = this.getIntent().getStringExtra("EXTRAS_JSON_STRING");
		LogUtil.i("jsonStr1234: "+jsonStr1234);
		mPdf = JSONUtil.createObject(jsonStr1234);
		mEventID = this.getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = this.getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);

		user_sch_id = this.getIntent().getIntExtra("user_sch_id",0);

		parent_schedule = this.getIntent().getStringExtra("parent_schedule");
		if(FormatUtil.isNullorEmpty(parent_schedule)){
			parent_schedule = "";
		}
		Log.i("부모스케줄 아이디가 넘어올때",parent_schedule);

		prev_page_position = this.getIntent().getIntExtra("prev_page_position",0);
		prev_page_date = this.getIntent().getStringExtra("prev_page_date");
		if(FormatUtil.isNullorEmpty(prev_page_date)){
			prev_page_date = "";
		}

		if (FormatUtil.isNullorEmpty(jsonStr1234)) {
			return false;
		}

		if (mEventID < 1 || mModuleID < 1) {
			return false;
		}

		mJsonSchedule = JSONUtil.createObject(jsonStr1234);

		LogUtil.d("mEventID : "+mEventID);
		LogUtil.d("mModuleID : "+mModuleID);
		LogUtil.json("mEventInfo", mEventInfo);
		LogUtil.d("getBundle  mJsonSchedule : "+mJsonSchedule);
		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_tab_slide);
		// The static reference is set when the layout is set, so other code can reach the current
		// schedule screen; onDestroy clears it.
		atvsch = this;
	}

	@Override
	protected void onDestroy() {
		if (atvsch == this)
			atvsch = null;
		super.onDestroy();
	}

	@Override
	protected void findView() {
		mBaseData = findViewById(R.id.baseData);
		mBaseNodata = findViewById(R.id.baseNodata);

		mTab = (SlideTabView)findViewById(R.id.slideTab);
		mPager = (ViewPager)findViewById(R.id.pager);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		// The title comes from the Intent JSON, before any response arrives.
		modulename = JSONUtil.getString(mJsonSchedule, "name", "");
		LogUtil.d("modulename: "+modulename);
		mTxtTopTitle.setText(modulename);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopRightTxt2.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);
		mBtnTopRightTxt2.setText(LangUtil.getStringFromRes(getContext(), R.string.full_schedule));
		mBtnTopLeftImg.setBackground(null);

		mDbHelper = new DBHelper(this);
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());

		// Both requests start here and nothing orders them. A schedule response that lands before
		// the module response runs setData while mEventInfo is still null; the schedule request
		// chained after the user schedule response runs setData again once the event dates are
		// set.
		callApi_getModuleInfo();
		callApi_getScheduleInfo();
	}

	@Override
	protected void configureListener() {
		mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.e("pdff: ");
				// Sends filelist as it is at click time, so an early click passes an empty list.
				Intent mintent = new Intent(AtvSchedule.this,AtvImageView.class);
				mintent.putExtra("pdflist",filelist);
				mintent.putExtra("mModuleID",mModuleID);
				LogUtil.e("mModuleID111: "+mModuleID);
				startActivity(mintent);
			}
		});
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
			@Override
			public void onClick(View v, int position, JSONObject itemJson) {
				// Clicking a tab moves the pager, and swiping fires onPageSelected, so both paths
				// keep last_page_num and the highlighted tab matching.
				last_page_num = position;
				mTab.setTabOn(position);
				mPager.setCurrentItem(position);
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageSelected(int position) {
				last_page_num = position;
				mTab.setTabOn(position);
			}
		});
	}

	private void setData() {
		// Clearing both before rebuilding keeps tab index and adapter index equal, because every
		// branch below adds one tab and one fragment together.
		mTab.clearTab();
		mAdapter.clear();

		String date_now = FormatUtil.getCurrentDate();

		String begin_at = JSONUtil.getString(mEventInfo, "begin_at", "", false);
		String end_dt = JSONUtil.getString(mEventInfo, "end_at", "", false);
		LogUtil.e(begin_at+"//"+end_dt);
		// Without both dates there are no pages: the no-data view is shown and the pager keeps its
		// cleared adapter.
		if (FormatUtil.isNullorEmpty(begin_at) || FormatUtil.isNullorEmpty(end_dt)) {
			setNodata(true);
			return;
		}

		setNodata(false);

		Calendar c_begin_at = FormatUtil.FormatStringGetCalendar(begin_at, "yyyy-MM-dd");
		Calendar c_end_dt = FormatUtil.FormatStringGetCalendar(end_dt, "yyyy-MM-dd");

		Log.i("c_begin_at.getMaximum(Calendar.DAY_OF_YEAR)",c_begin_at.getMaximum(Calendar.DAY_OF_YEAR)+"");
		Log.i("c_end_dt.getMaximum(Calendar.DAY_OF_YEAR)",c_end_dt.getMaximum(Calendar.DAY_OF_YEAR)+"");
		Log.i("c_begin_at.get(Calendar.DAY_OF_YEAR) + c_end_dt.get(Calendar.DAY_OF_YEAR)",c_begin_at.get(Calendar.DAY_OF_YEAR)+ "//" + c_end_dt.get(Calendar.DAY_OF_YEAR));
		Log.i("c_end_dt.compareTo(c_begin_at)" , c_end_dt.compareTo(c_begin_at)+"");
		int i=0;
		int idx_today = 0;
		// The first pass adds 0 days so the begin date gets a page; each later pass adds one day,
		// and the loop stops once the current day is no longer before the end date, so the end
		// date is included. Begin day D and end D+2 give passes i=0, 1, 2 for D, D+1 and D+2. An
		// end before the begin still gives one pass, for the begin date.
		do {
			Log.i("do -whlie 실행",Integer.toString(i));
			c_begin_at.add(Calendar.DATE, i == 0 ? 0 : 1);

			String date = FormatUtil.FormatCalendarGetString(c_begin_at, "yyyy-MM-dd");
			// Builds an English month name in capitals, then the day of month, then the weekday in
			// brackets on a second line.
			String title = c_begin_at.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH).toUpperCase() + " " + FormatUtil.FormatCalendarGetString(c_begin_at, "dd") + "\n( " + FormatUtil.FormatCalendarGetDayOfWeek(c_begin_at) + " )";

			if(parent_schedule.equals("")) {
				// i is the day's index within the whole event range; the filtered branch passes it
				// the same way even though only one page is built.
				FrgSchedule item = new FrgSchedule(date, mEventID, mModuleID, parent_schedule, i, modulename);

				mAdapter.addItem(item);
				mTab.addTab(new JSONObject(), title);
			}else if(prev_page_date.equals(date)){/*이전페이지 날짜=필터일 때 */
				mTab.addTab(new JSONObject(), title);

				FrgSchedule item = new FrgSchedule(date, mEventID, mModuleID, parent_schedule,i,modulename);
				mAdapter.addItem(item);
			}

			// i counts every day of the range, not only the days that got a tab, so it is today's
			// index only when every day has a tab; with a parent schedule the one tab stays at 0.
			if(date_now.equals(date) && parent_schedule.equals("")) {
				idx_today = i;
			}
			i++;
		} while (c_end_dt.compareTo(c_begin_at) > 0);

		Log.i("sqlite에 있는 스케쥴 날짜들",mDbHelper.getScheduleList_GroupByDate(mEventID).toString());

		// The adapter is attached only after all tabs exist. A page above 0 chosen earlier wins;
		// otherwise today's index is used, which stays 0 when today falls outside the range.
		if(last_page_num > 0){
			mTab.setTabOn(last_page_num);
			mPager.setAdapter(mAdapter);
			mPager.setCurrentItem(last_page_num);
		}else {
			mTab.setTabOn(idx_today);
			mPager.setAdapter(mAdapter);
			mPager.setCurrentItem(idx_today);
		}
	}

	private void callApi_getModuleInfo() {
		GPClient client = new GPClient(this);
		// On failure only a toast is shown, so neither the user schedule request nor the chained
		// schedule request is made.
		client.setUri("http://schedule-api.example" + String.format("/api/v1/module/%s", mModuleID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
			}
		});
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object obj, int result, String msg, JSONObject json) {
				// The response nests entities.event, which becomes mEventInfo and supplies the
				// dates, and module, which replaces mPdf and mEventID and supplies the file names.
				JSONObject resultModuleInfo = (JSONObject)bean.get("entity");
				LogUtil.i("resultModuleInfo:"+resultModuleInfo.toString());
				JSONUtil.getString(resultModuleInfo, "file_1","" ,false);
				JSONUtil.getString(resultModuleInfo, "file_2","" ,false);
				JSONUtil.getString(resultModuleInfo, "file_3","" ,false);


				JSONObject fulldata = JSONUtil.createObject(JSONUtil.getString(resultModuleInfo, "entities", "",false));

				JSONObject fulldata_event = JSONUtil.createObject(JSONUtil.getString(fulldata, "event", "",false));

				mEventInfo = fulldata_event;

				mPdf = resultModuleInfo;

				JSONUtil.getString(fulldata, "name", "");
				JSONObject moduleInfo = JSONUtil.createObject(JSONUtil.getString(resultModuleInfo, "module", "",false));

				mPdf = moduleInfo;
				// Replaces the Intent's event id, with 0 when the module has none; the chained
				// schedule request stores its rows under this id.
				mEventID = JSONUtil.getInteger(moduleInfo,"event_id",0);
				mfile_1 = JSONUtil.getString(moduleInfo, "file_1");
				mfile_2 = JSONUtil.getString(moduleInfo, "file_2");
				mfile_3 = JSONUtil.getString(moduleInfo, "file_3");

				mfile_4 = JSONUtil.getString(moduleInfo, "file_4");
				mfile_5 = JSONUtil.getString(moduleInfo, "file_5");
				mfile_6 = JSONUtil.getString(moduleInfo, "file_6");
				LogUtil.e("mfile_1: "+mfile_1);
				// Cleared first so a repeated response does not double the list. Each check below
				// is true only for an empty name, so only non-empty names are added, in file
				// order.
				filelist.clear();
				if(mLanguageType == 1) {
					if(mfile_1.equals("") && mfile_1.length() <=0){
						mfile_1 = "";
					}else{
						filelist.add(mfile_1);
					}
					if(mfile_2.equals("") && mfile_2.length() <= 0){
						mfile_2 = "";
					}else{
						filelist.add(mfile_2);
					}
					if(mfile_3.equals("") && mfile_3.length() <= 0) {
						mfile_3 = "";
					}else{
						filelist.add(mfile_3);
					}
				}else{
					if(mfile_4.equals("") && mfile_4.length() <=0){
						mfile_4 = "";
					}else{
						filelist.add(mfile_4);
					}
					if(mfile_5.equals("")&& mfile_5.length() <= 0){
						mfile_5 = "";
					}else{
						filelist.add(mfile_5);
					}
					if(mfile_6.equals("")&& mfile_6.length() <=0){
						mfile_6 = "";
					}else{
						filelist.add(mfile_6);
					}
				}

				// Starting the user schedule request only here means it always sees the file list
				// and event info of this response.
				callApi_getUserScheduleInfo();

				return null;
			}
		});

		GExecutor.getInstance().execute(client);
	}

	public void callApi_getUserScheduleInfo(){
		try {
			my_sch_list.clear();
		}catch (Exception e){}
		GPClient client = new GPClient(this,200);
		// The module path uses user_sch_id, not mModuleID.
		client.setUri("http://schedule-api.example"+ "/api/v1/module/"+user_sch_id);
		client.addParameter("_method","GET");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				// A 401 shows the no-data toast, 400 and 500 are only logged, and any other status
				// shows the generic toast; unlike the schedule request, this failure leaves the
				// screen open.
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
				}else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if (bean.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {

				JSONObject entity = (JSONObject)bean.get("entity");
				JSONObject entities = JSONUtil.getJSONObject(entity,"entities");
				JSONArray merged_entities = JSONUtil.getJSONArray(entities,"schedule");

				SPUtil.getInstance().getEventScheduleID(getContext());

				// A missing schedule array gives no passes; an entry without an id adds 0.
				for (int i = 0; merged_entities != null && i < merged_entities.length(); i++) {

					Log.i("for문 시작 ",i+"");
					int id = JSONUtil.getInteger(JSONUtil.getJSONObject(merged_entities, i), "id", 0);

					my_sch_list.add(id);
				}
				/*User Schedule Info를 다 불러온 다음에 : 스케쥴정보를 불러와서 디비에 저장 */
				callApi_getScheduleInfo();

				return null;
			}
		});

		GExecutor.getInstance().execute(client);
	}

	private void callApi_getScheduleInfo() {
		// Sends module_id. The decoder writes the result to the local database before any handler
		// runs, keyed by the mEventID current at decode time, which is the Intent's value on the
		// first request and the module's event_id on the chained one.
		GPClient client = new GPClient(this, 200);
		client.setUri("http://schedule-api.example" + "/api/v1/schedule");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);
		client.addProgress();
		client.setDecoder(new IHttpDecoder() {
			@Override
			public GBean decode(String reponseText, Cookie[] cookies) {
				LogUtil.d("GHTTP file 원본", reponseText);
				JSONArray json = null;
				GBean bean = new GBean();
				bean.put("responseText", reponseText);
				// An empty body returns a bean with no entity, and nothing is written to the
				// database.
				if (FormatUtil.isNullorEmpty(reponseText)) {
					bean.put("cookies", cookies);
					return bean;
				}
				try {
					json = new JSONArray(reponseText);

					if (json != null)
						LogUtil.i("GHTTP file 가공", json.toString());

					// The parsed array goes straight to addSchedule, and its return code is passed
					// on as returnCode. Any parse or storage exception is kept in the bean through
					// putException instead of being thrown.
					int returnCode = mDbHelper.addSchedule(mEventID, json, true);

					LogUtil.e("1234"+json.toString());
					bean.put("returnCode", returnCode);
					bean.put("returnMessage", "");
					bean.put("entity", json);
				} catch (Exception e) {
					bean.putException(e);
				}
				return bean;
			}
		});
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
				}else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if (bean.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				// Every failure closes the screen after any message.
				finish();
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				// Each successful schedule request rebuilds all pages from the current mEventInfo.
				setData();
				return null;
			}
		});

		GExecutor.getInstance().execute(client);
	}

	private void setNodata(boolean show) {
		// The no-data message text is set only when that view is shown; otherwise the two
		// containers just swap visibility.
		if (show) {
			((TextView)findViewById(R.id.txtNoData)).setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_schedule1));
			mBaseData.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mBaseData.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
}

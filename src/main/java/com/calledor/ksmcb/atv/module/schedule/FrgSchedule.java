/*
 * Shows one date's schedule entries for an event as a list read from the local database through
 * DBHelper. The list holds either top-level entries (parent "0") or the children of
 * mParentSchedule. Each row shows time range, name and place, and hides its time range when it
 * equals the previous row's. A row is highlighted as the user's own either from its is_my_schedule
 * field or from the host AtvSchedule's my_sch_list. Tapping an enabled row opens a deeper
 * AtvSchedule level when it has child entries, or AtvScheduleDetail otherwise, and an OK result
 * from the detail screen refreshes the host and rebuilds the list.
 */
package com.calledor.ksmcb.atv.module.schedule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.util.DBHelper;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.view.GListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The annotation permits the argument-taking constructors; the values they set survive recreation
 * only through onSaveInstanceState and onCreate below.
 */
@SuppressLint("ValidFragment")
public class FrgSchedule extends Fragment {
	private GListView 			mList = null;
	private LinearLayout		mBaseNodata = null;
	private TextView			mTxtNoData = null;
	/**
	 * Layout inflated in onCreateView; every constructor sets it to R.layout.atv_list.
	 */
	private int 				mFragmentResId = 0;
	private String				mDate = "";
	private int 				mModuleID = 0;
	private int 				mEventID = 0; 
	private DBHelper 			mDbHelper = null;
	private String 				mModulename = "";
	
	/**
	 * Empty means the top-level list; otherwise it is the id of the entry whose children are
	 * listed.
	 */
	String mParentSchedule = "";
	/**
	 * Passed on as prev_page_position when a row opens a deeper level.
	 */
	int mTabPosition = 0;
	/**
	 * Schedule ids belonging to the user, replaced from the host activity on each setData call.
	 */
	ArrayList<Integer> mylist = new ArrayList<Integer>();
	
	/**
	 * Leaves the date empty and the ids at 0; onCreate restores them when saved state exists.
	 */
	public FrgSchedule() {
		mFragmentResId = R.layout.atv_list;
	}

	public FrgSchedule(String date, int event_id, int module_id) {
		mFragmentResId = R.layout.atv_list;
		mEventID = event_id;
		mModuleID = module_id;
		mDate = date;
	}
	
	/**
	 * A non-empty parent_schedule makes setData list that entry's children instead of top-level
	 * entries.
	 */
	public FrgSchedule(String date, int event_id, int module_id, String parent_schedule, int tab_position) {
		mFragmentResId = R.layout.atv_list;
		mEventID = event_id;
		mModuleID = module_id;
		mDate = date;
		mParentSchedule = parent_schedule;
		mTabPosition = tab_position;
		Log.i("프래그먼트 생성자 mEventID", Integer.toString(mEventID));
		Log.i("프래그먼트 생성자 mModuleID", Integer.toString(mModuleID));
		Log.i("프래그먼트 생성자 mDate", mDate);
		Log.i("프래그먼트 생성자 mParentSchedule", mParentSchedule);
		Log.i("프래그먼트 생성자 mTabPosition", Integer.toString(mTabPosition));
		
	}

	public FrgSchedule(String date, int event_id, int module_id, String parent_schedule, int tab_position, String modulename) {
		mFragmentResId = R.layout.atv_list;
		mEventID = event_id;
		mModuleID = module_id;
		mDate = date;
		mParentSchedule = parent_schedule;
		mTabPosition = tab_position;
		mModulename = modulename;
		Log.i("프래그먼트 생성자 mEventID", Integer.toString(mEventID));
		Log.i("프래그먼트 생성자 mModuleID", Integer.toString(mModuleID));
		Log.i("프래그먼트 생성자 mDate", mDate);
		Log.i("프래그먼트 생성자 mParentSchedule", mParentSchedule);
		Log.i("프래그먼트 생성자 mTabPosition", Integer.toString(mTabPosition));
		Log.i("프래그먼트 생성자 mModulename", "mModulename:"+modulename);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the fields written in onSaveInstanceState, so a fragment rebuilt through the
		// no-argument constructor shows the same list; the keys must match those below.
		if (savedInstanceState != null) {
			mDate = savedInstanceState.getString("mDate");
			mEventID = savedInstanceState.getInt("mEventID");
			mModuleID = savedInstanceState.getInt("mModuleID");
			mParentSchedule = savedInstanceState.getString("mParentSchedule");
			mTabPosition = savedInstanceState.getInt("mTabPosition");
			mModulename = savedInstanceState.getString("mModulename");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mDate", mDate);
		outState.putInt("mEventID", mEventID);
		outState.putInt("mModuleID", mModuleID);
		outState.putString("mParentSchedule", mParentSchedule);
		outState.putInt("mTabPosition", mTabPosition);
		outState.putString("mModulename", mModulename);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setData uses the helper and the views found here, so it must not run before
		// onCreateView.
		mDbHelper = new DBHelper( getActivity());
		View view = inflater.inflate(mFragmentResId, null);
		mList = (GListView) view.findViewById(R.id.list);
		mBaseNodata = (LinearLayout) view.findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) view.findViewById(R.id.txtNoData);
		
		// The first load scrolls to the top and highlights rows by the host's my_sch_list.
		setData(true, false);
		return view;
	}
	
	/**
	 * Reloads the list and installs a row builder, then loads rows for mEventID and mDate.
	 * detailaterflag picks the highlight source: true uses each row's is_my_schedule field, false
	 * uses the host's id list. resetscroll true scrolls back to the first row.
	 */
	public void setData(boolean resetscroll, final boolean detailaterflag) {
		try {
			mylist = ((AtvSchedule) getActivity()).my_sch_list;
		} catch (Exception e) {
			Log.e("내일정 가져오기에러", e.toString());
		}
		

		// Clears the old rows first so repeated calls do not stack items.
		mList.removeAll();
		mList.setViewMaker(R.layout.row_module_schedule, new GListView.IMakeView() {
			@Override
			public View makeView(GListView.GListAdapter adapter, int pos, View row, ViewGroup parent) {

				JSONObject json_pre = null;
				final int _pos = pos;
				// Row 0 has no predecessor, so json_pre stays null for it.
				if(_pos != 0){
					json_pre = adapter.getItem(pos-1);
				}
				final JSONObject json = adapter.getItem(pos);
				LogUtil.d("json1234: " + json.toString());
				TextView txtDate = (TextView) row.findViewById(R.id.txtDate);
				View baseRow = row.findViewById(R.id.baseRow);
				TextView txtEvent = (TextView) row.findViewById(R.id.txtEvent);
				TextView txtEventPlace = (TextView) row.findViewById(R.id.txtDatePlace);
				final ImageView imgCheck = (ImageView) row.findViewById(R.id.imgCheck);
				
				txtDate.setText(JSONUtil.getString(json, "begin_at", "") 
						+ " ~ " + JSONUtil.getString(json, "end_at", ""));
				txtEvent.setText(JSONUtil.getString(json, "name", ""));
				txtEventPlace.setText(JSONUtil.getString(json, "location", ""));
				// A missing enabled field counts as "0"; such rows hide the icon and ignore taps.
				if(JSONUtil.getString(json, "enabled", "0").equals("1")) {
					imgCheck.setVisibility(View.VISIBLE);
				} else {
					imgCheck.setVisibility(View.GONE);
				}
				
				// 이전 일정과 시작일~종료일이 같으면 해당 일자는 보여주지 않도록
				String date_pre = JSONUtil.getString(json_pre, "begin_at", "") + " ~ " + JSONUtil.getString(json_pre, "end_at", "");
				// With rows "09:00 ~ 10:00", "09:00 ~ 10:00", "10:30 ~ 11:00", the second row
				// hides its time and the third shows it, so entries sharing a slot appear grouped
				// under one time.
				String date_cur = JSONUtil.getString(json, "begin_at", "") + " ~ " + JSONUtil.getString(json, "end_at", "");
				LogUtil.d("date_pre: " + date_pre + ", date_cur: " + date_cur);
				if(!date_cur.equals(date_pre)){
					txtDate.setVisibility(View.VISIBLE);
				}
				else{
					txtDate.setVisibility(View.GONE);
				}
				
				// A missing id defaults to "0"; a non-numeric id makes Integer.parseInt throw
				// while the row is built.
				String temp_schedule_id = JSONUtil.getString(json, "id", "0");
				String temp_parent_schedule = JSONUtil.getString(json, "parent_schedule", "0");
				final String schedule_id = temp_schedule_id;
				final String parent_schedule = temp_parent_schedule;
				
				final int parsed_schedule = Integer.parseInt(schedule_id);
				// 자식일정이 있는지 보는 함수 호출
				final int flag = mDbHelper.getChildScheduleCount(parsed_schedule);
				
				// flag is the child-entry count from the database; above zero the icon becomes the
				// "more" arrow and a tap opens a nested list instead of the detail screen.
				if(flag > 0){
					imgCheck.setImageResource(R.drawable.s_row_list_more);
				}else{
					imgCheck.setImageResource(R.drawable.s_ic_schedule_check);
				}
				
				// This path is taken after returning from the detail screen, when each row's
				// is_my_schedule field decides the highlight.
				if(detailaterflag){
					if( JSONUtil.getInteger( json, "is_my_schedule", 0 ) == 1 ) {
						baseRow.setBackgroundResource(R.drawable.bg_schedule_over);
					}
					else {
						baseRow.setBackgroundResource(R.drawable.bg_event_list);
					}
		             // The selected state mirrors the background choice so state-based drawables
		             // agree with it.
		             baseRow.setSelected( JSONUtil.getInteger( json, "is_my_schedule", 0 ) == 1 );	
				}
				else {
					// Each id in mylist is compared in turn; the first match sets the highlight
					// and stops, and with no match the last pass leaves the plain background. With
					// an empty mylist neither branch runs and the row keeps its existing
					// background.
					if(mylist.size() > 0){
						for(int i = 0; i < mylist.size(); i++){
			                if(parsed_schedule == mylist.get(i)){
			                	baseRow.setBackgroundResource(R.drawable.bg_schedule_over);
			    				baseRow.setSelected(true);
			                	break;
			                }else{
			                	baseRow.setBackgroundResource(R.drawable.bg_event_list);
			                	baseRow.setSelected(false);
			                }
						}
					}
				}
				
				// The listener captures this row's json, schedule_id, parent_schedule and flag as
				// they were when the row was built.
				baseRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Replaces a null mParentSchedule with "" before it is logged.
						if(mParentSchedule == null){
							mParentSchedule = "";
						}
						Log.i("FrgSchedule mParentSchedule", mParentSchedule);
						String enabled = JSONUtil.getString(json, "enabled", "0");
						if(enabled.equals("1")) {
							if(parent_schedule.equals("0")){//1차 일정에서 들어온 경우
								Log.i("parent_schedule이 0", "0");
								//2차 일정 존재 여부 판별
								if(flag > 0){
									// Opens a deeper AtvSchedule level whose parent is this row's
									// id, carrying the current tab position and date as
									// prev_page_position and prev_page_date.
									Intent i = new Intent(v.getContext(), AtvSchedule.class);
									i.putExtra("EXTRAS_EVENT_ID", mEventID);
									i.putExtra("EXTRAS_MODULE_ID", mModuleID);
									i.putExtra("EXTRAS_JSON_STRING", json.toString());
									i.putExtra("parent_schedule", schedule_id);// 부모 일정에 이 일정의 id 값 넘김
									i.putExtra("prev_page_position", mTabPosition);//1차일정 일때 날짜의 탭의 포지션
									i.putExtra("prev_page_date", mDate);
									i.putExtra("user_sch_id", ((AtvSchedule) getActivity()).user_sch_id);
									startActivity(i);
								}else{
									Log.i("스케쥴 row 클릭시", json.toString());
									Intent i = new Intent(v.getContext(), AtvScheduleDetail.class);
									i.putExtra("EXTRAS_JSON_STRING", json.toString());
									i.putExtra("EXTRAS_EVENT_ID", mEventID);
									i.putExtra("EXTRAS_MODULE_ID", mModuleID);
									i.putExtra("EXTRAS_MODULE_IDname", mModulename);
									// Request code 4452 is matched in onActivityResult to refresh
									// the list when the detail screen returns RESULT_OK.
									startActivityForResult(i,4452);
								}
							}
							else{ // 부모일정이 있는 상태 >> 자식 일정으로 들어왔을때
								if(flag > 0){
									Intent i = new Intent(v.getContext(), AtvSchedule.class);
									i.putExtra("EXTRAS_EVENT_ID", mEventID);
									i.putExtra("EXTRAS_MODULE_ID", mModuleID);
									i.putExtra("EXTRAS_JSON_STRING", json.toString());
									i.putExtra("parent_schedule", schedule_id);// 부모 일정에 이 일정의 id 값 넘김
									i.putExtra("prev_page_position", mTabPosition);//1차일정 일때 날짜의 탭의 포지션
									i.putExtra("prev_page_date", mDate);
									i.putExtra("user_sch_id", ((AtvSchedule) getActivity()).user_sch_id);
									startActivity(i);
								}else{
									Log.i("스케쥴 row 클릭시", json.toString());
									Intent i = new Intent(v.getContext(), AtvScheduleDetail.class);
									i.putExtra("EXTRAS_JSON_STRING", json.toString());
									i.putExtra("EXTRAS_EVENT_ID", mEventID);
									i.putExtra("EXTRAS_MODULE_ID", mModuleID);
									i.putExtra("EXTRAS_MODULE_IDname", mModulename);
									startActivityForResult(i,4452);
								}
							}
						}
					}
				});
				return row;
			}
		});
		
		// 부모일정있는지를 판별 후 그 부모일정에 해당하는 자식일정들을 보여줌...
		if(mParentSchedule.equals("")){//1차일정 가져오기
			// Passing "0" as the parent selects top-level entries for this date; the same query
			// runs again for the log line that follows.
			mList.addItems(mDbHelper.getScheduleParentZeroList_Date(mEventID, "0", mDate));//무조건 1차 부모일정만 나옴
			Log.i("스케쥴 프래그먼트 data", mDbHelper.getScheduleParentZeroList_Date(mEventID, "0", mDate).toString());
		}else{
			mList.addItems(mDbHelper.getScheduleParentZeroList_Date(mEventID, mParentSchedule, mDate));//2,3차 일정 나옴
			Log.i("스케쥴 프래그먼트 data", mDbHelper.getScheduleParentZeroList_Date(mEventID, mParentSchedule, mDate).toString());
		}
		// A refresh after the detail screen passes false here, so the scroll position is kept.
		if (resetscroll) 
			mList.setSelection( 0 );
		setNodata();
	}

	/**
	 * Chooses between the list and the empty-state panel by the total row count; setData calls it
	 * last, so the panel always matches the freshly loaded data.
	 */
	public void setNodata() {
		if (mList.getCountAll() == 0) {
			mTxtNoData.setText( LangUtil.getStringFromRes(getActivity(), R.string.nodata_schedule2) );
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		}
		else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		} 
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 4452 with RESULT_OK acts: the host reloads the user's schedule info, then
		// the list is rebuilt without scrolling and highlighted by each row's is_my_schedule
		// field.
		if(requestCode == 4452){
			Log.i("onActivityResult requestCode", Integer.toString(requestCode));
			getActivity();
			if (resultCode == Activity.RESULT_OK){
				Log.i("resultCode ", "result ok ");
				((AtvSchedule) getActivity()).callApi_getUserScheduleInfo();
				setData(false, true);
			}	
			else{
				Log.i("resultCode ", "not  ");
			}
		}else{
			Log.i("reqcode 틀린경우", "");
		}
		
	}	

}

/*
 * Lists the user's schedule entries for one module and opens a detail screen for any row that is
 * tapped. getBundle checks the intent extras, and init then sets up the header, binds this class
 * as the row builder and sends two requests. The schedule request's handler pads the times, sorts
 * the entries by date and then start time, refills the GListView and switches to the no-data view
 * when the list is empty. makeView draws each row, showing a date header only where the date
 * changes from the row above and an alarm label read from DBHelper. A RESULT_OK coming back from
 * the detail screen reloads the list.
 */
package com.calledor.ksmcb.atv.module.schedule;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.common.AlarmSetDTO;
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
import com.calledor.ksmcb.view.GListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * 나의일정
 * AtvSchedule 개인이 설정한 알람의 목록을 표시
 */
public class AtvMySchedule extends AtvBase implements GListView.IMakeView {

    private GListView mList = null;

    private int mEventID = 0;
    private int mModuleID = 0;

    private LinearLayout mBaseNodata = null;
    private TextView mTxtNoData = null;

    /**
     * Module JSON from the intent. Only its "name" is read, as the screen title.
     */
    private JSONObject mJsonModule = null;

    /**
     * Created in init. makeView reads each row's saved alarm index through it, so rows must not be
     * drawn before init.
     */
    private DBHelper mDbHelper =null;

    @Override
    protected boolean getBundle() {
        String json = getIntent().getStringExtra("EXTRAS_JSON_STRING");

        mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);

        // Without module JSON the bundle is rejected before the ids are used.
        if(FormatUtil.isNullorEmpty(json)) {
            return false;
        }

        // Both ids must be 1 or more. For example, a missing EXTRAS_EVENT_ID defaults to 0 and
        // returns false.
        if(mEventID < 1 || mModuleID < 1) {
            return false;
        }
        else{
            mJsonModule = JSONUtil.createObject(json);
        }

        LogUtil.d("mEventID : " + mEventID);
        LogUtil.d("mModuleID : " + mModuleID);
        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_my_schedule_list);
    }

    @Override
    protected void findView() {
        mList = (GListView) findViewById(R.id.list);
        mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
        mTxtNoData = (TextView) findViewById(R.id.txtNoData);
    }

    @Override
    protected void init() {
        mDbHelper = new DBHelper(this);

        mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name", ""));
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);

        // Each list row is inflated from row_module_schedule_my and then filled by makeView.
        mList.setViewMaker(R.layout.row_module_schedule_my, this);

        callApi_getUserScheduleInfo();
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






    /**
     * Sends a GET for the module. Both of its handlers take no action on the outcome, so nothing
     * on screen depends on this request.
     */
    private void callApi_getModuleInfo() {
        GPClient client = new GPClient(this);
        client.setUri("http://schedule-server.example" + String.format("/api/v1/module/%s", mModuleID));
        client.addParameter("_method", "GET");

        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {

            }
        });
        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object object, int resultCode, String resultMessage, JSONObject result) {
                return null;
            }
        });

        GExecutor.getInstance().execute(client);
    }


    private void callApi_getUserScheduleInfo() {
        GPClient client = new GPClient(this, 200);
        client.setUri("http://schedule-server.example/api/v1/module/" + mModuleID);
        client.addParameter("_method", "GET");
        // Registers a progress indicator for this request. The module-info request has none.
        client.addProgress();

        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // Only 401 and any code other than 400 or 500 reach the user as toasts. 400 and
                // 500 are only logged.
                if(bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
                }
                else if(bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                }
                else if(bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }
                else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });

        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                SPUtil.getInstance().getEventScheduleID(getContext());
                // Reads the array at entity.entities.schedule from the decoded response.
                JSONArray member = JSONUtil.getJSONArray(JSONUtil.getJSONObject((JSONObject) bean.get("entity"), "entities"), "schedule");

                // Clears the old rows first, so a reload after the detail screen does not
                // duplicate entries.
                mList.removeAll();

                List<JSONObject> tmp = new ArrayList<>();
                for(int i = 0;i<member.length();i++) {
                    final JSONObject json = JSONUtil.getJSONObject(member, i);
                    String tmp_begin_at, tmp_end_at;
                    tmp_begin_at = JSONUtil.getString(json, "begin_at", "");
                    // Pads a four-character time so that string order matches time order. For
                    // example, "9:30" becomes "09:30" and sorts before "10:00", whereas unpadded
                    // "9:30" would sort after it because '9' > '1'. Only length 4 is padded.
                    if(tmp_begin_at.length()==4){
                        tmp_begin_at = "0"+tmp_begin_at;
                    }

                    tmp_end_at = JSONUtil.getString(json, "end_at", "");
                    if(tmp_end_at.length()==4){
                        tmp_end_at = "0"+tmp_end_at;
                    }

                    // Writes the padded values back into the same object, so both the sort and the
                    // rows see them.
                    try {
                        json.put("begin_at",tmp_begin_at);
                        json.put("end_at",tmp_end_at);
                    }catch(Exception e){

                    }
                    tmp.add(json);
                }
                /**
                 * 날짜와 시간을 기준으로 정렬하기 위한 부분
                 */
                Collections.sort(tmp, new Comparator<JSONObject>() {
                    @Override
                    public int compare(final JSONObject object1, final JSONObject object2) {
                        return JSONUtil.getString(object1, "date", "").compareTo(JSONUtil.getString(object2, "date", ""));
                    }
                });
                // Final order: by "date", and by "begin_at" when the dates are equal. Both are
                // compared as strings, which matches chronological order for yyyy-MM-dd dates and
                // zero-padded times.
                Collections.sort(tmp, new Comparator<JSONObject>() {
                    @Override
                    public int compare(final JSONObject object1, final JSONObject object2) {
                        String a = JSONUtil.getString(object1, "date", "");
                        String b = JSONUtil.getString(object2, "date", "");
                        String ca=JSONUtil.getString(object1,"begin_at","");
                        String cb=JSONUtil.getString(object2,"begin_at","");
                        if (a.equals(b)){
                            return JSONUtil.getString(object1, "begin_at", "").compareTo(JSONUtil.getString(object2, "begin_at", ""));
                        } else{
                            return JSONUtil.getString(object1, "date", "").compareTo(JSONUtil.getString(object2, "date", ""));
                        }
                    }
                });

                if(tmp!=null){
                    for(int i = 0; tmp!=null && i<tmp.size();i++){
                        Log.i("for문 시작 ",""+i);
                        JSONObject scheInfo = tmp.get(i);
                        Log.i("scheInfo",scheInfo.toString());
                        // Rows are added in sorted order. makeView relies on this, because it
                        // compares each row only with the row before it.
                        mList.addItem(scheInfo);
                    }
                }

                Log.i("리스트 카운트 ",""+mList.getCountAll());
                // An empty response shows the no-data text instead of the list.
                setNodata(mList.getCountAll() ==0 ? true : false);
                return null;
            }
        });

        GExecutor.getInstance().execute(client);
    }

    @Override
    public View makeView(final GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
        final JSONObject json = adapter.getItem(position);
        JSONObject beforejson;
        // The first row has no previous item to compare against.
        if (position==0) {
            beforejson=null;
        } else {
            beforejson = adapter.getItem(position-1);
        }
        Log.i("마이스케쥴 json",json.toString());
        final View lineTop = convertView.findViewById(R.id.lineTop);
        final TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
        final TextView tvAlarm = (TextView) convertView.findViewById(R.id.tvAlarm);
        final LinearLayout baseRow = (LinearLayout) convertView.findViewById(R.id.baseRow);
        final TextView txtEvent = (TextView) convertView.findViewById(R.id.txtEvent);
        final TextView txtDatePlace = (TextView) convertView.findViewById(R.id.txtDatePlace);
        final ImageView imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
        String before = JSONUtil.getString(beforejson, "date", "");
        // A header appears only where the date changes. For example, dates A, A, B give a header
        // on rows 0 and 2 and none on row 1.
        if(!(JSONUtil.getString(json, "date", "").equals(before))) {
            lineTop.setVisibility(View.VISIBLE);
            txtDate.setVisibility(View.VISIBLE);

        } else {
            lineTop.setVisibility(View.GONE);
            txtDate.setVisibility(View.GONE);

        }
        // The first row never shows the divider line above its date.
        if (position==0) {
            lineTop.setVisibility(View.GONE);


        }
        int id = JSONUtil.getInteger(json,"id",0);
        // The stored alarm value is used as an index into AlarmSetDTO's list, so it must be a
        // valid position in that list.
        int alarm = mDbHelper.getScheduleAlarm(id);

        String stralarm = AlarmSetDTO.getAlarmSetList().get(alarm).getName();

        tvAlarm.setText("알람설정 시간 : "+stralarm);
        // Builds the header as an English month name followed by the two-digit day, for example
        // "May 07".
        String d = FormatUtil.FormatDateConvertString(JSONUtil.getString(json, "date", ""),"yyyy-MM-dd","dd");
        String dayofweek=JSONUtil.getString(json, "date", "");
        String e=JSONUtil.getString(json,"end_at","");
        String m=FormatUtil.FormatStringGetCalendar(dayofweek,"yyyy-MM-dd").getDisplayName(Calendar.MONTH,Calendar.LONG,Locale.ENGLISH);
        String time = JSONUtil.getString(json, "begin_at", "")+" ~ "+JSONUtil.getString(json,"end_at","");
        String location = JSONUtil.getString(json, "location", "");
        String event_name = JSONUtil.getString(json,"name","");
        String al = JSONUtil.getString(json,"location","");
        String whendate = JSONUtil.getString(json,"date","");

        // Shows the alarm label only when its name ends with "전". Otherwise the text set above is
        // cleared.
        if (stralarm.endsWith("전")) {
            tvAlarm.setText("알람설정 시간 : "+stralarm);
        } else {
            tvAlarm.setText("");
        }
        if(dayofweek.length()==4){
           dayofweek= "0"+dayofweek;
        }
         if(e.length()==4){
            e= "0"+e;
        }

        String begin = whendate+" "+dayofweek+":00";
        String alarmTitle = "알림:"+event_name+"이 "+al+"에서 "+dayofweek+"에 시작합니다.";
        // Joins the time range and the location with ", ". The time range always contains " ~ ",
        // so it is never empty, and a row with a location reads like "09:30 ~ 10:00, Hall A".
        StringBuilder since = new StringBuilder();
        if(FormatUtil.isNullorEmpty(time) == false) {
            if(since.length() > 0) {
                since.append(", ");
            }

            since.append(time);
        }
        if(FormatUtil.isNullorEmpty(location) == false) {
            if(since.length() > 0) {
                since.append(", ");
            }

            since.append(location);
        }
        txtDate.setText(m+ " "+d);

        txtDatePlace.setText(since.toString());
        txtEvent.setText(JSONUtil.getString(json, "name", ""));
        baseRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the row's own JSON object before it is serialised into the intent, so the
                // flag also stays on the list item.
                JSONUtil.put(json, "is_my_schedule", 1);

                Intent intent = new Intent(v.getContext(), AtvScheduleDetail.class);
                intent.putExtra("EXTRAS_JSON_STRING", json.toString());
                intent.putExtra("EXTRAS_EVENT_ID", mEventID);
                intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
                intent.putExtra("EXTRAS_TYPE", 101);
                // onActivityResult does not check this request code: any RESULT_OK reloads the
                // schedule list.
                startActivityForResult(intent, 4452);
            }
        });

        return convertView;
    }

    /**
     * Switches between the list and the no-data area, filling the no-data text when is is true.
     */
    private void setNodata(boolean is) {
        if(is) {
            mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_schedule));
            mList.setVisibility(View.GONE);
            mBaseNodata.setVisibility(View.VISIBLE);
        }
        else {
            mList.setVisibility(View.VISIBLE);
            mBaseNodata.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            callApi_getUserScheduleInfo();
        }
    }
}

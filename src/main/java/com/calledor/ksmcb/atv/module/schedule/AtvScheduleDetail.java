/*
 * Shows the detail screen for one conference schedule entry and lets the user add it to or remove
 * it from their own schedule. The entry arrives as a JSON string in the launching intent and is
 * written to and read back from the local database. setData renders it, then a fresh copy fetched
 * from the server replaces it and is rendered again. mJsonSchedule is the state every handler
 * reads: its "is_my_schedule" flag picks both the button's look and whether a tap registers or
 * unregisters. A register or unregister updates the local database row and a wake-up alarm keyed
 * by the schedule id, then sets RESULT_OK; a header pager cycles through placeholder images every
 * five seconds.
 */
package com.calledor.ksmcb.atv.module.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.adapter.ImageViewPagerAdapter;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.atv.module.speaker.AtvSpeaker;
import com.calledor.ksmcb.atv.module.talk.AtvTalkList;
import com.calledor.ksmcb.common.AlarmSetDTO;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.start.AlarmReceiver;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.DBHelper;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.view.GImageView;
import com.calledor.ksmcb.view.MyViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvScheduleDetail extends AtvBase {

    /**
     * Hidden in findView; setData shows it only when the entry has a "photo_1" path.
     */
    private GImageView mImgModule = null;
    private TextView mTxtName2 = null;
    private TextView mTxtDate = null;
    private TextView mTxtLocation = null;
    private LinearLayout mBaseInfo = null;
    private LinearLayout mBaseSessionTalk = null;
    private TextView mTxtDesc = null;
    private LinearLayout mBaseSchedule = null;
    /**
     * Current schedule JSON. init replaces it with the database row, then the server response
     * replaces it again; setData and every click handler read it.
     */
    private JSONObject mJsonSchedule = null;
    private ImageView mImgAdd = null;
    private TextView mTxtSchedule = null;
    private DBHelper mDbHelper = null;
    private TextView mTxtSpeaker = null;
    private int mEventID = 0;
    private int mModuleID = 0;
    /**
     * Refreshed from "id" on each setData call, so the info request and the speaker intent use the
     * id of whatever copy was last rendered.
     */
    private int mScheduleID = 0;
    private RelativeLayout RlImgModule=null;

    /**
     * Null when the intent lacks the extra, which init checks before using it as the title.
     */
    private String modulename="";

    private MyViewPager vpMainImagePager = null;
    private ImageViewPagerAdapter mainImagePagerAdapter = null;
    private Handler mMainImageHandler = new Handler();
    /**
     * Moves the pager one page forward and wraps to the first page. With three pages at index 2,
     * the next index 3 is not below the size 3, so it goes to page 0. It does not repost itself;
     * the page-change listener reposts it after each page change, which keeps the rotation going.
     */
    private Runnable mMainImageRunnable = new Runnable() {
        @Override
        public void run() {
            int intIndex = vpMainImagePager.getCurrentItem();
            int intSize = mainImagePagerAdapter.getCount();
            if (intSize == 0) {
                return;
            }
            int intNextIndex = intIndex + 1;
            LogUtil.e(intNextIndex);
            if (intNextIndex >= intSize) {
                vpMainImagePager.setCurrentItem(0, true);
            } else {
                vpMainImagePager.setCurrentItem(intNextIndex, true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops any pending rotation so the runnable cannot touch the pager after the activity is
        // destroyed.
        mMainImageHandler.removeCallbacks(mMainImageRunnable);
        super.onDestroy();
    }

    @Override
    protected boolean getBundle() {
        // Event and module ids default to 0 when the extras are absent.
        mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
        String jsonString = getIntent().getStringExtra("EXTRAS_JSON_STRING");
        modulename = getIntent().getStringExtra("EXTRAS_MODULE_IDname");
        LogUtil.d(jsonString);
        // Without the schedule JSON there is nothing to display, so this reports failure.
        if (FormatUtil.isNullorEmpty(jsonString)) {
            return false;
        }
        mJsonSchedule = JSONUtil.createObject(jsonString);
        LogUtil.json(mJsonSchedule);
        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_module_schedule_detail);
    }

    @Override
    protected void findView() {
        mImgModule = (GImageView) findViewById(R.id.imgModule);
        mTxtName2 = (TextView) findViewById(R.id.txtName2);
        mTxtDate = (TextView) findViewById(R.id.txtDate);
        mTxtLocation = (TextView) findViewById(R.id.txtLocation);
        mTxtDesc = (TextView) findViewById(R.id.txtDesc);
        mBaseInfo = (LinearLayout) findViewById(R.id.baseInfo);
        mBaseSessionTalk = (LinearLayout) findViewById(R.id.baseSessionTalk);
        mBaseSchedule = (LinearLayout) findViewById(R.id.baseSchedule);
        mImgAdd = (ImageView) findViewById(R.id.imgAdd);
        mTxtSchedule = (TextView) findViewById(R.id.txtSchedule);
        mTxtSpeaker = (TextView) findViewById(R.id.txtSpeaker);
        RlImgModule= (RelativeLayout) findViewById(R.id.RlImgModule);
        vpMainImagePager = (MyViewPager) findViewById(R.id.vpMainImagePager);
        mImgModule.setVisibility(View.GONE);
    }

    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE);
        LogUtil.i("modulename:"+modulename);
        // An empty or missing module name falls back to the generic detail title.
        if (modulename!=null && modulename.length()>0){
            mTxtTopTitle.setText(modulename);
        }else {
            mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));
        }

        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);
        // The adapter must exist before setData runs, because setData clears and refills it
        // through setViewPagerAdapter.
        mainImagePagerAdapter = new ImageViewPagerAdapter();
        vpMainImagePager.setAdapter(mainImagePagerAdapter);
        mDbHelper = new DBHelper(this);
        //1. 인텐트로부터 받은 내용 detail 테이블에 추가
        mDbHelper.addScheduleForDetail(mEventID, mJsonSchedule);
        //2. 상세테이블을 읽어옴
        mJsonSchedule = mDbHelper.getSchdule_scheduleID(mEventID, JSONUtil.getInteger(mJsonSchedule, "id", -1));
        // Fills mDeviceSize, which the image height below is derived from.
        getDisplaySize();
        //이미지 고정비율 : 가로 480 세로 267
        int screenWidth = mDeviceSize[0];
        int screenHeight = mDeviceSize[0];
        // Keeps a 480:267 aspect ratio from the screen width. For a 1080-pixel width: 1080 / 480 =
        // 2.25, times 267 = 600.75, which the cast truncates to 600.
        int imgHeight=(int)(screenWidth/480.0 * 267.0);		// height = width / 가로픽셀 * 세로픽셀

        mImgModule.getLayoutParams().height=imgHeight;
        // Renders the database copy right away. The server request that follows renders again when
        // its response arrives, and it needs mScheduleID, which setData sets.
        setData();
        callApi_getScheduleInfo();
    }

    private void setData() {
        mScheduleID = JSONUtil.getInteger(mJsonSchedule, "id");
        mTxtName2.setText(JSONUtil.getString(mJsonSchedule, "name", "")); //이름
        // Parses "date" as yyyy-MM-dd and shows the English month name, the two-digit day and the
        // year, followed by ",begin_at - end_at".
        Calendar calDate = FormatUtil.FormatStringGetCalendar(JSONUtil.getString(mJsonSchedule, "date", ""), "yyyy-MM-dd");
        String strDate = calDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + " " + FormatUtil.FormatCalendarGetString(calDate, "dd") + " " + FormatUtil.FormatCalendarGetString(calDate, "yyyy");
        mTxtDate.setText(strDate + ("," + JSONUtil.getString(mJsonSchedule, "begin_at", "") + " - " + JSONUtil.getString(mJsonSchedule, "end_at", "")));
        mTxtLocation.setText(JSONUtil.getString(mJsonSchedule, "location", ""));   //장소
        mTxtDesc.setText(JSONUtil.getString(mJsonSchedule, "desc", ""));  //설명
        mTxtSpeaker.setText(LangUtil.getStringFromRes(getContext(), R.string.speaker)); //연자정보
        String photo = JSONUtil.getString(mJsonSchedule, "photo_1");   //이미지
        // A photo path switches the header from the pager to the single image, loaded by appending
        // the path to the server base.
        if (!FormatUtil.isNullorEmpty(photo)) {
            mImgModule.setVisibility(View.VISIBLE);
            mImgModule.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImgModule.setImageURL("http://conference.example" + photo, photo);
            vpMainImagePager.setVisibility(View.GONE);
        }
        // A missing flag counts as 0, so the entry is treated as not yet in the user's schedule
        // and the button offers to add it.
        if (JSONUtil.getInteger(mJsonSchedule, "is_my_schedule", 0) == 0) { //나의일정이 아닌경우
            mBaseSchedule.setBackgroundResource(R.drawable.btn_schedule);
            mImgAdd.setImageResource(R.drawable.ic_add);
            mTxtSchedule.setText(LangUtil.getStringFromRes(getContext(), R.string.add_schedule));
            mTxtSchedule.setTextColor(0xFF9DC6DF);
        } else {
            mBaseSchedule.setBackgroundResource(R.drawable.btn_schedule_minus);
            mImgAdd.setImageResource(R.drawable.ic_minus);
            mTxtSchedule.setText(LangUtil.getStringFromRes(getContext(), R.string.remove_schedule));
            mTxtSchedule.setTextColor(0xFF5A5A5A);
        }

        ArrayList<String> arrImages = new ArrayList<String>();

        // Builds the names "0", "1" and "2". setImageView maps each name to a bundled placeholder
        // drawable instead of loading it from the network.
        for(int i=0; i < 3; i++) {
            String fileName = "" + i;

            if(!"".equals(fileName) && fileName != null) {
                arrImages.add(fileName);
            }
        }


        if(arrImages != null && arrImages.size() > 0) {
            // Each setData call rebuilds the pager, returns it to the first page and restarts the
            // rotation timer.
            setViewPagerAdapter(getContext(), arrImages);
        } else {
            vpMainImagePager.setVisibility(View.GONE);
            mImgModule.setVisibility(View.VISIBLE);
            mImgModule.setImageResource(R.drawable.img_module_no);
        }


    }

    private void callApi_getScheduleInfo() {
        GPClient client = new GPClient(this, 200);
        client.setUri("http://conference.example" + "/api/v1/schedule/" + mScheduleID);
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(1));
        // A failed request leaves the database copy on screen unchanged.
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // The server reports membership as the boolean "bookmark". It is turned into the
                // integer "is_my_schedule" flag that setData and the click handler read.
                JSONObject entity = (JSONObject) bean.get("entity");
                if (JSONUtil.getBoolean(entity, "bookmark", false)) {
                    JSONUtil.put(entity, "is_my_schedule", 1);
                } else {
                    JSONUtil.put(entity, "is_my_schedule", 0);
                }
                // The whole object is replaced, so later handlers see only the fields the server
                // returned.
                mJsonSchedule = entity;
                Log.i("서버에서 받은 스케쥴상세정보 ", mJsonSchedule.toString());
                setData();
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBaseInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "speakers" is read as a string and parsed into the array handed to the speaker
                // screen.
                JSONArray jSpeakerlist = JSONUtil.createArray(JSONUtil.getString(mJsonSchedule, "speakers"));
                Intent intent = new Intent(getApplicationContext(), AtvSpeaker.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing speaker activity in the task and
                // finishes any activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("EXTRAS_TYPE", AtvSpeaker.TYPE_SCHEDULE);
                intent.putExtra("EXTRAS_JSON_STRING", jSpeakerlist.toString());
                intent.putExtra("EXTRAS_EVENT_ID", mEventID);
                intent.putExtra("EXTRAS_MODULE_ID", mModuleID); //일정상세 모듈ID
                intent.putExtra("EXTRAS_SCHEDULE_ID", mScheduleID);
                startActivity(intent);
            }
        });
        mBaseSessionTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), AtvTalkList.class);
                intent.putExtra("EXTRAS_EVENT_ID", mEventID);
                // The Q&A list takes the module id from the schedule JSON, not from the mModuleID
                // extra this screen received.
                intent.putExtra("EXTRAS_MODULE_ID", JSONUtil.getInteger(mJsonSchedule, "module_id", 0));
                intent.putExtra("EXTRAS_TITLE", "Q&A");
                intent.putExtra("EXTRAS_COMPONENT_ID", JSONUtil.getInteger(mJsonSchedule, "id", 0));
                intent.putExtra("EXTRAS_COMPONENT_TYPE", "schedule");
                startActivity(intent);
                return;
            }
        });

        mBaseSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same flag that setData uses for the button's look decides whether this tap
                // registers or unregisters.
                if (JSONUtil.getInteger(mJsonSchedule, "is_my_schedule", 0) == 0) {
                    callApi_getScheduleRegister(true);
                } else {
                    callApi_getScheduleRegister(false);
                }
            }
        });
    }

    /**
     * Calls either the register or the unregister endpoint for the entry's "id" (0 if missing). On
     * success it goes through updateScheduldeAfterProc; the failure handler deals with each HTTP
     * status separately.
     */
    private void callApi_getScheduleRegister(final boolean isAdd) {
        GPClient client = new GPClient(this, 200);
        if (isAdd) {
            client.setUri("http://conference.example" + "/api/v1/schedule/" + JSONUtil.getInteger(mJsonSchedule, "id", 0) + "/register");
        } else {
            client.setUri("http://conference.example" + "/api/v1/schedule/" + JSONUtil.getInteger(mJsonSchedule, "id", 0) + "/unregister");
        }
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(3));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // 401 only shows a message; the flag, the database and the alarms stay unchanged.
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
                } else if (bean.getHttpStatus() == 400) {
                    // 400 은 이미 등록/해제된 일정으로 보고 로컬 상태만 갱신
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                    // This path updates only the database flag and the JSON. Unlike
                    // updateScheduldeAfterProc, it neither schedules nor cancels an alarm.
                    if (isAdd) {
                        mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(mJsonSchedule, "id", 0), 1);
                        JSONUtil.put(mJsonSchedule, "is_my_schedule", 1);
                        Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.added));
                    } else {
                        mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(mJsonSchedule, "id", 0), 0);
                        JSONUtil.put(mJsonSchedule, "is_my_schedule", 0);
                        Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.deleted));
                    }
                    setData();
                    // Tells the calling screen that the user's schedule changed.
                    setResult(RESULT_OK);
                } else if (bean.getHttpStatus() == 500) {
                    // 500 도 성공과 같이 처리
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                    // 500 runs the full success path, including alarm scheduling or cancelling.
                    updateScheduldeAfterProc(isAdd);
                } else {
                    // Any other status leaves the state unchanged and shows a generic system
                    // alert.
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // Success ignores the response body and applies the change from the local JSON.
                updateScheduldeAfterProc(isAdd);
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * On add it cancels any alarm already recorded for this schedule, stores the flag with the
     * first alarm-setting value and schedules a wake-up alarm if its time is still ahead. On
     * remove it cancels the recorded alarm and clears both flag and alarm value. Both branches
     * then re-render and set RESULT_OK.
     */
    public void updateScheduldeAfterProc(boolean isAdd) {
        if (isAdd) {
            int intScheduleID = JSONUtil.getInteger(mJsonSchedule, "id", 0);
            // The cancel matches the alarm set earlier because PendingIntent matching uses the
            // request code (the schedule id) and the intent's target class. Extras are ignored, so
            // this intent needs no message.
            if (mDbHelper.getScheduleAlarm(intScheduleID) > 0) {
                try {
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent notificationIntent = new Intent(this, AlarmReceiver.class);
                    notificationIntent.putExtra("type", "alarm");
                    notificationIntent.putExtra("schedule_id", intScheduleID);
                    PendingIntent sender = PendingIntent.getBroadcast(this, intScheduleID, notificationIntent, 0);
                    alarmManager.cancel(sender);
                } catch (Exception e) {
                    Log.e("알람 등록 취소 에러 ", e.toString());
                }
            }
            // The number of the first alarm-setting entry is both stored with the schedule and
            // passed to getAlarmTimeTrans to compute the trigger time.
            int mAlarmTime = AlarmSetDTO.getAlarmSetList().get(0).getNo();
            mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(mJsonSchedule, "id", 0), 1, mAlarmTime);
            String strName = JSONUtil.getString(mJsonSchedule, "name", "");
            String strLocation = JSONUtil.getString(mJsonSchedule, "location", "");
            String strDate = JSONUtil.getString(mJsonSchedule, "date", "");
            String strStartTime = JSONUtil.getString(mJsonSchedule, "begin_at", "");
            String strEndTime = JSONUtil.getString(mJsonSchedule, "end_at", "");
            String strMessage = "알림:" + strName + "이 " + strLocation + "에서 " + strStartTime + "에 시작합니다.";

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent notificationIntent = new Intent(this, AlarmReceiver.class);
            notificationIntent.putExtra("type", "alarm");
            notificationIntent.putExtra("schedule_id", intScheduleID);
            notificationIntent.putExtra("message", strMessage);
            notificationIntent.putExtra("push_type_id", "11");
            // FLAG_UPDATE_CURRENT overwrites the extras of a matching PendingIntent, so the alarm
            // carries this message even if one already existed.
            PendingIntent sender = PendingIntent.getBroadcast(this, intScheduleID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendar = Calendar.getInstance();
            // getInstance is static, so this is a separate Calendar holding the current time,
            // while calendar is overwritten below.
            Calendar curDate = calendar.getInstance();
            Log.i("일정 ", strDate + " " + strStartTime + " " + strEndTime);
            // Combines "date" and "begin_at" and appends ":00" for the seconds before passing the
            // result to getAlarmTimeTrans.
            String strStartDate = strDate + " " + strStartTime + ":00";
            try {
                // The result is read by fixed positions as YYYYMMDDhhmm: characters 0-4 year, 4-6
                // month, 6-8 day, 8-10 hour, 10-12 minute. A shorter or non-numeric value throws,
                // which the empty catch swallows, so no alarm is set but the entry is still added.
                String alarmTime = mDbHelper.getAlarmTimeTrans(strStartDate, mAlarmTime);
                String year = alarmTime.substring(0, 4);
                String month = alarmTime.substring(4, 6);
                String day = alarmTime.substring(6, 8);
                String hour = alarmTime.substring(8, 10);
                String min = alarmTime.substring(10, 12);
                // Calendar months are zero-based, hence the minus one.
                calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hour), Integer.parseInt(min), 0);   //화면상 시작 시간 기준
                calendar.add(Calendar.SECOND, 0);
                // A trigger time that has already passed schedules no alarm, though the entry is
                // still marked as added.
                if (curDate.getTimeInMillis() < calendar.getTimeInMillis()) {   //아직 도래하지 않았다면
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
                }
            } catch (Exception e) {

            }
            // Updating the JSON flag makes the next setData show the remove state and the next tap
            // unregister.
            JSONUtil.put(mJsonSchedule, "is_my_schedule", 1);
            Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.added));
        } else {
            int intScheduleID = JSONUtil.getInteger(mJsonSchedule, "id", 0);
            // Cancels the alarm only when the database records one for this schedule, matched by
            // the same request code as in the add branch.
            if (mDbHelper.getScheduleAlarm(JSONUtil.getInteger(mJsonSchedule, "id", 0)) > 0) {
                try {
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Intent notificationIntent = new Intent(this, AlarmReceiver.class);
                    notificationIntent.putExtra("type", "alarm");
                    notificationIntent.putExtra("schedule_id", intScheduleID);
                    PendingIntent sender = PendingIntent.getBroadcast(this, intScheduleID, notificationIntent, 0);
                    alarmManager.cancel(sender);
                } catch (Exception e) {
                    Log.e("알람 등록 취소 에러 ", e.toString());
                }
            }
            // Clears the flag and resets the stored alarm value to 0.
            mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(mJsonSchedule, "id", 0), 0, 0);
            JSONUtil.put(mJsonSchedule, "is_my_schedule", 0);
            Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.deleted));
        }
        // Re-rendering switches the button to match the new flag.
        setData();
        setResult(RESULT_OK);
    }

    /**
     * Stops the rotation and hides the pager when the list is empty. Otherwise it refills the
     * adapter with one GImageView per name, installs the reload and page listeners, returns to the
     * first page and starts a five-second rotation.
     */
    public void setViewPagerAdapter(Context ctx, ArrayList<String> arrImages) {

        mMainImageHandler.removeCallbacks(mMainImageRunnable);
        // Keeps up to ten pages on each side of the current one alive, so the few header images
        // are never recreated while swiping.
        vpMainImagePager.setOffscreenPageLimit(10);

        if (arrImages == null || arrImages.size() == 0) {
            vpMainImagePager.setVisibility(View.GONE);
            return;
        }
        mainImagePagerAdapter.clear();
        // A reloaded page goes through the same name-to-drawable mapping as the first load.
        mainImagePagerAdapter.setOnReLoadListener(new ImageViewPagerAdapter.IReLoadListener() {
            @Override
            public void onReLoad(GImageView imageview, String url) {
                setImageView(imageview, url);
            }
        });

        for (int i = 0; i < arrImages.size(); i++) {
            String imageUrl = arrImages.get(i);
            GImageView image = new GImageView(getContext());
            setImageView(image, imageUrl);
            mainImagePagerAdapter.add(image, imageUrl);
        }
        vpMainImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Restarts the five-second countdown after every page change; this is what keeps
                // the rotation running.
                mMainImageHandler.removeCallbacks(mMainImageRunnable);
                mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
                LogUtil.d(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the user drags, the offset is nonzero and the timer stays cancelled. Once
                // the page settles at offset 0, the countdown starts again, so manual swiping
                // pauses auto-rotation.
                mMainImageHandler.removeCallbacks(mMainImageRunnable);
                if (positionOffset == 0) {
                    mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // Each rebuild starts from the first page with a fresh countdown.
        vpMainImagePager.setCurrentItem(0);
        mMainImageHandler.removeCallbacks(mMainImageRunnable);
        mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
    }

    /**
     * Expects the name to be an integer string; any other string makes parseInt throw, starting
     * with the log call. Names 0 to 2 map to three placeholder drawables and names of 3 or more
     * get the banner image. Negative names match no case, so they get a tag but no image.
     */
    private void setImageView(GImageView image, String url) {
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Clears the callback and tag so a view handed back by the reload listener keeps nothing
        // from its previous content before the new tag is set.
        image.setCallback(null);
        image.setTag(null);

        LogUtil.i("url: " +url+":" + Integer.parseInt(url));

        if(Integer.parseInt(url) < 3) {
            switch(Integer.parseInt(url)) {
                case 0:
                    image.setImageResource(R.drawable.img_module_no1);
                    break;
                case 1:
                    image.setImageResource(R.drawable.img_module_no2);
                    break;
                case 2:
                    image.setImageResource(R.drawable.img_module_no3);
                    break;
            }

            image.setTag(url);
        } else {
            //광고 이미지 표현
            image.setTag(url);
            image.setImageResource(R.drawable.banner_quick);
        }


    }
}

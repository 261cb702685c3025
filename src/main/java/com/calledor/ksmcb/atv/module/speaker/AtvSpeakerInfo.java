/*
 * Shows one speaker's profile, that speaker's schedule entries and related links, and lets the
 * user add each entry to a personal schedule or remove it. getBundle reads the speaker JSON and
 * the event and module IDs from the Intent. init fills the header and profile from that JSON, then
 * callApi_getSpeakerInfo fetches the full record. Its success handler clears both containers,
 * merges each server schedule with the row stored through DBHelper, and rebuilds the rows with
 * addEvents and the links with addLinks, which also fills array_link for the top-right button.
 * Toggling a row calls callApi_getScheduleRegister, which updates the local store and that row's
 * JSON, then fetches the record again; a RESULT_OK from a started screen also fetches it again.
 */
package com.calledor.ksmcb.atv.module.speaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.atv.AtvShowPhoto;
import com.calledor.ksmcb.atv.AtvWebViewCust;
import com.calledor.ksmcb.atv.module.notice.AtvNormalWebView;
import com.calledor.ksmcb.atv.module.schedule.AtvScheduleDetail;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.DBHelper;
import com.calledor.ksmcb.util.FileUtil;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.InflateUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.view.GImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvSpeakerInfo extends AtvBase {

    /**
     * Both values are taken from AtvSpeaker, so this screen and AtvSpeaker share one set of type
     * codes for EXTRAS_TYPE.
     */
    public static int TYPE_SPEAKER = AtvSpeaker.TYPE_SPEAKER; // 전체
    public static int TYPE_SCHEDULE = AtvSpeaker.TYPE_SCHEDULE; // 일정 상세

    /**
     * Parsed from EXTRAS_JSON_STRING. getBundle rejects the screen when it is null or has no keys,
     * so later methods read it without a null check.
     */
    private JSONObject mJsonSpeaker = null; // Intent

    private LinearLayout mHeader = null;
    private LinearLayout mHeaderPaymentView = null;
    private GImageView mImgProfile = null;
    private TextView mTxtInstitution = null; // 소속
    private TextView mTxtPosition = null; // 직책
    private TextView mTxtDesc = null; // 소개글
    private TextView mTxtName = null;
    private TextView mTxtViewadd = null;
    private TextView mTxtViewdel = null;

    private LinearLayout mBaseEvents = null;
    private LinearLayout mBaseLinks = null;

    /**
     * Both IDs must be at least 1 or getBundle returns false. They are forwarded to the schedule
     * detail screen and key the local schedule lookups.
     */
    private int mEventID = 0;
    private int mModuleID = 0;
    private DBHelper mDbHelper = null;
    private String mModulename = "";
    private int mType = -1;

    /**
     * Returns false when either ID is below 1 or the speaker JSON is missing or has no keys. The
     * module name is read only after the ID check passes, so on that early false path it keeps its
     * empty default.
     */
    @Override
    protected boolean getBundle() {

        // Intent
        mJsonSpeaker = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
        mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
        mType = getIntent().getIntExtra("EXTRAS_TYPE", -1);

        if (mEventID < 1 || mModuleID < 1) {
            return false;
        }

        // getStringExtra returns null when the extra is absent, which replaces the empty default;
        // the value is forwarded unchanged to the detail screen.
        mModulename = getIntent().getStringExtra("EXTRAS_MODULE_IDname");

        LogUtil.d("mEventID : " + mEventID);
        LogUtil.d("mModuleID : " + mModuleID);

        // JSONObject.length() counts keys, so an object such as {} fails here just like a string
        // that could not be parsed.
        if (mJsonSpeaker == null || mJsonSpeaker.length() <= 0) {
            return false;
        }

        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_speaker_info);
    }

    @Override
    protected void findView() {
        mImgProfile = (GImageView) findViewById(R.id.imgProfile);
        mTxtName = (TextView) findViewById(R.id.txtName);
        mTxtInstitution = (TextView) findViewById(R.id.txtInstitution);
        mTxtPosition = (TextView) findViewById(R.id.txtPosition);
        mTxtDesc = (TextView) findViewById(R.id.txtDesc);
        mBaseEvents = (LinearLayout) findViewById(R.id.baseEvents);
        mBaseLinks = (LinearLayout) findViewById(R.id.baseLinks);

        // These two labels get their add and remove texts from string resources in init, not from
        // the layout.
        mTxtViewadd = (TextView) findViewById(R.id.textView1);
        mTxtViewdel = (TextView) findViewById(R.id.textView2);

    }

    /**
     * Uses the views found in findView and the fields set in getBundle, so it relies on both
     * having run first; it ends by starting the network fetch.
     */
    @Override
    protected void init() {

        // DB Control
        mDbHelper = new DBHelper(this);


        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null); // bg 필요 없음

        // Header
        mTxtTopTitle.setText(JSONUtil.getString(mJsonSpeaker, "name")); // Header-Title

        mTxtViewadd.setText(LangUtil.getStringFromRes(getContext(), R.string.addmyschedule));
        mTxtViewdel.setText(LangUtil.getStringFromRes(getContext(), R.string.deletemyschedule));

        // ImageView
        String photo = JSONUtil.getString(mJsonSpeaker, "photo_1_thumb", "");
        if (FormatUtil.isNullorEmpty(photo)) {
            photo = JSONUtil.getString(mJsonSpeaker, "photo_1", "");
        }
        LogUtil.d("photo_1_thumb : " + photo);
        if (!FormatUtil.isNullorEmpty(photo)) { // URL GET
            setImageView(mImgProfile, photo);
        } else {
            mImgProfile.setImageResource(R.drawable.img_detail_no);
        }

        mTxtName.setText(JSONUtil.getString(mJsonSpeaker, "name")); // 이름
        mTxtInstitution.setText(JSONUtil.getString(mJsonSpeaker, "institution")); // 소속
        mTxtPosition.setText(JSONUtil.getString(mJsonSpeaker, "position")); // 직책
        mTxtDesc.setText(JSONUtil.getString(mJsonSpeaker, "desc")); // 소개글


        // 연자 상세 정보
        callApi_getSpeakerInfo();

    }

    /**
     * The view's tag holds the file name of the image already shown. A request for the same file
     * name leaves the view untouched. A different or empty url resets the view to the placeholder
     * first, so the old picture never stays visible while the new one loads.
     */
    private void setImageView(final GImageView imageView, String url) {

        LogUtil.d("setImageView, url : " + url);
        // Detaches any callback from an earlier request, so that request's result is no longer
        // delivered to this view.
        imageView.setCallback(null);

        if (FormatUtil.isNullorEmpty(url)) {
            imageView.setTag(null);
            imageView.setImageResource(R.drawable.img_detail_no);

        } else {
            String fileName = FileUtil.getFileName(url);
            LogUtil.d("setImageView, fileName : " + fileName);

            // Reload only when a different image is requested
            if (!fileName.equals((String) imageView.getTag())) {
                imageView.setTag(null);
                imageView.setImageResource(R.drawable.img_detail_no);
                // The callback removes itself on its first call. On success it shows the bitmap
                // and stores the delivered tag, which the next call compares against fileName. On
                // failure the placeholder stays.
                imageView.setCallback(new GImageView.Callback() {
                    @Override
                    public void callback(int status, Object tag, Bitmap bitmap) {

                        imageView.setCallback(null);

                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setTag(tag);
                        } else {
                            imageView.setImageResource(R.drawable.img_detail_no);
                        }
                    }
                });

                // The photo value is a path, so it is appended to the server host; fileName is
                // passed along with it.
                imageView.setImageURLCache("https://medi-con.example" + url, fileName);
            }
        }
    }


    @Override
    protected void configureListener() {

        // 이전 버튼
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 외부 연동 버튼
        mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // array_link is filled only after the speaker API response, so until then, or
                // without links, it is empty and the tap does nothing.
                if (array_link.length > 0) {
                    try {
                        Intent intent = new Intent(getContext(), AtvWebViewCust.class);
                        intent.putExtra("linkaddr", array_link[0]);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            }
        });

    }

    /**
     * Adds one 57dp row per schedule with a 5dp top margin, both converted to pixels through
     * ImageUtil.dipToPixel. A null or empty array hides the whole section and its ic_sche icon
     * instead.
     */
    private void addEvents(ViewGroup container, JSONArray array) {
        if (array != null && array.length() > 0) { // 데이터가 있으면 진행

            findViewById(R.id.ic_sche).setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (ImageUtil.dipToPixel(getContext(), 57)));
            layoutParams.topMargin = (int) ImageUtil.dipToPixel(getContext(), 5);

            for (int i = 0; i < array.length(); i++) {

                // Captured by both listeners. The toggle handler reads is_my_schedule from it, and
                // callApi_getScheduleRegister writes the new value back into this same object.
                final JSONObject json = JSONUtil.getJSONObject(array, i);
                View item = InflateUtil.inflate(this, R.layout.item_datainfo_events, null);
                container.addView(item, layoutParams);

                final View baseRow = item.findViewById(R.id.baseRow);

                final ImageButton myScheCheck = (ImageButton) item.findViewById(R.id.myScheCheck); // 일정체크
                TextView txtEvent = (TextView) item.findViewById(R.id.txtEvent); // 일정명
                final TextView txtDatePlace = (TextView) item.findViewById(R.id.txtDatePlace); // 일자 지역

                txtEvent.setText(JSONUtil.getString(json, "name", ""));

                String date = JSONUtil.getString(json, "date", ""); // 일자
                // Rewrites the yyyy-MM-dd value into the dotted yyyy.MM.dd. form shown in the row.
                date = FormatUtil.FormatDateConvertString(date, "yyyy-MM-dd", "yyyy.MM.dd."); // 타입 변경

                String time = JSONUtil.getString(json, "begin_at", "") + " ~ " + JSONUtil.getString(json, "end_at", ""); // 시간
                String place = JSONUtil.getString(json, "location", ""); // 지역

                // bookmark is only logged here; the row's state comes from is_my_schedule below.
                if (JSONUtil.getBoolean(json, "bookmark", false)) { // 추가시
                    LogUtil.e("ic_schedule2_추가됨");
                } else { // 삭제시
                    LogUtil.e("ic_schedule2_추가안됨");
                }

                // A stored is_my_schedule of 1 marks the row selected, which the layout uses for
                // its background and border; any other value, or a missing one, leaves it
                // unselected.
                baseRow.setSelected(JSONUtil.getInteger(json, "is_my_schedule", 0) == 1); // background

                // Joins date, time and place, skipping empty parts, with a comma only between
                // parts that are present. For example, an empty date with a time and a place gives
                // "time, place" with no leading comma.
                StringBuilder sb = new StringBuilder();
                if (!FormatUtil.isNullorEmpty(date)) {
                    sb.append(date);
                }
                if (!FormatUtil.isNullorEmpty(time)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(time);
                }
                if (!FormatUtil.isNullorEmpty(place)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(place);
                }
                txtDatePlace.setText(sb.toString());

                baseRow.setSelected(JSONUtil.getInteger(json, "is_my_schedule", 0) == 1); // selected border

                // Row Click
                baseRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), AtvScheduleDetail.class);
                        // If AtvScheduleDetail is already in the task, the activities above it are
                        // cleared instead of stacking a second copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
                        intent.putExtra("EXTRAS_EVENT_ID", mEventID);
                        intent.putExtra("EXTRAS_JSON_STRING", json.toString());
                        intent.putExtra("EXTRAS_MODULE_IDname", mModulename);


                        // onActivityResult does not check this request code; any RESULT_OK coming
                        // back fetches the speaker again.
                        AtvSpeakerInfo.this.startActivityForResult(intent, 4452);
                    }
                });

                /** 일정 체크 클릭 이벤트 */
                myScheCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A stored value of 1 means the entry is already in the personal schedule,
                        // so a tap unregisters it; any other value registers it.
                        if (JSONUtil.getInteger(json, "is_my_schedule", 0) == 1) {
                            callApi_getScheduleRegister(false, json); // 일정 해제
                        } else {
                            callApi_getScheduleRegister(true, json); // 일정 추가
                        }
                    }
                });

            }

        } else {
            mBaseEvents.setVisibility(View.GONE);
            findViewById(R.id.ic_sche).setVisibility(View.GONE);
        }


    }

    // 연관사이트
    private String[] array_link = new String[0];

    /**
     * Replaces array_link with one slot per link, filled in link order, so the top-right button
     * opens the first link. All link rows are nested inside a single item_add_base view added to
     * the container.
     */
    private void addLinks(ViewGroup container, JSONArray array) {
        array_link = new String[array.length()];

        // array_link is already resized above, before this emptiness check.
        if (array != null && array.length() > 0) { // 데이터가 있으면 진행

            View topitem = InflateUtil.inflate(this, R.layout.item_add_base, null);
            TextView tvLinkBase = (TextView) topitem.findViewById(R.id.tvLinkBase);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            container.addView(topitem, layoutParams);

            for (int i = 0; i < array.length(); i++) {

                JSONObject json = JSONUtil.getJSONObject(array, i);
                View item = InflateUtil.inflate(this, R.layout.item_add_link, null);
                ((LinearLayout) topitem).addView(item, layoutParams);

                final LinearLayout baseRow = (LinearLayout) item.findViewById(R.id.baseRow);
                TextView txtHomePageTitle = (TextView) item.findViewById(R.id.txtHomePageTitle); // 타이틀
                TextView txtHomePage = (TextView) item.findViewById(R.id.txtHomePage);// http
                // Only the link name is visible; the URL text is set but stays hidden.
                txtHomePage.setVisibility(View.GONE);

                txtHomePageTitle.setText(JSONUtil.getString(json, "name", ""));
                String href = JSONUtil.getString(json, "href", "");
                if (!href.equals("") && !href.startsWith("http://") && !href.startsWith("https://")) {
                    href = "http://" + href;
                }
                array_link[i] = href;
                txtHomePage.setText(href);

                final String link_url = href;
                baseRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!("").equals(link_url)) {
                            // The suffix checks are case-sensitive and run in order. Anything
                            // ending in "x" (docx, xlsx, pptx or any other URL ending in x) goes
                            // to AtvWebViewCust with "linkaddr". PDF goes to AtvNormalWebView
                            // under the different key "link_url". jpg or png opens AtvShowPhoto
                            // with a one-item list. Everything else goes to AtvWebViewCust.
                            if (link_url.endsWith("hwp") || link_url.endsWith("doc") || link_url.endsWith("x") || link_url.endsWith("ppt")) {

                                Intent intent = new Intent(getContext(), AtvWebViewCust.class);
                                intent.putExtra("linkaddr", link_url);
                                startActivity(intent);

                            } else if (link_url.endsWith("PDF") || link_url.endsWith("pdf")) {
                                Intent intent = new Intent(getContext(), AtvNormalWebView.class);
                                intent.putExtra("link_url", link_url);
                                startActivity(intent);

                            } else if (link_url.endsWith("jpg") || link_url.endsWith("png")) {

                                ArrayList<String> data = new ArrayList<>();

                                if (!FormatUtil.isNullorEmpty(link_url)) {
                                    data.add(link_url);
                                }
                                if (data.size() > 0) {
                                    Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
                                    intent.putExtra("EXTRAS_DATA", data);
                                    AtvSpeakerInfo.this.startActivity(intent);
                                }
                            } else {

                                try {
                                    Intent intent = new Intent(getContext(), AtvWebViewCust.class);
                                    intent.putExtra("linkaddr", link_url);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Log.e("ACTION_VIEW 에러", e.toString());
                                }

                            }
                        }
                    }
                });
                // Hidden once a link row is built, since each link then has its own row.
                mBtnTopRightTxt2.setVisibility(View.GONE);
            }

        } else {
            mBaseLinks.setVisibility(View.GONE);
        }
    }

    /**
     * 연자 상세 정보
     */
    private void callApi_getSpeakerInfo() {
        // Fetches the speaker by the id in the speaker JSON, or by an empty id when it is missing,
        // with a progress indicator. On success the screen is rebuilt; every failure ends the
        // screen.
        GPClient client = new GPClient(this, 200);

        client.setUri("https://medi-con.example/api/v1/speaker/" + JSONUtil.getString(mJsonSpeaker, "id", ""));
        client.addParameter("_method", "GET");
        client.addProgress();

        client.setDecoder(new GJSONDecoder(1)); // JSON object
        client.addHandler(new GFailedHandler() { // 백그라운드 Exception 처리
            @Override
            public void failedExecute(GBean gBean) {

                LogUtil.d("failedExecute bean : " + gBean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + gBean.getHttpStatus());

                // 401 and unlisted statuses show a toast. 400 and 500 are only logged.
                if (gBean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");

                } else if (gBean.getHttpStatus() == 400) {

                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

                } else if (gBean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");


                } else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }

                // Reached on every failure status, so the screen closes after any failed fetch.
                finish();

            }
        });

        client.addHandler(new IHttpHandler() { // 백그라운드 apiThread
            @Override
            public GBean handle(GBean gBean) {

                try {
                    // Clears rows from a previous fetch so that refetches do not duplicate them.
                    // An exception here is only logged, and processing continues.
                    mBaseEvents.removeAllViews();
                    mBaseLinks.removeAllViews();

                } catch (Exception e) {
                    Log.e("asd", e.toString());
                }

                /***********************[ Result ]**************************/
                JSONObject entity = (JSONObject) gBean.get("entity");
                JSONArray schedules = JSONUtil.getJSONArray(entity, "schedules");
                JSONArray links = JSONUtil.getJSONArray(entity, "links");

                // 일정
                if (schedules != null) { // not null

                    // Stores the server schedules for this event first, so the per-item lookup
                    // below reads back rows that include them together with their stored
                    // is_my_schedule.
                    mDbHelper.addSchedule(mEventID, schedules, false);

                    JSONArray resultArray = new JSONArray();
                    for (int i = 0; i < schedules.length(); i++) {

                        // A schedule without an id is looked up as -1. Only schedules found
                        // locally are added to resultArray. Others are dropped, and an exception
                        // skips just that item.
                        JSONObject query_scheduleID = mDbHelper.getSchdule_scheduleID(mEventID, JSONUtil.getInteger(JSONUtil.getJSONObject(schedules, i), "id", -1));

                        try {
                            JSONObject schedulesOprator = (JSONObject) schedules.get(i);

                            if (query_scheduleID != null && query_scheduleID.length() > 0
                                    && schedulesOprator != null) {

                                // A true bookmark writes the server's bookmark value into
                                // is_my_schedule, with 1 as the fallback; when bookmark is false
                                // the stored is_my_schedule is kept, and when it is absent
                                // is_my_schedule becomes 0.
                                if (JSONUtil.getBoolean(schedulesOprator, "bookmark", false)) { // 추가시
                                    query_scheduleID.put("is_my_schedule", JSONUtil.getInteger(schedulesOprator, "bookmark", 1));
                                } else { // 삭제시
                                    if (JSONUtil.getBoolean(schedulesOprator, "bookmark", true)) {
                                        query_scheduleID.put("is_my_schedule", JSONUtil.getInteger(schedulesOprator, "bookmark", 0));
                                    }
                                }

                                resultArray.put(query_scheduleID);
                            }

                        } catch (Exception e) {
                        }
                    }

                    // resultArray can be empty even when schedules is not; addEvents then hides
                    // the section.
                    addEvents(mBaseEvents, resultArray);
                } else {
                    mBaseEvents.setVisibility(View.GONE);
                }

                // 연관 사이트
                if (links != null) {
                    addLinks(mBaseLinks, links);
                }

                /***********************************************************/

                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * 일정 상세 - 일정 바로 등록
     */
    private void callApi_getScheduleRegister(final boolean isAdd, final JSONObject json) {
        GPClient client = new GPClient(this, 200);
        if (isAdd) {
            client.setUri("https://medi-con.example/api/v1/schedule/" + JSONUtil.getInteger(json, "id", 0) + "/register");
        } else { // 삭제
            client.setUri("https://medi-con.example/api/v1/schedule/" + JSONUtil.getInteger(json, "id", 0) + "/unregister");
        }
        client.addParameter("_method", "GET");
        client.addProgress();

        client.setDecoder(new GJSONDecoder(3));

        client.addHandler(new GFailedHandler() { // 백그라운드 Exception 처리
            @Override
            public void failedExecute(GBean gBean) {

                LogUtil.d("failedExecute bean.getHttpStatus() : " + gBean.getHttpStatus());

                // 401 shows a toast, and any status not handled below shows the system alert; both
                // leave local state unchanged.
                if (gBean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");

                } else if (gBean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");

                    // A 400 applies the same local change and toast as a success, but without
                    // fetching the speaker again, so the rows keep their old selected state.
                    if (isAdd) { // 추가
                        mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(json, "id", 0), 1);
                        JSONUtil.put(json, "is_my_schedule", 1);
                        Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.added));

                    } else { // 삭제
                        mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(json, "id", 0), 0);
                        JSONUtil.put(json, "is_my_schedule", 0);
                        Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.deleted));
                    }

                } else if (gBean.getHttpStatus() == 500) {

                    // A 500 applies the same local change and toast as a success, then fetches the
                    // speaker again, as the success path does.
                    if (isAdd) { // 추가
                        mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(json, "id", 0), 1);
                        JSONUtil.put(json, "is_my_schedule", 1);
                        Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.added));

                    } else { // 삭제
                        mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(json, "id", 0), 0);
                        JSONUtil.put(json, "is_my_schedule", 0);
                        Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.deleted));
                    }

                    /** 미허가 후 액션 */
                    callApi_getSpeakerInfo();

                } else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }

            }
        });

        client.addHandler(new IHttpHandler() { // 백그라운드 apiThread
            @Override
            public GBean handle(GBean gBean) {
                /***********************[ Result ]**************************/
                if (isAdd) { // 추가
                    // The database and the captured row JSON are updated before the refetch, so
                    // the rebuilt rows read the new is_my_schedule through the local lookup.
                    mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(json, "id", 0), 1);
                    JSONUtil.put(json, "is_my_schedule", 1);
                    Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.added));
                } else { // 삭제
                    mDbHelper.updateSchedule_isMySchedule(JSONUtil.getInteger(json, "id", 0), 0);
                    JSONUtil.put(json, "is_my_schedule", 0);
                    Alert.toastShort(getContext(), LangUtil.getStringFromRes(getContext(), R.string.deleted));
                }

                /** 허가일경우 후 액션 */
                callApi_getSpeakerInfo();

                /***********************************************************/

                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }

    /**
     * Fetches the speaker again whenever a started screen returns RESULT_OK, whatever the request
     * code, so a schedule changed on the detail screen shows here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            callApi_getSpeakerInfo();
        }

    }
}

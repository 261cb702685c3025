/*
 * Shows the user's events as swipeable pages, one fragment per event, under a top bar titled from
 * the last event object passed in the launching intent. Startup runs as a chain: init asks the
 * server for each module's latest content id and saves those ids in shared preferences, and only
 * when that request succeeds does it fetch the event list. The event list is sorted newest
 * begin_at first, saved to the local database, and its first event becomes the application's main
 * event; each page is then built from that event's module list in the database. myEventArray, the
 * pager adapter, the page-mark row and mPrevPosition are shared by page building, initPageMark and
 * the page-change listener, and must agree on page count and index. The unread-message badge is
 * refreshed on resume, after pages are built and when the event list screen returns, and
 * notification intents are forwarded to talk or message screens while the extras are read.
 */
package com.calledor.ksmcb.atv.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.adapter.MyFragmentStatePagerAdapter;
import com.calledor.ksmcb.atv.AtvFragmentBase;
import com.calledor.ksmcb.atv.MainApplication;
import com.calledor.ksmcb.atv.event.AtvEventList;
import com.calledor.ksmcb.atv.event.AtvEventSettingMain;
import com.calledor.ksmcb.atv.message.AtvMessage;
import com.calledor.ksmcb.atv.message.AtvMessageTalk;
import com.calledor.ksmcb.atv.module.talk.AtvTalkDetail;
import com.calledor.ksmcb.atv.user.AtvUserLoginGate;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.util.DBHelper;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Overrides the base hooks getBundle, setView, findView, init and configureListener, which fill in
 * this screen's data, layout, views and listeners.
 */
public class AtvModuleMainNew extends AtvFragmentBase {
    public static AtvModuleMainNew moduleMainNewActivity;

    /**
     * Read once when this class is initialised, so it holds whatever
     * AtvUserLoginGate.userLoginGateActivity was at that moment and does not see later changes to
     * that field; it is used only to call superFinish after the event list loads.
     */
    public static AtvUserLoginGate userLoginGateActivity = AtvUserLoginGate.userLoginGateActivity;

    // 스와이프/페이지 네이션
    private ViewPager mPager = null;
    private MyFragmentStatePagerAdapter mAdapter = null;

    // 좌우 버튼 및 하단 페이지 마크
    ImageView ivLeft, ivRight;
    private LinearLayout mPageMark;                        // 페이지마크
    /**
     * Index of the page mark currently drawn as selected; onPageSelected uses it to switch off the
     * old mark, and initPageMark resets it to 0 after rebuilding the marks.
     */
    private int mPrevPosition;

    // 현재 선택된 언어
    protected int mLanguageType = 0;

    // 가져올 모듈 목록 및 항목을 구분하기 위한 아이디값들.
    private int mEventID = 0;

    private int mModuleID = 0;

    private JSONObject mJsonModule = null;

    /**
     * Stays null until setEventFragment assigns it; initPageMark and onPageSelected use its length
     * as the page count.
     */
    private JSONArray myEventArray = null;

    /**
     * Inserted into the invite share text; the loop in setEventFragment uses a local of the same
     * name, so building pages leaves this field unchanged.
     */
    public String eventName = "";

    /**
     * Set in getBundle; init and onResume take the bar title from its name or name_en value.
     */
    JSONObject order = null;
    /**
     * Refilled from SPUtil on every invite click, so the share text uses the latest stored store
     * links.
     */
    String android_store_url = "";
    String iphone_store_url = "";
    String jsonStr = null;

    // ================================================================================================
    // DB
    // ================================================================================================
    private DBHelper mDbHelper = null;

    /**
     * Creates the helper on first use and reuses it afterwards, so every database call in this
     * screen goes through one DBHelper.
     */
    private DBHelper getDBHelper() {
        if (null == mDbHelper) {
            mDbHelper = new DBHelper(this);
        }
        return mDbHelper;
    }

    // ===============================================================================================
    // LIFE CYCLE
    // ===============================================================================================

    @Override
    protected boolean getBundle() {
        jsonStr = getIntent().getStringExtra("EXTRAS_JSON_STRING");

        mEventID = getIntent().getIntExtra("EXTRAS_ID", 0);

        // Both a non-empty JSON string and an event id of at least 1 are required; returning false
        // rejects the extras.
        if (FormatUtil.isNullorEmpty(jsonStr))
            return false;

        if (mEventID < 1)
            return false;

        LogUtil.d("mEventID : " + mEventID);
        LogUtil.d("jsonStr_main : " + jsonStr.toString());

        try {
            // The loop below overwrites order on each pass, so for an array [A, B, C] order ends
            // as C.
            JSONArray jsonArray = new JSONArray(jsonStr);

            // 배열의 마지막 항목이 남는다
            for (int i = 0; i < jsonArray.length(); i++)
                order = jsonArray.getJSONObject(i);
        }
        // JSONException
        catch (JSONException je) {
        }
        // A malformed or empty list leaves no event to show.
        if (order == null)
            return false;

        LogUtil.i("order: "+order.toString()+"");

        // Push forwarding runs only after the extras have been accepted, so a notification intent
        // without a usable event array starts no talk screen.
        checkPush();

        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Value 1 selects the name field for titles; any other value selects name_en.
        mLanguageType = SPUtil.getInstance().getLanguageType(getContext());
        LogUtil.d("mLanguageType_new: " + mLanguageType);
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_module_main_new);

        // A static reference to this instance is published so other screens can reach it;
        // onDestroy clears it.
        moduleMainNewActivity = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points at this instance, so a newer instance that
        // already replaced it keeps its reference.
        if (moduleMainNewActivity == this)
            moduleMainNewActivity = null;
        super.onDestroy();
    }

    @Override
    protected void findView() {
        mPager = (ViewPager) findViewById(R.id.pager);
        mPageMark = (LinearLayout) findViewById(R.id.page_mark);

        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ivRight = (ImageView) findViewById(R.id.ivRight);

        // Arrows start hidden; initPageMark and onPageSelected show them once the page count is
        // known.
        ivLeft.setVisibility(View.GONE);
        ivRight.setVisibility(View.GONE);
    }

    @Override
    protected void init() {
        Log.i("AtvModuleMainNew","init()");

        MainApplication main_app = (MainApplication) getApplication();

        mImgTopTitle.setVisibility(View.GONE);
        mTxtTopTitle.setVisibility(View.VISIBLE);

        if(mLanguageType == 1)
            mTxtTopTitle.setText(JSONUtil.getString(order, "name"));
        else
            mTxtTopTitle.setText(JSONUtil.getString(order, "name_en"));

        LogUtil.d("title_main: "+JSONUtil.getString(order, "name_en"));


        // The plain left button is hidden and the message icon takes its place; the count badge
        // stays hidden until callApi_getMessageInfo finds unread messages.
        mBtnTopLeftImg.setVisibility(View.GONE);
        mBtnTopLeftImg.setBackground(null);
        llTopLeftMessage.setVisibility(View.VISIBLE);
        txtTopLeftMessageCount.setVisibility(View.GONE);
        imgTopLeftMessage.setVisibility(View.VISIBLE);

        // The invite text button is hidden here although its click handler is still set up; the
        // settings icon is the visible right-hand control.
        mBtnTopRightTxt.setVisibility(View.GONE);
        mBtnTopRightTxt.setText(LangUtil.getStringFromRes(getContext(), R.string.invite));
        mBtnTopRightTxt.setBackgroundDrawable(null);
        mBtnTopRightImg3.setVisibility(View.VISIBLE);
        mBtnTopRightImg3.setBackgroundResource(R.drawable.btn_top_setting);

        getDisplaySize();

        // The adapter starts empty; pages are added only when the event list arrives, and it is
        // attached to the pager only if that list is non-empty.
        mAdapter = new MyFragmentStatePagerAdapter(getSupportFragmentManager());

        // Starts the network chain; the event list request is issued from this call's success
        // handler, not here.
        callApi_getMyEventModuleCount();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the unread badge each time the screen comes back to the front.
        callApi_getMessageInfo();

        // Language is re-read so that a change made on another screen shows in the title on
        // return.
        mLanguageType = SPUtil.getInstance().getLanguageType(getContext());
        if(mLanguageType == 1)
            mTxtTopTitle.setText(JSONUtil.getString(order, "name"));
        else
            mTxtTopTitle.setText(JSONUtil.getString(order, "name_en"));
    }

    /**
     * 이벤트 리스트 가져오기.
     */
    private void callApi_getMyEventList() {
        // Saved user events are cleared before the request is made, so while it runs, or if it
        // fails, the database holds none of them.
        getDBHelper().deleteEventMy();

        GPClient httpClient = new GPClient(this);
        httpClient.setUri("https://api-server.example/api/v1/event");
        httpClient.addParameter("_method", "GET");
        httpClient.setDecoder(new GJSONDecoder(2));

        httpClient.addHandler(new GFailedHandler() {
            public void failedExecute(GBean aBean) {
                LogUtil.d("failedExecute bean : " + aBean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + aBean.getHttpStatus());

                // Failures are only logged by status; no pages are built and superFinish is not
                // called on the login gate.
                if (aBean.getHttpStatus() == 401) {
                    Log.i("마이이벤트 가져오기 실패", "401에러");
                } else if (aBean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (aBean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Log.i("마이이벤트 가져오기 기타에러", "");
                }
            }
        });

        httpClient.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean response) {
                // The decoded response keeps the event array under entity.
                final JSONArray jsonArray = (JSONArray) response.get("entity");

                JSONArray sortedJsonArray = new JSONArray();
                List<JSONObject> jsonValues = new ArrayList<>();

                // Entries that cannot be read as objects are logged and left out of jsonValues.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject event = jsonArray.getJSONObject(i);
                        jsonValues.add(event);
                    } catch (JSONException e) {
                        Log.e("Json exception", e.toString());
                    }
                }

                // begin_at 내림차순 정렬
                Collections.sort(jsonValues, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        // begin_at values are compared as strings in reverse order, so the order
                        // follows time only when all values share one fixed-width format: "10"
                        // sorts before "09", and a missing begin_at becomes "" and sorts after
                        // every non-empty value.
                        String valA = JSONUtil.getString(a, "begin_at", "");
                        String valB = JSONUtil.getString(b, "begin_at", "");

                        return valB.compareTo(valA);
                    }
                });

                // Copies the sorted objects into a JSONArray, the form that the database and
                // page-building code take.
                for (int i = 0; i < jsonArray.length(); i++) {
                    sortedJsonArray.put(jsonValues.get(i));
                }

                Log.i("callApi_getMyEventList 이벤트정보 sortedJsonArray", sortedJsonArray.toString());

                // The same sorted list is written through both insertEventList_My and
                // insertEventList.
                getDBHelper().insertEventList_My(sortedJsonArray);
                getDBHelper().insertEventList(sortedJsonArray);

                // 정렬된 목록의 첫 번째 이벤트를 메인 이벤트로 지정
                JSONObject json = JSONUtil.getJSONObject(sortedJsonArray, 0);
                int eventId = JSONUtil.getInteger(json, "id");
                int adminId = JSONUtil.getInteger(json, "app_admin_id");

                MainApplication application = (MainApplication) getApplication();
                application.setMainEventId(eventId);

                // setEventFragment already calls initPageMark; this second call rebuilds the same
                // marks, because initPageMark removes the old ones first.
                setEventFragment(sortedJsonArray);
                initPageMark();

                try {
                    // Closes the login gate screen through the reference captured at class
                    // initialisation; a null reference or any other exception is swallowed.
                    userLoginGateActivity.superFinish();
                } catch (Exception e) {}

                return null;
            }
        });

        // Runs the request through the shared executor; the handlers above receive its result.
        GExecutor.getInstance().execute(httpClient);
    }

    public void setEventFragment(JSONArray eventJsonArray) {
        // Old pages are dropped before new ones are added, so calling this again with a fresh list
        // replaces the pages rather than appending to them.
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        myEventArray = new JSONArray();
        // myEventArray becomes the very array passed in, so later changes to the caller's array
        // also show up here.
        myEventArray = eventJsonArray;

        for (int i = 0; i < myEventArray.length(); i++) {
            JSONObject jsonTmp = JSONUtil.getJSONObject(myEventArray, i);
            String eventName = JSONUtil.getString(jsonTmp, "name", "");
            int eventId = JSONUtil.getInteger(jsonTmp, "id", 0);

            // Each page gets the modules stored in the database for its event id; an entry without
            // an id reads as 0.
            JSONArray moduleArray = getDBHelper().getEventModuleList(eventId);
            mAdapter.addItem(new AtvModuleMainFragment(jsonTmp, moduleArray, eventId));
        }

        if (myEventArray.length() > 0) {
            // With an empty list the pager gets no adapter at all.
            mPager.setAdapter(mAdapter);
            // Keeps up to 10 pages on each side of the current one alive, so with 21 or fewer
            // events no page fragment is destroyed while swiping.
            mPager.setOffscreenPageLimit(10);
        }

        initPageMark();     // 페이지마크 초기화

        // Refreshes the badge again now that the pages exist.
        callApi_getMessageInfo();
    }

    @Override
    protected void configureListener() {
        // Empty handler, so tapping the hidden plain left button does nothing.
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 이벤트 설정
                Intent intent = new Intent(AtvModuleMainNew.this, AtvEventSettingMain.class);
                // CLEAR_TOP with SINGLE_TOP reuses a settings screen already in the task instead
                // of stacking another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        mBtnTopRightTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android_store_url = SPUtil.getInstance().getMarketUrl(getContext());
                iphone_store_url = SPUtil.getInstance().getMarketUrlIOS(getContext());

                // The invite message combines the eventName field with both store links, one per
                // line.
                String string1 = String.format("[%s]에서 귀하를 초대합니다.\n구글플레이에서 다운받기>", eventName);
                String string2 = android_store_url + "\n앱스토어에서 다운받기>\n" + iphone_store_url;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sendIntent.putExtra(Intent.EXTRA_TEXT, string1 + "\n" + string2);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick which app sends the plain-text invite.
                startActivity(Intent.createChooser(sendIntent, LangUtil.getStringFromRes(getContext(), R.string.invite)));
            }
        });

        mBtnTopLeftImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AtvModuleMainNew.this, AtvEventList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 1111 is matched in onActivityResult, which refreshes the message
                // badge when this list returns; EXTRAS_ID is fixed at 11.
                intent.putExtra("EXTRAS_ID", 11);
                startActivityForResult(intent, 1111);
            }
        });

        imgTopLeftMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AtvModuleMainNew.this, AtvMessage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Relies on the mark row having exactly one child per page; mPrevPosition names
                // the mark to switch off.
                mPageMark.getChildAt(mPrevPosition).setBackgroundResource(R.drawable.page_not);
                mPageMark.getChildAt(position).setBackgroundResource(R.drawable.page_select);

                mPrevPosition = position;

                // With three events, position 0 shows only the right arrow, position 2 only the
                // left arrow, and position 1 both.
                if (myEventArray.length() > 1) {
                    if (position == 0) {
                        ivLeft.setVisibility(View.GONE);
                        ivRight.setVisibility(View.VISIBLE);
                    } else if (position == myEventArray.length() - 1) {
                        ivLeft.setVisibility(View.VISIBLE);
                        ivRight.setVisibility(View.GONE);
                    } else {
                        ivLeft.setVisibility(View.VISIBLE);
                        ivRight.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With one page, the mark row and both arrows are hidden.
                    mPageMark.setVisibility(View.GONE);
                    ivLeft.setVisibility(View.GONE);
                    ivRight.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initPageMark() {
        // Arrow visibility is set from mPrevPosition as it stood before this method resets it to 0
        // at the end.
        if (myEventArray.length() > 1) {
            if (mPrevPosition == 0) {
                ivLeft.setVisibility(View.GONE);
                ivRight.setVisibility(View.VISIBLE);
            } else if (mPrevPosition == myEventArray.length() - 1) {
                ivLeft.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.GONE);
            } else {
                ivLeft.setVisibility(View.VISIBLE);
                ivRight.setVisibility(View.VISIBLE);
            }
        } else {
            ivLeft.setVisibility(View.GONE);
            ivRight.setVisibility(View.GONE);
            mPageMark.setVisibility(View.GONE);
        }

        try {
            mPageMark.removeAllViews();     // 기존 페이지 마크 제거
        } catch (Exception e) {
            Log.e("페이지마크 초기화 에러", e.toString());
        }

        for (int i = 0; i < myEventArray.length(); i++) {
            // One 20 dp square mark per event, converted to pixels with ImageUtil.dipToPixel; the
            // first mark is drawn selected to match pager position 0.
            ImageView mark = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) ImageUtil.dipToPixel(getContext(), 20.0f), (int) ImageUtil.dipToPixel(getContext(), 20.0f));

            mark.setLayoutParams(layoutParams);
            if (i == 0) {
                mark.setBackgroundResource(R.drawable.page_select);
            } else {
                mark.setBackgroundResource(R.drawable.page_not);
            }
            mPageMark.addView(mark);
        }
        // Matches the selected first mark, so the next onPageSelected switches off the right
        // child.
        mPrevPosition = 0;
    }

    public void callApi_getMessageInfo() {
        // Called from onResume, setEventFragment and onActivityResult, so the badge may be fetched
        // several times in a row.
        GPClient httpClient = new GPClient(this, 200);
        httpClient.setUri("https://api-server.example/api/v1/message");
        httpClient.addParameter("_method", "GET");
        httpClient.setDecoder(new GJSONDecoder(2));

        // Failures are ignored and leave the badge as it was.
        httpClient.addHandler(new GFailedHandler() {
            public void failedExecute(GBean aBean) {
            }
        });

        httpClient.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean response) {
                JSONArray jsonArray = (JSONArray) response.get("entity");

                // DB에 저장한다.
                LogUtil.d("counts : " + getDBHelper().insertMessageList(jsonArray));

                // The badge count comes from the database after the insert, not from the size of
                // the response.
                int unreadCount = getDBHelper().getMessageUnreadCount();
                txtTopLeftMessageCount.setText(String.valueOf(unreadCount));
                // The badge is hidden first and shown only for a positive count, so zero unread
                // messages leaves no badge.
                txtTopLeftMessageCount.setVisibility(View.GONE);
                if (unreadCount > 0) {
                    txtTopLeftMessageCount.setVisibility(View.VISIBLE);
                }

                return null;
            }
        });

        GExecutor.getInstance().execute(httpClient);
    }

    private void addSortList(JSONArray branchArray) {
        List<JSONObject> jsonValues = new ArrayList<>();

        for (int i = 0; i < branchArray.length(); i++) {
            JSONObject json = JSONUtil.getJSONObject(branchArray, i);

            jsonValues.add(json);
        }

        Collections.sort(jsonValues, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                String valA = JSONUtil.getString(a, "begin_at", "");
                String valB = JSONUtil.getString(b, "begin_at", "");

                return valB.compareTo(valA);
            }
        });
    }

    private void checkPush() {
        Log.i("체크 푸쉬 인벤트", "호출");

        LogUtil.intent("checkPush", getIntent());

        // Only notification intents are forwarded; push_type_id is compared as a string, where "1"
        // and "2" open AtvTalkDetail, "3" opens AtvMessageTalk, and any other value opens nothing.
        if ("ACTION_NOTIFY".equals(getIntent().getAction())) {
            String push_type_id = getIntent().getStringExtra("push_type_id");

            if ("1".equals(push_type_id)) {
                Intent intent = new Intent();
                intent.setAction("ACTION_NOTIFY");
                // All extras of the notification intent are copied, so the target screen receives
                // the same data along with the ACTION_NOTIFY action.
                intent.putExtras(getIntent().getExtras());
                intent.setClass(this, AtvTalkDetail.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if ("2".equals(push_type_id)) {
                Intent intent = new Intent();
                intent.setAction("ACTION_NOTIFY");
                intent.putExtras(getIntent().getExtras());
                intent.setClass(this, AtvTalkDetail.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else if ("3".equals(push_type_id)) {
                Intent intent = new Intent();
                intent.setAction("ACTION_NOTIFY");
                intent.putExtras(getIntent().getExtras());
                intent.setClass(this, AtvMessageTalk.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    public void onActivityResult(int req, int result, Intent data) {
        // Only request code 1111, used for the event list screen, triggers a refresh; the result
        // code and data are ignored.
        if (req == 1111) {
            callApi_getMessageInfo();
        }
    }

    // ===============================================================================================
    // 이벤트별 모듈 갯수 카운트 가져오는 함수
    // ===============================================================================================
    private void callApi_getMyEventModuleCount() {
        GPClient httpClient = new GPClient(this);
        httpClient.setUri("https://api-server.example/api/v1/event/moduleCount");
        httpClient.addParameter("_method", "GET");
        httpClient.setDecoder(new GJSONDecoder(2));

        httpClient.addHandler(new GFailedHandler() {
            public void failedExecute(GBean aBean) {
                LogUtil.d("failedExecute bean : " + aBean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + aBean.getHttpStatus());

                // On failure the status is only logged and callApi_getMyEventList is never
                // reached, so no pages are built.
                if (aBean.getHttpStatus() == 401) {
                    Log.i("실패", "401에러");
                } else if (aBean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (aBean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Log.i("기타에러", "");
                }
            }
        });

        httpClient.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean response) {
                final JSONArray jsonArray = (JSONArray) response.get("entity");

                Log.i("AtvModuleMainNew 이벤트 모듈 카운트 jsonArray : ", jsonArray.toString());
                int jsonArrayLength = jsonArray.length();
                Log.i("모듈 카운트 데이터 수", Integer.toString(jsonArrayLength));

                // Each entry pairs a module_id with the id of that module's latest content item.
                for (int i=0; i<jsonArrayLength; i++) {
                    JSONObject data = JSONUtil.getJSONObject(jsonArray, i);

                    // Entries that cannot be read as objects are skipped.
                    if (data != null) {
                        String module_id = JSONUtil.getString(data, "module_id");
                        String module_last_id = JSONUtil.getString(data, "id");

                        Log.i("모듈의 하위컨텐트의 마지막 id", module_id + " : " + module_last_id);

                        // 기존에 저장된 lastID
                        String lastID = SPUtil.getInstance().readString(AtvModuleMainNew.this, "spu.sys", "module_id:" + module_id + "-last_id", "0");
                        // Both stored values are read only for the log lines below; prev_last_id
                        // is not written anywhere in this class.
                        String prevLastID = SPUtil.getInstance().readString(AtvModuleMainNew.this, "spu.sys", "module_id:" + module_id + "-prev_last_id", "0");

                        Log.i("기존에 저장된 모듈의 마지막 아이디", "module_id:" + module_id + "-last_id" + lastID);
                        Log.i("기존에 저장된 모듈의 마지막 아이디의 이전아이디", "module_id:" + module_id + "-prev_last_id" + prevLastID);

                        // Overwrites the saved id in the spu.sys preference store under a key such
                        // as module_id:7-last_id for module 7.
                        SPUtil.getInstance().writeString(
                                AtvModuleMainNew.this,
                                "spu.sys",
                                "module_id:" + module_id + "-last_id",        // 모듈의 하위 콘텐츠의 마지막 아이디
                                module_last_id
                        );

                    }
                }

                // The event list request is chained here, after every module id has been saved, so
                // it runs only when this request succeeds.
                callApi_getMyEventList();

                return null;
            }
        });

        GExecutor.getInstance().execute(httpClient);
    }
}

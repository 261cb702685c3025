/*
 * Builds an event's main screen: a header with event photos, title, dates and place read from the
 * local DBHelper cache, a grid of module buttons fetched from the event API, and an auto-advancing
 * banner strip. Creating or resuming the view binds the cached event data and requests the module
 * list. That response filters modules by type and user level, lays them out three per row and then
 * chains the banner request. Tapping a module goes through goModule, which picks the target screen
 * by module type and asks for a code first when the module is locked. Two Handler/Runnable pairs
 * drive the pager slideshows; onStart starts them and onStop cancels them.
 */
package com.calledor.ksmcb.atv.module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.adapter.ImageViewPagerAdapter;
import com.calledor.ksmcb.atv.AtvWebViewCust;
import com.calledor.ksmcb.atv.MainApplication;
import com.calledor.ksmcb.atv.message.AtvMessageTalk;
import com.calledor.ksmcb.atv.module.booth.AtvBooth;
import com.calledor.ksmcb.atv.module.map.AtvSketchMap;
import com.calledor.ksmcb.atv.module.media.AtvMediaMain;
import com.calledor.ksmcb.atv.module.notice.AtvNotice;
import com.calledor.ksmcb.atv.module.photo.AtvPhotoMain;
import com.calledor.ksmcb.atv.module.schedule.AtvMySchedule;
import com.calledor.ksmcb.atv.module.schedule.AtvSchedule;
import com.calledor.ksmcb.atv.module.speaker.AtvSpeaker;
import com.calledor.ksmcb.atv.module.sponsor.AtvModuleSponsor;
import com.calledor.ksmcb.atv.module.talk.AtvTalkList;
import com.calledor.ksmcb.atv.module.talk.AtvTalkTotalList;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.net.http.GResultHandler;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.DBHelper;
import com.calledor.ksmcb.util.FileUtil;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.InflateUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;
import com.calledor.ksmcb.view.GImageView;
import com.calledor.ksmcb.view.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Acts as its own click listener, but its onClick only reacts to the attendance button id.
 */
public class AtvModuleMainFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so one flag is shared by every instance of this fragment; onResumeImageThread sets
     * it and onPauseImageThread clears it.
     */
    private static boolean imageThreadRunning = false;
    private GImageView mImgModule = null;

    private View mBaseTopInfo = null;
    private TextView mTxtTitle = null;
    private TextView mTxtDate = null;
    private TextView mTxtPlace = null;
    int findingModuleId = 0;

    private LinearLayout mBaseModuleBody = null;
    private Button btnInvite = null;
    private Button btnAttendance = null;
    /**
     * 배너 뷰페이져
     **/
    private ViewPager mBannerPager = null;
    private ImageViewPagerAdapter mBannerPagerAdapter = null;

    /**
     * Starts as whatever the constructor receives and is replaced by the filtered server list in
     * callApi_getEventModuleList. goModule scans it for map and user_schedule modules, so those
     * lookups only ever see modules that survived the filter.
     */
    private JSONArray mModuleArray = null;
    private JSONObject mJson = new JSONObject();

    /**
     * Event whose data this screen shows. It is the only state written to the saved-instance
     * bundle, and every API path and DB lookup here is keyed by it.
     */
    private int mEventID = 0;

    /**
     * 메인 이미지 뷰페이져
     **/
    private MyViewPager vpMainImagePager = null;
    private ImageViewPagerAdapter mainImagePagerAdapter = null;

    /**
     * Static, so this runnable and the thread started from it outlive any single fragment
     * instance. onPauseImageThread interrupts and drops the thread so that the next resume creates
     * a new one.
     */
    private static Runnable runnable;
    private static Thread thread;

    /**
     * 전체 스크롤링뷰
     **/
    private ScrollView main_frag_scroll = null;

    private LinearLayout.LayoutParams mImgParam = null;

    private View mBase = null;
    protected int[] mDeviceSize = null;  // 0 - device x , 1 - device y
    private JSONObject mUserInfo = null;
    private JSONArray mUserList = null;

    private static int mPosition = 1;
    private String eventName = "";
    /**
     * The value 1 selects the plain name and location fields; any other value selects their _en
     * variants. It is read from SPUtil in onCreateView and again in initDataBinding, so a language
     * change is picked up on the next rebind.
     */
    protected int mLanguageType = 0;
    protected Handler handler = null;

    private DBHelper mDbHelper = null;

    ImageLoader imageLoader;
    DisplayImageOptions options;

    MainApplication mainapp;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment. On that path
     * only mEventID comes back, restored in onCreate.
     */
    public AtvModuleMainFragment() {
    }

    /**
     * Receives the event JSON, an initial module list and the event id from the host. mainapp is
     * captured here because the module-list handler and bindingModule write into the application's
     * shared boardList and contact_module_id.
     */
    public AtvModuleMainFragment(JSONObject _json, JSONArray moduleArray, int eventID) {
        mJson = _json;
        mModuleArray = moduleArray;
        mEventID = eventID;

        mainapp = MainApplication.application;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only present when the fragment is being recreated. mainapp is reassigned here as well,
        // because the no-argument constructor used on recreation does not set it.
        if (savedInstanceState != null) {
            mEventID = savedInstanceState.getInt("mEventID");
            mainapp = MainApplication.application;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving just the id is enough, because onCreateView and onResume rebuild everything else
        // from the DB and the API using it.
        outState.putInt("mEventID", mEventID);
    }

    /**
     * Creates the helper on first use. onCreateView also assigns a fresh one each time the view is
     * created, so later calls reuse that instance.
     */
    private DBHelper getDBHelper() {
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(getActivity());
        }

        return mDbHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i("AtvModuleMainFragment", "onCreateView" + Integer.toString(mEventID));

        mDbHelper = new DBHelper(getActivity());
        mLanguageType = SPUtil.getInstance().getLanguageType(getActivity());

        LogUtil.d("mLanguageType: " + mLanguageType);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        Display dis = mWm.getDefaultDisplay();
        dis.getMetrics(metrics);
        // Only mDeviceSize is used below. Its width entry drives every computed height in init and
        // the module row height.
        mDeviceSize = ImageUtil.getDisplaySize(getActivity());

        // Inflated without a parent; the fragment manager attaches the returned view after
        // onCreateView returns.
        mBase = inflater.inflate(R.layout.atv_module_main_fragment, null);

        mImgModule = (GImageView) mBase.findViewById(R.id.imgModule);

        mBaseTopInfo = mBase.findViewById(R.id.baseTopInfo);
        mTxtTitle = (TextView) mBase.findViewById(R.id.txtTitle);
        mTxtDate = (TextView) mBase.findViewById(R.id.txtDate);
        mTxtPlace = (TextView) mBase.findViewById(R.id.txtPlace);

        mBaseModuleBody = (LinearLayout) mBase.findViewById(R.id.baseModuleBody);

        mBannerPager = (ViewPager) mBase.findViewById(R.id.pagerBanner);
        btnInvite = (Button) mBase.findViewById(R.id.btnInvite);
        btnAttendance = (Button) mBase.findViewById(R.id.btnAttendance);

        vpMainImagePager = (MyViewPager) mBase.findViewById(R.id.vpMainImagePager);
        // Hidden by default. initDataBinding shows it only when the event has no photo_0 to
        // photo_3 entries; otherwise the main image pager is used instead.
        mImgModule.setVisibility(View.GONE);

        // Scroll뷰
        main_frag_scroll = (ScrollView) mBase.findViewById(R.id.main_frag_scroll);

        // Created on the thread running onCreateView. The two slideshow handlers are separate
        // fields, created when the fragment is constructed.
        handler = new Handler();
        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses half the memory per pixel of ARGB_8888. EXACTLY scales each decoded image
        // to the target size, and images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // init must run after every findViewById above, because it sizes and binds the views
        // stored in those fields.
        init();
        return mBase;
    }

    /**
     * Sizes the pagers, binds the cached event data, starts the module request and wires the
     * invite button. Call it only after the views are found, since every step dereferences them.
     */
    public void init() {

        // 배너 슬라이딩
        mBannerPagerAdapter = new ImageViewPagerAdapter();
        mBannerPager.setAdapter(mBannerPagerAdapter);
        // The banner height is 15% of the screen width; a 1080 px wide screen gives 162 px.
        mBannerPager.getLayoutParams().height = (int) (mDeviceSize[0] * (0.150d));

        // 메인화면 메인 슬라이딩
        mainImagePagerAdapter = new ImageViewPagerAdapter();
        vpMainImagePager.setAdapter(mainImagePagerAdapter);

        // Keeps a 480:267 aspect ratio against the screen width. A 1080 px wide screen gives 1080
        // / 480 * 267 = 600.75, truncated to 600 px.
        int imgLH = (int) (mDeviceSize[0] / 480.0 * 267.0);

        mImgModule.getLayoutParams().height = imgLH;
        vpMainImagePager.getLayoutParams().height = imgLH;
        // The fallback image, the main pager and the top info area share one height, so they line
        // up whichever image view is visible.
        mBaseTopInfo.getLayoutParams().height = imgLH;

        initDataBinding();
        // Each call sends a separate request. The result handler clears mBaseModuleBody before
        // adding rows, so a later response replaces the grid instead of appending to it.
        callApi_getEventModuleList();
        btnInvite.setVisibility(View.GONE);
        btnAttendance.setVisibility(View.GONE);

        // 초대하기 버튼
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text embeds eventName, which initDataBinding sets from the name field
                // for the current language. The market URL from SPUtil is appended on its own
                // line.
                String text = String.format("[%s]에서 귀하를 초대합니다.\n구글플레이에서 다운받기>", eventName);

                // Concatenating an empty string turns a null market URL into the text null instead
                // of throwing.
                String url = SPUtil.getInstance().getMarketUrl(getActivity()) + "";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
                intent.setType("text/plain");
                // createChooser shows an app picker titled with the localized invite string,
                // listing the apps that accept plain text.
                startActivity(Intent.createChooser(intent, LangUtil.getStringFromRes(getActivity(), R.string.invite)));
            }
        });

        callApi_getEventModuleList();

    }

    /**
     * Fills the header from the cached event row: the fallback image from photo_1, the date range,
     * the title and place for the current language, and the main image pager from photo_0 to
     * photo_3. It runs from init and again on every onResume, so the header reflects any update to
     * the DB cache.
     */
    private void initDataBinding() {
        // 모듈 컨트롤 정보
        Log.i("모듈메인프래그먼트", "initDataBinding event_id = " + mEventID);
        final JSONArray eventArray = getDBHelper().getEventInfo(mEventID);
        mLanguageType = SPUtil.getInstance().getLanguageType(getActivity());
        Log.i("모듈메인프래그먼트 moduleArray", eventArray.toString());

        String eventJson = "";
        try {
            // Only the first row of the DB result is used. On an empty array, get throws
            // JSONException; the exception is printed and eventJson stays the empty string.
            eventJson = eventArray.get(0).toString();  // 해당 이벤트 json 데이터 추출
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject json = JSONUtil.createObject(eventJson);
        String file = JSONUtil.getString(json, "photo_1");
        LogUtil.d("photo_1_thumb : " + file);

        // Without photo_1 the fallback view shows the bundled placeholder. Otherwise it loads that
        // path under the API host, cropped to fill the view.
        if (FormatUtil.isNullorEmpty(file)) {
            mImgModule.setImageResource(R.drawable.img_module_no);
        } else {
            mImgModule.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImgModule.setImageURL("http://api.event.example" + file, file);
        }

        String sDate = JSONUtil.getString(json, "begin_at");
        String eDate = JSONUtil.getString(json, "end_at");
        // Removes the first five characters of begin_at wherever they appear in end_at, so a
        // shared prefix is not printed twice. For example, begin abcde-1 and end abcde-2 display
        // as abcde-1 ~ -2. A begin_at shorter than five characters leaves end_at unchanged.
        eDate = eDate.replace(sDate.length() < 5 ? "" : sDate.substring(0, 5), "");

        mTxtDate.setText(sDate + " ~ " + eDate);

        LogUtil.d("mLanguageType_frag: " + mLanguageType);

        if (mLanguageType == 1) {
            mTxtTitle.setText(JSONUtil.getString(json, "name", ""));
            mTxtPlace.setText(JSONUtil.getString(json, "location", ""));
            // eventName follows the same language choice as the title, so the invite text matches
            // what the header shows.
            eventName = JSONUtil.getString(json, "name", "");
        } else {
            mTxtTitle.setText(JSONUtil.getString(json, "name_en", ""));
            mTxtPlace.setText(JSONUtil.getString(json, "location_en", ""));
            eventName = JSONUtil.getString(json, "name_en", "");
        }

        ArrayList<String> mainImageArray = new ArrayList<String>();
        // Collects up to four image paths, photo_0 through photo_3, and skips empty ones. photo_1
        // therefore appears both here and in the fallback image above.
        for (int i = 0; i < 4; i++) {
            String path = JSONUtil.getString(json, "photo_" + i, "");
            if (!"".equals(path) && path != null) {
                mainImageArray.add(path);
            }
        }

        // When at least one path exists, the pager shows the paths and the fallback image stays
        // hidden. Otherwise the pager is hidden and the placeholder drawable takes its place.
        if (mainImageArray.size() > 0) {
            setViewPagerAdapter(getActivity(), mainImageArray);
        } else {
            vpMainImagePager.setVisibility(View.GONE);
            mImgModule.setVisibility(View.VISIBLE);
            mImgModule.setImageResource(R.drawable.img_module_no);
        }
    }

    /**
     * Builds the banner pager from the DBHelper cache for mEventID. It applies the same rules as
     * the JSONArray overload: the pager is hidden when the list is empty, each entry gets one
     * image, and timing comes from each entry's module.properties.delay.
     */
    private void setDataBanner() {
        // 배너이미지 정보
        final JSONArray bannerArray = getDBHelper().getEventBannerList(mEventID);
        Log.i("모듈메인프래그먼트 setDataBanner bannerArray", bannerArray.toString() + " mEventID " + mEventID);

        String banner = "";
        try {
            // As in initDataBinding, an empty result makes get throw. The exception is printed and
            // execution continues to the length check below, which hides the pager.
            banner = bannerArray.get(0).toString();  // 해당 이벤트 json 데이터 추출
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject json = JSONUtil.createObject(banner);
        banner = JSONUtil.getString(json, "photo_1");

        // Cancels any pending auto-advance first, so rebuilding the adapter never races a step
        // scheduled against the old pages.
        mBannerHandler.removeCallbacks(mBannerRunnable);
        // Keeps up to ten pages on each side of the current one alive, so swiping through a short
        // banner list does not reload images.
        mBannerPager.setOffscreenPageLimit(10);
        // 배너가 없을 시 배너 아예 안보이게 만들기
        if (bannerArray == null || bannerArray.length() == 0) {
            mBannerPager.setVisibility(View.GONE);

            return;
        }

        mBannerPagerAdapter.clear();
        // The adapter calls this when it needs to rebind an item's image view. The reload path
        // therefore sets the same image and click target as the initial loop below.
        mBannerPagerAdapter.setOnReLoadJsonListener(new ImageViewPagerAdapter.IReLoadJsonListener() {
            @Override
            public void onReLoad(GImageView imageView, JSONObject json) {
                LogUtil.d("배너 리로딩 : " + json.toString());
                setImageView(imageView, JSONUtil.getString(json, "banner", "", false));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String href = JSONUtil.getString(json, "href", "", false);
                        if (!FormatUtil.isNullorEmpty(href)) {
                            if (!(href.startsWith("http://") || href.startsWith("https://"))) {
                                href = "http://" + href;
                            }
                            // Any failure to start the viewer, such as no app handling the URI, is
                            // caught and ignored, so the tap simply does nothing.
                            try {
                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                                startActivity(it);
                            } catch (Exception e) {
                            }
                        }

                    }
                });
            }
        });

        for (int i = 0; i < bannerArray.length(); i++) {
            final JSONObject json1 = JSONUtil.getJSONObject(bannerArray, i);
            GImageView img = new GImageView(getActivity());
            setImageView(img, JSONUtil.getString(json1, "banner", "", false));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String href = JSONUtil.getString(json1, "href", "", false);
                    if (!FormatUtil.isNullorEmpty(href)) {
                        if (!(href.startsWith("http://") || href.startsWith("https://"))) {
                            href = "http://" + href;
                        }
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                            startActivity(i);
                        } catch (Exception e) {
                        }
                    }
                }
            });
            // The adapter keeps the view, its image path and the full banner JSON. The page
            // listener later reads the JSON back through getItemJson to find the delay.
            mBannerPagerAdapter.add(img, JSONUtil.getString(json1, "banner", "", false), json1);
        }

        // 뷰페이져 리스너
        mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                LogUtil.d("time : " + JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(pos), "time", 10000));
                JSONObject json = mBannerPagerAdapter.getItemJson(pos);
                LogUtil.d("json : " + json.toString());

                JSONObject jsonModule = JSONUtil.getJSONObject(json, "module");
                JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule, "properties");

                // Each banner's display time is module.properties.delay in seconds, defaulting to
                // 1. A delay of 5 gives 5000 ms before the next step.
                int time = JSONUtil.getInteger(jsonProperties, "delay", 1) * 1000;

                LogUtil.d("jsonProperties time : " + time);

                mBannerHandler.removeCallbacks(mBannerRunnable);
                mBannerHandler.postDelayed(mBannerRunnable, time);
                LogUtil.d(pos);
            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
                // Cancels the timer while the user drags. Once the page settles at an offset of
                // exactly 0, the step is rescheduled with that page's delay.
                mBannerHandler.removeCallbacks(mBannerRunnable);
                if (posOffset == 0) {
                    LogUtil.d("time : " + JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(pos), "time", 1000));
                    JSONObject json = mBannerPagerAdapter.getItemJson(pos);

                    LogUtil.d("json : " + json.toString());

                    JSONObject jsonModule = JSONUtil.getJSONObject(json, "module");
                    JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule, "properties");

                    int time = JSONUtil.getInteger(jsonProperties, "delay", 1) * 1000;

                    LogUtil.d("jsonProperties time : " + time);
                    mBannerHandler.postDelayed(mBannerRunnable, time);
                }
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });

        mBannerPager.setCurrentItem(0);
        // The first step uses the first banner's time field in milliseconds, defaulting to 10000,
        // rather than its delay property; later steps use delay.
        int time = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(0), "time", 10000);
        mBannerHandler.removeCallbacks(mBannerRunnable);
        mBannerHandler.postDelayed(mBannerRunnable, time);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so the runnable touches the
     * pager on that thread. It is created at field initialization, so the lifecycle null checks
     * find it set.
     */
    private Handler mBannerHandler = new Handler();
    /**
     * Advances the banner by one page and jumps back to page 0 without animation after the last
     * page. With 3 banners on page 2, position becomes 3, which is not below 3, so the pager
     * resets to 0. The runnable does not reschedule itself; the page-change listener does that
     * when the page changes or settles.
     */
    private Runnable mBannerRunnable = new Runnable() {
        public void run() {
            int total = 0;

            int position = mBannerPager.getCurrentItem();

            total = mBannerPagerAdapter.getCount();
            // Before any banner data arrives the adapter is empty, so the step does nothing.
            if (total == 0) {
                return;
            }

            position += 1;
            LogUtil.e(position);

            if (position >= total) {
                mBannerPager.setCurrentItem(0, false);
            } else {
                mBannerPager.setCurrentItem(position, true);
            }
        }
    };

    private Handler mMainImageHandler = new Handler();
    /**
     * Steps the main image pager the same way as the banner runnable, but the wrap back to page 0
     * is animated. The main pager's listener reschedules it every 5000 ms.
     */
    private Runnable mMainImageRunnable = new Runnable() {
        public void run() {
            int total = 0;

            int position = vpMainImagePager.getCurrentItem();

            total = mainImagePagerAdapter.getCount();
            if (total == 0) {
                return;
            }

            position += 1;
            LogUtil.e(position);

            if (position >= total) {
                vpMainImagePager.setCurrentItem(0, true);
            } else {
                vpMainImagePager.setCurrentItem(position, true);
            }
        }
    };

    /**
     * Fills the main image pager with one GImageView per path and starts a fixed 5-second
     * slideshow. A null or empty list hides the pager. It changes views, so call it on the UI
     * thread.
     */
    public void setViewPagerAdapter(Context context, ArrayList<String> mainImageArray) {

        // Cancels any pending step before the adapter is cleared, so a queued run cannot move to a
        // page from the previous list.
        mMainImageHandler.removeCallbacks(mMainImageRunnable);
        vpMainImagePager.setOffscreenPageLimit(10);
        if (mainImageArray == null || mainImageArray.size() == 0) {
            vpMainImagePager.setVisibility(View.GONE);
            return;
        }

        mainImagePagerAdapter.clear();
        // Reload requests from the adapter go through setImageView, the same loader as the initial
        // views, so reloaded pages keep the same callback and tag behaviour.
        mainImagePagerAdapter.setOnReLoadListener(new ImageViewPagerAdapter.IReLoadListener() {
            @Override
            public void onReLoad(final GImageView imageView, final String url) {
                setImageView(imageView, url);
            }
        });

        for (int i = 0; i < mainImageArray.size(); i++) {
            String cur_url = mainImageArray.get(i);
            GImageView img = new GImageView(getActivity());
            setImageView(img, cur_url);
            mainImagePagerAdapter.add(img, cur_url);
        }


        // 뷰페이져 리스너
        vpMainImagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                mMainImageHandler.removeCallbacks(mMainImageRunnable);
                // Each selection restarts the 5-second countdown, so a manual swipe delays the
                // next automatic step by a full interval.
                mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
                LogUtil.d(pos);
            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
                mMainImageHandler.removeCallbacks(mMainImageRunnable);

                // 스크롤이 끝난 위치에서만 다시 예약
                if (posOffset == 0) {
                    mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
                }
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });

        // Starts at the first page and schedules the first automatic step 5000 ms later.
        vpMainImagePager.setCurrentItem(0);
        mMainImageHandler.removeCallbacks(mMainImageRunnable);
        mMainImageHandler.postDelayed(mMainImageRunnable, 5000);
    }

    /**
     * 쓰레드 중단
     */
    private void onPauseImageThread() {
        // Clears the shared flag, interrupts the shared static thread and drops the reference, so
        // onResumeImageThread creates a fresh thread. Interrupting only signals the thread; the
        // thread's code has to check for the interrupt in order to stop.
        imageThreadRunning = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * 쓰레드 시작
     */
    private void onResumeImageThread() {
        // Starts a thread only when none is held, so repeated resumes without a pause in between
        // do not start duplicates.
        imageThreadRunning = true;
        if (thread == null) {
            thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * Loads url into imageView through GImageView with FIT_XY scaling. The previous callback and
     * tag are cleared first, so a view that is bound again does not keep a callback from an
     * earlier url.
     */
    private void setImageView(final GImageView imageView, final String url) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setCallback(null);
        imageView.setTag(null);
        if (!FormatUtil.isNullorEmpty(url)) {
            imageView.setCallback(new GImageView.Callback() {
                @Override
                public void callback(int idx, Object tag, Bitmap bitmap) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        // The tag is set only once a bitmap arrives, so a tag equal to url marks
                        // an image that finished loading.
                        imageView.setTag(url);
                    }
                }
            });
            // ImageUtil.wrapImgUrl builds the request URL from the stored path, and the raw path
            // goes as the second argument.
            imageView.setImageURL(ImageUtil.wrapImgUrl(url, ""), url);
        } else {
            // An empty path shows the bundled banner_quick drawable instead of loading anything.
            imageView.setTag(url);
            imageView.setImageResource(R.drawable.banner_quick);
        }
    }

    /**
     * Requests the event's module list, filters it and builds the module grid three cells per row;
     * on success it chains callApi_getEventBannerList. It is called from init and onResume, so it
     * runs each time the screen is shown again.
     */
    private void callApi_getEventModuleList() {
        Log.i("AtvModuleMainFragemnt callApi_getEventModuleList", "시작" + Integer.toString(mEventID));
        GPClient client = new GPClient(getActivity());
        client.setUri("http://api.event.example" + String.format("/api/v1/event/%s/module", mEventID));
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(2));
        client.addProgress();
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // Only 401 reaches the user, as a toast saying no event is registered. 400 and 500
                // are only logged, and other codes are ignored.
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getActivity(), "등록된 이벤트가  없습니다.");
                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }
            }
        });

        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object data, int code, String message, JSONObject header) {
                // The cast assumes the decoder yields a JSONArray for this endpoint. The list is
                // then filtered and written back into the same field.
                mModuleArray = (JSONArray) data;
                Log.i("AtvModuleMainFragemnt callApi_getEventModuleList", "끝" + Integer.toString(mEventID));

                try {
                    // Clearing first makes repeated calls rebuild the grid instead of stacking
                    // duplicate rows.
                    mBaseModuleBody.removeAllViews();
                } catch (Exception e) {
                    Log.e("mBaseModuleBody remove", e.toString());
                }

                if (mModuleArray != null && mModuleArray.length() >= 1) {
                    // The user level is read once here and gates the finding and speaker filters
                    // below.
                    int user_level = SPUtil.getInstance().getUserLevel(getActivity());
                    JSONArray jsonArray = new JSONArray();
                    ArrayList<JSONObject> jsonobj_list = new ArrayList<JSONObject>();

                    mainapp.boardList.clear();

                    for (int i = 0; i < mModuleArray.length(); i++) {
                        JSONObject json_temp = JSONUtil.getJSONObject(mModuleArray, i);
                        String type = JSONUtil.getString(json_temp, "type");

                        // 유형과 사용자 권한에 따라 표시할 모듈만 새 목록으로 복사
                        if ("basic".equals(type)) {
                            Log.i("basic인 모듈", type);

                            json_temp = JSONUtil.getJSONObject(mModuleArray, i);
                            LogUtil.d("json_temp1: " + json_temp.toString());

                            jsonobj_list.add(json_temp);

                            // boardList의 첫 항목을 6번 위치에 추가
                            if (mainapp.boardList.size() > 0) {
                                JSONObject basic = mainapp.boardList.get(0).getJson();
                                jsonobj_list.add(6, basic);
                            }

                        } else if ("sponsor".equals(type)) {
                            Log.i("sponsor 모듈", type);
                            continue;
                        } else if ("finding".equals(type)) {
                            Log.i("finding 모듈", type);
                            // Finding modules appear only for users whose level is above 0.
                            if (user_level > 0) {
                                jsonobj_list.add(json_temp);
                            }
                        } else if ("speaker".equals(type)) {
                            Log.i("speaker 모듈", type);
                            int r_id = JSONUtil.getInteger(json_temp, "id");

                            // The speaker module with id 2983 is shown only when user_level is 50
                            // or less. Every other speaker module is always shown.
                            if (r_id == 2983) {
                                if (user_level <= 50) {
                                    jsonobj_list.add(json_temp);
                                }
                            } else {
                                jsonobj_list.add(json_temp);
                            }
                        } else if ("board".equals(type)) {

                            json_temp = JSONUtil.getJSONObject(mModuleArray, i);
                            LogUtil.d("json_temp122: " + json_temp.toString());
                            // The board's properties string is parsed here only to log its board
                            // type. The original module object, not the parsed properties, is what
                            // gets added to the list.
                            String boardProperties = JSONUtil.getString(json_temp, "properties", "", false);
                            json_temp = JSONUtil.createObject(boardProperties);  // properties 오브젝트만 json 변환
                            int boardType = JSONUtil.getInteger(json_temp, "type", -1);
                            LogUtil.e("boardType_net: " + boardType);
                            jsonobj_list.add(JSONUtil.getJSONObject(mModuleArray, i));

                        } else {
                            Log.i("basic아닌 모듈", type);
                            jsonobj_list.add(JSONUtil.getJSONObject(mModuleArray, i));
                        }
                    }

                    for (int i = 0; i < jsonobj_list.size(); i++) {
                        // 완전히 새로운 jsonArray 만들어서 붙여넣기
                        jsonArray.put(jsonobj_list.get(i));
                    }

                    mModuleArray = null;
                    // Replacing the field means that a module filtered out above is also invisible
                    // to goModule's searches; for example, a dropped sponsor entry can never be
                    // found there.
                    mModuleArray = jsonArray;
                }

                int WIDTH = mDeviceSize[0];
                // Each row is width / 2.8 tall. A 1080 px wide screen gives 385.7, truncated to
                // 385 px rows.
                int ICON_HEIGHT = (int) (WIDTH / 2.8d);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ICON_HEIGHT);

                // 한 줄에 모듈 3개씩 배치
                for (int i = 0; i < mModuleArray.length(); i += 3) {
                    View viewModule = InflateUtil.inflate(getActivity(), R.layout.row_module_multi, null);

                    LinearLayout baseModule1 = (LinearLayout) viewModule.findViewById(R.id.baseModule1);
                    LinearLayout baseModule2 = (LinearLayout) viewModule.findViewById(R.id.baseModule2);
                    LinearLayout baseModule3 = (LinearLayout) viewModule.findViewById(R.id.baseModule3);
                    LinearLayout baseModule4 = (LinearLayout) viewModule.findViewById(R.id.baseModule4);

                    // The row layout has a fourth cell that is always hidden here, so each row
                    // shows at most three modules.
                    baseModule4.setVisibility(View.GONE);

                    // On the last row, i+1 and i+2 can pass the end of the list. With 7 modules
                    // the rows start at 0, 3 and 6, so the last row asks for indexes 6, 7 and 8.
                    // If a lookup returns null, bindingModule makes that cell invisible, which
                    // keeps the row's spacing.
                    bindingModule(JSONUtil.getJSONObject(mModuleArray, i), baseModule1);
                    bindingModule(JSONUtil.getJSONObject(mModuleArray, i + 1), baseModule2);
                    bindingModule(JSONUtil.getJSONObject(mModuleArray, i + 2), baseModule3);

                    mBaseModuleBody.addView(viewModule, p);
                }

                LogUtil.e("jsonArray : " + mModuleArray.length());

                callApi_getEventBannerList();  // 이건 호출하지 않으면 배너이미지 나타나지 않음...
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    /**
     * Fills one grid cell from a module JSON: the title for the current language, the icon URL,
     * and a click that calls goModule. A null module makes the cell INVISIBLE rather than GONE, so
     * it still takes its share of the row's width.
     */
    private void bindingModule(final JSONObject json, LinearLayout baseModule) {

        if (json == null) {
            baseModule.setVisibility(View.INVISIBLE);
            return;
        }

        String icon = JSONUtil.getString(json, "icon");
        final String name = JSONUtil.getString(json, "name");
        final int id = JSONUtil.getInteger(json, "id");
        final int eventId = JSONUtil.getInteger(json, "event_id");
        final String type = JSONUtil.getString(json, "type");
        final String name_en = JSONUtil.getString(json, "name_en");  // 한글일 경우 영문버전 추출

        GImageView imgIcon = (GImageView) baseModule.findViewById(R.id.imgModule);
        ImageView imgDot = (ImageView) baseModule.findViewById(R.id.ivNew);

        TextView txtTitle = (TextView) baseModule.findViewById(R.id.txtModule);

        if ("schedule".equalsIgnoreCase(type)) {
            // Binding a schedule module records its id in SPUtil, so when there are several, the
            // last schedule module bound wins.
            SPUtil.getInstance().setEventScheduleID(getActivity(), id);
        }

        if (mLanguageType == 1) {
            txtTitle.setText(name);
        } else {
            txtTitle.setText(name_en);
        }


        if (FormatUtil.isNullorEmpty(icon) || icon.contains("http://api.event.example")) {
            Log.i("icon url", "icon url 없음");
        } else {
            if (!icon.contains("http://")) icon = "http://api.event.example" + icon;
            Log.i("icon url", icon);
        }

        Log.i("아이콘 url 추출 결과", FileUtil.getFileName(icon));

        imgIcon.setImageURL(icon);

        if ("finding".equals(type)) {
            // Stores the id of a finding module in the application's shared contact_module_id
            // field; the last finding module bound wins.
            mainapp.contact_module_id = id;
        }

        baseModule.setVisibility(View.VISIBLE);
        baseModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goModule(eventId, id, type, name, json);
            }
        });

        // Per-module keys in the spu.sys store are module_id:<id>-last_id and
        // module_id:<id>-prev_last_id, and both default to 0 when unset. goModule reads and
        // updates the same pair.
        String module_id = "module_id:";
        String last_id = "-last_id";
        String prev_id = "-prev_last_id";

        // 저장된 정보 읽기
        module_id += id;
        String tempLast = SPUtil.getInstance().readString(getActivity(), "spu.sys", module_id + last_id, "0");
        String tempPrev = SPUtil.getInstance().readString(getActivity(), "spu.sys", module_id + prev_id, "0");

        int last_n = Integer.parseInt(tempLast);
        int prev_n = Integer.parseInt(tempPrev);

        // 새 글 표시 점은 항상 숨김
        imgDot.setVisibility(View.GONE);
    }

    /**
     * Opens the screen for one module. It first marks the module's newest item as seen, then
     * dispatches on type. Most branches only build the Intent and get the shared extras at the
     * end. The link, question and basic branches and the code-dialog paths start their own
     * activity and bypass that block.
     */
    private void goModule(final int eventID, final int moduleID, final String type, String name, final JSONObject json) {
        Intent it = null;

        String module_id = "module_id:";
        String last_id = "-last_id";
        String prev_id = "-prev_last_id";

        module_id += moduleID;
        String tempLast = SPUtil.getInstance().readString(getActivity(), "spu.sys", module_id + last_id, "0");
        String tempPrev = SPUtil.getInstance().readString(getActivity(), "spu.sys", module_id + prev_id, "0");

        int last_n = Integer.parseInt(tempLast);
        int prev_n = Integer.parseInt(tempPrev);

        // Marks the module as seen by copying last_id into prev_last_id; stored values 12 and 9
        // make 12 the new prev value. When last is equal to or smaller than prev, the store is
        // left untouched.
        if (last_n > prev_n) {
            SPUtil.getInstance().writeString(getActivity(), "spu.sys", module_id + prev_id, tempLast);
        }

        // The event info screen receives the id of the first map module in the filtered list as
        // EXTRAS_MODULE_ID_MAP. The extra is absent when no map module exists.
        if ("outline".equalsIgnoreCase(type)) {
            it = new Intent(getActivity(), AtvModuleEventInfo.class);

            for (int i = 0; i < mModuleArray.length(); i++) {
                JSONObject object = JSONUtil.getJSONObject(mModuleArray, i);
                String mapType = JSONUtil.getString(object, "type");

                if ("map".equalsIgnoreCase(mapType)) {
                    it.putExtra("EXTRAS_MODULE_ID_MAP", JSONUtil.getInteger(object, "id", -1));
                    break;
                }
            }

        } else if ("schedule".equalsIgnoreCase(type)) {
            // Locking comes from the module's properties string. lock 1 means a code is required,
            // and password holds the expected code.
            String moduleProperties = JSONUtil.getString(json, "properties", "", false);
            JSONObject jsonProperties = JSONUtil.createObject(moduleProperties);
            int lock = JSONUtil.getInteger(jsonProperties, "lock", 0);
            final String modulePW = JSONUtil.getString(jsonProperties, "password", "");

            // lock
            if (lock == 1) {
                // An accepted code is remembered under module_id:<id>pw in spu.sys. While that
                // stored value equals the current password the dialog is skipped; a changed
                // password on the server makes the dialog appear again.
                String module_pw = "module_id:" + moduleID + "pw";
                String module_pw_prev_sch = SPUtil.getInstance().readString(getActivity(), "spu.sys", module_pw, "");
                LogUtil.d("module_pw_prev_sch loaded: " + !module_pw_prev_sch.isEmpty());
                if (module_pw_prev_sch.equals(modulePW)) {
                    it = new Intent(getActivity(), AtvSchedule.class);
                    int user_sched_id = 0;
                    // Ends with the id of the last user_schedule module in the list, or 0 when
                    // there is none. The schedule screen receives it as user_sch_id.
                    for (int i = 0; i < mModuleArray.length(); i++) {
                        JSONObject object = JSONUtil.getJSONObject(mModuleArray, i);
                        String mapType = JSONUtil.getString(object, "type");
                        if ("user_schedule".equals(mapType)) {
                            user_sched_id = JSONUtil.getInteger(object, "id", 0);
                        }
                    }
                    it.putExtra("user_sch_id", user_sched_id);
                } else {
                    final int _moduleID = moduleID;
                    final int _eventID = eventID;
                    final JSONObject _json = json;
                    LayoutInflater dialogInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = dialogInflater.inflate(R.layout.dialog_edittext, (ViewGroup) getActivity().findViewById(R.id.layout_root));

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(v);

                    TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                    final EditText etInput = (EditText) v.findViewById(R.id.etInput);

                    tvTitle.setText(LangUtil.getStringFromRes(getActivity(), R.string.code));

                    // On a correct code, this handler stores the code, builds the intent and
                    // starts it. goModule has already returned with its own intent still null, so
                    // the shared extras block never runs for this path.
                    builder.setPositiveButton(LangUtil.getStringFromRes(getActivity(), R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String input = etInput.getText().toString();
                            if (input.equals(modulePW)) {
                                String module_pw = "module_id:" + _moduleID + "pw";
                                SPUtil.getInstance().writeString(getActivity(), "spu.sys", module_pw, input);
                                Intent it = new Intent(getActivity(), AtvSchedule.class);
                                int user_sched_id = 0;
                                // Each pass builds a fresh AtvSchedule intent either because the
                                // entry is user_schedule or because no id has been found yet, so
                                // the loop always ends with an intent of that class. The put after
                                // the loop sets user_sch_id to the last user_schedule id, or 0.
                                for (int i = 0; i < mModuleArray.length(); i++) {
                                    JSONObject obj = JSONUtil.getJSONObject(mModuleArray, i);
                                    String type = JSONUtil.getString(obj, "type");
                                    if ("user_schedule".equals(type)) {
                                        user_sched_id = JSONUtil.getInteger(obj, "id", 0);
                                        it = new Intent(getActivity(), AtvSchedule.class);
                                        it.putExtra("user_sch_id", user_sched_id);
                                    } else if (user_sched_id == 0) {
                                        it = new Intent(getActivity(), AtvSchedule.class);
                                    }
                                }
                                it.putExtra("user_sch_id", user_sched_id);
                                it.putExtra("EXTRAS_EVENT_ID", _eventID);
                                it.putExtra("EXTRAS_MODULE_ID", _moduleID);
                                it.putExtra("EXTRAS_JSON_STRING", _json.toString());
                                startActivity(it);

                            } else {
                                // A wrong code only shows a toast. The dialog closes and nothing
                                // is stored.
                                Alert.toastLong(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.wrong_code));
                            }
                        }
                    });
                    builder.setNegativeButton(LangUtil.getStringFromRes(getActivity(), R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            } else {
                // Unlocked schedules open directly, with the same user_sch_id lookup as the locked
                // path.
                it = new Intent(getActivity(), AtvSchedule.class);
                int user_sched_id = 0;
                for (int i = 0; i < mModuleArray.length(); i++) {
                    JSONObject object = JSONUtil.getJSONObject(mModuleArray, i);
                    String mapType = JSONUtil.getString(object, "type");
                    if ("user_schedule".equals(mapType)) {
                        user_sched_id = JSONUtil.getInteger(object, "id", 0);
                        it = new Intent(getActivity(), AtvSchedule.class);
                        it.putExtra("user_sch_id", user_sched_id);
                    } else if (user_sched_id == 0) {
                        it = new Intent(getActivity(), AtvSchedule.class);
                    }
                }
                it.putExtra("user_sch_id", user_sched_id);
            }
        }
        else if ("speaker".equalsIgnoreCase(type)) {
            String moduleProperties = JSONUtil.getString(json, "properties", "", false);
            JSONObject jsonProperties = JSONUtil.createObject(moduleProperties);
            int lock = JSONUtil.getInteger(jsonProperties, "lock", 0);
            final String modulePW = JSONUtil.getString(jsonProperties, "password", "");

            // lock
            if (lock == 1) {
                String module_pw = "module_id:" + moduleID + "pw";
                String module_pw_prev_sch = SPUtil.getInstance().readString(getActivity(), "spu.sys", module_pw, "");
                LogUtil.d("module_pw_prev_sch loaded: " + !module_pw_prev_sch.isEmpty());
                // Speaker modules use the same code check as schedules. A matching stored code
                // opens the speaker screen directly with user_sch_id. Otherwise the code dialog
                // starts it with only the event, module and JSON extras.
                if (module_pw_prev_sch.equals(modulePW)) {
                    it = new Intent(getActivity(), AtvSpeaker.class);
                    int user_sched_id = 0;
                    for (int i = 0; i < mModuleArray.length(); i++) {
                        JSONObject object = JSONUtil.getJSONObject(mModuleArray, i);
                        String mapType = JSONUtil.getString(object, "type");
                        if ("user_schedule".equals(mapType)) {
                            user_sched_id = JSONUtil.getInteger(object, "id", 0);
                        }
                    }
                    it.putExtra("user_sch_id", user_sched_id);
                } else {
                    final int _moduleID = moduleID;
                    final int _eventID = eventID;
                    final JSONObject _json = json;
                    LayoutInflater dialogInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = dialogInflater.inflate(R.layout.dialog_edittext, (ViewGroup) getActivity().findViewById(R.id.layout_root));

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(v);

                    TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                    final EditText etInput = (EditText) v.findViewById(R.id.etInput);

                    tvTitle.setText(LangUtil.getStringFromRes(getActivity(), R.string.code));

                    builder.setPositiveButton(LangUtil.getStringFromRes(getActivity(), R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String input = etInput.getText().toString();
                            if (input.equals(modulePW)) {
                                String module_pw = "module_id:" + _moduleID + "pw";
                                SPUtil.getInstance().writeString(getActivity(), "spu.sys", module_pw, input);
                                Intent it = new Intent(getActivity(), AtvSpeaker.class);
                                it.putExtra("EXTRAS_EVENT_ID", _eventID);
                                it.putExtra("EXTRAS_MODULE_ID", _moduleID);
                                it.putExtra("EXTRAS_JSON_STRING", _json.toString());
                                startActivity(it);
                            } else {
                                Alert.toastLong(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.wrong_code));
                            }
                        }
                    });
                    builder.setNegativeButton(LangUtil.getStringFromRes(getActivity(), R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            } else {
                it = new Intent(getActivity(), AtvSpeaker.class);
                // An unlocked speaker module passes TYPE_SPEAKER as EXTRAS_TYPE; neither locked
                // path sets this extra.
                it.putExtra("EXTRAS_TYPE", AtvSpeaker.TYPE_SPEAKER);
            }

        } else if ("exhibitor".equalsIgnoreCase(type)) {
            // Like outline, the booth screen receives the first map module's id when one exists.
            it = new Intent(getActivity(), AtvBooth.class);

            for (int i = 0; i < mModuleArray.length(); i++) {
                JSONObject object = JSONUtil.getJSONObject(mModuleArray, i);
                String mapType = JSONUtil.getString(object, "type");

                if ("map".equalsIgnoreCase(mapType)) {
                    it.putExtra("EXTRAS_MODULE_ID_MAP", JSONUtil.getInteger(object, "id", -1));
                    break;
                }
            }

        } else if ("map".equalsIgnoreCase(type)) {
            it = new Intent(getActivity(), AtvSketchMap.class);
        } else if ("user_schedule".equalsIgnoreCase(type)) {
            it = new Intent(getActivity(), AtvMySchedule.class);
        } else if ("board".equalsIgnoreCase(type)) {
            String moduleProperties = JSONUtil.getString(json, "properties", "", false);
            JSONObject jsonProperties = JSONUtil.createObject(moduleProperties);
            // Board modules branch on properties.type. 0 opens the talk list titled with the
            // module name, 1 opens the photo screen, and any other value only logs the JSON and
            // opens nothing.
            int moduleTalk = JSONUtil.getInteger(jsonProperties, "type", -1);
            if (moduleTalk == 0) {
                it = new Intent(getActivity(), AtvTalkList.class);
                it.putExtra("EXTRAS_TITLE", JSONUtil.getString(json, "name", ""));
            } else if (moduleTalk == 1) {
                it = new Intent(getContext(), AtvPhotoMain.class);
            } else {
                LogUtil.json(json);
            }
        } else if ("finding".equals(type)) {
            // Finding modules use the same stored-code check as schedules and speakers, but target
            // AtvModuleSearchUser.
            String moduleProperties = JSONUtil.getString(json, "properties", "", false);
            JSONObject jsonProperties = JSONUtil.createObject(moduleProperties);
            int lock = JSONUtil.getInteger(jsonProperties, "lock", 0);
            final String modulePW = JSONUtil.getString(jsonProperties, "password", "");

            // lock
            if (lock == 1) {
                String module_pw = "module_id:" + moduleID + "pw";
                String module_pw_prev_sch = SPUtil.getInstance().readString(getActivity(), "spu.sys", module_pw, "");
                LogUtil.d("module_pw_prev_sch loaded: " + !module_pw_prev_sch.isEmpty());
                if (module_pw_prev_sch.equals(modulePW)) {
                    it = new Intent(getActivity(), AtvModuleSearchUser.class);
                    int user_sched_id = 0;
                    for (int i = 0; i < mModuleArray.length(); i++) {
                        JSONObject object = JSONUtil.getJSONObject(mModuleArray, i);
                        String mapType = JSONUtil.getString(object, "type");
                        if ("user_schedule".equals(mapType)) {
                            user_sched_id = JSONUtil.getInteger(object, "id", 0);
                        }
                    }
                    it.putExtra("user_sch_id", user_sched_id);
                } else {
                    final int _moduleID = moduleID;
                    final int _eventID = eventID;
                    final JSONObject _json = json;
                    LayoutInflater dialogInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = dialogInflater.inflate(R.layout.dialog_edittext, (ViewGroup) getActivity().findViewById(R.id.layout_root));

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(v);

                    TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                    final EditText etInput = (EditText) v.findViewById(R.id.etInput);

                    tvTitle.setText(LangUtil.getStringFromRes(getActivity(), R.string.code));

                    builder.setPositiveButton(LangUtil.getStringFromRes(getActivity(), R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String input = etInput.getText().toString();
                            if (input.equals(modulePW)) {
                                String module_pw = "module_id:" + _moduleID + "pw";
                                SPUtil.getInstance().writeString(getActivity(), "spu.sys", module_pw, input);
                                Intent it = new Intent(getActivity(), AtvModuleSearchUser.class);
                                int user_sched_id = 0;
                                for (int i = 0; i < mModuleArray.length(); i++) {
                                    JSONObject obj = JSONUtil.getJSONObject(mModuleArray, i);
                                    String type = JSONUtil.getString(obj, "type");
                                    if ("user_schedule".equals(type)) {
                                        user_sched_id = JSONUtil.getInteger(obj, "id", 0);
                                        it = new Intent(getActivity(), AtvModuleSearchUser.class);
                                        it.putExtra("user_sch_id", user_sched_id);
                                    } else if (user_sched_id == 0) {
                                        it = new Intent(getActivity(), AtvModuleSearchUser.class);
                                    }
                                }
                                it.putExtra("user_sch_id", user_sched_id);
                                it.putExtra("EXTRAS_EVENT_ID", _eventID);
                                it.putExtra("EXTRAS_MODULE_ID", _moduleID);
                                it.putExtra("EXTRAS_JSON_STRING", _json.toString());
                                startActivity(it);
                            } else {
                                Alert.toastLong(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.wrong_code));
                            }
                        }
                    });
                    builder.setNegativeButton(LangUtil.getStringFromRes(getActivity(), R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            } else {
                // This AtvSchedule intent is replaced on the loop's first pass, because the first
                // entry either is user_schedule or reaches the branch for an id that is still 0.
                // Since the list holds at least this finding module, the finding module always
                // opens AtvModuleSearchUser.
                it = new Intent(getActivity(), AtvSchedule.class);
                int user_sched_id = 0;
                for (int i = 0; i < mModuleArray.length(); i++) {
                    JSONObject object = JSONUtil.getJSONObject(mModuleArray, i);
                    String mapType = JSONUtil.getString(object, "type");
                    if ("user_schedule".equals(mapType)) {
                        user_sched_id = JSONUtil.getInteger(object, "id", 0);
                        it = new Intent(getActivity(), AtvModuleSearchUser.class);  //개인일정에 대한 모듈이 있으므로 클래스 교체
                        it.putExtra("user_sch_id", user_sched_id);
                    } else if (user_sched_id == 0) {
                        it = new Intent(getActivity(), AtvModuleSearchUser.class);
                    }
                }
                it.putExtra("user_sch_id", user_sched_id);
            }
        } else if ("notice".equals(type)) {
            it = new Intent(getActivity(), AtvNotice.class);
        } else if ("contact".equals(type)) {
            it = new Intent(getActivity(), AtvModuleOffice.class);
        } else if ("poll".equals(type)) {
            it = new Intent(getActivity(), AtvModuleSurvey.class);
        }
        // 미디어 탭
        else if ("video".equals(type)) {
            it = new Intent(getActivity(), AtvMediaMain.class);
        }
        // 스폰서 탭
        else if ("sponsor".equals(type)) {
            it = new Intent(getActivity(), AtvModuleSponsor.class);
        }
        // 링크 탭
        else if ("link".equals(type)) {
            String moduleProperties = JSONUtil.getString(json, "properties", "", false);
            JSONObject jsonProperties = JSONUtil.createObject(moduleProperties);
            String href = JSONUtil.getString(jsonProperties, "href", "", false);

            // A link ending in pdf or PDF goes straight to an ACTION_VIEW intent for another app
            // to open. Any other non-empty link opens in AtvWebViewCust through the linkaddr
            // extra, and an empty link shows an alert.
            if (href.endsWith("pdf") || href.endsWith("PDF")) {
                it = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                startActivity(it);
            } else {
                if (!FormatUtil.isNullorEmpty(href)) {
                    try {
                        Intent i = new Intent(getContext(), AtvWebViewCust.class);
                        i.putExtra("linkaddr", href);
                        startActivity(i);
                    } catch (Exception e) {
                    }
                } else {
                    new Alert().showAlert(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.alert_no_url));
                }
            }
            // Returns here so the shared extras block below is not applied to a link that has
            // already been handled.
            return;
        }
        // 질문게시판
        else if ("question".equals(type)) {
            // A question module opens no screen directly. When the speaker lookup returns, it
            // opens a chat with the first speaker.
            callApi_getMainSpeakerInfo(moduleID);
            return;
        }
        // 기본모듈
        else if ("basic".equals(type)) {
            it = new Intent(getActivity(), AtvTalkTotalList.class);
            it.putExtra("EXTRAS_EVENT_ID", eventID);
            it.putExtra("EXTRAS_MODULE_ID", moduleID);
            it.putExtra("EXTRAS_JSON_STRING", json.toString());
            startActivity(it);
            return;
        }


        // Reached with a non-null intent only by branches that set one and did not return. The
        // locked branches that show the dialog, board types other than 0 and 1, and unknown types
        // leave the intent null, so nothing starts.
        if (it != null) {
            it.putExtra("EXTRAS_EVENT_ID", eventID);
            it.putExtra("EXTRAS_MODULE_ID", moduleID);
            it.putExtra("EXTRAS_JSON_STRING", json.toString());
            startActivity(it);
        }
    }

    /**
     * Fetches a basic module's details and opens AtvTalkTotalList only when basic_code is photo;
     * any other code does nothing.
     */
    private void callApi_getBasicModuleInfo(int moduleID) {
        GPClient client = new GPClient(getActivity(), 200);
        client.setUri("http://api.event.example" + String.format("/api/v1/basic/%s/getbasic", moduleID));

        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(1));

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // 401 is ignored, 400 and 500 are logged, and only other codes show the generic
                // system alert.
                if (bean.getHttpStatus() == 401) {
                    // 401은 별도 처리 없음
                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.alert_system));
                }
            }
        });

        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // Reads the decoded body from the bean's entity key and assumes it is a
                // JSONObject.
                JSONObject mModuleInfo = (JSONObject) bean.get("entity");
                LogUtil.e("mModuleInfo : " + mModuleInfo.toString());

                String basic_code = JSONUtil.getString(mModuleInfo, "basic_code", "");
                Log.i("리턴리스트 0번째값 getbasic ", basic_code);
                if (basic_code.equals("photo")) {
                    LogUtil.d("getbasic_photo");
                    Intent intent = new Intent(AtvModuleMainFragment.this.getActivity(), AtvTalkTotalList.class);
                    startActivity(intent);
                }
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    private void callApi_getModuleInfo(int moduleID) {
        GPClient client = new GPClient(getActivity());
        client.setUri("http://api.event.example" + String.format("/api/v1/module/%s", moduleID));

        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(1));

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
            }
        });

        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object data, int code, String message, JSONObject header) {
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    /**
     * Posts a message to receiverId within this event, saying the current user has asked for the
     * floor. The sender name comes from the user info stored in SPUtil.
     */
    private void callApi_sendMessage(String receiverId) {
        JSONObject userInfo = SPUtil.getInstance().getUserInfo(getActivity());
        String userName = JSONUtil.getString(userInfo, "name", "");
        Log.i("베이직모듈 수신자 닉네임 nickname", userName);

        // The message text is the user's name followed by a fixed Korean phrase; a missing name
        // gives an empty prefix.
        String contents = userName + "님이 발언권을 신청했습니다.";

        GPClient client = new GPClient(getActivity());
        client.setUri("http://api.event.example/api/v1/message");
        client.addProgress();
        client.addParameter("_method", "POST");
        client.addParameter("event_id", mEventID);
        client.addParameter("receiver_id", receiverId);
        client.addParameter("contents", contents);

        client.setDecoder(new GJSONDecoder(1));

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

                if (bean.getHttpStatus() == 401) {
                    // 401은 별도 처리 없음
                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }

                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {

                    }
                });

                alert.showAlert(
                        getActivity(),
                        LangUtil.getStringFromRes(getActivity(), R.string.req_speak_send_ok));
            }
        });

        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // The response entity is only logged before the confirmation alert is shown.
                JSONObject pushObject = (JSONObject) bean
                        .get("entity");

                Log.i("푸쉬결과", pushObject.toString());
                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {

                    }
                });
                alert.showAlert(
                        getActivity(),
                        LangUtil.getStringFromRes(getActivity(), R.string.req_speak_send_ok));

                return null;
            }
        });
        GExecutor.getInstance().execute(client);

    }


    /**
     * Looks up the speakers of a question module and opens a chat with the first one, passing its
     * JSON and id. An empty list opens nothing.
     */
    private void callApi_getMainSpeakerInfo(int moduleID) {
        GPClient client = new GPClient(getActivity(), 200);

        client.setUri("http://api.event.example" + String.format("/api/v1/question/%s/getspeaker", moduleID));
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(2));

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // 401 shows a missing-member toast, 400 and 500 are logged, and other codes show
                // the generic system alert.
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(AtvModuleMainFragment.this.getActivity(), "회원정보가 없습니다.");
                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(AtvModuleMainFragment.this.getActivity(), LangUtil.getStringFromRes(AtvModuleMainFragment.this.getActivity(), R.string.alert_system));
                }
            }
        });

        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {

                // Kept in the mUserList field, so the list from the most recent lookup stays
                // available to the fragment afterwards.
                mUserList = (JSONArray) bean.get("entity");  //배열 값[]

                LogUtil.e("mUserList : " + mUserList.toString());
                Log.i("유저정보", mUserList.toString());

                if (mUserList.length() > 0) {
                    JSONObject userlistObject = JSONUtil.getJSONObject(mUserList, 0);

                    String chatName = JSONUtil.getString(userlistObject, "name", "");
                    String chatId = JSONUtil.getString(userlistObject, "id", "");
                    Log.i("유저리스트 0번째값 name ", chatName);
                    Log.i("유저리스트 0번째값 id ", chatId);

                    // 토크 액티비티로 이동
                    Intent intent = new Intent(getActivity(), AtvMessageTalk.class);
                    intent.putExtra("EXTRAS_JSON_STRING", userlistObject.toString());
                    intent.putExtra("EXTRAS_TYPE", "module_main");
                    intent.putExtra("user_id", chatId);
                    startActivity(intent);
                }

                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("AtvModuleMainFragment" + mEventID, "onResume");
        onResumeImageThread();
        callApi_getEventModuleList();
        initDataBinding();
    }

    @Override
    public void onPause() {
        // Only the shared thread is stopped here; the slideshow timers keep running until onStop.
        super.onPause();
        Log.i("AtvModuleMainFragment" + mEventID, "onPause");
        onPauseImageThread();
    }

    @Override
    public void onStart() {
        // post runs each runnable as soon as the main thread is free, so on a restart a pager that
        // already has pages moves forward one page right away. With an empty adapter the runnable
        // returns at once. Later steps come from the page listeners.
        super.onStart();
        Log.i("AtvModuleMainFragment" + mEventID, "onStart");
        if (mBannerHandler != null) {
            // 배너
            mBannerHandler.post(mBannerRunnable);
        }
        if (mMainImageHandler != null) {
            // 메인 이미지
            mMainImageHandler.post(mMainImageRunnable);
        }
    }

    @Override
    public void onStop() {
        // Removing the callbacks stops both slideshows while the screen is not visible; onStart
        // restarts them.
        super.onStop();
        Log.i("AtvModuleMainFragment" + mEventID, "onStop");
        if (mBannerHandler != null) {
            mBannerHandler.removeCallbacks(mBannerRunnable);
        }
        if (mMainImageHandler != null) {
            mMainImageHandler.removeCallbacks(mMainImageRunnable);
        }
    }


    /**
     * Fetches the event's banners and is called only after the module list has been handled. A
     * failure hides the banner strip, and a success rebuilds it through setDataBanner(JSONArray).
     */
    private void callApi_getEventBannerList() {
        Log.i("callApi_getEventBannerList event id ", Integer.toString(mEventID));
        GPClient client = new GPClient(getActivity());
        client.setUri("http://api.event.example" + String.format("/api/v1/event/%s/banner", mEventID));

        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(2));
        client.addProgress();

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                mBannerPager.setVisibility(View.GONE);
                return;
            }
        });

        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean bean, Object data, int code, String message, JSONObject header) {
                // As with the module list, the decoder is expected to produce a JSONArray for this
                // endpoint.
                JSONArray bannerArray = (JSONArray) data;
                Log.i("callApi_getEventBannerList bannerArray id ", Integer.toString(mEventID) + "---" + bannerArray.toString());

                setDataBanner(bannerArray);

                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    /**
     * Builds the banner pager from server data. It cancels the pending step and hides the pager
     * for a null or empty array. Otherwise it replaces all pages, attaches click-through links and
     * schedules auto-advance from the first item's time field.
     */
    private void setDataBanner(final JSONArray bannerArray) {
        mBannerHandler.removeCallbacks(mBannerRunnable);
        mBannerPager.setOffscreenPageLimit(10);

        // 배너가 없을 시 배너 아예 안보이게 만들기
        if (bannerArray == null || bannerArray.length() == 0) {
            mBannerPager.setVisibility(View.GONE);

            return;
        }

        mBannerPagerAdapter.clear();
        mBannerPagerAdapter.setOnReLoadJsonListener(new ImageViewPagerAdapter.IReLoadJsonListener() {
            @Override
            public void onReLoad(GImageView imageView, JSONObject json) {
                LogUtil.d("배너 리로딩 : " + json.toString());
                setImageView(imageView, JSONUtil.getString(json, "banner", "", false));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String href = JSONUtil.getString(json, "href", "", false);
                        if (!FormatUtil.isNullorEmpty(href)) {
                            if (!(href.startsWith("http://") || href.startsWith("https://"))) {
                                href = "http://" + href;
                            }
                            try {
                                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                                startActivity(it);
                            } catch (Exception e) {
                            }
                        }

                    }
                });
            }
        });

        // Each banner's JSON is captured in its own final variable, so each click listener opens
        // its own href.
        for (int i = 0; i < bannerArray.length(); i++) {
            final JSONObject json = JSONUtil.getJSONObject(bannerArray, i);
            GImageView img = new GImageView(getActivity());
            setImageView(img, JSONUtil.getString(json, "banner", "", false));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String href = JSONUtil.getString(json, "href", "", false);
                    if (!FormatUtil.isNullorEmpty(href)) {
                        if (!(href.startsWith("http://") || href.startsWith("https://"))) {
                            href = "http://" + href;
                        }
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                            startActivity(i);
                        } catch (Exception e) {
                        }

                    }
                }
            });
            mBannerPagerAdapter.add(img, JSONUtil.getString(json, "banner", "", false), json);
        }

        // 뷰페이져 리스너
        mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                LogUtil.d("time : " + JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(pos), "time", 10000));
                JSONObject json = mBannerPagerAdapter.getItemJson(pos);
                LogUtil.d("json : " + json.toString());

                JSONObject jsonModule = JSONUtil.getJSONObject(json, "module");
                JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule, "properties");

                // delay is in seconds, so a banner with delay 3 stays up for 3000 ms. A banner
                // without module.properties.delay falls back to 1000 ms.
                int time = JSONUtil.getInteger(jsonProperties, "delay", 1) * 1000;

                LogUtil.d("jsonProperties time : " + time);

                mBannerHandler.removeCallbacks(mBannerRunnable);
                mBannerHandler.postDelayed(mBannerRunnable, time);
                LogUtil.d(pos);
            }

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
                // Cancelling on every scroll callback and posting again only at offset 0 leaves at
                // most one step pending once a page settles.
                mBannerHandler.removeCallbacks(mBannerRunnable);
                if (posOffset == 0) {
                    LogUtil.d("time : " + JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(pos), "time", 1000));
                    JSONObject json = mBannerPagerAdapter.getItemJson(pos);

                    LogUtil.d("json : " + json.toString());

                    JSONObject jsonModule = JSONUtil.getJSONObject(json, "module");
                    JSONObject jsonProperties = JSONUtil.getJSONObject(jsonModule, "properties");

                    int time = JSONUtil.getInteger(jsonProperties, "delay", 1) * 1000;

                    LogUtil.d("jsonProperties time : " + time);
                    mBannerHandler.postDelayed(mBannerRunnable, time);
                }
            }

            @Override
            public void onPageScrollStateChanged(int pos) {
            }
        });

        // Selects the first page, then schedules the first step from its time field, or 10000 ms
        // when that field is absent.
        mBannerPager.setCurrentItem(0);
        int time = JSONUtil.getInteger(mBannerPagerAdapter.getItemJson(0), "time", 10000);
        mBannerHandler.removeCallbacks(mBannerRunnable);
        mBannerHandler.postDelayed(mBannerRunnable, time);
    }

    /**
     * Handles clicks routed to the fragment. Only the attendance button id does anything, and it
     * asks for confirmation first.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAttendance) {
            Alert alert = new Alert();
            alert.setOnCloseListener(new Alert.OnCloseListener() {
                @Override
                public void onClose(DialogInterface dialog, int which) {
                    // Only a close with which equal to 1 sends the attendance request; any other
                    // value does nothing.
                    if (which == 1) {
                        callApi_Attendance();
                    }
                }
            });
            alert.showAlert(getActivity(), LangUtil.getStringFromRes(getActivity(), R.string.alert_attendance),
                    true, new String[]{LangUtil.getStringFromRes(getActivity(), R.string.confirm),
                            LangUtil.getStringFromRes(getActivity(), R.string.cancel)});
        }
    }

    /**
     * Sends a GET to the event's attendance endpoint. A failure shows the attendance-failed alert;
     * a success logs the entity and shows the attendance-ok alert. Each alert has a single confirm
     * button.
     */
    private void callApi_Attendance() {
        GPClient client = new GPClient(getActivity(), 200);
        client.setUri("http://api.event.example/api/v1/event/" + mEventID + "/attendance");

        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(1));

        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {

                    }
                });

                alert.showAlert(
                        getActivity(),
                        LangUtil.getStringFromRes(getActivity(), R.string.alert_attendance_fail), true,
                        new String[]{LangUtil.getStringFromRes(getActivity(), R.string.confirm)});
            }
        });

        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                JSONObject jsonObject = (JSONObject) bean.get("entity");

                LogUtil.d("출석체크 결과 : " + jsonObject);

                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int which) {

                    }
                });

                alert.showAlert(
                        getActivity(),
                        LangUtil.getStringFromRes(getActivity(), R.string.alert_attendance_ok), true,
                        new String[]{LangUtil.getStringFromRes(getActivity(), R.string.confirm)});

                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }
}

/*
 * Shows the details of one event. getBundle reads the event id, two module ids and a module JSON
 * string from the launching Intent, and loads the event's stored row from DBHelper into
 * mJsonEvent. init sizes the header image and sends two GET requests. The module request swaps
 * mJsonEvent for the event object the server returns, then initDataBinding fills the views from
 * it; the link request appends one row per link under mBaseLink. Both tap handlers read mJsonEvent
 * when tapped, so after the module response they use the server's event; a failed module request
 * closes the screen, while a failed link request only reports the error.
 */
package com.calledor.ksmcb.atv.module;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.atv.AtvWebViewCust;
import com.calledor.ksmcb.atv.module.map.AtvSketchMap;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.net.http.GResultHandler;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.DBHelper;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.InflateUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;
import com.calledor.ksmcb.view.GImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;

public class AtvModuleEventInfo extends AtvBase {

    private GImageView mImgModule = null;
    private TextView mTxtTitle = null;
    private TextView mTxtDate = null;
    private TextView mTxtPlace = null;
    private LinearLayout mBasePlace = null;
    private LinearLayout mBaseTel = null;
    private LinearLayout mBaseLink = null;
    private TextView mTxtTelNumber = null;
    private TextView mTxtEventContent = null;
    private GImageView ivEventContent = null;

    private int mEventID = 0;
    /**
     * Module id used for the module and link requests; mModuleID_Map is only forwarded to
     * AtvSketchMap.
     */
    private int mModuleID_Info = 0;
    private int mModuleID_Map = 0;

    /**
     * Starts as the first row DBHelper returns for mEventID and is replaced by the server's event
     * once the module request succeeds.
     */
    private JSONObject mJsonEvent = null;
    /**
     * Module JSON passed in the Intent; only its name is read, for the top title.
     */
    private JSONObject mJsonModule = null;
    private DBHelper mDbHelper = null;

    ImageLoader imageLoader;
    DisplayImageOptions options;

    /**
     * Creates the DBHelper on first use and reuses that one instance afterwards.
     */
    private DBHelper getDBHelper() {

        if (this.mDbHelper == null) {
            this.mDbHelper = new DBHelper(this);
        }
        return this.mDbHelper;
    }

    @Override
    protected boolean getBundle() {

        // A missing id extra reads as 0, which the check below rejects, though the DB lookup and
        // log still run first.
        mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
        mModuleID_Info = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
        mModuleID_Map = getIntent().getIntExtra("EXTRAS_MODULE_ID_MAP", 0);
        mJsonModule = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));

        String jsonString = "";
        JSONArray eventInfo = getDBHelper().getEventInfo(mEventID);

        // If the lookup returns an empty array, get(0) throws JSONException, which is caught here,
        // leaving jsonString as "".
        try {
            jsonString = eventInfo.get(0).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mJsonEvent = JSONUtil.createObject(jsonString);

        LogUtil.e("eventinfo " + mJsonEvent.toString());

        // Both ids must be at least 1 (the map module id is not checked); false reports to the
        // caller that the Intent lacks what this screen needs.
        if (mEventID < 1 || mModuleID_Info < 1) {
            return false;
        }

        LogUtil.d("mEventID : " + mEventID);
        LogUtil.d("mModuleID : " + mModuleID_Info);

        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_module_event_info);
    }

    @Override
    protected void findView() {

        mImgModule = (GImageView) findViewById(R.id.imgModule);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mTxtDate = (TextView) findViewById(R.id.txtDate);
        mTxtPlace = (TextView) findViewById(R.id.txtPlace);
        mBasePlace = (LinearLayout) findViewById(R.id.basePlace);
        mBaseTel = (LinearLayout) findViewById(R.id.baseTel);
        // addLinks 메소드를 통해 생성하기 때문에 type 뒤에 추가해줄 view를 찾음
        mBaseLink = (LinearLayout) findViewById(R.id.baseLink);
        mTxtTelNumber = (TextView) findViewById(R.id.txtTelNumber);
        mTxtEventContent = (TextView) findViewById(R.id.txtEventContent);
        ivEventContent = (GImageView) findViewById(R.id.ivEventContent);

        imageLoader = ImageLoader.getInstance();
        // Images are reset before loading, cached in memory and on disc, scaled exactly and
        // decoded as RGB_565, which takes 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    protected void init() {

        getDisplaySize();

        JSONUtil.getString(mJsonEvent, "name");

        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        // 배경이미지 제거
        mBtnTopLeftImg.setBackground(null);

        // Keeps a 480:270 (16:9) ratio: a value of 1080 gives 1080 / 480 * 270 = 607.5, cast to
        // 607; dividing as doubles avoids the integer result 1080 / 480 = 2, which would give 540.
        int imgHeight = (int) (mDeviceSize[0] / 480d * 270d);
        mImgModule.getLayoutParams().height = imgHeight;

        // The views are filled only when this response arrives, through initDataBinding.
        callApi_getModuleInfo();

        // The link rows depend only on mModuleID_Info, not on the module response.
        callApi_viewLink();
    }

    private void initDataBinding() {
        // photo_1 holds a path that is appended to the server host; an empty value shows the
        // bundled placeholder instead.
        String img = JSONUtil.getString(mJsonEvent, "photo_1", "", false);

        if (FormatUtil.isNullorEmpty(img)) {
            mImgModule.setImageResource(R.drawable.img_module_no);
        } else {
            mImgModule.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImgModule.setImageURL("http://event-server.example" + img, img);
        }

        String sDate = JSONUtil.getString(mJsonEvent, "begin_at", "", false);
        String eDate = JSONUtil.getString(mJsonEvent, "end_at", "", false);

        // A "begin_at" shorter than 5 characters (or none) shares no prefix.
        String sSubDate = sDate.length() < 5 ? "" : sDate.substring(0, 5);
        // Every occurrence of the prefix is removed, not just a leading one: "ABCDE-1" and
        // "ABCDE-2" give sSubDate "ABCDE" and eSubDate "-2", so the text reads "ABCDE-1 ~ -2"; an
        // empty sSubDate leaves end_at unchanged.
        String eSubDate = eDate.replace(sSubDate, "");

        mTxtDate.setText(sDate + " ~ " + eSubDate);
        mTxtTitle.setText(JSONUtil.getString(mJsonEvent, "name", ""));
        mTxtPlace.setText(JSONUtil.getString(mJsonEvent, "location", ""));
        mTxtEventContent.setText(JSONUtil.getString(mJsonEvent, "desc", ""));
        mTxtTelNumber.setText(JSONUtil.getString(mJsonEvent, "phone", ""));
        // The top title comes from the module JSON passed in, not from the event.
        mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name", ""));

        // The two-argument getString gives "" for a missing value, like the other reads; both null
        // and empty hide the view.
        String photo4 = JSONUtil.getString(mJsonEvent, "photo_4");

        if (FormatUtil.isNullorEmpty(photo4)) {
            ivEventContent.setVisibility(View.GONE);
        } else {
            ivEventContent.setVisibility(View.VISIBLE);

            String photo4_url = "http://event-server.example" + photo4;

            Log.i("photo4_url", photo4_url);

            // setImaView resizes the view to the downloaded bitmap's proportions once it arrives.
            setImaView(ivEventContent, photo4_url);
        }
    }

    @Override
    protected void configureListener() {
        initTopButtonConfigureListener();

        mBasePlace.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("mJsonEvent", mJsonEvent.toString());

                // Reads mJsonEvent at tap time, so the map screen gets the server's event if the
                // module request has already answered.
                Intent mIntent = new Intent(v.getContext(), AtvSketchMap.class);

                mIntent.putExtra("EXTRAS_EVENT_ID", mEventID);
                mIntent.putExtra("EXTRAS_MODULE_ID", mModuleID_Map);
                mIntent.putExtra("EXTRAS_JSON_STRING", mJsonEvent.toString());

                startActivity(mIntent);
            }
        });

        mBaseTel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                intent.setAction("android.intent.action.DIAL");
                // Every non-digit is stripped, so "12-34 56" is dialed as "123456"; an empty phone
                // value yields just "tel:".
                intent.setData(Uri.parse("tel:" + JSONUtil.getString(mJsonEvent, "phone", "").replaceAll("\\D", "")));
                startActivity(intent);
            }
        });
    }

    /**
     * Adds one container under base and one tappable row per link inside it; a null or empty array
     * adds nothing, and each call adds a new container.
     */
    private void addLinks(ViewGroup base, JSONArray array) {

        if (array != null && array.length() > 0) {

            View added = InflateUtil.inflate(this, R.layout.item_add_base, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            base.addView(added, params);

            // One LayoutParams instance is shared by every row, each row filling the width and
            // wrapping its height.
            LinearLayout.LayoutParams r_params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < array.length(); i++) {

                // A non-object entry comes back as null, and the row then shows the
                // default "" values.
                JSONObject link = JSONUtil.getJSONObject(array, i);

                View r = InflateUtil.inflate(this, R.layout.item_add_link, null);

                ((LinearLayout) added).addView(r, r_params);

                LinearLayout base_row = (LinearLayout) r.findViewById(R.id.baseRow);
                TextView txt_title = (TextView) r.findViewById(R.id.txtHomePageTitle);
                TextView txt_link_addr = (TextView) r.findViewById(R.id.txtHomePage);

                txt_title.setText(JSONUtil.getString(link, "name", ""));
                String link_url = JSONUtil.getString(link, "href", "");
                txt_link_addr.setText(link_url);

                if (!(link_url.startsWith("http://")) && !(link_url.startsWith("https://"))) {
                    link_url = "http://" + link_url;
                }

                // The anonymous listener can capture only a final local, hence this copy of the
                // possibly prefixed URL.
                final String final_link_url = link_url;

                base_row.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            Intent in = new Intent(getContext(), AtvWebViewCust.class);
                            in.putExtra("linkaddr", final_link_url);

                            startActivity(in);
                        } catch (Exception e) {
                        }

                    }
                });
            }
        }
    }

    /**
     * Shows the view and loads url into it, hiding it when url is null or empty; it always acts on
     * ivEventContent.
     */
    private void setImaView(final GImageView iv, String url) {

        if (!FormatUtil.isNullorEmpty(url)) {
            ivEventContent.setVisibility(View.VISIBLE);
            ivEventContent.setCallback(new GImageView.Callback() {
                @Override
                public void callback(int requestCode, Object cbObject, Bitmap result) {

                    if (result != null) {
                        // Height follows the bitmap's aspect ratio across the first entry of
                        // ImageUtil.getDisplaySize: an 800x600 bitmap with 1080 there gives 600 /
                        // 800 * 1080 = 810; a null bitmap leaves the view unchanged.
                        ivEventContent.getLayoutParams().height = (int) ((float) result.getHeight() / result.getWidth() * ImageUtil.getDisplaySize(getContext())[0]);

                        ivEventContent.setImageBitmap(result);
                    }
                }
            });

            ivEventContent.setImageURL(url);

        } else {
            ivEventContent.setVisibility(View.GONE);
        }
    }

    /**
     * module EventInfos 가져오는 api
     */
    private void callApi_getModuleInfo() {

        GPClient client = new GPClient(this);
        // The module id is placed in the path, so id 7 requests /api/v1/module/7.
        client.setUri("http://event-server.example" + String.format("/api/v1/module/%s", mModuleID_Info));
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(1));

        // 오류 및 기타 처리를 위한 핸들러 등록
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {

                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

                // Only 401 and the catch-all branch show a toast; 400 and 500 are just logged.
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }

                // Every failure ends the screen, since it has nothing to show without the module's
                // event.
                finish();
            }
        });

        // body에 대한 핸들러
        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean refBean, Object result, int code, String msg, JSONObject raw) {

                // The body is read as a "module" object holding an "event" object, and that inner
                // event becomes mJsonEvent.
                JSONObject module = (JSONObject) result;

                module = JSONUtil.getJSONObject(module, "module");
                JSONObject event = JSONUtil.getJSONObject(module, "event");

                // 현재 등록되어 있는 event정보를 저장함
                SPUtil.getInstance().setSelectedEventInfo(getContext(), mJsonEvent);

                // event값 바꿈
                mJsonEvent = event;

                // Binding runs after the swap, so the views show the server's event rather than
                // the stored row.
                initDataBinding();
                return null;
            }
        });

        GExecutor.getInstance().execute(client);

    }

    private void callApi_viewLink() {

        GPClient client = new GPClient(this, 200);
        client.setUri("http://event-server.example/api/v1/link");
        client.addParameter("_method", "GET");
        // The module id is sent as a parameter here, not in the path as in the module request.
        client.addParameter("module_id", mModuleID_Info);
        client.addProgress();
        client.setDecoder(new GJSONDecoder(2));

        // 오류 및 기타 처리를 위한 핸들러 등록
        client.addHandler(new GFailedHandler() {

            @Override
            public void failedExecute(GBean bean) {

                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());

                // Same status handling as the module request, but the screen stays open, just
                // without link rows.
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });

        // body에 대한 핸들러
        client.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean refBean, Object result, int code, String msg, JSONObject raw) {

                // The body is cast to a JSONArray holding one object per link row.
                JSONArray jsonArray = (JSONArray) result;
                addLinks(mBaseLink, jsonArray);

                return null;
            }
        });

        GExecutor.getInstance().execute(client);

    }

}

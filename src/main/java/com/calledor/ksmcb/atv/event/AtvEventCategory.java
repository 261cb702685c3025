/*
 * Shows an event category screen with seven category tiles and their participation counts, a
 * keyword search over locally stored events, and registration for a searched event. init downloads
 * the full event list, stores it through DBHelper, and then fills the tiles from the per-category
 * counts in initDataBinding. The failure handler runs the same binding, so in that case the counts
 * come from whatever the database already held. Tapping a tile opens AtvEventList for that
 * category. Search results are drawn by makeView, whose row button leads to callApi_addEvent,
 * which reruns the search and drives a progress dialog through mHandler.
 */
package com.calledor.ksmcb.atv.event;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.common.InterfaceSet;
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
import com.calledor.ksmcb.util.ProgressDialogUtil;
import com.calledor.ksmcb.view.GImageView;
import com.calledor.ksmcb.view.GListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvEventCategory extends AtvBase implements GListView.IMakeView {

    private static final int PROGRESS_SHOW = 1;
    private static final int PROGRESS_STOP = 2;

    private LinearLayout mTab1 = null;
    private ImageView mImgSearch = null;
    private EditText mEdtSearch = null;
    private ImageView mBtnSearch = null;

    private ScrollView mBaseNodata = null;
    private GListView mList = null;

    private DBHelper mDbHelper = null;

    /**
     * Memory cache of loaded icons, keyed like the image requests ("RS" + size + file name). Rows
     * scrolled back into view get their bitmap without a new load.
     */
    private HashMap<String, Bitmap> mImgMap = new HashMap<>();

    /**
     * Holds the seven category tiles in order; a list index is the category id minus one.
     */
    private ArrayList<LinearLayout> mBaseList = null;

    private Dialog mProgressDownLoad = null;
    /**
     * Counts the stop messages received since the progress dialog was last shown.
     */
    private int mProgressHitCount = 0;

    /**
     * Created on the activity's thread, so showing and stopping the dialog run there even when the
     * message is posted from a network callback or with a delay.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == PROGRESS_SHOW) {
                showDownLoad();
            } else if (msg.what == PROGRESS_STOP) {
                stopDownLoad();
            }
        }
    };

    //============================================================================[DBHelper]
    private DBHelper getDBHelper() {
        // Created on first use and then reused for every query and insert on this screen.
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(this);
        }
        return mDbHelper;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_event_category);
    }

    @Override
    protected void findView() {
        // The search bar layout is inflated into the header container, which is why the tab,
        // search icon, field and button can be found further down.
        View v_top = InflateUtil.inflate(getContext(), R.layout.item_search_category, null);
        mBaseTop.addView(v_top);

        //Body
        mList = (GListView) findViewById(R.id.list);
        mBaseNodata = (ScrollView) findViewById(R.id.baseNodata);

        mBaseList = new ArrayList<>();
        // Order matters: base0 to base6 become indexes 0 to 6, which match category ids 1 to 7 in
        // initDataBinding and configureListener.
        mBaseList.add((LinearLayout) findViewById(R.id.base0));
        mBaseList.add((LinearLayout) findViewById(R.id.base1));
        mBaseList.add((LinearLayout) findViewById(R.id.base2));
        mBaseList.add((LinearLayout) findViewById(R.id.base3));
        mBaseList.add((LinearLayout) findViewById(R.id.base4));
        mBaseList.add((LinearLayout) findViewById(R.id.base5));
        mBaseList.add((LinearLayout) findViewById(R.id.base6));

        //Top
        mTab1 = (LinearLayout) findViewById(R.id.tab1);
        mImgSearch = (ImageView) findViewById(R.id.imgSearch);
        mEdtSearch = (EditText) findViewById(R.id.edtSearch);
        mBtnSearch = (ImageView) findViewById(R.id.btnSearch);
    }

    @Override
    protected void init() {
        //해더 //타이틀
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_event_search));
        //해더 //왼쪽버튼
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);

        ((InterfaceSet.IRefresh) findViewById(R.id.txtCategory)).refresh();

        mEdtSearch.setHint(LangUtil.getStringFromRes(getContext(), R.string.hint_event_search));

        // Rows are built from row_event by makeView, and the no-data view stays visible until a
        // search succeeds.
        mList.setViewMaker(R.layout.row_event, this);
        mList.setNoData(mBaseNodata);
        mList.setNoDataVisibility(true);

        // Runs on every init, including onRefresh, so each refresh reloads the full list and
        // rebinds the tiles.
        callApi_eventList_All();
    }

    private void callApi_eventList_All() {
        GPClient gpClient = new GPClient(this);
        gpClient.setUri("http://events-api.example/api/v1/event/all");
        gpClient.addParameter("_method", "GET");

        gpClient.setDecoder(new GJSONDecoder(2));
        gpClient.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean gBean) {
                // On failure the tiles are still bound, using data stored earlier.
                initDataBinding();
            }
        });
        gpClient.addHandler(new GResultHandler() {
            @Override
            public GBean result(GBean gBean, Object entity, int resultCode, String message, JSONObject jsonObject) {
                JSONArray jsonArray = (JSONArray) entity;
                LogUtil.e("jsonArray : " + jsonArray.length());

                // The events are stored before binding, so the group counts include the new list.
                getDBHelper().insertEventList(jsonArray);

                initDataBinding();

                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(gpClient);
    }

    private void initDataBinding() {

        JSONArray jsonArray = getDBHelper().getEventGroupByCount();

        // Every tile is reset to zero first, so a category missing from the counts does not keep a
        // stale number. Tile 6 uses the combined event-count and participation text; the other
        // tiles show participation only.
        for (int i = 0 ; i < mBaseList.size() ; i++) {
            setCount(mBaseList.get(i), 0);
            if (i == 6) {
                String event_count = String.format(LangUtil.getStringFromRes(getContext(), R.string.event_count), FormatUtil.toPriceFormat(0.0));
                String participation = String.format(LangUtil.getStringFromRes(getContext(), R.string.participation), FormatUtil.toPriceFormat(0.0));
                ((TextView) mBaseList.get(i).findViewById(R.id.txtPerson)).setText(event_count + " / " + participation);
            }
        }

        for (int i = 0 ; i < jsonArray.length() ; i++) {
            JSONObject o = JSONUtil.getJSONObject(jsonArray, i);
            int id = JSONUtil.getInteger(o, "category_id", 0);
            int count = JSONUtil.getInteger(o, "counts", 0);
            int personage = JSONUtil.getInteger(o, "num_user", 0);

            // Converts category_id to a tile index, so id 3 goes to index 2. Id 0 or a missing id
            // becomes -1 and is skipped. Id 8 becomes 7, past the last index 6, and is skipped
            // too.
            id = id - 1;
            if (id < 0) {
                continue;
            }
            if (id <= -1 || id >= mBaseList.size()) {
                continue;
            }

            // Category 7 shows both numbers: for example, counts 4 and num_user 25 give the
            // event-count text with 4 and the participation text with 25, joined by " / ". The
            // other categories show only num_user.
            if (id == 6) {
                String event_count = String.format(LangUtil.getStringFromRes(getContext(), R.string.event_count), FormatUtil.toPriceFormat(count));
                String participation = String.format(LangUtil.getStringFromRes(getContext(), R.string.participation), FormatUtil.toPriceFormat(personage));
                ((TextView) mBaseList.get(id).findViewById(R.id.txtPerson)).setText(event_count + " / " + participation);
            } else {
                setCount(mBaseList.get(id), personage);
            }
        }
    }

    private void setCount(LinearLayout linearLayout, int person) {
        ((TextView) linearLayout.findViewById(R.id.txtPerson)).setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.participation), FormatUtil.toPriceFormat(person)));
    }

    @Override
    protected void configureListener() {
        initTopButtonConfigureListener();

        for (int i = 0 ; i < mBaseList.size() ; i ++) {
            // A final copy is made in each iteration, so each listener sends its own id, i + 1.
            // This is the inverse of the index mapping in initDataBinding.
            final int id = i + 1;
            mBaseList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AtvEventCategory.this, AtvEventList.class);
                    intent.putExtra("EXTRAS_ID", id);
                    // Request code 1111 is matched in onActivityResult.
                    startActivityForResult(intent, 1111);
                }
            });
        }

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty keyword only shows a toast, and no query runs.
                if (FormatUtil.isNullorEmpty(mEdtSearch.getText().toString())) {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_search));
                } else {
                    searchEvent();
                }
            }
        });

        // Setting a listener here replaces any earlier one on the same button, so this button only
        // finishes the screen.
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void searchEvent() {

        String keyword = mEdtSearch.getText().toString();
        // Queries the local database only, so results reflect the last stored event list.
        JSONArray jsonArray = getDBHelper().getEventList_All_Search(keyword);
        // When nothing matches, the toast appears and the previous results stay on screen.
        // Otherwise the list is cleared and refilled.
        if (jsonArray == null || jsonArray.length() <= 0) {
            Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data));
        } else {
            mList.removeAll();
            mList.addItems(jsonArray);
            mList.setNoDataVisibility(false);
        }
    }

    @Override
    public View makeView(GListView.GListAdapter adapter, int index, View vRow, ViewGroup vGroup) {
        final JSONObject o = adapter.getItem(index);

        GImageView imgProfile = (GImageView) vRow.findViewById(R.id.imgProfile);
        TextView txtTitle = (TextView) vRow.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) vRow.findViewById(R.id.txtDate);
        TextView txtPlace = (TextView) vRow.findViewById(R.id.txtPlace);
        Button btnDelete = (Button) vRow.findViewById(R.id.btnDelete);
        ImageView imgArrow = (ImageView) vRow.findViewById(R.id.imgArrow);

        final String url = JSONUtil.getString(o, "icon", "", false);
        int isMy = JSONUtil.getInteger(o, "isMy", 0);

        final int id = JSONUtil.getInteger(o, "id", 0);

        txtTitle.setText(JSONUtil.getString(o, "name"));
        txtPlace.setText(JSONUtil.getString(o, "location"));

        String event_start = JSONUtil.getString(o, "begin_at", "", false);
        String event_end = JSONUtil.getString(o, "end_at", "", false);

        // Removes the first five characters of begin_at wherever they occur in end_at, so a shared
        // leading part is not shown twice. For example, begin_at "abcde12" and end_at "abcde34"
        // give "abcde12 ~ 34". If begin_at has fewer than five characters, the empty-string
        // replace leaves end_at unchanged.
        String endDate = event_end.replace(event_start.length() < 5 ? "" : event_start.substring(0, 5), "");

        txtDate.setText(event_start + " ~ " + endDate);

        setImageView_Icon(imgProfile, url, "100", R.drawable.img_list_event_logo_no);

        // isMy 1 hides the button, shows the arrow and makes a tap on the row close this screen.
        // Any other value shows the button and hides the arrow.
        if (isMy == 1) {
            btnDelete.setVisibility(View.GONE);
            imgArrow.setVisibility(View.VISIBLE);
            vRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            btnDelete.setVisibility(View.VISIBLE);
            imgArrow.setVisibility(View.GONE);
        }

        // The listener is set on every row, but the button is visible only when isMy is not 1. In
        // the dialog, only button 1 starts callApi_addEvent for this row's id.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialogInterface, int button) {
                        if (button == 1) {
                            callApi_addEvent(id);
                        }
                    }
                });
                alert.showAlert(
                        getContext(),
                        LangUtil.getStringFromRes(getContext(), R.string.event_download),
                        true,
                        new String[] {
                                LangUtil.getStringFromRes(getContext(), R.string.confirm),
                                LangUtil.getStringFromRes(getContext(), R.string.cancel)
                        }
                );
            }
        });

        return vRow;
    }

    private void setImageView_Icon(final GImageView imageView, final String baseUrl, final String size, final int noImgResID) {
        final String url = baseUrl;
        // The key combines "RS", the requested size and the file name from the URL, so different
        // sizes of one image are cached apart.
        final String fileName = "RS" + size + FileUtil.getFileName(url);

        // Clearing the callback first stops a pending load, started for a recycled row, from
        // writing into this row.
        imageView.setCallback(null);

        if (FormatUtil.isNullorEmpty(url)) {
            imageView.setImageResource(noImgResID);
        } else if (mImgMap.containsKey(fileName)) {
            imageView.setImageBitmap(mImgMap.get(fileName));
        } else {
            imageView.setImageResource(noImgResID);

            imageView.setCallback(new GImageView.Callback() {
                @Override
                public void callback(int status, Object key, Bitmap bitmap) {
                    imageView.setCallback(null);

                    // The key check rejects a result for a different file delivered to the same
                    // view. Only status 1 with a bitmap is shown and cached; anything else falls
                    // back to the placeholder.
                    if (status == 1 && fileName.equals(key) && bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        imageView.setTag(url);
                        mImgMap.put(fileName, bitmap);
                    } else {
                        imageView.setImageResource(noImgResID);
                    }
                }
            });

            // Requests the size-wrapped URL under the same key the callback checks.
            imageView.setImageURLCache(ImageUtil.wrapImgUrl(url, size), fileName);
        }
    }


    //============================================================================[Download] add
    private void callApi_addEvent(final int id) {
        // Each call queues two stop messages: one after 4000 ms and one when the request ends, by
        // failure or success. For example, if the request ends at 1 s the count goes to 1, and the
        // timeout at 4 s raises it to 2. The dialog therefore stays open until both have arrived.
        mHandler.sendEmptyMessage(PROGRESS_SHOW);
        mHandler.sendEmptyMessageDelayed(PROGRESS_STOP, 4000L);

        String url = "http://events-api.example/api/v1/event/" + id + "/register";

        GPClient gpClient = new GPClient(this, 200);
        gpClient.setUri(url);
        gpClient.addParameter("_method", "GET");
        gpClient.addProgress();

        gpClient.setDecoder(new GJSONDecoder(1));
        gpClient.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean gBean) {
                mHandler.sendEmptyMessage(PROGRESS_STOP);
            }
        });
        gpClient.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean gBean) {
                // On success the event is stored as the user's own, and the search is rerun so the
                // list is rebuilt from the database.
                getDBHelper().insertEvent_My(id);
                searchEvent();

                mHandler.sendEmptyMessage(PROGRESS_STOP);
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(gpClient);
    }

    //============================================================================[Download]
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A category list returning RESULT_OK closes this screen too; any other result leaves it
        // open.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    private void showDownLoad() {
        // The count is reset on each show, so stop messages counted for an earlier dialog do not
        // count toward this one.
        mProgressHitCount = 0;
        mProgressDownLoad = ProgressDialogUtil.showCustom(getContext(), mProgressDownLoad);
    }

    // the dialog closes on the second stop: the delayed timeout and the request completion
    private synchronized void stopDownLoad() {
        mProgressHitCount++;
        if (mProgressHitCount >= 2) {
            ProgressDialogUtil.dismiss(mProgressDownLoad);
        }
    }

    @Override
    protected void onRefresh() {
        // A refresh repeats all of init, including the header setup and the download.
        init();
    }
}

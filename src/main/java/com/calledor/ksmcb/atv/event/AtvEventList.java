/*
 * Lists events read from the local database and lets the user register for one. getBundle takes
 * the category, init sets the title and fills the list, and makeView builds each row from its
 * JSON. A tap on a row that is not the user's asks for confirmation. On success, the handler
 * records the event locally and rebuilds the list.
 */
package com.calledor.ksmcb.atv.event;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.DBHelper;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.view.GImageView;
import com.calledor.ksmcb.view.GListView;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Events of a category (EXTRAS_ID 1…7) or the user's events (11). A row of mine returns RESULT_OK; another offers registering.
 */
public class AtvEventList extends AtvBase implements GListView.IMakeView {

    /**
     * Zero, the default when the extra is missing, makes getBundle fail and the screen close.
     */
    private int mCategoryID = 0;

    private GListView mList = null;
    private LinearLayout mBaseNodata = null;
    private TextView mTxtNoData = null;
    private DBHelper mDbHelper = null;

    /**
     * Created on first use, then shared by setData and the success handler.
     */
    private DBHelper getDBHelper() {
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(this);
        }
        return mDbHelper;
    }

    @Override
    protected boolean getBundle() {
        mCategoryID = getIntent().getIntExtra("EXTRAS_ID", 0);
        return mCategoryID > 0;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_list);
    }

    @Override
    protected void findView() {
        mList = (GListView) findViewById(R.id.list);
        mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
        mTxtNoData = (TextView) findViewById(R.id.txtNoData);
    }

    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), mCategoryID == 11 ? R.string.my_event : R.string.title_event_search));
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);
        mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.alert_no_data));

        mList.setViewMaker(R.layout.row_event, this);
        setData();
    }

    @Override
    protected void configureListener() {
        initTopButtonConfigureListener();
    }

    private void setData() {
        mList.removeAll();
        // Rebuilds the list from scratch: id 11 reads the user's events, and any other id reads
        // that category's events.
        mList.addItems(mCategoryID == 11 ? getDBHelper().getEventList_My() : getDBHelper().getEventList_Category(mCategoryID));
        // An empty result hides the list and shows the no-data panel instead.
        boolean isEmpty = mList.getCountAll() == 0;
        mList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        mBaseNodata.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public View makeView(GListView.GListAdapter adapter, int index, View vRow, ViewGroup vGroup) {
        final JSONObject o = adapter.getItem(index);

        GImageView imgProfile = (GImageView) vRow.findViewById(R.id.imgProfile);
        TextView txtTitle = (TextView) vRow.findViewById(R.id.txtTitle);
        TextView txtDate = (TextView) vRow.findViewById(R.id.txtDate);
        TextView txtPlace = (TextView) vRow.findViewById(R.id.txtPlace);
        View btnDelete = vRow.findViewById(R.id.btnDelete);

        final String url = JSONUtil.getString(o, "icon", "", false);
        final boolean isMy = JSONUtil.getInteger(o, "isMy", 0) == 1;
        final int id = JSONUtil.getInteger(o, "id", 0);

        txtTitle.setText(JSONUtil.getString(o, "name"));
        txtPlace.setText(JSONUtil.getString(o, "location"));

        String event_start = JSONUtil.getString(o, "begin_at", "", false);
        String event_end = JSONUtil.getString(o, "end_at", "", false);
        // Removes from the end text every occurrence of the start's first five characters. Start
        // "ABCDE 10" and end "ABCDE 12" read "ABCDE 10 ~  12". A start shorter than five
        // characters leaves the end unchanged.
        txtDate.setText(event_start + " ~ " + event_end.replace(event_start.length() < 5 ? "" : event_start.substring(0, 5), ""));

        // The placeholder is set on every bind, so a recycled row never keeps the previous event's
        // image when this one has no icon.
        imgProfile.setImageResource(R.drawable.img_list_event_logo_no);
        if (!FormatUtil.isNullorEmpty(url)) {
            imgProfile.setImageURL(ImageUtil.wrapImgUrl(url, "100"));
        }

        // Rows for the user's own events show the arrow and hide the register button; all other
        // rows do the reverse.
        btnDelete.setVisibility(isMy ? View.GONE : View.VISIBLE);
        vRow.findViewById(R.id.imgArrow).setVisibility(isMy ? View.VISIBLE : View.GONE);

        // One listener serves both the row and its button. For the user's own event it ends the
        // screen with RESULT_OK. Otherwise it shows a two-button alert, and only a close with
        // button value 1 starts registration.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMy) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                Alert alert = new Alert();
                alert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialogInterface, int button) {
                        if (button == 1) {
                            callApi_addEvent(id);
                        }
                    }
                });
                alert.showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.event_download), true, new String[] {
                        LangUtil.getStringFromRes(getContext(), R.string.confirm), LangUtil.getStringFromRes(getContext(), R.string.cancel) });
            }
        };
        vRow.setOnClickListener(listener);
        btnDelete.setOnClickListener(listener);
        return vRow;
    }

    private void callApi_addEvent(final int id) {
        GPClient gpClient = new GPClient(this, 200);
        gpClient.setUri("http://events-api.example/api/v1/event/" + id + "/register");
        gpClient.addParameter("_method", "GET");
        gpClient.addProgress();
        gpClient.setDecoder(new GJSONDecoder(3));
        gpClient.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "로그인 이후에 이용 바랍니다.");
                } else if (bean.getHttpStatus() != 400 && bean.getHttpStatus() != 500) {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });
        gpClient.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean gBean) {
                // A successful registration is recorded only in the local database, after which
                // setData reloads the list from it.
                getDBHelper().insertEvent_My(id);
                setData();
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(gpClient);
    }
}

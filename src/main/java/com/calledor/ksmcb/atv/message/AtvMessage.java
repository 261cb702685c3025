/*
 * Shows the stored conversations and refreshes them from the server. init starts the message
 * request, and onResume, which runs after onCreate and on every return to this screen, rebuilds
 * the list from the database. When the request succeeds, its entity array is written to the
 * database and the list is rebuilt again. The screen therefore first shows what was stored, then
 * the fetched state, and each row opens the conversation with its partner.
 */
package com.calledor.ksmcb.atv.message;

import android.content.Intent;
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
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.view.GImageView;
import com.calledor.ksmcb.view.GListView;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Conversations kept in the DB, one row per partner with the newest message and the unread count.
 */
public class AtvMessage extends AtvBase implements GListView.IMakeView {

    private GListView mList = null;
    private LinearLayout mBaseNodata = null;
    private TextView mTxtNoData = null;
    /**
     * Created lazily and shared by setData and the request handler.
     */
    private DBHelper mDbHelper = null;

    private DBHelper getDBHelper() {
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(this);
        }
        return mDbHelper;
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
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);
        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_message));
        mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_message));

        // Reuses the booth row layout: its position field shows the unread count and its company
        // field the last message.
        mList.setViewMaker(R.layout.row_booth, this);
        callApi_getMessage();
    }

    @Override
    protected void configureListener() {
        initTopButtonConfigureListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes the list reflect database changes made while another screen was on
        // top.
        setData();
    }

    private void setData() {
        mList.removeAll();
        mList.addItems(getDBHelper().getMessageUserList());
        // An empty list swaps in the no-data panel.
        boolean b = mList.getCountAll() == 0;
        mList.setVisibility(b ? View.GONE : View.VISIBLE);
        mBaseNodata.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View row, ViewGroup parent) {
        JSONObject json = adapter.getItem(position);
        final JSONObject user = JSONUtil.getJSONObject(json, "user");
        // A missing count reads as 0, which hides the badge.
        int unread = JSONUtil.getInteger(json, "unread", 0);

        GImageView imgProfile = (GImageView) row.findViewById(R.id.imgProfile);
        TextView txtPosition = (TextView) row.findViewById(R.id.txtPosition);
        ((TextView) row.findViewById(R.id.txtName)).setText(JSONUtil.getString(user, "name"));
        ((TextView) row.findViewById(R.id.txtCompany)).setText(JSONUtil.getString(json, "contents"));
        txtPosition.setText(String.valueOf(unread));
        txtPosition.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

        String photo = JSONUtil.getString(user, "photo_1", "", false);
        // The placeholder is set on every bind, so a recycled row drops the last partner's photo
        // when this one has none. A stored photo path gets the server host prefixed.
        imgProfile.setImageResource(R.drawable.img_detail_no);
        if (!FormatUtil.isNullorEmpty(photo)) {
            imgProfile.setImageURL("http://app-server.example" + photo);
        }

        // The partner's JSON is passed on as a string, with its id separately. user is final so
        // that the anonymous listener can read it when tapped.
        row.findViewById(R.id.baseRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AtvMessageTalk.class);
                intent.putExtra("EXTRAS_JSON_STRING", user.toString());
                intent.putExtra("user_id", JSONUtil.getString(user, "id"));
                startActivity(intent);
            }
        });
        return row;
    }

    private void callApi_getMessage() {
        GPClient client = new GPClient(this, 200);
        client.setUri("https://api-server.example/api/v1/message");
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(2));
        client.addHandler(new GFailedHandler() {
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
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // The fetched array is inserted first, so setData reads it back together with the
                // stored rows.
                getDBHelper().insertMessageList((JSONArray) bean.get("entity"));
                setData();
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }
}

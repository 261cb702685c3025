/*
 * Shows the conversation with one user and lets the reader send that user a message. getBundle
 * takes the user id, and also the user JSON unless the screen was opened from a push. init then
 * calls setData, which draws the messages already stored in the local database, and then
 * callApi_getMessage. That call stores the server's messages and runs setData again, so the list
 * is always read back from the database rather than from the response. A successful send clears
 * the input box and fetches the messages again. On the push path, mUser is filled from the first
 * stored message.
 */
package com.calledor.ksmcb.atv.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.atv.MainApplication;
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
 * The messages with one user ("user_id"; EXTRAS_JSON_STRING is that user, absent on the push path), and a box to send one.
 */
public class AtvMessageTalk extends AtvBase implements GListView.IMakeView {

    /**
     * Id of the other party in the conversation; it stays 0 until getBundle parses the "user_id"
     * extra.
     */
    private int mUserId = 0;
    /**
     * The other user's JSON, which supplies the title name; it stays null on the push path until
     * setData takes it from a stored message.
     */
    private JSONObject mUser = null;

    private GListView mList = null;
    private EditText mEdtInput = null;
    private Button mBtnSend = null;
    /**
     * Shared by setData and the fetch handler; created on first use by getDBHelper.
     */
    private DBHelper mDbHelper = null;

    /**
     * Creates the helper on first call and returns the same instance after that, so all database
     * work on this screen goes through one object.
     */
    private DBHelper getDBHelper() {
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(this);
        }
        return mDbHelper;
    }

    @Override
    protected boolean getBundle() {
        String userId = getIntent().getStringExtra("user_id");
        // Without a user id there is no conversation to load, so false is returned before anything
        // else is read.
        if (FormatUtil.isNullorEmpty(userId)) {
            return false;
        }
        // Integer.parseInt throws NumberFormatException if the extra is not a decimal integer.
        mUserId = Integer.parseInt(userId);
        // On the push path EXTRAS_JSON_STRING is the event list, not the user.
        if (!"ACTION_NOTIFY".equals(getIntent().getAction())) {
            mUser = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
        }
        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_talk_detail);
    }

    @Override
    protected void findView() {
        mList = (GListView) findViewById(R.id.list);
        mEdtInput = (EditText) findViewById(R.id.edtInput);
        mBtnSend = (Button) findViewById(R.id.btnSend);
    }

    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);
        // On the push path mUser is still null here; setData below replaces the title once a
        // stored message names the user.
        mTxtTopTitle.setText(JSONUtil.getString(mUser, "name"));

        mEdtInput.setHint(LangUtil.getStringFromRes(getContext(), R.string.hint_message));
        mBtnSend.setText(LangUtil.getStringFromRes(getContext(), R.string.finish));
        mList.setViewMaker(R.layout.row_talk_reply, this);

        // Stored messages are drawn first, so the list is not empty while the network request is
        // pending.
        setData();
        callApi_getMessage();
    }

    @Override
    protected void configureListener() {
        initTopButtonConfigureListener();
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box shows the hint text as an alert instead of sending.
                if (FormatUtil.isNullorEmpty(mEdtInput.getText().toString())) {
                    new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.hint_message));
                } else {
                    callApi_sendMessage(mEdtInput.getText().toString());
                }
            }
        });
    }

    /**
     * Reads every stored message with mUserId, marks them read and replaces the list contents; it
     * runs from init and again after each fetch.
     */
    private void setData() {
        JSONArray array = getDBHelper().getMessageList(mUserId);
        // Marks the conversation read as soon as it is shown, so opening the screen counts as
        // reading it.
        getDBHelper().updateMessageRead(mUserId);
        // Only needed when getBundle left mUser empty, and only possible when at least one message
        // exists.
        if (mUser == null && array.length() > 0) {
            JSONObject m = JSONUtil.getJSONObject(array, 0);
            // Picks whichever side of the first message is the other user; for example, with
            // mUserId 42 and sender_id 42 the "sender" object is taken, otherwise the "receiver".
            mUser = JSONUtil.getJSONObject(m, JSONUtil.getInteger(m, "sender_id") == mUserId ? "sender" : "receiver");
            mTxtTopTitle.setText(JSONUtil.getString(mUser, "name"));
        }
        // Clearing first makes repeated setData calls replace the rows rather than append
        // duplicates.
        mList.removeAll();
        mList.addItems(array);
        // Scrolls to the newest row; with 5 messages this selects index 4.
        mList.setSelection(mList.getCountAll() - 1);
    }

    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View row, ViewGroup parent) {
        JSONObject json = adapter.getItem(position);
        JSONObject sender = JSONUtil.getJSONObject(json, "sender");

        GImageView imgProfile = (GImageView) row.findViewById(R.id.imgProfile);
        ((TextView) row.findViewById(R.id.txtName)).setText(JSONUtil.getString(sender, "name"));
        ((TextView) row.findViewById(R.id.txtContent)).setText(JSONUtil.getString(json, "contents"));
        ((TextView) row.findViewById(R.id.txtDate)).setText(FormatUtil.convertTodayDisplyDate(JSONUtil.getString(json, "created_at")));
        // The shared row layout has delete and reply buttons, which this screen does not use.
        row.findViewById(R.id.btnDelete).setVisibility(View.GONE);
        row.findViewById(R.id.btnReply).setVisibility(View.GONE);

        String photo = JSONUtil.getString(sender, "photo_1", "", false);
        // The placeholder is set first, so a row without a photo never keeps an image it showed
        // before.
        imgProfile.setImageResource(R.drawable.img_detail_no);
        if (!FormatUtil.isNullorEmpty(photo)) {
            // The photo value is a path on the image server, so the host is prefixed.
            imgProfile.setImageURL("http://app-server.example" + photo);
        }
        return row;
    }

    /**
     * Failure handler used by both calls: a 401 shows a login toast, 400 and 500 show nothing, and
     * any other status shows the system alert.
     */
    private GFailedHandler failedHandler() {
        return new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "로그인 이후에 이용 바랍니다.");
                } else if (bean.getHttpStatus() != 400 && bean.getHttpStatus() != 500) {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        };
    }

    /**
     * Fetches the messages from the server; the success handler stores them and then redraws from
     * the database through setData.
     */
    private void callApi_getMessage() {
        GPClient client = new GPClient(this, 200);
        client.setUri("https://api-server.example/api/v1/message");
        client.addParameter("_method", "GET");
        client.setDecoder(new GJSONDecoder(2));
        client.addHandler(failedHandler());
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // The entity is cast to a JSONArray, so the decoder must produce an array for this
                // request.
                getDBHelper().insertMessageList((JSONArray) bean.get("entity"));
                setData();
                return null;
            }
        });
        GExecutor.getInstance().execute(client);
    }

    /**
     * Posts contents to mUserId under the application's main event, showing a progress indicator
     * while the request runs.
     */
    private void callApi_sendMessage(String contents) {
        GPClient client = new GPClient(this);
        client.setUri("http://api.event.example/api/v1/message");
        client.addProgress();
        client.addParameter("_method", "POST");
        client.addParameter("event_id", ((MainApplication) getApplication()).getMainEventId());
        client.addParameter("receiver_id", mUserId);
        client.addParameter("contents", contents);
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(failedHandler());
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // After a successful send the box is cleared, and the whole conversation is
                // fetched again rather than the new message being added locally.
                mEdtInput.setText("");
                callApi_getMessage();
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }
}

/*
 * Searches the participants for one module and lists name, institution, position and photo, with
 * each row opening that user's profile. init runs the first search with the still-empty search
 * box, and the search button runs it again with the current text. Each answer replaces the list,
 * and setNodata swaps the list for an empty-result panel when nothing came back.
 */
package com.calledor.ksmcb.atv.module;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.atv.user.AtvUserProfile;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.util.Alert;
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
 * "finding" module: searches the event's participants by name; a row opens the user's profile.
 */
public class AtvModuleSearchUser extends AtvBase implements GListView.IMakeView {

    private int mModuleID = 0;
    /**
     * Module JSON from the intent; it supplies the title.
     */
    private JSONObject mJsonModule = null;

    private GListView mList = null;
    private EditText mEdtSearch = null;
    private Button mBtnSearch = null;
    private LinearLayout mBaseNodata = null;
    private TextView mTxtNoData = null;

    @Override
    protected boolean getBundle() {
        mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
        mJsonModule = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
        // The module id is sent with every search, so 0 (a missing extra) stops the screen.
        return mModuleID > 0;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_list_search);
    }

    @Override
    protected void findView() {
        mList = (GListView) findViewById(R.id.list);
        mEdtSearch = (EditText) findViewById(R.id.edtSearch);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
        mTxtNoData = (TextView) findViewById(R.id.txtNoData);
    }

    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);
        mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name"));

        mEdtSearch.setHint(LangUtil.getStringFromRes(getContext(), R.string.search_input));
        mBtnSearch.setText(LangUtil.getStringFromRes(getContext(), R.string.search));
        // Rows reuse the booth row layout, filled in by makeView.
        mList.setViewMaker(R.layout.row_booth, this);

        // First search with an empty keyword, sent before the user can type anything.
        callApi_getUser();
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callApi_getUser();
            }
        });
    }

    @Override
    public View makeView(GListView.GListAdapter adapter, int position, View row, ViewGroup parent) {
        // Final so that the row's click listener can read this user's id.
        final JSONObject json = adapter.getItem(position);

        GImageView imgProfile = (GImageView) row.findViewById(R.id.imgProfile);
        ((TextView) row.findViewById(R.id.txtName)).setText(JSONUtil.getString(json, "name"));
        ((TextView) row.findViewById(R.id.txtCompany)).setText(JSONUtil.getString(json, "institution"));
        ((TextView) row.findViewById(R.id.txtPosition)).setText(JSONUtil.getString(json, "position"));

        // Uses the thumbnail photo, which is a path on the image server.
        String photo = JSONUtil.getString(json, "photo_1_thumb", "", false);
        // The placeholder is reset before the optional load, so a user without a photo shows it.
        imgProfile.setImageResource(R.drawable.img_detail_no);
        if (!FormatUtil.isNullorEmpty(photo)) {
            imgProfile.setImageURL("http://app-server.example" + photo);
        }

        row.findViewById(R.id.baseRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AtvUserProfile.class);
                // A user without an "id" opens the profile with 0.
                intent.putExtra("EXTRAS_ID", JSONUtil.getInteger(json, "id", 0));
                startActivity(intent);
            }
        });
        return row;
    }

    /**
     * Sends the keyword as it is at the moment of the call, together with the module id, and
     * replaces the list with the returned array.
     */
    private void callApi_getUser() {
        GPClient pc = new GPClient(this, 200);
        pc.setUri("http://api.server.example/api/v1/user");
        pc.addParameter("_method", "GET");
        pc.addParameter("module_id", mModuleID);
        pc.addParameter("keyword", mEdtSearch.getText().toString());
        pc.addProgress();
        pc.setDecoder(new GJSONDecoder(2));
        pc.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                // A 401 shows the no-data message for the module; 400 and 500 show nothing; any
                // other status shows the system alert.
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
                } else if (bean.getHttpStatus() != 400 && bean.getHttpStatus() != 500) {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });
        pc.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                mList.removeAll();
                mList.addItems((JSONArray) bean.get("entity"));
                // The count is taken after adding, so an empty or missing result shows the
                // empty-result panel.
                setNodata(mList.getCountAll() == 0);
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(pc);
    }

    /**
     * When b is true it shows the empty-result panel and hides the list; when false it does the
     * opposite. The message text is set on every call.
     */
    private void setNodata(boolean b) {
        mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_user));
        mList.setVisibility(b ? View.GONE : View.VISIBLE);
        mBaseNodata.setVisibility(b ? View.VISIBLE : View.GONE);
    }
}

/*
 * Fetches one user by EXTRAS_ID and fills the photo, name, institution, position and description
 * views from the response, using the user's name as the bar title. Any failed request closes the
 * screen, after a toast for statuses other than 400 and 500.
 */
package com.calledor.ksmcb.atv.user;

import android.view.View;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.view.GImageView;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * A user's profile (GET /user/{id}) shown in the speaker layout without its sessions and links.
 */
public class AtvUserProfile extends AtvBase {

    private int mUserID = 0;

    private GImageView mImgProfile = null;
    private TextView mTxtName = null;
    private TextView mTxtInstitution = null;
    private TextView mTxtPosition = null;
    private TextView mTxtDesc = null;

    @Override
    protected boolean getBundle() {
        mUserID = getIntent().getIntExtra("EXTRAS_ID", 0);
        // Ids of 0 or below, including a missing extra, make getBundle return false.
        return mUserID > 0;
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
    }

    @Override
    protected void init() {
        // The title view is shown empty here and gets its text only from the response.
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);

        // The request starts after the header is set up, and its handlers fill the views that
        // findView looked up.
        callApi_getUserInfo();
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void callApi_getUserInfo() {
        GPClient client = new GPClient(this, 200);
        // The user id is appended to the path; only the _method parameter is sent.
        client.setUri("http://api-server.example/api/v1/user/" + mUserID);
        client.addParameter("_method", "GET");
        client.addProgress();
        client.setDecoder(new GJSONDecoder(1));
        client.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                // 401 shows a fixed message written inline rather than a string resource; 400 and
                // 500 show nothing; anything else shows the system alert.
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "회원정보가 없습니다.");
                } else if (bean.getHttpStatus() != 400 && bean.getHttpStatus() != 500) {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
                // Every failure, including the silent 400 and 500, finishes the screen.
                finish();
            }
        });
        client.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                // Decoder mode 1 makes entity the user JSONObject itself, with no wrapper.
                JSONObject user = (JSONObject) bean.get("entity");
                // name fills both the bar title and the name line.
                mTxtTopTitle.setText(JSONUtil.getString(user, "name"));
                mTxtName.setText(JSONUtil.getString(user, "name"));
                mTxtInstitution.setText(JSONUtil.getString(user, "institution"));
                mTxtPosition.setText(JSONUtil.getString(user, "position"));
                mTxtDesc.setText(JSONUtil.getString(user, "introduction"));

                // With no photo the image view keeps whatever the layout gives it; no placeholder
                // is set here.
                String photo = JSONUtil.getString(user, "photo_1", "", false);
                if (!FormatUtil.isNullorEmpty(photo)) {
                    mImgProfile.setImageURL("http://app-server.example" + photo);
                }
                return null;
            }
        });
        GExecutor.getInstance().cancelAndExecute(client);
    }
}

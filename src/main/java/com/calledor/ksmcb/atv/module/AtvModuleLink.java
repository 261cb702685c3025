/*
 * Shows a titled screen with two buttons, each opening a fixed booking page through whatever app
 * handles a web link. getBundle accepts the launch only when the Intent carries a non-empty
 * EXTRAS_TITLE, which init then shows as the top title. findView labels the two contact rows with
 * the fixed names held in the fields, and the top-left button closes the screen.
 */
package com.calledor.ksmcb.atv.module;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.view.ResizableImageView;

import org.json.JSONObject;

public class AtvModuleLink extends AtvBase {


    private TextView tvContact1 = null;
    private TextView tvContact2 = null;
    private LinearLayout mBaseScroll = null;
    private Button btnReservation = null;
    private Button btnContact1 = null;
    private Button btnContact2 = null;
    private ImageView ivReservation = null;
    private ResizableImageView ivAccountNumber = null;

    private int mEventID = 0;
    private int mModuleID = 0;

    private JSONObject mJsonEvent = null;
    private JSONObject mJsonModule = null;

    String title = "";
    /**
     * Labels for the two rows; button 1 goes with link_url1 and button 2 with link_url2.
     */
    String contact_name1 = "20년 장기근속";
    String contact_name2 = "30년 장기근속";

    String link_url1 = "http://tour-booking.example/group20#cateSeq_14";
    String link_url2 = "http://tour-booking.example/group30#cateSeq_14";

    @Override
    protected boolean getBundle() {

        // This local title shadows the field, which is set only after the value passes the check.
        String title = getIntent().getStringExtra("EXTRAS_TITLE");

        if (FormatUtil.isNullorEmpty(title)) {
            return false;
        }

        this.title = title;

        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_module_link);
    }

    @Override
    protected void findView() {

        mBaseScroll = (LinearLayout) findViewById(R.id.baseScroll);

        tvContact1 = (TextView) findViewById(R.id.tvContact1);
        tvContact2 = (TextView) findViewById(R.id.tvContact2);

        btnContact1 = (Button) findViewById(R.id.btnContact1);
        btnContact2 = (Button) findViewById(R.id.btnContact2);

        ivAccountNumber = (ResizableImageView) findViewById(R.id.ivAccountNumber);


        tvContact1.setText(contact_name1);
        tvContact2.setText(contact_name2);
    }

    @Override
    protected void init() {

        // Shows the title that getBundle accepted.
        mTxtTopTitle.setText(title);
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);

    }

    @Override
    protected void configureListener() {

        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


        btnContact1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (!(link_url1.startsWith("http://")) && !(link_url1.startsWith("https://"))) {
                        link_url1 = "http://" + link_url1;
                    }

                    try {
                        // ACTION_VIEW hands the URL to a matching app; if none is installed, the
                        // thrown exception is caught and logged here.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_url1)));
                    } catch (Exception e) {
                        Log.e("link_url1 에러", e.toString());
                    }

                } catch (Exception e) {
                    Log.e("call error", e.toString());
                }

            }
        });

        btnContact2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Same handling as the first button, using link_url2.
                    if (!(link_url2.startsWith("http://")) && !(link_url2.startsWith("https://"))) {
                        link_url2 = "http://" + link_url2;
                    }

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link_url2)));
                    } catch (Exception e) {
                        Log.e("link_url2 에러", e.toString());
                    }

                } catch (Exception e) {
                    Log.e("call error", e.toString());
                }

            }
        });

    }
}

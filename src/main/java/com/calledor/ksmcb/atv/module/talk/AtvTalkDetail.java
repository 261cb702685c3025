/*
 * Shows one talk document with its comments and replies, and lets the user comment, reply, delete
 * their own comments, and edit or delete their own document. getBundle takes the document id from
 * a notification intent or from a JSON extra. init draws the header from that JSON when it has it
 * and then loads the document from the server. Each successful load redraws the header and
 * flattens the comment tree into mList. mTalkInfo, mModuleID and mReplayId are shared between the
 * network callbacks and the click handlers. Every write or delete reloads the document through
 * callApi_getDocument, and setResult(RESULT_OK) tells the caller to refresh.
 */
package com.calledor.ksmcb.atv.module.talk;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.atv.AtvShowPhoto;
import com.calledor.ksmcb.atv.user.AtvUserProfile;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.CommonUtil;
import com.calledor.ksmcb.util.FileUtil;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.InflateUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;
import com.calledor.ksmcb.view.GImageView;
import com.calledor.ksmcb.view.GListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvTalkDetail extends AtvBase implements GListView.IMakeView {

    /**
     * Holds the comments and replies as one flat list of JSON rows, with the document header added
     * as a list header above them.
     */
    private GListView mList = null;
    /**
     * mHeader is a plain wrapper given to the list; mHeaderBase is the inflated header_talk layout
     * that setDataHeader and setNodata search for their views.
     */
    private LinearLayout mHeader = null, mHeaderBase = null;
    private View mBaseHeaderContent = null;
    private TextView mTxtReplyNickName = null;
    private EditText mEdtInput = null;
    private Button mBtnSend = null;
    /**
     * Stays 0 until a document load sets it from module_id; it is then sent with each new comment
     * and passed to the editor.
     */
    private int mModuleID = 0;
    /**
     * An empty value makes getBundle return false.
     */
    private String mDocumentID = "";
    /**
     * Defaults to -100 when the stored user info has no id; author ids default to -1, so two
     * missing ids never count as the same user.
     */
    private int mMyUserId = -1;
    /**
     * Starts as the JSON from the intent (null for notification launches) and is replaced by the
     * server entity on every successful load.
     */
    private JSONObject mTalkInfo = null;
    /**
     * Read from EXTRAS_TYPE; a value of 1 hides the reply button on comment rows in makeView.
     */
    private int mType = 0;
    /**
     * mReplayId holds the id of the comment being answered. While it is empty, the next send posts
     * a comment on the document itself.
     */
    private String mReplayId = "", mTitle = "";
    private JSONObject mTitleInfo = null;

    /**
     * Fills the start-up fields from the intent. It returns true only when a non-empty document id
     * was found.
     */
    @Override
    protected boolean getBundle() {
        LogUtil.intent(getIntent());
        mMyUserId = JSONUtil.getInteger(SPUtil.getInstance().getUserInfo(this), "id", -100);
        // A notification launch carries only document_id, so mTalkInfo stays null and the header
        // is drawn only after the first network load.
        if ("ACTION_NOTIFY".equals(getIntent().getAction())) {
            mDocumentID = getIntent().getStringExtra("document_id");
        } else {
            mType = getIntent().getIntExtra("EXTRAS_TYPE", 0);
            // EXTRAS_JSON_STRING holds the document as the caller had it. Its id key becomes the
            // id used for the server request.
            mTalkInfo = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
            mTitleInfo = JSONUtil.createObject(getIntent().getStringExtra(mTitle));
            LogUtil.d("mTalkInfo: " + mTalkInfo);
            mDocumentID = JSONUtil.getString(mTalkInfo, "id", "");
        }

        LogUtil.d("mModuleID : " + mModuleID);
        LogUtil.d("mDocumentID : " + mDocumentID);
        return !FormatUtil.isNullorEmpty(mDocumentID);
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_talk_detail);
    }

    @Override
    protected void findView() {
        mList = (GListView) findViewById(R.id.list);
        // The wrapper is added as a list header before any rows exist, so the document scrolls
        // together with its comments.
        mHeader = new LinearLayout(this);
        mList.addHeaderView(mHeader);

        // The layout is inflated with no parent; the MATCH_PARENT/WRAP_CONTENT params come from
        // the addView call below.
        mHeaderBase = (LinearLayout) InflateUtil.inflate(this, R.layout.header_talk, null);
        mHeader.addView(mHeaderBase, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mBaseHeaderContent = mHeaderBase.findViewById(R.id.baseContent);

        mTxtReplyNickName = (TextView) findViewById(R.id.txtReplyNickName);
        mEdtInput = (EditText) findViewById(R.id.edtInput);
        mBtnSend = (Button) findViewById(R.id.btnSend);
    }

    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);

        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));
        mEdtInput.setHint(LangUtil.getStringFromRes(getContext(), R.string.hint_reply));
        mBtnSend.setText(LangUtil.getStringFromRes(getContext(), R.string.finish));
        // Every row is inflated from row_talk_reply and bound by this activity's makeView.
        mList.setViewMaker(R.layout.row_talk_reply, AtvTalkDetail.this);

        // setDataHeader reads this visibility to decide which delete button an author sees, so it
        // has to be set before setDataHeader runs.
        if (mType == 1) {
            mBaseHeaderContent.setVisibility(View.VISIBLE);
        } else {
            mBaseHeaderContent.setVisibility(View.VISIBLE);
        }

        // With no data yet, the list stays hidden until the success handler of callApi_getDocument
        // makes it visible.
        if ("ACTION_NOTIFY".equals(getIntent().getAction())) {
            mList.setVisibility(View.GONE);
        } else {
            setDataHeader(mTalkInfo);
        }

        // Always fetches a fresh copy, clearing any rows and leaving the scroll position alone.
        callApi_getDocument(true, false);
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty string is rejected. Any other text is posted, and mReplayId
                // decides whether it goes to the document or to a comment.
                if (FormatUtil.isNullorEmpty(mEdtInput.getText().toString())) {
                    new Alert().showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_reply_empty));
                } else {
                    //api 보내고
                    callApi_insertReply(mReplayId, mEdtInput.getText().toString());
                }
            }
        });

        // Tapping the @name tag drops the reply target, so the next send goes to the document
        // instead of the comment.
        mTxtReplyNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTxtReplyNickName.setText("");
                mReplayId = "";
                mTxtReplyNickName.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Draws the document header from json and, for the document's author, wires edit and delete.
     * It runs once from init with the intent JSON and again after every successful load.
     */
    private void setDataHeader(final JSONObject json) {
        // Marks the result OK whenever a document is shown, so the caller sees RESULT_OK even if
        // nothing changed.
        setResult(RESULT_OK);

        JSONObject user = JSONUtil.getJSONObject(json, "user");
        // Only its length is used. That length counts top-level comments, so 3 comments with 2
        // replies each shows a count of 3.
        JSONArray ars = JSONUtil.getJSONArray(json, "comments");

        GImageView imgProfile = (GImageView) mHeaderBase.findViewById(R.id.imgProfile);
        TextView txtName = (TextView) mHeaderBase.findViewById(R.id.txtName);
        ImageButton btnEdit = (ImageButton) mHeaderBase.findViewById(R.id.btnEdit);
        ImageButton btnDelete = (ImageButton) mHeaderBase.findViewById(R.id.btnDelete);
        TextView txtContent = (TextView) mHeaderBase.findViewById(R.id.txtContent);
        TextView txtContent2 = (TextView) mHeaderBase.findViewById(R.id.txtContent2);

        View baseImgContent = mHeaderBase.findViewById(R.id.baseImgContent);
        GImageView imgContent = (GImageView) mHeaderBase.findViewById(R.id.imgContent);
        TextView txtImgCount = (TextView) mHeaderBase.findViewById(R.id.txtImgCount);
        TextView txtReplyCount = (TextView) mHeaderBase.findViewById(R.id.txtReplyCount);
        TextView txtViewCount = (TextView) mHeaderBase.findViewById(R.id.txtViewCount);
        TextView txtDate = (TextView) mHeaderBase.findViewById(R.id.txtDate);
        ImageButton btnDelete2 = (ImageButton) mHeaderBase.findViewById(R.id.btnDelete2);

        // Sets the image height to 9/16 of the first value from ImageUtil.getDisplaySize. For 1080
        // that gives 607.5, which the int cast truncates to 607.
        imgContent.getLayoutParams().height = (int) (ImageUtil.getDisplaySize(AtvTalkDetail.this)[0] * 0.5625);

        // Uses -1 for a missing author id, which never equals mMyUserId's -100 default.
        final int userId = JSONUtil.getInteger(user, "id", -1);

        final String userLevel = JSONUtil.getString(user, "admin_level", "");

        LogUtil.d("user_level: " + userLevel);

        String Contents = JSONUtil.getString(json, "contents", "");

        Contents.replaceAll("album", "");

        if (mType == 1){
            txtContent2.setVisibility(View.GONE);
        } else {
            txtContent2.setVisibility(View.GONE);
        }

        // Only the author gets edit or delete buttons. Which delete button appears depends on
        // whether the header content is visible.
        if (mMyUserId == userId) {
            if (mBaseHeaderContent.getVisibility() == View.VISIBLE) {
                btnEdit.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete2.setVisibility(View.GONE);
            } else {
                btnEdit.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                btnDelete2.setVisibility(View.VISIBLE);
            }

            // The editor receives mTalkInfo as it is at click time, so it gets the latest loaded
            // copy rather than the json this method was given. onActivityResult reloads the
            // document when the editor returns RESULT_OK.
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
                    intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
                    intent.putExtra("EXTRAS_JSON_STRING", mTalkInfo.toString());
                    startActivityForResult(intent, 1004);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Alert mAlert = new Alert();
                    mAlert.setOnCloseListener(new Alert.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int button) {
                            // Only button value 1 from the dialog triggers the delete; any other
                            // close does nothing.
                            if (1 == button) {
                                // On success callApi_deleteDocumentList finishes this screen with
                                // RESULT_OK.
                                callApi_deleteDocumentList(JSONUtil.getString(json, "id", "", false));
                            }
                        }
                    });

                    mAlert.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.write_delete), true, new String[] {
                            LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel) });
                }
            });
            // Same confirm-then-delete flow as btnDelete, for the layout where the header content
            // is hidden.
            btnDelete2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Alert mAlert = new Alert();
                    mAlert.setOnCloseListener(new Alert.OnCloseListener() {
                        @Override
                        public void onClose(DialogInterface dialog, int button) {
                            if (1 == button) {
                                callApi_deleteDocumentList(JSONUtil.getString(json, "id", "", false));
                            }
                        }
                    });

                    mAlert.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.write_delete), true, new String[] {
                            LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel) });
                }
            });

        } else {
            // Non-authors see none of the three buttons. Listeners attached by an earlier call
            // stay attached, but the buttons are hidden.
            btnEdit.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            btnDelete2.setVisibility(View.GONE);
        }

        txtName.setText(JSONUtil.getString(user, "name", ""));

        txtContent.setText(JSONUtil.getString(json, "contents", ""));
        txtContent2.setText(JSONUtil.getString(json, "contents", ""));

        // The reply count and the view count are both formatted through FormatUtil.toPriceFormat
        // before they go into their string resources.
        txtReplyCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.reply_count), FormatUtil.toPriceFormat(ars.length())));
        txtViewCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.view_count), FormatUtil.toPriceFormat(JSONUtil.getInteger(json, "view", 0))));
        txtDate.setText(FormatUtil.convertTodayDisplyDate(JSONUtil.getString(json, "created_at", "", false)));

        // With no profile photo, the callback is cleared first so an earlier pending load cannot
        // replace the placeholder later.
        String moduleJsonimgProfile = JSONUtil.getString(user, "photo_1", "", false);

        if (!FormatUtil.isNullorEmpty(moduleJsonimgProfile)) {
            setImageView(imgProfile, moduleJsonimgProfile);
        } else {
            imgProfile.setCallback(null);
            imgProfile.setImageResource(R.drawable.img_detail_no);
        }

        String moduleJsonImgContent = JSONUtil.getString(json, "photo_1", "", false);

        LogUtil.d("id : " + userId);

        // The image area is shown only when photo_1 is set; photo_2 to photo_5 matter only for the
        // counter below.
        if (!FormatUtil.isNullorEmpty(moduleJsonImgContent)) {
            baseImgContent.setVisibility(View.VISIBLE);
            setImageView(imgContent, moduleJsonImgContent);

            // number of photos beyond the first one
            String photo = "";
            // j starts at -1 so the photo shown in the header is not counted. For example,
            // photo_1, photo_2 and photo_4 set gives j = 2 and the label "+2".
            int j = -1;
            for (int i = 1; i <= 5; i++) {
                photo = JSONUtil.getString(json, "photo_" + i, "", false);
                if (!FormatUtil.isNullorEmpty(photo)) {
                    j++;
                }
            }

            if (j > 0) {
                txtImgCount.setVisibility(View.VISIBLE);
                txtImgCount.setText("+" + j);

            } else {
                txtImgCount.setVisibility(View.GONE);
            }

        } else {
            // Clearing the tag keeps a later setImageView call from treating a previous file as
            // already loaded.
            imgContent.setCallback(null);
            imgContent.setTag(null);
            baseImgContent.setVisibility(View.GONE);

        }

        // Tapping collects the non-empty photo_1 to photo_5 in order and opens AtvShowPhoto with
        // them and the author's admin_level. Nothing opens when all five are empty.
        imgContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<>();
                String photo = "";
                for (int i = 1; i <= 5; i++) {
                    photo = JSONUtil.getString(json, "photo_" + i, "");
                    if (FormatUtil.isNullorEmpty(photo)) {
                        photo = JSONUtil.getString(json, "photo_" + i, "");
                    }
                    if (!FormatUtil.isNullorEmpty(photo)) {
                        list.add(photo);
                    }
                }

                if (list.size() > 0) {
                    Intent intent = new Intent(v.getContext(), AtvShowPhoto.class);
                    intent.putExtra("EXTRAS_DATA", list);
                    intent.putExtra("user_level", userLevel);
                    startActivity(intent);
                }
            }
        });

        // On the first call from init the list is still empty, so the header takes its closed,
        // no-replies look until the load adds rows.
        setNodata(mList.getCountAll() > 0);
    }

    /**
     * Loads url into imageView through the file-name-keyed cache. The tag holds the file name
     * currently shown, so a repeat call for the same file (tag "a.jpg", url ending in a.jpg)
     * changes nothing. The callback is cleared first so a load started for an earlier url cannot
     * land on a reused view.
     */
    private void setImageView(final GImageView imageView, String url) {
        imageView.setCallback(null);
        final String fileName = FileUtil.getFileName(url);

        if (FormatUtil.isNullorEmpty(url)) {
            imageView.setTag(null);
            imageView.setImageResource(R.drawable.img_list_event_no);
        } else if (!fileName.equals((String) imageView.getTag())) {
            imageView.setTag(null);
            imageView.setImageResource(R.drawable.img_list_event_no);
            imageView.setCallback(new GImageView.Callback() {
                @Override
                public void callback(int index, Object key, Bitmap bmp) {
                    // The callback removes itself after one delivery and stores the key as the
                    // tag, which marks this file as loaded.
                    imageView.setCallback(null);
                    if (bmp != null) {
                        imageView.setImageBitmap(bmp);
                        imageView.setTag((String) key);
                    }
                }
            });
            // The url from the JSON is a path, so the server base is prepended. The file name
            // serves as the cache key.
            imageView.setImageURLCache("http://server.example" + url, fileName);
        }
    }

    /**
     * When there are rows, the reply area gets the center background and a bottom shadow so it
     * joins the first row. With none, it gets the footer background that closes the header on its
     * own.
     */
    private void setNodata(boolean hasReplies) {
        View baseReply = mHeaderBase.findViewById(R.id.baseReply);
        View shadowReBot = mHeaderBase.findViewById(R.id.shadowReBot);

        if (hasReplies) {
            shadowReBot.setVisibility(View.VISIBLE);
            baseReply.setBackgroundResource(R.drawable.bg_re_center_gray);
        } else {
            shadowReBot.setVisibility(View.GONE);
            baseReply.setBackgroundResource(R.drawable.bg_re_foot_gray);
        }
    }

    /**
     * Binds one row. base_type 1 rows are comments with a profile photo and reply button;
     * base_type 2 rows are replies shown with a reply marker instead.
     */
    @Override
    public View makeView(GListView.GListAdapter adapter, final int position, View convertView, ViewGroup parent) {
        final JSONObject json = adapter.getItem(position);
        JSONObject user = JSONUtil.getJSONObject(json, "user");

        LinearLayout baseRow = (LinearLayout) convertView.findViewById(R.id.baseRow);
        final GImageView imgProfile = (GImageView) convertView.findViewById(R.id.imgProfile);
        View imgStroke = convertView.findViewById(R.id.imgStroke);
        View imgReply = convertView.findViewById(R.id.imgReply);

        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        ImageButton btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
        TextView txtContent = (TextView) convertView.findViewById(R.id.txtContent);
        TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
        Button btnReply = (Button) convertView.findViewById(R.id.btnReply);
        View emptyBot = convertView.findViewById(R.id.emptyBot);
        View line = convertView.findViewById(R.id.line);

        // Read without a default and captured for the profile screen opened from this row.
        final int userId = JSONUtil.getInteger(user, "id");

        // The last row gets the footer background and bottom gap, and no divider; every other row
        // gets the center background and a divider.
        if (position == mList.getCountAll() - 1) {
            baseRow.setBackgroundResource(R.drawable.bg_re_foot);
            emptyBot.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
        } else {
            baseRow.setBackgroundResource(R.drawable.bg_re_center);
            emptyBot.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
        }
        txtName.setText(JSONUtil.getString(user, "name", ""));

        txtContent.setText(JSONUtil.getString(json, "contents", ""));
        txtDate.setText(FormatUtil.convertTodayDisplyDate(JSONUtil.getString(json, "created_at", "")));

        // Same photo rule as the header: a missing photo shows img_detail_no and clears any
        // pending load.
        String moduleJsonimgProfile = JSONUtil.getString(user, "photo_1", "", false);
        if (!FormatUtil.isNullorEmpty(moduleJsonimgProfile)) {
            setImageView(imgProfile, moduleJsonimgProfile);
        } else {
            imgProfile.setCallback(null);
            imgProfile.setImageResource(R.drawable.img_detail_no);
        }

        // Rows without a base_type are drawn as comments. Replies never get a reply button, so
        // replies can only be one level deep.
        if (JSONUtil.getInteger(json, "base_type", 1) == 1) {
            imgProfile.setVisibility(View.VISIBLE);
            imgStroke.setVisibility(View.VISIBLE);
            imgReply.setVisibility(View.GONE);

            if (mType == 1) {
                btnReply.setVisibility(View.GONE);
            } else {
                btnReply.setVisibility(View.VISIBLE);
            }

        } else {
            imgProfile.setVisibility(View.GONE);
            imgStroke.setVisibility(View.GONE);
            imgReply.setVisibility(View.VISIBLE);
            btnReply.setVisibility(View.GONE);
        }

        // Own rows show delete. The -1 default never matches mMyUserId's -100 default.
        if (mMyUserId == JSONUtil.getInteger(user, "id", -1)) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }

        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AtvUserProfile.class);
                intent.putExtra("EXTRAS_ID", userId);
                startActivity(intent);
            }
        });
        // A positive id becomes the reply target, and the @name tag shows whose comment is being
        // answered. After 300 ms the list scrolls to this row's position.
        btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = JSONUtil.getInteger(json, "id", -1);
                if (id > 0) {
                    mReplayId = String.valueOf(id);
                    mTxtReplyNickName.setText("@" + JSONUtil.getString(JSONUtil.getJSONObject(json, "user"), "name", ""));
                    mTxtReplyNickName.setVisibility(View.VISIBLE);
                    CommonUtil.hideKeyPad(mEdtInput,false);
                    v.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mList.setSelection(position);
                        }
                    }, 300L);
                }
            }
        });

        // Deletion is confirmed in a dialog and runs only for button value 1. Either outcome of
        // callApi_deleteReply reloads the list.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert mAlert = new Alert();
                mAlert.setOnCloseListener(new Alert.OnCloseListener() {
                    @Override
                    public void onClose(DialogInterface dialog, int button) {
                        if (1 == button) {
                            callApi_deleteReply(JSONUtil.getString(json, "id", "", false));
                        }
                    }
                });

                mAlert.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_reply_delete), true, new String[] {
                        LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel) });
            }
        });

        return convertView;
    }

    /*************************************************************************************************************************************************************************************************
     * 연결
     *************************************************************************************************************************************************************************************************/

    private void callApi_getDocument(final boolean isClear, final boolean isLastSelection) {
        // Fetches the document and rebuilds the screen. isClear removes existing rows first.
        // isLastSelection scrolls to the last row 400 ms after the rows are added.
        GPClient http = new GPClient(this, 200);
        http.setUri("http://server.example/api/v1/document/" + mDocumentID);
        http.addParameter("_method", "GET");
        http.addProgress();
        http.setDecoder(new GJSONDecoder(1));
        // Every failure closes this screen. 401 and unlisted codes show a toast, while 400 and 500
        // are only logged.
        http.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                if (bean.getHttpStatus() == 401) {
                    Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                } else {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
                AtvTalkDetail.this.finish();
            }
        });
        // On success the entity replaces mTalkInfo, and its module_id becomes mModuleID, which
        // callApi_insertReply sends.
        http.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {

                if (isClear) {
                    // Each load adds the whole comment tree, so without clearing the rows would
                    // appear twice.
                    mList.removeAll();
                }
                mTalkInfo = (JSONObject) bean.get("entity");
                mModuleID = JSONUtil.getInteger(mTalkInfo, "module_id", 0);

                // Undoes the GONE set in init for notification launches.
                mList.setVisibility(View.VISIBLE);
                setDataHeader(mTalkInfo);

                JSONArray list1 = JSONUtil.getJSONArray(mTalkInfo, "comments");
                JSONArray list2;

                // comments (base_type 1) each followed by their replies (base_type 2)
                for (int i = 0; i < list1.length(); i++) {
                    JSONObject json = JSONUtil.getJSONObject(list1, i);
                    JSONUtil.put(json, "base_type", 1);
                    // Each comment is followed directly by its nested replies. Comments [A with
                    // [a1, a2], B] become the rows A, a1, a2, B. The base_type flags are written
                    // into the objects inside mTalkInfo itself.
                    mList.addItem(json);

                    list2 = JSONUtil.getJSONArray(json, "comments");

                    for (int j = 0; j < list2.length(); j++) {
                        JSONObject json2 = JSONUtil.getJSONObject(list2, j);
                        JSONUtil.put(json2, "base_type", 2);
                        mList.addItem(json2);
                    }
                }
                setNodata(mList.getCountAll() > 0);

                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Scrolls to the last row only when asked and when at least one row
                        // exists.
                        if (isLastSelection && mList.getCountAll() > 0) {
                            mList.setSelection(mList.getCountAll() - 1);
                        }
                    }
                }.sendEmptyMessageDelayed(0, 400L);

                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(http);
    }

    private void callApi_insertReply(String commentid, String contents) {
        // Posts the text as a new comment. With an empty commentid it attaches to the document id
        // from mTalkInfo; otherwise it attaches to that comment.
        GPClient http = new GPClient(this);
        http.setUri("http://server.example/api/v1/comment");
        http.addParameter("_method", "POST");
        http.addParameter("module_id", mModuleID);
        http.addParameter("contents", contents);

        // Also decides the reload: a document comment reloads and scrolls to the last row, and a
        // reply reloads without scrolling.
        final boolean isDocument = FormatUtil.isNullorEmpty(commentid);
        if (FormatUtil.isNullorEmpty(commentid)) {
            http.addParameter("component_type", "document");
            http.addParameter("component_id", JSONUtil.getInteger(mTalkInfo, "id", 0));
        } else {
            http.addParameter("component_type", "comment");
            http.addParameter("component_id", commentid);
        }
        http.addProgress();
        http.setDecoder(new GJSONDecoder(1));
        http.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // HTTP 500 is handled like a success: the input is cleared, the document is
                // reloaded and the reply-ok alert is shown. Every other status keeps the typed
                // text and shows alert_system.
                if (bean.getHttpStatus() == 401) {

                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    resetCommentInputAndRefresh(isDocument);
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }
                // Other failures keep the typed text and say the reply was not sent.
                if (bean.getHttpStatus() != 500) {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });
        http.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                resetCommentInputAndRefresh(isDocument);
                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(http);
    }

    /**
     * Clears the input and the reply target so the next send goes to the document, then reloads
     * and shows alert_reply_ok. Used both on success and on HTTP 500.
     */
    private void resetCommentInputAndRefresh(boolean isDocument) {
        mEdtInput.setText("");
        mReplayId = "";
        mTxtReplyNickName.setText("");
        mTxtReplyNickName.setVisibility(View.GONE);
        callApi_getDocument(true, isDocument);
        new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_reply_ok));
    }

    private void callApi_deleteReply(String id) {
        // Deletes one comment or reply by id. Both failure and success set RESULT_OK and reload
        // the document, but only success shows alert_reply_delete_ok.
        GPClient http = new GPClient(this, 200);
        http.setUri("http://server.example/api/v1/comment/" + id);
        http.addParameter("_method", "DELETE");
        http.addProgress();
        http.setDecoder(new GJSONDecoder(1));
        http.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean : " + bean.toString());
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                if (bean.getHttpStatus() == 401) {

                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }
                setResult(RESULT_OK);
                callApi_getDocument(true, false);
            }
        });
        http.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                setResult(RESULT_OK);
                callApi_getDocument(true, false);
                new Alert().showAlert(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_reply_delete_ok));
                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(http);
    }

    private void callApi_deleteDocumentList(String id) {
        // Deletes the whole document. Success finishes with RESULT_OK so the caller can refresh.
        GPClient http = new GPClient(this, 200);
        http.setUri("http://server.example/api/v1/document/" + id);
        http.addParameter("_method", "DELETE");
        http.addProgress();
        http.setDecoder(new GJSONDecoder(1));
        http.addHandler(new GFailedHandler() {
            @Override
            public void failedExecute(GBean bean) {
                LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
                // A 401 silently reloads the current document. Every other failure shows
                // alert_system and keeps the screen open.
                if (bean.getHttpStatus() == 401) {
                    callApi_getDocument(true, false);
                } else if (bean.getHttpStatus() == 400) {
                    LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
                } else if (bean.getHttpStatus() == 500) {
                    LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
                }
                if (bean.getHttpStatus() != 401) {
                    Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
                }
            }
        });
        http.addHandler(new IHttpHandler() {
            @Override
            public GBean handle(GBean bean) {
                setResult(RESULT_OK);
                AtvTalkDetail.this.finish();
                return null;
            }
        });

        GExecutor.getInstance().cancelAndExecute(http);
    }

    /*************************************************************************************************************************************************************************************************
     * 화면전환
     *************************************************************************************************************************************************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any child screen returning RESULT_OK, such as the editor opened with request 1004,
        // passes RESULT_OK on and triggers a reload scrolled to the last row. The request code is
        // not checked.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            callApi_getDocument(true, true);
        }
    }

}

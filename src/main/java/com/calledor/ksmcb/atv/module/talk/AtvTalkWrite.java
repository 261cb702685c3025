/*
 * Screen for writing a new post or editing an existing one: it collects body text capped at 2,000
 * bytes, up to five photos and the user's display name, then sends them to the document API.
 * Intent extras read in getBundle decide edit mode (a JSON document is present), the photo limit,
 * and the module and component the post belongs to; findView and init build the form from them,
 * and init also loads the user's profile to prefill the name. Each photo slot is a GImageView
 * whose tag holds the image's file path, and an empty tag marks a free slot; validation,
 * compaction and upload all read those tags. Tapping a slot opens a chooser that goes through the
 * camera or gallery and then the crop screen, and onActivityResult writes the cropped path into
 * the chosen slot or the first free one. Submitting posts or updates the document, pushes the
 * typed name to the user record, and closes the screen.
 */
package com.calledor.ksmcb.atv.module.talk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.cropcamera.CropImage;
import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.atv.InternalStorageContentProvider;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.net.http.GResultHandler;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.FileUtil;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;
import com.calledor.ksmcb.view.GImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvTalkWrite extends AtvBase 
{
	/**
	 * Label showing the running byte count of the body text, in the form "(n/2,000 bytes)".
	 */
	private TextView mTxtTitleCounts = null; 
	
	private EditText mEdtContent = null;
	
	/**
	 * Photo slots in display order. A non-empty String tag means the slot holds a photo at that
	 * path, and a null or empty tag means it is free. Upload numbering and the submit check depend
	 * on this rule.
	 */
	private GImageView[] mImgPhoto = null;
	
	private Button mBtnWrite = null;
	
	// 프로필 이미지 등록용 변수
	public static final int REQUEST_CODE_GALLERY = 0x1; 
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2; 
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3; 

    public static final String TEMP_PHOTO_FILE_NAME = "profile_temp_photo.jpg";
    /**
     * File that receives the camera photo or the copied gallery image before cropping. takePicture
     * and the gallery branch replace it with a randomly named file, so the name set in init is
     * only the starting value.
     */
    private File mFileTemp; 
    
	/**
	 * Slot that the next cropped image should replace. -1 means "put it in the first free slot".
	 * It is set in the slot chooser before the camera or gallery starts.
	 */
	private int mSelectIvIdx = -1;
	
	/** 전송 인자용 변수 **/
	private String mComponentType = ""; // 게시판 업무 구분
	/**
	 * Sent as component_id only when greater than zero; otherwise an empty string is sent.
	 */
	private int 	mComponentId = 0;	// 업무 코드
	
	/**
	 * Document being edited, or null when writing a new one. It selects the titles, the prefilled
	 * text and photos, and update versus insert.
	 */
	private JSONObject mTalkInfo = null;
	private JSONObject mUserInfo = null;
	
	private int mModuleID = 0;
	/**
	 * Photo limit from the intent, 5 by default. A value of 1 switches the screen to a
	 * single-image mode with no text box.
	 */
	private int mImgMaxCount = 5;
	/**
	 * Last body text that fit within 2,000 bytes. The text watcher restores it when an edit goes
	 * over the limit.
	 */
	private String mTempStr = "";
	
	private TextView mTxtImage = null;
	private TextView edtName = null;
	private LinearLayout mRowImage = null;
	private TextView mTxtEnterName = null;
	private int mUserNumber = 0;
	
	@Override
	protected boolean getBundle() 
	{
		// Every extra has a fallback except the component type, which is read as a plain string
		// extra.
		this.mModuleID = this.getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		this.mUserNumber = this.getIntent().getIntExtra("EXTRAS_ID", 0);
		this.mComponentId = this.getIntent().getIntExtra("EXTRAS_COMPONENT_ID", 0);
		this.mComponentType = this.getIntent().getStringExtra("EXTRAS_COMPONENT_TYPE");
		this.mImgMaxCount = this.getIntent().getIntExtra("EXTRAS_IMG_COUNT", 5);
		this.mTalkInfo = JSONUtil.createObject(this.getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		
		LogUtil.d("mModuleID : " + mModuleID);
		
		// Returns false when no positive module id was passed.
		return this.mModuleID > 0;
	}
	
	@Override
	protected void setView() 
	{
		this.setView(R.layout.atv_talk_write);
	}
	
	@Override
	protected void findView() 
	{
		this.mTxtTitleCounts = (TextView)this.findViewById(R.id.txtTitleCounts);
		this.mEdtContent = (EditText)this.findViewById(R.id.edtContent);
		this.mTxtImage = (TextView)this.findViewById(R.id.txtImage);
		this.mRowImage = (LinearLayout)this.findViewById(R.id.row_image);
		this.mTxtEnterName = (TextView)this.findViewById(R.id.txtEnterName);
		this.edtName = (TextView)this.findViewById(R.id.edtName);
		
		// Always finds all five slots first, because the single-image branch below needs the other
		// slots' containers to exist so it can hide them. This step reads mImgMaxCount, so
		// getBundle must already have run.
		this.mImgPhoto = new GImageView[5];
		this.mImgPhoto[0] = (GImageView)this.findViewById(R.id.imgPhoto1);
		this.mImgPhoto[1] = (GImageView)this.findViewById(R.id.imgPhoto2);
		this.mImgPhoto[2] = (GImageView)this.findViewById(R.id.imgPhoto3);
		this.mImgPhoto[3] = (GImageView)this.findViewById(R.id.imgPhoto4);
		this.mImgPhoto[4] = (GImageView)this.findViewById(R.id.imgPhoto5);
		
		// 이미지 업로드가 1개인 경우 썸네일과 사진 업로드 항목 숨김
		if(mImgMaxCount == 1)
		{
			// Single-image mode keeps only the first slot in the array, so every loop over
			// mImgPhoto sees one slot. The other containers become INVISIBLE, which keeps their
			// layout space, while the text area is GONE.
			this.mImgPhoto = new GImageView[1];
			this.mImgPhoto[0] = (GImageView)this.findViewById(R.id.imgPhoto1);
			
			((RelativeLayout)this.findViewById(R.id.basePhoto2)).setVisibility(View.INVISIBLE);
			((RelativeLayout)this.findViewById(R.id.basePhoto3)).setVisibility(View.INVISIBLE);
			((RelativeLayout)this.findViewById(R.id.basePhoto4)).setVisibility(View.INVISIBLE);
			((RelativeLayout)this.findViewById(R.id.basePhoto5)).setVisibility(View.INVISIBLE);
			
			((LinearLayout)this.findViewById(R.id.baseContents)).setVisibility(View.GONE);
		}

		this.mBtnWrite = (Button)this.findViewById(R.id.btnWrite);
	}
	
	@Override
	protected void init()
	{
		this.mTxtTopTitle.setVisibility(View.VISIBLE);
		this.mBtnTopLeftImg.setVisibility(View.VISIBLE);
		this.mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		
		// For this one module id the image label and row are hidden entirely.
		if(mModuleID == 39975)
		{ mTxtImage.setVisibility(View.GONE); mRowImage.setVisibility(View.GONE); }
		
		this.mTxtImage.setText(LangUtil.getStringFromRes(this.getContext(),R.string.img));
		
		this.mBtnTopLeftImg.setBackground(null);
		
		LogUtil.d("qahidd: " + JSONUtil.getInteger(this.mTalkInfo, "is_hidden"));
		
		// Edit mode shows the edit title and button text; new posts get the write title and finish
		// text.
		if(this.mTalkInfo != null)
		{
			this.mTxtTopTitle.setText
			(
				LangUtil.getStringFromRes
				(
					this.getContext(),
					R.string.title_edit_document
				)
			);
			
			this.mBtnWrite.setText
			(
				LangUtil.getStringFromRes
				(
					this.getContext(),
					R.string.edit_ok
				)
			);
		}
		else
		{
			this.mTxtTopTitle.setText
			(
				LangUtil.getStringFromRes
				(
					this.getContext(),
					R.string.title_write_document
				)
			);
			
			this.mBtnWrite.setText
			(
				LangUtil.getStringFromRes
				(
					this.getContext(),
					R.string.wrtie_finish
				)
			);
		}
		
		this.mEdtContent.setHint(LangUtil.getStringFromRes(this.getContext(),R.string.hint_message));
		// In edit mode this prefills the body from the document's "contents" field, with an empty
		// default.
		this.mEdtContent.setText(JSONUtil.getString(this.mTalkInfo, "contents", ""));
		
		// Builds the same "(n/2,000 bytes)" label that the text watcher keeps up to date, so a
		// prefilled document shows its size right away.
		this.mTxtTitleCounts.setText
		(
			LangUtil.getStringFromRes
			(
				this.getContext(),
				R.string.write2
			) + "(" + FormatUtil.getByteLength(mEdtContent.getText().toString(), "UTF-8") + "/2,000 bytes)"
		);
		
		// Loads the existing server photos, which needs the slot views from findView.
		this.setImageView();
		
		this.mBtnWrite.setEnabled(true);
		
		if( mImgMaxCount == 1 ){
			this.mBtnWrite.setEnabled(true);
		}else{
			this.mBtnWrite.setEnabled(true);
		}

		// 프로필 이미지 등록용 처리
		String state = Environment.getExternalStorageState(); 
        // The first temp file goes to external storage when it is mounted and to app-private
        // storage otherwise.
        if (Environment.MEDIA_MOUNTED.equals(state)) 
        { 
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME); 
        } 
        else 
        { 
            mFileTemp = new File(this.getFilesDir(), TEMP_PHOTO_FILE_NAME); 
        } 
        // Fetches the profile so the name field is filled before the user submits.
        callApi_getUserInfo();
	}
	
	private void setImageView()
	{
		// Server photos are packed into consecutive slots. For example, if photo_1 and photo_3
		// exist but photo_2 is empty, they fill slots 0 and 1.
		int index = 0;
		
		// Checks the keys photo_1 through photo_N, where N is mImgMaxCount.
		for(int i=1; i<=this.mImgMaxCount; i++)
		{
			String url = JSONUtil.getString(this.mTalkInfo, "photo_" + i, "");
			
			if(!FormatUtil.isNullorEmpty(url))
			{
				this.setImageViewServer(this.mImgPhoto[index], url);
				index++;
			}
		}
	}
	
	@Override
	protected void configureListener() 
	{
		// 이전 버튼 터치 이벤트
		this.mBtnTopLeftImg.setOnClickListener
		(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					AtvTalkWrite.this.finish();
				}
			}
		);
		
		// 사진 등록 버튼 터치 이벤트
		for(int i =0; i<this.mImgPhoto.length; i++)
		{
			// Copies the loop index into a final local so the anonymous listeners can read it.
			final int idx = i;
			
			this.mImgPhoto[i].setOnClickListener
			(
				new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Alert alert = new Alert();
						alert.setOnCloseListener
						(
							new Alert.OnCloseListener() 
							{
								@Override
								public void onClose(DialogInterface dialog, int result) 
								{
									switch(result)
									{
										// Result 1 is the camera and 2 is the gallery. Tapping a
										// filled slot marks it for replacement; tapping an empty
										// slot sets -1, so the crop result fills the first free
										// slot. For example, with slot 0 filled, tapping slot 3
										// puts the new photo in slot 1.
										case 1:
											if(FormatUtil.isNullorEmpty((String)mImgPhoto[idx].getTag()))
												mSelectIvIdx = -1;
											else
												mSelectIvIdx = idx;
											
											AtvTalkWrite.this.takePicture();
											
											break;
										case 2:
											if(FormatUtil.isNullorEmpty((String)mImgPhoto[idx].getTag()))
												mSelectIvIdx = -1;
											else
												mSelectIvIdx = idx;
											
											AtvTalkWrite.this.openGallery();
											
											break;
										case 3:
											// Result 3 clears this slot, then compacts the
											// remaining photos so the free slots stay at the end.
											mSelectIvIdx = -1;
											
											AtvTalkWrite.this.setImageViewEmpty(mImgPhoto[idx]);
											AtvTalkWrite.this.refreshImageView();
											
											break;
									}
								}
							}
						);
						
						// The boolean tells the chooser whether the slot already holds a photo.
						alert.showSeletPhoto
						(
							AtvTalkWrite.this.getContext(), 
							!FormatUtil.isNullorEmpty((String)mImgPhoto[idx].getTag())
						);
					}
				}
			);
		}
		
		// 글작성 입력창 문자열 입력 이벤트
		this.mEdtContent.addTextChangedListener
		(
			new TextWatcher() 
			{
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count){}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after){}
				
				@Override
				public void afterTextChanged(Editable s) 
				{
					// Every change re-measures the whole text with getByteLength for UTF-8 and
					// updates the counter.
					int byteLen = FormatUtil.getByteLength(s.toString(), "UTF-8");
					
					AtvTalkWrite.this.mTxtTitleCounts.setText
					(
						LangUtil.getStringFromRes
						(
							AtvTalkWrite.this.getContext(), 
							R.string.write2
						) + "(" + byteLen + "/2,000 bytes)"
					);
					
					// Over the limit, the text is replaced with the last accepted version. That
					// setText fires this watcher again; the restored text is within the limit, so
					// the second pass takes the else branch and keeps mTempStr unchanged. For
					// example, if an edit brings the count to 2,003, the text returns to its
					// previous content and the label shows that content's count.
					if(byteLen > 2000)
					{
						int byteLen2 = FormatUtil.getByteLength(AtvTalkWrite.this.mTempStr, "UTF-8");
						AtvTalkWrite.this.mEdtContent.setText(AtvTalkWrite.this.mTempStr);
						
						AtvTalkWrite.this.mTxtTitleCounts.setText
						(
							LangUtil.getStringFromRes
							(
								AtvTalkWrite.this.getContext(), 
								R.string.write2
							) + "(" + byteLen2 + "/2,000 bytes)"
						);
					}
					else
					{
						AtvTalkWrite.this.mTempStr = s.toString();
					}
				}
			}
		);
		
		// 글 작성 완료 버튼 터치 이벤트
		this.mBtnWrite.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// In single-image mode the only requirement is a photo. The body is then set
					// to the fixed text "album", so the request always carries non-empty contents.
					if(mImgMaxCount ==1){
						for(int i=0; i<mImgPhoto.length; i++)
						{
							if(FormatUtil.isNullorEmpty((String)AtvTalkWrite.this.mImgPhoto[i].getTag()))
							{
								Alert alert = new Alert();
								alert.showAlert
								(
									v.getContext(), 
									LangUtil.getStringFromRes
									(
										AtvTalkWrite.this.getContext(), 
										R.string.hint_image
									)
								);
								
								return;
							}
						}
						
						AtvTalkWrite.this.mEdtContent.setText("album");
					}else{
						// In normal mode photos are optional but the body text is required.
						if(FormatUtil.isNullorEmpty(mEdtContent.getText().toString()))
						{
							Alert alert = new Alert();
							alert.showAlert
							(
								v.getContext(), 
								LangUtil.getStringFromRes
								(
									AtvTalkWrite.this.getContext(), 
									R.string.hint_message
								)
							);
							
							return;
						}

					}
					
					// Edit mode with a name goes to update. An empty name always stops with a
					// toast, and a new post with a name goes to insert.
					if(mTalkInfo != null && !edtName.getText().toString().equals(""))
					{
						callApi_updateDocument();
					}
					else if ( edtName.getText().toString().equals("")){
						Toast.makeText(AtvTalkWrite.this.getContext(),LangUtil.getStringFromRes(AtvTalkWrite.this.getContext(),R.string.input_name),Toast.LENGTH_LONG).show();
					}
					else
					{
						callApi_insertDocument();
					}
				}
			}
		);
	}
	
	/**
	 * Packs the tagged photos to the front of the slots and empties the rest. For example, tags
	 * [a, null, c, null, null] give imgList [a, c] and mCountImg 2; slots 0 and 1 are redrawn with
	 * a and c, and slots 2 to 4 are cleared.
	 */
	private void refreshImageView()
	{
		ArrayList<String> imgList = new ArrayList<String>();
		
		int mCountImg = 0;
		for(int i=0; i< this.mImgPhoto.length; i++)
		{
			String url = (String)this.mImgPhoto[i].getTag();
			if(!FormatUtil.isNullorEmpty(url))
			{
				imgList.add(url);
				mCountImg++;
			}
		}
		
		for(int i=0; i< imgList.size(); i++)
		{
			String url = imgList.get(i);
			
			boolean isServerPath = false;
			// A path counts as a server photo only when it equals one of the document's photo_1 to
			// photo_5 values; any other path is shown as a local file URI.
			for(int j= 1; j<=5; j++)
			{
				String server_url = JSONUtil.getString(this.mTalkInfo, "photo_" + j, "");
				if(url.equals(server_url))
				{
					isServerPath = true;
					break;
				}
			}
			
			if(isServerPath)
				this.setImageViewServer(this.mImgPhoto[i], url);
			else
				this.setImageViewLocal(this.mImgPhoto[i], url);
		}
		
		// Starts right after the last packed photo, so the slots vacated by the move are reset.
		for(int i=mCountImg; i<this.mImgPhoto.length; i++)
		{
			this.setImageViewEmpty(this.mImgPhoto[i]);
		}
	}
	
	private void setImageViewServer(final GImageView view, final String url)
	{
		if(!FormatUtil.isNullorEmpty(url))
		{
			// The file name from the URL is the cache key here and the name of the cached file the
			// tag points to.
			final String fileName = FileUtil.getFileName(url);
			
			view.setCallback
			(
				new GImageView.Callback() 
				{	
					@Override
					public void callback(int index, Object tag, Bitmap bitmap) 
					{
						// The tag is written only when a bitmap arrives. Until then the slot's
						// earlier tag, if any, is what validation and upload see.
						if(bitmap != null)
						{
							String imgPath = AtvTalkWrite.this.getContext().getCacheDir().getAbsolutePath() + "/" + fileName;
							
							view.setImageBitmap(bitmap);
							view.setTag(imgPath);
						}
					}
				}
			);
			
			// The server path is appended to the API host to form the full image URL.
			view.setImageURLCache("http://api-server.example" + url, fileName);
		}
		else
		{
			// An empty URL shows the add-image placeholder and leaves the tag unchanged.
			view.setImageResource(R.drawable.img_write_addimg);
		}
	}
	
	private void setImageViewLocal(GImageView view, String url)
	{
		// The path is stored as the tag so that upload and compaction can find it.
		view.setImageURI(Uri.parse(url));
		view.setTag(url);
	}
	
	private void setImageViewEmpty(GImageView view)
	{
		// Clearing the tag is what marks the slot free for every other step.
		view.setTag(null);
		view.setImageResource(R.drawable.img_write_addimg);
	}
	
	private void callApi_getUserInfo()
	{
		// Loads the profile of the user number from the intent, or, when that is below 1, the
		// number stored in preferences.
		GPClient client = new GPClient(this,200);
		if(mUserNumber<1){
			client.setUri("http://api-server.example/api/v1/user/" + SPUtil.getInstance().getUserNumber(this.getContext()));
		}else{
			client.setUri("http://api-server.example/api/v1/user/" + mUserNumber);	
		}	
		
		// The HTTP verb is sent as a "_method" parameter, which every request on this screen also
		// does.
		client.addParameter("_method","GET");
		
		client.addProgress();
		
		client.setDecoder(new GJSONDecoder(1));

		client.addHandler
		(
			new GFailedHandler() 
			{	
				@Override
				public void failedExecute(GBean bean) 
				{
					LogUtil.d("failedExecute bean : " + bean.toString());
					LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
					
					// A 401 shows a toast; 400 and 500 are only logged; any other failure shows
					// the generic system alert.
					if(bean.getHttpStatus() == 401 ){
						Alert.toastLong(AtvTalkWrite.this.getContext(), "회원정보가 없습니다.");
					}else if(bean.getHttpStatus() == 400 ){
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					}else if(bean.getHttpStatus() == 500 ){
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					}else{
						Alert.toastLong(AtvTalkWrite.this.getContext(),LangUtil.getStringFromRes(AtvTalkWrite.this.getContext(),R.string.alert_system));
					}
				}
			}
		);
		
		client.addHandler
		(
			new IHttpHandler() 
			{	
				@Override
				public GBean handle(GBean gbean) 
				{
					// Keeps the user entity and copies its name into the name field, which the
					// submit check and the later user update read.
					AtvTalkWrite.this.mUserInfo = (JSONObject)gbean.get("entity");
					
					String userName = JSONUtil.getString(mUserInfo, "name", "");
					edtName.setText(userName);
					
					LogUtil.e("mUserInfo : " + mUserInfo.toString());
					return null;
				}
			}
		);
		
		GExecutor.getInstance().cancelAndExecute(client);
	}

	
	// 문서 등록
	private void callApi_insertDocument()
	{
		GPClient client = new GPClient(this);
	
		
		client.setUri("http://api-server.example/api/v1/document"); 
		
		client.addProgress();
		
		// 전송 인자 설정
		{
			client.addParameter("_method","POST");
			client.addParameter("module_id", this.mModuleID);
			// A component id of zero or less is sent as an empty string instead of a number.
			client.addParameter("component_id", (this.mComponentId > 0) ? Integer.valueOf(this.mComponentId) : ""); // 업무코드가 0 보다 크다면 설정 
			client.addParameter("component_type", this.mComponentType);
			client.addParameter("contents", this.mEdtContent.getText().toString());
			LogUtil.d("api_component_type: " + this.mComponentType);
			
			// Upload keys are numbered from 1 over the filled slots only. For example, tags [a,
			// null, c] become photo_1 = a and photo_2 = c.
			int index = 1;
			for(int i=0; i<AtvTalkWrite.this.mImgPhoto.length; i++)
			{
				
				String url = (String)AtvTalkWrite.this.mImgPhoto[i].getTag();
				
				if(!FormatUtil.isNullorEmpty(url))
				{
					client.addParameter
					(
						"photo_" + index, 
						ImageUtil.toFile(url)
					);
					
					index++;
					
				}
			}
		}
		
		client.setDecoder(new GJSONDecoder(1));
		
		client.addHandler
		(
			new GFailedHandler() 
			{	
				@Override
				public void failedExecute(GBean bean) 
				{
					LogUtil.d("failedExecute bean : " + bean.toString());
					LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
					
					if(bean.getHttpStatus() == 401 ){
						Alert.toastLong(AtvTalkWrite.this.getContext(), "로그인 이후에 이용 바랍니다.");
					}else if(bean.getHttpStatus() == 400 ){
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					}else if(bean.getHttpStatus() == 500 ){
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					}else{
						Alert.toastLong(AtvTalkWrite.this.getContext(),LangUtil.getStringFromRes(AtvTalkWrite.this.getContext(),R.string.alert_system));
					}
				
				}
			}
		);
		
		client.addHandler
		(
			new GResultHandler() 
			{	
				@Override
				public GBean result(GBean instance, Object entity, int result, String message, JSONObject jsonObj) 
				{			
					// After a successful insert, the typed name is also sent to the user record.
					callApi_updateUser();
					
					// The "schedule" component type closes without setting RESULT_OK, so the
					// caller is not told about the new post.
					if(!mComponentType.equals("schedule"))
					{
						AtvTalkWrite.this.setResult(Activity.RESULT_OK);
					}
					Toast.makeText(AtvTalkWrite.this.getContext(), LangUtil.getStringFromRes(AtvTalkWrite.this.getContext(), R.string.regist_ok), Toast.LENGTH_LONG).show();
					AtvTalkWrite.this.finish();
					
					return null;
				}
			}
		);
		
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	private void callApi_updateUser()
	{
		// The same typed name is sent as both name and name_en.
		String userName = edtName.getText().toString();
		
		GPClient client = new GPClient(this);
		client.setUri("http://api-server.example/api/v1/user/"+SPUtil.getInstance().getUserNumber(AtvTalkWrite.this.getContext()));
		
		client.addParameter("_method", "PUT");
		client.addParameter("name",userName);
		client.addParameter("name_en", userName);
		
		client.addProgress();
		
		client.setDecoder(new GJSONDecoder(1));
		
		client.addHandler
		(
			new GFailedHandler() 
			{	
				@Override
				public void failedExecute(GBean bean) 
				{
					LogUtil.d("failedExecute bean : " + bean.toString());
					LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
					
					if(bean.getHttpStatus() == 401 ){
						Alert.toastLong(AtvTalkWrite.this.getContext(), "로그인 이후에 이용 바랍니다.");
					}else if(bean.getHttpStatus() == 400 ){
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					}else if(bean.getHttpStatus() == 500 ){
						// Unlike the other requests, a 500 here shows a specific toast instead of
						// only being logged.
						Alert.toastLong(AtvTalkWrite.this.getContext(), "이메일이 중복됩니다. 다시 시도해 주십시오. ");
					}else{
						Alert.toastLong(AtvTalkWrite.this.getContext(),LangUtil.getStringFromRes(AtvTalkWrite.this.getContext(),R.string.alert_system));
					}
				}
			}
		);
		
		client.addHandler
		(
			new GResultHandler() 
			{	
				@Override
				public GBean result(GBean instance, Object entity, int result, String message, JSONObject jsonObj) 
				{
					JSONObject result_user = (JSONObject)entity;
					
					// Saves the returned user object and its id to preferences, so later requests
					// use the updated profile.
					int userNumber = JSONUtil.getInteger(result_user, "id");
					LogUtil.d("GResultHandler userNumber : " + userNumber);
					
					// 설정값 반영
					SPUtil.getInstance().setUserInfo(AtvTalkWrite.this.getContext(), result_user);
					SPUtil.getInstance().setUserNumber(AtvTalkWrite.this.getContext(), userNumber);
					return null;
				}
			}
		);
		
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
    // 문서 수정
	private void callApi_updateDocument()
	{
		GPClient client = new GPClient(this);
		
		// Targets the edited document's id, which falls back to 0 when the JSON has no id.
		client.setUri
		(
			"http://api-server.example/api/v1/document/" 
			+ JSONUtil.getInteger(this.mTalkInfo, "id", 0)
		); 
		
		client.addProgress();
		
		// 전송 인자 설정
		{
			client.addParameter("_method","PUT");
			client.addParameter("contents", this.mEdtContent.getText().toString());
			// Sends back the document's existing hidden flag, 0 by default, so an edit does not
			// change visibility.
			client.addParameter("is_hidden", JSONUtil.getInteger(this.mTalkInfo, "is_hidden", 0) );
			
			// Uses the same consecutive photo numbering as insert, so the update sends the slots'
			// current photos.
			int index = 1;
			for(int i=0; i<AtvTalkWrite.this.mImgPhoto.length; i++)
			{
				
				String url = (String)AtvTalkWrite.this.mImgPhoto[i].getTag();
				
				if(!FormatUtil.isNullorEmpty(url))
				{
					client.addParameter
					(
						"photo_" + index, 
						ImageUtil.toFile(url)
					);
					
					index++;
				}
			}
		}
	
		client.setDecoder(new GJSONDecoder(1));
		
		client.addHandler
		(
			new GFailedHandler() 
			{	
				@Override
				public void failedExecute(GBean bean) 
				{
					LogUtil.d("failedExecute bean : " + bean.toString());
					LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
					
					if(bean.getHttpStatus() == 401 ){
						Alert.toastLong(AtvTalkWrite.this.getContext(), "로그인 이후에 이용 바랍니다.");
					}else if(bean.getHttpStatus() == 400 ){
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
					}else if(bean.getHttpStatus() == 500 ){
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
					}else{
						Alert.toastLong(AtvTalkWrite.this.getContext(),LangUtil.getStringFromRes(AtvTalkWrite.this.getContext(),R.string.alert_system));
					}
				}
			}
		);
		
		client.addHandler
		(
			new GResultHandler() 
			{	
				@Override
				public GBean result(GBean instance, Object entity, int result, String message, JSONObject jsonObj) 
				{
					// After a successful update the screen reports success, sets RESULT_OK, sends
					// the name update and closes.
					Alert.toastLong(AtvTalkWrite.this.getContext(), LangUtil.getStringFromRes(AtvTalkWrite.this.getContext(), R.string.edit_ok1));
					
					AtvTalkWrite.this.setResult(Activity.RESULT_OK);
					AtvTalkWrite.this.callApi_updateUser();
					AtvTalkWrite.this.finish();
					
					return null;
				}
			}
		);
		
		GExecutor.getInstance().cancelAndExecute(client);
	}

	/********************
	 * 프로필 이미지 변경 함수
	 ********************/
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) 
    { 
		// Cancelled or failed results return at once and skip the super call. The flow is gallery
		// or camera, then crop, then slot: the first two branches each start the crop screen, and
		// the crop branch places the result.
		if (resultCode != Activity.RESULT_OK) 
        { 
            return; 
        } 
		
        switch (requestCode) 
        { 
            case REQUEST_CODE_GALLERY: 
                try 
                { 
                	// 외부 저장소의 유무로 절대 경로 선택
					String state = Environment.getExternalStorageState(); 
			        if (Environment.MEDIA_MOUNTED.equals(state)) 
			        { 
			    		// A gallery pick is copied into a new file with a random name: five
			    		// lowercase letters plus "photo.jpg", such as "kqzmbphoto.jpg". The copy
			    		// is made because the crop screen is given a file path, not a content URI.
			    		mFileTemp = new File(Environment.getExternalStorageDirectory(), getRandomString(5) + "photo.jpg");
			        } 
			        else 
			        { 
			        	mFileTemp = new File(this.getFilesDir(), getRandomString(5) + "photo.jpg");
			        } 
			        
                    InputStream inputStream; 
                    inputStream = this.getContentResolver().openInputStream(imageReturnedIntent.getData()); 
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp); 
                    
                    copyStream(inputStream, fileOutputStream); 
                                                                    
                    fileOutputStream.close(); 
                    inputStream.close(); 
                    
                    // Cropping uses the local copy just written.
                    startCropImage(mFileTemp.getPath()); 
                } 
                catch (Exception e) 
                { 
                    Log.e("TAG", "Error while creating temp file", e); 
                    Alert.toastLong(this.getContext(), LangUtil.getStringFromRes(this.getContext(), R.string.alert_system));
                } 
                
                break; 
            case REQUEST_CODE_TAKE_PICTURE: 
            	// The camera has written to mFileTemp, which takePicture set just before launching
            	// it, so this crops that file.
            	startCropImage(); 
                
                break; 
            case REQUEST_CODE_CROP_IMAGE: 
            	// The crop screen returns the cropped file's path in the "image-path" extra;
            	// without it, nothing changes.
            	String path = imageReturnedIntent.getStringExtra("image-path"); 
            	
                if (path == null) 
                { 
                    return; 
                } 
                                                        
                Bitmap bitmap; 
                bitmap = BitmapFactory.decodeFile(path); 
                
                // With no slot marked for replacement, the image goes into the first slot with an
                // empty tag. If all slots are full, nothing is stored.
                if(this.mSelectIvIdx < 0)
                {
	                for(int i=0; i<this.mImgPhoto.length; i++)
	                {
	                	if(FormatUtil.isNullorEmpty((String)this.mImgPhoto[i].getTag()))
	                	{
	                		this.mImgPhoto[i].setTag(path);
	                		this.mImgPhoto[i].setImageBitmap(bitmap); 
	                		
	                		break;
	                	}
	                }
                }
                else
                {
                	this.mImgPhoto[this.mSelectIvIdx].setTag(path);
                	this.mImgPhoto[this.mSelectIvIdx].setImageBitmap(bitmap); 
                } 
        
                break; 
        } 
        
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
    }
	
	/**
	 * Each capture gets a new random file name. External storage uses a file URI; otherwise the
	 * output goes through InternalStorageContentProvider, keyed by the file name, because
	 * app-private files have no external file path.
	 */
	private void takePicture() 
    { 
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
        
        try 
        { 
            Uri mImageCaptureUri = null; 
            String state = Environment.getExternalStorageState(); 
            
            if (Environment.MEDIA_MOUNTED.equals(state)) 
            { 
            	mFileTemp = new File(Environment.getExternalStorageDirectory(), getRandomString(5) + "photo.jpg");
            } 
            else 
            { 
            	mFileTemp = new File(this.getFilesDir(), getRandomString(5) + "photo.jpg"); 
            }
            mImageCaptureUri = Environment.MEDIA_MOUNTED.equals(state) ? Uri.fromFile(mFileTemp): Uri.withAppendedPath(InternalStorageContentProvider.CONTENT_URI, mFileTemp.getName());

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri); 
            intent.putExtra("return-data", true); 
            
            this.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE); 
        } 
        catch (ActivityNotFoundException e) 
        { 
            // If no camera app is available the failure is only logged, and the user sees nothing.
            Log.d("TAG", "cannot take picture", e); 
        } 
    }
    
	/**
	 * Lets the user pick any image type; the result arrives under REQUEST_CODE_GALLERY.
	 */
	private void openGallery() 
    { 
        Intent intent = new Intent(Intent.ACTION_PICK); 
        intent.setType("image/*"); 
        this.startActivityForResult(intent, REQUEST_CODE_GALLERY); 
    } 
	
	/**
	 * Starts the crop screen on the given file, with scaling on and both aspect values at 0.
	 */
	private void startCropImage(String path) 
    { 
    	Intent intent = new Intent(this, CropImage.class); 
        intent.putExtra("image-path", path); 
        intent.putExtra("scale", true);
        
        intent.putExtra("aspectX", 0); 
        intent.putExtra("aspectY", 0); 
        
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE); 
    } 
	
	// 임시 파일 경로의 사진으로 자르기 화면 실행
    private void startCropImage() 
    { 
    	// Same as the overload above, but it always crops mFileTemp, so takePicture must have set
    	// that field first.
    	Intent intent = new Intent(this, CropImage.class); 
    	intent.putExtra("image-path", mFileTemp.getPath()); 
    	intent.putExtra("scale", true);
       
    	intent.putExtra("aspectX", 0); 
    	intent.putExtra("aspectY", 0); 
      
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE); 
        
    } 
  
    /**
     * Copies in 1,024-byte chunks until read returns -1. It leaves both streams open, so the
     * caller must close them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException 
    { 
        byte[] buffer = new byte[1024]; 
        int bytesRead; 
        while ((bytesRead = input.read(buffer)) != -1) 
        { 
            output.write(buffer, 0, bytesRead); 
        } 
    } 
    
    /**
     * String random 추출
     * @param lenRand - random 문자 갯수 지정 
     * @return 소문자 알파벳으로 이루어진 random 문자열
     */
    private static String getRandomString(int lenRand) {
        // Builds a string of lenRand letters, each picked at random from a to z. Five letters give
        // 26^5 = 11,881,376 possible names.
        StringBuffer rString = new StringBuffer();
        Random random = new Random();
        String strTmp = "a,b,c,d,e,f,g,h,i,j,k,l,m,n,o,p,q,r,s,t,u,v,w,x,y,z";
        String letters[] = strTmp.split(",");

        for (int i = 0; i < lenRand; i++) rString.append( letters[random.nextInt(letters.length)] );
        return rString.toString();
     }
    
    // content://의 주소를 파일 경로 형식으로 변환
    public String getPathFromUri(Uri cUri)
    {
        // Reads the file-path (DATA) column from the first row returned for the content URI, then
        // closes the cursor.
        Cursor c = this.getContentResolver().query(cUri, null, null, null, null);
        c.moveToNext();
        String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
        
        c.close(); 
        
        return path;
    }
    
    // 파일 경로 형식을 content://의 주소로 변환
  	public Uri getUriFromPath(String filePath)
  	{
  	    String fileName = filePath;
  	    Uri fileUri = Uri.parse(fileName);
  	    String filePath2 = fileUri.getPath();

  	    Cursor cursor = this.getContentResolver().query
  	    (
  	    	MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
  	    	null, 
  	    	MediaStore.Images.Media.DATA + " = ?", 
  	    	new String[] { filePath2 }, 
  	    	null
  	    );
  	    
  	    cursor.moveToNext();
  	    int id = cursor.getInt(cursor.getColumnIndex("_id"));
  	    cursor.close();
  	    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI , id);

  	    return uri;
  	}
}

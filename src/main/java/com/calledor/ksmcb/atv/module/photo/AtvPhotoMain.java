/*
 * Shows a photo board as a grid of thumbnails, four to a row, for the event and module IDs passed
 * in the intent. A tapped photo opens a detail screen and the add button opens a write screen.
 * init() uses the views found in findView(), binds the row maker, then starts two requests. The
 * document list fills mList or shows the empty view. The module info stores mJsonModule, sets the
 * title and decides whether the add button shows. When a started screen returns RESULT_OK, the
 * document list is fetched again.
 */
package com.calledor.ksmcb.atv.module.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.atv.module.talk.AtvTalkDetail;
import com.calledor.ksmcb.atv.module.talk.AtvTalkWrite;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.FileUtil;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;
import com.calledor.ksmcb.view.GImageView;
import com.calledor.ksmcb.view.GMultiListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvPhotoMain extends AtvBase {

	/**
	 * Both IDs come from the intent in getBundle() and are passed on to each screen this activity
	 * starts; the module ID also selects the documents and module info fetched.
	 */
	private int mEventID = 0;
	//게시판 모듈 ID
	private int mModuleID = 0;

	/**
	 * Set only in the module info response; init() reads its properties before starting the
	 * request that fills it.
	 */
	private JSONObject mJsonModule = null;



	private GMultiListView mList = null;
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;
	private View mLine = null;
	private LinearLayout mBaseBtn = null;
	private LinearLayout mBaseAdd = null;


	@Override
	protected boolean getBundle() {
		getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		// Missing extras default to 0, so false is returned when either ID is absent or below 1.
		return (mEventID < 1 || mModuleID < 1) ? false : true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_photo_main);
	}

	@Override
	protected void findView() {
		mList = (GMultiListView) findViewById(R.id.list);
		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) findViewById(R.id.txtNoData);
		mLine =findViewById(R.id.line);
		mBaseBtn =(LinearLayout)findViewById(R.id.baseBtn);
		mBaseAdd =(LinearLayout)findViewById(R.id.baseAdd);
	}

	/**
	 * Size and margins for every thumbnail, built in init() and again in the module info response,
	 * and applied to all four images each time a row is bound.
	 */
	private LinearLayout.LayoutParams mImgParams = null;
	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mImgTopTitle.setVisibility(View.VISIBLE);
		// 상단 좌측 버튼 설정
		// 좌측버튼 이미지일때
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);
		getDisplaySize();
		// Width is split into four equal cells after holding back 30 dp; if mDeviceSize[0] is 1080
		// and 30 dp is 90 pixels, each cell is (1080 - 90) / 4 = 247 pixels square.
		int w = (int) ((mDeviceSize[0] - ImageUtil.dipToPixel(this, 30)) / 4);
		mImgParams = new LinearLayout.LayoutParams(w, w);
		// Four images with 3 dp on each side use 24 dp of the 30 dp held back, so a row of four
		// fits the width.
		mImgParams.setMargins((int) ImageUtil.dipToPixel(this, 3), (int) ImageUtil.dipToPixel(this, 4),
				(int) ImageUtil.dipToPixel(this, 3), (int) ImageUtil.dipToPixel(this, 4));
		// Groups list items four per row, the row size the switch in makeView handles.
		mList.setRowPerCount(4);


		String propertiesString =JSONUtil.getString(mJsonModule,"properties", "", false);
		LogUtil.d("propertiesString12 : "+propertiesString);

		JSONObject properties = JSONUtil.createObject(propertiesString);
		// Defaults to 1 when the key is absent.
		int auth = JSONUtil.getInteger(properties, "authority",1);


		if(auth == 1){
			mBaseBtn.setVisibility(View.GONE);
		}else{
			mBaseBtn.setVisibility(View.VISIBLE);
		}

		// This check runs after the authority check and sets the visibility in both branches, so
		// the user level alone decides what init() leaves; 40 or higher hides the button.
		int level = SPUtil.getInstance().getUserLevel(this);
		if(level>=40) {
			mBaseBtn.setVisibility(View.GONE);
		}else{
			mBaseBtn.setVisibility(View.VISIBLE);
		}
		// The row maker is set before the first request so rows can be built when the list is
		// filled.
		setData();
		callApi_getPhotoInfo();
		callApi_getModuleInfo();
	}

	private void setData(){
		// Each list item is a list of up to four documents, bound to the four image views of
		// row_photo_main.
		mList.setViewMaker(R.layout.row_photo_main, new GMultiListView.IMakeView() {
			@Override
			public View makeView(GMultiListView.GListAdapter adapter, int pos, View convertView, ViewGroup parent) {
				@SuppressWarnings("unchecked")
				ArrayList<JSONObject> row = (ArrayList<JSONObject>)adapter.getItem(pos);
				GImageView img0 = (GImageView)convertView.findViewById(R.id.img0);
				GImageView img1 = (GImageView)convertView.findViewById(R.id.img1);
				GImageView img2 = (GImageView)convertView.findViewById(R.id.img2);
				GImageView img3 = (GImageView)convertView.findViewById(R.id.img3);

				// Row views are recycled, so all four cells are first hidden, resized and stripped
				// of click listeners; a cell with no document stays hidden and inert.
				img0.setVisibility(View.INVISIBLE);
				img1.setVisibility(View.INVISIBLE);
				img2.setVisibility(View.INVISIBLE);
				img3.setVisibility(View.INVISIBLE);
				img0.setLayoutParams(mImgParams);
				img1.setLayoutParams(mImgParams);
				img2.setLayoutParams(mImgParams);
				img3.setLayoutParams(mImgParams);

				img0.setOnClickListener(null);
				img1.setOnClickListener(null);
				img2.setOnClickListener(null);
				img3.setOnClickListener(null);

				int size = row.size();
				// The cases fall through from the highest slot down: a row of 2 fills img1 then
				// img0 and leaves img2 and img3 hidden. A size of 0 or above 4 matches no case and
				// shows nothing.
				switch (size) {
					case 4:
						setImageData(row.get(3), img3);	// break 문이 없으므로 아래 case 의 내용이 이어서 실행됨.
					case 3:
						setImageData(row.get(2), img2);	// break 문이 없으므로 아래 case 의 내용이 이어서 실행됨.
					case 2:
						setImageData(row.get(1), img1);	// break 문이 없으므로 아래 case 의 내용이 이어서 실행됨.
					case 1:
						setImageData(row.get(0), img0);
						break;
				}
				return convertView;
			}
		});
	}

	private void setImageData(final JSONObject json, final GImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
		// Drops any load callback left from an earlier binding of this recycled view.
		imageView.setCallback(null);



		// 게시판 썸네일 미리보기
		String url = JSONUtil.getString(json, "photo_1_thumb", "",false);
		// Prefers the thumbnail path and falls back to the full photo_1 path.
		if(FormatUtil.isNullorEmpty(url)){
			url = JSONUtil.getString(json, "photo_1", "",false);
		}
		final String fileName = FileUtil.getFileName(url);

		if (FormatUtil.isNullorEmpty(url)) {
			imageView.setTag(null);
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			imageView.setImageResource(R.drawable.img_list_event_no);
		} else if (!fileName.equals(imageView.getTag())) {
			imageView.setTag(null);
			imageView.setImageResource(R.drawable.img_list_event_no);
			imageView.setCallback(new GImageView.Callback() {
				@Override
				public void callback(int status, Object key, Bitmap bitmap) {
					// The callback removes itself once fired; the tag is set only when a bitmap
					// arrives, so a failed load leaves the placeholder and a null tag, and the
					// next bind tries again.
					imageView.setCallback(null);
					if (bitmap != null) {
						imageView.setAdjustViewBounds(true);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setImageBitmap(bitmap);
						imageView.setTag((String) key);
					}
				}
			});
			// The stored path is relative and is prefixed with the server host; fileName is passed
			// with it as the second argument.
			imageView.setImageURLCache("https://app-server.example" + url, fileName);
		}

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPUtil.getInstance().getUserLevel(AtvPhotoMain.this);
				// The whole document JSON goes to the detail screen with the IDs and type 1, under
				// request code 2004.
				Intent intent = new Intent(v.getContext(), AtvTalkDetail.class);
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				intent.putExtra("EXTRAS_TYPE", 1);
				startActivityForResult(intent, 2004);
			}
		});
	}


	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBaseAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the write screen with component ID 0 and an empty component type under
				// request code 1004; a RESULT_OK return reloads the list.
				Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				intent.putExtra("EXTRAS_COMPONENT_ID", 0);
				intent.putExtra("EXTRAS_COMPONENT_TYPE", "");
				startActivityForResult(intent, 1004);
			}
		});
	}



	/*
 	* 게시판 모듈 TList api 콜
 	*/
	private void callApi_getPhotoInfo() {
		// Fetches the module's documents, with the GET method carried in the _method parameter and
		// a progress indicator shown.
		GPClient client = new GPClient(this, 200);
		client.setUri("https://app-server.example/api/v1/document");
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : "+bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "+bean.getHttpStatus());
				// Every failure ends the activity after this: 401 shows a toast, 400 and 500 are
				// only logged, any other status shows the generic system alert.
				if(bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				}else if(bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if(bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				} else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				finish();
			}
		});

		client.addHandler(new IHttpHandler() {

			@Override
			public GBean handle(GBean result) {
				JSONArray entity = (JSONArray) result.get("entity");
				// Clearing first makes a reload replace the rows instead of appending them; an
				// empty array switches to the no-data view.
				mList.removeAll();
				mList.addItems(entity);
				mList.refresh();
				setNodata(mList.getCountAll() == 0);
				return null;
			}

		});

		GExecutor.getInstance().cancelAndExecute(client);
	}




	private void callApi_getModuleInfo(){
		// Fetches the module record for its name and properties; the failure handler does nothing,
		// leaving the title and button state as init() set them.
		GPClient client = new GPClient(this);
		String url ="https://app-server.example"+String.format("/api/v1/module/%s", mModuleID);
		client.setUri(url);
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {

			}

		});

		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean gBean) {
				JSONObject entity = (JSONObject) gBean.get("entity");
				try {
					Log.i("게시판 모듈 데이터 ", entity.toString());
					// An exception here is only logged, and the steps below still run with
					// whatever mJsonModule holds.
					mJsonModule = JSONUtil.getJSONObject(entity, "module");

				}catch (Exception e){
					Log.e("게시판  모듈 데이터 에러", e.toString());
				}


				mTxtTopTitle.setText(JSONUtil.getString(mJsonModule, "name", ""));
				// 상단 좌측 버튼 설정
				// 좌측버튼 이미지일때
				mBtnTopLeftImg.setVisibility(View.VISIBLE);
				mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
				mBtnTopLeftImg.setBackground(null);
				getDisplaySize();
				// Repeats the thumbnail sizing from init(); rows bound after this use the new
				// params object.
				int w = (int) ((mDeviceSize[0] - ImageUtil.dipToPixel(AtvPhotoMain.this, 30)) / 4);
				mImgParams = new LinearLayout.LayoutParams(w, w);
				mImgParams.setMargins((int) ImageUtil.dipToPixel(AtvPhotoMain.this, 3), (int) ImageUtil.dipToPixel(AtvPhotoMain.this, 4),
						(int) ImageUtil.dipToPixel(AtvPhotoMain.this, 3), (int) ImageUtil.dipToPixel(AtvPhotoMain.this, 4));
				mList.setRowPerCount(4);


				LogUtil.d("propertiesString : "+ JSONUtil.getString(mJsonModule,"properties", "", false));
				LogUtil.d("au: "+ JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(mJsonModule,"properties", "", false)), "authority"));
				// Authority 1, or no value, hides the add button, and so does a user level of 40 or
				// higher, as in init().
				if(JSONUtil.getInteger(JSONUtil.createObject(JSONUtil.getString(mJsonModule,"properties", "", false)), "authority",1) == 1
						|| SPUtil.getInstance().getUserLevel(AtvPhotoMain.this) >= 40){
					mBaseBtn.setVisibility(View.GONE);
				}else{
					mBaseBtn.setVisibility(View.VISIBLE);
				}

				SPUtil.getInstance().getUserLevel(AtvPhotoMain.this);

				return null;
			}
		});

		GExecutor.getInstance().execute(client);
	}


	/**
	 * Swaps the list for the no-data message when nodata is true, and back otherwise.
	 */
	private void setNodata(boolean nodata) {
		if ( nodata ) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_photo));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so a RESULT_OK from either the detail or the write
		// screen triggers a fresh document fetch; other results leave the list as it is.
		if (resultCode == RESULT_OK) {
			callApi_getPhotoInfo();
		}
	}
}

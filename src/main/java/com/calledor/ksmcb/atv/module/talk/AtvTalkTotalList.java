/*
 * Shows a module's talk documents as a grid of photo thumbnails, four per row, under a horizontal
 * tab strip for switching boards taken from the application-wide board list. Start-up runs through
 * the AtvBase hooks: getBundle checks the intent extras, setView builds the tabs, and init sizes
 * the thumbnails, picks the first tab's module and requests that module's info. The module-info
 * success handler sets the title and write-button visibility, then calls getData. getData empties
 * datalist and fetches the document list, which regroups the returned array into four-slot rows
 * for DocumentListAdapter. mModuleID is the state every request reads: tab clicks replace it and
 * reload, and an OK return from the write or detail screens reloads it too.
 */
package com.calledor.ksmcb.atv.module.talk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.adapter.TabListAdapter;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.atv.MainApplication;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.net.http.GResultHandler;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;
import com.calledor.ksmcb.view.GImageView;
import com.calledor.ksmcb.view.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvTalkTotalList extends AtvBase {
	DocumentListAdapter listAdapter;
	MainApplication mainapp;
	TabListAdapter tabAdapter;
	private	 HorizontalListView mTablist = null;
	private  GridView list = null;
	private  LinearLayout mLlBtnWrite = null;
	
	/**
	 * mModuleID is the module whose documents are listed. It starts as the intent extra, init
	 * overwrites it with the first tab's id, and each tab click replaces it. The module, document,
	 * write and detail requests all send it.
	 */
	private int mEventID = 0;
	private int mModuleID = 0;
	/**
	 * Filled in getBundle from the stored user info, with -100 when that info has no id.
	 */
	private int mMyUserId = -1;
	private String mTitle = "";
	private String mComponentType = "";
	private int mComponentId = 0;
	private TextView mTxtWrite = null;

	/**
	 * One instance is shared by all four thumbnail views of every grid row, so each cell gets the
	 * same square size computed in init.
	 */
	private LinearLayout.LayoutParams mImgParams = null;
	/**
	 * Set in init to 0.5625 of the display width, a 16:9 height for that width.
	 */
	private int mImgContentHeight = 0;
	
	private JSONArray mTalkArray = null;
	
	/**
	 * Each entry is a row of exactly four DocumentDTO slots. The same list object is handed to
	 * DocumentListAdapter, so clearing or filling it here changes what the grid shows once the
	 * adapter is notified.
	 */
	ArrayList<DocumentDTO[]> datalist = new ArrayList<DocumentDTO[]>();
	
	/**
	 * Returns true only when both the event and module ids are positive; for example event 5 with
	 * module 0 fails. A null title or component type becomes an empty string so later setText and
	 * putExtra calls get a non-null value.
	 */
	@Override
	protected boolean getBundle() {
		LogUtil.intent(getIntent());
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mComponentId = getIntent().getIntExtra("EXTRAS_COMPONENT_ID", 0);
		mComponentType = getIntent().getStringExtra("EXTRAS_COMPONENT_TYPE");
		mTitle = getIntent().getStringExtra("EXTRAS_TITLE");
		
		LogUtil.i("mTitlephoto: " + mTitle);
		LogUtil.e("mEventID : " + mEventID);
		LogUtil.e("mModuleID : " + mModuleID);
		LogUtil.e("mComponentId : " + mComponentId);
		LogUtil.e("mComponentType : " + mComponentType);
		
		mMyUserId = JSONUtil.getInteger(SPUtil.getInstance().getUserInfo(this), "id", -100);
		
		if (mTitle == null) {
			mTitle = "";
		}
		if (mComponentType == null) {
			mComponentType = "";
		}
		
		return mEventID > 0 && mModuleID > 0;
	}

	/**
	 * The freshly created empty list is cleared, then the field is pointed at the application's
	 * boardList object itself, so the tabs show and mark the shared board entries directly.
	 */
	@Override
	protected void setView() {
		setView(R.layout.atv_talk_total_list);
		
		mainapp = MainApplication.application;
		board_temp_list.clear();
		board_temp_list = mainapp.boardList;
		list = (GridView) findViewById(R.id.list);
		mTablist = (HorizontalListView) findViewById(R.id.tablist);
		mTxtWrite = (TextView) findViewById(R.id.txtWrite);
		mLlBtnWrite = (LinearLayout) findViewById(R.id.baseBottom);
		
		tabAdapter = new TabListAdapter(this, board_temp_list);
		mTablist.setAdapter(tabAdapter);
		// A tab click switches the whole screen to that board: write-button visibility, mModuleID,
		// header title, the checked tab and the document grid all follow the clicked tab.
		mTablist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject json = tabAdapter.getItem(position).getJson();
				int id_ = JSONUtil.getInteger(json, "id", 0);
				String name_ = JSONUtil.getString(json, "name", "");

				// properties arrives as a JSON string inside the tab object, so it is parsed
				// separately. A missing authority counts as 1, which hides the write button; any
				// other value shows it.
				JSONObject json_ = JSONUtil.createObject(JSONUtil.getString(json, "properties", "",false));
				int authority = JSONUtil.getInteger(json_, "authority", 1);
				if(authority==1){
					mLlBtnWrite.setVisibility(View.GONE);
				}else{
					mLlBtnWrite.setVisibility(View.VISIBLE);
				}
				
				// This must be set before getData below, because the document request reads
				// mModuleID.
				mModuleID = id_;
				mTxtTopTitle.setText(name_);
				
				// Only tabs whose id equals the clicked id end up checked; if several tabs share
				// that id, all of them are checked.
				for(int i=0; i<board_temp_list.size(); i++){
					TabDTO dto = board_temp_list.get(i);
					int id_1 = JSONUtil.getInteger(dto.getJson(), "id", 0);
					if (mModuleID == id_1) {
						dto.setChecked(true);
					}else{
						dto.setChecked(false);
		            }
				}
				
				tabAdapter.notifyDataSetChanged();
				getData();
			}
		});
		
		// Before any click, the first tab is marked selected, matching init, which also takes the
		// first tab's id as mModuleID.
		if(board_temp_list.size()>0){
			TabDTO dto = board_temp_list.get(0);
			dto.setChecked(true);
		}
		tabAdapter.notifyDataSetChanged();

	}

	@Override
	protected void findView() {
		mLlBtnWrite = (LinearLayout) findViewById(R.id.baseBottom);
	}

	@Override
	protected void init() {
		LogUtil.e("mComponentType : " + mComponentType);
		
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		mBtnTopRightImg3.setVisibility(View.VISIBLE);
		mBtnTopRightImg3.setBackgroundResource(R.drawable.btn_top_refresh);

		mTxtWrite.setText(LangUtil.getStringFromRes(this, R.string.photo_regist));
		
		mTxtTopTitle.setText(mTitle);
		
		
        int width = 0;
        getDisplaySize();
        int gapwidth = 10; //dp 단위
        // Thumbnail width is the display width minus three 10dp gaps, split four ways. For
        // example, a 1080px screen at density 3 gives (1080 - 90) / 4 = 247.5, truncated to 247px.
        width = (int) ((mDeviceSize[0]-ImageUtil.dipToPixel(this, gapwidth*3))/4.0);
        
		// Square cells with 3dp left and right margins and 4dp top and bottom margins.
		mImgParams = new LinearLayout.LayoutParams(width, width);
		mImgParams.setMargins((int) ImageUtil.dipToPixel(this, 3.0f), (int) ImageUtil.dipToPixel(this, 4.0f), (int) ImageUtil.dipToPixel(this, 3.0f), (int) ImageUtil.dipToPixel(this, 4.0f));
		mImgContentHeight = (int) (ImageUtil.getDisplaySize(this)[0] * 0.5625);
		
		// Only index 0 sets mModuleID; with no tabs, the intent's module id is kept. Write-button
		// visibility is reassigned for every tab, so after the loop it reflects the last tab's
		// authority until the module-info response sets it for the selected module.
		for(int i=0;i<board_temp_list.size();i++){
			TabDTO dto = board_temp_list.get(i);
			JSONObject json = dto.getJson();
			int id = JSONUtil.getInteger(json, "id", 0);
			if(i==0){
				mModuleID = id;
			}
			LogUtil.d("json_ttt: " + json);
			JSONObject json_ = JSONUtil.createObject(JSONUtil.getString(json, "properties", "",false));
			int authority = JSONUtil.getInteger(json_, "authority", 1);
			if(authority==1){
				mLlBtnWrite.setVisibility(View.GONE);
			}else{
				mLlBtnWrite.setVisibility(View.VISIBLE);
			}
		}
		// At start-up the document list is loaded only from this request's success handler, so a
		// failed module lookup leaves the grid empty.
		callApi_getModuleInfo();
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Opens the write screen for the current module with request code 1004; an OK result
		// reloads the grid in onActivityResult.
		mLlBtnWrite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("mBtnWrite");

				Intent i = new Intent(v.getContext(), AtvTalkWrite.class);
				i.putExtra("EXTRAS_EVENT_ID", mEventID);
				i.putExtra("EXTRAS_MODULE_ID", mModuleID);
				i.putExtra("EXTRAS_COMPONENT_ID", mComponentId);
				i.putExtra("EXTRAS_COMPONENT_TYPE", mComponentType);
				startActivityForResult(i, 1004);
			}
		});

		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	
	int now_page = 1;
    /**
     * Reset to false on every RELOAD.
     */
    boolean not_more_data = false;
	ArrayList<TabDTO> board_temp_list = new ArrayList<TabDTO>();
	
	/**
	 * Fetches every document of mModuleID and regroups them into rows of four. type chooses what
	 * follows parsing: RELOAD attaches a fresh adapter to the grid, and MORE only updates
	 * not_more_data. In both cases the adapter is notified at the end.
	 */
	private void callApi_getDocumentList(boolean isShowDialog, final String type) {
		GPClient client = new GPClient(this, 200);
		String url = "http://talk-api.example" + "/api/v1/document";
		client.setUri(url);
		client.addParameter("_method", "GET");					
		client.addParameter("module_id", mModuleID);
		client.addProgress();
		client.setDecoder(new GJSONDecoder(2));
		// Every failure status ends by closing the screen. 401, and any status other than 400 or
		// 500, also shows a toast first.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + bean.getHttpStatus());
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				}
				//400, 500 에러코드는 실제 앱에서 처리하지 않아도 되는 에러코드. 얼럿도 처리하지 않음.
				else if (bean.getHttpStatus() == 400) {
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}
				else if (bean.getHttpStatus() == 500) {
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}
				else {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				finish();
			}
		});
		client.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONArray json_infoArray = (JSONArray) bean.get("entity");
				
				Log.i("게시판 글 데이터 ", json_infoArray.toString());
				
				
				//JSONArray 데이터들을 DocumentDTO 형식으로 다시 정제해서 DocumentDTO[] 형식으로 만듬.
				//DocumentDTO[] 형식을 ArrayList에 [] 형식으로 넣음.
				for(int i=0; json_infoArray!=null && i<json_infoArray.length(); i=i+4){
					//4개씩 끊어서
					DocumentDTO[] tmp_documentdto 	= new DocumentDTO[4];
					
					for(int j=0; j<4; j++){
						//데이터 4개 가져오기
						JSONObject json_info			= JSONUtil.getJSONObject(json_infoArray, i+j);
				    	
						DocumentDTO documentDTO = new DocumentDTO();
						// A document without an id gets 0.
						documentDTO.setId(JSONUtil.getInteger(json_info, "id", 0));
						
						documentDTO.setJson(json_info);
						
						tmp_documentdto[j]=documentDTO;
					}
					
					datalist.add(tmp_documentdto);
					Log.i("받은 게시물 배열추가 ", Integer.toString(i)+"번째 ");
					
				}

				// The adapter is recreated over the same datalist and attached to the grid, so
				// listAdapter exists before the notify call below.
				if ("RELOAD".equals(type)) {
					not_more_data = false;
			        
					Log.i("리스트뷰 셋팅 ", "RELOAD");
					
					listAdapter = new DocumentListAdapter(AtvTalkTotalList.this, datalist, mHandler1);
			        list.setAdapter(listAdapter);
					
				} else if ("MORE".equals(type)) {
					Log.i("리스트 데이터 더 가져오기 ", "MORE");
					if (json_infoArray.length() <= 0 && json_infoArray == null) {
						not_more_data = true;
					} else {
						not_more_data = false;
				    }
				}
				
				
				Log.i("게시물 데이터 배열 사이즈 ", Integer.toString(datalist.size()));
				
				listAdapter.notifyDataSetChanged();
				
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	
	Handler mHandler1 = new Handler() {
		public void handleMessage(Message mMessage) {
			super.handleMessage(mMessage);
		}
	};
	
	
	/**
	 * Fetches the current module's details. On success it sets the header title from module.name
	 * and applies the tab authority rule, where 1 or missing hides the write button. It then loads
	 * the document list.
	 */
	private void callApi_getModuleInfo() {
		// 네이티브 앱에서 api 호출을 위한 client 객체 생성
		GPClient client = new GPClient(this);

		// api 를 호출할 url 설정
		client.setUri("http://talk-api.example" + String.format("/api/v1/module/%s", mModuleID));

		// 기타 파라미터들을 추가
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));

		// 미리 정의된 failedExecute 루틴을 등록시킨다.
		client.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				// 실패 시 별도 처리하지 않음
			}

		});

		// api 호출후 넘어오는 결과데이터를 처리하기위한 인터페이스 구현
		client.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean bean, Object value, int resultCode, String msg, JSONObject json) {
				// ResultHandler 에서 인자로 넘겨진 entity 객체 얻기
				JSONObject entity = (JSONObject) bean.get("entity");
				JSONObject module = JSONUtil.getJSONObject(entity, "module");
				JSONObject photo = JSONUtil.getJSONObject(entity, "entities");
				
				String module_name = JSONUtil.getString(module, "name", "");
				
				
				Log.i("다큐ㄴㅌ리스트 이름 ", module_name);

				mTxtTopTitle.setText(module_name);
				
				JSONObject PermissionJSON = JSONUtil.createObject(JSONUtil.getString(module, "properties", "", false));
				int authority = JSONUtil.getInteger(PermissionJSON, "authority", 1);
				if(authority==1){
					mLlBtnWrite.setVisibility(View.GONE);
				}else{
					mLlBtnWrite.setVisibility(View.VISIBLE);
				}
				
				// Loading is started here so the document request uses the mModuleID that init
				// selected.
				getData();
				
				return null;
			}
		});

		// 설정한 내용대로 api 호출 실행한다.
		GExecutor.getInstance().execute(client);
	}
	
	
	/**
	 * Clearing first is what makes a reload replace rows instead of appending them, because the
	 * response handler only adds rows.
	 */
	public void getData() {
		datalist.clear();//맨처음 데이터 클리어
		//2번째 인자 RELOAD의 경우 게시물을 새로 고침 하는 목적의 함수처리
		//MORE는 더보기 하는 목적의 함수처리
		callApi_getDocumentList(false, "RELOAD");
	}
	
	/**
	 * Both the detail screen (2004) and the write screen (1004) trigger a full reload when they
	 * return RESULT_OK; any other result leaves the grid unchanged.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == RESULT_OK) {
			if(requestCode==2004){
				getData();
			}
			if(requestCode==1004){
				getData();
			}
		}
    }
	
	/**
	 * Grid adapter in which each item is a row of four documents. As an inner class it reads the
	 * activity's mImgParams and starts the detail screen through AtvTalkTotalList.this.
	 */
	public class DocumentListAdapter extends BaseAdapter {
		private Context context;
		Handler mHandler;
		// 커스텀 어댑터 클래스에 데이터로 사용될 데이터셋을 전달받음
		private ArrayList<DocumentDTO[]> moduleItems;
		
		DocumentListAdapter listAdapter;

		/**
		 * These share names with the activity's fields but stay 0, which is why setImage reaches
		 * the activity's ids through AtvTalkTotalList.this.
		 */
		private int mEventID = 0;
		private int mModuleID = 0;

		// UniversalImageLoader(UIL) 비트맵 처리 라이브러리 이용을 위한 변수선언
		ImageLoader imageLoader;
		/**
		 * Built in the constructor: images are cached in memory and on disk, scaled EXACTLY to the
		 * target view, and decoded as RGB_565, which takes two bytes per pixel instead of four.
		 */
		DisplayImageOptions options;
		ImageLoader imageLoader2;
		
		
		public DocumentListAdapter(Context context, ArrayList<DocumentDTO[]> moduleItems, Handler mHandler) {
			this.context = context;// 현재화면의 제어권자, Activity
			this.moduleItems = moduleItems;
			this.mHandler = mHandler;

			// Both fields receive the same ImageLoader singleton.
			imageLoader = ImageLoader.getInstance();
			imageLoader2 = ImageLoader.getInstance();
			
			// UIL 을 이용해 캐싱 처리하는 방법을 설정함
			options = new DisplayImageOptions.Builder()
							.resetViewBeforeLoading(false)
							.cacheOnDisc(true)
							.cacheInMemory(true)
							.imageScaleType(ImageScaleType.EXACTLY)
							.bitmapConfig(Bitmap.Config.RGB_565)
							.build();
		}
		
		@Override
		public int getCount() {
			return moduleItems.size();
		}

		@Override
		public DocumentDTO[] getItem(int position) {
			return moduleItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given and otherwise inflates row_photo_main. Each of the
		 * four image views gets the shared square params, and slot i of the row's DocumentDTO
		 * array feeds image view i.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.row_photo_main, null);
			}
			

			final DocumentDTO[] dto = moduleItems.get(position);
			
			View mBaseImgContent = convertView.findViewById(R.id.baseImgContent);
			
			GImageView mImg1 = (GImageView) convertView.findViewById(R.id.img0);
			GImageView mImg2 = (GImageView) convertView.findViewById(R.id.img1);
			GImageView mImg3 = (GImageView) convertView.findViewById(R.id.img2);
			GImageView mImg4 = (GImageView) convertView.findViewById(R.id.img3);
			mImg1.setLayoutParams(mImgParams);
			mImg2.setLayoutParams(mImgParams);
			mImg3.setLayoutParams(mImgParams);
			mImg4.setLayoutParams(mImgParams);

			LinearLayout btnOpenContent = (LinearLayout) convertView.findViewById(R.id.baseContent);

			//JSON 타입 데이터 를 가져와서 그 값을 꺼내면서 설정함.
			for (int i = 0; i < 4; i++) {
				JSONObject json = dto[i].getJson();
				
				switch (i) {
				case 0: setImage(mImg1, json); break;
				case 1: setImage(mImg2, json); break;
				case 2: setImage(mImg3, json); break;
				case 3: setImage(mImg4, json); break;
				}
			}
			
			return convertView;
		}
		
		/**
		 * A null JSON hides the cell with INVISIBLE rather than GONE, so a short last row keeps
		 * its cells' space and the remaining images stay aligned.
		 */
		public void setImage(GImageView imageView, final JSONObject object) {
			if (object != null) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}

			
			String photoUrl = "";

			// photo_1 holds a path appended to the API host; when the key is missing, only the
			// host is requested.
			photoUrl = "http://talk-api.example" + JSONUtil.getString(object, "photo_1", "", false);
			
			// Only failures are acted on: the FailReason type is turned into a readable message
			// and logged.
			imageLoader.displayImage(photoUrl, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String message = null;
				switch (failReason.getType()) {
					case IO_ERROR:
						message = "Input/Output error";
						break;
					case DECODING_ERROR:
						message = "Image can't be decoded";
						break;
					case NETWORK_DENIED:
						message = "Downloads are denied";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
				}
				Log.i("이미지로딩결과message", message);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
			});
			
			// Opens the detail screen with the document's JSON and the activity's current event
			// and module ids. Request code 2004 makes an OK result reload the grid.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AtvTalkTotalList.this, AtvTalkDetail.class);

					intent.putExtra("EXTRAS_JSON_STRING", object.toString());
					intent.putExtra("EXTRAS_EVENT_ID", AtvTalkTotalList.this.mEventID);
					intent.putExtra("EXTRAS_MODULE_ID", AtvTalkTotalList.this.mModuleID);

					startActivityForResult(intent, 2004);
				}
			});
		}
	}
}

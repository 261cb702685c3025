/*
 * Shows the talk posts of one event module as a list that refreshes itself. Posts are fetched from
 * the server, filtered by the component, the user's level and the "my posts" toggle, sorted newest
 * first, and drawn row by row in makeView. Each successful fetch posts another fetch five seconds
 * later through myhandler, as long as running is true, so the screen polls until onDestroy stops
 * it. Writing, editing, deleting, hiding and returning from the write or detail screens each
 * trigger a new fetch. Schedule components always fetch with isMy true; other components use the
 * selected state of mBtnMyView.
 */
package com.calledor.ksmcb.atv.module.talk;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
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
import com.calledor.ksmcb.view.GListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Implements GListView.IMakeView, so the list calls makeView with its own adapter and an item
 * position each time it builds a row.
 */
public class AtvTalkList extends AtvBase implements GListView.IMakeView {
	// UI 변수
	private GListView mList = null;
	/**
	 * The selected state of mBtnMyView is the "my posts only" flag that every non-schedule fetch
	 * passes as isMy.
	 */
	private View mBtnWrite = null, mBtnMyView = null;
	// Value 변수
	private int mEventID = 0, mModuleID = 0;
	// My
	private int mMyUserId = -1;
	// 받아온 변수
	private String mTitle = "", mComponentType = "";
	/**
	 * Zero means no component, which sends the fetch handler into the branch that ignores
	 * component fields.
	 */
	private int mComponentId = 0;
	// nodata
	private LinearLayout mBaseNodata = null;
	private TextView mTxtNoData = null;
	private TextView mTxtWrite = null, mTxtMyread = null;
	
	/**
	 * Read once in getBundle and used only by the component-less branch of the fetch handler; the
	 * other branches read the level from SPUtil again each time.
	 */
	int user_level =0;
	/**
	 * Shared across rows. The fetch loop sets it from each item's is_hidden, and the hide toggle
	 * sets it to the inverse of its row's flag. callApi_updateDocument then sends whatever value
	 * it holds.
	 */
	int isHidden = -1;

	// 지정비율 이미지 높이 계산
	private int mImgContentHeight = 0;
	
	/**
	 * Cleared in onDestroy, so a response that arrives afterwards does not post another poll.
	 */
	boolean running = true;
	// handler
	private Handler myhandler = null;
	/**
	 * The raw "entity" array from the last successful fetch. It stays null until the first
	 * success, which the fetch failure handler checks.
	 */
	private JSONArray mTalkArray = null;
	@Override
	protected boolean getBundle() {
		// Returns true only when both the event id and the module id are positive. A missing extra
		// defaults to 0, so either one being absent fails. The null title and type are replaced
		// with "" so that the equals calls made later cannot throw.
		LogUtil.intent(getIntent());
		// Event ID
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		// Talk ID
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		
		user_level = SPUtil.getInstance().getUserLevel(getContext());
		
		mComponentId = getIntent().getIntExtra("EXTRAS_COMPONENT_ID", 0);
		mComponentType = getIntent().getStringExtra("EXTRAS_COMPONENT_TYPE");
		// Title
		mTitle = getIntent().getStringExtra("EXTRAS_TITLE");
		//  나의 USER ID
		mMyUserId =  JSONUtil.getInteger(SPUtil.getInstance().getUserInfo(this), "id", -100);
		if(mTitle == null){
			mTitle = "";
		}
		if(mComponentType == null){
			mComponentType = "";
		}
		if (mEventID > 0 && mModuleID > 0) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected void setView() {
		setView(R.layout.atv_talk_list);
	}

	@Override
	protected void findView() {
		mList = (GListView) findViewById(R.id.list);
		mBaseBottom = (LinearLayout) findViewById(R.id.baseBottom);
		mBtnWrite = findViewById(R.id.btnWrite);
		mBtnMyView = findViewById(R.id.btnMyView);
		mBaseNodata = (LinearLayout) findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) findViewById(R.id.txtNoData);
		mTxtWrite = (TextView) findViewById(R.id.txtWrite);
		mTxtMyread = (TextView) findViewById(R.id.txtMyread);
	}

	@Override
	protected void init() {
		LogUtil.e("mComponentType : "+mComponentType);
		// Only when the module id equals 2984, an ImageDialog showing img_popup is opened before
		// the rest of the screen is set up.
		if(mModuleID == 2984){
			LogUtil.e("mComponentType : 팝업 띄움");
			ImageDialog dialog = new  ImageDialog(getContext());
			dialog.setImage(R.drawable.img_popup);
			dialog.show();
        }
		// 상단 설정
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		// 이미지 변경
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);
		// right
		mBtnTopRightImg3.setVisibility(View.VISIBLE);
		mBtnTopRightImg3.setBackgroundResource(R.drawable.btn_top_refresh);
		
		// title name 지정
		mTxtTopTitle.setText(mTitle);
		// write/myread
		mTxtWrite.setText(LangUtil.getStringFromRes(getContext(), R.string.booth_new_write));
		mTxtMyread.setText(LangUtil.getStringFromRes(getContext(), R.string.myread));
		// nodata
		
		
		if(mTitle.equalsIgnoreCase("Chatting"))
		{
			// The title, compared case-insensitively, picks the empty-list message. Any title
			// other than the three checked here falls back to the network talk text.
			mTxtNoData.setText(LangUtil.getStringFromRes(this, R.string.nodata_booth_talk));
		}
		else if(mTitle.equalsIgnoreCase("Q&A")){
			mTxtNoData.setText(LangUtil.getStringFromRes(this, R.string.nodata_session_talk));
		}
		else if(mTitle.equalsIgnoreCase("Question to Moderator")){
			mTxtNoData.setText(LangUtil.getStringFromRes(this, R.string.nodata_moderator));
		}else{
			mTxtNoData.setText(LangUtil.getStringFromRes(this, R.string.nodata_network_talk));
		}
		
		// 지정비율 이미지 높이 
		mImgContentHeight = (int) (ImageUtil.getDisplaySize(this)[0] * 0.5625);
		
		// mList 설정
		mList.setViewMaker(R.layout.row_talk, this);	
		// talk list 호출
		if(mComponentType.equals("schedule")){
			// Schedule components always ask for "my" posts; every other type follows the current
			// toggle state.
			callApi_getDocumentList(true);
		}else{
			callApi_getDocumentList(mBtnMyView.isSelected());
		}
		callApi_getModuleInfo();
		// This handler carries the five-second re-fetch posted by the fetch handler and is emptied
		// in onDestroy.
		myhandler = new Handler();
	}

	@Override
	protected void configureListener() {
		// title back 클릭시
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 글쓰기 버튼 클릭시
		mBtnWrite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the write screen with the event, module and component ids. Schedule uses
				// request code 1234 and the rest use 1004, but onActivityResult refetches without
				// looking at the code.
				Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				intent.putExtra("EXTRAS_COMPONENT_ID", mComponentId);
				intent.putExtra("EXTRAS_COMPONENT_TYPE", mComponentType);
				if(mComponentType.equals("schedule")){
					startActivityForResult(intent, 1234);
				}else{
					startActivityForResult(intent, 1004);
				}
			}
		});
		
		mBtnMyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 토글
				boolean selected = v.isSelected();
				// Flips the toggle, clears the rows at once, relabels the button and fetches with
				// the new state. For example, unselected (false) becomes selected, the label
				// becomes whole_write, and the fetch runs with isMy true.
				v.setSelected(!selected);
				mList.removeAll();
				// 선택 == my
				if(!selected){
					((TextView)v.findViewById(R.id.txtMyread)).setText(LangUtil.getStringFromRes(getContext(), R.string.whole_write));
				}// 해제후 == all
				else{
					((TextView)v.findViewById(R.id.txtMyread)).setText(LangUtil.getStringFromRes(getContext(), R.string.my_write));
				}
				callApi_getDocumentList(!selected);
			}
		});
		
		mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mComponentType.equals("schedule")){
					// Manual refresh applies the same schedule and toggle rule as every other
					// re-fetch.
					callApi_getDocumentList(true);
				}else{
					callApi_getDocumentList(mBtnMyView.isSelected());
				}
			}
		});
	}
	
	@Override
	public View makeView(GListView.GListAdapter adapter, int position, View convertView, ViewGroup parent) {
		// Reads the row's child views from convertView by the row_talk ids registered with
		// setViewMaker in init, then fills them from the adapter's JSON item and its nested "user"
		// object.
		final JSONObject json = adapter.getItem(position);
		final JSONObject jsonObject = JSONUtil.getJSONObject(json, "user");
		final JSONArray jsonArray = JSONUtil.getJSONArray(json, "comments");
		View view = convertView;

		final GImageView imgViewReg = (GImageView) view.findViewById(R.id.imgProfile);
		TextView txtUserName = (TextView) view.findViewById(R.id.txtName);
		final ImageButton btnEdit = (ImageButton) view.findViewById(R.id.btnEdit);
		final ImageButton btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
		TextView txtContents = (TextView) view.findViewById(R.id.txtContent);
		final View baseImgContent = view.findViewById(R.id.baseImgContent);
		final GImageView imgContent = (GImageView) view.findViewById(R.id.imgContent);
		
		TextView  txtImgCount = (TextView)view.findViewById(R.id.txtImgCount);
		TextView txtViewCount = (TextView)view.findViewById(R.id.txtViewCount);
		TextView txtReplyCount = (TextView) view.findViewById(R.id.txtReplyCount);
		
		TextView txtdate = (TextView) view.findViewById(R.id.txtDate);
		final ImageView btnShow = (ImageView) view.findViewById(R.id.btnShow);
		final LinearLayout layoutBtn = (LinearLayout) view.findViewById(R.id.llbtn);
		
		
		txtUserName.setText(JSONUtil.getString(jsonObject, "name", ""));
		txtContents.setText(JSONUtil.getString(json, "contents", ""));
		// The reply count is the length of the row's "comments" array, formatted with
		// toPriceFormat.
		txtReplyCount.setText(String.format(LangUtil.getStringFromRes(getContext(), R.string.reply_count), FormatUtil.toPriceFormat(jsonArray.length())));
		txtdate.setText(FormatUtil.convertTodayDisplyDate( JSONUtil.getString(json, "created_at", "")));
		
		String component_type = JSONUtil.getString(json, "component_type", "");
		
		
		// The hide/show checkbox is shown only for schedule components and only to users whose
		// stored level is 20 or lower.
		if(mComponentType.equals("schedule")&&SPUtil.getInstance().getUserLevel(getApplicationContext())<=20){
			layoutBtn.setVisibility(View.VISIBLE);
		}else{
			layoutBtn.setVisibility(View.GONE);
		}
		
		// The checkbox icon mirrors the row's is_hidden: on for 1, off otherwise.
		if(JSONUtil.getInteger(json, "is_hidden")==1){
			btnShow.setImageResource(R.drawable.check_on_50);
		}else{
			btnShow.setImageResource(R.drawable.check_50);
		}

		btnShow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				LogUtil.d("ssss1: "+ JSONUtil.getInteger(json, "is_hidden"));
				// Sets the shared isHidden to the inverse of the row's flag and swaps the icon. A
				// row with is_hidden 1 sends 0, and one with 0 sends 1. If the flag is neither,
				// isHidden keeps its last value. The row JSON itself is not changed; the refetch
				// after a successful update redraws it.
				if(JSONUtil.getInteger(json, "is_hidden")==1){
					btnShow.setImageResource(R.drawable.check_50);
					isHidden = 0;
					LogUtil.d("ssss2: "+ isHidden);
				}else if(JSONUtil.getInteger(json, "is_hidden")==0){
					btnShow.setImageResource(R.drawable.check_on_50);
					isHidden = 1;
					LogUtil.d("ssss3: "+ isHidden);
				}
				LogUtil.d("ssss4: "+ JSONUtil.getInteger(json, "is_hidden"));
				callApi_updateDocument(json);
			}
		});
		
		
		
		
		// view count
		txtViewCount.setText(String.format(
				LangUtil.getStringFromRes(getContext(), R.string.view_count),
				FormatUtil.toPriceFormat(JSONUtil.getInteger(json, "view", 0))));
		// 내 정보 비교후 작성/삭제 버튼 hide
		if(mMyUserId == JSONUtil.getInteger(jsonObject, "id", -1)){
			// Edit and delete appear only when the author id equals mMyUserId. Because a recycled
			// row may have had them shown, both are also hidden explicitly in the else branch.
			btnEdit.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
			// 수정버튼
			btnEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), AtvTalkWrite.class);
					intent.putExtra("EXTRAS_EVENT_ID", mEventID);
					intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
					intent.putExtra("EXTRAS_JSON_STRING", json.toString());
					// The edit screen receives the whole row as a JSON string under request code
					// 1004.
					startActivityForResult(intent, 1004);
				}
			});
			// 삭제버튼
			btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Alert alert = new Alert();
					alert.setOnCloseListener(new Alert.OnCloseListener() {
						
						@Override
						public void onClose(DialogInterface dialog, int which) {
							// Only a close with which equal to 1 deletes, passing the row's id as
							// a string.
							if(1 == which){
								callApi_deleteDocumentList(JSONUtil.getString(json, "id", ""));
							}
						}
					});
					alert.showAlert(v.getContext(), LangUtil.getStringFromRes(getContext(), R.string.write_delete),  true, new String[]{LangUtil.getStringFromRes(getContext(), R.string.delete), LangUtil.getStringFromRes(getContext(), R.string.cancel)});

				}
			});
		}else{
			btnEdit.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
		}
		// 작성자
		String profile = JSONUtil.getString(jsonObject, "photo_1_thumb", "", false);
		if(!FormatUtil.isNullorEmpty(profile)){
			// With no profile thumbnail, the callback and tag are cleared before the placeholder
			// is set. Without the empty tag, a later setImageView call with the same file name
			// would skip loading.
			setImageView(imgViewReg, profile);
		}else{
			imgViewReg.setCallback(null);
			imgViewReg.setTag(null);
			imgViewReg.setImageResource(R.drawable.img_detail_no);
		}
		
		// 이미지
		// 지정비율로 이미지 높이 수정
		imgContent.getLayoutParams().height = mImgContentHeight;
		// imgContent's height was just set to mImgContentHeight, which init computes as 0.5625
		// times the first value of getDisplaySize; for example, 1080 gives 607.
		String imgCon = JSONUtil.getString(json, "photo_1_thumb", "", false);
		if(!FormatUtil.isNullorEmpty(imgCon))
		{
			baseImgContent.setVisibility(View.VISIBLE);
			setImageView(imgContent, imgCon);
			// The count starts at -1, so it counts only the photos beyond the first among photo_1
			// to photo_5. Three filled slots give cnt 2 and show "+2"; a single photo gives 0 and
			// hides the badge.
			int cnt = -1;
			for(int i=1;i<=5;i++)
			{
				String address = JSONUtil.getString(json, "photo_"+i, "", false);
				
				if(!FormatUtil.isNullorEmpty(address))
					cnt++;
			}
			if(cnt>0)
			{
				txtImgCount.setVisibility(View.VISIBLE);
				txtImgCount.setText("+"+cnt);
				
			}
			else
				txtImgCount.setVisibility(View.GONE);
			
		}
		else
		{
			imgContent.setCallback(null);
			imgContent.setTag(null);
			baseImgContent.setVisibility(View.GONE);
		}
		// row 리스트 클릭시
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping a row opens the detail screen with the row JSON under request code 2004,
				// and its return also triggers a refetch.
				Intent intent = new Intent(v.getContext(), AtvTalkDetail.class);
				intent.putExtra("EXTRAS_JSON_STRING", json.toString());
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
				startActivityForResult(intent, 2004);
			}
		});
		
		return view;
	}

	// 이미지 붙이는 함수
	private void setImageView(final GImageView imageView, String imageUrl)
	{
		// init
		imageView.setCallback(null);
		// 파일 명
		String fileName = FileUtil.getFileName(imageUrl);
		// 큰이미지 url null이면서 없으면
		if(FormatUtil.isNullorEmpty(imageUrl) ){
			// An empty URL clears the tag and shows the list placeholder without starting any
			// load.
			imageView.setTag(null);
			imageView.setImageResource(R.drawable.img_list_event_no);
		}// 기존의 동일한 이미지가 들어가있지 않을경우만
		else if(!fileName.equals(imageView.getTag())){
			// The tag holds the file name of the last bitmap set successfully, so a matching tag
			// skips the reload. Otherwise the placeholder is shown and a one-shot callback stores
			// the bitmap and its key as the new tag. A null bitmap leaves the placeholder in
			// place.
			imageView.setTag(null);
			imageView.setImageResource(R.drawable.img_list_event_no);
			imageView.setCallback(new GImageView.Callback() {
				@Override
				public void callback(int status, Object key, Bitmap bitmap) {
					// 1회용
					imageView.setCallback(null);
					// 비트맵 셋팅성공
					if(bitmap != null){
						imageView.setImageBitmap(bitmap);
						imageView.setTag((String) key);
					}else{/* 이미지 실패 */};
				}
			});
			// The relative path is appended to the server base, and the file name serves as the
			// cache key that the callback receives as key.
			imageView.setImageURLCache("http://app-server.example" + imageUrl, fileName);
		}
	}
	
	
	
	/**
	 * 톡 리스트 
	 * @param isMy
	 */
	private void callApi_getDocumentList(final boolean isMy){
		GPClient client = new GPClient(this, 200);
		client.setUri("http://app-server.example/api/v1/document");
		// The request is sent with an _method parameter of GET, together with the module,
		// component id and component type parameters.
		client.addParameter("_method", "GET");
		client.addParameter("module_id", mModuleID);
		client.addParameter("component_id", mComponentId);
		client.addParameter("component_type", mComponentType);
		client.setDecoder(new GJSONDecoder(2));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean hRes) {
				LogUtil.d("failedExecute bean : "  + hRes.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "  + hRes.getHttpStatus());
				if(hRes.getHttpStatus() == 401){
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				}else if(hRes.getHttpStatus() == 400){
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if(hRes.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				// Only a first load that fails closes the screen; a failed reload keeps the list shown.
				if (mTalkArray == null)
					finish();
			}
		});
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean hRes) {
				// 기존 리스트목록 삭제
				mList.removeAll();
				mTalkArray = (JSONArray) hRes.get("entity");
				JSONArray arrayData = new JSONArray();
				
				// With a component, only items whose component_id equals mComponentId can be kept.
				if(mComponentId > 0){
				
					// Applies only to users at level 50 or higher when the module id is 41903. It
					// keeps ScheduleModel items while this screen's type is "schedule". With isMy
					// true, it keeps only items whose user_id equals the stored user number.
					if( SPUtil.getInstance().getUserLevel(getContext()) >= 50 && mModuleID == 41903){

						for (int i = 0; mTalkArray != null && i < mTalkArray.length(); i++) {
							int user_level_parent = SPUtil.getInstance().getUserLevel(getBaseContext());
							JSONObject objData = JSONUtil.getJSONObject(mTalkArray, i);
							int user_id = JSONUtil.getInteger(objData, "user_id", -1);
							
									String component_type_parent = JSONUtil.getString(objData, "component_type", "");
									int component_id_parent = JSONUtil.getInteger(objData, "component_id", -1);
									LogUtil.d("component_1: "+ mComponentType+ "//"+component_type_parent);
// component schedule api 격리
									if(component_id_parent == mComponentId&&component_type_parent.equals("ScheduleModel") &&mComponentType.equals("schedule") )
									{
// 나의 이름
										if( isMy )
										{
											if( user_id == SPUtil.getInstance().getUserNumber(getContext())){
												arrayData.put(objData);
											}
										}
										else{
												arrayData.put(objData);
										}
									}
						}
					}else{
						// Schedule2Model items are always kept for a "schedule2" screen.
						// ScheduleModel items on a "schedule" screen depend on the level: 20 or
						// lower keeps all, 41 keeps own or hidden ones, and any other level keeps
						// an item only when isMy is true and it is the user's own or its author's
						// admin_level is 20 or lower.
						for (int i = 0; mTalkArray != null && i < mTalkArray.length(); i++) {
//			user level
							JSONObject objData = JSONUtil.getJSONObject(mTalkArray, i);
							// The "user" field is read as a string and parsed again so its
							// admin_level can be checked; -1 when it is absent.
							JSONObject user = JSONUtil.createObject(JSONUtil.getString(objData, "user"));
							int admin_level = JSONUtil.getInteger(user, "admin_level", -1);
							int user_id = JSONUtil.getInteger(objData, "user_id", -1);
							isHidden =  JSONUtil.getInteger(objData, "is_hidden", -1);
							String component_type = JSONUtil.getString(objData, "component_type", "");
							int component_id = JSONUtil.getInteger(objData, "component_id", -1);

	//schedule1 & 2 분리
	
									if(component_id == mComponentId)
									{
										if(component_type.equals("Schedule2Model") && mComponentType.equals("schedule2"))
										{
											arrayData.put(objData);
										}
										else
										if(component_type.equals("ScheduleModel") && mComponentType.equals("schedule"))
										{
											if(SPUtil.getInstance().getUserLevel(getApplicationContext())<=20){
												arrayData.put(objData);
											}
											else //진행자
											if(SPUtil.getInstance().getUserLevel(getApplicationContext())==41){
												// isHidden was just set from this item, so a
												// level-41 user also sees items flagged is_hidden 1
												// by other authors.
												if( user_id == SPUtil.getInstance().getUserNumber(getApplicationContext()) ||isHidden == 1){

													arrayData.put(objData);
												}
											}
												//일반인
											else
											if( isMy && ( user_id == SPUtil.getInstance().getUserNumber(getContext()) || admin_level <= 20)){
												arrayData.put(objData);
											}
										}
								}
						} // for
					} 
				}else{
					
					// Without a component, users at level 20 or lower get the whole array
					// unfiltered. Everyone else keeps an item when isMy is false, when it is their
					// own, or when its author's admin_level is 20 or lower.
					if( user_level <= 20)
						arrayData = mTalkArray;
					else{
						for (int i = 0; mTalkArray != null && i < mTalkArray.length(); i++) {
							JSONObject objData = JSONUtil.getJSONObject(mTalkArray, i);
							int user_id = JSONUtil.getInteger(objData, "user_id", -1);
							JSONObject user = JSONUtil.createObject(JSONUtil.getString(objData, "user"));
							int admin_level = JSONUtil.getInteger(user, "admin_level", -1);
							if( !isMy || user_id == SPUtil.getInstance().getUserNumber(getContext()) || admin_level <= 20)
								arrayData.put(objData);
						}
					}
				}
				
				
				
				
				// Sorts and shows the filtered items before the next poll is scheduled.
				addSortList(arrayData);
		    	// After onDestroy, running is false, so the poll chain ends here.
		    	if(running == false)
		    		return null;
		    	// Re-fetches after 5000 ms with the same schedule and toggle rule, which keeps the
		    	// screen polling while it lives.
		    	myhandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						LogUtil.e("restart set");
						if(mComponentType.equals("schedule")){
							callApi_getDocumentList(true);
						}else{
							callApi_getDocumentList(mBtnMyView.isSelected());
						}
					}
				}, 5000);
		    	
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);

	}
	
	/**
	 * Talk delete
	 * @param value
	 */
	private void callApi_deleteDocumentList(String value){
		// Sends an _method of DELETE to the document path with the given id, and shows a progress
		// indicator while it runs.
		GPClient client = new GPClient(this, 200);
		client.setUri("http://app-server.example/api/v1/document/"+value);
		client.addParameter("_method", "DELETE");
		client.addProgress();
		client.setDecoder(new GJSONDecoder(1));
		// On failure, the status picks a toast or a log line, and the rows stay as they were.
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean hRes) {
				LogUtil.d("failedExecute bean : "  + hRes.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "  + hRes.getHttpStatus());
				if(hRes.getHttpStatus() == 401){
					Alert.toastLong(getContext(), "등록된 모듈이  없습니다.");
				}else if(hRes.getHttpStatus() == 400){
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if(hRes.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new IHttpHandler() {
			
			@Override
			public GBean handle(GBean hRes) {
				// After a successful delete, the list is fetched again with the usual schedule and
				// toggle rule.
				if(mComponentType.equals("schedule")){
					LogUtil.d("sgsgsg5");
					callApi_getDocumentList(true);
				}else{
					LogUtil.d("sgsgsg6");
					callApi_getDocumentList(mBtnMyView.isSelected());
				}
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);

	}
	
	/**
	 * TalkDetail update
	 * @param json
	 */
	private void callApi_updateDocument(JSONObject json){

		// Sends an _method of PUT with the row's contents and the shared isHidden value.
		GPClient client = new GPClient(this);
		client.setUri("http://app-server.example/api/v1/document/" + JSONUtil.getString(json, "id"));
		client.addProgress();
		client.addParameter("_method", "PUT");
		client.addParameter("contents", JSONUtil.getString(json, "contents"));
		client.addParameter("is_hidden", isHidden);
		// Adds photo_N_stay=1 for each filled photo slot. A post with photo_1 and photo_2 sends
		// photo_1_stay and photo_2_stay.
		for(int i =1;i<=5;i++)
		{
			String photo = JSONUtil.getString(json, "photo_"+i, "", false);
			if(!FormatUtil.isNullorEmpty(photo)){
				client.addParameter("photo_"+i+"_stay", 1);
			}
		}
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {

			@Override
			public void failedExecute(GBean hRes) {
				LogUtil.d("failedExecute bean : "  + hRes.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : "  + hRes.getHttpStatus());
				if(hRes.getHttpStatus() == 401){
					Alert.toastLong(getContext(), "로그인 이후에 이용 바랍니다.");
				}else if(hRes.getHttpStatus() == 400){
					LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
				}else if(hRes.getHttpStatus() == 500){
					LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
				}else{
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
			}
		});
		client.addHandler(new GResultHandler() {
			
			@Override
			public GBean result(GBean hRes, Object value, int resultCode,
					String resultMessage, JSONObject jsonObject) {
				// After a successful update, the list is fetched again and an edit_ok1 toast is
				// shown.
				if(mComponentType.equals("schedule")){
					LogUtil.d("sgsgsg7");
					callApi_getDocumentList(true);
				}else{
					LogUtil.d("sgsgsg8");
					callApi_getDocumentList(mBtnMyView.isSelected());
				}
				Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.edit_ok1));
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(client);
	}
	
	
	
	/**
	 * ModuleInfo 호출
	 */
	private void callApi_getModuleInfo(){
		GPClient client = new GPClient(this);
		client.setUri("http://app-server.example" + String.format("/api/v1/module/%s", mModuleID));
		client.addParameter("_method", "GET");
		client.setDecoder(new GJSONDecoder(1));
		client.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean hRes) {
			}
		});
		client.addHandler(new GResultHandler() {
			
			@Override
			public GBean result(GBean hRes, Object val, int resultCode, String resultMessage, JSONObject joData) {
				return null;
			}
		});
		GExecutor.getInstance().execute(client);
	}
	
	
	
	/**
	 * nodata setting
	 * 
	 * @param isNodata
	 *            : 사용여부
	 */
	private void setNodata(boolean isNodata) {
		// Exactly one of the list and the no-data panel is visible at a time.
		if(isNodata){
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		}else{
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}

	// 리스트 추가시 정렬
	private void addSortList(JSONArray array) {
		// Copies the items into an ArrayList so they can be sorted with Collections.sort.
		ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			arrayList.add(JSONUtil.getJSONObject(array, i));
		}
		// 아이템 추가전 처리
		Collections.sort(arrayList, new Comparator<JSONObject>() {
			
			@Override
			public int compare(JSONObject lhs, JSONObject rhs) {
				// Compares rhs to lhs on the created_at strings, giving newest first in lexical
				// order. A missing created_at becomes "", which sorts last.
				return JSONUtil.getString(rhs, "created_at", "").compareTo(JSONUtil.getString(lhs, "created_at", ""));
			}
		});
		// 기존 리스트 삭제
		mList.removeAll();
		// 아이템들 리스트에 추가
		mList.addItems(arrayList);
		// 아이템 최대 카운트에 따른 nodata 설정
		setNodata((mList.getCountAll() == 0) ? true : false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d("sgsgsg: "+resultCode);
		// Both branches refetch with the same rule, so every return from the write, edit or detail
		// screens reloads the list, whatever the result code.
		if(resultCode == RESULT_OK) {
			if(mComponentType.equals("schedule")){
				LogUtil.d("sgsgsg1");
				callApi_getDocumentList(true);
			}else{
				LogUtil.d("sgsgsg2");
				callApi_getDocumentList(mBtnMyView.isSelected());
			}
		}else{
			if(mComponentType.equals("schedule")){
				LogUtil.d("sgsgsg3");
				callApi_getDocumentList(true);
			}else{
				LogUtil.d("sgsgsg4");
				callApi_getDocumentList(mBtnMyView.isSelected());
			}
		}
	}
	
	protected void onDestroy() {
		// running is cleared before the pending callbacks are removed. That way a poll already
		// queued is dropped, and a response still in flight does not queue a new one.
		running = false;
		myhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}

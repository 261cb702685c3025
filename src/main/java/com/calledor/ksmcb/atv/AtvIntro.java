/*
 * Runs the app's start-up screen: it plays a loading frame animation, re-registers stored schedule
 * alarms and a repeating background broadcast, then takes the user through a chain of network
 * calls before opening the main module. After a 200 ms delay, control goes from checkNetwork to
 * checkWifi to callApi_getAppInfo, which may offer an update and then calls startApp. From there
 * it goes either to callApi_login, or to setMemberCreate and then callApi_insertUser, which
 * creates a guest account and then calls callApi_login. A successful login fetches the event list,
 * sorts it in addSortList and starts AtvModuleMainNew. SPUtil preferences carry the credentials,
 * cookies and flags between these steps, and each failed request ends in failStart, which closes
 * the screen.
 */
package com.calledor.ksmcb.atv;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.module.AtvModuleMainNew;
import com.calledor.ksmcb.common.Constants;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.net.http.GResultHandler;
import com.calledor.ksmcb.start.AlarmReceiver;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.CommonUtil;
import com.calledor.ksmcb.util.DBHelper;
import com.calledor.ksmcb.util.FileUtil;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

public class AtvIntro extends Activity {
    /**
     * Created lazily by getDBHelper; alarmDeleteAddProcess reads this field directly, so the
     * getDBHelper call in onCreate must run before it.
     */
    private DBHelper mDbHelper = null;
    private ImageView mImgLoading = null;
    private AnimationDrawable mFrameAnimation = null;

    /**
     * Path of the default profile image copied by setMemberCreate, or empty when no copy
     * succeeded; callApi_insertUser uploads it only when it is non-empty.
     */
    String ImgFileName = "";

    private DBHelper getDBHelper(){
    	if(mDbHelper == null)
    		mDbHelper = new DBHelper(this);
    	return mDbHelper;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.atv_intro);

		// Fills mDbHelper before alarmDeleteAddProcess dereferences the field without going
		// through getDBHelper.
		getDBHelper();

        mImgLoading = (ImageView) this.findViewById(R.id.imgLoading);
        // The cast requires the imgLoading view's background to be an AnimationDrawable; any other
        // drawable throws ClassCastException here.
        mFrameAnimation = (AnimationDrawable) mImgLoading.getBackground();
        
        // The language type is loaded before any LangUtil string lookups in the dialogs and toasts
        // that follow.
        Constants.LANG_TYPE = SPUtil.getInstance().getLanguageType(this);

        alarmDeleteAddProcess();


        // Both calls run on the main thread 200 ms after onCreate returns, so the layout is
        // already set when the first dialog may appear.
        new Handler().postDelayed(new Runnable(){ 
        	public void run() { 
        		checkNetwork();
                setAlarm();
        	} 
        }, 200);
	}

    /**
     * Cancels any earlier registration for request code 1010 and then schedules again. The first
     * broadcast comes 60,000 ms from now on the elapsed-time clock, and repeats come every 3,000 ×
     * 1000 = 3,000,000 ms (50 minutes), waking the device.
     */
    private void setAlarm(){
        AlarmManager am = (AlarmManager) this.getSystemService(this.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(this, 1010, intent, 0);
        am.cancel(pIntent);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60 * 1000, 3000 * 1000, pIntent);
    }

    @Override 
    protected void onResume() { 
        super.onResume();
    } 

    @Override 
    protected void onStop() { 
        super.onStop();
    } 

    @Override 
    public void onWindowFocusChanged(boolean hasFocus) { 
        super.onWindowFocusChanged(hasFocus);
     } 

    /**
     * 등록된 일정 알람을 모두 취소한 뒤 다시 등록
     */
    public void alarmDeleteAddProcess(){

    	// Each element is a JSON object with an id and the schedule fields that the second pass
    	// reads; an empty list skips all alarm work.
    	JSONArray jsonArray = mDbHelper.getMyScheduleAlarmList();
    	if(jsonArray.length() > 0){

            // An exception that escapes the per-entry catches, such as an element that is not a
            // JSONObject, aborts both passes at that point.
            try{
                //기존 알림 해제
                for(int i = 0; i < jsonArray.length(); i++){
	    	    	JSONObject jo = (JSONObject)jsonArray.get(i);
	    	    	int id  = JSONUtil.getInteger(jo, "id", 0);
	    	    	// Only entries whose getScheduleAlarm value is positive are cancelled or
	    	    	// re-registered; that value also picks the offset passed to getAlarmTimeTrans
	    	    	// below.
	    	    	int type = mDbHelper.getScheduleAlarm(JSONUtil.getInteger(jo, "id", 0));

            		if(type > 0){
            			try{
                   		    AlarmManager alarmManager = (AlarmManager) this.getSystemService(this.ALARM_SERVICE);
                			Intent alarmRcvIntent = new Intent(this, AlarmReceiver.class);
                            alarmRcvIntent.putExtra("type", "alarm");
                            alarmRcvIntent.putExtra("schedule_id", id);
            		        // The request code is the schedule id. PendingIntent matching ignores
            		        // extras, so this intent without a message still cancels the one that
            		        // was registered with a message.
            		        PendingIntent senderDel = PendingIntent.getBroadcast(this, id, alarmRcvIntent, 0);
                        	alarmManager.cancel(senderDel);

            			}catch (Exception e) {Log.e("알람 등록 취소 에러 ", e.toString());}
                                                
            		}
                }
            		

	    	    //알림 등록
            	for(int i = 0; i < jsonArray.length(); i++){
    	    	    JSONObject jo = (JSONObject)jsonArray.get(i);
    	    	    int id  = JSONUtil.getInteger(jo, "id", 0);
    	    	    int type = mDbHelper.getScheduleAlarm(JSONUtil.getInteger(jo, "id", 0));
                    if(type > 0){
                      try{ // one entry that cannot be read leaves the others' alarms set

    	    	    	String name = JSONUtil.getString(jo, "name","");
    	    	    	String location = JSONUtil.getString(jo, "location","");
    	    	    	String date = JSONUtil.getString(jo, "date","");
    	    	    	String begin_at = JSONUtil.getString(jo, "begin_at","");
    	    	    	String end_at = JSONUtil.getString(jo, "end_at","");
    	    	    	
                        // Fields that are missing from the entry default to empty strings, so the
                        // message is still built with blanks.
                        String message = "알림:" + name + "이 " + location + "에서 "+ begin_at + "에 시작합니다.";
                        AlarmManager alarmManager = (AlarmManager) this.getSystemService(this.ALARM_SERVICE);
                        Intent alarmRcvIntent = new Intent(this, AlarmReceiver.class);
                        alarmRcvIntent.putExtra("type", "alarm");
                        alarmRcvIntent.putExtra("schedule_id", id);
                        alarmRcvIntent.putExtra("message", message);
                        alarmRcvIntent.putExtra("push_type_id", "11");
                        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
                        // with the same id, so the receiver gets the current message.
                        PendingIntent sender = PendingIntent.getBroadcast(this, id, alarmRcvIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        Calendar calendar = Calendar.getInstance();
                        Calendar now = Calendar.getInstance();
                        Log.i("일정 ", date+" "+begin_at+" "+end_at);

                        String target_date = date + " " + begin_at + ":00";
                        String begin_at_support = begin_at;
                        String end_at_support = end_at;
                        if(begin_at.length() == 4)
                        	begin_at_support = "0"+begin_at_support;
                        if(end_at.length() == 4)
                        	end_at_support = "0"+end_at_support;
                        
                        // The result is read below as yyyyMMddHHmm in its first twelve characters;
                        // a shorter or non-numeric value throws, and the inner catch skips only
                        // this entry.
                        target_date = mDbHelper.getAlarmTimeTrans(target_date, type);
                        

                        String year = target_date.substring(0,4);
                        String month = target_date.substring(4,6);
                        String day = target_date.substring(6,8);
                        String hour = target_date.substring(8,10);
                        String minute = target_date.substring(10,12);

                        // Calendar months are zero-based, so "07" becomes 6, which is July;
                        // seconds are set to 0.
                        calendar.set(Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day),
                                Integer.parseInt(hour), Integer.parseInt(minute), 0);
                        calendar.add(Calendar.SECOND, 0);

                        // Only times strictly later than now are registered, using the wall clock;
                        // past schedules stay cancelled.
                        if(now.getTimeInMillis() < calendar.getTimeInMillis()){
                           	alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
                        }
                      }catch (Exception e) {Log.e("알람 등록 에러 ", e.toString());}
                    }
            	}
            		
            }catch (Exception e) {Log.e("알람제거 에러 ", e.toString());}
    	}
	}
    
    
    private void deleteCacheFile() {
    	File file = getBaseContext().getCacheDir();
    	String path = file.getAbsolutePath();
    	FileUtil.deleteDir(path);
    }
    
    
    private void start() {
    	if (mFrameAnimation == null) 
    		mFrameAnimation = (AnimationDrawable) mImgLoading.getBackground();
    	
        mFrameAnimation.start();
    }
    
    private void stop() {
    	if (mFrameAnimation == null) 
    		mFrameAnimation = (AnimationDrawable) mImgLoading.getBackground();
    	
        mFrameAnimation.stop();
    }
    
    
    private void checkGCM() {
		// GCM 등록 요청
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.calledor.ksmcb");
	    registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
	    registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
	    startService(registrationIntent);

	}
    
    /**
     * check network on or not
     */
    private void checkNetwork(){
    	// With no connection, a single-button alert is shown and closing it finishes the activity,
    	// so start-up goes no further.
    	if(!isNetworkOn()) {
    		Alert alert = new Alert();
    		alert.setOnCloseListener(new Alert.OnCloseListener() {
				@Override
				public void onClose(DialogInterface dialog, int buttonNumber) {
					finish();
				}
    		});
			alert.showAlert(this, getString(R.string.pop_wifi), false, new String[] { LangUtil.getStringFromRes(getApplicationContext(), R.string.ok) });
    		
    	} else {
    		checkWifi();
    	}
    }
    
    /**
     * check network on or not
     */
    private boolean isNetworkOn() {
    	// Mobile and Wi-Fi are checked separately. A null NetworkInfo, as on a device without that
    	// network type, or an exception counts as disconnected.
    	boolean mobile = false;
    	boolean wifi = false;
    	
    	ConnectivityManager conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	NetworkInfo ni = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	if (ni != null)
    		try {
    			mobile = ni.isConnected();
    		} catch (Exception e) {
    			mobile = false;
    		}
    	
    	ni = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	if (ni != null)
    		try {
    			wifi = ni.isConnected();
    		} catch (Exception e) {
    			wifi = false;
    		}
    	
    	return mobile || wifi;
    }
    
    private void checkWifi() {
    	ConnectivityManager conMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo ni = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	// A null Wi-Fi NetworkInfo counts as not connected.
    	boolean wifi = ni != null && ni.isConnected();
    	
    	boolean isCheckWifi = SPUtil.getInstance().readBoolean(this, "spu.sys", "CHECK_WIFI", false);
    	
    	// Goes ahead without asking when Wi-Fi is connected or the user has saved the CHECK_WIFI
    	// flag; otherwise the prompt appears on every start.
    	if(isCheckWifi || wifi) {
    		callApi_getAppInfo();
    	} else {
	    	Alert alert = new Alert();
			alert.setOnCloseListener(new Alert.OnCloseListener() {
				@Override
				public void onClose(DialogInterface dialog, int buttonNumber) {
					// Button 1 is the first label, do_not_show_again, and it saves the flag; both
					// buttons continue to callApi_getAppInfo.
					if(buttonNumber == 1) {
						//해당 값 true로 저장
						SPUtil.getInstance().writeBoolean(AtvIntro.this, "spu.sys", "CHECK_WIFI", true);
					}
					
					callApi_getAppInfo();
				}
			});
			alert.showAlert(this, LangUtil.getStringFromRes(this, R.string.pop_wifi), false, new String[] { LangUtil.getStringFromRes(this, R.string.do_not_show_again), LangUtil.getStringFromRes(this, R.string.ok) });
    	}
    	
    }
    
    /**
     * A start request failed: say so and close, rather than wait on the intro screen.
     */
    private void failStart() {
        Alert.toastLong(AtvIntro.this, LangUtil.getStringFromRes(getBaseContext(), R.string.alert_system));
        finish();
    }

    /**
     * Compares dotted versions number by number ("1.10" is newer than "1.9"); a missing or
     * non-numeric part counts as 0.
     */
    private static boolean isNewer(String version, String than) {
        // Example: "1.10" against "1.9" splits into [1,10] and [1,9]; index 0 ties and index 1
        // gives 10 > 9, so the result is true. "2.0" against "2" pads the shorter one with 0 and
        // returns false. The \d{1,9} pattern keeps parseInt within int range, so a longer part
        // counts as 0.
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && a[i].matches("\\d{1,9}") ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && b[i].matches("\\d{1,9}") ? Integer.parseInt(b[i]) : 0;
            if (x != y)
                return x > y;
        }
        return false;
    }

    /**
     * 마켓으로 나가기
     */
    private void goUpdate(String url){
    	if(!FormatUtil.isNullorEmpty(url)){
    		try{
    			startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse( url ))); 
    		}catch (Exception e) {
    		}
    	}
    	finish();
    }
    
    private void startApp(){
		boolean isAutoLogin = SPUtil.getInstance().getIsAutoLogin(getBaseContext());
		LogUtil.d("isAutoLogin : "+isAutoLogin);
		
		// With auto-login off, the stored login is cleared and a new guest account is always
		// created.
		if(!isAutoLogin){
			SPUtil.getInstance().logOut(this);
			startAppLogin();
		}else{
			// 간편 로그인 체크
			boolean isLogin = SPUtil.getInstance().getIsLogin(getBaseContext());
			// With auto-login on and a stored login flag, the saved credentials are tried through
			// callApi_login.
			if(!isLogin){	// 로그인 정보가 없으면
				startAppLogin();
			}else{	// 로그인 정보가 있으면
				callApi_login();
			}
		}
    }
    
	private void startAppLogin() {
		// 초기 언어 타입 선정
		if(SPUtil.getInstance().readInt(this, "spu.sys", "INIT_FIRST", 0) < 1) {
			Constants.LANG_TYPE = 2;
			SPUtil.getInstance().setLanguageType(getApplicationContext(), 2);
			
			setMemberCreate();
			
			//게스트 회원가입
			callApi_insertUser();
		} else {
			
			setMemberCreate();
			
			//게스트 회원가입
			callApi_insertUser();
		}
	}
	
	private void startAppHome() {
        //이벤트 정보 가져옴
        callApi_getMyEventList();
	}
    
	private void callApi_login() {

		String id = SPUtil.getInstance().getUserID(this);
		String pw = SPUtil.getInstance().getUserPW(this);
		String fb_id = SPUtil.getInstance().getUserFBID(this);

		// With neither a full email and password pair nor a Facebook id stored, a new guest is
		// created instead. When the pair is incomplete, the login goes by fb_id with a blank email
		// and password. When the pair is complete, fb_id is blanked, so email login wins when both
		// are stored.
		if((FormatUtil.isNullorEmpty(id) || FormatUtil.isNullorEmpty(pw)) && FormatUtil.isNullorEmpty(fb_id)) {
			startAppLogin();
			return;
		} else if(FormatUtil.isNullorEmpty(id) || FormatUtil.isNullorEmpty(pw))	{
			id = "";
			pw = "";
		} else {
			fb_id = "";
		}

		// Stored cookies are cleared first, and the success handler stores the new ones taken from
		// the response.
		SPUtil.getInstance().removeCookie(getBaseContext());
		
		GPClient gClient = new GPClient(this);
		gClient.setUri("https://api.server.example/api/v1/auth/login");
		gClient.addParameter("_method", "POST");
		gClient.addParameter("email", id);
		gClient.addParameter("password", pw);
		gClient.addParameter("fb_id", fb_id);

		String push_key = SPUtil.getInstance().getRegistPushKey(getBaseContext());
		// A missing or empty push key is sent as the literal "not_push_key", so device_key is
		// never blank.
		push_key = (push_key == null || push_key.equals("")) ? "not_push_key" : push_key;
		gClient.addParameter("device_key", push_key);
		gClient.addParameter("device_type", "1");
		gClient.addParameter("app_id", 5);
		// The result handler below casts the decoded result to a JSONObject.
		gClient.setDecoder(new GJSONDecoder(1));
		gClient.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean response) {
				LogUtil.d("failedExecute bean : " + response.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + response.getHttpStatus());
				int status = response.getHttpStatus();
				switch (status){
					case 401 :
						break;
					case 400 :
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
						break;
					case 500 :
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
						break;
				}

				// Only refused credentials make a new guest; any other failure keeps the stored
				// login for the next start.
				if (status != 401) {
					failStart();
					return;
				}
				startAppLogin();
			}
		});
		// Final copies so that the anonymous handler can capture the values chosen by the branch
		// above.
		final String final_id = id;
		final String final_fb_id = fb_id;
		final String final_pw = pw;
		gClient.addHandler(new GResultHandler() {
			@Override
			public GBean result(GBean response, Object result, int resultCode, String errorCode, JSONObject errorBody) {
				JSONObject json = (JSONObject)result;
				int userNumber = JSONUtil.getInteger(json, "id");
				int level = JSONUtil.getInteger(json, "admin_level");
				LogUtil.d("GResultHandler json : "+json.toString());
				LogUtil.d("GResultHandler userNumber : "+userNumber);

				// The session cookies from the response are saved so that later requests in the
				// app can use them.
				Cookie cookies[] = (Cookie[])response.get("cookies");
				SPUtil.getInstance().setCookie(getBaseContext(), cookies);

				SPUtil.getInstance().setIsLogin(getBaseContext(), true);

				SPUtil.getInstance().setUserInfo(getBaseContext(), json);
				// The same values that were sent are stored, so the next start takes the same
				// login path: by email or by fb_id.
				SPUtil.getInstance().setUserID(getBaseContext(), final_id);
				SPUtil.getInstance().setUserFBID(getBaseContext(), final_fb_id);
				SPUtil.getInstance().setUserPW(getBaseContext(), final_pw);
				SPUtil.getInstance().setUserNumber(getBaseContext(), userNumber);
				SPUtil.getInstance().setUserLevel(getBaseContext(), level);
				
				//이벤트 정보 가져옴
				startAppHome();
				
				return null;
			}
		});		
		
		GExecutor.getInstance().cancelAndExecute(gClient);
	}
	
	private void callApi_getMyEventList() {
		final DBHelper dbHelper = this.getDBHelper();
		
		final GPClient gClient = new GPClient(this);
		gClient.setUri("http://api.server.example/api/v1/event");
		gClient.addParameter("_method", "GET");
		gClient.setDecoder(new GJSONDecoder(2));
		gClient.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean response) {	
				LogUtil.d("failedExecute bean : " + response.toString());
				LogUtil.d("failedExecute bean.getHttpStatus() : " + response.getHttpStatus());
				int status = response.getHttpStatus();
				switch (status){
					case 401 :
						Log.i("마이이벤트 가져오기 실패", "401에러");
						break;
					case 400 :
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
						break;
					case 500 :
						LogUtil.d("API 요청에서 존재하지 않는 모델을 열람/삭제 시도하거나 반환과정에서 오류가 발생하였을 시 : 500");
						break;
					default :
						Log.i("마이이벤트 가져오기 기타에러", "");
				}
				// Every failure status, including 401, closes the screen through failStart.
				failStart();
			}
		});
		gClient.addHandler(new IHttpHandler(){
			@Override
			public GBean handle(GBean response) {
				
		    	// The decoder for this request yields a JSONArray entity; the local my-event rows
		    	// are cleared before the list is passed to addSortList.
		    	JSONArray json = (JSONArray)response.get("entity");
				dbHelper.deleteEventMy();

                LogUtil.d("AtvIntro 이벤트 리스트 jsonArray : " + json.toString());
                addSortList(json);

				return null;
			}
		});
		
			
		GExecutor.getInstance().cancelAndExecute(gClient);
	}

    /**
     *  begin_at 기준 내림차순 정렬 후 메인 화면으로 이동
     * @param jsonArray
     */
    private void addSortList(JSONArray jsonArray){

        final String KEY_NAME = "begin_at";

        JSONArray sortedJsonArray = new JSONArray();

        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try{
            	jsons.add(jsonArray.getJSONObject(i));
            }catch(JSONException e) {
                Log.e("Json exception", e.toString());
            }
        }

        // Sorts in descending string order of begin_at, and a missing key sorts last as "". The
        // comparison is lexicographic, so "9:00" comes before "10:00"; values match time order
        // only when they share a fixed-width format.
        Collections.sort(jsons, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {


                String bN = JSONUtil.getString(b, KEY_NAME, "");
                String aN = JSONUtil.getString(a, KEY_NAME, "");
                return bN.compareTo(aN);
            }
        });

        for (int i = 0; i < jsonArray.length(); i++) {
            sortedJsonArray.put(jsons.get(i));
        }

        Log.i("AtvIntro에서 이벤트정보 가져온다음 sortedJsonArray", sortedJsonArray.toString());

        // After sorting, the first element has the greatest begin_at; its id becomes the main
        // event id in the application and the EXTRAS_ID extra.
        JSONObject firstObj = JSONUtil.getJSONObject(sortedJsonArray, 0);
        int m_id = JSONUtil.getInteger(firstObj, "id");
        JSONUtil.getInteger(firstObj, "app_admin_id");

        ((MainApplication)getApplication()).setMainEventId(m_id);
        // If starting the main module throws, the intro screen just finishes.
        try {
        	Intent setAct = null;

				setAct = new Intent(AtvIntro.this, AtvModuleMainNew.class);

			setAct.putExtra("EXTRAS_JSON_STRING", sortedJsonArray.toString());
			setAct.putExtra("EXTRAS_ID", m_id);
			startActivity(setAct);
			finish();
        } catch(Exception e) {
        	finish();
        }

	};
	
	private void callApi_getAppInfo(){
		final GPClient gClient = new GPClient(this);
		gClient.setUri("http://api.server.example/api/v1/app/5");
		gClient.addParameter("_method", "GET");
		gClient.setDecoder(new GJSONDecoder(1));
		gClient.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean response) {
				// Any failure to load app info closes the screen, and no login is tried.
				failStart();
			}
		});
		gClient.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean response) {
		    	JSONObject jo = (JSONObject) response.get("entity");

                Log.i("AtvIntro 앱정보 json", jo.toString());

		    	// Defaults to 0 when app_admin_id is absent.
		    	int app_admin_id = JSONUtil.getInteger(jo, "app_admin_id", 0);
				SPUtil.getInstance().setAppAdminNumber(getBaseContext(), app_admin_id);
				
		    	JSONUtil.getString(jo, "contact_phone");	// 전화번호
		    	JSONUtil.getString(jo, "contact_email");	// 이메일
		    	JSONUtil.getString(jo, "contact_website");	// 웹사이트
		    	// Stored here because callApi_insertUser builds the guest address from it, and
		    	// that call always comes after this one in the chain.
		    	String guest_email = JSONUtil.getString(jo, "guest_email");	// 게스트 이메일
		    	SPUtil.getInstance().setAppGuestEmail(getBaseContext(), guest_email);
		    	
		    	// 각 모듈에서 필요로 하는 데이터 정보
		    	MainApplication mApplication = (MainApplication) getApplication();
		    	mApplication.setMainColor(JSONUtil.getString(jo, "design_maincolor"));	// 메인 색상
		    	mApplication.setSubColor(JSONUtil.getString(jo, "design_subcolor"));	// 서브 색상
		    	mApplication.setAppTitle(JSONUtil.getString(jo, "name"));	// 앱 타이틀명
		    	
		    	// 마켓 업데이트 처리
		    	String version_android = JSONUtil.getString(jo, "version_android");	// 버젼정보
		    	String href_android = JSONUtil.getString(jo, "href_android");	// 마켓정보
		    	String href_iphone = JSONUtil.getString(jo, "href_iphone");	// 마켓정보
		    	LogUtil.d("version_android : "+version_android);
		    	
		    	String now_version = CommonUtil.getCurrentVersion(AtvIntro.this);
		    	// The update dialog appears only when the server's version is strictly newer than
		    	// the installed one; otherwise startApp runs at once.
		    	if(isNewer(version_android, now_version)){

                    Alert sAlert = new Alert();
                    sAlert.setOnCloseListener(new Alert.OnCloseListener() {
						@Override
						public void onClose(DialogInterface dialog, int buttonNumber) {
							
							if (buttonNumber == 1) {
								// Reads the market URL from preferences; the lines after this
								// dialog save it from href_android whenever that value is
								// non-empty.
								String  marketUrl = SPUtil.getInstance().getMarketUrl(AtvIntro.this);

                                Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( marketUrl ));
                                startActivity(i);
                                finish();
							} else if(buttonNumber == 2) { // 취소 버튼을 누르면 앱 시작
								startApp();
                                Log.i("인트로 내 아이디 : ",  SPUtil.getInstance().getUserID(AtvIntro.this));
							}

						}
					});
                    sAlert.showAlert(AtvIntro.this, LangUtil.getStringFromRes(AtvIntro.this, R.string.alert_app_update), true, new String[]{ LangUtil.getStringFromRes(AtvIntro.this, R.string.confirm), LangUtil.getStringFromRes(AtvIntro.this, R.string.cancel) });
		    		
		        } else {
					startApp();
		        }
		    		
		    	
				// 마켓 업데이트 처리
		    	if(!FormatUtil.isNullorEmpty(href_android)) {
		    		SPUtil.getInstance().setMarketUrl(AtvIntro.this, href_android);	
		    	}
		    	if(!FormatUtil.isNullorEmpty(href_iphone)) {
		    		SPUtil.getInstance().setMarketUrlIOS(AtvIntro.this, href_iphone);	
		    	}
		    	
				return null;
			}
		});		
		
		GExecutor.getInstance().cancelAndExecute(gClient);
	}
    
    private void callApi_insertUser(){
		// The logged number comes from a separate call, so it is not the number used for the
		// account below.
		Log.i("랜덤번호", getRandomNumber());
		String random = getRandomNumber();
    	
		// With random "004217", the email is "guest004217" followed by the stored guest email, and
		// the password is the same six digits.
		String email = "guest"+random+SPUtil.getInstance().getAppGuestEmail(this);
		String pw = random;
		
		GPClient gClient = new GPClient(this);
		gClient.setUri("https://api.server.example/api/v1/user");
		gClient.addParameter("_method", "POST");
		gClient.addParameter("app_id", 5);
		gClient.addParameter("email", email);
		gClient.addParameter("password", pw);
		gClient.addParameter("name", "Participant");
		gClient.addParameter("name_en", "Participant");
		gClient.addParameter("country", "");
		gClient.addParameter("institution", "");
		gClient.addParameter("institution_en", "");
		gClient.addParameter("position", "");
		gClient.addParameter("position_en", "");
		gClient.addParameter("greeting", "");
		gClient.addParameter("greeting_en", "");
		gClient.addParameter("introduction", "");
		gClient.addParameter("introduction_en", "");
		gClient.addParameter("phone", "");
		gClient.addParameter("admin_level", "50");	// 일반 사용자
		gClient.addProgress();

		try{
			// The photo is attached only when setMemberCreate copied the image. If
			// ImageUtil.toFile throws, the stack trace is printed and the request goes on without
			// a photo.
			if(!FormatUtil.isNullorEmpty(ImgFileName)){
				gClient.addParameter("photo_1", ImageUtil.toFile(ImgFileName));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		gClient.setDecoder(new GJSONDecoder(1));
		gClient.addHandler(new GFailedHandler() {
			
			@Override
			public void failedExecute(GBean response) {
				int status = response.getHttpStatus();
				switch (status){
					case 401 :
						break;
					case 400 :
						LogUtil.d("API 요청에서 필수적인 parameter가 빠졌거나 중복된 모델을 추가 시도하였을 시 : 400");
						break;
					case 500 :
						break;
				}
				// Every failure status closes the screen through failStart.
				failStart();

			}
		});
		gClient.addHandler(new GResultHandler() {
			
			@Override
			public GBean result(GBean response, Object result, int resultCode, String errorCode, JSONObject errorBody) {
				JSONObject json = (JSONObject)result;
				LogUtil.json(json);
				// A null or empty body ends the chain here: nothing is stored, no next call is
				// made and the intro screen stays open.
				if(json != null && json.length() > 0){
					int userNumber = JSONUtil.getInteger(json, "id");
					int level = JSONUtil.getInteger(json, "admin_level");
					LogUtil.d("GResultHandler userNumber : "+userNumber);
					
					Log.i("회원가입후 리턴 데이터 ", json.toString());
					Cookie cookies[] = (Cookie[])response.get("cookies");
					SPUtil.getInstance().setCookie(getBaseContext(), cookies);
					
					SPUtil.getInstance().setIsLogin(getBaseContext(), true);
				
					SPUtil.getInstance().setUserInfo(getBaseContext(), json);
					SPUtil.getInstance().setUserID(getBaseContext(), email);
					SPUtil.getInstance().setUserFBID(getBaseContext(), "");
					SPUtil.getInstance().setUserPW(getBaseContext(), pw);
					SPUtil.getInstance().setUserNumber(getBaseContext(), userNumber);
					SPUtil.getInstance().setUserLevel(getBaseContext(), level);
					
					// Logs in with the new guest credentials just stored, which leads on to
					// startAppHome.
					callApi_login();	
				}
					
				return null;
			}
		});		
		
		GExecutor.getInstance().cancelAndExecute(gClient);
	}
  //랜덤번호 생성기
    public String getRandomNumber() {
    	SecureRandom rand = new SecureRandom();
    	// nextInt(1000000) gives a value from 0 to 999999, and the padding below makes it six
    	// digits, so 4217 becomes "004217".
    	String str = Integer.toString(rand.nextInt(1000000));
    	
    	int len = str.length();
    	if(len < 6) {
    		int shortLen = 6 - len;
    		String shortStr = "";
    		for(int i = 0; i < shortLen; i++) {
    			shortStr = "0" + shortStr;
    		}
    		
    		str = shortStr + str;
    	}
    	return str;
    }
    //기본 이미지 등록
    public void setMemberCreate() {
    	// Reset first so that a failed copy or unmounted storage leaves it empty, and no photo is
    	// uploaded.
    	ImgFileName = "";
    	String path = "";
    	// Nothing is copied unless external storage is mounted.
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory() + "/android/data/" + getPackageName() + "/.image";
		
		
			File file = new File(path);

    		int	realImg = R.drawable.img_detail_no;

			// Either branch writes img_detail_no to default_profile.png and overwrites any
			// existing copy; the only difference is that this branch first creates the missing
			// directory.
			if(!file.exists()) {
				file.mkdirs();

				String filename = "/default_profile.png";
				String image = path + filename;
				byte[] buffer = new byte[8192];
				int read;
				InputStream inputStream = getResources().openRawResource(realImg);
				BufferedInputStream ins = new BufferedInputStream(inputStream);
				try {
					FileOutputStream fos = new FileOutputStream(image);
					// read returns -1 at end of stream, which ends the copy; each chunk is written
					// with the exact number of bytes read.
					while ((read = ins.read(buffer)) >= 0) {
						fos.write(buffer, 0, read);
					}
					fos.flush();
					fos.close();
					// Set only after the write and close succeed, so a partial copy never gets
					// uploaded.
					ImgFileName = image;
					

				} catch (Exception e) {
					Log.e("파일복사 에러", e.toString());
				}
				
			} else {
				
				
				String filename = "/default_profile.png";
				String image = path + filename;
				byte[] buffer = new byte[8192];
				int read;
				InputStream inputStream = getResources().openRawResource(realImg);
				BufferedInputStream ins = new BufferedInputStream(inputStream);
				try {
					FileOutputStream fos = new FileOutputStream(image);
					while ((read = ins.read(buffer)) >= 0) {
						fos.write(buffer, 0, read);
					}
					fos.flush();
					fos.close();
					
					ImgFileName = image;
					

				} catch (Exception e) {
					Log.e("파일복사 에러", e.toString());
				}
			}
		}
    }


}

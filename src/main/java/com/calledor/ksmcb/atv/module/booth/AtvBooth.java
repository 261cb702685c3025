package com.calledor.ksmcb.atv.module.booth;

import android.view.View;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvFragmentBase;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;

import org.json.JSONArray;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/**
 * Exhibitor module: hosts FrgBoothList in the screen body. A support FragmentActivity, so the
 * fragment's startActivityForResult results (2222, 3333) reach FrgBoothList.onActivityResult.
 */
public class AtvBooth extends AtvFragmentBase {

	private int mEventID = 0;
	private int mModuleID = 0;
	private String mJsonString = null;
	private FrgBoothList mFrg = null;

	@Override
	protected boolean getBundle() {
		mJsonString = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		return mModuleID >= 1;
	}

	@Override
	protected void init() {
		mTxtTopTitle.setText(JSONUtil.getString(JSONUtil.createObject(mJsonString),
				SPUtil.getInstance().getLanguageType(getContext()) == 1 ? "name" : "name_en"));
		mTxtTopTitle.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		mFrg = new FrgBoothList(mEventID, mModuleID);
		getSupportFragmentManager().beginTransaction().add(R.id.layoutBaseBody, mFrg).commit();

		callApi_getBooth();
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

	private void callApi_getBooth() {
		GPClient pc = new GPClient(this, 200);
		pc.setUri("http://api.event.example/api/v1/booth");
		pc.addParameter("_method", "GET");
		pc.addParameter("module_id", mModuleID);
		pc.addProgress();
		pc.setDecoder(new GJSONDecoder(2));
		pc.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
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
				// the fragment's view exists by now: the answer arrives after onStart
				mFrg.addSortList(0, (JSONArray) bean.get("entity"), true);
				mFrg.setNodata();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(pc);
	}
}

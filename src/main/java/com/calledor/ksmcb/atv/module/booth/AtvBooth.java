/*
 * Exhibitor list screen. It adds a FrgBoothList fragment, fetches the module's booths and hands
 * them to the fragment, sorted with choice 0. The three sort radio buttons re-sort the fragment's
 * own data by their position in the group, and the category button is handled by the fragment
 * itself. The top-right map button is shown only when a map module id was passed, and it opens
 * AtvSketchMap for that module.
 */
package com.calledor.ksmcb.atv.module.booth;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvFragmentBase;
import com.calledor.ksmcb.atv.module.map.AtvSketchMap;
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
 * Exhibitor module: hosts FrgBoothList under its three sort choices and its category button, with a
 * map button when the event has a venue map. A support FragmentActivity, so the fragment's
 * startActivityForResult results (2222, 3333) reach FrgBoothList.onActivityResult.
 */
public class AtvBooth extends AtvFragmentBase {

	/**
	 * Passed to the fragment and to the map screen.
	 */
	private int mEventID = 0;
	private int mModuleID = 0;
	/**
	 * Map module id; 0, the default for a missing extra, means there is no map and no map button.
	 */
	private int mModuleID_Map = 0;
	/**
	 * Module JSON used only for the title.
	 */
	private String mJsonString = null;
	/**
	 * The list fragment; every sort, category and data call goes through it, so it must be set
	 * before configureListener attaches it.
	 */
	private FrgBoothList mFrg = null;
	private RadioGroup mRgSort = null;

	@Override
	protected boolean getBundle() {
		mJsonString = getIntent().getStringExtra("EXTRAS_JSON_STRING");
		mEventID = getIntent().getIntExtra("EXTRAS_EVENT_ID", 0);
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		mModuleID_Map = getIntent().getIntExtra("EXTRAS_MODULE_ID_MAP", 0);
		// Only the booth module id is required; event and map ids may be 0.
		return mModuleID >= 1;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_booth);
	}

	@Override
	protected void findView() {
		mRgSort = (RadioGroup) findViewById(R.id.rgSort);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setText(JSONUtil.getString(JSONUtil.createObject(mJsonString),
				SPUtil.getInstance().getLanguageType(getContext()) == 1 ? "name" : "name_en"));
		mTxtTopTitle.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		// The map button appears only when a map module exists; its click listener is attached
		// either way.
		if (mModuleID_Map > 0) {
			mBtnTopRightTxt.setText(LangUtil.getStringFromRes(getContext(), R.string.map));
			mBtnTopRightTxt.setVisibility(View.VISIBLE);
		}

		((RadioButton) findViewById(R.id.rbSort0)).setText(LangUtil.getStringFromRes(getContext(), R.string.sort_korean));
		((RadioButton) findViewById(R.id.rbSort1)).setText(LangUtil.getStringFromRes(getContext(), R.string.sort_english));
		((RadioButton) findViewById(R.id.rbSort2)).setText(LangUtil.getStringFromRes(getContext(), R.string.sort_number));
		((Button) findViewById(R.id.btnSearch)).setText(LangUtil.getStringFromRes(getContext(), R.string.booth_category));

		// a recreated screen gets its list back from the fragment manager
		mFrg = (FrgBoothList) getSupportFragmentManager().findFragmentById(R.id.baseList);
		// A new fragment is added only when none is already in the container.
		if (mFrg == null) {
			mFrg = new FrgBoothList(mEventID, mModuleID);
			getSupportFragmentManager().beginTransaction().add(R.id.baseList, mFrg).commit();
		}

		// Booths are requested after the fragment is added, so the response handler has a fragment
		// to fill.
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

		mRgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The index of the checked button is the sort choice; for example, checking
				// rbSort1 gives 1, the sort labelled English. The fragment's current data is
				// passed back to be re-sorted.
				mFrg.addSortList(group.indexOfChild(group.findViewById(checkedId)), mFrg.getDataArray(), false);
			}
		});

		// FrgBoothList.onClick gathers the categories and opens AtvBoothSectionCategory
		findViewById(R.id.btnSearch).setOnClickListener(mFrg);

		// Opens the venue map for this event with the map module id.
		mBtnTopRightTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), AtvSketchMap.class);
				intent.putExtra("EXTRAS_EVENT_ID", mEventID);
				intent.putExtra("EXTRAS_MODULE_ID", mModuleID_Map);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches the module's booths with a progress indicator and gives the returned array to the
	 * fragment.
	 */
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
				// Lets the fragment switch to its empty view when the list is empty.
				mFrg.setNodata();
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(pc);
	}
}

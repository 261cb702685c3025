/*
 * Loads one map module by its id and sets the bar title from the module name. Each entry of the
 * response's entities.map array becomes a tab and a pager page at the same index. Tab taps move
 * the pager and page swipes light the matching tab, so both stay on one position. Any request
 * failure, or an empty array, swaps the data area for the no-data view.
 */
package com.calledor.ksmcb.atv.module.map;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.adapter.MyFragmentPagerAdapter;
import com.calledor.ksmcb.atv.AtvFragmentBase;
import com.calledor.ksmcb.common.InterfaceSet;
import com.calledor.ksmcb.net.http.GFailedHandler;
import com.calledor.ksmcb.net.http.GJSONDecoder;
import com.calledor.ksmcb.net.http.GPClient;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;
import com.calledor.ksmcb.view.SlideTabView;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.net.http.handler.IHttpHandler;

/** Map module: one tab and one page per entities.map item, a drawing (FrgSketchMap) or a web page (FrgWebView). */
public class AtvSketchMap extends AtvFragmentBase {

	private int mModuleID = 0;

	private View mBaseData = null;
	private View mBaseNodata = null;
	private SlideTabView mTab = null;
	private ViewPager mPager = null;
	private MyFragmentPagerAdapter mAdapter = null;

	@Override
	protected boolean getBundle() {
		mModuleID = getIntent().getIntExtra("EXTRAS_MODULE_ID", 0);
		// Ids below 1, including the default 0 when the extra is missing, make getBundle return
		// false.
		return mModuleID >= 1;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_tab_slide);
	}

	@Override
	protected void findView() {
		mBaseData = findViewById(R.id.baseData);
		mBaseNodata = findViewById(R.id.baseNodata);
		mTab = (SlideTabView) findViewById(R.id.slideTab);
		mPager = (ViewPager) findViewById(R.id.pager);
		findViewById(R.id.page_mark).setVisibility(View.GONE);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		// The adapter is created before the request starts because setData fills it when the
		// response arrives.
		mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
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

		mTab.setOnClickJsonListener(new InterfaceSet.OnClickJsonListener() {
			@Override
			public void onClick(View view, int position, JSONObject json) {
				mTab.setTabOn(position);
				mPager.setCurrentItem(position);
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTab.setTabOn(position);
			}
		});
	}

	private void setData(JSONArray maps) {
		// Language type 1 reads the name field; any other value reads name_en.
		String key = SPUtil.getInstance().getLanguageType(getContext()) == 1 ? "name" : "name_en";
		// Tabs and pages are cleared first so a repeated load replaces rather than appends, and
		// tab i keeps pointing at page i.
		mTab.clearTab();
		mAdapter.clear();
		for (int i = 0; i < maps.length(); i++) {
			JSONObject map = JSONUtil.getJSONObject(maps, i);
			String photo = JSONUtil.getString(map, "photo_1");
			// An entry with an empty or missing photo_1 becomes a web page of its href; otherwise
			// the photo is drawn, e.g. an entry with both photo_1 and href set still gives a
			// sketch page.
			mAdapter.addItem(FormatUtil.isNullorEmpty(photo) ? new FrgWebView(JSONUtil.getString(map, "href")) : new FrgSketchMap(photo));
			mTab.addTab(map, JSONUtil.getString(map, key));
		}
		setNodata(maps.length() == 0);
		mTab.setTabOn(0);
		// The adapter is attached only after all pages are added, with tab 0 lit to match the
		// pager's first page.
		mPager.setAdapter(mAdapter);
	}

	private void callApi_getModuleInfo() {
		GPClient pc = new GPClient(this, 200);
		pc.setUri("http://api.event.example/api/v1/module/" + mModuleID);
		pc.addParameter("_method", "GET");
		pc.addProgress();
		pc.setDecoder(new GJSONDecoder(1));
		pc.addHandler(new GFailedHandler() {
			@Override
			public void failedExecute(GBean bean) {
				LogUtil.d("failedExecute bean : " + bean.toString());
				// 401 shows the no-module-data toast, 400 and 500 show nothing, and every other
				// status shows the system alert; all cases then show the no-data view.
				if (bean.getHttpStatus() == 401) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_data_module));
				} else if (bean.getHttpStatus() != 400 && bean.getHttpStatus() != 500) {
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_system));
				}
				setNodata(true);
			}
		});
		pc.addHandler(new IHttpHandler() {
			@Override
			public GBean handle(GBean bean) {
				JSONObject entity = (JSONObject) bean.get("entity");
				JSONObject module = JSONUtil.getJSONObject(entity, "module");
				mTxtTopTitle.setText(JSONUtil.getString(module,
						SPUtil.getInstance().getLanguageType(getContext()) == 1 ? "name" : "name_en"));
				// Decoder mode 1 makes entity a JSONObject; the map array sits under entities, not
				// directly under entity.
				setData(JSONUtil.getJSONArray(JSONUtil.getJSONObject(entity, "entities"), "map"));
				return null;
			}
		});
		GExecutor.getInstance().cancelAndExecute(pc);
	}

	private void setNodata(boolean is) {
		if (is) {
			((TextView) findViewById(R.id.txtNoData)).setText(LangUtil.getStringFromRes(getContext(), R.string.nodata_map1));
			mBaseData.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mBaseData.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}
}

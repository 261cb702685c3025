/*
 * Booth detail screen, built from the booth JSON passed by the list, that reuses the speaker
 * information layout. init hides the speaker-only parts and fills photo, name, the two categories
 * and the summary. It then builds one tappable row per entry in "links". openLink picks a viewer
 * from the link's ending: PDF viewer, photo viewer, or a web view.
 */
package com.calledor.ksmcb.atv.module.booth;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.atv.AtvShowPhoto;
import com.calledor.ksmcb.atv.AtvWebViewCust;
import com.calledor.ksmcb.atv.module.notice.AtvNormalWebView;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.InflateUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.view.GImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** One booth from FrgBoothList: photo, name, categories, summary and links (layout of AtvSpeakerInfo). */
public class AtvBoothInfo extends AtvBase {

	/**
	 * The booth passed in the intent; every field on this screen is read from it.
	 */
	private JSONObject mJsonBooth = null;

	@Override
	protected boolean getBundle() {
		mJsonBooth = JSONUtil.createObject(getIntent().getStringExtra("EXTRAS_JSON_STRING"));
		// No field is checked here, so the screen always opens.
		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_speaker_info);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setText(JSONUtil.getString(mJsonBooth, "name"));
		mTxtTopTitle.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		// The speaker layout's event list and schedule icon do not apply to a booth.
		findViewById(R.id.baseEvents).setVisibility(View.GONE);
		findViewById(R.id.ic_sche).setVisibility(View.GONE);

		GImageView imgProfile = (GImageView) findViewById(R.id.imgProfile);
		// Prefers the thumbnail and falls back to the full photo; if neither exists, the
		// placeholder stays.
		String photo = JSONUtil.getString(mJsonBooth, "photo_1_thumb", "");
		if (FormatUtil.isNullorEmpty(photo)) {
			photo = JSONUtil.getString(mJsonBooth, "photo_1", "");
		}
		imgProfile.setImageResource(R.drawable.img_detail_no);
		if (!FormatUtil.isNullorEmpty(photo)) {
			imgProfile.setImageURL("http://app-server.example" + photo);
		}

		((TextView) findViewById(R.id.txtName)).setText(JSONUtil.getString(mJsonBooth, "name"));
		((TextView) findViewById(R.id.txtInstitution)).setText(JSONUtil.getString(mJsonBooth, "category_1"));
		((TextView) findViewById(R.id.txtPosition)).setText(JSONUtil.getString(mJsonBooth, "category_2"));
		((TextView) findViewById(R.id.txtDesc)).setText(JSONUtil.getString(mJsonBooth, "summary"));

		// Link rows are added under the baseLinks container.
		addLinks((LinearLayout) findViewById(R.id.baseLinks), JSONUtil.getJSONArray(mJsonBooth, "links"));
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

	/**
	 * Hides the container when there are no links; otherwise it adds one item_add_base group
	 * holding one row per link, with all rows sharing a single full-width LayoutParams.
	 */
	private void addLinks(LinearLayout container, JSONArray array) {
		if (array == null || array.length() == 0) {
			container.setVisibility(View.GONE);
			return;
		}
		LinearLayout top = (LinearLayout) InflateUtil.inflate(this, R.layout.item_add_base, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.addView(top, lp);
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = JSONUtil.getJSONObject(array, i);
			View item = InflateUtil.inflate(this, R.layout.item_add_link, null);
			top.addView(item, lp);
			((TextView) item.findViewById(R.id.txtHomePageTitle)).setText(JSONUtil.getString(json, "name", ""));
			// Only the link's name is shown; the address line is hidden.
			item.findViewById(R.id.txtHomePage).setVisibility(View.GONE);

			String href = JSONUtil.getString(json, "href", "");
			final String link_url = href.startsWith("http://") || href.startsWith("https://") ? href : "http://" + href;
			item.findViewById(R.id.baseRow).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openLink(link_url);
				}
			});
		}
	}

	/** Opens a link as FrgBoothList does: pdf in AtvNormalWebView, jpg/png in AtvShowPhoto, the rest in AtvWebViewCust. */
	private void openLink(String link_url) {
		Intent intent;
		// The check is on the exact ending: "pdf" and "PDF" match but "Pdf" does not. A link
		// ending in "doc.pdf" opens in AtvNormalWebView.
		if (link_url.endsWith("PDF") || link_url.endsWith("pdf")) {
			intent = new Intent(this, AtvNormalWebView.class);
			intent.putExtra("link_url", link_url);
		} else if (link_url.endsWith("jpg") || link_url.endsWith("png")) {
			ArrayList<String> img_uri = new ArrayList<String>();
			img_uri.add(link_url);
			intent = new Intent(this, AtvShowPhoto.class);
			// The photo viewer takes a list of image addresses, here holding just this one link.
			intent.putExtra("EXTRAS_DATA", img_uri);
		} else {
			intent = new Intent(this, AtvWebViewCust.class);
			intent.putExtra("linkaddr", link_url);
		}
		startActivity(intent);
	}
}

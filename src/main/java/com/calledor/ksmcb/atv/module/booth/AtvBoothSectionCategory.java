/*
 * Receives a list of booth maps through the intent and keeps the first map seen for each distinct
 * category pair. It shows the pairs as "category_1 / category_2" labels in a plain list. On a tap
 * it sends that pair back as the category1 and category2 extras of an OK result. mLabels and
 * mItems are filled together, so list position i names map i.
 */
package com.calledor.ksmcb.atv.module.booth;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.util.LangUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** Category picker of FrgBoothList: lists the distinct category_1/category_2 pairs and returns the tapped one. */
public class AtvBoothSectionCategory extends AtvBase {

	private ArrayList<HashMap<String, String>> mItems = new ArrayList<HashMap<String, String>>();
	private ArrayList<String> mLabels = new ArrayList<String>();
	private ListView mList = null;

	@Override
	@SuppressWarnings("unchecked")
	protected boolean getBundle() {
		ArrayList<HashMap<String, String>> all = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("EXTRAS_JSON_STRING");
		if (all != null) {
			for (HashMap<String, String> map : all) {
				String label = map.get("category_1") + " / " + map.get("category_2");
				// Duplicates are found by the joined label, so two maps with the same pair keep
				// only the earlier one; a missing key joins as the text null, e.g. "null / B".
				if (!mLabels.contains(label)) {
					mLabels.add(label);
					mItems.add(map);
				}
			}
		}
		// Always true, even when the extra is absent; the list is then simply empty.
		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_list);
	}

	@Override
	protected void findView() {
		mList = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.booth_category));
		mTxtTopTitle.setVisibility(View.VISIBLE);

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		findViewById(R.id.baseNodata).setVisibility(View.GONE);
		// The adapter is given mLabels itself, so it shows exactly the order built in getBundle.
		mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mLabels));
	}

	@Override
	protected void configureListener() {
		mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("category1", mItems.get(position).get("category_1"));
				data.putExtra("category2", mItems.get(position).get("category_2"));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}

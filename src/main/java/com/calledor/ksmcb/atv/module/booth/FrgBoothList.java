/*
 * Shows a searchable list of booths, each a JSON object, in a GListView, and from a row opens the
 * booth's detail, its first attached file or a category picker. The full set is stored in mArray
 * only when addSortList is called with firstarray true. The search field's TextWatcher and the
 * search button both filter that set by case-insensitive substring and pass the matches to
 * addSortList, or, once a category has been picked, to categorySortList. Both sorters split rows
 * into Hangul, digit and other buckets, sort each bucket and refill the list in an order chosen by
 * a sort index, which addSortList keeps in mSortIdx for later searches. The picker's result sets
 * category1 and category2 and feeds category1 back through the search field.
 */
package com.calledor.ksmcb.atv.module.booth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.adapter.Item;
import com.calledor.ksmcb.atv.AtvShowPhoto;
import com.calledor.ksmcb.atv.AtvWebViewCust;
import com.calledor.ksmcb.atv.module.notice.AtvNormalWebView;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.view.GImageView;
import com.calledor.ksmcb.view.GListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as a click listener: its onClick gathers every booth's categories and opens the
 * picker when it gets a view whose id is btnSearch.
 */
public class FrgBoothList extends Fragment implements OnClickListener {
	private GListView mList = null;
	private EditText mEdtSearch = null;
	private Button mBtnSearch = null;

	private LinearLayout mBaseNodata = null;
	private LinearLayout mLlSpeakerDataDownload = null;

	private TextView mTvSpeakerDataDownload = null;
	private TextView mTxtNoData = null;

	private int mEventID = 0;

	private int mModuleID = 0;

	private JSONArray mBoothList = null;

	/**
	 * Full booth set and the source for every search. It is replaced only when addSortList gets
	 * firstarray true and is null until then, which the TextWatcher checks before filtering.
	 */
	private JSONArray mArray = null;
	/**
	 * Sort index last passed to addSortList; searches reuse it so filtered results keep the
	 * current bucket order. categorySortList does not change it.
	 */
	private int mSortIdx = 0;
	/**
	 * Category picked on the AtvBoothSectionCategory screen. A non-empty category1 sends search
	 * matches through categorySortList, and category2 is the exact category_2 value that method
	 * keeps; emptying the search box resets category1 to empty.
	 */
	String category1 = "";
	String category2 = "";

	boolean first_in = true;

	View base = null;

	ArrayList<String> category1_arr = new ArrayList<String>();
	ArrayList<String> category2_arr = new ArrayList<String>();

	/**
	 * One map per booth holding its category_1 and category_2, rebuilt on each onClick and sent to
	 * the picker as a Serializable extra.
	 */
	ArrayList<HashMap<String, String>> category12_arr = new ArrayList<HashMap<String, String>>();

	ArrayList<JSONObject> jsonArrayTemp = new ArrayList<JSONObject>(); // 배열
	ArrayList<JSONObject> jsonArrayTemp2 = new ArrayList<JSONObject>(); // 배열

	ArrayList<Item> items = new ArrayList<Item>();

	public FrgBoothList() {
	}

	/**
	 * mEventID and mModuleID are kept in fields set here, saved with the fragment's state, and
	 * are passed on to AtvBoothInfo.
	 */
	@SuppressLint("ValidFragment")
	public FrgBoothList(int mEventID, int mModuleID) {
		this.mEventID = mEventID;
		this.mModuleID = mModuleID;
	}

	/**
	 * Restores the ids saved in onSaveInstanceState, because a fragment recreated by the system
	 * comes back through the no-argument constructor and would otherwise have both ids at 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mEventID = savedInstanceState.getInt("mEventID");
			mModuleID = savedInstanceState.getInt("mModuleID");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putInt("mEventID", mEventID);
		outState.putInt("mModuleID", mModuleID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		base = inflater.inflate(R.layout.atv_list_search, null);
		mList = (GListView) base.findViewById(R.id.list);
		mEdtSearch = (EditText) base.findViewById(R.id.edtSearch);
		mBtnSearch = (Button) base.findViewById(R.id.btnSearch);

		mBaseNodata = (LinearLayout) base.findViewById(R.id.baseNodata);
		mTxtNoData = (TextView) base.findViewById(R.id.txtNoData);

		mEdtSearch.setHint(LangUtil.getStringFromRes(getActivity(),
				R.string.search_input));
		mBtnSearch.setText(LangUtil.getStringFromRes(getActivity(),
				R.string.search));

		// Filters mArray by lowercase substring against name, name_en, summary, summary_en,
		// category_1 and category_2. For the input "Ko", a row named "KOREA Pavilion" matches
		// because both sides are lowercased. A search with no match shows a toast and leaves the
		// list as it was.
		mBtnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String search_string = mEdtSearch.getText().toString();

				if (search_string.length() > 0) {

					search_string = search_string.toLowerCase();

					JSONObject json = null;
					JSONArray tmp_arr = new JSONArray();

					for (int i = 0; i < mArray.length(); i++) {
						json = JSONUtil.getJSONObject(mArray, i);

						String name = JSONUtil.getString(json, "name", "");
						String name_en = JSONUtil.getString(json, "name_en", "");
						String summary = JSONUtil.getString(json, "summary", "");
						String summary_en = JSONUtil.getString(json,
								"summary_en", "");

						String category1 = JSONUtil.getString(json,
								"category_1", "");
						String category2 = JSONUtil.getString(json,
								"category_2", "");

						String name_kr_str = name.toLowerCase();
						String name_en_str = name_en.toLowerCase();

						String summary_kr_str = summary.toLowerCase();
						String summary_en_str = summary_en.toLowerCase();
						String category1_str = category1.toLowerCase();
						String category2_str = category2.toLowerCase();

						if (name_kr_str.contains(search_string)
								|| summary_kr_str.contains(search_string)
								|| category2_str.contains(search_string)
								|| name_en_str.contains(search_string)
								|| summary_en_str.contains(search_string)
								|| category1_str.contains(search_string)) {
							tmp_arr.put(json);
						}
					}

					// Returning here keeps the previous rows on screen rather than clearing to an
					// empty list.
					if (tmp_arr.length() < 1) {
						Alert.toastLong(
								getActivity(),
								LangUtil.getStringFromRes(getActivity(),
										R.string.alert_no_data));
						return;
					}

					mList.removeAll();

					if (tmp_arr.length() > 0) {
						Log.i("검색된 결과가 있을 때 category1", category1);
						// With no picked category the matches are bucketed and sorted by
						// addSortList with firstarray false, so mArray stays the full set;
						// otherwise categorySortList also narrows them to category2.
						if (category1.equals("")) {
							addSortList(mSortIdx, tmp_arr, false);
						}

						else {
							categorySortList(mSortIdx, tmp_arr);
						}
					} else {
						Log.i("검색창된 결과가 없을 경우 category1", category1);

						category1 = "";
						addSortList(mSortIdx, mArray, false);
					}
				} else {
					// An empty box clears the picked category and lists the whole set again in the
					// current sort order.
					category1 = "";

					Log.i("검색창이 비었을 경우", "");
					mList.removeAll();
					addSortList(mSortIdx, mArray, false);
				}
			}
		});

		mLlSpeakerDataDownload = (LinearLayout) base
				.findViewById(R.id.llSpeakerDataDownload);
		// Filtering runs on every edit, including the setText from onActivityResult and the text
		// restored on a recreated screen, once the booths have loaded. The button handler repeats
		// the same logic.
		mEdtSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
				// mArray stays null until the first addSortList call with firstarray true, so
				// edits made before the data arrives do nothing.
				if (mArray == null)
					return;

				String search_string = s.toString();

				if (search_string.length() > 0) {

					search_string = mEdtSearch.getText().toString()
							.toLowerCase();

					JSONObject json = null;
					JSONArray tmp_arr = new JSONArray();

					for (int i = 0; i < mArray.length(); i++) {
						json = JSONUtil.getJSONObject(mArray, i);

						String name = JSONUtil.getString(json, "name", "");
						String name_en = JSONUtil.getString(json, "name_en", "");
						String summary = JSONUtil.getString(json, "summary", "");
						String summary_en = JSONUtil.getString(json,
								"summary_en", "");

						String category1 = JSONUtil.getString(json,
								"category_1", "");
						String category2 = JSONUtil.getString(json,
								"category_2", "");

						String name_kr_str = name.toLowerCase();
						String name_en_str = name_en.toLowerCase();

						String summary_kr_str = summary.toLowerCase();
						String summary_en_str = summary_en.toLowerCase();
						String category1_str = category1.toLowerCase();
						String category2_str = category2.toLowerCase();

						if (name_kr_str.contains(search_string)
								|| summary_kr_str.contains(search_string)
								|| category2_str.contains(search_string)
								|| name_en_str.contains(search_string)
								|| summary_en_str.contains(search_string)
								|| category1_str.contains(search_string)) {
							tmp_arr.put(json);
						}
					}

					if (tmp_arr.length() < 1) {
						Alert.toastLong(
								getActivity(),
								LangUtil.getStringFromRes(getActivity(),
										R.string.alert_no_data));
						return;
					}

					mList.removeAll();

					if (tmp_arr.length() > 0) {
						Log.i("검색된 결과가 있을 때 category1", category1);
						if (category1.equals("")) {
							addSortList(mSortIdx, tmp_arr, false);
						} else {
							categorySortList(mSortIdx, tmp_arr);
						}
					} else {
						Log.i("검색창된 결과가 없을 경우 category1", category1);

						category1 = "";
						addSortList(mSortIdx, mArray, false);
					}
				} else {
					category1 = "";

					Log.i("검색창이 비었을 경우", "");
					mList.removeAll();
					addSortList(mSortIdx, mArray, false);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		setData(true);

		return base;
	}

	/**
	 * Empties the list and installs the binder GListView uses to build each row. It is called from
	 * onCreateView and again from onActivityResult after AtvBoothInfo returns RESULT_OK; both
	 * times removeAll leaves the list empty until rows are added again.
	 */
	public void setData(final boolean setStroage) {
		mList.removeAll();

		mList.setViewMaker(R.layout.row_booth, new GListView.IMakeView() {

			@Override
			public View makeView(GListView.GListAdapter adapter, int position,
					View mMainView, ViewGroup parent) {

				// Name fills the first line and summary the second; txtPosition is hidden for
				// booths.
				final JSONObject json = adapter.getItem(position);

				final GImageView imgProfile = (GImageView) mMainView
						.findViewById(R.id.imgProfile);
				TextView txtName = (TextView) mMainView
						.findViewById(R.id.txtName);
				TextView txtCompany = (TextView) mMainView
						.findViewById(R.id.txtCompany);
				TextView txtPosition = (TextView) mMainView
						.findViewById(R.id.txtPosition);
				LinearLayout baseRow = (LinearLayout) mMainView
						.findViewById(R.id.baseRow);

				final TextView tvDownload = (TextView) mMainView
						.findViewById(R.id.tvSpeakerDataDownload);
				final LinearLayout llDownload = (LinearLayout) mMainView
						.findViewById(R.id.llSpeakerDataDownload);

				txtName.setText(JSONUtil.getString(json, "name", ""));
				txtCompany.setText(JSONUtil.getString(json, "summary", ""));
				txtPosition.setVisibility(View.GONE);

				String imgUrl = JSONUtil
						.getString(json, "photo_1_thumb", "", false);

				// Clears any callback left on this view by an earlier makeView call before a new
				// one is set or the placeholder is shown.
				imgProfile.setCallback(null); // 초기화
				if (!FormatUtil.isNullorEmpty(imgUrl)) {
					imgProfile.setCallback(new GImageView.Callback() {

						@Override
						public void callback(int code, Object token,
								Bitmap bitmap) {
							// The callback removes itself after one call and ignores a null
							// bitmap, leaving whatever the view already showed.
							imgProfile.setCallback(null); // 콜백 초기화
							if (bitmap != null) {
								imgProfile.setImageBitmap(bitmap);
							}
						}
					});
					// photo_1_thumb is appended to a fixed host prefix, so it is expected to be a
					// path such as /thumb/1.jpg.
					imgProfile.setImageURL("http://images.example" + imgUrl);
				} else {
					imgProfile.setImageResource(R.drawable.img_list_no);
				}

				try {
					// Only the first entry of links is used. An empty links array, or any
					// exception in this block, hides the download area.
					JSONArray array = JSONUtil.getJSONArray(json, "links");
					if (array.length() > 0 && array != null) {
						final JSONObject jsonObject = JSONUtil.getJSONObject(
								array, 0);
						String getlink = JSONUtil.getString(jsonObject, "href");
						// The label is set twice and the second call wins, so the row shows the
						// R.string.material text rather than the link's name.
						tvDownload.setText(JSONUtil.getString(jsonObject,
								"name"));
						tvDownload.setText(LangUtil.getStringFromRes(
								getActivity(), R.string.material));
						llDownload.setVisibility(View.VISIBLE);
						final String link_url;
						if ((getlink.startsWith("http://") || getlink
								.startsWith("https://"))) {
							link_url = getlink;
						} else {
							link_url = "http://" + getlink;
						}
						llDownload.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								if (!"".equals(link_url)) {

									// The viewer is chosen by suffix, checked in this order: hwp,
									// doc, any trailing x (.docx, .xlsx, .pptx) or ppt open
									// AtvWebViewCust; pdf or PDF open AtvNormalWebView; jpg or png
									// open AtvShowPhoto; anything else falls back to
									// AtvWebViewCust. Only pdf is tested in both cases, so .JPG
									// reaches the fallback.
									if (link_url.endsWith("hwp")
											|| link_url.endsWith("doc")
											|| link_url.endsWith("x")
											|| link_url.endsWith("ppt")) {
										Intent intent = new Intent(
												getActivity(), AtvWebViewCust.class);
										// The two web viewers read different extra keys: linkaddr
										// for AtvWebViewCust, link_url for AtvNormalWebView.
										intent.putExtra("linkaddr", link_url);
										startActivity(intent);
									} else if (link_url.endsWith("PDF")
											|| link_url.endsWith("pdf")) {
										Intent intent = new Intent(
												getActivity(),
												AtvNormalWebView.class);
										intent.putExtra("link_url", link_url);
										startActivity(intent);

									}

									else if (link_url.endsWith("jpg")
											|| link_url.endsWith("png")) {

										// AtvShowPhoto takes a list of image addresses; here the
										// list holds just this one link.
										ArrayList<String> img_uri = new ArrayList<String>();

										if (!FormatUtil
												.isNullorEmpty(link_url)) {
											img_uri.add(link_url);
										}

										if (img_uri.size() > 0) {
											Intent intent = new Intent(v
													.getContext(),
													AtvShowPhoto.class);
											intent.putExtra("EXTRAS_DATA",
													img_uri);
											startActivity(intent);
										}

									} else {
										try {
											Intent intent = new Intent(
													getContext(),
													AtvWebViewCust.class);
											intent.putExtra("linkaddr", link_url);
											startActivity(intent);
										} catch (Exception e) {
											Log.e("ACTION_VIEW 에러",
													e.toString());
										}

									}
								} else {
									return;
								}

							}
						});
					} else {
						llDownload.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Log.e("link data없음", e.toString());

					llDownload.setVisibility(View.GONE);
				}

				// Opens the booth's detail with the event id, the module id and the row's JSON.
				// Request code 3333 is matched in onActivityResult, which reinstalls the row
				// binder on RESULT_OK.
				baseRow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								AtvBoothInfo.class);
						intent.putExtra("EXTRAS_EVENT_ID", mEventID);
						intent.putExtra("EXTRAS_MODULE_ID", mModuleID);
						intent.putExtra("EXTRAS_JSON_STRING", json.toString());
						startActivityForResult(intent, 3333);
					}
				});

				return mMainView;
			}
		});

	}

	/**
	 * Swaps the list for the no-data panel when GListView reports zero rows in total. It uses
	 * views found in onCreateView, so it needs that to have run first.
	 */
	public void setNodata() {
		if (mList.getCountAll() == 0) {
			mTxtNoData.setText(LangUtil.getStringFromRes(getActivity(),
					R.string.nodata_booth));
			mList.setVisibility(View.GONE);
			mBaseNodata.setVisibility(View.VISIBLE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mBaseNodata.setVisibility(View.GONE);
		}
	}

	/**
	 * Splits array into three buckets by the first character of its key, which is summary for
	 * sortIdx 2 and name otherwise. Digits 0-9 go to S, Hangul syllables 가 to 힣 go to K, and
	 * everything else goes to E. Each bucket is sorted and the list is refilled in an order fixed
	 * by sortIdx. Example with sortIdx 1 and names "Alpha", "가나", "3D": E=[Alpha], K=[가나], S=[3D],
	 * shown as Alpha, 가나, 3D.
	 */
	public void addSortList(final int sortIdx, JSONArray array,
			boolean firstarray) {
		final String sort_str1;
		final String sort_str2;

		if (sortIdx == 2) {
			sort_str1 = "summary";
			sort_str2 = "summary";
		} else {
			sort_str1 = "name";
			sort_str2 = "summary";
		}

		// Stored before sorting so that later searches reuse the same order.
		mSortIdx = sortIdx;

		// Searches pass false, so their filtered arrays never replace the full set.
		if (firstarray) {
			mArray = array;
		}

		JSONObject json = null;

		ArrayList<JSONObject> K = new ArrayList<JSONObject>();
		ArrayList<JSONObject> E = new ArrayList<JSONObject>();
		ArrayList<JSONObject> S = new ArrayList<JSONObject>();

		for (int i = 0; i < array.length(); i++) {
			json = JSONUtil.getJSONObject(array, i);
			String name = "";

			if (sortIdx == 2) {
				name = JSONUtil.getString(json, "summary", "");
			} else {
				name = JSONUtil.getString(json, "name", "");
			}

			// An empty key has no first character to classify, so it goes to a bucket fixed by
			// the sortIdx: E for 0, K for 1, S for 2. Any other sortIdx drops the row.
			if (FormatUtil.isNullorEmpty(name)) {
				switch (sortIdx) {
				case 0:
					E.add(json);
					break;
				case 1:
					K.add(json);
					break;
				case 2:
					S.add(json);
					break;
				}
			} else {
				char firstChar = name.charAt(0);
				boolean isNum = ('0' <= firstChar && firstChar <= '9');
				boolean isKor = ('가' <= firstChar && firstChar <= '힣');
				LogUtil.e(isNum + "/" + isKor);

				if (isNum) {
					S.add(json);
				} else if (isKor) {
					K.add(json);
				} else {
					E.add(json);
				}
			}
		}

		// sortIdx 0 buckets by name but orders each bucket by summary. sortIdx 1 orders by name.
		// Any other index orders by id compared as text, so id "10" sorts before "9".
		if (sortIdx == 0) {
			Collections.sort(K, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, sort_str2, "");
					String name2 = JSONUtil.getString(o2, sort_str2, "");
					return name1.compareTo(name2);
				}
			});

			Collections.sort(S, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, sort_str2, "");
					String name2 = JSONUtil.getString(o2, sort_str2, "");
					return name1.compareTo(name2);
				}
			});
			Collections.sort(E, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, sort_str2, "");
					String name2 = JSONUtil.getString(o2, sort_str2, "");
					return name1.compareTo(name2);
				}
			});
		} else if (sortIdx == 1) {
			Collections.sort(K, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, sort_str1, "");
					String name2 = JSONUtil.getString(o2, sort_str1, "");
					return name1.compareTo(name2);
				}
			});

			Collections.sort(S, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, sort_str1, "");
					String name2 = JSONUtil.getString(o2, sort_str1, "");
					return name1.compareTo(name2);
				}
			});
			Collections.sort(E, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, sort_str1, "");
					String name2 = JSONUtil.getString(o2, sort_str1, "");
					return name1.compareTo(name2);
				}
			});
		} else {
			Collections.sort(K, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, "id", "");
					String name2 = JSONUtil.getString(o2, "id", "");
					return name1.compareTo(name2);
				}
			});

			Collections.sort(S, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, "id", "");
					String name2 = JSONUtil.getString(o2, "id", "");
					return name1.compareTo(name2);
				}
			});
			Collections.sort(E, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, "id", "");
					String name2 = JSONUtil.getString(o2, "id", "");
					return name1.compareTo(name2);
				}
			});
		}

		// A sortIdx other than 0, 1 or 2 matches no case in the switch below, which leaves the
		// list empty.
		mList.removeAll();
		LogUtil.e("sortIdx : " + sortIdx);

		// Bucket order: 0 shows Hangul, then other, then digits; 1 shows other, then Hangul, then
		// digits; 2 shows digits, then other, then Hangul.
		switch (sortIdx) {
		case 0:
			mList.addItems(K);
			mList.addItems(E);
			mList.addItems(S);
			break;
		case 1:
			mList.addItems(E);
			mList.addItems(K);
			mList.addItems(S);
			break;
		case 2:
			mList.addItems(S);
			mList.addItems(E);
			mList.addItems(K);
			break;
		}

		first_in = false;

		if (first_in) {

			category1 = "";
			category2 = "";

			if (mArray != null) {

				JSONArray totalJsonArray = mArray;
				try {

					LogUtil.d("totalJsonArray : " + totalJsonArray.toString());

					jsonArrayTemp.clear();
					jsonArrayTemp2.clear();
					category1_arr.clear();
					category2_arr.clear();
					category12_arr.clear();
					items.clear();

					for (int i = 0; i < totalJsonArray.length(); i++) {
						try {
							JSONObject json_category = (JSONObject) totalJsonArray
									.get(i);

							String category1 = JSONUtil.getString(
									json_category, "category_1");
							String category2 = JSONUtil.getString(
									json_category, "category_2");
							category1_arr.add(category1);
							category2_arr.add(category2);
							HashMap<String, String> gr = new HashMap<String, String>();

							gr.put("category_1", category1);
							gr.put("category_2", category2);
							category12_arr.add(gr);
						} catch (JSONException e) {
							Log.i("데이터 에러", e.toString());
						}
					}
				} catch (Exception e) {
					Log.e("섹션카테고리 getBundle error", e.toString());
				}

				Intent intent = new Intent(base.getContext(),
						AtvBoothSectionCategory.class);
				intent.putExtra("EXTRAS_JSON_STRING", category12_arr);

				startActivityForResult(intent, 2222);
				first_in = false;
			}

		}
	};

	/**
	 * Keeps only rows whose category_2 equals the picked category2 exactly, case included, and
	 * logs the rest. The kept rows are bucketed and sorted as in addSortList, but by category_2.
	 * Since every kept row shares that value, all of them land in one bucket; category2 "전시", for
	 * example, puts them all in K. Unlike addSortList it changes neither mSortIdx nor mArray.
	 */
	public void categorySortList(final int sortIdx, JSONArray array) {

		final String sort_str1;
		final String sort_str2;
		sort_str1 = "name";
		sort_str2 = "summary";

		JSONObject json = null;

		ArrayList<JSONObject> K = new ArrayList<JSONObject>();
		ArrayList<JSONObject> E = new ArrayList<JSONObject>();
		ArrayList<JSONObject> S = new ArrayList<JSONObject>();

		for (int i = 0; i < array.length(); i++) {

			json = JSONUtil.getJSONObject(array, i);
			String group = JSONUtil.getString(json, "category_2", "");

			if (category2.equals(group)) {
				// An empty category2 keeps rows with an empty category_2, and they go to a bucket
				// fixed by sortIdx as in addSortList.
				if (FormatUtil.isNullorEmpty(group)) {
					switch (sortIdx) {
					case 0:
						E.add(json);
						break;
					case 1:
						K.add(json);
						break;
					case 2:
						S.add(json);
						break;
					}
				} else {

					char firstChar = group.charAt(0);
					boolean isNum = ('0' <= firstChar && firstChar <= '9');
					boolean isKor = ('가' <= firstChar && firstChar <= '힣');
					LogUtil.e(isNum + "/" + isKor);

					if (isNum) {
						S.add(json);
					} else if (isKor) {
						K.add(json);
					} else {
						E.add(json);
					}
				}
			}

			else {
				Log.i("카테고리 이름과 다를 경우", category2 + ":" + group);
			}
		}

		if (sortIdx == 0) {

			Collections.sort(K, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, sort_str2, "");
					String name2 = JSONUtil.getString(o2, sort_str2, "");
					return name1.compareTo(name2);
				}
			});

			Collections.sort(S, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, sort_str2, "");
					String name2 = JSONUtil.getString(o2, sort_str2, "");
					return name1.compareTo(name2);
				}
			});
			Collections.sort(E, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, sort_str2, "");
					String name2 = JSONUtil.getString(o2, sort_str2, "");
					return name1.compareTo(name2);
				}
			});
		} else if (sortIdx == 1) {
			Collections.sort(K, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, sort_str1, "");
					String name2 = JSONUtil.getString(o2, sort_str1, "");
					return name1.compareTo(name2);
				}
			});

			Collections.sort(S, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, sort_str1, "");
					String name2 = JSONUtil.getString(o2, sort_str1, "");
					return name1.compareTo(name2);
				}
			});
			Collections.sort(E, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, sort_str1, "");
					String name2 = JSONUtil.getString(o2, sort_str1, "");
					return name1.compareTo(name2);
				}
			});
		} else {
			Collections.sort(K, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, "id", "");
					String name2 = JSONUtil.getString(o2, "id", "");
					return name1.compareTo(name2);
				}
			});

			Collections.sort(S, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, "id", "");
					String name2 = JSONUtil.getString(o2, "id", "");
					return name1.compareTo(name2);
				}
			});

			Collections.sort(E, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject o1, JSONObject o2) {
					String name1 = JSONUtil.getString(o1, "id", "");
					String name2 = JSONUtil.getString(o2, "id", "");
					return name1.compareTo(name2);
				}
			});
		}

		mList.removeAll();
		LogUtil.e("sortIdx : " + sortIdx);

		switch (sortIdx) {
		case 0:
			mList.addItems(K);
			mList.addItems(E);
			mList.addItems(S);
			break;
		case 1:
			mList.addItems(E);
			mList.addItems(K);
			mList.addItems(S);
			break;
		case 2:
			mList.addItems(S);
			mList.addItems(E);
			mList.addItems(K);
			break;
		}
	};

	/**
	 * Only request 3333 checks the result code; request 2222 is handled whatever the picker
	 * returned. Example: category1 "IT" and category2 "SW" put IT in the box, the search matches
	 * rows containing "it" in any of the six fields, and only those whose category_2 is exactly SW
	 * remain.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3333 && resultCode == Activity.RESULT_OK) {
			setData(false);
		} else if (requestCode == 2222) {
			// If data is null the call throws a NullPointerException, which is caught here, and
			// the category falls back to empty.
			try {
				category1 = data.getStringExtra("category1");
			} catch (Exception e) {
				Log.e("category1 null", e.toString());
				category1 = "";
			}
			try {
				category2 = data.getStringExtra("category2");
			} catch (Exception e) {
				Log.e("category2 null", e.toString());
				category2 = "";
			}
			// Setting the text fires the TextWatcher above, so the chosen category1 becomes the
			// search string. Rows matching it in any of the six fields are then narrowed by
			// categorySortList to the chosen category2.
			mEdtSearch.setText(category1);

		}
	}

	/**
	 * Returns the full set from the initial load, or null before addSortList has run with
	 * firstarray true.
	 */
	public JSONArray getDataArray() {
		return mArray;
	}

	public void setBoothList(JSONArray boothList) {
		this.mBoothList = boothList;
	}

	public int getSortIdx() {
		return mSortIdx;
	}

	/**
	 * Resets the picked category and collects category_1 and category_2 of every row in mArray
	 * into category12_arr. It then opens AtvBoothSectionCategory with request code 2222, whose
	 * result onActivityResult reads. The lists are cleared first so repeated clicks don't pile up
	 * entries. If mArray is null, the outer catch takes the exception and the picker still opens
	 * with an empty list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSearch:
			category1 = "";
			category2 = "";

			JSONArray totalJsonArray = mArray;
			try {

				LogUtil.d("totalJsonArray : " + totalJsonArray.toString());

				jsonArrayTemp.clear();
				jsonArrayTemp2.clear();
				category1_arr.clear();
				category2_arr.clear();
				category12_arr.clear();
				items.clear();

				// A JSONException on one row skips only that row. Any other exception ends the
				// loop, and the picker opens with the rows gathered so far.
				for (int i = 0; i < totalJsonArray.length(); i++) {
					try {
						JSONObject json_category = (JSONObject) totalJsonArray
								.get(i);

						String category1 = JSONUtil.getString(
								json_category, "category_1");
						String category2 = JSONUtil.getString(
								json_category, "category_2");
						category1_arr.add(category1);
						category2_arr.add(category2);
						HashMap<String, String> gr = new HashMap<String, String>();

						gr.put("category_1", category1);
						gr.put("category_2", category2);
						category12_arr.add(gr);
					} catch (JSONException e) {
						Log.i("데이터 에러", e.toString());
					}
				}
			} catch (Exception e) {
				Log.e("섹션카테고리 getBundle error", e.toString());
			}

			Intent intent = new Intent(v.getContext(),
					AtvBoothSectionCategory.class);
			intent.putExtra("EXTRAS_JSON_STRING", category12_arr);

			startActivityForResult(intent, 2222);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}

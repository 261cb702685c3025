/*
 * Shows one sketch-map image in a fragment and opens the photo viewer when it is tapped. The image
 * path comes from the String constructor, and the JSON constructor supplies a fallback "photo_1"
 * path. Both are saved to and restored from the instance state bundle. onCreateView reads the
 * language type, finds mImg1 and then calls setData. setData picks the path and calls setImaView,
 * which prefixes a host, loads the bitmap and resizes the view to the bitmap's aspect ratio.
 */
package com.calledor.ksmcb.atv.module.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvShowPhoto;
import com.calledor.ksmcb.util.FileUtil;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.ImageUtil;
import com.calledor.ksmcb.util.JSONUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;
import com.calledor.ksmcb.view.GImageView;
import com.calledor.ksmcb.view.ResizableImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONObject;

public class FrgSketchMap extends Fragment {
	/**
	 * When non-null, the click handler takes its viewer path from here, using "photo_1" if
	 * photo_1_thumb is empty.
	 */
	private JSONObject mMapInfo = null;
	/**
	 * Relative image path; setImaView adds the host prefix, and the click handler passes it to the
	 * viewer unchanged.
	 */
	private String imgInfo = null;
	private View mBase = null;
	private GImageView mImg1 = null;
	private GImageView mImg2 = null;
	private GImageView mImg3 = null; 
	ResizableImageView ivImage = null;
	private int[] mDeviceSize = null;
	protected int mLanguageType = 0;
	String photo_1_thumb = null;
	String photo_2_thumb = null;
	String photo_3_thumb = null;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public FrgSketchMap() {
	}

	/**
	 * Each constructor sets only one of mMapInfo and imgInfo, so the other stays null until a
	 * saved bundle restores it.
	 */
	public FrgSketchMap(JSONObject mapInfo) {
		mMapInfo = mapInfo;
	}
	
	public FrgSketchMap(String photo) {
		imgInfo = photo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment is rebuilt without constructor arguments, so both fields must
		// come back from the keys written in onSaveInstanceState.
		if (savedInstanceState != null) {
			imgInfo = savedInstanceState.getString("imgInfo");
			mMapInfo = JSONUtil.createObject(savedInstanceState.getString("mMapInfo"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imgInfo", imgInfo);
		// The JSON is stored as its string form, and a null object is stored as a null string;
		// onCreate parses it back with JSONUtil.createObject.
		outState.putString("mMapInfo", mMapInfo == null ? null : mMapInfo.toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("FrgSketchMap", "onCreateView");
		
		// Read here because setData branches on this value.
		mLanguageType = SPUtil.getInstance().getLanguageType(getActivity());

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		mDeviceSize = ImageUtil.getDisplaySize(getActivity());
		mBase = inflater.inflate(R.layout.atv_img_slide, null);
		mImg1 = (GImageView) mBase.findViewById(R.id.img1);
		ivImage = (ResizableImageView) mBase.findViewById(R.id.ivImage);
		// Needs mImg1 to be found first, because setData loads into it and sets its click
		// listener.
		setData();
		return mBase;

	}

	public void setData() {
		// Both branches load imgInfo into mImg1; type 1 also copies it into the second and third
		// thumb fields.
		if(mLanguageType == 1){
			photo_1_thumb = imgInfo;
			photo_2_thumb = imgInfo;
			photo_3_thumb = imgInfo;
			
			LogUtil.i("photo_1_thumb_map_kr: "+ photo_1_thumb);
			LogUtil.i("imgInfomap_kr: "+ imgInfo);
			setImaView(mImg1, photo_1_thumb);
		}else{
			photo_1_thumb = imgInfo;
			
			LogUtil.i("photo_1_thumb_map_en: "+ photo_1_thumb);
			LogUtil.i("imgInfomap_en: "+ imgInfo);
			setImaView(mImg1, photo_1_thumb);
		}

		mImg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without map info the viewer opens even if the list is empty; with map info it
				// opens only when some path was found.
				if (mMapInfo == null) {
					ArrayList<String> mItems = new ArrayList<String>();
					if (!FormatUtil.isNullorEmpty(imgInfo))
						mItems.add(imgInfo); //사진(썸네일)-이미지-스케치맵
					Intent show = new Intent(v.getContext(), AtvShowPhoto.class);
					show.putExtra("EXTRAS_DATA", mItems);
					startActivity(show);
				} else {
					ArrayList<String> mItems = new ArrayList<String>();
					LogUtil.d("mMapInfo: " + mMapInfo.toString());
					// The fallback is written into photo_1_thumb, so later taps reuse it; a
					// missing key gives "" and therefore no viewer.
					if (FormatUtil.isNullorEmpty(photo_1_thumb))
						photo_1_thumb = JSONUtil.getString(mMapInfo,
								"photo_1", "");
					if (!FormatUtil.isNullorEmpty(photo_1_thumb))
						mItems.add(photo_1_thumb);

					if (mItems.size() > 0) {
						Intent show = new Intent(v.getContext(),
								AtvShowPhoto.class);
						show.putExtra("EXTRAS_DATA", mItems);

						startActivity(show);
					}

				}
			}
		});
	}

	private void setImaView(final GImageView imageView, final String url) {
		// A null or empty url loads nothing and leaves the callback unset.
		if (!FormatUtil.isNullorEmpty(url)) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			final String fileName = FileUtil.getFileName(url);
			imageView.setCallback(new GImageView.Callback() {
				@Override
				public void callback(int which, Object data, Bitmap bitmap) {
					if (bitmap != null) {
						// The width is kept and the height follows the bitmap ratio: a 1080-wide
						// view with an 800x600 bitmap gets 600*1080/800 = 810.
						imageView.getLayoutParams().width = (int) (imageView.getWidth() * 1f);
						imageView.getLayoutParams().height = (int) ((float) bitmap.getHeight() * imageView.getWidth() / bitmap.getWidth());

						imageView.setImageBitmap(bitmap);

						// Tags the view with the relative path, not the full URL.
						imageView.setTag(url);
					}

				}
			});
			// The relative path is appended to the host, and the file name from FileUtil is passed
			// along with the full URL.
			String mainUrl ="http://app.example"+url;
			imageView.setImageURLCache(mainUrl, fileName);

		}

	}
	
}

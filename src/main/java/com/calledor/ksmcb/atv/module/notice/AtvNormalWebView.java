/*
 * Shows one attached link in a way chosen by how its URL ends. Document-like files open inside a
 * WebView through a remote viewer page, JPG and PNG images go to AtvShowPhoto as a one-item list,
 * and anything else goes to another app through ACTION_VIEW. getBundle reads the link from the
 * "link_url" extra and findView configures the WebView. init builds the top bar and then calls
 * setData, so setData relies on wvMain already being found.
 */
package com.calledor.ksmcb.atv.module.notice;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.atv.AtvBase;
import com.calledor.ksmcb.atv.AtvShowPhoto;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AtvNormalWebView extends AtvBase {

	private JSONObject mJsonBoard = null;
	private WebView wvMain = null;
	private String mDocumentID = "";
	private int mType = 0;
	private int mModuleID = 0;

	String link_url = "";

	@Override
	protected boolean getBundle() {
		link_url = getIntent().getStringExtra("link_url");
		Log.i("link_url", link_url);
		return true;
	}

	@Override
	protected void setView() {
		setView(R.layout.atv_webview);
	}

	@Override
	protected void findView() {
		wvMain = (WebView) findViewById(R.id.wvMain);

		WebSettings s = wvMain.getSettings();

		s.setJavaScriptEnabled(true);
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		s.setPluginState(WebSettings.PluginState.ON_DEMAND);
		s.setSupportMultipleWindows(true);
		s.setSupportZoom(true);
		// 줌인 - 줌아웃 기능을 사용 하기 위함
		s.setBuiltInZoomControls(true); // 줌 인 줌 아웃 허용
		s.setLoadsImagesAutomatically(true);

		s.setUseWideViewPort(true); // html의 viewport 메타 태그가 지원하도록 설정한다.

		// LOAD_NO_CACHE makes every load go to the network, so a file replaced at the same URL is
		// shown fresh.
		s.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	protected void init() {
		mTxtTopTitle.setVisibility(View.VISIBLE);
		mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));

		mBtnTopLeftImg.setVisibility(View.VISIBLE);
		mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
		mBtnTopLeftImg.setBackground(null);

		mBtnTopRightTxt2.setVisibility(View.VISIBLE);
		mBtnTopRightTxt2.setBackgroundResource(R.drawable.btn_white_bg);
		mBtnTopRightTxt2.setText("자료받기");
		mBtnTopRightTxt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This button opens the link exactly as received, not the host-rewritten ttt_url
				// that setData builds.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
				startActivity(intent);
			}
		});

		setData();
	}


	public void setData() {

		// An empty link leaves the WebView blank and starts nothing.
		if(!"".equals(link_url)){

			// Suffix tests are case-sensitive and match any ending, not just an extension.
			// "report.PDF" falls to the last branch, while endsWith("x") sends "a.docx", "b.xlsx"
			// or "c.pptx" here.
			if (link_url.endsWith("pdf") || link_url.endsWith("hwp") || link_url.endsWith("doc") || link_url.endsWith("x") || link_url.endsWith("ppt")) {

				wvMain.setWebViewClient(new WebViewClient() {

					// Loading the URL here and returning true keeps followed links inside this
					// WebView instead of handing them to a browser.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
					@Override
					public void onPageFinished(WebView view, String url){
						
					}
				});

				// The numeric host is swapped for the named file host, and a URL already on the
				// named host is kept as is. Any other host leaves ttt_url empty, so the viewer
				// gets an empty file parameter.
				String ttt_url = "";
				if(link_url.contains("203.0.113.10")){
					ttt_url = link_url.replace("203.0.113.10", "files.example");
				}else if(link_url.contains("files.example")){
					ttt_url = link_url.replace("files.example", "files.example");
				}
				
				LogUtil.d("ttt_url: "+ttt_url);
				// The file URL is encoded, so its own query string stays inside the file parameter.
				wvMain.loadUrl("http://service.example/pdfViewer?file=" + Uri.encode(ttt_url));

			} else if (link_url.endsWith("jpg") || link_url.endsWith("png")) {
				// This branch uses the same host rewrite as the document branch. An empty ttt_url
				// keeps the list empty, so no photo screen opens and this screen stays on its
				// blank WebView.
				String ttt_url = "";

				if(link_url.contains("203.0.113.10")){
					ttt_url = link_url.replace("203.0.113.10", "files.example");
				}else if(link_url.contains("files.example")){
					ttt_url = link_url.replace("files.example", "files.example");
				}

				ArrayList<String> urls = new ArrayList<String>();

				if (!FormatUtil.isNullorEmpty(ttt_url)) {
					urls.add(ttt_url);
				}

				if(urls.size() > 0){
					Intent intent = new Intent(AtvNormalWebView.this, AtvShowPhoto.class);
					// An ArrayList<String> passed to putExtra resolves to the Serializable
					// overload, so the list travels whole under "EXTRAS_DATA".
					intent.putExtra("EXTRAS_DATA", urls);
					startActivity(intent);
				}
			} else {
				try {

					String ttt_url = "";
					if(link_url.contains("203.0.113.10")){
						ttt_url = link_url.replace("203.0.113.10", "files.example");
					}else if(link_url.contains("files.example")){
						ttt_url = link_url.replace("files.example", "files.example");
					}

					// Uri.parse("") gives an empty URI with no handler; the resulting exception is
					// caught and logged, and a toast says there is no link.
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(ttt_url));

					startActivity(intent);

				} catch (Exception e) {
					// A failure to start any viewer ends here instead of crashing the screen.
					Log.e("ACTION_VIEW 에러", e.toString());
					Alert.toastLong(getContext(), LangUtil.getStringFromRes(getContext(), R.string.alert_no_url));
				}
			}

		}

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

}

/*
 * Hosts a WebView that loads link_url with JavaScript, zoom and a wide viewport enabled and with
 * the cache off. Link navigation stays inside the view. link_url survives recreation through the
 * instance state bundle, and onCreateView configures the view before setData starts the load.
 */
package com.calledor.ksmcb.atv.module.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.ksmcb.R;

public class FrgWebView extends Fragment {
	
	private View mBase = null;
	private WebView wvMain = null;
	String link_url = "";
	
	public FrgWebView() {
	}

	public FrgWebView(String url) {
		// Only this constructor sets the URL; the no-arg form keeps "" until onCreate restores a
		// saved value.
		link_url = url;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			link_url = savedInstanceState.getString("link_url");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("link_url", link_url);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("FrgWebView", "onCreateView");
		mBase = inflater.inflate(R.layout.atv_webview_slide, null);
		
		wvMain = (WebView) mBase.findViewById(R.id.wvMain);
		WebSettings webSettings = wvMain.getSettings();
       		webSettings.setJavaScriptEnabled( true );
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setUseWideViewPort(true);
		// Each load goes to the network instead of reusing cached pages.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		setData();
		return mBase;
	}

	public void setData() {

		wvMain.setWebViewClient(new WebViewClient() {
           // Loading the URL here and returning true keeps every followed link inside this WebView
           // instead of handing it to another app.
           public boolean shouldOverrideUrlLoading(WebView view, String url) {
    				view.loadUrl(url);
    			return true;
    		}
           public void onPageFinished(WebView view, String url){
           	}
       });

		// Must run after wvMain is found and its client is set, so the first page already uses
		// this client.
		wvMain.loadUrl(link_url);
	}

}

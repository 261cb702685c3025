/*
 * Shows a link passed in the launching Intent in one of three ways: inside the embedded WebView,
 * as a photo in the image viewer screen, or by handing it to another app through ACTION_VIEW.
 * getBundle reads the link, findView configures the WebView, and init sets up the header and then
 * calls setData. setData picks the branch from the link's prefix and suffix. The back button in
 * the header only closes this screen.
 */
package com.calledor.ksmcb.atv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.util.SPUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class AtvWebViewCust extends AtvBase {

    private JSONObject mJsonBoard = null;
    private WebView wvMain = null;
    private String mDocumentID = "";
    private int mType = 0;
    private int mModuleID = 0;
    String link_url = null;
    String basic_code = null;
    int user_number=0;

    /**
     * Reads the link and basic_code extras and always returns true, so a missing extra does not
     * stop setup; the field is just left null.
     */
    @Override
    protected boolean getBundle() {
        link_url = getIntent().getStringExtra("linkaddr");
        LogUtil.d("link_url_cust: "+link_url);
        basic_code = getIntent().getStringExtra("basic_code");
        return true;
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_webview);
    }

    @Override
    protected void findView() {
        // Settings are applied once here, before any page loads. The wide viewport together with
        // an initial scale of 35 percent starts pages zoomed out, so wide content fits the screen.
        // Multiple windows and window.open are enabled here and served by onCreateWindow in
        // setData.
        wvMain = (WebView) findViewById(R.id.wvMain);
        WebSettings wSet = wvMain.getSettings();
        wSet.setJavaScriptEnabled(true);                                        //자바스크립트 사용유무
        wSet.setJavaScriptCanOpenWindowsAutomatically(true);                    //window.open사용할때
        wSet.setPluginState(WebSettings.PluginState.ON_DEMAND);                 //플러그인 사용여부
        wSet.setSupportMultipleWindows(true);                                   //멀티 윈도우 사용 여부
        wSet.setSupportZoom(true);                                              //지원줌
        wSet.setPluginState(WebSettings.PluginState.ON);                        //플러그인
        wSet.setBuiltInZoomControls(true);
        wSet.setLoadsImagesAutomatically(true);                                 //이미지 자동 로드
        wSet.setUseWideViewPort(true);
        // LOAD_NO_CACHE sends every load to the network, so a changed document at the same link is
        // fetched fresh.
        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);                           //캐시를 사용할지 여부
        wvMain.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        wvMain.setInitialScale(35);
        wvMain.getSettings().setUseWideViewPort(true);
    }
    @Override
    protected void init() {
        //해더 //타이틀
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.title_detail));
        //해더 //왼쪽버튼
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);
        user_number=SPUtil.getInstance().getUserNumber(getApplicationContext());

        // setData needs wvMain from findView, so this call must stay after the view lookup.
        setData();
    }

    public void setData(){
        // An empty link does nothing, which leaves an empty page under the header.
        if(!"".equals(link_url)) {

            LogUtil.d("link_url_level: "+link_url);

            if (link_url.startsWith("http://") || link_url.endsWith("PDF") || link_url.endsWith("pdf") || link_url.endsWith("hwp") || link_url.endsWith("doc") || link_url.endsWith("x") || link_url.endsWith("ppt")) {
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // opening an external browser.
                wvMain.setWebViewClient(new WebViewClient());
                wvMain.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        // For window.open or a new-window link, a child WebView is created and
                        // added on top of wvMain. It is then handed back to the engine through the
                        // WebViewTransport in resultMsg. sendToTarget completes that handshake,
                        // and returning true tells WebView the window was created.
                        WebView newWebView = new WebView(AtvWebViewCust.this);
                        newWebView.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public void onCloseWindow(WebView window) {
                                // When the page closes its window, the child view is hidden and
                                // removed from wvMain.
                                window.setVisibility(View.GONE);
                                wvMain.removeView(window);
                            }
                        });
                        wvMain.addView(newWebView);
                        ((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
                        resultMsg.sendToTarget();
                        return true;
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        // Shows a JavaScript alert() as a native dialog. Because the dialog cannot
                        // be cancelled, the page waits until OK calls result.confirm(). Returning
                        // true tells WebView not to show its own dialog.
                        new AlertDialog.Builder(AtvWebViewCust.this)
                                .setTitle("AlertDialog")
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                result.confirm();
                                            }
                                        })
                                .setCancelable(false)
                                .create()
                                .show();
                        return true;
                    }
                });

                wvMain.loadUrl(link_url);
                LogUtil.d("link_url_levelq1qq: "+link_url);
                // Overview mode, set after loading starts, fits the page width to the screen on
                // top of the wide viewport set in findView.
                wvMain.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                wvMain.getSettings().setLoadWithOverviewMode(true);
                wvMain.getSettings().setUseWideViewPort(true);
            }else if(link_url.endsWith("jpg") || link_url.endsWith("png")){
                // The image viewer takes a list, so the single image link is wrapped in a
                // one-element list under EXTRAS_DATA.
                ArrayList<String> array = new ArrayList<>();
                if (!FormatUtil.isNullorEmpty(link_url)) {
                    array.add(link_url);
                }
                if (array.size() > 0) {
                    Intent i = new Intent(AtvWebViewCust.this, AtvShowPhoto.class);
                    i.putExtra("EXTRAS_DATA", array);
                    startActivity(i);
                }
            }else{
                // Any other link, for example a https page or an unlisted file type, goes to
                // whichever app handles ACTION_VIEW. If no app does, startActivity throws and the
                // user sees the no-URL toast instead of a crash.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                    startActivity(i);
                } catch (Exception e) {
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

/*
 * Shows the photos whose relative paths arrive in the launching intent in a swipeable pager, keeps
 * the top title at current position over total, and saves the photo on screen to external storage.
 * getBundle fills mUrlList and findView fills mPager, and init needs both to build the adapter and
 * the first title. The download button turns the current page's path into an absolute link and
 * starts ImageDownload, which streams the bytes to a file named by timestamp on a background
 * thread. Its onPostExecute then either reports failure or asks the media scanner to index the
 * saved file.
 */
package com.calledor.ksmcb.atv;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.calledor.ksmcb.R;
import com.calledor.ksmcb.adapter.PhotoViewPagerAdapter;
import com.calledor.ksmcb.util.Alert;
import com.calledor.ksmcb.util.FileUtil;
import com.calledor.ksmcb.util.FormatUtil;
import com.calledor.ksmcb.util.LangUtil;
import com.calledor.ksmcb.util.LogUtil;
import com.calledor.ksmcb.view.HackyViewPager;
import com.calledor.ksmcb.view.ZoomGImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AtvShowPhoto extends AtvBase {
    /**
     * Built in init over mUrlList, and asked by the download click for the path of the page now on
     * screen.
     */
    PhotoViewPagerAdapter mAdapter = null;

    ViewPager mPager = null;

    private String level = null;

    /**
     * Relative photo paths that are appended to the server host; getBundle replaces this list with
     * the intent extra, which can be null.
     */
    private ArrayList<String> mUrlList = new ArrayList<String>();

    /**
     * Returns false when the extra is missing or empty; a list of three paths returns true and
     * logs the first one.
     */
    @Override
    protected boolean getBundle() {
        mUrlList = getIntent().getStringArrayListExtra("EXTRAS_DATA");
        level = getIntent().getStringExtra("user_level");

        LogUtil.i("mTitlephoto: " + level);
        if (mUrlList == null) {
            return false;
        }
        Log.i("AtvShowPhoto getBundle ", Integer.toString(mUrlList.size()));
        if (mUrlList.size() > 0) {
            Log.i("mUrlList 0번째 ", mUrlList.get(0));
        }
        return (mUrlList != null && mUrlList.size() > 0);
    }

    @Override
    protected void setView() {
        setView(R.layout.atv_photo_detail);
    }

    @Override
    protected void findView() {
        mPager = (HackyViewPager) findViewById(R.id.pager);
    }

    /**
     * Opens the pager on page 0, so the title starts as (1/n).
     */
    @Override
    protected void init() {
        mTxtTopTitle.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setVisibility(View.VISIBLE);
        mBtnTopLeftImg.setImageResource(R.drawable.btn_top_prev);
        mBtnTopLeftImg.setBackground(null);
        mBtnTopRightImg3.setBackgroundResource(R.drawable.btn_download);

        mAdapter = new PhotoViewPagerAdapter(AtvShowPhoto.this, mUrlList);

        mPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mPager.setCurrentItem(0);

        setTopTitle();
    }

    /**
     * getCurrentItem is zero-based, hence the +1; the second of four photos shows (2/4).
     */
    private void setTopTitle() {
        mTxtTopTitle.setText(LangUtil.getStringFromRes(getContext(), R.string.photo_detail)
                + "(" + (mPager.getCurrentItem() + 1) + "/" + mUrlList.size() + ")");
    }

    @Override
    protected void configureListener() {
        mBtnTopLeftImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only page selection matters here: each new page rewrites the title count.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setTopTitle();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mBtnTopRightImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The path comes from the adapter rather than mUrlList, so it always matches
                    // the page the pager is showing.
                    String url = mAdapter.getItemUrl(mPager.getCurrentItem());
                    String fileName = FileUtil.getFileName(url);
                    Log.i("클릭 url", url);
                    Log.i("클릭 fileName", fileName);
                    // A path with no file name throws here, and the outer catch reports it as a
                    // failed download.
                    if (FormatUtil.isNullorEmpty(fileName)) {
                        throw new Exception("파일명 없음");
                    }

                    LogUtil.e("Constants.SERVER_URL+url: " + "http://photo-server.example" + url);
                    String link = "http://photo-server.example" + url;
                    // Strip the query string from the download link, if it has one
                    if (link.contains("?"))
                        link = link.substring(0, link.indexOf("?"));
                    // For example a path ending in a.png?w=100 becomes one ending in a.png, so the
                    // extension check in doInBackground sees the real suffix.
                    LogUtil.e("link: " + link);

                    Alert.toastShort(getContext(), "Start download");

                    try {

                        // execute returns at once, so this catch sees only launch errors; network
                        // or file failures on the background thread show "Download Failed" in
                        // onPostExecute.
                        new ImageDownload().execute(link);

                    } catch (Exception e) {
                        Alert.toastShort(getContext(), "Download Failed");
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    Log.i("파일 공유 실패", e.toString());
                    Alert.toastShort(getContext(), "Download Failed");
                }
            }

        });
    }

    /**
     * Clearing the callback and tag first means a callback set for an earlier URL is not left on
     * the view; the tag takes the new URL only once a non-null bitmap arrives.
     */
    private void setImageView(final ZoomGImageView vw, final String url) {
        vw.setCallback(null);

        String fileName = FileUtil.getFileName(url);

        vw.setTag(null);
        vw.setCallback(new ZoomGImageView.Callback() {

            @Override
            public void callback(int index, Object callbackParam, Bitmap bm) {
                if (bm != null) {
                    vw.setImageBitmap(bm);
                    vw.setTag(url);
                }
            }
        });
        vw.setImageURLCache("http://photo-server.example" + url, fileName);
    }

    /**
     * Copies in 1024-byte chunks and returns false when the source is null or does not exist.
     */
    private boolean copyFile(File srcFile, String dstPath) {
        boolean result = false;

        if (srcFile != null && srcFile.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(srcFile);
                FileOutputStream outputStream = new FileOutputStream(dstPath);

                byte[] temp = new byte[1024];
                int readCnt = -1;
                while ((readCnt = inputStream.read(temp, 0, 1024)) != -1) {
                    outputStream.write(temp, 0, readCnt);
                }

                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = true;
        }
        return result;
    }

    /**
     * Takes one absolute image URL and yields the saved file's path, or null when the transfer
     * throws.
     */
    private class ImageDownload extends AsyncTask<String, Void, String> {

        /**
         * Created under the external storage root, and created with any missing parent folders
         * before the first save.
         */
        private final String SAVE_FOLDER = "/DownloadImage";
        private String fileName;

        @Override
        protected String doInBackground(String... params) {
            // Download 경로 설정
            String path = Environment.getExternalStorageDirectory().toString() + SAVE_FOLDER;
            LogUtil.i("savePath: " + path);

            // 파일이 저장될 폴더가 없으면 폴더를 먼저 만든다
            File fileCacheItem = new File(path);
            if(!fileCacheItem.exists()){
                fileCacheItem.mkdirs();
            }
            //파일이름 현재시간
            Date date = new Date();

            // The pattern gives a 15-character name, eight date digits, an underscore and six time
            // digits, so each download gets a new name unless two start within the same second.
            SimpleDateFormat dayTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);

            fileName = String.valueOf(dayTime.format(date));  // 파일이름(확장자 제외)

            String imgUrl = params[0];
            String ext;
            // Only the last three characters decide the extension: png gives .png, bmp gives .bmp,
            // and anything else, including jpeg or a URL without an extension, gives .jpg.
            if(imgUrl.substring(imgUrl.length() - 3).equalsIgnoreCase("png")) {
                ext = ".png";
            }else if(imgUrl.substring(imgUrl.length() - 3).equalsIgnoreCase("bmp")) {
                ext = ".bmp";
            }else {
                //jpg, jpeg
                ext = ".jpg";
            }

            new File(path+"/"+fileName).exists();

            path += "/"+fileName+ext;

            try{
                URL imgURL = new URL(imgUrl);
                HttpURLConnection conn = (HttpURLConnection)imgURL.openConnection();

                // The body is copied in 1024-byte chunks until read reports end of stream.
                byte[] tmpByte = new byte[1024];

                // 이미지 저장을 위한 read
                InputStream is = conn.getInputStream();
                File saveFile = new File(path);
                FileOutputStream fos = new FileOutputStream(saveFile);
                int read;

                //Write image
                for(;;){
                    read = is.read(tmpByte);
                    if(read <= 0){
                        break;
                    }
                    fos.write(tmpByte, 0, read);
                }
                is.close();
                fos.close();
                conn.disconnect();
            }catch(Exception e){
                e.printStackTrace();
                // no path: the download failed
                return null;
            }
            // This absolute path is handed to onPostExecute, which uses it for the scan and the
            // success message.
            return path;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the main thread, so the toasts and the broadcast can be sent
            // from here.
            super.onPostExecute(s);
            if (s == null) {
                Alert.toastShort(getContext(), "Download Failed");
                return;
            }

            // 다운로드 완료 후 갤러리에서 사진을 볼 수 있도록 미디어 스캔 요청 신호 보냄
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(s))));
            //Success alert
            Alert.toastLong(getContext(), "The file is stored in the" + "\n" + s);
        }
    }

}

/*
 * ImageView that loads a picture from a URL on a background thread and shows it on the main
 * thread. The bitmap can be decoded straight from the stream or saved first to a named file in the
 * app cache directory. Each request is numbered so that only the latest one changes the view or
 * calls the callback. The callback gets status 1 with the bitmap, or 0 with null, plus the key
 * chosen by the setter.
 */
package com.calledor.ksmcb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GImageView extends ImageView {
    public interface Callback {
        void callback(int status, Object key, Bitmap bitmap);
    }

    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private Callback mCallback;
    /**
     * Only the main thread should call load, because the comparison in the posted Runnable also
     * runs there and the field is plain.
     */
    private int mRequest;

    public GImageView(Context context) {
        super(context);
    }

    public GImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setImageURL(String url) {
        // With no key given, the URL itself is reported as the key.
        load(url, null, url);
    }

    public void setImageURL(String url, String key) {
        load(url, null, key);
    }

    public void setImageURLCache(String url, String cacheFileName) {
        // The cache file name also serves as the callback key.
        load(url, cacheFileName, cacheFileName);
    }

    // Downloads off the UI thread (the cache file is reused when present), then shows the bitmap and
    // reports it unless another request was started on this view meanwhile.
    private void load(final String url, final String cacheFileName, final Object key) {
        // Taken on the calling thread before the worker starts; a later load raises mRequest and
        // so marks this one stale.
        final int request = ++mRequest;
        final File dir = getContext().getCacheDir();
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (url != null && url.length() > 0) {
                        File file = cacheFileName == null ? null : new File(dir, cacheFileName);
                        // An existing cache file skips the network entirely, with no age check, so
                        // a changed image under the same name is not fetched again until the file
                        // is deleted.
                        if (file == null || !file.exists()) {
                            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                            InputStream is = conn.getInputStream();
                            if (file == null) {
                                bitmap = BitmapFactory.decodeStream(is);
                            } else {
                                // Written to a temporary file in the same folder and renamed only
                                // when complete, so a cut-off download never appears under the
                                // cache name.
                                File tmp = File.createTempFile("img", null, dir);
                                OutputStream os = new FileOutputStream(tmp);
                                byte[] buf = new byte[8192];
                                int n;
                                // read returns -1 at end of stream, which ends the loop.
                                while ((n = is.read(buf)) > 0) {
                                    os.write(buf, 0, n);
                                }
                                os.close();
                                // After the copy the bitmap is decoded from this file below, the
                                // same path a cache hit takes.
                                tmp.renameTo(file);
                            }
                            is.close();
                            conn.disconnect();
                        }
                        if (file != null) {
                            // decodeFile gives null for data that is not an image, which is
                            // reported as status 0.
                            bitmap = BitmapFactory.decodeFile(file.getPath());
                        }
                    }
                } catch (Throwable e) {
                    // Throwable is caught, so network errors and out-of-memory while decoding both
                    // end as a null bitmap and status 0.
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                sMain.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer load was started, so this result neither changes the view nor
                        // reaches the callback.
                        if (request != mRequest) {
                            return;
                        }
                        // On failure the previous image stays on screen.
                        if (result != null) {
                            setImageBitmap(result);
                        }
                        if (mCallback != null) {
                            // Also called for a null or empty URL, which skips the network and
                            // reports status 0.
                            mCallback.callback(result != null ? 1 : 0, key, result);
                        }
                    }
                });
            }
        }.start();
    }
}

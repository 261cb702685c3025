package com.calledor.cropcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calledor.ksmcb.R;

import java.io.FileOutputStream;

// Shows the image at "image-path" with OK / Cancel; OK writes it back as JPEG and returns the same path.
public class CropImage extends Activity implements View.OnClickListener {
    private String mPath;
    private Bitmap mBitmap;
    private boolean mScale;
    private Button mBtnOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPath = getIntent().getStringExtra("image-path");
        mScale = getIntent().getBooleanExtra("scale", false);
        int width = getResources().getDisplayMetrics().widthPixels;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPath, o);
        o.inSampleSize = 1;
        while (mScale && o.outWidth / (o.inSampleSize * 2) >= width) o.inSampleSize *= 2;
        o.inJustDecodeBounds = false;
        mBitmap = BitmapFactory.decodeFile(mPath, o);
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (mScale && mBitmap.getWidth() > width) {
            mBitmap = Bitmap.createScaledBitmap(mBitmap, width, mBitmap.getHeight() * width / mBitmap.getWidth(), true);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageBitmap(mBitmap);
        root.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        mBtnOk = new Button(this);
        mBtnOk.setText(R.string.ok);
        Button cancel = new Button(this);
        cancel.setText(R.string.cancel);
        mBtnOk.setOnClickListener(this);
        cancel.setOnClickListener(this);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(mBtnOk, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        setResult(RESULT_CANCELED);
        if (v == mBtnOk) {
            try {
                FileOutputStream out = new FileOutputStream(mPath);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                setResult(RESULT_OK, new Intent().putExtra("image-path", mPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}

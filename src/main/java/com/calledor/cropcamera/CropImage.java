/*
 * Lets the user pick a rectangle of a picture file and saves only that part over the same file.
 * onCreate decodes the file into mBitmap, and the inner view fits that bitmap into mPic on every
 * size change and edits mFrame from touches. onClick then reads both rectangles, maps the frame to
 * bitmap pixels and writes the JPEG. The decode must succeed before the view is laid out, because
 * every view method reads mBitmap.
 */
package com.calledor.cropcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calledor.ksmcb.R;

import java.io.FileOutputStream;

// Shows the image at "image-path" under a frame, at first around the whole picture: a drag inside the frame moves it,
// a drag at a corner resizes it, both kept within the picture. OK writes only the framed part back as JPEG (scaled
// down to the screen width when "scale" is set) and returns the same path; Cancel returns nothing.
public class CropImage extends Activity implements View.OnClickListener {
    private String mPath;
    private Bitmap mBitmap;
    private boolean mScale;
    private Button mBtnOk;
    private CropView mCrop;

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
        // An unreadable file ends the screen before any view exists, so CropView never runs with a
        // null bitmap.
        if (mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mCrop = new CropView(this);
        root.addView(mCrop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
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
        // This is set first so that Cancel, and any exception in the OK branch, leave the canceled
        // result.
        setResult(RESULT_CANCELED);
        if (v == mBtnOk) {
            try {
                RectF f = mCrop.mFrame, p = mCrop.mPic;
                // Example: a bitmap 2000 wide shown 1000 view pixels wide gives s = 2, so a frame
                // 50 pixels right of the picture's left edge starts at bitmap x 100.
                float s = mBitmap.getWidth() / p.width(); // view → bitmap pixels
                int left = Math.round((f.left - p.left) * s), top = Math.round((f.top - p.top) * s);
                // Width and height are taken as rounded right minus rounded left, so a frame equal
                // to the whole picture maps to exactly the bitmap's size.
                Bitmap part = Bitmap.createBitmap(mBitmap, left, top,
                        Math.round((f.right - p.left) * s) - left, Math.round((f.bottom - p.top) * s) - top);
                int width = getResources().getDisplayMetrics().widthPixels;
                if (mScale && part.getWidth() > width) {
                    // Keeps the aspect ratio in integer math: 1500×1000 on a 1080-pixel-wide
                    // screen becomes 1080×720.
                    part = Bitmap.createScaledBitmap(part, width, part.getHeight() * width / part.getWidth(), true);
                }
                FileOutputStream out = new FileOutputStream(mPath);
                part.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                setResult(RESULT_OK, new Intent().putExtra("image-path", mPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    // The picture fit-centre (mPic) with the frame (mFrame) over it, both in view pixels.
    private class CropView extends View {
        private final RectF mPic = new RectF(), mFrame = new RectF(), mStart = new RectF();
        private final Paint mPaint = new Paint();
        /**
         * This is about 24 dp in pixels, which is 48 at density 2. It sets the corner reach, the
         * frame's smallest size and the stroke width.
         */
        private final float mTouch = 24 * getResources().getDisplayMetrics().density; // reach of a corner
        private int mEdges; // the edges a drag moves: 1 left, 2 top, 4 right, 8 bottom; 15 the whole frame
        private float mX, mY;

        CropView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mTouch / 8);
            mPaint.setColor(Color.WHITE);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Fit-centre scale: a 2000×1500 bitmap in a 1080×1500 view gives s = min(0.54, 1.0) =
            // 0.54, so the picture is 1080×810 with its top at 345.
            float s = Math.min((float) w / mBitmap.getWidth(), (float) h / mBitmap.getHeight());
            float bw = mBitmap.getWidth() * s, bh = mBitmap.getHeight() * s;
            mPic.set((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
            // Each size change resets the frame to the whole picture and drops any earlier crop.
            mFrame.set(mPic);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(mBitmap, null, mPic, null);
            canvas.drawRect(mFrame, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            float x = e.getX(), y = e.getY();
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                float dl = Math.abs(x - mFrame.left), dr = Math.abs(x - mFrame.right);
                float dt = Math.abs(y - mFrame.top), db = Math.abs(y - mFrame.bottom);
                boolean corner = Math.min(dl, dr) < mTouch && Math.min(dt, db) < mTouch;
                // A corner needs both an x edge and a y edge within reach, and the nearer edge of
                // each pair is chosen. With reach 48, a touch 10 left of the right edge and 20
                // below the top gives 4|2 = 6. A touch outside the frame gives 0, so the later
                // moves change nothing.
                mEdges = corner ? (dl < dr ? 1 : 4) | (dt < db ? 2 : 8) : mFrame.contains(x, y) ? 15 : 0;
                // Whole-frame moves are applied to this snapshot and measured from the down point.
                // A drag that hits the picture edge and comes back therefore returns to where it
                // started.
                mStart.set(mFrame);
                mX = x;
                mY = y;
            } else if (e.getAction() == MotionEvent.ACTION_MOVE && mEdges == 15) {
                mFrame.set(mStart);
                // The offset is clamped so the moved frame stays within mPic: dx lies between
                // pic.left − start.left and pic.right − start.right, and dy likewise.
                mFrame.offset(Math.max(mPic.left - mStart.left, Math.min(mPic.right - mStart.right, x - mX)),
                        Math.max(mPic.top - mStart.top, Math.min(mPic.bottom - mStart.bottom, y - mY)));
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) { // a corner: kept in the picture, at least 2 reaches wide
                float min = 2 * mTouch;
                // The edges are set in this order, so a right or bottom edge is limited against
                // the left or top value just set.
                if ((mEdges & 1) != 0) mFrame.left = Math.max(mPic.left, Math.min(mFrame.right - min, x));
                if ((mEdges & 2) != 0) mFrame.top = Math.max(mPic.top, Math.min(mFrame.bottom - min, y));
                if ((mEdges & 4) != 0) mFrame.right = Math.min(mPic.right, Math.max(mFrame.left + min, x));
                if ((mEdges & 8) != 0) mFrame.bottom = Math.min(mPic.bottom, Math.max(mFrame.top + min, y));
            }
            invalidate();
            // Returning true, including for ACTION_DOWN, keeps the later MOVE events of the
            // gesture coming to this view.
            return true;
        }
    }
}

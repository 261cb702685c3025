/*
 * Zooms by keeping its own matrix and a scale in step. The first zoom seeds the matrix with a
 * centred fit of the drawable and switches to the MATRIX scale type. After that, every pinch or
 * double tap scales the matrix around the gesture point. Falling to 1x or below returns to
 * FIT_CENTER, and the next zoom seeds the matrix again. While zoomed, or while more than one
 * finger is down, the view asks its parent not to intercept touches, so a pager hosting it does
 * not change page.
 */
package com.calledor.ksmcb.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

// GImageView with double-tap (1x/2x) and pinch zoom; drag pans while zoomed.
public class ZoomGImageView extends GImageView {
    public interface Callback extends GImageView.Callback {
    }

    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomGImageView(Context context) {
        this(context, null);
    }

    public ZoomGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A factor of 0 collapses mScale to 1 and returns to the fitted image; from 1x, a
                // factor of 2 doubles the size around the tap point.
                zoom(mScale > 1f ? 0f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale > 1f) {
                    // The detector's dx and dy have the opposite sign to the finger's movement,
                    // hence the negation, so the image follows the finger.
                    mMatrix.postTranslate(-dx, -dy);
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    private void zoom(float factor, float x, float y) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // Starts the matrix from a fit that centres the whole drawable, so the first zoom
            // scales the image as the user saw it.
            mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            setScaleType(ScaleType.MATRIX);
        }
        // The scale is cumulative: pinch factors 1.5 then 0.8 give 1.2, and any product of 1 or
        // less snaps back.
        mScale *= factor;
        if (mScale <= 1f) {
            mScale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        mMatrix.postScale(factor, factor, x, y);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // Checked after the detectors have updated mScale, so the move that starts a zoom
            // already keeps the parent out of the gesture.
            getParent().requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        }
        // Consuming every event, the down event included, keeps the following moves coming to the
        // detectors.
        return true;
    }
}

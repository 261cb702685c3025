/*
 * Builds a title-less dialog whose only content is one image view, which setImage fills from a
 * drawable resource.
 */
package com.calledor.ksmcb.atv.module.talk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

// A dialog showing one drawable; a tap closes it.
public class ImageDialog extends Dialog {
    private ImageView mImage;

    public ImageDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mImage = new ImageView(context);
        // Keeps the image's aspect ratio when the view is resized.
        mImage.setAdjustViewBounds(true);
        mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(mImage);
    }

    public void setImage(int drawableResId) {
        mImage.setImageResource(drawableResId);
    }
}

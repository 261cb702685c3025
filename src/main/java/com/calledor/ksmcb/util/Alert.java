/*
 * Shows message dialogs, a photo-source list and toasts. Both dialog kinds send their clicks
 * through the one shared mClick listener. mClick turns Android's which value into a number counted
 * from 1 and passes it to the single OnCloseListener. It reads mListener at click time, so
 * whichever listener is set when the user clicks gets the call, and no call is made while it is
 * null.
 */
package com.calledor.ksmcb.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.calledor.ksmcb.R;

/** Dialogs whose buttons/items are reported to OnCloseListener numbered from 1 in the order given. */
public class Alert {
    public interface OnCloseListener {
        void onClose(DialogInterface dialog, int button);
    }

    private OnCloseListener mListener;

    // BUTTON_POSITIVE/NEGATIVE/NEUTRAL are -1/-2/-3; list items are 0, 1, 2
    private final DialogInterface.OnClickListener mClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Buttons arrive negative and list items from 0, so both map onto 1, 2, 3: the
            // negative button (which = -2) becomes 2 and list item index 2 (delete) becomes 3.
            // Cancelling the dialog does not pass through here, so onClose is not called then.
            if (mListener != null) mListener.onClose(dialog, which < 0 ? -which : which + 1);
        }
    };

    public void setOnCloseListener(OnCloseListener listener) {
        mListener = listener;
    }

    public void showAlert(Context ctx, String message) {
        showAlert(ctx, message, true, new String[] { ctx.getString(android.R.string.ok) });
    }

    /** Up to 3 buttons: 1 positive, 2 negative, 3 neutral. */
    public void showAlert(Context ctx, String message, boolean cancelable, String[] buttons) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctx).setMessage(message).setCancelable(cancelable);
        // Strings beyond the third are ignored, and fewer than three leave the later buttons out;
        // an empty array gives a dialog with no buttons.
        if (buttons.length > 0) b.setPositiveButton(buttons[0], mClick);
        if (buttons.length > 1) b.setNegativeButton(buttons[1], mClick);
        if (buttons.length > 2) b.setNeutralButton(buttons[2], mClick);
        b.show();
    }

    /** Items: 1 camera, 2 gallery, 3 delete (only when hasPhoto). */
    public void showSeletPhoto(Context ctx, boolean hasPhoto) {
        String camera = ctx.getString(R.string.photo_camera), gallery = ctx.getString(R.string.photo_gallery);
        // Without a photo only two items are listed, so the listener never sees 3 from this
        // dialog.
        String[] items = hasPhoto ? new String[] { camera, gallery, ctx.getString(R.string.delete) } : new String[] { camera, gallery };
        new AlertDialog.Builder(ctx).setItems(items, mClick).show();
    }

    public static void toastLong(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }

    public static void toastShort(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }
}

/*
 * Meets the IRefresh contract by setting the view's current text again, which makes the TextView
 * re-render and re-measure its content.
 */
package com.calledor.ksmcb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calledor.ksmcb.common.InterfaceSet;

public class RefreshTextView extends TextView implements InterfaceSet.IRefresh {
    public RefreshTextView(Context context) {
        super(context);
    }

    public RefreshTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void refresh() {
        setText(getText());
    }
}

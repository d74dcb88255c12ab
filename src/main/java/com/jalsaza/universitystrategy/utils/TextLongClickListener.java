/*
 * Long-click listener that shows a copy dialog holding a TextView's text.
 */
package com.jalsaza.universitystrategy.utils;

import android.view.View;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.widget.CopyContentDialog;

/**
 * 长按文字弹出复制框
 */
public class TextLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long click; other views return false so normal handling
        // continues.
        if (v instanceof TextView) {
            new CopyContentDialog(v.getContext(), R.style.mydialog_dialog).setText2(((TextView) v).getText()).show();
            return true;
        }
        return false;
    }
}

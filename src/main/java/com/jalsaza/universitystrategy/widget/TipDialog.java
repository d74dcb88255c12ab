package com.jalsaza.universitystrategy.widget;

import android.content.Context;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

/**
 * Older version's tip dialog: the current {@link LoadingDialog} with one button, telling by
 * default that this version does not support the function and should be updated. The theme the
 * older screens pass is not used: LoadingDialog draws its own frame.
 */
public class TipDialog extends LoadingDialog {

    public TipDialog(Context context, int theme) {
        super(context);
        setMessage(context.getString(R.string.not_support_forupgrade));
    }
}

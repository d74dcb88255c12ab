/*
 * A progress dialog whose message is already set to a loading prompt when it is created.
 */
package com.jalsaza.universitystrategy.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的提示框
 */
public class ContextHelper extends ProgressDialog {

    public ContextHelper(Context context) {
        super(context);
        setMessage("加载中...");
    }
}

/*
 * A LinearLayoutManager that only forwards the context, so lists get the default vertical layout.
 */
package com.jalsaza.universitystrategy.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 列表用的纵向布局管理器
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}

/*
 * Called with the view on which the refresh touch occurred.
 */
package com.jalsaza.universitystrategy.listener;

import android.view.View;

public interface OnRefreshTouchListener {

    public void onRefreshTouch(View v);

}

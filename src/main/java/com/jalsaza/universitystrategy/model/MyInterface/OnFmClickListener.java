/*
 * Callback for a click on an FM list item, giving its position, view, type and list details.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

import android.view.View;

public interface OnFmClickListener {

    /**
     * 点击电台的某一项的监听
     */
    void onFmClick(int position, View view, int itemViewType, long what_list_id, String what_list_state);
}

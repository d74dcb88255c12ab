package com.jalsaza.universitystrategy.listener;

import android.text.Editable;
import android.text.Spannable;

/**
 * Edit notices, each carrying a start offset plus a count or replace length.
 */
public interface OnTextChangeListener {

    public void onTextChanged(int start, int replace, Editable editable);

    public void onSpanChanged(int start, int count, Spannable spanContainer);

    public void onInsert(int start, int count, String paste);

}

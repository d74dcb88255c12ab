package com.jalsaza.universitystrategy.listener;

import android.text.Editable;
import android.text.Spannable;

/**
 * Input-bar actions. Each call starts with the action type (a click constant of the input view),
 * followed by an index such as a picture or cursor position, and the action's content.
 */
public interface OnTextChangeListener {

    public void onSendClick(int type, int index, Editable content);

    public void onEmotionInsert(int type, int selection, Spannable span);

    public void onInputAction(int type, int index, String content);

}

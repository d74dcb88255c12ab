/*
 * An abstract base for the chat text bar that holds the one PrimaryMenuListener the enclosing
 * input menu registers. It caches the hosting Activity and the input method service at
 * construction. Subclasses supply the EditText and the insert, delete and reset behaviour, while
 * hideKeyboard closes the soft keyboard on the Activity's focused view.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * chat message input bar
 */
public abstract class EaseChatPrimaryMenuBase extends RelativeLayout {
  protected PrimaryMenuListener listener;
  protected Activity activity;
  protected InputMethodManager inputMethodManager;

  public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public EaseChatPrimaryMenuBase(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    // The context must be an Activity; any other context fails this cast during construction.
    activity = (Activity) context;
    inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  /**
   * Only one listener is held; each call replaces the previous one.
   */
  public void setChatPrimaryMenuListener(PrimaryMenuListener listener) {
    this.listener = listener;
  }

  /**
   * 获取输入框的editext对象
   */
  public abstract EditText getEditText();

  /**
   * insert text
   */
  public abstract void insertText(CharSequence text);

  public abstract void deleteText();

  /**
   * reset
   */
  public abstract void resetMenu();


  /**
   * hide keyboard
   */
  public void hideKeyboard() {
    // Does nothing when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN or when
    // nothing has focus. The window token comes from the focused view, and HIDE_NOT_ALWAYS leaves
    // a keyboard that the user opened explicitly showing.
    if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
      if (activity.getCurrentFocus() != null)
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  public interface PrimaryMenuListener {

    /**
     * send button clicked with non-empty text
     */
    void onSendClicked(Editable s);

    /**
     * click on extend menu button
     */
    void onExtendMenuClicked();

    /**
     * click on emotion button
     */
    void onEmotionClicked();

    /**
     * when edit text clicked
     */
    void onEditTextClicked();

    void onEditTextFocusLost();

    boolean onEditTextTouch(View v, MotionEvent event);
  }

}

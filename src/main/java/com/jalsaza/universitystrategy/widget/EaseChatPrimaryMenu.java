/*
 * Builds a horizontal input bar in code: a hold-to-talk button, a text box that takes the spare
 * width, and emoji, more and send buttons. Taps and touches become calls on the listener inherited
 * from EaseChatPrimaryMenuBase. One onClick serves the text box and every button, telling them
 * apart by identity. insertText, deleteText and resetMenu let callers edit the text box without
 * reaching into it.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * chat message input bar: hold-to-talk, text box, emoji, more and send buttons
 */
public class EaseChatPrimaryMenu extends EaseChatPrimaryMenuBase implements View.OnClickListener {
    private EditText editText;
    private TextView emotionButton;
    private TextView moreButton;
    private TextView sendButton;

    public EaseChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout bar = new LinearLayout(context);
        // The voice button's raw touches go to the listener's onEditTextTouch, whose result
        // decides whether the touch is consumed; with no listener the touch is not consumed.
        TextView voiceButton = newButton(context, "按住说话");
        voiceButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return listener != null && listener.onEditTextTouch(v, event);
            }
        });
        editText = new EditText(context);
        editText.setOnClickListener(this);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only losing focus is reported, not gaining it.
                if (!hasFocus && listener != null) {
                    listener.onEditTextFocusLost();
                }
            }
        });
        emotionButton = newButton(context, "表情");
        moreButton = newButton(context, "+");
        sendButton = newButton(context, "发送");
        bar.addView(voiceButton);
        // Width 0 with weight 1 lets the text box take all the width the buttons leave.
        bar.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(emotionButton);
        bar.addView(moreButton);
        bar.addView(sendButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        // These padding values are raw pixels, not dp.
        button.setPadding(16, 16, 16, 16);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every tap is ignored.
        if (listener == null) {
            return;
        }
        if (v == editText) {
            listener.onEditTextClicked();
        } else if (v == emotionButton) {
            listener.onEmotionClicked();
        } else if (v == moreButton) {
            listener.onExtendMenuClicked();
        } else if (v == sendButton && !TextUtils.isEmpty(editText.getText())) {
            listener.onSendClicked(editText.getText());
            editText.setText("");
        }
    }

    @Override
    public EditText getEditText() {
        return editText;
    }

    @Override
    public void insertText(CharSequence text) {
        // Inserts at the cursor. getSelectionStart is -1 when there is no cursor, and max turns
        // that into the start of the text.
        editText.getText().insert(Math.max(editText.getSelectionStart(), 0), text);
    }

    @Override
    public void deleteText() {
        // A delete key-down makes the text box remove text the way a keyboard backspace does.
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void resetMenu() {
        // Clears the text and hides the keyboard using the base class's hideKeyboard.
        editText.setText("");
        hideKeyboard();
    }
}

// Stand-in for OnInputViewClickListener of the emoji input library (com.huang.androidemojidemo),
// which no package registry serves: the input views report their clicks through it as
// (action code, position, content), the content being plain text, an emoji span or the edit text.
package com.huang.androidemojidemo;

import android.text.Editable;
import android.text.SpannableString;

public interface OnInputViewClickListener {

    void onInputViewClick(int flag, int viewNum, String msg);

    void onInputViewClick(int flag, int viewNum, SpannableString msg);

    void onInputViewClick(int flag, int viewNum, Editable msg);
}

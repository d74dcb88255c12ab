/*
 * Shows an untitled dialog with a single copy action. The caller stores text through setText2;
 * tapping copy puts that text on the system clipboard, shows a confirmation toast and closes the
 * dialog.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.jalsaza.universitystrategy.GKApplication;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.utils.CommonUtils;

public class CopyContentDialog extends Dialog implements View.OnClickListener {


    public CopyContentDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_copycontent);
        bindListeners();
    }


    private void bindListeners() {
        findViewById(R.id.tvCopy).setOnClickListener(this);
    }



    private CharSequence text;

    /**
     * Returns this so the call can be chained, for example with show().
     */
    public CopyContentDialog setText2(CharSequence text) {
        this.text = text;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCopy:
                // Null or empty text copies nothing and shows no toast, but the dialog still
                // closes.
                if (!TextUtils.isEmpty(text)) {
                    // Uses the application's clipboard service through the older android.text
                    // ClipboardManager.
                    ClipboardManager cm = (ClipboardManager) GKApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(text);
                    CommonUtils.showToast("\u590d\u5236\u6210\u529f\uff01");
                }
                dismiss();
                cancel();
                break;
        }

    }
}

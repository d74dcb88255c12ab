/*
 * Shows a confirmation dialog with delete and cancel actions. The caller stores an id with
 * setContent and a DeleteListener with setListener. Delete reports the id to the listener and
 * cancel does not; both actions close the dialog.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.jalsaza.universitystrategy.R;

/**
 * 确认删除 头部的dialog
 */
public class DeleteSelectDialog extends Dialog implements View.OnClickListener {

    public DeleteSelectDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete_select_header);
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.tvDelete).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(this);
    }


    // type 直接设置为1
    private String content;

    /**
     * The value is passed on to the listener as contentId, and stays null if this setter is never
     * called.
     */
    public void setContent(String content) {
        this.content = content;
    }

    private DeleteListener listener;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDelete:
                // With no listener set, delete only closes the dialog, just like cancel.
                if (listener != null) {
                    listener.onDelete(1, content);
                }
                dismiss();
                cancel();
                break;
            case R.id.tvCancel:
                dismiss();
                cancel();
                break;
        }
    }

    public interface DeleteListener {
        /**
         * Receives the type chosen in onClick along with the stored content.
         */
        public void onDelete(int type, String contentId);
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }
}

/*
 * Shows a bottom sheet of three text rows and reports which picture source was tapped. Each row
 * carries its type as its tag (0, 1, or -1 for cancel). onClick closes the dialog and passes only
 * non-negative types to the listener given to setListener.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选择图片来源: 从相册选择 reports type 0, 拍照 type 1; 取消 only closes.
 */
public class PicPickDialog extends Dialog implements View.OnClickListener {

    public interface PicPickListener {
        void onPicSourceSelected(int type);
    }

    private PicPickListener listener;

    public PicPickDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        addItem(root, "从相册选择", 0);
        addItem(root, "拍照", 1);
        addItem(root, "取消", -1);
        setContentView(root);
        // The window is pinned to the bottom of the screen and stretched to full width, with its
        // height following the rows.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addItem(LinearLayout root, String text, int type) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextSize(17);
        item.setGravity(Gravity.CENTER);
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        item.setPadding(0, pad, 0, pad);
        // onClick reads the tag back as an Integer, so it must stay a boxed int.
        item.setTag(type);
        item.setOnClickListener(this);
        root.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setListener(PicPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int type = (Integer) v.getTag();
        // The dialog closes before the listener runs, so the listener may open another screen or
        // dialog; a tap on 取消 ends here.
        dismiss();
        if (type >= 0 && listener != null) {
            listener.onPicSourceSelected(type);
        }
    }
}

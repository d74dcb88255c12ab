package com.jalsaza.universitystrategy.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Older version's list dialog: builds the current {@link ActionSheetDialog} when shown, each
 * item with its own listener, which gets the 1-based position of the item chosen.
 */
public class ListDialogBuilder {

    public interface OnItemSelectListener {
        void onClick(int which);
    }

    private final ActionSheetDialog dialog;
    private final List<OnItemSelectListener> listeners = new ArrayList<>();

    public ListDialogBuilder(Context context) {
        dialog = new ActionSheetDialog(context);
    }

    public ListDialogBuilder builder() {
        return this;
    }

    public ListDialogBuilder addItem(String text, ActionSheetDialog.SheetItemColor color, OnItemSelectListener listener) {
        dialog.addItem(text, color);
        listeners.add(listener);
        return this;
    }

    public void show() {
        dialog.setOnItemClickListener(new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onItemClick(int position, int tag, String content) {
                OnItemSelectListener listener = listeners.get(position - 1);
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
        dialog.build().show();
    }
}

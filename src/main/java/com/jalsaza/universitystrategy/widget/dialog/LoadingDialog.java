/*
 * Wraps one platform Dialog whose views are built in code and driven by fields. The type, text,
 * cancel and picture setters store a value and call refresh, which shows or hides the spinner,
 * picture, title, message and buttons from the current fields, so a showing dialog updates in
 * place. Button taps go through onButton, which routes them to the picture listener, to a
 * per-button listener or to a plain dismissal. A main-thread Handler holds a single dismiss task,
 * which the timed show methods schedule.
 */
package com.jalsaza.universitystrategy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.LoginActivity;

/**
 * 提示/等待对话框. One dialog for the whole app: type 5 shows a spinner with a message (the
 * timed show methods switch to it), every other type shows a title, a message and a confirm
 * button, plus a cancel button once its text is set. A button with a listener reports
 * (dialog, BUTTON_CONFIRM or BUTTON_CANCEL) and leaves closing to the listener; a button
 * without one just closes the dialog. A few short forms fill in an argument of the same setters.
 */
public class LoadingDialog {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PROGRESS = 5;
    /** which 值: 左边(取消)按钮 */
    public static final int BUTTON_CANCEL = DialogInterface.BUTTON_NEGATIVE;
    /** which 值: 右边(确定)按钮 */
    public static final int BUTTON_CONFIRM = 6;

    public interface OnDialogClickListener {
        void onClick(LoadingDialog dialog, int which);
    }

    /** Same as OnDialogClickListener, under the name some screens use. */
    public interface DialogButtonListener extends OnDialogClickListener {
    }

    /** 图片对话框的回调: action 1 = 删除该图片, 0 = 取消. */
    public interface OnDialogListener {
        void onDialogAction(int action, String path);
    }

    /**
     * Kept to start activities from the pay and login dialogs, and returned by getContext.
     */
    private final Context context;
    private final Dialog dialog;
    /**
     * Bound to the main looper, so the timed dismiss runs on the UI thread whichever thread
     * schedules it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView contentView;
    private final View buttonBar;
    private final TextView cancelButton;
    private final TextView confirmButton;

    /**
     * Compared only with TYPE_PROGRESS in refresh; no other value is treated specially.
     */
    private int type;
    private String title;
    private String content;
    private String confirmText;
    private String cancelText;
    private boolean showCancel;
    /**
     * A non-null path puts the dialog in picture mode: the picture is shown, the default confirm
     * text is 删除, and when an OnDialogListener is set, button taps are reported to it.
     */
    private String imagePath;
    private OnDialogClickListener confirmListener;
    private OnDialogClickListener cancelListener;
    private OnDialogListener imageListener;

    /**
     * The one timed dismiss task; calling removeCallbacks with this instance cancels a pending
     * timeout.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public LoadingDialog(Context context) {
        this(context, TYPE_NORMAL);
    }

    public LoadingDialog(Context context, int type) {
        this.context = context;
        this.type = type;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // A minimum width of 270 density-independent pixels keeps short messages from making a
        // narrow box; the bottom gets no padding because the buttons carry their own.
        root.setMinimumWidth((int) (270 * density));
        root.setPadding(pad, pad, pad, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);

        progressBar = new ProgressBar(context);
        root.addView(progressBar);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight((int) (240 * density));
        root.addView(imageView);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(0xff333333);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        contentView = new TextView(context);
        contentView.setTextSize(15);
        contentView.setTextColor(0xff666666);
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, pad / 2, 0, 0);
        root.addView(contentView);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar = bar;
        // Cancel is added before confirm, so it sits on the left; both have width 0 and weight 1
        // and split the bar equally when both are shown.
        cancelButton = newButton(context, 0xff999999, bar, pad);
        confirmButton = newButton(context, 0xff2397ff, bar, pad);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(BUTTON_CANCEL);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(BUTTON_CONFIRM);
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            // The window's default background is replaced with a drawable given no colour, so the
            // rounded white root is what shows.
            dialog.getWindow().setBackgroundDrawable(new GradientDrawable());
        }
        // Applies the initial fields so that unused views start hidden.
        refresh();
    }

    private static TextView newButton(Context context, int color, LinearLayout bar, int pad) {
        TextView button = new TextView(context);
        button.setTextSize(16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, pad, 0, pad);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void onButton(int which) {
        // Picture mode takes precedence when both a path and an OnDialogListener are set: the
        // dialog closes first, then confirm reports action 1 and cancel reports 0, along with the
        // path.
        if (imagePath != null && imageListener != null) {
            dismiss();
            imageListener.onDialogAction(which == BUTTON_CONFIRM ? 1 : 0, imagePath);
            return;
        }
        OnDialogClickListener listener = which == BUTTON_CONFIRM ? confirmListener : cancelListener;
        if (listener != null) {
            // A listener keeps the dialog open; it must call dismiss itself if the dialog should
            // close.
            listener.onClick(this, which);
        } else {
            dismiss();
        }
    }

    /** Puts the fields on the views; runs after every change so a showing dialog follows. */
    private void refresh() {
        boolean progress = type == TYPE_PROGRESS;
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        imageView.setVisibility(!progress && imagePath != null ? View.VISIBLE : View.GONE);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        // A spinner with neither title nor message still gets the default 加载中... text, so the box
        // never shows a bare spinner.
        String message = progress && TextUtils.isEmpty(title) && TextUtils.isEmpty(content) ? "加载中..." : content;
        contentView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        contentView.setText(message);
        buttonBar.setVisibility(progress ? View.GONE : View.VISIBLE);
        // Cancel shows once its text is non-null or setShowCancel(true) was called; an empty text
        // still shows the button, labelled 取消.
        boolean cancelShown = cancelText != null || showCancel;
        cancelButton.setVisibility(cancelShown ? View.VISIBLE : View.GONE);
        cancelButton.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
        // An empty confirm text falls back to 删除 in picture mode and to 确定 otherwise.
        confirmButton.setText(TextUtils.isEmpty(confirmText) ? (imagePath != null ? "删除" : "确定") : confirmText);
    }

    public LoadingDialog setType(int type) {
        this.type = type;
        refresh();
        return this;
    }

    public LoadingDialog setContent(String title, String content) {
        this.title = title;
        this.content = content;
        refresh();
        return this;
    }

    public LoadingDialog setConfirmText(String text) {
        this.confirmText = text;
        refresh();
        return this;
    }

    public LoadingDialog setCancelText(String text) {
        this.cancelText = text;
        refresh();
        return this;
    }

    public LoadingDialog setShowCancel(boolean show) {
        this.showCancel = show;
        refresh();
        return this;
    }

    /**
     * Storing a listener changes no view, so there is no refresh here.
     */
    public LoadingDialog setConfirmListener(OnDialogClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public LoadingDialog setCancelListener(OnDialogClickListener listener) {
        this.cancelListener = listener;
        return this;
    }

    // ---- short forms of the setters above ----
    public LoadingDialog setMessage(String content) { return setContent(null, content); }
    /** One listener for both buttons. */
    public LoadingDialog setButtonClickListener(OnDialogClickListener l) { return setConfirmListener(l).setCancelListener(l); }

    /** 图片对话框: shows the picture with 删除 / 取消; the choice goes to the OnDialogListener. */
    public LoadingDialog setImagePath(String path) {
        this.imagePath = path;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of the width and height, a sixteenth of the pixels: a 4000 by 3000
        // photo is decoded as 1000 by 750.
        options.inSampleSize = 4;
        // A null path clears the picture and ends picture mode for refresh and onButton; a file
        // that fails to decode leaves the view empty but keeps the path set.
        imageView.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path, options));
        refresh();
        return this;
    }

    public LoadingDialog setOnDialogListener(OnDialogListener listener) {
        this.imageListener = listener;
        return this;
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public LoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public Context getContext() {
        return context;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        // Clears any pending timeout first, so a dialog shown again is not closed by an earlier
        // timer.
        handler.removeCallbacks(dismissRunnable);
        refresh();
        dialog.show();
    }

    /** 等待框: spinner with the message, closed after timeoutMillis unless dismissed before. */
    public void show(long timeoutMillis, String message, boolean cancelable) {
        // Switches the dialog to the spinner until setType or a showMessage form resets the type,
        // and clears the title.
        type = TYPE_PROGRESS;
        title = null;
        content = message;
        dialog.setCancelable(cancelable);
        show();
        // Posted after show, which has just cleared the previous timer, so only this timeout stays
        // pending.
        handler.postDelayed(dismissRunnable, timeoutMillis);
    }

    public void showWithTimeout(long timeoutMillis) {
        // A null message makes refresh show the default loading text.
        show(timeoutMillis, null, true);
    }

    public void showLoading(long timeoutMillis, boolean cancelable) {
        show(timeoutMillis, null, cancelable);
    }

    /** 直播提示: this live can't be joined from the list. */
    public void showMessage() {
        type = TYPE_NORMAL;
        imagePath = null;
        // Clears picture mode and the confirm listener so that confirm just closes;
        // setCancelText(null) hides cancel unless setShowCancel(true) is still in force.
        setContent("提示", "该直播暂不支持在手机上观看").setCancelText(null).setConfirmText("知道了").setConfirmListener(null).show();
    }

    public void showMessage(String title, String content) {
        type = TYPE_NORMAL;
        // Only the type and the texts change; earlier button texts, listeners and the picture stay
        // as they were.
        setContent(title, content).show();
    }

    public void showMessage(String content) { showMessage(null, content); }

    /** 等待框里的进度, in percent. */
    public void updateProgress(int percent) {
        // Keeps the type unchanged; for 40 the message becomes 加载中...40%.
        setContent(null, "加载中..." + percent + "%");
    }

    /** 开通会员: the confirm button opens the VIP page. */
    public void showPayDialog() {
        type = TYPE_NORMAL;
        imagePath = null;
        // The cancel button keeps any listener set before; without one, it just closes the dialog.
        setContent("提示", "这是会员专享特权，开通会员后即可使用").setConfirmText("开通会员").setCancelText("知道啦")
                .setConfirmListener(new OnDialogClickListener() {
                    @Override
                    public void onClick(LoadingDialog d, int which) {
                        // Closes the dialog before starting the page, since a listener has to do
                        // the closing itself.
                        d.dismiss();
                        context.startActivity(new Intent(context, BrowserActivity.class)
                                .putExtra("BROWSER_URL_INFO", AppConstants.URL_VIP_OPEN).putExtra("showRight", false));
                    }
                }).show();
    }

    /** 登录提示: the confirm button opens the login screen. */
    public void showLogin() {
        type = TYPE_NORMAL;
        imagePath = null;
        setContent("提示", "登录后才能使用该功能").setConfirmText("去登录").setCancelText("取消")
                .setConfirmListener(new OnDialogClickListener() {
                    @Override
                    public void onClick(LoadingDialog d, int which) {
                        d.dismiss();
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }).show();
    }

    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        // Dismisses only when showing, so extra calls do nothing beyond clearing the timer.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void cancel() {
        handler.removeCallbacks(dismissRunnable);
        // Unlike dismiss, this calls the platform cancel whether or not the dialog is showing.
        dialog.cancel();
    }

    public void dismissDelayed(long delayMillis) {
        handler.removeCallbacks(dismissRunnable);
        // Replaces any pending timeout with this one.
        handler.postDelayed(dismissRunnable, delayMillis);
    }

    /** 等待框 closed after the shorter of the two times unless dismissed before. */
    public void showLoading(long timeoutMillis, boolean cancelable, long closeAfterMillis) {
        // The shorter time wins: 10000 and 3000 close the spinner after 3000 ms.
        show(Math.min(timeoutMillis, closeAfterMillis), null, cancelable);
    }
}

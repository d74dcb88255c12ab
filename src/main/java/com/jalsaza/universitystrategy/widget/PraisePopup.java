/*
 * Full-screen popup that slides in from the bottom and shows a description with a fixed heading.
 * showPraise fills the texts and can schedule an automatic close. showTasks feeds it the first
 * task of a list with a fixed 5000 ms delay. The delayed close sleeps on a background thread and
 * then posts message 0 to the handler, which dismisses the popup.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.Extend_1_Process;

import java.util.List;

public class PraisePopup extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private TextView taskDescView;
    private TextView taskNameView;

    /**
     * Created without a Looper argument, the handler binds to the thread that builds the popup, so
     * dismiss runs there rather than on the sleeping thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    dismiss();
                    break;
            }
        }
    };

    public PraisePopup(Activity context) {
        super(context);
        init(context);
    }

    private void init(Activity context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.view_popup_praise, null);
        contentView.findViewById(R.id.tvSure).setOnClickListener(this);
        taskDescView = (TextView) contentView.findViewById(R.id.tvTaskDesc);
        taskNameView = (TextView) contentView.findViewById(R.id.tvTaskName);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
    }

    public void showPraise(String title, String praise, String desc,boolean isDelay,long delayMills) {
        // Full-width exclamation marks in the description are replaced with ASCII ones before
        // display.
        taskDescView.setText(desc.contains("！")?desc.replace("！","!"):desc);
        taskNameView.setText("成为本次答疑最幸运的人");
        if(isDelay){
            dismissAfter(delayMills);
        }
    }

    public void showTasks(List<Extend_1_Process> tasks,boolean isDelay) {
        // Only the first task is shown; a null or empty list, or a null first entry, shows
        // nothing.
        if(tasks != null && tasks.size()>0 && tasks.get(0) != null){
                showPraise("", tasks.get(0).task_name, tasks.get(0).task_desc,isDelay,5*1000);
        }
    }

    private void dismissAfter(final long delayMills){
        new Thread(){
            @Override
            public void run() {
                try {
                    // An interrupted sleep still falls through to send the message, so the popup
                    // closes early instead of staying open.
                    sleep(delayMills);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSure: {
                dismiss();
            }
                break;
        }
    }

}

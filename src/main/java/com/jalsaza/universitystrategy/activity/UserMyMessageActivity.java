/*
 * Builds the message-centre screen in code. createContentView stacks four tappable rows, each
 * tagged with the activity class it opens, and onClick starts that class from the tag. Views
 * without a Class tag, such as the action bar's back image, make onClick go back instead.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.utils.AppUtils;

/**
 * 我的消息: one row per kind of message (the kinds a push notification can announce); a row
 * opens that kind's list.
 */
public class UserMyMessageActivity extends BaseLoadActivity implements View.OnClickListener {

    @Override
    protected void initData() {
        setActionBarEnabled(true);
    }

    @Override
    protected int setContentView() {
        // No layout resource id is given; the view comes from createContentView.
        return 0;
    }

    @Override
    public View createContentView() {
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        addRow(rows, "回复", UserReplyActivity.class);
        addRow(rows, "赞", UserGoodActivity.class);
        addRow(rows, getResources().getString(R.string.user_message_seeme), UserSeeMeActivity.class);
        addRow(rows, "系统通知", UserNotificationActivity.class);
        return rows;
    }

    private void addRow(LinearLayout rows, String title, Class<?> screen) {
        TextView row = new TextView(this);
        row.setText(title);
        row.setTextSize(16);
        // Opaque dark grey text on an opaque white row.
        row.setTextColor(0xff333333);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(AppUtils.dpToPx(15), 0, AppUtils.dpToPx(15), 0);
        row.setBackgroundColor(0xffffffff);
        row.setTag(screen);
        row.setOnClickListener(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
        // A raw one-pixel gap, not dp, separates the white rows.
        lp.bottomMargin = 1;
        rows.addView(row, lp);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("我的消息");
        // Registers this activity as the back image's listener, which is why onClick has its
        // go-back branch.
        actionBars.setLeftImgBack(this);
    }

    @Override
    public void onClick(View v) {
        // Rows carry their target screen as a Class tag set in addRow.
        if (v.getTag() instanceof Class) {
            startActivity(new Intent(this, (Class<?>) v.getTag()));
        } else {
            onBackPressed();
        }
    }
}

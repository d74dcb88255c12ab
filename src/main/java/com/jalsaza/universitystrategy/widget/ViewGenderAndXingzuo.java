/*
 * A small badge that shows a constellation name and a gender icon with a matching background. bind
 * must be called to fill it; a gender of "1" selects the man icon and background, and any other
 * value, including null, selects the others.
 */
package com.jalsaza.universitystrategy.widget;

import com.jalsaza.universitystrategy.utils.AppUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;

public class ViewGenderAndXingzuo extends LinearLayout {


    private TextView xingzuoText;
    private ImageView genderIcon;

    private LinearLayout rootLayout;

    public ViewGenderAndXingzuo(Context context) {
        super(context);
        this.initView(context);
    }

    public ViewGenderAndXingzuo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_gender_and_xingzuo, this);
        findViews();
    }

    private void findViews() {
        xingzuoText = (TextView) findViewById(R.id.tv_Xingzuo);
        genderIcon = (ImageView) findViewById(R.id.iv_Gender);
        rootLayout = (LinearLayout) findViewById(R.id.llViewRoot);
    }

    public void bind(final String gender, final String xingzuoId) {
        xingzuoText.setText(com.jalsaza.universitystrategy.utils.CommonUtils.getConstellation(xingzuoId));
        // The icon and the background both follow the same "1" test, so they always agree.
        genderIcon.setImageResource("1".equals(gender) ? R.drawable.icon_community_man_two : R.drawable.icon_community_woman_two);

        if ("1".equals(gender)) {
            rootLayout.setBackgroundResource(R.drawable.bg_user_gender_xingzuo_man);
        } else {
            rootLayout.setBackgroundResource(R.drawable.bg_user_gender_xingzuo);
        }
    }
}

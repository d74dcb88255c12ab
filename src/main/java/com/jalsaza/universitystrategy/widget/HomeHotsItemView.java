/*
 * A clickable home-feed row bound by setData. lineType chooses which of the icon and the two
 * bottom dividers show, and the left inset of the first divider. The hot item then fills the
 * title, label, type name and optional picture. A tap opens the item's redirect target through
 * AppUtils.openByType and, for itemType 1, 3, 4, 5 or 6, logs a matching analytics event. A tap
 * before setData, or after null data, does nothing.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.HomeRespModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 首页热点条目
 */
public class HomeHotsItemView extends RelativeLayout implements View.OnClickListener {
    private NetImageView iconImage;
    private NetImageView2 hotPicImage;
    private TextView publishTimeText;
    private TextView titleText;
    private TextView tagText;
    private View bottomLine;
    private View bottomLine2;

    /**
     * Null until setData is called with an item; onClick checks it before navigating.
     */
    private HomeRespModel.DayHotDataDetail hotData;
    /**
     * Selects the analytics event on click; 2 and any value outside 1 to 6 log nothing.
     */
    private int itemType;

    public HomeHotsItemView(Context context) {
        this(context, null);
    }

    @Deprecated
    public HomeHotsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates item_home_lesson into this view and registers the row itself as click listener,
        // so the whole row is the tap target.
        inflate(context, R.layout.item_home_lesson, this);
        setBackgroundColor(CommonUtils.getAppColor(R.color.white));
        // Full width and content height, so the row fits a vertical list without a parent
        // LayoutParams.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);

        iconImage = (NetImageView) findViewById(R.id.niv_icon);
        hotPicImage = (NetImageView2) findViewById(R.id.niv_hot_pic);
        publishTimeText = (TextView) findViewById(R.id.tv_punlish_time);
        titleText = (TextView) findViewById(R.id.tv_hot_title);
        tagText = (TextView) findViewById(R.id.tv_hot_tag);
        bottomLine = findViewById(R.id.view_bottom_line);
        bottomLine2 = findViewById(R.id.view_bottom_line2);
    }

    @Override
    public void onClick(View v) {
        if (hotData != null) {
            // The cast requires the view to be created with an Activity context.
            AppUtils.openByType((Activity) getContext(),hotData.redirect_type,hotData.redirect_value,true);
            switch (itemType){
                case 1:
                    MobclickAgent.onEvent(getContext(),"h_lesson");
                    break;
                case 3:
                    MobclickAgent.onEvent(getContext(),"h_fm");
                    break;
                case 4:
                    MobclickAgent.onEvent(getContext(),"h_news");
                    break;
                case 5:
                    MobclickAgent.onEvent(getContext(),"h_mall");
                    break;
                case 6:
                    MobclickAgent.onEvent(getContext(),"h_ad");
                    break;
            }
        }
    }

    public void setData(HomeRespModel.DayHotDataDetail item,String icon,int itemType,int lineType) {
        this.itemType = itemType;
        // Line types: 0 is icon with the divider inset 73dp, 1 is no icon with 14dp, 2 is no icon
        // with the second divider, 3 is icon with the second divider, 4 is icon with 14dp, 5 is no
        // icon with 73dp. Any other value leaves the visibility from the previous setData
        // untouched.
        switch (lineType){
            case 0:
                iconImage.setVisibility(View.VISIBLE);
                bottomLine2.setVisibility(View.GONE);
                ((MarginLayoutParams)bottomLine.getLayoutParams()).leftMargin = AppUtils.dpToPx(73);
                bottomLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                iconImage.setVisibility(View.GONE);
                bottomLine2.setVisibility(View.GONE);
                ((MarginLayoutParams)bottomLine.getLayoutParams()).leftMargin = AppUtils.dpToPx(14);
                bottomLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                iconImage.setVisibility(View.GONE);
                bottomLine.setVisibility(View.GONE);
                bottomLine2.setVisibility(View.VISIBLE);
                break;
            case 3:
                iconImage.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.GONE);
                bottomLine2.setVisibility(View.VISIBLE);
                break;
            case 4:
                iconImage.setVisibility(View.VISIBLE);
                bottomLine2.setVisibility(View.GONE);
                ((MarginLayoutParams)bottomLine.getLayoutParams()).leftMargin = AppUtils.dpToPx(14);
                bottomLine.setVisibility(View.VISIBLE);
                break;
            case 5:
                iconImage.setVisibility(View.GONE);
                bottomLine.setVisibility(View.VISIBLE);
                ((MarginLayoutParams)bottomLine.getLayoutParams()).leftMargin = AppUtils.dpToPx(73);
                bottomLine2.setVisibility(View.GONE);
                break;
        }
        // Stored before the null check, so passing null disables clicks but leaves the previous
        // texts and images on screen.
        this.hotData = item;
        if (hotData != null) {
            iconImage.setImageUrl(icon);
            titleText.setText(this.hotData.title);
            tagText.setText(this.hotData.label);
            tagText.setVisibility(View.VISIBLE);
            publishTimeText.setText(this.hotData.type_name);

            // An empty or null img hides the picture; otherwise the placeholder is set first so it
            // shows while the URL loads.
            if (TextUtils.isEmpty(hotData.img)) {
                hotPicImage.setVisibility(View.GONE);
            } else {
                hotPicImage.setVisibility(View.VISIBLE);
                hotPicImage.setDefaultImageResId(R.drawable.empty_photo);
                hotPicImage.setImageUrl(hotData.img);
            }
        }
    }
}

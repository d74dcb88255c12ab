/*
 * Renders one lesson row from a PlistSkuModel: a one-based index, the title and a status label.
 * The layout is inflated once in the constructor, so setData can be called repeatedly on the same
 * view. Type "0" handles status 1 and 2, type "1" handles status 1 to 3; status 1 greys the row
 * and shows an update date, the others use dark text with an orange label. Any other type or
 * status leaves the text colors and label from an earlier call in place.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.PlistSkuModel;
import com.jalsaza.universitystrategy.utils.CommonUtils;

public class ViewLessonDetailItem extends FrameLayout {

    private TextView indexView, nameView, stateView;

    public ViewLessonDetailItem(Context context) {
        this(context, null);
    }

    public ViewLessonDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's children to this FrameLayout, so the
        // findViewById calls below can find them; setData relies on these three fields being set
        // first.
        inflate(context, R.layout.view_lesson_detailitem, this);
        indexView = (TextView) findViewById(R.id.tv_lesson_index);
        nameView = (TextView) findViewById(R.id.tv_lesson_name);
        stateView = (TextView) findViewById(R.id.tv_lesson_state);
    }

    public void setData(PlistSkuModel model, int index) {
        // The caller's index is zero-based, so position 0 is passed to formatCount as the string
        // "1".
        indexView.setText(CommonUtils.formatCount(String.valueOf(index + 1)));
        nameView.setText(model.title);
        //课程类型 0录播课 1直播课
        if ("0".equals(model.type)) {
            //录播课：status 1显示更新时间，2已上架
            if (1 == model.status) {
                nameView.setTextColor(Color.rgb(153,153,153));
                stateView.setTextColor(Color.rgb(153,153,153));
                // Shows the date cut from publish_time, or status_name when it cannot be cut out.
                stateView.setText(formatUpdateTime(model.publish_time, model.status_name));
            } else if (2 == model.status) {
                nameView.setTextColor(Color.rgb(51,51,51));
                stateView.setTextColor(Color.rgb(255,156,0));
                stateView.setText("已上架");
            }
        } else if ("1".equals(model.type)) {
            //直播课：status 1显示更新时间，2今日直播，3直播回放
            if (1 == model.status) {
                nameView.setTextColor(Color.rgb(153,153,153));
                stateView.setTextColor(Color.rgb(153,153,153));
                stateView.setText(formatUpdateTime(model.publish_time, model.status_name));
            } else if (2 == model.status) {
                nameView.setTextColor(Color.rgb(51,51,51));
                stateView.setTextColor(Color.rgb(255,156,0));
                stateView.setText("今日直播");
            } else if (3 == model.status) {
                nameView.setTextColor(Color.rgb(51,51,51));
                stateView.setTextColor(Color.rgb(255,156,0));
                stateView.setText("直播回放");
            }
        }
    }

    /**
     * 2018-03-08 -> "03-08\n更新"；取不到日期时返回 s
     */
    private String formatUpdateTime(String source, String fallback) {
        try {
            // Takes characters at indices 5 through 9, skipping a four-digit year and its dash; a
            // null source or one shorter than 10 characters throws, and the catch leaves fallback
            // as the return value. Any string of 10 or more characters is cut this way, whether or
            // not it is a date.
            fallback = source.substring(5, 10) + "\n" + "更新";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fallback;
    }
}

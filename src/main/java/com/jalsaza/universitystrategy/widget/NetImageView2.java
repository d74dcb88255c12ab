/*
 * RoundedImageView that loads a URL through Glide as a centre-cropped bitmap, falling back to a
 * bundled default header icon when no placeholder is set. setType switches between an oval and 5
 * dp rounded corners.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jalsaza.universitystrategy.R;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 加载网络图片的ImageView2
 */

public class NetImageView2 extends RoundedImageView {
    private int defaultImageRes;
    private int errorImageRes;

    public NetImageView2(Context context) {
        super(context);
    }

    public NetImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 图片形状: CIRCLE = 圆形, ROUND = 圆角矩形 */
    public enum ImageShape {
        ROUND, CIRCLE
    }

    public void setType(ImageShape shape) {
        // Oval is turned off for ROUND, so switching from CIRCLE works. CIRCLE leaves any earlier
        // corner radius as it was.
        setOval(shape == ImageShape.CIRCLE);
        if (shape == ImageShape.ROUND) {
            setCornerRadius(5 * getResources().getDisplayMetrics().density);
        }
    }

    /**
     * 设置默认的占位图片
     */
    public void setDefaultImageResId(int defaultImage) {
        this.defaultImageRes = defaultImage;
    }

    private void setErrorImageResId(int errorImage) {
        this.errorImageRes = errorImage;
    }

    public void setImageUrl(String imageUrl) {
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The fallbacks are written into the fields, so they persist for later calls. The error
        // image defaults to the placeholder.
        if (defaultImageRes == 0) {
            defaultImageRes = R.drawable.topic_default_header_icon;
        }
        if (errorImageRes == 0) {
            errorImageRes = defaultImageRes;
        }
        // Any exception thrown while starting the load is printed and otherwise ignored.
        try {
            Glide.with(getContext())
                    .load(imageUrl)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(defaultImageRes)
                    .error(errorImageRes)
                    .into(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

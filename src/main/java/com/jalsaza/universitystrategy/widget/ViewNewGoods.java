/*
 * Shows one goods item, a picture loaded from a URL plus a name, inflated from its own layout.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.IndexResponseModel;

public class ViewNewGoods extends LinearLayout {
    private NetImageView2 picView;
    private TextView nameView;

    public ViewNewGoods(Context context) {
        this(context,null);
    }

    public ViewNewGoods(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_new_goods,this);
        picView=(NetImageView2)findViewById(R.id.ivGoodsPic);
        nameView=(TextView)findViewById(R.id.tvGoodsName);
    }

    /**
     * The placeholder is set before the null check, so a null bean shows the placeholder image
     * while keeping the previous name.
     */
    public void setData(IndexResponseModel.ResBean.ShopPartBean bean) {
        picView.setDefaultImageResId(R.drawable.empty_photo);
        if (bean != null) {
            picView.setImageUrl(bean.img);
            nameView.setText(bean.title);
        }
    }
}

/*
 * Renders one promotional ad card in one of two styles, picked by the ad's id. The constructor
 * inflates the layout, applies 12 dp padding and a gradient background, and looks up both sets of
 * views. bind shows either the web-style title, description, click label and divider, or the
 * normal image, title and description, then stores the ad as the view's tag. A tap on the card
 * hands that stored ad to the listener given in bind.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.VolunteerIndexModel;
import com.jalsaza.universitystrategy.utils.AppUtils;

public class VolunteerAdView extends RelativeLayout implements View.OnClickListener{
    ImageView adImage;
    TextView titleView;
    TextView descView;
    TextView webTitleView;
    TextView webDescView;
    TextView webClickView;
    View webLine;
    private OnAdClickListener adClickListener;
    /**
     * Receives the ad bound to the tapped card.
     */
    public interface OnAdClickListener {
        void onAdClick(VolunteerIndexModel.ChongCiAds ad);
    }
    public VolunteerAdView(Context context) {
        super(context);
        inflate(context, R.layout.view_volunteer_ad, this);
        // The same 12 dp, converted to pixels, pads all four sides.
        int padding = AppUtils.dpToPx(12.0F);
        this.setPadding(padding, padding, padding, padding);
        this.setBackgroundResource(R.drawable.gradient_volenteer_ad);
        findViews();
    }

    private void findViews(){
        titleView = (TextView)findViewById(R.id.tv_normal_title);
        descView = (TextView)findViewById(R.id.tv_normal_desc);
        adImage = (ImageView)findViewById(R.id.iv_volunteer_ad);
        webTitleView = (TextView)findViewById(R.id.tv_web_title);
        webDescView = (TextView)findViewById(R.id.tv_web_desc);
        webClickView = (TextView)findViewById(R.id.tv_web_click);
        webLine = findViewById(R.id.v_web_line);
    }

    public VolunteerAdView bind(VolunteerIndexModel.ChongCiAds ad, OnAdClickListener clickListener){
        // Only an id of exactly "1" selects the web style; any other id, or null, gives the normal
        // style.
        boolean isWebAd = "1".equals(ad.id);
        // The selected state marks web-style cards, which state-based drawables can use to look
        // different.
        this.setSelected(isWebAd);
        // This branch only makes its own group visible and leaves the other group's visibility as
        // it already is.
        if(isWebAd){
            //网站
            webTitleView.setVisibility(View.VISIBLE);
            webTitleView.setText(ad.title);
            webDescView.setVisibility(View.VISIBLE);
            webDescView.setText(ad.desc);
            webClickView.setVisibility(View.VISIBLE);
            webLine.setVisibility(View.VISIBLE);
        }else{
            //普通样式
            adImage.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(ad.title);
            descView.setVisibility(View.VISIBLE);
            descView.setText(ad.desc);
        }
        // The ad is kept as the tag so onClick can return it without another field.
        this.setTag(ad);
        this.adClickListener = clickListener;
        this.setOnClickListener(this);
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing.
        if(adClickListener != null){
            adClickListener.onAdClick((VolunteerIndexModel.ChongCiAds)v.getTag());
        }
    }
}

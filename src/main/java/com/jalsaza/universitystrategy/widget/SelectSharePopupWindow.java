/*
 * Builds the share menu as a PopupWindow. It inflates the share layout and wires every share
 * button, the cancel button and the top area to the one click listener the caller passes in. It
 * then sizes the window to full width and content height, with a translucent dark background and
 * an animation style. The caller tells clicks apart by view id.
 */
package com.jalsaza.universitystrategy.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.jalsaza.universitystrategy.R;

/**
 * 选择分享的类型
 */
public class SelectSharePopupWindow extends PopupWindow {

	/**
	 * Inflated content view that holds every item wired in the constructor.
	 */
	private View mMenuView;
	private View mRootView;

	/**
	 * LAYOUT_INFLATER_SERVICE is a static constant read through the context instance, which the
	 * suppression silences.
	 */
	@SuppressWarnings("static-access")
	public SelectSharePopupWindow(Activity context,View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the window size is set by setWidth and setHeight below.
		mMenuView = inflater.inflate(R.layout.select_share_alert_dialog, null);
		mRootView = mMenuView.findViewById(R.id.pop_root_view);
		mMenuView.findViewById(R.id.share_select_qq).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.share_select_qzome).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.share_select_renren).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.share_select_sina).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.share_select_wechat).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.share_select_wechatm).setOnClickListener(itemsOnClick);
		mMenuView.findViewById(R.id.share_select_cancle).setOnClickListener(itemsOnClick);
		// The top area also reports to the caller's listener, so taps there arrive like the button
		// taps.
		mMenuView.findViewById(R.id.pop_top_layout).setOnClickListener(itemsOnClick);
		
		// 设置SelectSharePopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectSharePopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectSharePopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectSharePopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.select_pic_dialog_style);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectSharePopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

}

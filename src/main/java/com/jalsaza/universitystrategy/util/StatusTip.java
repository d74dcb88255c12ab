/*
 * Shows a loading or result overlay inflated from layout_loading, optionally laid full-screen over
 * the activity content. It works in two modes: progress, where the image runs its animation and
 * the text is hidden, and tip, where the text is shown with a drawable above it and the image is
 * hidden. Views are only created when the context is an mBaseActivity; showProgress and
 * hideProgress check for that, while setTipInfo, hideTipInfo and setLoadingBackgroud assume it.
 * isShowing follows the progress mode only.
 */
package com.jalsaza.universitystrategy.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;

public class StatusTip {
	
	private mBaseActivity mActivity;

    private View mStatusTipView;

    private ImageView mLoadingImgView;

    private TextView mTipTextView;
    
    /**
     * Changed only by showProgress and hideProgress; setTipInfo and hideTipInfo leave it alone.
     */
    private Boolean isShowing = false;
    
    public StatusTip(Context context, boolean isAddToActivity) {
        if (context instanceof mBaseActivity) {
            mActivity = (mBaseActivity) context;
            // Inflated with no parent, so the size comes from the params given when it is added
            // below.
            mStatusTipView = LayoutInflater.from(mActivity).inflate(R.layout.layout_loading, null);
            mStatusTipView.setVisibility(View.GONE);
            mLoadingImgView = (ImageView) mStatusTipView.findViewById(R.id.image);
            mTipTextView = (TextView) mStatusTipView.findViewById(R.id.text);
            // When false, the caller must attach getStatusTipView to a layout itself.
            if (isAddToActivity) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                		android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                mActivity.addContentView(mStatusTipView, params);
            }
        }
    }
    
    public StatusTip(Context context) {
        // Defaults to adding the overlay to the activity.
        this(context, true);
    }
    
    public Boolean isShowing()
    {
    	return isShowing;
    }
    
    /**
     * 描述： 显示处理结果
     * 
     * @param textResId
     *            文字资源
     * @param drawableResId
     *            drawable资源
     * @return void
     */
    public void setTipInfo(int textResId, int drawableResId) {
        mStatusTipView.setVisibility(View.VISIBLE);
        mLoadingImgView.setVisibility(View.GONE);
        mTipTextView.setVisibility(View.VISIBLE);
        mTipTextView.setText(textResId);
        // A drawable in the second slot sits above the text; 0 in the other slots means no
        // drawable there.
        mTipTextView.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
    }

    /**
     * 描述：隐藏结果
     * 
     * @return void
     */
    public void hideTipInfo() {
        mStatusTipView.setVisibility(View.GONE);
        // The loading image keeps whatever visibility it had; setTipInfo is what hides it.
        mTipTextView.setVisibility(View.GONE);
    }

    /**
     * 描述：显示loading进度
     * 
     * @return void
     */
    public void showProgress() {
    	isShowing = true;
        if (mStatusTipView != null) {
            mStatusTipView.setVisibility(View.VISIBLE);
            mLoadingImgView.setVisibility(View.VISIBLE);
            mTipTextView.setVisibility(View.GONE);
            // Only an AnimationDrawable background is animated; any other background is shown
            // still.
            if (mLoadingImgView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) mLoadingImgView.getBackground();
                    anim.start();
            } 
        }
    }

    /**
     * 描述： 结束loading进度
     * 
     * @return void
     */
    public void hideProgress() {
    	isShowing = false;
        if (mStatusTipView != null) {
            mStatusTipView.setVisibility(View.GONE);
            mLoadingImgView.setVisibility(View.GONE);
            if (mLoadingImgView.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable anim = (AnimationDrawable) mLoadingImgView.getBackground();
                // Stops the frame animation only when it is running.
                if (anim.isRunning()) {
                    anim.stop();
                }
            } else {
                // For other backgrounds, any view animation on the image is cleared instead.
                mLoadingImgView.clearAnimation();
            }
        }
    }

    /**
     * 描述：设置背景样式
     * 
     * @return void
     */
    public void setLoadingBackgroud(int backgroundResId) {
        // Looks up the container inside the inflated view, so it works whether or not the overlay
        // was added to the activity.
        mStatusTipView.findViewById(R.id.layout_loading_layout).setBackgroundResource(
                backgroundResId);
    }

    /**
     * 描述：获取休闲状态提示view
     * 
     * @return View
     */
    public View getStatusTipView() {
        return mStatusTipView;
    }
}

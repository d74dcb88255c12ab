/*
 * Final step of the volunteer search: shows a looping analysis animation while a single request is
 * sent, then opens the result screen. The request is built from the hosting
 * ToolSearchVolunteerActivity's score, batch, area and filter criteria. initView must run before
 * initData, which starts the animation on the ImageView that initView created and records the
 * start time. The success callback and the error callback both go through stopAnim, which delays a
 * GO_TO_NEXT message so the animation stays on screen for at least three seconds from initData.
 * handleMessage then stops the animation, records an analytics event, starts
 * RobotRecommendResultActivity when there is a response body, and finishes the activity either
 * way.
 */
package com.jalsaza.universitystrategy.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.BasePager;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.RobotRecommendResultActivity;
import com.jalsaza.universitystrategy.activity.ToolSearchVolunteerActivity;
import com.jalsaza.universitystrategy.essay.VolunteerFilterPage;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.util.AppUtils;
import com.jalsaza.universitystrategy.util.UserInfoStore;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.umeng.analytics.MobclickAgent;

public class Volunteer3Pager extends BasePager {

    /**
     * Shared by initView, initData and handleMessage, each of which casts its drawable to
     * AnimationDrawable.
     */
    private ImageView imageView;
    /**
     * Set in initData just before the request goes out; stopAnim subtracts it from the current
     * time to find how long the animation has already run.
     */
    private long currentTimeMillis;

    public Volunteer3Pager(Context context) {
        super(context);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what is not checked, so any message this pager receives stops the animation and ends
        // the activity.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getDrawable();
        animationDrawable.stop();

        MobclickAgent.onEvent(context.getApplicationContext(), "detail_zhiyuan");
        // A null obj comes from the error path, so no result screen opens; the finish below still
        // runs and closes the search activity.
        if (msg.obj != null)
            context.startActivity(new Intent(context,
                    RobotRecommendResultActivity.class).putExtra(
                    "model", (String) msg.obj));
        ((ToolSearchVolunteerActivity) context).finish();
    }

    @Override
    public void initView() {

        view = new RelativeLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        imageView = new ImageView(context);
        // Twelve frames at 200 ms each make a 2.4 second cycle; setOneShot(false) keeps it looping
        // until handleMessage stops it.
        final AnimationDrawable anim = new AnimationDrawable();
        anim.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_01), 200);
        anim.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_03), 200);
        anim.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_05), 200);
        anim.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_07), 200);
        anim.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_09), 200);
        anim.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_11), 200);
        anim.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_13), 200);
        anim.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_15), 200);
        anim.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_17), 200);
        anim.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_19), 200);
        anim.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_21), 200);
        anim.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_23), 200);
        anim.setOneShot(false);

        // The image is a square as wide as the screen, with its frames inset 20dp on every side.
        // At 1080 px and a density of 3, inset is 60, so the bounds run from 60 to 1020.
        int screenWidth = AppUtils.getScreenWidth((Activity) context);

        int inset = AppUtils.dip2px(20.0F, context);
        anim.setBounds(inset, inset, screenWidth - inset, screenWidth - inset);
        // The square is centred vertically in the full-screen RelativeLayout built above.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        imageView.setLayoutParams(layoutParams);
        imageView.setImageDrawable(anim);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((RelativeLayout) view).addView(imageView);
    }

    @Override
    public void initData() {

        // Supplies user_id and, through AppUtils.getUserSign, its signature for the URL.
        UserInfoModelNew uimn = new UserInfoStore(context).getUserInfo();
        currentTimeMillis = System.currentTimeMillis();
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getDrawable();
        // The animation starts before the request is sent, so it is already running however
        // quickly the response arrives.
        animationDrawable.start();

        // The criteria are dereferenced without a check, so the activity must already hold a
        // filter from the previous step or this line throws.
        VolunteerFilterPage.FilterCriteria bean = ((ToolSearchVolunteerActivity) context)
                .getFilter();
        String result = ((ToolSearchVolunteerActivity) context).getScore();
        String category = ((ToolSearchVolunteerActivity) context)
                .getBatch();
        String tv_input_area = ((ToolSearchVolunteerActivity) context)
                .getArea();
        // The argument order must match the placeholders in ANALYSIS_URL: score,
        // subject type, location, then the six criteria ids, user id and signature.
        String url = String.format(AppConstants.ANALYSIS_URL, result, category, tv_input_area, bean.regionIndex, bean.ratioIndex, bean.rankIndex, bean.starIndex, bean.genderIndex, bean.industryIndex, uimn.user_id, AppUtils.getUserSign(uimn.user_id));
        LogUtil.debug(getClass().getSimpleName(), url);
        // setTag(this) labels the request with this pager, the tag that Volley's cancelAll matches
        // on.
        HttpUtils.getInstance()
                .request(url, new ResponseListener() {
                    @Override
                    public void onResponse(String s) {
                        stopAnim(s);
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The base listener handles the error first; stopAnim(null) then makes
                        // sure the page still moves on after the minimum time.
                        super.onErrorResponse(volleyError);
                        stopAnim(null);
                    }
                })
                .setTag(this);

    }

    /**
     * The what code set on every message that stopAnim sends.
     */
    private static final int GO_TO_NEXT = 544343;

    @Override
    public void onDestory() {
        super.onDestory();
    }

    private void tryRecycleAnimationDrawable(ImageView imageView) {
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getDrawable();
        if (null != animationDrawable) {

            animationDrawable.stop();
            int nsum = animationDrawable.getNumberOfFrames();
            for (int i = 0; i < nsum; i++) {
                Drawable drawable = animationDrawable.getFrame(i);

                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                    Bitmap bmp = bmpDrawable.getBitmap();
                    bmp.recycle();
                }
                drawable.setCallback(null);
            }
            animationDrawable.setCallback(null);
        }

    }

    // keeps the animation running for at least three seconds before moving on
    final void stopAnim(String s) {
        long l;

        long currentTimeMillis2 = System.currentTimeMillis();

        // A response arriving 1200 ms after initData gives 3000 - 1200 = 1800 ms of delay; one at
        // 4500 ms gives -1500, which is clamped to 0 so the message goes at once.
        long abs = (long) 3 * 1000 - (currentTimeMillis2 - currentTimeMillis);
        if (abs < 0) {
            l = (long) 0;
        } else {
            l = abs;
        }

        // The error path sends an empty message, leaving obj null; success attaches the response
        // body as obj, which becomes the "model" extra.
        if (s == null) {
            // Each call builds a new BasePager.PagerHandler on this pager to deliver the delayed
            // message.
            new BasePager.PagerHandler(this).sendEmptyMessageDelayed(GO_TO_NEXT, l);
        } else {
            Message message = Message.obtain();
            message.what = GO_TO_NEXT;
            message.obj = s;
            new BasePager.PagerHandler(this).sendMessageDelayed(message, l);
        }
    }

}

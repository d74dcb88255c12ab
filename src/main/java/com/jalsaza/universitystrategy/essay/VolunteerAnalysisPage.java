/*
 * Plays a looping frame animation while the server analyses the wizard's inputs, then opens the
 * result screen and closes the wizard. createView builds the view and the handler; init collects
 * score, subject, region and filter criteria from the hosting SearchVolunActivity and passes them
 * to analyse. Both the success path and the error path go through scheduleResult, which posts
 * message 544343 with a delay, so the animation stays up for at least three seconds. onMessage
 * stops the animation, records an analytics event, opens the results only when a response body
 * exists, and finishes the activity either way. destroy drops any pending message.
 */
package com.jalsaza.universitystrategy.essay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.RobotRecResultActivity;
import com.jalsaza.universitystrategy.activity.SearchVolunActivity;
import com.jalsaza.universitystrategy.base.TabPage;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

public class VolunteerAnalysisPage extends TabPage {
    private ImageView animationView;
    /**
     * Set in analyse just before the request; scheduleResult measures the elapsed time from here.
     */
    private long startTime;
    /**
     * Created in createView with this page; scheduleResult posts to it and destroy clears its
     * queue.
     */
    private PresenterHandler handler;

    public VolunteerAnalysisPage(Activity activity) {
        super(activity);
    }

    @Override
    public void createView(ViewGroup parent) {
        handler = new PresenterHandler(this);

        view = new RelativeLayout(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        animationView = new ImageView(activity);
        AnimationDrawable animationDrawable = new AnimationDrawable();
        // Twelve frames of 200 ms each make one 2.4 second cycle, and setOneShot(false) below
        // repeats it until onMessage stops it.
        animationDrawable.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_01), 200);
        animationDrawable.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_03), 200);
        animationDrawable.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_05), 200);
        animationDrawable.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_07), 200);
        animationDrawable.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_09), 200);
        animationDrawable.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_11), 200);
        animationDrawable.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_13), 200);
        animationDrawable.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_15), 200);
        animationDrawable.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_17), 200);
        animationDrawable.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_19), 200);
        animationDrawable.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_21), 200);
        animationDrawable.addFrame(CommonUtils.getAppDrawable(R.drawable.analysis_23), 200);
        animationDrawable.setOneShot(false);
        int width = AppUtils.getScreenWidth();
        int margin = AppUtils.dpToPx(20.0F);
        // The drawable sits inside a square inset by 20 dp on every side. For example, a screen
        // 1080 px wide at 3x density gives a 60 px margin and bounds from 60 to 1020.
        animationDrawable.setBounds(margin, margin, width - margin, width - margin);
        // The view is a square as wide as the screen, centred vertically in the page.
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(width, width);
        lps.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        animationView.setLayoutParams(lps);
        animationView.setImageDrawable(animationDrawable);
        animationView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((RelativeLayout) view).addView(animationView);
    }

    @Override
    public void init() {
        // The page assumes it is hosted by SearchVolunActivity; any other host makes these casts
        // throw ClassCastException.
        VolunteerFilterPage.FilterCriteria filterCriteria =
                ((SearchVolunActivity) activity).getFilterCriteria();
        String score = ((SearchVolunActivity) activity).getScore();
        String subtype = ((SearchVolunActivity) activity).getSubject();
        String proId = ((SearchVolunActivity) activity).getRegion();
        analyse(filterCriteria, score, subtype, proId);
    }

    /**
     * Starts the animation and asks the server to analyse the wizard's inputs.
     */
    protected void analyse(VolunteerFilterPage.FilterCriteria filterCriteria, String score,
                           String subtype, String proId) {
        UserInfoModelNew userInfo = SpUtils.getUserInfo();
        // The timestamp is taken before the request, so network time counts toward the
        // three-second minimum.
        startTime = System.currentTimeMillis();
        ((AnimationDrawable) animationView.getDrawable()).start();

        // The argument order has to match the placeholders in ANALYSIS_URL. The user id is sent
        // together with a token computed from it.
        StringBuilder buffer = new StringBuilder(HttpUtils.formatUrl(AppConstants.ANALYSIS_URL,
                score,
                subtype,
                proId,
                filterCriteria.regionIndex,
                filterCriteria.ratioIndex,
                filterCriteria.rankIndex,
                filterCriteria.starIndex,
                filterCriteria.genderIndex,
                filterCriteria.industryIndex,
                userInfo.user_id,
                AppUtils.computeUserToken(userInfo.user_id)));

        LogUtil.debug(getClass().getSimpleName(), buffer.toString());
        HttpUtils.getInstance().request(buffer.toString(), new ResponseListener() {
            @Override
            public void onResponse(String response) {
                scheduleResult(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Errors are passed on as null, so onMessage finishes the activity without opening
                // a result screen.
                scheduleResult(null);
            }
        }).setTag(this.toString());
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes a delayed result that is still queued, so it cannot start the result screen
        // after the page is gone.
        handler.removeMessages(544343);
    }

    // Keeps the analysis animation visible for at least three seconds
    private void scheduleResult(String result) {
        long schedule;
        // For example, a reply after 1200 ms is delayed by 1800 ms, while a reply after 3500 ms is
        // delivered at once.
        final long diff = System.currentTimeMillis() - startTime;
        if (diff >= 3 * 1000) {
            schedule = 0;
        } else {
            schedule = 3 * 1000 - diff;
        }

        if (result == null) {
            // An empty message leaves obj null, which onMessage reads as a failure.
            handler.sendEmptyMessageDelayed(544343, schedule);
        } else {
            Message msg = Message.obtain();
            msg.what = 544343;
            msg.obj = result;
            handler.sendMessageDelayed(msg, schedule);
        }
    }

    @Override
    public void onMessage(Message msg) {
        ((AnimationDrawable) animationView.getDrawable()).stop();
        // The event is recorded on both success and failure.
        MobclickAgent.onEvent(activity.getApplicationContext(), "detail_zhiyuan");
        if (msg.obj != null) {
            activity.startActivity(new Intent(activity, RobotRecResultActivity.class)
                    .putExtra("model", (String) msg.obj));
        }
        // The wizard closes in both cases; on success the result activity has already been
        // started.
        activity.finish();
    }
}

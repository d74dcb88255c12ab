/*
 * Shows a post's poll with two to four options and either lets the user vote or shows each
 * option's share of votes. setResult stores the poll data, the chosen index (-1 if not voted) and
 * a listener, then bindResult sets row visibility from the option count and either makes option
 * texts clickable or draws percentage bars. A tap posts the vote to the server; on success the
 * local counts are raised by one, a VoteChangeEvent is posted on EventBus and the bars are
 * redrawn. Percentages are rounded per option and the last visible option takes the remainder, so
 * the shown values add to 100.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.model.EventBusModel.VoteChangeEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;
import com.jalsaza.universitystrategy.model.interfaceModel.StrRspModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.EmojiSpannableUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 帖子投票结果详情
 */
public class VoteResultView extends LinearLayout implements View.OnClickListener {

    private BarChartView chart1;
    private TextView voteText1;
    private TextView voteNums1;
    private View line2;
    private BarChartView chart2;
    private TextView voteText2;
    private TextView voteNums2;
    private View line3;
    private BarChartView chart3;
    private TextView voteText3;
    private TextView voteNums3;
    private BarChartView chart4;
    private TextView voteText4;
    private TextView voteNums4;
    private View layout3;
    private View layout4;

    /**
     * Shared by binding, voting and redrawing; submitVote changes its counts in place after a
     * successful vote.
     */
    private FeedBaseBean.VoteResult result;
    /**
     * -1 or any negative value means not voted yet; 0 to 3 match the option rows from top to
     * bottom.
     */
    private int selectedIndex;
    private OnResultChangedListener resultListener;
    //帖子投票选项个数
    private int itemCount;

    /**
     * Called from refreshResult after a successful vote, with the updated counts and the new
     * choice.
     */
    public interface OnResultChangedListener{
        void onResultChanged(FeedBaseBean.VoteResult result, int selectedIndex);
    }

    public VoteResultView(Context context) {
        this(context,null);
    }

    public VoteResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_vote_detail, this);
        initViews();
    }

    private void initViews() {
        chart1 = (BarChartView) findViewById(R.id.bcv_nums01);
        voteText1 = (TextView) findViewById(R.id.tv_vote_text01);
        line2 = findViewById(R.id.view_line02);
        chart2 = (BarChartView) findViewById(R.id.bcv_nums02);
        voteText2 = (TextView) findViewById(R.id.tv_vote_text02);
        line3 = findViewById(R.id.view_line03);
        layout3 = findViewById(R.id.fl_vote_3);
        layout4 = findViewById(R.id.fl_vote_4);
        chart3 = (BarChartView) findViewById(R.id.bcv_nums03);
        voteText3 = (TextView) findViewById(R.id.tv_vote_text03);
        chart4 = (BarChartView) findViewById(R.id.bcv_nums04);
        voteText4 = (TextView) findViewById(R.id.tv_vote_text04);
        voteNums1 = (TextView) findViewById(R.id.tv_vote_nums01);
        voteNums2 = (TextView) findViewById(R.id.tv_vote_nums02);
        voteNums3 = (TextView) findViewById(R.id.tv_vote_nums03);
        voteNums4 = (TextView) findViewById(R.id.tv_vote_nums04);
    }

    /**
     * 设置解析结果
     * @param result 投票结果
     * @param selectedIndex 已选投票项 未投票，-1
     * @param listener  投票监听
     */
    public void setResult(FeedBaseBean.VoteResult result, int selectedIndex, OnResultChangedListener listener) {
        // Nothing is drawn until this is called, and it can be called again to rebind with new
        // data.
        this.result = result;
        this.selectedIndex = selectedIndex;
        this.resultListener = listener;
        bindResult();
    }

    private void bindResult() {
        // With no result or no vote counts the view keeps its layout defaults.
        if (result == null || AppUtils.isCollectionEmpty(result.res_content)) {
            return;
        }

        itemCount = result.item_content.size();
        switch (itemCount){
            case 2:
                layout3.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                break;
            case 3:
                layout3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                line3.setVisibility(View.GONE);
                layout4.setVisibility(View.GONE);
                break;
            default:
                layout3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                layout4.setVisibility(View.VISIBLE);
                break;
        }

        // Options 1 and 2 are always read, so item_content needs at least two entries.
        String item0Content = result.item_content.get(0);
        String item1Content = result.item_content.get(1);

        // Newlines are stripped so each option reads as one line before emoji conversion.
        if(!TextUtils.isEmpty(item0Content))
            item0Content = item0Content.replaceAll("\\n","");
        if(!TextUtils.isEmpty(item1Content))
            item1Content = item1Content.replaceAll("\\n","");

        Spannable item0Span = EmojiSpannableUtils.toEmojiSpannable(item0Content, false);
        Spannable item1Span = EmojiSpannableUtils.toEmojiSpannable(item1Content, false);
        voteText1.setText(item0Span);
        voteText2.setText(item1Span);

        // Option texts 3 and 4 are only set when those rows are shown.
        if(itemCount > 2){
            String item2Content = result.item_content.get(2);
            if(!TextUtils.isEmpty(item2Content))
                item2Content = item2Content.replaceAll("\\n","");
            Spannable item2Span = EmojiSpannableUtils.toEmojiSpannable(item2Content, false);
            voteText3.setText(item2Span);
        }

        if(itemCount > 3){
            String item3Content = result.item_content.get(3);
            if(!TextUtils.isEmpty(item3Content))
                item3Content = item3Content.replaceAll("\\n","");
            Spannable item3Span = EmojiSpannableUtils.toEmojiSpannable(item3Content, false);
            voteText4.setText(item3Span);
        }

        //如果未投票，不显示占比
        if(selectedIndex < 0){
            // Before voting, bars and percentages are hidden and the option texts become clickable
            // in the highlight color.
            chart1.setVisibility(View.GONE);
            chart2.setVisibility(View.GONE);
            chart3.setVisibility(View.GONE);
            chart4.setVisibility(View.GONE);
            voteNums1.setVisibility(View.GONE);
            voteNums2.setVisibility(View.GONE);
            voteNums3.setVisibility(View.GONE);
            voteNums4.setVisibility(View.GONE);
            voteText1.setOnClickListener(this);
            voteText1.setTextColor(CommonUtils.getAppColor(R.color.color_47a6ff));
            voteText2.setTextColor(CommonUtils.getAppColor(R.color.color_47a6ff));
            voteText2.setOnClickListener(this);
            if(itemCount > 2){
                voteText3.setTextColor(CommonUtils.getAppColor(R.color.color_47a6ff));
                voteText3.setOnClickListener(this);
            }
            if(itemCount > 3){
                voteText4.setTextColor(CommonUtils.getAppColor(R.color.color_47a6ff));
                voteText4.setOnClickListener(this);
            }
        }else{
            // Each percentage is count * 100 / total, rounded. For counts 1 and 2 with total 3,
            // ratio0 is 33 and option 2 takes 100 - 33 = 67.
            int ratio0 = Math.round(result.res_content.get(0) * 100 / result.total_num);
            updateBar(selectedIndex == 0,ratio0,chart1,voteNums1, voteText1);
            int ratio1;
            // With exactly two options, the second is the remainder so the pair adds to 100.
            if(itemCount == 2)
                ratio1 = 100 - ratio0;
            else
                ratio1 = Math.round(result.res_content.get(1) * 100 / result.total_num);
            updateBar(selectedIndex == 1,ratio1,chart2,voteNums2, voteText2);
            // Row visibility set by the switch above decides how many bars to draw.
            if(layout3.getVisibility() == View.VISIBLE){
                int ratio2 ;
                if(itemCount == 3)
                    ratio2 = 100 - ratio0 - ratio1;
                else
                    ratio2 = Math.round(result.res_content.get(2) * 100 / result.total_num);
                updateBar(selectedIndex == 2,ratio2,chart3,voteNums3, voteText3);
                if(layout4.getVisibility() == View.VISIBLE){
                    // The fourth bar is the remainder of the first three, so four rounded values
                    // still add to 100.
                    updateBar(selectedIndex == 3,100 - ratio0 - ratio1 - ratio2,chart4,voteNums4, voteText4);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Visible bars mean the user has already voted, so further taps are ignored.
        if(chart1.getVisibility() == View.VISIBLE || result == null)
            return;

        // Each text id maps to its 0-based option index; the first text and any other id both vote
        // for option 0.
        switch (v.getId()) {
            case R.id.tv_vote_text02:
                submitVote(1);
                break;
            case R.id.tv_vote_text03:
                submitVote(2);
                break;
            case R.id.tv_vote_text04:
                submitVote(3);
                break;
            case R.id.tv_vote_text01:
            default:
                submitVote(0);
                break;
        }
    }

    private void submitVote(final int index) {
        MobclickAgent.onEvent(getContext(), "option_toupiao");
        // The request is built from the stored user info: its id, a token computed from that id,
        // the post id and the option index.
        UserInfoModelNew user = SpUtils.getUserInfo();
        Map<String, String> params = new ArrayMap<>();
        params.put("uid", user.user_id);
        params.put("gkptoken", AppUtils.computeUserToken(user.user_id));
        params.put("pid", result.post_id);
        params.put("inum", Integer.toString(index));

        HttpUtils.getInstance().post(AppConstants.URL_POST_VOTE, params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                StrRspModel rspModel = HttpUtils.parseJson(response, StrRspModel.class);
                // Only a state of "1" counts as success; any other reply, or a failed request,
                // leaves counts and display unchanged.
                if (rspModel != null && "1".equals(rspModel.state)) {
                    selectedIndex = index; // 设置已选项
                    // Adding one to the total and to the chosen option mirrors the vote locally,
                    // so the bars show it without reloading the poll.
                    result.total_num = result.total_num + 1;
                    Integer chosenNum = result.res_content.get(selectedIndex);
                    result.res_content.set(selectedIndex, chosenNum + 1);
                    VoteChangeEvent event = new VoteChangeEvent();
                    event.ext_do = selectedIndex;
                    event.ext_vote = result;
                    // Other screens get the new choice and the same shared result object through
                    // this event.
                    EventBus.getDefault().post(event);
                    refreshResult();
                }
            }
        });
    }

    private void refreshResult() {
        // The listener is told before the bars are redrawn; the percentages use the same remainder
        // rules as bindResult.
        if(resultListener != null)
            resultListener.onResultChanged(result,selectedIndex);

        int ratio0 = Math.round(result.res_content.get(0) * 100 / result.total_num);
        updateBar(selectedIndex == 0,ratio0,chart1,voteNums1, voteText1);
        int ratio1 ;
        if(itemCount ==2)
            ratio1 = 100 - ratio0;
        else
            ratio1 = Math.round(result.res_content.get(1) * 100 / result.total_num);
        updateBar(selectedIndex == 1,ratio1,chart2,voteNums2, voteText2);
        if(layout3.getVisibility() == View.VISIBLE){
            int ratio2 ;
            if(itemCount == 3)
                ratio2 = 100 - ratio0 - ratio1;
            else
                ratio2 = Math.round(result.res_content.get(2) * 100 / result.total_num);
            updateBar(selectedIndex == 2,ratio2,chart3,voteNums3, voteText3);
            if(layout4.getVisibility() == View.VISIBLE){
                updateBar(selectedIndex == 3,100 - ratio0 - ratio1 - ratio2,chart4,voteNums4, voteText4);
            }
        }
    }

    private void updateBar(boolean selected,int ratio, BarChartView chartView, TextView valueView,TextView textView){
        // The chosen option's text, percentage and bar get the highlight colors, others get grey;
        // either way the bar and percentage become visible.
        valueView.setText(ratio + "%");
        if(selected){
            textView.setTextColor(CommonUtils.getAppColor(R.color.color_47a6ff));
            valueView.setTextColor(CommonUtils.getAppColor(R.color.color_47a6ff));
            chartView.setPercent(ratio, CommonUtils.getAppColor(R.color.color_ddf3ff));
        }else{
            valueView.setTextColor(CommonUtils.getAppColor(R.color.color_7f7f7f));
            textView.setTextColor(CommonUtils.getAppColor(R.color.color_7f7f7f));
            chartView.setPercent(ratio, CommonUtils.getAppColor(R.color.color_ebebeb));
        }

        valueView.setVisibility(View.VISIBLE);
        chartView.setVisibility(View.VISIBLE);
    }
}

/*
 * Builds the question-bank home screen. It shows a countdown to or through the daily
 * timed-question periods cached in SpUtils, loads the subject icon grid and paper list from the
 * index URL, and opens the matching screen when an item or button is tapped. The countdown is
 * driven by handler messages: refreshCountdown picks the period, updateCountdownText renders it
 * and posts the next one-second tick, and onMessage decrements leftTime until it runs out and then
 * recomputes. Scrolling the MyFloatScrollView collapses the pinned header, recolouring and
 * resizing it, the title, the timer and the three index buttons as scrollY goes from 0 to
 * collapseDistance.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.TiKuIconAdapter;
import com.jalsaza.universitystrategy.adapter.TiKuIndexAdapter;
import com.jalsaza.universitystrategy.base.BaseActivity;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.RecScheduleResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.TiKuIndexModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.LogUtil;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.MyFloatScrollView;
import com.jalsaza.universitystrategy.widget.ScrollListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TiKuNewActivity extends BaseLoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MyFloatScrollView.OnScrollListener {


    /**
     * SharedPreferences key under which the last tapped paper position is stored; it is also
     * passed to TiKuIndexAdapter.
     */
    private String tagName = "TiKuNew";

    private UserInfoModelNew userInfo;

    /**
     * Carries the countdown messages: what 1 is the one-second tick and what 2 recomputes the
     * current period.
     */
    private BaseActivity.ActivityHandler timerHandler;

    /**
     * Seconds remaining in the current countdown, either to the end of an active period or to the
     * start of the next one.
     */
    private long leftTime;

    /**
     * Scroll distance in pixels (140dp) at which the header counts as fully collapsed; the
     * scroll-driven interpolations run over 0..collapseDistance.
     */
    private float collapseDistance;

    /**
     * headHeight is the expanded header height, iconFadeDistance is set lazily to 70dp in pixels,
     * and lastScrollY is the previous scroll position used by onScrolled to detect jumps.
     */
    private int headHeight, iconFadeDistance, lastScrollY;

    private TextView timeLeft, timerDesc;

    private ImageView backImage;

    private TextView titleView;
    private View pinView, waveImage, line, line1, rankIndexView, notesIndexView, errorsIndexView;

    /**
     * True once the scroll has passed iconFadeDistance; updateBackIcon compares against it so the
     * back icon resource is only swapped on a change.
     */
    private boolean isTitleWhite;

    private ScrollListView listView;

    private View markView;

    @Override
    protected void initData() {
        // refreshCountdown reads the schedule from SpUtils, so it is fetched here only when
        // nothing is cached.
        if (TextUtils.isEmpty(SpUtils.getRecommendScheduleData().trim())) {
            CommonUtils.fetchRecommendSchedule();
        }
        setActionBarEnabled(true);
        setActionBarVisible(false);

        userInfo = SpUtils.getUserInfo();
        timerHandler = new BaseActivity.ActivityHandler(this);

        headHeight = CommonUtils.getDimensionPixels(R.dimen.height_tiku_index01);

        // Base top margin of the timer text; updateTitleStyle grows it up to twice this value as
        // the header collapses.
        pinPointOffset = AppUtils.dpToPx(3.5f);

        collapseDistance = AppUtils.dpToPx(140f);

    }

    @Override
    protected int setContentView() {
        return R.layout.activity_tiku_new;
    }

    private float pinPointOffset;


    @Override
    public void initView(Bundle savedInstanceState) {

        bindTopViews();

        timerDesc = (TextView) findViewById(R.id.tv_timer_desc);
        timeLeft = (TextView) findViewById(R.id.tv_time_left);

        markView = findViewById(R.id.iv_tiku_mark);

        MyFloatScrollView scrollView = (MyFloatScrollView) findViewById(R.id.fsv_tiku);
        scrollView.setOnScrollListener(this);
        scrollView.setOverScrollRange(AppUtils.dpToPx(60f));
        findViewById(R.id.tv_tiku_more01).setOnClickListener(this);

        waveImage = findViewById(R.id.iv_bg_wave);
        line = findViewById(R.id.view_line);
        line1 = findViewById(R.id.view_line1);
        listView = (ScrollListView) findViewById(R.id.slv_datas);

        rankIndexView = findViewById(R.id.tv_tiku_index02);//排行
        notesIndexView = findViewById(R.id.tv_tiku_index03);//笔记
        errorsIndexView = findViewById(R.id.tv_tiku_index04);//错题

        rankIndexView.setOnClickListener(this);
        notesIndexView.setOnClickListener(this);
        errorsIndexView.setOnClickListener(this);


        // Both calls need the views bound above, because refreshCountdown writes to timeLeft,
        // timerDesc and markView.
        refreshCountdown();
        requestIndex();


    }

    private void bindTopViews() {
        backImage = (ImageView) findViewById(R.id.left_image);
        backImage.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.actionbar_title);

        pinView = findViewById(R.id.rl_tiku_head);
    }

    /**
     * Expects "HH:mm:ss" with three numeric fields, so "09:30:15" gives 9*3600 + 30*60 + 15 =
     * 34215 and "24:00:00" gives 86400.
     */
    private long parseTimeToSeconds(String date) {
        String[] d = date.split(":");
        return Integer.parseInt(d[0]) * 3600 + Integer.parseInt(d[1]) * 60 + Integer.parseInt(d[2]);
    }

    private void refreshCountdown() {
        // Null or empty when no schedule is cached or it failed to parse; in that case no
        // countdown text is set and no tick is posted.
        ArrayList<Pair<String, String>> times = parsePeriods();
        if (!AppUtils.isCollectionEmpty(times)) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
            String date = format.format(new Date());
            try {

                long currentSecounds = parseTimeToSeconds(date);
                // Periods are checked in list order, so the first one that contains now or starts
                // after now wins; this assumes the periods are sorted by start time.
                for (Pair<String, String> time : times) {
                    long startSeconds = parseTimeToSeconds(time.first);
                    long stopSeconds = parseTimeToSeconds(time.second);
                    // The comparison is strict on both ends, so the exact start and stop seconds
                    // fall outside the period.
                    if (currentSecounds > startSeconds && currentSecounds < stopSeconds) {//在时间段内
                        timeLeft.setSelected(true);
                        timerDesc.setOnClickListener(this);
                        timerDesc.setText("必考神题限时抢>");
                        markView.setVisibility(View.VISIBLE);
                        // Tapping the timer or its description opens MustQuestionActivity only
                        // while a period is active; the other branches clear these listeners.
                        timeLeft.setOnClickListener(this);
                        // For a period 10:00:00–10:30:00 at 10:20:00, this gives 37800 - 37200 =
                        // 600 seconds left.
                        leftTime = stopSeconds - currentSecounds;
                        updateCountdownText();
                        return;
                    }


                    if (startSeconds > currentSecounds) {//在时间段外,制定下一时间段的倒计时
                        timeLeft.setSelected(false);
                        timeLeft.setOnClickListener(null);
                        timerDesc.setOnClickListener(null);
                        if (markView.getVisibility() == View.VISIBLE) {
                            markView.setVisibility(View.GONE);
                        }
                        timerDesc.setText("距必考神题出现还有");
                        leftTime = startSeconds - currentSecounds;
                        updateCountdownText();
                        return;
                    }

                }


                // After the last period the countdown targets the first period of the next day. At
                // 23:00:00 with a first start of 08:00:00, this gives 28800 + (86400 - 82800) =
                // 32400 seconds.
                if (currentSecounds > parseTimeToSeconds(times.get(times.size() - 1).second)) {//最后一个时间段结束了,制定第二天的倒计时
                    leftTime = parseTimeToSeconds(times.get(0).first) + (parseTimeToSeconds("24:00:00") - currentSecounds);
                    timeLeft.setSelected(false);
                    timeLeft.setOnClickListener(null);
                    timerDesc.setOnClickListener(null);
                    if (markView.getVisibility() == View.VISIBLE) {
                        markView.setVisibility(View.GONE);
                    }
                    timerDesc.setText("距必考神题出现还有");
                    updateCountdownText();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public ArrayList<Pair<String, String>> parsePeriods() {
        RecScheduleResModel model = HttpUtils.fromJson(SpUtils.getRecommendScheduleData(), RecScheduleResModel.class);
        // begin_period and stop_period are paired by index, so stop_period must have at least as
        // many entries as begin_period.
        if (model != null && model.res != null && model.res.begin_period != null && model.res.stop_period != null) {
            ArrayList<Pair<String, String>> times = new ArrayList<Pair<String, String>>();
            int size = model.res.begin_period.size();
            for (int i = 0; i < size; i++) {
                Pair<String, String> pair = new Pair<String, String>(model.res.begin_period.get(i), model.res.stop_period.get(i));
                times.add(pair);
            }
            return times;
        }
        return null;
    }


    @Override
    protected void onMessage(Message msg) {
        if (msg.what == 1) {
            // Each tick removes one second. At zero, the text is not redrawn and the period is
            // recomputed one second later through message 2.
            leftTime -= 1;
            if (leftTime < 1) {
                //倒计时结束,一秒后重新计算时间段
                timerHandler.sendEmptyMessageDelayed(2, 1000);
            } else {
                updateCountdownText();
            }
        } else if (msg.what == 2) {
            refreshCountdown();
        }
    }

    /**
     * Formats leftTime as zero-padded "HH : mm : ss" and posts the next tick. Every render
     * therefore schedules exactly one further message 1, which keeps the countdown chain going.
     * For example, 3725 gives 1 hour, a remainder of 125, then 2 minutes and 5 seconds, so "01 :
     * 02 : 05".
     */
    private void updateCountdownText() {
        long lt = leftTime;
        StringBuilder sb = new StringBuilder();

        long temp = lt / 60 / 60;
        if (temp < 10) {
            sb.append(0);
        }
        sb.append(temp).append(" : ");
        lt = lt - temp * 60 * 60;

        temp = lt / 60;
        if (temp < 10) {
            sb.append(0);
        }
        sb.append(temp).append(" : ");
        lt = lt % 60;

        if (lt < 10) {
            sb.append(0);
        }
        sb.append(lt);

        timeLeft.setText(sb.toString());
        timerHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void requestIndex() {
        setLoading(true);
        // The URL carries the user id and a token computed from it, so userInfo from initData must
        // be non-null here.
        String url = HttpUtils.formatUrl(AppConstants.URL_TIKU_INDEX, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));
        HttpUtils.getInstance()
                .request(url, new ResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        setLoading(false);
                        onIndexLoaded(content);
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        setLoading(false);
                    }
                }).setTag(toString());
    }

    public void onIndexLoaded(String content) {
        TiKuIndexModel indexModel = HttpUtils.fromJson(content, TiKuIndexModel.class);
        if (indexModel == null) {
            CommonUtils.showErrorTip(TiKuNewActivity.this, R.string.info_json_error);
            return;
        }
        // Any state other than "1" is reported with the server's errmsg, and nothing is bound.
        if (!"1".equals(indexModel.state)) {
            CommonUtils.showErrorTip(TiKuNewActivity.this, indexModel.errmsg);
            return;
        }
        if (indexModel.res != null) {
            // The icon grid is bound before the paper check, so icons still show when either paper
            // list is empty. The paper list is only set when both zhenti_paper and mokao_paper
            // have entries.
            bindIconGrid(indexModel.res);
            if (AppUtils.isCollectionEmpty(indexModel.res.mokao_paper) || AppUtils.isCollectionEmpty(indexModel.res.zhenti_paper)) {
                return;
            }


            listView.setAdapter(new TiKuIndexAdapter(this, tagName, indexModel.res.zhenti_paper, indexModel.res.mokao_paper));
            listView.setOnItemClickListener(this);
        }
    }

    private void bindIconGrid(TiKuIndexModel.TiKuIndex index) {
        // The same activity handles item clicks for the grid and the list; onItemClick separates
        // them by comparing adapterView with listView.
        GridView gridView = (GridView) findViewById(R.id.gv_tiku_index);
        gridView.setAdapter(new TiKuIconAdapter(this, index.icon));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                onBackPressed();
                break;
            case R.id.tv_timer_desc:
            case R.id.tv_time_left:
                startActivity(new Intent(this, MustQuestionActivity.class));
                break;
            case R.id.tv_tiku_more:
                MobclickAgent.onEvent(getApplicationContext(), "list_pager");
                startActivity(new Intent(this, TiKuMoreActivity.class).putExtra("type", 2));
                break;
            case R.id.tv_tiku_more01:
                MobclickAgent.onEvent(getApplicationContext(), "list_pager");
                startActivity(new Intent(this, TiKuMoreActivity.class).putExtra("type", 1));
                break;
            case R.id.tv_tiku_index02:
                MobclickAgent.onEvent(getApplicationContext(), "rank_exe");
                startActivity(new Intent(this, TiKuRankActivity.class));
                break;
            case R.id.tv_tiku_index03:
                MobclickAgent.onEvent(getApplicationContext(), "note_exe");
                startActivity(new Intent(this, TiKuDatasActivity.class));
                break;
            case R.id.tv_tiku_index04:
                MobclickAgent.onEvent(getApplicationContext(), "false_exe");
                startActivity(new Intent(this, TiKuErrorsActivity.class));
                break;

        }

    }

    /**
     * Clicks from listView open the tapped paper in ForeQuestionActivity. Any other source is
     * treated as the icon grid and opens ForecastActivity for that subject.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView == listView) {//试卷
            TiKuIndexAdapter adapter = (TiKuIndexAdapter) adapterView.getAdapter();
            TiKuIndexModel.ZhenTiPaper paper = adapter.getPaper(i);
            if (paper != null) {
                // The tapped position is saved under tagName before the list is refreshed.
                SpUtils.putInt(tagName, i);
                adapter.notifyDataSetChanged();
                Intent intent = new Intent(this, ForeQuestionActivity.class);
                intent.putExtra("paperid", paper.paper_id);
                intent.putExtra("subjectId", paper.subject_id);
                intent.putExtra("qType", "qt");
                intent.putExtra("startindex", 0);
                intent.putExtra("total_num", "5");
                intent.putExtra("completed_num", "0");
                startActivity(intent);
            }
        } else {//图标
            TiKuIconAdapter adapter = (TiKuIconAdapter) adapterView.getAdapter();
            TiKuIndexModel.Icon icon = adapter.getIcon(i);
            startActivity(new Intent(this, ForecastActivity.class).putExtra("sId", icon.subject_id).putExtra("sName", icon.subject_name));
        }
    }


    @Override
    public void onScrolled(int scrollY) {
        LogUtil.debug("onScroll", "scrollY  " + scrollY);
        if (scrollY < 1 && lastScrollY > 1) {
            updateHeader(0f);
            updateTitleStyle(0f);
            updateIconFade(0f);
        } else if (scrollY > collapseDistance && lastScrollY < collapseDistance) {
            updateHeader(collapseDistance);
            updateTitleStyle(collapseDistance);
            updateIconFade(collapseDistance);
        } else if (scrollY > 0 && scrollY < collapseDistance) {
            updateHeader(scrollY);
            updateTitleStyle(scrollY);
            updateIconFade(scrollY);
        }

        lastScrollY = scrollY;
    }

    private void updateHeader(float scrollY) {
        // Only the clamped call from onScrolled passes exactly collapseDistance, so that is when
        // the divider lines appear.
        if (scrollY == collapseDistance && line.getVisibility() != View.VISIBLE) {
            line.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        } else if (line.getVisibility() == View.VISIBLE) {
            line.setVisibility(View.INVISIBLE);
            line1.setVisibility(View.INVISIBLE);
        }

        ViewGroup.LayoutParams params = pinView.getLayoutParams();
        // The pinned header shrinks by exactly the scroll amount, reaching headHeight -
        // collapseDistance when collapsed.
        params.height = (int) (headHeight - scrollY);
        pinView.setLayoutParams(params);

        // The background goes from rgb(0, 122, 255) when open to rgb(255, 255, 255) when
        // collapsed; halfway it is rgb(127, 188, 255).
        float scale = 255 * scrollY / collapseDistance;

        float scale2 = 133 * scrollY / collapseDistance;

        pinView.setBackgroundColor(Color.rgb((int) scale, (int) (scale2 + 122), 255));
    }

    //99 表示头部已收起,其他值表示展开
    private void updateBackIcon(int scrollY) {
        // The icon is only swapped when isTitleWhite disagrees with the requested state, because
        // updateIconFade updates isTitleWhite after this call.
        if (scrollY == 99) {
            if (!isTitleWhite) {
                backImage.setImageResource(R.drawable.ic_back);
            }
        } else if (isTitleWhite) {

            backImage.setImageResource(R.drawable.ic_back_white);

        }
    }

    private void updateIconFade(float scrollY) {
        // Computed on first use, because zero marks it as not yet set.
        if (iconFadeDistance == 0) {
            iconFadeDistance = AppUtils.dpToPx(70);
        }


        // Past iconFadeDistance the wave background is hidden and the dark back icon is shown.
        // Below it the wave and white back icon return, and the three index buttons fade and
        // flatten.
        if (scrollY > iconFadeDistance) {
            if (waveImage.getVisibility() == View.VISIBLE) {
                waveImage.setVisibility(View.GONE);
            }
            updateBackIcon(99);
            isTitleWhite = true;
        } else {
            updateBackIcon(0);
            isTitleWhite = false;
            if (waveImage.getVisibility() != View.VISIBLE) {
                waveImage.setVisibility(View.VISIBLE);
            }

            // The buttons stay fully visible for the first third of iconFadeDistance. After that,
            // scaleY falls linearly to 0 at iconFadeDistance, while alpha falls with scrollY /
            // 255. For example, with iconFadeDistance = 210 and scrollY = 140, scale is 1 - 70/140
            // = 0.5 and alpha is 1 - 140/255 ≈ 0.45.
            int iconFadeStart = iconFadeDistance / 3;
            if (scrollY < iconFadeStart) {
                rankIndexView.setAlpha(1);
                rankIndexView.setScaleY(1);
                notesIndexView.setAlpha(1);
                notesIndexView.setScaleY(1);
                errorsIndexView.setAlpha(1);
                errorsIndexView.setScaleY(1);
            } else {
                float alpha = 1 - scrollY / 255;
                float scale = 1 - (scrollY - iconFadeStart) / (iconFadeDistance - iconFadeStart);
                rankIndexView.setAlpha(alpha);
                rankIndexView.setScaleY(scale);
                notesIndexView.setAlpha(alpha);
                notesIndexView.setScaleY(scale);
                errorsIndexView.setAlpha(alpha);
                errorsIndexView.setScaleY(scale);
            }
        }
    }


    /**
     * Interpolates over 0..collapseDistance. Title grey goes 255 to 51, timer grey 255 to 102, and
     * description grey 255 to 88. Timer size goes 50 to 30 sp and description 18 to 15 sp. The
     * timer's top margin goes from pinPointOffset to twice that.
     */
    private void updateTitleStyle(float scrollY) {
        // Halfway through the collapse, the title grey is 255 - 102 = 153 and the timer size is 40
        // sp; the int casts truncate each colour channel.
        int c = (int) (255 - 204 * scrollY / collapseDistance);
        titleView.setTextColor(Color.rgb(c, c, c));

        c = (int) (255 - 153 * scrollY / collapseDistance);
        timeLeft.setTextColor(Color.rgb(c, c, c));
        float s = 50 - 20 * scrollY / collapseDistance;
        timeLeft.setTextSize(s);

        c = (int) (255 - 167 * scrollY / collapseDistance);
        timerDesc.setTextColor(Color.rgb(c, c, c));
        s = 18 - 3 * scrollY / collapseDistance;
        timerDesc.setTextSize(s);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeLeft.getLayoutParams();
        params.topMargin = (int) (pinPointOffset + pinPointOffset * scrollY / collapseDistance);
        timeLeft.setLayoutParams(params);

    }
}

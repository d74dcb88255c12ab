/*
 * Shows a chosen school's admission scores for the user's default province and subject type. The
 * user picks a school in SearchSchool, and the choice comes back as an EventBus
 * OnSelectSchoolChangedEvent that is matched against this instance's random fromFlag. The search
 * button calls loadEnrollList. It requests the scores and passes the parsed response to
 * showEnrollList, which fills two sections: per-school score rows whose column titles come from
 * sch_score_show, and per-major averages for three years. Each section's title, header, list and
 * divider lines are shown or hidden together, and the empty view is shown only when both lists are
 * empty. initView reads the userInfo that initData loads.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnSelectSchoolChangedEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.SchEnrollListResModel;
import com.jalsaza.universitystrategy.model.interfaceModel.SchoolDescModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.DrawableCenterTextView;
import com.jalsaza.universitystrategy.widget.SchoolEnrollItemView;

import java.util.List;

public class SchoolEnrollActivity extends BaseLoadActivity implements View.OnClickListener {

    private LinearLayout listHeader;
    private LinearLayout listContainer;
    private LinearLayout avgListContainer;
    private DrawableCenterTextView emptyView;
    /**
     * Five fixed column-title cells; showEnrollList hides those beyond the number of entries in
     * sch_score_show.
     */
    private TextView[] tabTitles;
    private ScrollView scrollView;
    private ImageView backTopView;
    private TextView schoolNameView, year1View, year2View, year3View;
    /**
     * A random number that tags this instance; it is sent to SearchSchool and onEvent accepts only
     * events carrying exactly this value.
     */
    private double fromFlag = 0;
    /**
     * Parsed from the stored default province ID; Integer.parseInt throws NumberFormatException if
     * that ID is not a plain integer.
     */
    private int providerId = 0;
    /**
     * Zero means no school has been chosen yet, and loadEnrollList refuses to send a request while
     * it is zero.
     */
    private int uniId = 0;
    private UserInfoModelNew userInfo;
    /**
     * "2" is labelled 理科 and any other value 文科; it is also sent as a URL parameter of the score
     * request.
     */
    private String subType;
    private TextView noticeView;
    private LinearLayout avgListTitle;
    private LinearLayout luquTitle;
    private LinearLayout avgListHeader;
    /**
     * line1 and line2 belong to the school-score section, and line3 and line4 (with bigLine) to
     * the major-average section.
     */
    private View line1,line2,line3,line4;
    private View bigLine;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        userInfo = SpUtils.getUserInfo();
        // Because onEvent compares this double with ==, only the identical value passed back in an
        // event matches; any other instance's random flag is rejected.
        fromFlag = Math.random();
        // Registration is what lets EventBus deliver OnSelectSchoolChangedEvent to onEvent below.
        EventBus.getDefault().register(this);
        providerId = Integer.parseInt(userInfo.getDefaultProvID());
    }

    @Override
    public int setContentView() {
        return R.layout.activity_schoolenroll;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("院校录取分");
        actionBars.setLeftImgBack(this);
        TextView selectAreaView = (TextView) findViewById(R.id.tvSelectArea);
        // Falls back to "2" when no subtype is stored, so the label and request always have a
        // subject type.
        if(userInfo != null && !TextUtils.isEmpty(userInfo.subtype)) {
            subType = userInfo.subtype;
        }else{
            subType = "2";
        }

        tabTitles = new TextView[5];
        tabTitles[0] = (TextView) findViewById(R.id.tvtitle01);
        tabTitles[1] = (TextView) findViewById(R.id.tvtitle02);
        tabTitles[2] = (TextView) findViewById(R.id.tvtitle03);
        tabTitles[3] = (TextView) findViewById(R.id.tvtitle04);
        tabTitles[4] = (TextView) findViewById(R.id.tvtitle05);

        // The label shows the province name plus 理科 for subtype "2", otherwise 文科.
        selectAreaView.setText(userInfo.getDefaultProvName() + " " + ("2".equals(subType)?"理科":"文科"));
        schoolNameView = (TextView) findViewById(R.id.tvSchoolName);
        schoolNameView.setOnClickListener(this);
        findViewById(R.id.tvSearch).setOnClickListener(this);

        listHeader = (LinearLayout) findViewById(R.id.llListHeader);
        listContainer = (LinearLayout) findViewById(R.id.llList);
        avgListContainer = (LinearLayout) findViewById(R.id.llAvgList);
        emptyView = (DrawableCenterTextView) findViewById(R.id.rlEmpty);
        scrollView = (ScrollView) findViewById(R.id.svData);
        year1View = (TextView) findViewById(R.id.tvYear1);
        year2View = (TextView) findViewById(R.id.tvYear2);
        year3View = (TextView) findViewById(R.id.tvYear3);
        bigLine = findViewById(R.id.viewBigLine);

        noticeView = (TextView) findViewById(R.id.tvNotice);
        avgListTitle = (LinearLayout) findViewById(R.id.llAvgListTitle);
        avgListHeader = (LinearLayout) findViewById(R.id.llAvgListHeader);
        luquTitle = (LinearLayout) findViewById(R.id.llLuquTitle);
        
        line1 = findViewById(R.id.inLine1);
        line2 = findViewById(R.id.inLine2);
        line3 = findViewById(R.id.inLine3);
        line4 = findViewById(R.id.inLine4);
        // All divider lines start hidden; showEnrollList reveals each pair only when its section
        // has data.
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        line4.setVisibility(View.GONE);

        backTopView = (ImageView) findViewById(R.id.ivBackTop);
        backTopView.setOnClickListener(this);
        // On each move event, the back-to-top button is hidden while scrollY is under 10 pixels
        // and shown otherwise, so scrollY 5 hides it and 40 shows it. Returning false leaves the
        // touch to the ScrollView so scrolling still works.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (scrollView.getScrollY() < 10) {
                        backTopView.setVisibility(View.GONE);
                    } else {
                        backTopView.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
    }

    /**
     * When the event names a different school than the current uniId, every result section and
     * divider is hidden so the old school's scores never appear under the new name. Picking the
     * same school again, for example 12 then 12, keeps the results. The id and displayed name are
     * updated in both cases.
     */
    public void onEvent(OnSelectSchoolChangedEvent event) {
        if (null != event && event.fromFlag == fromFlag) {
            if (uniId != event.uni_id) {
                setNoticeVisible(false);
                setListVisible(false);
                setAvgListVisible(false);
                line1.setVisibility(View.GONE);
                line2.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                line4.setVisibility(View.GONE);
                bigLine.setVisibility(View.GONE);
            }
            uniId = event.uni_id;
            schoolNameView.setText(event.uni_name);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The school name opens SearchSchool with the current id, name, fromFlag and optType 1.
        // The back-top button scrolls to 0 and hides itself, since no move event will follow to do
        // it.
        switch (v.getId()) {
            case R.id.tvSchoolName:
                intent = new Intent(this, SearchSchool.class);
                intent.putExtra("SELECT_SCHOOL_ID_FLAG", uniId);
                intent.putExtra("SELECT_SCHOOL_NAME_FLAG", schoolNameView.getText().toString());
                intent.putExtra("SELECT_SCHOOL_FROM_LONG_FLAG", fromFlag);
                intent.putExtra("optType", 1);
                startActivity(intent);
                break;
            case R.id.tvSearch:
                loadEnrollList();
                break;
            case R.id.ivBackTop:
                scrollView.scrollTo(0, 0);
                backTopView.setVisibility(View.GONE);
                break;
            case R.id.left_image:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Province, subtype, uniId, user id and a token computed from that user id fill
     * AppConstants.SCHOOL_ENROLL_URL. A zero uniId shows a warning snackbar instead of making a
     * request.
     */
    protected void loadEnrollList() {
        if (uniId == 0) {
            CommonUtils.showSnackbar(this, "请输入正确的学校！", PromptType.WARNING);
        } else {
            setLoading(true);
            String url = HttpUtils.formatUrl(AppConstants.SCHOOL_ENROLL_URL, providerId, subType, uniId, SpUtils.getUserInfo().user_id,
                    AppUtils.computeUserToken(SpUtils.getUserInfo().user_id));
            HttpUtils.getInstance().request(url, new ResponseListener() {

                @Override
                public void onResponse(String response) {
                    // Loading is cleared before parsing, so the spinner stops whatever the
                    // outcome.
                    setLoading(false);
                    SchEnrollListResModel responseModel = HttpUtils.parseJson(response, SchEnrollListResModel.class);
                    if (null == responseModel) {
                        CommonUtils.showErrorTip(SchoolEnrollActivity.this, R.string.info_json_error);
                    } else {
                        // errcode "0" is success and any other value shows errmsg. A successful
                        // reply with a null res changes nothing on screen.
                        if (!"0".equals(responseModel.errcode)) {
                            CommonUtils.showErrorTip(SchoolEnrollActivity.this, responseModel.errmsg);
                        } else {
                            if (responseModel.res != null) {
                                showEnrollList(responseModel);
                            }
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    setLoading(false);
                    CommonUtils.showErrorTip(SchoolEnrollActivity.this, R.string.connect_server_fail);
                }
            }).setTag(toString());
        }
    }

    /**
     * When both sch_score and major_score are empty or null, every section and divider is hidden
     * and only the empty view is shown. Otherwise the notice is shown, and each section plus its
     * dividers is made visible only when its own list has entries.
     */
    private void showEnrollList(SchEnrollListResModel responseModel) {
        if (AppUtils.isCollectionEmpty(responseModel.res.sch_score)
                && AppUtils.isCollectionEmpty(responseModel.res.major_score)) {
            setNoticeVisible(false);
            setListVisible(false);
            setAvgListVisible(false);
            line1.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
            line3.setVisibility(View.GONE);
            line4.setVisibility(View.GONE);
            bigLine.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            setNoticeVisible(true);
            if (!AppUtils.isCollectionEmpty(responseModel.res.sch_score)) {
                line1.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                setListVisible(true);
            }
            if (!AppUtils.isCollectionEmpty(responseModel.res.major_score)) {
                setAvgListVisible(true);
                line3.setVisibility(View.VISIBLE);
                line4.setVisibility(View.VISIBLE);
                bigLine.setVisibility(View.VISIBLE);
            }
            // Every title cell is first made visible, then cells are hidden from index 4 downward
            // by count. For three titles, cells 0 to 2 stay and 3 and 4 are hidden. Cell 0 is
            // never hidden. The text loop is bounded by both sizes, so seven titles fill only the
            // five cells.
            if (!AppUtils.isCollectionEmpty(responseModel.res.sch_score_show)) {
                int length = responseModel.res.sch_score_show.size();
                for (TextView tabTitle : tabTitles) {
                    tabTitle.setVisibility(View.VISIBLE);
                }
                if (length < 5) {
                    tabTitles[4].setVisibility(View.GONE);
                }
                if (length < 4) {
                    tabTitles[3].setVisibility(View.GONE);
                }
                if (length < 3) {
                    tabTitles[2].setVisibility(View.GONE);
                }
                if (length < 2) {
                    tabTitles[1].setVisibility(View.GONE);
                }

                for (int i = 0; i < responseModel.res.sch_score_show.size() && i < tabTitles.length; i++) {
                    tabTitles[i].setText(responseModel.res.sch_score_show.get(i).name);
                }
            }

            // Clearing first keeps repeated searches from stacking rows from earlier results.
            listContainer.removeAllViews();
            if (responseModel.res.sch_score != null) {
                for (SchoolDescModel.SchScore score : responseModel.res.sch_score) {
                    // Each SchScore gets its own SchoolEnrollItemView, bound together with the
                    // same sch_score_show list that named the columns.
                    listContainer.addView(new SchoolEnrollItemView(this).bindScores(score,responseModel.res.sch_score_show));
                }
            }

            List<SchEnrollListResModel.ResBean.MajorScoreBean> majorScores = responseModel.res.major_score;
            List<String> years = responseModel.res.major_year;
            // Year labels are replaced only when at least three years arrive; otherwise the labels
            // keep their earlier text. This must run before the loop below, because findScore
            // looks averages up by whatever text these labels show.
            if (!AppUtils.isCollectionEmpty(years) && years.size() >= 3) {
                year1View.setText(years.get(0));
                year2View.setText(years.get(1));
                year3View.setText(years.get(2));
            }

            // Each major adds an item view followed by a divider view. A null entry or empty
            // score_info still adds a row, but it keeps the layout's default texts.
            avgListContainer.removeAllViews();
            if (majorScores != null) {
            for (SchEnrollListResModel.ResBean.MajorScoreBean score : majorScores) {
                View avgItemView = View.inflate(getApplicationContext(), R.layout.view_tool_schoolenroll_avgitem, null);
                TextView majorNameView = (TextView) avgItemView.findViewById(R.id.tvMajorName);
                TextView avg1View = (TextView) avgItemView.findViewById(R.id.tvAvg1);
                TextView avg2View = (TextView) avgItemView.findViewById(R.id.tvAvg2);
                TextView avg3View = (TextView) avgItemView.findViewById(R.id.tvAvg3);
                if (score != null && !AppUtils.isCollectionEmpty(score.score_info)) {
                    // For example, if year1 shows "2015" and score_info holds year "2015" with
                    // score "560", the first column reads 560. A year with no match, or an empty
                    // score, reads "-".
                    majorNameView.setText(valueOrDash(score.profess));
                    avg1View.setText(valueOrDash(findScore(year1View.getText().toString(), score.score_info)));
                    avg2View.setText(valueOrDash(findScore(year2View.getText().toString(), score.score_info)));
                    avg3View.setText(valueOrDash(findScore(year3View.getText().toString(), score.score_info)));
                }
                avgListContainer.addView(avgItemView);
                View lineView = View.inflate(getApplicationContext(), R.layout.view_line, null);
                avgListContainer.addView(lineView);
            }
            }
        }
    }

    private void setNoticeVisible(boolean show){
        if(show){
            noticeView.setVisibility(View.VISIBLE);
        }
        else {
            noticeView.setVisibility(View.GONE);
        }
    }

    /**
     * The title, header and container of the school-score section always change visibility
     * together.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            luquTitle.setVisibility(View.VISIBLE);
            listHeader.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            listHeader.setVisibility(View.GONE);
            listContainer.setVisibility(View.GONE);
            luquTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The same all-or-nothing toggle applies to the major-average section's title, header and
     * list.
     */
    private void setAvgListVisible(boolean visible) {
        if (visible) {
            avgListTitle.setVisibility(View.VISIBLE);
            avgListHeader.setVisibility(View.VISIBLE);
            avgListContainer.setVisibility(View.VISIBLE);
        } else {
            avgListTitle.setVisibility(View.GONE);
            avgListHeader.setVisibility(View.GONE);
            avgListContainer.setVisibility(View.GONE);
        }
    }

    // Stops at the first null entry and returns "-"
    private String findScore(String year, List<SchEnrollListResModel.ResBean.MajorScoreBean.ScoreBean> info) {
        // An empty year label returns "-" without scanning. A match returns bean.score as stored,
        // even null or empty, and valueOrDash turns that into "-".
        if (!TextUtils.isEmpty(year)) {
            for (SchEnrollListResModel.ResBean.MajorScoreBean.ScoreBean bean : info) {
                if (bean == null) {
                    return "-";
                }
                if (year.equals(bean.year)) {
                    return bean.score;
                }
            }
        }
        return "-";
    }

    /**
     * Turns both null and "" into "-" so every cell shows something.
     */
    private String valueOrDash(String s) {
        return TextUtils.isEmpty(s) ? "-" : s;
    }

}

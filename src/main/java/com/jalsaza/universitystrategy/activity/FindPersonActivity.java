/*
 * Lists users fetched page by page from one of two endpoints, chosen by the intent's "type" extra:
 * 9999 (also the value when the extra is missing) lists users in the current user's default
 * province, and any other value lists users matched by currentUser.xingzuo_id, with a header that
 * shows the match. initView registers with EventBus, builds the header, then loads the first page.
 * Pull-to-refresh reloads from offset 0, and load-more moves the offset forward by PAGE_SIZE. Both
 * append to the same persons list behind one adapter, which is created on the first non-empty
 * result. Attention events update a row's is_focus. Tapping a row opens UserCenterActivity with
 * that row's list position.
 */
package com.jalsaza.universitystrategy.activity;

import de.greenrobot.event.EventBus;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.adapter.MatchedPeopleAdapter;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.EventBusModel.OnAttentionStateEvent;
import com.jalsaza.universitystrategy.model.interfaceModel.FindPerByXingZuo;
import com.jalsaza.universitystrategy.model.interfaceModel.FindedPersons;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.PromptType;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;

/**
 * @ClassName: FindPersonActivity
 * @Description: 寻找同城的人, 星座配对
 */
public class FindPersonActivity extends BaseLoadActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener,
        OnLoadMoreListener {

    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    /**
     * Shared list behind the adapter; it is changed in place so the adapter only needs
     * notifyDataSetChanged.
     */
    private ArrayList<UserInfoModelNew> persons;// 寻找到的人
    private MatchedPeopleAdapter adapter;
    /**
     * 9999 selects the same-province mode; every other value selects the xingzuo mode with a list
     * header.
     */
    private int type;
    /**
     * Start index of the most recently requested page, sent to the server with PAGE_SIZE.
     */
    private int offset;
    /**
     * Set when a successful page comes back empty, so onLoadMore stops requesting; a refresh that
     * returns rows clears it.
     */
    private boolean noMoreData;
    private UserInfoModelNew currentUser;
    // 星座匹配相关
    private ImageView leftImage, rightImage;
    /**
     * These header views exist only when type is not 9999, which is also the only mode that
     * reaches showMatchInfo.
     */
    private TextView leftText, rightText, matchLevel;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        type = getIntent().getIntExtra("type", 9999);
        currentUser = SpUtils.getUserInfo();
    }

    @Override
    public int setContentView() {
        return R.layout.page_find_person;
    }

    @Override
    public void initView(Bundle bundle) {
        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        listView = (ListView) findViewById(R.id.swipe_target);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        swipeLayout.setOnLoadMoreListener(this);
        swipeLayout.setOnRefreshListener(this);

        // Registration is what lets onEvent receive OnAttentionStateEvent from other screens.
        EventBus.getDefault().register(this);
        // Runs before any adapter is set, so in the xingzuo mode the header is attached to the
        // ListView ahead of setAdapter.
        setupHeader();
        // The list must exist before loadPersons, because the response handlers clear and append
        // to it.
        persons = new ArrayList<UserInfoModelNew>();
        loadPersons(true);
    }

    private void setupHeader() {
        String provName = currentUser.getDefaultProvName();
        // The province title is set only in the 9999 mode; the other mode gets its title later
        // from showSubtitle once the match info arrives.
        if (9999 == type) {
            actionBars.setTitle(provName + "同城");
        } else {
            listView.addHeaderView(createHeaderView());
        }
        actionBars.setLeftImgBack(this);
    }

    private View createHeaderView() {
        View header = View.inflate(this, R.layout.item_head_xingzuo, null);
        leftImage = (ImageView) header.findViewById(R.id.niv_left_xingzuo);
        rightImage = (ImageView) header.findViewById(R.id.niv_right_xingzuo);
        leftText = (TextView) header.findViewById(R.id.tv_left_text);
        rightText = (TextView) header.findViewById(R.id.tv_right_text);
        matchLevel = (TextView) header.findViewById(R.id.tv_match_level);
        return header;
    }

    private void loadPersons(final boolean isRefresh) {
        String provId = currentUser.getDefaultProvID();
        final int previousOffset = offset;
        // A refresh always asks from 0. Each load-more asks from the next page, so offsets run 0,
        // PAGE_SIZE, 2×PAGE_SIZE and so on.
        offset = isRefresh ? 0 : offset + AppConstants.PAGE_SIZE;
        String url;
        if (type == 9999) {
            url = HttpUtils.formatUrl(AppConstants.USER_FIND_COLLOCALLY, provId,
                    offset, AppConstants.PAGE_SIZE, currentUser.user_id,
                    AppUtils.computeUserToken(currentUser.user_id));
        } else {
            url = HttpUtils.formatUrl(AppConstants.USER_FIND_BY_XINGZUO,
                    currentUser.xingzuo_id, offset,
                    AppConstants.PAGE_SIZE, currentUser.user_id,
                    AppUtils.computeUserToken(currentUser.user_id));
        }
        // The full loading view appears only for the very first load; later refreshes rely on the
        // swipe layout's own indicator.
        if (isRefresh && adapter == null) {
            setLoading(true);
        }
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String json) {
                setLoading(false);
                // The indicator is ended before parsing, so it stops even if the result turns out
                // to be an error.
                CommonUtils.stopRefreshing(swipeLayout);
                if (type == 9999) {
                    FindedPersons findPerRes = HttpUtils.parseJson(json,
                            FindedPersons.class);
                    handlePersonsResult(findPerRes, isRefresh);
                } else {
                    FindPerByXingZuo findPerRes = HttpUtils.parseJson(json, FindPerByXingZuo.class);
                    handleXingZuoResult(findPerRes, isRefresh);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                setLoading(false);
                // After a failure the offset is restored to its value before this request, so the
                // next load-more asks for the same page again.
                offset = previousOffset;
                CommonUtils.stopRefreshing(swipeLayout);
            }
        }).setTag(this.toString());
    }

    private void handleXingZuoResult(FindPerByXingZuo findPerRes,
                                     boolean isRefresh) {
        // A missing res is reported the same way as JSON that failed to parse.
        if (findPerRes == null || findPerRes.res == null) {
            CommonUtils.showErrorTip(FindPersonActivity.this,
                    R.string.info_json_error);
        } else {
            if (!"0".equals(findPerRes.errcode)) {
                CommonUtils.showErrorTip(FindPersonActivity.this,
                        findPerRes.errmsg);
            } else {
                // The match header is filled even when the page holds no users.
                showMatchInfo(findPerRes.res.info);
                if (findPerRes.res.user != null && findPerRes.res.user.size() > 0) {
                    // Old rows are dropped only when a refresh actually returns users; load-more
                    // pages are appended after the existing ones.
                    if (isRefresh) {
                        persons.clear();
                        noMoreData = false;
                    }
                    persons.addAll(findPerRes.res.user);
                    // The adapter is built once around the persons reference, and the item-click
                    // listener is attached at the same moment.
                    if (adapter == null) {
                        adapter = new MatchedPeopleAdapter(this, persons);
                        listView.setOnItemClickListener(this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Blocks further load-more requests until a refresh brings data again.
                    noMoreData = true;
                    CommonUtils.showSnackbar(FindPersonActivity.this, "暂无数据", PromptType.WARNING);
                }
            }
        }
    }

    private void showMatchInfo(FindPerByXingZuo.MatchInfo info) {
        if (info != null) {
            leftImage.setImageResource(CommonUtils.getZodiacDrawable(currentUser.xingzuo_id));
            rightImage.setImageResource(CommonUtils.getZodiacDrawable(info.match_id));
            showSubtitle(CommonUtils.getConstellation(info.match_id));
            leftText.setText(CommonUtils.getConstellation(currentUser.xingzuo_id));
            rightText.setText(CommonUtils.getConstellation(info.match_id));
            matchLevel.setText(info.degree);
        }
    }

    private void showSubtitle(String name) {
        String text = "TA们都是" + name;
        SpannableString span = new SpannableString(text);
        // The blue span covers the last name.length() characters. For a three-character name the
        // text has 8 characters, so characters 5 to 8 are coloured.
        int colorIndex = span.length();
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_blue)),
                colorIndex - name.length(), colorIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBars.setTitle(span);
    }

    /**
     * Same flow as handleXingZuoResult, but there is no match header and the user list is res
     * itself.
     */
    private void handlePersonsResult(FindedPersons findPerRes, boolean isRefresh) {
        if (findPerRes == null) {
            CommonUtils.showErrorTip(this, R.string.info_json_error);
        } else {
            if (!"0".equals(findPerRes.errcode)) {
                CommonUtils.showErrorTip(this, findPerRes.errmsg);
            } else {
                if (!AppUtils.isCollectionEmpty(findPerRes.res)) {
                    if (isRefresh) {
                        persons.clear();
                        noMoreData = false;
                    }
                    persons.addAll(findPerRes.res);
                    if (adapter == null) {
                        adapter = new MatchedPeopleAdapter(this, persons);
                        listView.setOnItemClickListener(this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    CommonUtils.showSnackbar(FindPersonActivity.this, "暂无数据", PromptType.WARNING);
                    noMoreData = true;
                }
            }
        }
    }


    @Override
    public void onRefresh() {
        // A reload happens only if the network check succeeds.
        if (CommonUtils.checkNetworkAndStopRefresh(this, swipeLayout)) {
            loadPersons(true);
        }
    }

    @Override
    public void onLoadMore() {
        // With nothing left to fetch, only the load-more indicator is ended, and no request is
        // sent.
        if (noMoreData) {
            swipeLayout.setLoadingMore(false);
        } else {
            loadPersons(false);
        }
    }


    /**
     * 接收到关注或取关事件后，改变adapter
     */
    public void onEvent(OnAttentionStateEvent event) {
        if (event != null && persons != null && adapter != null) {
            // The event's flag is turned into a string so it can be compared with the string
            // is_focus field; the list is redrawn only when the value changes. attentionPosition
            // is the persons index that onItemClick passed on.
            String isFocus = String.valueOf(event.attentionIsFocus);
            if (!persons.get(event.attentionPosition).is_focus.equals(isFocus)) {
                persons.get(event.attentionPosition).is_focus = isFocus;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 按照正常的位置
        UserInfoModelNew user;
        // ListView positions include header rows. In the xingzuo mode the header takes position 0,
        // so tapping the first user gives position 1, which maps to persons.get(0).
        if (type == 9999) {
            user = persons.get(position);
        } else {
            // 需要减掉header的位置
            if (position < 1) {
                return;
            } else {
                user = persons.get(position - 1);
            }
        }
        Intent intent = new Intent(this, UserCenterActivity.class);
        // 将user_id传递过去
        intent.putExtra("user_id", user.user_id);
        // 将user_pic传递过去
        intent.putExtra("user_pic", user.avatar);
        // 在列表中的位置
        intent.putExtra("attentionPosition", persons.indexOf(user));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Every click routed here simply goes back.
        onBackPressed();
    }


}

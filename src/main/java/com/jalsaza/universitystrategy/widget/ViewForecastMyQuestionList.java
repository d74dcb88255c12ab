/*
 * Lists the user's forecast question sets for one subject, by date, in a pull-to-refresh list with
 * an empty-state layout. setUserId must come before setSubjectId, which triggers the first load;
 * loadQuestions builds a URL from the user id, subject id, an offset and a page size of 20.
 * Offline, the response comes from the interface cache by URL and goes to parseQuestions; online,
 * it is sent with a ForecastRequestCallback. parseQuestions fills the questions list that the
 * inner adapter reads, and a tapped row opens ForecastTestPointQuestionActivity with that row's
 * date and count.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.app.ForecastTestPointQuestionActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.ForeMyQuestionModel;
import com.jalsaza.universitystrategy.model.interfaceModel.MyQuestionResModel;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.util.ContextHelper;
import com.jalsaza.universitystrategy.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ViewForecastMyQuestionList extends LinearLayout implements AdapterView.OnItemClickListener {


    Context context;
    PullToRefreshListView listView;
    private RelativeLayout emptyLayout;
    /**
     * Shared by the adapter, loadQuestions, which takes its size as the load-more offset, and
     * onItemClick.
     */
    private List<ForeMyQuestionModel> questions;
    private ForecastQuestionAdapter adapter;
    /**
     * Must be non-null when loadQuestions runs, because it calls trim() on it.
     */
    private String userId;
    private String subjectId;

    public ViewForecastMyQuestionList(Context context) {
        super(context);
        this.initView(context);
    }

    ContextHelper progressHelper;

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_myforecast_subject_list, this);
        this.findViews();
        this.bindListeners();
        this.setupAdapter();
        progressHelper = new ContextHelper(this.context);
    }

    private void findViews() {
        listView = (PullToRefreshListView) this.findViewById(R.id.lv_forecast_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        emptyLayout = (RelativeLayout) this.findViewById(R.id.rlEmptyLayout);
    }

    private void bindListeners() {
        this.findViewById(R.id.tvGoGrabQuestion).setOnClickListener(new GoGrabQuestionClick(this));
        listView.setOnRefreshListener(new ForecastRefreshListener(this));
    }

    private void setupAdapter() {
        questions = new ArrayList<ForeMyQuestionModel>();
        adapter = new ForecastQuestionAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Setting the subject starts a refresh load at once, so the user id has to be set first.
     */
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
        loadQuestions(true);
    }

    private void loadQuestions(final boolean refresh) {


        // A blank id, such as "  ", is replaced by the empty string before it is put into the URL.
        if (TextUtils.isEmpty(userId.trim()))
            userId = "";

        int offset = 0;
        // Example: with 40 questions already loaded, a load-more uses offset 40 and a refresh uses
        // 0; each page asks for 20.
        if (!refresh)
            offset = questions.size();
        final String urlStr = String.format(AppConstants.FORECAST_MY_QUESTION_URL, userId, subjectId, offset, 20);

        LogUtil.log("urlStr:" + urlStr);
        if (!AppUtils.isNetworkConnected()) {
            loadCachedQuestions(urlStr, refresh);
            return;
        }

        HttpUtils.getInstance().request(urlStr, new ForecastRequestCallback(this, refresh, urlStr));
    }

    private void loadCachedQuestions(String urlStr, boolean refresh) {
        // Cache entries are keyed by the full URL; when none is found, nothing changes on screen.
        String cachedString = InterfaceCacheDao.getInstance().getJson(urlStr);
        // 解析
        if (!TextUtils.isEmpty(cachedString)) {
            parseQuestions(cachedString, refresh);
        }
    }


    class ForecastQuestionAdapter extends BaseAdapter {
        ViewHolder viewHolder;

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a question model.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and reused, with their TextViews kept in a ViewHolder tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_myforecast_subject_list, null);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.myCollectionDate);
                viewHolder.numText = (TextView) convertView.findViewById(R.id.myCollectionNum);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (questions != null && questions.size() > 0) {
                // The date field must hold a number of seconds; a non-numeric value makes
                // parseLong throw NumberFormatException.
                long time = Long.parseLong(questions.get(position).date);

                // Example: a time of 86400 is formatted as 1970年01月02日 when the default time zone
                // is UTC.
                if (time > 0) {
                    String date = formatDate("yyyy年MM月dd日", time);
                    viewHolder.dateText.setText(date);
                }
                viewHolder.numText.setText(questions.get(position).num);
            }


            return convertView;
        }

        class ViewHolder {
            TextView dateText;
            TextView numText;
        }
    }

    /**
     * A parse exception shows a toast and a null model returns silently. A load-more page with no
     * results changes neither the list nor the empty layout; a refresh with none clears the list.
     */
    final void parseQuestions(String jsonStr, boolean refresh) {
        MyQuestionResModel model = null;
        try {
            Gson gson = new GsonBuilder().create();
            // Any non-null Gson passes the instanceof test, so parsing goes through
            // GsonInstrumentation.fromJson.
            model = !(gson instanceof Gson)
                    ? gson.fromJson(jsonStr, MyQuestionResModel.class)
                    : GsonInstrumentation.fromJson(gson, jsonStr, MyQuestionResModel.class);
            if (model == null) return;
        } catch (Exception e) {
            ToastUtil.show(context, R.string.info_json_error, 1000);
            return;
        }

        // Any returned rows hide the empty layout; a refresh replaces the list and a load-more
        // appends.
        if (model.res.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            if (refresh) {
                questions.clear();
                questions.addAll(model.res);
            } else {
                questions.addAll(model.res);
            }
            adapter.notifyDataSetChanged();
        } else if (refresh) {
            questions.clear();
            emptyLayout.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /**
     * The time is in seconds and is multiplied by 1000 for Date, which takes milliseconds; the
     * pattern is applied in the default locale and time zone.
     */
    private String formatDate(String format, Long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(new Date(time * 1000L));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表位置偏移一位
        int realPosition = position - 1;
        if (questions == null || realPosition >= questions.size()) {
            return;
        }
        Intent intent = new Intent(context, ForecastTestPointQuestionActivity.class);
        // kp_id and completed_num are always sent as "0"; total_num and date come from the tapped
        // row.
        intent.putExtra("kp_id", "0");
        intent.putExtra("completed_num", "0");
        intent.putExtra("total_num", questions.get(realPosition).num);
        intent.putExtra("showType", "myQuestionList");
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("date", questions.get(realPosition).date);
        context.startActivity(intent);
    }

}

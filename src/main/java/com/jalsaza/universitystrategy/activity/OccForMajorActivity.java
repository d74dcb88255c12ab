/*
 * Shows a scrollable list of occupations fetched page by page from the occupation-for-major
 * endpoint for the signed-in user, and opens OccMajorListActivity for a tapped item. loadPage
 * builds the request URL from the user id, a token computed from it, the current offset and the
 * page size. On a refresh it saves the raw JSON under that exact URL, and an offline refresh reads
 * it back through loadFromCache. Network and cache results both go through parseOccupations, which
 * fills the shared occupations list that the adapter and onItemClick read. The list must exist
 * before the first loadPage call.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.interfaceModel.OccForMajorResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnLoadMoreListener;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class OccForMajorActivity extends BaseLoadActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener, OnLoadMoreListener {

  private SwipeToLoadLayout refreshLayout;
  private ListView          listView;
  private View              emptyView;
  private UserInfoModelNew  userInfo;
  /**
   * Start index of the last requested page: 0 on refresh, otherwise raised by PAGE_SIZE per page
   * and lowered by the same amount when a request fails.
   */
  private double            offset;

  /**
   * The same list instance is handed to the adapter, so clearing or appending here changes what
   * the ListView shows once it is notified.
   */
  private List<OccForMajorResModel.OccupationForMajorinfo> occupations;
  private OccForMajorActivity.OccupationAdapter adapter;

  @Override
  public int setContentView() {
    return R.layout.activity_user_fans2;
  }

  @Override
  protected void initData() {
    setActionBarEnabled(true);
    userInfo = SpUtils.getUserInfo();
  }

  @Override
  public void initView(Bundle savedInstanceState) {
    actionBars.setTitle(CommonUtils.getAppString(R.string.occupation_for_major_title));
    actionBars.setLeftImgBack(this);
    refreshLayout = findViewById(R.id.swipe_load_layout);
    refreshLayout.setOnLoadMoreListener(this);
    refreshLayout.setOnRefreshListener(this);
    listView = findViewById(R.id.lvMessageSeeme);
    emptyView = findViewById(R.id.llEmptyMessageLayout);
    // The loading state is switched on before the first request and switched off by every result
    // path in loadPage.
    setLoading(true);

    occupations = new ArrayList<>();
    loadPage(true);
  }

  @Override
  public void onClick(View v) {
    onBackPressed();
  }

  @Override
  public void onLoadMore() {
    // Ends the load-more indicator at once; no request is made here.
    refreshLayout.setLoadingMore(false);
  }

  @Override
  public void onRefresh() {
    // The first page is reloaded only when the network check returns true.
    if(CommonUtils.checkNetworkAndStopRefresh(this, refreshLayout)){
      loadPage(true);
    }
  }

  private void loadPage(final boolean refresh){
    // Example: after a refresh offset is 0; two later non-refresh calls make it 2 × PAGE_SIZE.
    offset = refresh ? 0 : offset + AppConstants.PAGE_SIZE;
    final String url = HttpUtils.buildUrl(AppConstants.OCCUPATION_FOR_MAJOR_URL,userInfo.user_id,
        AppUtils.computeUserToken(userInfo.user_id), offset, AppConstants.PAGE_SIZE);
    // Without a network connection a refresh falls back to the cached response
    if(!AppUtils.isNetworkConnected() && refresh){
      setLoading(false);
      CommonUtils.stopRefreshing(refreshLayout);
      loadFromCache(url, true);
      return;
    }
    // Hides any empty view left from an earlier empty or offline result before the new request
    // runs.
    emptyView.setVisibility(View.GONE);
    refreshLayout.setVisibility(View.VISIBLE);
    HttpUtils.getInstance().get(url, new ResponseListener() {
      @Override
      public void onResponse(String response) {
        // Only refresh responses are cached, so the cache for this URL holds the first page, the
        // one an offline refresh looks up.
        if(refresh){
          //保存数据到数据库
          InterfaceCacheDao.getInstance().saveJson(url, response);
        }
        setLoading(false);
        CommonUtils.stopRefreshing(refreshLayout);
        parseOccupations(response, refresh);
      }

      @Override
      public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        // Rolls back the offset advance so that retrying the next page requests the same start
        // index again.
        offset -= AppConstants.PAGE_SIZE;
        setLoading(false);
        CommonUtils.stopRefreshing(refreshLayout);
      }
    }).setTag(toString());
  }

  private void loadFromCache(String url, final boolean refresh){
    String json = InterfaceCacheDao.getInstance().getJson(url);
    // With no cached JSON for this URL there is nothing to show, so the empty view replaces the
    // list.
    if(TextUtils.isEmpty(json)){
      emptyView.setVisibility(View.VISIBLE);
      refreshLayout.setVisibility(View.GONE);
      return;
    }
    emptyView.setVisibility(View.GONE);
    refreshLayout.setVisibility(View.VISIBLE);
    parseOccupations(json, refresh);
  }

  private void parseOccupations(String response, final boolean refresh){
    OccForMajorResModel res = HttpUtils.parseJson(response, OccForMajorResModel.class);
    if(res == null){
      CommonUtils.showErrorTip(this, R.string.info_json_error);
      return;
    }
    // The error code is compared as a string, and only "0" counts as success; any other value
    // shows the server's message and leaves the list unchanged.
    if(!"0".equals(res.errcode)){
      CommonUtils.showErrorTip(this, res.errmsg);
      return;
    }
    if(res.res == null || AppUtils.isCollectionEmpty(res.res.list)){
      // An empty page after a refresh means there are no items at all. After an appended page the
      // current rows simply stay.
      if(refresh){
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
      }
      return;
    }
    if(refresh){
      occupations.clear();
    }
    occupations.addAll(res.res.list);
    // The adapter is created on the first non-empty result. Setting it on the ListView draws the
    // rows, so no notify call is needed on that path.
    if(adapter == null){
      adapter = new OccForMajorActivity.OccupationAdapter(occupations);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(this);
      return;
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Adapts the activity's occupation list to rows. It holds the caller's list by reference and
   * keeps no copy.
   */
  private static class OccupationAdapter extends BaseAdapter {

    private List<OccForMajorResModel.OccupationForMajorinfo> occupations;

    public OccupationAdapter(
        List<OccForMajorResModel.OccupationForMajorinfo> occupations) {
      this.occupations = occupations;
    }

    @Override
    public int getCount() {
      return occupations.size();
    }

    @Override
    public Object getItem(int position) {
      return getOccupation(position);
    }

    public OccForMajorResModel.OccupationForMajorinfo getOccupation(int position) {
      return occupations.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The row position doubles as the id, since the items carry no stable id.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      OccForMajorActivity.ViewHolder holder;
      // Inflates a row and caches its four TextViews in the view's tag only when no recycled view
      // is given; recycled rows reuse the holder.
      if(convertView == null){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        convertView = inflater.inflate(R.layout.adapter_occupation_for_major,
            parent, false);
        holder = new OccForMajorActivity.ViewHolder();
        holder.nameView = (TextView) convertView.findViewById(R.id.tvOccupationName);
        holder.salaryView = (TextView) convertView.findViewById(R.id.tvSalary);
        holder.descView = (TextView) convertView.findViewById(R.id.tvOccupationDesc);
        holder.modelView = (TextView) convertView.findViewById(R.id.tvOccupationModel);
        convertView.setTag(holder);
      }else{
        holder = (OccForMajorActivity.ViewHolder) convertView.getTag();
      }
      OccForMajorResModel.OccupationForMajorinfo item = getOccupation(position);
      holder.nameView.setText(item.name);
      // A salary of "-" is shown as is; any other value gets a yuan sign, so "8000" becomes
      // "¥8000".
      holder.salaryView.setText(
          buildLabeledText("就业薪酬：", new ForegroundColorSpan(Color.rgb(68, 68, 68)),
              "-".equals(item.salary) ? item.salary : "¥" + item.salary,
              new ForegroundColorSpan(Color.rgb(245, 81, 80))));
      holder.descView.setText(item.intro);
      StringBuilder sb = new StringBuilder();
      if(!AppUtils.isCollectionEmpty(item.typical_job)){
        // Each job is prefixed with a space and the result is trimmed; for example, ["A", "B"]
        // gives " A B", which becomes "A B". An empty or missing list gives an empty string.
        for(String str : item.typical_job){
          sb.append(" ").append(str);
        }
      }
      holder.modelView.setText(
          buildLabeledText("典型职业:", new ForegroundColorSpan(Color.rgb(68, 68, 68)),
              sb.toString().trim(), new ForegroundColorSpan(Color.rgb(160, 160, 160))));
      return convertView;
    }

    /**
     * Joins a label and a value into one text, each segment coloured by its own span that covers
     * exactly its own characters.
     */
    private SpannableStringBuilder buildLabeledText(String label,
        ForegroundColorSpan labelSpan, String text, ForegroundColorSpan textSpan) {
      SpannableStringBuilder builder = new SpannableStringBuilder();
      SpannableString spannableString = new SpannableString(label);
      // The EXCLUSIVE_EXCLUSIVE flag keeps text later inserted at either edge of a segment from
      // taking on its colour.
      spannableString.setSpan(labelSpan, 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      builder.append(spannableString);
      spannableString = new SpannableString(text);
      spannableString.setSpan(textSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      builder.append(spannableString);
      return builder;
    }

  }

  private static class ViewHolder {
    TextView nameView;
    TextView salaryView;
    TextView descView;
    TextView modelView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The position indexes the same list the adapter renders, so it maps straight to the tapped
    // item.
    OccForMajorResModel.OccupationForMajorinfo item = occupations.get(position);
    if(item == null){
      return;
    }
    // Passes the occupation's id and name as the "occupation_id" and "occupation_name" extras.
    startActivity(new Intent(OccForMajorActivity.this,
        OccMajorListActivity.class).putExtra("occupation_id", item.id).
        putExtra("occupation_name", item.name));
  }

}

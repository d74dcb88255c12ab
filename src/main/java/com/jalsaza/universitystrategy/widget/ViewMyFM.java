/*
 * Shows a pull-to-refresh list of FM channels under a header holding a banner image and an
 * optional notice row. loadFmList fetches the index JSON, or falls back to a cached copy when
 * offline, and renderData fills the header and the list. renderData always appends a synthetic
 * "discovery" row with id "-10000" after the fetched entries. Taps on list rows, play icons, the
 * banner and the notice are turned into onFmClick calls with numeric codes, and nothing is
 * reported when no listener is set. The network path casts the context to BaseLoadActivity to show
 * and hide a loading overlay.
 */
package com.jalsaza.universitystrategy.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.MyInterface.OnFmClickListener;
import com.jalsaza.universitystrategy.model.interfaceModel.FMIndexResModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.refresh.OnRefreshListener;
import com.jalsaza.universitystrategy.widget.refresh.SwipeToLoadLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewMyFM extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {
    private NetImageView adImage;
    private Context context;
    private UserInfoModelNew userInfo;
    private ListView listView;
    /**
     * Backs the adapter; after a render its last element is the discovery row.
     */
    private List<FMIndexResModel.ResBean.ContentBean> fmList;
    private FmListAdapter adapter;
    private SwipeToLoadLayout refreshLayout;
    private OnFmClickListener fmClickListener;
    private RelativeLayout noticeLayout;
    private TextView noticeText;

    public void setOnFmClickListener(OnFmClickListener fmClickListener) {
        this.fmClickListener = fmClickListener;
    }

    public ViewMyFM(Context context) {
        this(context, null);
    }

    public ViewMyFM(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * findViews must come before initHeader, which adds the header to listView and starts the
     * first load. bindListeners comes last because it uses adImage and noticeLayout, which
     * initHeader creates.
     */
    private void init(Context context) {
        this.context = context;
        userInfo = SpUtils.getUserInfo();
        inflate(context, R.layout.view_myfm, this);
        findViews();
        initHeader();
        bindListeners();
    }

    private void initHeader() {
        // The header is inflated with no parent and added as a list header, which shifts list
        // positions by one relative to fmList indexes.
        View headerView = inflate(context, R.layout.view_header_fm_home, null);
        adImage = (NetImageView) headerView.findViewById(R.id.ivAd);
        adImage.setDefaultImageResId(R.drawable.empty_photo);
        noticeLayout = (RelativeLayout) headerView.findViewById(R.id.rlnotice);
        noticeText = (TextView) headerView.findViewById(R.id.tvAdContent);
        listView.addHeaderView(headerView);
        fmList = new ArrayList<>();
        adapter = new FmListAdapter();
        listView.setAdapter(adapter);
        loadFmList(true);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
        adImage.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        noticeLayout.setOnClickListener(this);
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.mListView);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_load_layout);
        // Only pull-to-refresh is used; there is no paging.
        refreshLayout.setLoadMoreEnabled(false);
    }

    /**
     * Position 0 is the header, so position - 1 indexes fmList. The discovery row reports code 13,
     * every other row code 1, each with the row's fm_id and the same fixed null, 1, 1L arguments.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0)
            return;
        if (!AppUtils.isCollectionEmpty(fmList) && (position - 1 >= 0 || position - 1 <= fmList.size() - 1)) {

            FMIndexResModel.ResBean.ContentBean currentFm = fmList.get(position - 1);
            if (currentFm != null) {
                if (currentFm.fm_id.equals("-10000")) {
                    if (fmClickListener != null) {
                        fmClickListener.onFmClick(13, null, 1, 1L, currentFm.fm_id);
                    }
                } else {
                    if (fmClickListener != null) {
                        fmClickListener.onFmClick(1, null, 1, 1L, currentFm.fm_id);
                    }
                }
            }
        }


    }

    /**
     * The request URL is the cache key. A missing or empty entry leaves the view unchanged, and
     * parse errors are only printed.
     */
    private void loadCache(String url) {
        String json = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(json)) {
            try {
                renderData(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Offline, it renders the cache and stops the refresh spinner. Online, it optionally shows the
     * overlay, then on success hides it, caches a non-empty body before rendering and renders; on
     * error it only hides the overlay and spinner.
     */
    private void loadFmList(final boolean showLoading) {
        // userInfo from SpUtils must be non-null, since its user_id is read directly.
        final String url = HttpUtils.buildUrl(AppConstants.FM_INDEX_URL, userInfo.user_id, AppUtils.computeUserToken(userInfo.user_id));
        if (!AppUtils.isNetworkConnected()) {
            loadCache(url);
            refreshLayout.setRefreshing(false);
        }else {
            if (showLoading) {
                ((BaseLoadActivity) context).setLoading(true);
            }
            HttpUtils.getInstance().get(url, new ResponseListener() {
                @Override
                public void onResponse(String json) {
                    ((BaseLoadActivity) context).setLoading(false);
                    refreshLayout.setRefreshing(false);
                    if (!TextUtils.isEmpty(json)) {
                        InterfaceCacheDao.getInstance().saveJson(url, json);
                    }
                    try {
                        renderData(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    ((BaseLoadActivity) context).setLoading(false);
                    refreshLayout.setRefreshing(false);
                }
            });
        }

    }

    /**
     * The banner's fm id and redirect type are stored as view tags so onClick can act on them
     * later. The list is rebuilt from scratch on each render.
     */
    private void renderData(String json) {
        FMIndexResModel fmIndexModel = HttpUtils.fromJson(json, FMIndexResModel.class);
        if (fmIndexModel != null) {
            FMIndexResModel.ResBean bean = fmIndexModel.res;
            if (bean != null) {
                adImage.setDefaultImageResId(R.drawable.empty_photo);
                adImage.setImageUrl(bean.banner);
                adImage.setTag(R.id.tag_first, bean.banner_fmid);
                adImage.setTag(R.id.tag_second, bean.banner_redirect_type);
                fmList.clear();
                if (!AppUtils.isCollectionEmpty(bean.content)) {
                    fmList.addAll(bean.content);
                }
                // The discovery row is added even when content is empty. For example, 3 fetched
                // entries give an fmList of size 4 with discovery at index 3, which is list
                // position 4.
                FMIndexResModel.ResBean.ContentBean discoveryBean = new FMIndexResModel.ResBean.ContentBean();
                discoveryBean.title = "发现";
                discoveryBean.fm_id = "-10000";
                discoveryBean.desc = "查看更多FM";
                fmList.add(discoveryBean);

                // The notice appears only when a redirect type is present; otherwise its tags are
                // cleared, so tapping a hidden or stale notice reports nothing.
                if (TextUtils.isEmpty(bean.alert_redirect_type)) {
                    noticeLayout.setVisibility(GONE);
                    noticeLayout.setTag(R.id.tag_first, null);
                    noticeLayout.setTag(R.id.tag_second, null);
                } else {
                    noticeText.setText(bean.alert);
                    noticeLayout.setTag(R.id.tag_first, bean.alert_fmid);
                    noticeLayout.setTag(R.id.tag_second, bean.alert_redirect_type);
                    noticeLayout.setVisibility(VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAd:
                // Both tags are read as Strings. Banner redirect "0" maps to code 15, "12" to 11
                // and "16" to 14; any other value reports nothing.
                String redirectType = (String) adImage.getTag(R.id.tag_second);
                String fmId = (String) adImage.getTag(R.id.tag_first);
                if (!TextUtils.isEmpty(redirectType)) {
                    switch (redirectType) {
                        case "0":
                            if (fmClickListener != null) {
                                fmClickListener.onFmClick(15, null, 1, 1L, fmId);
                            }
                            break;
                        case "12":
                            if (fmClickListener != null) {
                                fmClickListener.onFmClick(11, null, 1, 1L, fmId);
                            }
                            break;
                        case "16":
                            if (fmClickListener != null) {
                                fmClickListener.onFmClick(14, null, 1, 1L, fmId);
                            }
                            break;
                    }
                }
                break;
            // The notice supports only "12" → 11 and "16" → 14; unlike the banner, it has no "0"
            // case.
            case R.id.rlnotice:
                if (noticeLayout != null) {
                    String noticeRedirectType = (String) noticeLayout.getTag(R.id.tag_second);
                    if (!TextUtils.isEmpty(noticeRedirectType)) {
                        String notice_fmId = (String) noticeLayout.getTag(R.id.tag_first);
                        if (noticeRedirectType.equals("12")) {
                            if (fmClickListener != null) {
                                fmClickListener.onFmClick(11, null, 1, 1L, notice_fmId);
                            }
                        } else if (noticeRedirectType.equals("16")) {
                            if (fmClickListener != null) {
                                fmClickListener.onFmClick(14, null, 1, 1L, notice_fmId);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refreshes without the overlay, since the swipe layout shows its own spinner, which
        // loadFmList stops.
        loadFmList(false);
    }

    class FmListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // The count includes the discovery row; the ListView adds the header on top of it.
            return fmList == null ? 0 : fmList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through a ViewHolder stored as the view's tag, so each field is set
         * again on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.adapter_myfm, null);
                viewHolder.icon = (NetImageView2) convertView.findViewById(R.id.ivMusicPic);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                viewHolder.descView = (TextView) convertView.findViewById(R.id.tvDesc);
                viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.ivMusicPlay);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The default image is reset on every bind so a recycled row does not keep its
            // previous placeholder.
            viewHolder.icon.setDefaultImageResId(R.drawable.icon_fm_bar_left);

            if (!AppUtils.isCollectionEmpty(fmList)) {
                FMIndexResModel.ResBean.ContentBean currentFm = fmList.get(position);
                if (currentFm != null) {
                    if (currentFm.fm_id.equals("-10000")) {
                        // The discovery row loads a bundled drawable through Glide and hides the
                        // play icon.
                        Glide.with(getContext()).load(Integer.valueOf(R.drawable.fm_discover_icon)).into(viewHolder.icon);
                        viewHolder.playIcon.setVisibility(GONE);
                    } else {
                        viewHolder.icon.setOval(true);
                        viewHolder.icon.setImageUrl(currentFm.pic);
                        viewHolder.playIcon.setVisibility(VISIBLE);
                    }
                    viewHolder.descView.setText(currentFm.desc);
                    viewHolder.titleView.setText(currentFm.title);
                    // A new listener is created per bind so the play icon reports this row's
                    // fm_id, not a recycled row's.
                    viewHolder.playIcon.setOnClickListener(new FmClickListener(currentFm.fm_id));
                }
            }

            // The grey color is set first because recycled rows may still carry a highlight.
            // Adapter positions 0, 1 and 2 (the first three rows below the header) each get their
            // own color.
            viewHolder.titleView.setTextColor(getResources().getColor(R.color.color_545450));
            if (position == 0) {
                viewHolder.titleView.setTextColor(getResources().getColor(R.color.color_2bab85));
            } else if (position == 1) {
                viewHolder.titleView.setTextColor(getResources().getColor(R.color.color_ffd461));
            } else if (position == 2) {
                viewHolder.titleView.setTextColor(getResources().getColor(R.color.color_105e8c));
            }
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView descView;
            NetImageView2 icon;
            ImageView playIcon;
        }
    }

    /**
     * A tap on a row's play icon reports code 12 with the fm id captured at bind time.
     */
    class FmClickListener implements OnClickListener {
        private String fmId;

        public FmClickListener(String fmId) {
            this.fmId = fmId;
        }

        @Override
        public void onClick(View v) {

            if (fmClickListener != null) {
                fmClickListener.onFmClick(12, null, 1, 1L, fmId);
            }

        }
    }
}

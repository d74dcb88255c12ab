/*
 * Drives a RecyclerView that stacks a banner header, optional VIP function rows, an
 * ads-plus-function-grid row and a list of recommendation rows built from one
 * VolunteerIndexModel.VolunteerIndex. getItemViewType and getItemCount agree on a fixed layout:
 * row 0 is the header, then one row per vip_func entry when that list is non-empty, then the
 * ads/grid row, then one row per uni_recommend entry. The adapter is the single click listener for
 * rows, the VIP info view, the grid items and the ad views; each of these routes to a browser page
 * or through handleRedirect to another screen. The fields bannerAdapter and currentPage persist
 * across binds of the header, so the pager and its page dots are shared state.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.AstScoreSearch;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.IndexSchoolRankActivity;
import com.jalsaza.universitystrategy.activity.MainActivity;
import com.jalsaza.universitystrategy.activity.MajorQueryActivity;
import com.jalsaza.universitystrategy.activity.OccForMajorActivity;
import com.jalsaza.universitystrategy.activity.ProvinceLineSearch;
import com.jalsaza.universitystrategy.activity.SchListByTagActivity;
import com.jalsaza.universitystrategy.activity.SchoolEnrollActivity;
import com.jalsaza.universitystrategy.activity.SchoolRealActivity;
import com.jalsaza.universitystrategy.activity.SchoolSelectActivity;
import com.jalsaza.universitystrategy.activity.SchoolsForNewActivity;
import com.jalsaza.universitystrategy.activity.ScoresFinduniActivity;
import com.jalsaza.universitystrategy.activity.SearchSchoolByArea;
import com.jalsaza.universitystrategy.activity.ToolSpecialtyActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.FunctionIconBean;
import com.jalsaza.universitystrategy.model.interfaceModel.VolunteerIndexModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.MyGridView;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.jalsaza.universitystrategy.widget.VolunteerAdView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class VolunteerIndexAdapter extends RecyclerView.Adapter implements View.OnClickListener,
        AdapterView.OnItemClickListener, VolunteerAdView.OnAdClickListener {
    private Activity activity;
    private VolunteerIndexModel.VolunteerIndex volunteerIndex;
    /**
     * Set from whether vip_func is empty, once at construction; when true the VIP rows are left
     * out and the ads/grid row sits directly at position 1.
     */
    private boolean isVip;

    private FunctionPagerAdapter bannerAdapter;
    /**
     * Index of the banner page whose dot is selected; written by the page listener and read when
     * the dots are rebuilt.
     */
    private int currentPage; // 当前页码

    public VolunteerIndexAdapter(Activity activity, VolunteerIndexModel.VolunteerIndex volunteerIndex) {
        this.activity = activity;
        this.volunteerIndex = volunteerIndex;
        this.isVip = AppUtils.isCollectionEmpty(volunteerIndex.vip_func);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Types 0 and 2 both use HeaderHolder but inflate different layouts, so each holder fills
        // only the view fields its own layout contains; any type other than 0, 1 or 2 gets a
        // recommendation row.
        switch (viewType) {
            case 0:
                holder = new HeaderHolder(LayoutInflater.from(activity).inflate(R.layout.item_volunteer_head, parent, false));
                break;
            case 1:
                holder = new VipHolder(LayoutInflater.from(activity).inflate(R.layout.item_volunteer_head_vip, parent, false));
                break;
            case 2:
                holder = new HeaderHolder(LayoutInflater.from(activity).inflate(R.layout.item_volunteer_head2, parent, false));
                break;
            default:
                holder = new VolunteerHolder(LayoutInflater.from(activity).inflate(R.layout.item_volunteer, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                bindHeader((HeaderHolder) holder, volunteerIndex.function_icon);
                break;
            case 1:
                // VIP rows start at position 1, so position - 1 is the index into vip_func.
                bindVipFunc((VipHolder) holder, position - 1);
                break;
            case 2:
                bindAds((HeaderHolder) holder);
                bindFuncGrid((HeaderHolder) holder);
                break;
            default:
                // Recommendation rows come after the header, any VIP rows and the ads/grid row.
                // With 3 VIP functions and 5 recommendations, position 5 maps to 5 - 2 - 3 = 0 and
                // position 9 to 4.
                int itemPosition = isVip ? position - 2 : (position - 2 - volunteerIndex.vip_func.size());
                VolunteerIndexModel.UniRecommend item = volunteerIndex.uni_recommend.get(itemPosition);
                bindRecommend((VolunteerHolder) holder, item);
                // The URL tag is what onClick falls back to when the tag is not a ChongCiFuns, so
                // recommendation rows open that URL in the browser.
                holder.itemView.setTag(item.url);
                holder.itemView.setOnClickListener(this);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_vip_info:
                activity.startActivity(new Intent(activity, BrowserActivity.class)
                        .putExtra("BROWSER_URL_INFO", volunteerIndex.vip_url));
                break;
            // Row taps land here: VIP rows carry a ChongCiFuns tag and go through handleRedirect;
            // every other tag is cast to String, which holds for recommendation rows because they
            // are tagged with item.url.
            default:
                Object tag = v.getTag();
                if (tag instanceof VolunteerIndexModel.ChongCiFuns) {
                    VolunteerIndexModel.ChongCiFuns funItem = (VolunteerIndexModel.ChongCiFuns) tag;
                    handleRedirect(activity, funItem.icon_type, funItem.url, funItem.id);
                } else {
                    MobclickAgent.onEvent(activity, "college_recommend");
                    activity.startActivity(new Intent(activity, BrowserActivity.class).putExtra("BROWSER_URL_INFO", (String) tag));
                }
        }
    }

    private void bindRecommend(VolunteerHolder holder, VolunteerIndexModel.UniRecommend item) {
        holder.icon.setImageUrl(item.img);
        holder.titleView.setText(item.title);
        holder.descView.setText(item.desc);
        holder.tagImage.setImageUrl(item.icon);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) { // 头部
            return 0;
        }
        // Without VIP rows the layout is header, ads/grid at 1, recommendations from 2 on.
        if (isVip) {
            return position == 1 ? 2 : 3;
        }
        // With VIP rows, positions 1..size are VIP rows and size + 1 is the ads/grid row; e.g.
        // size 3 gives VIP at 1 to 3, ads/grid at 4 and recommendations from 5.
        int size = volunteerIndex.vip_func.size();
        if (position <= size) {
            return 1;
        } else {
            return position == size + 1 ? 2 : 3;
        }


    }

    @Override
    public int getItemCount() {
        // The header and the ads/grid row are always counted, which is the fixed 2 in each branch.
        // Example: 3 VIP functions and 5 recommendations give 5 + 2 + 3 = 10 rows.
        if (AppUtils.isCollectionEmpty(volunteerIndex.uni_recommend)) { // 推荐信息为空
            return AppUtils.isCollectionEmpty(volunteerIndex.vip_func) ? 2 : volunteerIndex.vip_func.size() + 2;
        } else {
            return isVip ? volunteerIndex.uni_recommend.size() + 2 : volunteerIndex.uni_recommend.size() + 2 + volunteerIndex.vip_func.size();
        }
    }

    @Override
    public void onAdClick(VolunteerIndexModel.ChongCiAds item) {
        if (item == null) return;
        // An ad with vip_level of 0 or less, or any ad when the current user is a top VIP, passes
        // true as the last argument to openByTypeString.
        AppUtils.openByTypeString(activity, item.redirect_type, item.redirect_value, item.vip_level <= 0 || AppUtils.isCurrentUserTopVip());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // Only grids backed by a VolunteerFuncAdapter are handled; the clicked position is
        // resolved to its ChongCiFuns and redirected like a tapped VIP row.
        if (adapter instanceof VolunteerFuncAdapter) {
            VolunteerIndexModel.ChongCiFuns item = ((VolunteerFuncAdapter) adapter).getFunction(position);
            handleRedirect(activity, item.icon_type, item.url, item.id);
        }
    }


    /**
     * position is already the vip_func index, offset by onBindViewHolder. Tagging the row with the
     * item lets onClick recognise it as a function and route it through handleRedirect.
     */
    private void bindVipFunc(VipHolder holder, int position) {
        VolunteerIndexModel.ChongCiFuns item = volunteerIndex.vip_func.get(position);
        if (item != null) {
            holder.vipImage.setImageUrl(item.icon);
            holder.vipTitle.setText(item.title);
            holder.vipDesc.setText(item.desc);
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(this);
        }
    }

    private void bindFuncGrid(HeaderHolder holder) {
        // Compares how many child views the grid currently holds with the function count; a fresh
        // grid with no children gets a new adapter and click listener, while one already holding
        // that many children keeps its adapter.
        if (holder.funcGrid.getChildCount() != volunteerIndex.chongci_func.size()) {
            holder.funcGrid.setAdapter(new VolunteerFuncAdapter(activity, volunteerIndex.chongci_func));
            holder.funcGrid.setOnItemClickListener(this);
        }
    }

    private void bindAds(HeaderHolder holder) {
        // With no ads the whole horizontal strip is hidden; the strip is made visible again only
        // in the rebuild branch below.
        if (AppUtils.isCollectionEmpty(volunteerIndex.chongci_ads)) {
            holder.scrollView.setVisibility(View.GONE);
        } else if (holder.adsLayout.getChildCount() != volunteerIndex.chongci_ads.size()) {
            holder.scrollView.setVisibility(View.VISIBLE);
            for (int i = 0; i < volunteerIndex.chongci_ads.size(); i++) {
                VolunteerAdView adView = new VolunteerAdView(activity);
                adView.bind(volunteerIndex.chongci_ads.get(i), this);

                // Each ad card is a fixed 185 by 85 dp; cards after the first get a 10 dp left
                // margin so the gap sits only between cards.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(185.0f), AppUtils.dpToPx(85.0f));
                if (i > 0) {
                    params.setMargins(AppUtils.dpToPx(10.0f), 0, 0, 0);
                }
                holder.adsLayout.addView(adView, params);
            }

        }
    }

    private void bindHeader(final HeaderHolder holder, ArrayList<FunctionIconBean> list) {
        // Only visible icons are paged and counted for the dots below.
        final ArrayList<FunctionIconBean> bannerList = ToolListAdapter.filterVisible(list);
        // The pager adapter and page listener are set up once for this adapter's lifetime. Later
        // binds call notifyDataSetChanged() on the existing adapter and do not hand it the newly
        // filtered list.
        if (bannerAdapter == null) {
            bannerAdapter = new FunctionPagerAdapter(activity, bannerList);
            holder.viewPager.setAdapter(bannerAdapter);
            holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Moves the selection from the dot of the previous page to the dot of the new
                    // page, then records the new page so the next change and any dot rebuild know
                    // which dot is lit.
                    holder.pointsLayout.getChildAt(currentPage).setSelected(false);
                    holder.pointsLayout.getChildAt(position).setSelected(true);
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            bannerAdapter.notifyDataSetChanged();
        }

        // The VIP info strip is shown only when there are VIP rows, and its tap is routed to
        // onClick's tv_vip_info branch, which opens vip_url.
        if (isVip) {
            holder.vipInfoBottom.setVisibility(View.GONE);
        } else {
            holder.vipInfoBottom.setVisibility(View.VISIBLE);
            holder.vipInfoView.setOnClickListener(this);
        }


        int count;
        // Page count is the icon count divided by 8, rounded up: 16 icons give 2 pages and 17 give
        // 3.
        if (bannerList.size() % 8 == 0) { // 轮播点
            count = bannerList.size() / 8;
        } else {
            count = (bannerList.size() / 8) + 1;
        }
        // A single page needs no dots, so the dot row is hidden.
        if (count == 1) {
            holder.pointsLayout.setVisibility(View.GONE);
        } else {
            holder.pointsLayout.setVisibility(View.VISIBLE);
            // Dots are rebuilt only when the page count changes; each is an 8 dp square with 4 dp
            // on either side.
            if (holder.pointsLayout.getChildCount() != count) {
                holder.pointsLayout.removeAllViews();
                int size = AppUtils.dpToPx(8.0f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 2, 0, size / 2, 0);
                for (int i = 0; i < count; i++) {
                    View view = new View(activity);
                    view.setBackgroundResource(R.drawable.banner_dot_select);
                    view.setLayoutParams(params);
                    holder.pointsLayout.addView(view);
                }
                // Re-selects the dot for the page recorded in currentPage, so a rebuild keeps the
                // indicator in step with the pager.
                holder.pointsLayout.getChildAt(currentPage).setSelected(true);
            }
        }

    }


    /**
     * Type "0" means a web link and opens url in the browser when it is non-empty; any other type
     * dispatches on id, and an empty id does nothing. The numbered ids open native screens,
     * several of them first logging a MobclickAgent event.
     */
    private void handleRedirect(Context context, String type, String url, String id) {
        if ("0".equals(type)) { // 跳转至网页
            if (!TextUtils.isEmpty(url)) {
                context.startActivity(new Intent(context, BrowserActivity.class).putExtra("BROWSER_URL_INFO", url));
            }
        } else if (!TextUtils.isEmpty(id)) {
            switch (id) {
                case "1": // 院校选择埋点
                    MobclickAgent.onEvent(context.getApplicationContext(), "college_list");
                    context.startActivity(new Intent(context, SchoolSelectActivity.class));
                    break;
                case "2": // 专业查询埋点
                    MobclickAgent.onEvent(context.getApplicationContext(), "search_as_major");
                    context.startActivity(new Intent(context, MajorQueryActivity.class)
                            .putExtra("BROWSER_URL_INFO", AppConstants.MAJOR_QUERY_URL)
                            .putExtra("SHARE_OPT_TYPE", 0));
                    break;
                case "3":
                    MobclickAgent.onEvent(context.getApplicationContext(), "college_rank");
                    context.startActivity(new Intent(context, IndexSchoolRankActivity.class));
                    break;
                case "4": // 区域选校
                    // Opens area search preset to the province stored in the saved user info.
                    UserInfoModelNew userInfo = SpUtils.getUserInfo();
                    context.startActivity(new Intent(context, SearchSchoolByArea.class)
                            .putExtra("SEARCHSCHOOLBYAREA_PROV_ID_FLAG", userInfo.getDefaultProvID())
                            .putExtra("SEARCHSCHOOLBYAREA_PROV_NAME_FLAG", userInfo.getDefaultProvName()));
                    break;
                case "5": // 按分数查大学
                    MobclickAgent.onEvent(context.getApplicationContext(), "search_as_score");
                    context.startActivity(new Intent(context, ScoresFinduniActivity.class).putExtra("type", 0));
                    break;
                case "6": // 同分参考
                    MobclickAgent.onEvent(context.getApplicationContext(), "tongfen");
                    // Builds the page URL from the first entry of the stored GPS province, falling
                    // back to the fixed code "11" when none is stored.
                    String[] gpsProvince = SpUtils.getGpsProvince();
                    context.startActivity(new Intent(context, BrowserActivity.class)
                            .putExtra("BROWSER_URL_INFO",
                                    HttpUtils.buildUrl(AppConstants.SAME_SCORE_URL, gpsProvince == null ? "11" : gpsProvince[0]))
                            .putExtra("SHARE_OPT_TYPE", 0));
                    break;
                case "7":
                    context.startActivity(new Intent(context, OccForMajorActivity.class));
                    break;
                // Ids 9 and 10 open the same tag list screen and differ only in the tag id and
                // label passed.
                case "9": //院校列表->985
                    context.startActivity(new Intent(context, SchListByTagActivity.class)
                            .putExtra("SCHOOL_TAG_ID", "1").putExtra("SCHOOL_TAG_NAME", "985"));
                    break;
                case "10": //院校列表->211
                    context.startActivity(new Intent(context, SchListByTagActivity.class)
                            .putExtra("SCHOOL_TAG_ID", "2").putExtra("SCHOOL_TAG_NAME", "211"));
                    break;
                case "11":
                    context.startActivity(new Intent(context, SchoolRealActivity.class));
                    break;
                case "12"://分数线
                    context.startActivity(new Intent(context, ProvinceLineSearch.class));
                    break;

                case "13"://招生简章
                    context.startActivity(new Intent(context, SchoolEnrollActivity.class));
                    break;
                case "14"://选科工具
                    context.startActivity(new Intent(context, ToolSpecialtyActivity.class));
                    break;
                case "15"://校考成绩
                    context.startActivity(new Intent(context, AstScoreSearch.class));
                    break;
                case "16":
                    context.startActivity(new Intent(context, SchoolsForNewActivity.class));
                    break;
                // Ids with no case here, including "8", end up in this branch, which casts context
                // to MainActivity to show a notice through its share dialog, so context must be a
                // MainActivity.
                default:
                    ((MainActivity) context).getShareDialog().showMessage("当前版本不支持该功能，请及时更新应用");
                    break;
            }
        }
    }


    /**
     * Shared by row types 0 and 2: type 0 uses the pager, dots and VIP info views, while type 2
     * uses the ad strip and the function grid.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder {
        private ViewPager viewPager;
        private LinearLayout pointsLayout;
        /**
         * Its id is tv_vip_info, which onClick matches to open vip_url.
         */
        private View vipInfoView;
        private View vipInfoBottom;

        private HorizontalScrollView scrollView;
        private LinearLayout adsLayout;
        private MyGridView funcGrid;


        private HeaderHolder(View itemView) {
            super(itemView);
            this.viewPager = (ViewPager) itemView.findViewById(R.id.vpTools);
            this.pointsLayout = (LinearLayout) itemView.findViewById(R.id.ll_points);
            this.vipInfoView = itemView.findViewById(R.id.tv_vip_info);
            this.vipInfoBottom = itemView.findViewById(R.id.fl_vip_infos_bottom);

            this.scrollView = (HorizontalScrollView) itemView.findViewById(R.id.mHorizontalScrollView);
            this.adsLayout = (LinearLayout) itemView.findViewById(R.id.ll_volunteer_ads);
            this.funcGrid = (MyGridView) itemView.findViewById(R.id.gv_volunteer_ad_funcs);
        }
    }

    private class VipHolder extends RecyclerView.ViewHolder {
        private NetImageView2 vipImage;
        private TextView vipTitle;
        private TextView vipDesc;

        private VipHolder(View itemView) {
            super(itemView);
            this.vipImage = (NetImageView2) itemView.findViewById(R.id.riv_vip);
            this.vipTitle = (TextView) itemView.findViewById(R.id.tv_vip_title);
            this.vipDesc = (TextView) itemView.findViewById(R.id.tv_vip_desc);
        }
    }

    private class VolunteerHolder extends RecyclerView.ViewHolder {
        private NetImageView2 icon;
        private NetImageView tagImage;
        private TextView titleView;
        private TextView descView;

        private VolunteerHolder(View itemView) {
            super(itemView);
            this.icon = (NetImageView2) itemView.findViewById(R.id.niv_icon);
            this.tagImage = (NetImageView) itemView.findViewById(R.id.iv_volunteer_tag);

            // The corner radius and placeholder image are applied only when the layout has this
            // icon view.
            if (this.icon != null) {
                this.icon.setCornerRadius(AppUtils.dpToPx(5.0f));
                this.icon.setDefaultImageResId(R.drawable.empty_photo);
            }
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title);
            this.descView = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}

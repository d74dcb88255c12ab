/*
 * Feeds a RecyclerView whose position 0 is a profile header and whose later positions each show
 * one entry of the spaces list. The constructor copies the icons, spaces and two URLs out of the
 * info model once. If that model is null, these fields stay null and only the header is shown. The
 * adapter registers itself as the click listener on every header control and every item row, so
 * onClick is the single place where taps become screen launches. onClick tells header controls
 * apart by view id and recognizes item rows by the SpacesBean that bindItem stores in the row's
 * tag.
 */
package com.jalsaza.universitystrategy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.activity.BrowserActivity;
import com.jalsaza.universitystrategy.activity.MyBackUpActivity;
import com.jalsaza.universitystrategy.activity.MyLessonActivity;
import com.jalsaza.universitystrategy.activity.TeacherCenterActivity;
import com.jalsaza.universitystrategy.activity.UserCenterActivity;
import com.jalsaza.universitystrategy.activity.UserEditInfoActivity;
import com.jalsaza.universitystrategy.activity.UserMyTaskActivity;
import com.jalsaza.universitystrategy.activity.VolunteerActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.IconBean;
import com.jalsaza.universitystrategy.model.interfaceModel.IconsBean;
import com.jalsaza.universitystrategy.model.interfaceModel.SpacesBean;
import com.jalsaza.universitystrategy.model.interfaceModel.UseMyInfoModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView2;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 *
 * 我的 adapter
 */

public class MineAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Header icon data; when null, both the VIP count text and the four icon slots are left
     * unbound.
     */
    private IconBean icons;
    /**
     * Item data; when null, getItemCount reports only the header.
     */
    private List<SpacesBean> spaces;
    private Context context;
    private UserInfoModelNew userInfo;
    private UseMyInfoModel myInfo;
    /**
     * Read by onClick for ll_my_address; a null or empty value makes that tap do nothing.
     */
    private String peisongUrl;
    /**
     * Read by onClick for ll_my_gift; a null or empty value makes that tap launch nothing, though
     * the analytics event is still sent.
     */
    private String inviteUrl;

    /**
     * With a null myInfo, the myInfo, icons, spaces and URL fields all remain null; userInfoNew is
     * stored either way and may also be null.
     */
    public MineAdapter(Context context,UserInfoModelNew userInfoNew,UseMyInfoModel myInfo){
        this.context = context;
        this.userInfo = userInfoNew;
        if(myInfo!=null){
            this.myInfo = myInfo;
            icons = myInfo.icons;
            spaces = myInfo.spaces;
            peisongUrl = myInfo.peisong_url;
            inviteUrl = myInfo.invite_url;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the header layout; type 1 and any unexpected type fall through to the
        // item layout.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0:
                holder = new HeaderViewHolder(layoutInflater.inflate(R.layout.view_mine_header, parent, false));
                break;
            case 1:
            default:
                holder = new ItemViewHolder(layoutInflater.inflate(R.layout.view_mine_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts depend on getItemViewType matching the switch in onCreateViewHolder, so
        // changing one requires changing the other.
        if (getItemViewType(position) == 0) {
            bindHeader((HeaderViewHolder) holder);
        } else {
            bindItem((ItemViewHolder) holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header; every other position maps to the item holder.
        return (position == 0) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header: three spaces give 4 rows, and an empty or null list gives 1
        // row.
        return spaces == null ? 1 : spaces.size() + 1;
    }


    @Override
    public void onClick(View v) {
        // The cases below use ids of header controls; an item row has no listed id and so reaches
        // the default branch.
        int vId = v.getId();
        switch (vId) {
            case R.id.ll_edit_userinfo_layout:
            case R.id.tv_edit_userinfo:
                //编辑个人信息
                MobclickAgent.onEvent(context.getApplicationContext(), "edit_info");
                // The user id and type come from SpUtils at click time, not from the userInfo
                // field bound in the header.
                Intent intent_edit = new Intent(context, UserEditInfoActivity.class);
                intent_edit.putExtra("flag","edit");
                intent_edit.putExtra("user_id",SpUtils.getUserInfo().user_id);
                intent_edit.putExtra("type",SpUtils.getUserInfo().type);
                context.startActivity(intent_edit);
                break;
            case R.id.tv_open_vip: //开通vip
                MobclickAgent.onEvent(context, "open_vip");
                // A top-VIP user goes to vip_home_url and anyone else to vip_buy_url; a null
                // myInfo or an empty chosen URL sends the event but opens nothing.
                if (myInfo != null) {
                    String url = "";
                    if(AppUtils.isTopVip(userInfo)){ //高级vip跳入会员中心
                        url = myInfo.vip_home_url;
                    }else{
                        url = myInfo.vip_buy_url;
                    }
                    if (!TextUtils.isEmpty(url)) {
                        Intent vipIntent = new Intent(context, BrowserActivity.class);
                        vipIntent.putExtra("BROWSER_URL_INFO", url);
                        vipIntent.putExtra("SHARE_OPT_TYPE", 0);
                        context.startActivity(vipIntent);
                    }
                }

                break;
            case R.id.tv_mypage: //主页
                // Without userInfo the tap is ignored; role "2" opens TeacherCenterActivity with
                // the user id, and any other role opens UserCenterActivity with no extras, the
                // only path that sends the homepage event.
                if(userInfo!=null){
                    if("2".equals(userInfo.role)){
                        //老师
                        Intent teacherIntent = new Intent(context, TeacherCenterActivity.class);
                        teacherIntent.putExtra("user_id",userInfo.user_id);
                        context.startActivity(teacherIntent);
                    }else{
                        MobclickAgent.onEvent(context, "homepage");
                        Intent userCenterIntent = new Intent(context, UserCenterActivity.class);
                        context.startActivity(userCenterIntent);
                    }
                }

                break;
            case R.id.ll_my_gold:
                //任务中心
                MobclickAgent.onEvent(context.getApplicationContext(), "my_money");
                Intent intentGold = new Intent(context, UserMyTaskActivity.class);
                context.startActivity(intentGold);
                break;
            case R.id.ll_my_lesson:
                //我的课程
                MobclickAgent.onEvent(context, "my_lesson");
                Intent lessonIntent = new Intent(context, MyLessonActivity.class);
                context.startActivity(lessonIntent);
                break;
            case R.id.ll_my_gift:
                //邀请有礼
                MobclickAgent.onEvent(context, "invite");
                if(!TextUtils.isEmpty(inviteUrl)){
                    Intent intent = new Intent(context,BrowserActivity.class);
                    intent.putExtra("BROWSER_URL_INFO",inviteUrl);
                    intent.putExtra("SHARE_OPT_TYPE",0);
                    context.startActivity(intent);
                }
                break;
            case R.id.ll_my_address:
                if(!TextUtils.isEmpty(peisongUrl)){
                    // This launch passes only the URL extra, without the SHARE_OPT_TYPE extra that
                    // the other browser launches here add.
                    context.startActivity(new Intent(context,BrowserActivity.class).putExtra("BROWSER_URL_INFO",peisongUrl));
                }
                break;
            case R.id.ll_my_volunteers:
                //志愿填报
                context.startActivity(new Intent(context, VolunteerActivity.class));
                break;
            case R.id.ll_my_collection:
                context.startActivity(new Intent(context, MyBackUpActivity.class));
                break;
            case R.id.ll_vip_layout:
                // Unlike tv_open_vip, this always targets vip_home_url, whatever the user's VIP
                // level.
                MobclickAgent.onEvent(context, "open_vip");
                if(myInfo!=null&&!TextUtils.isEmpty(myInfo.vip_home_url)){
                    Intent intent = new Intent(context,BrowserActivity.class);
                    intent.putExtra("BROWSER_URL_INFO",myInfo.vip_home_url);
                    intent.putExtra("SHARE_OPT_TYPE",0);
                    context.startActivity(intent);
                }
                break;
            default:
                // Item rows carry their SpacesBean under tag_first, set in bindItem; the cast of
                // context to Activity requires the adapter to be built with an Activity context.
                Object tag = v.getTag(R.id.tag_first);
                if (tag != null && tag instanceof SpacesBean) {
                    SpacesBean spacesBean = (SpacesBean) tag;
                    AppUtils.openByTypeString((Activity) context,spacesBean.type,spacesBean.value,true);
                }

                break;
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        //保存Vip url
        if(myInfo!=null && !TextUtils.isEmpty(myInfo.vip_buy_url)){
            SpUtils.putString("vip_url", myInfo.vip_buy_url);
        }

        //点击事件
        holder.editUserInfo.setOnClickListener(this);

        if (userInfo != null) {
            holder.nickname.setText(userInfo.nickname);
            // The displayed id is show_userid with a fixed prefix, not user_id.
            holder.userId.setText("高考帮ID："+ userInfo.show_userid);
            holder.avatar.setOval(true);
            holder.avatar.setDefaultImageResId(R.drawable.icon_user_not_login);
            holder.avatar.setImageUrl(userInfo.avatar);
            //角色对应文字颜色
            CommonUtils.setRoleTextColor(null,holder.nickname,userInfo, CommonUtils.getAppColor(R.color.white));
            //用户等级
            CommonUtils.setVipIcon(holder.vipTagImage,userInfo,null);
            //主页点击事件
            holder.myPage.setOnClickListener(this);
            //是否是vip 设置开通会员按钮文字
            if(AppUtils.isTopVip(userInfo)){
                // The label and the tv_open_vip target in onClick both follow
                // AppUtils.isTopVip(userInfo), so they stay consistent.
                holder.openVip.setText("我的会员");
            }else{
                holder.openVip.setText("开通会员");
            }
            holder.openVip.setOnClickListener(this);

            holder.myGoldLayout.setOnClickListener(this);
            holder.myLessonLayout.setOnClickListener(this);
            holder.myCollectionLayout.setOnClickListener(this);
            holder.myVolunteersLayout.setOnClickListener(this);

            // When icons is null, the count text keeps whatever the layout or an earlier bind set.
            if (icons != null)
                holder.vipTotal.setText(buildVipText(icons.vip_total));
            bindIcons(holder);

            //vip布局点击事件
            holder.vipLayout.setOnClickListener(this);
            holder.editInfoLayout.setOnClickListener(this);


            holder.goldNum.setText(userInfo.mygold_num);

            // Uses AppUtils.isCurrentUserTopVip() rather than the userInfo field, so the notice
            // follows that check even if the two disagree.
            holder.vipNoticeLayout.setVisibility(AppUtils.isCurrentUserTopVip()?View.GONE:View.VISIBLE);

            holder.myAddressLayout.setOnClickListener(this);
            holder.myGiftLayout.setOnClickListener(this);
        }

    }

    /**
     * Binds one spaces entry. When AppUtils.isCollectionEmpty(spaces) is true, the holder is left
     * as it was.
     */
    private void bindItem(ItemViewHolder holder, int position) {
        if (AppUtils.isCollectionEmpty(spaces)) return;

        // Shifts past the header: position 1 reads spaces[0], and position 3 reads spaces[2].
        int dataPos = position - 1;
        // Positions outside the list leave the holder unchanged.
        if (dataPos >= 0 && dataPos < spaces.size()) {
            SpacesBean infoBean = spaces.get(dataPos);
            // A null entry also leaves the recycled row showing the previous entry's texts.
            if (infoBean != null) {
                holder.title.setText(infoBean.title);
                holder.time.setText(infoBean.ctime);
                holder.subtitle.setText(infoBean.sub_title);

                // The tag is what lets onClick's default branch recover this entry when the row is
                // tapped.
                holder.itemView.setTag(R.id.tag_first,infoBean);
                holder.itemView.setOnClickListener(this);
            }
        }
    }

    /**
     * Fills at most four fixed slots in order: two items fill slots 1 and 2 and leave slots 3 and
     * 4 as they were, and items past the fourth are ignored.
     */
    private void bindIcons(HeaderViewHolder holder) {
        if (icons == null) return;

        List<IconsBean> items = icons.items;
        if (AppUtils.isCollectionEmpty(items))
            return;

        if (items.size() >= 1)
            bindIcon(holder.vipPic1, holder.vipText1, items.get(0));

        if (items.size() >= 2)
            bindIcon(holder.vipPic2, holder.vipText2, items.get(1));

        if (items.size() >= 3)
            bindIcon(holder.vipPic3, holder.vipText3, items.get(2));

        if (items.size() >= 4)
            bindIcon(holder.vipPic4, holder.vipText4, items.get(3));
    }

    private void bindIcon(NetImageView2 iconView, TextView textView, IconsBean data) {
        // A null entry leaves that slot's image and text untouched.
        if (data != null) {
            iconView.setImageUrl(data.icon);
            textView.setText(data.name);
        }
    }

    /**
     * Builds one string from three pieces in the same color: a fixed prefix at 12dp, the count at
     * 20dp and bold, and a fixed suffix at 12dp. For example, "1234" becomes prefix + "1234" +
     * suffix, with only the number enlarged.
     */
    private SpannableStringBuilder buildVipText(String vipTotal) {
        // A null or empty total is shown as "-" so the middle span still has text to cover.
        if (TextUtils.isEmpty(vipTotal)) vipTotal = "-";

        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannable = new SpannableString("已有");
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#AE975C")), 0, "已有".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes the size density-independent pixels rather than raw pixels.
        spannable.setSpan(new AbsoluteSizeSpan(12, true), 0, "已有".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannable);
        spannable = new SpannableString(vipTotal);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#AE975C")), 0, vipTotal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(20, true), 0, vipTotal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, vipTotal.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannable);
        spannable = new SpannableString("同学开通会员");
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#AE975C")), 0, "同学开通会员".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(12, true), 0, "同学开通会员".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannable);
        return builder;
    }

    /**
     * Looks up every header view once when the holder is created, so bindHeader only sets content
     * and listeners.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView editUserInfo;
        TextView goldNum;
        TextView nickname;
        TextView userId;
        NetImageView2 avatar;
        TextView myPage;
        TextView openVip;
        TextView vipTotal;
        LinearLayout myGoldLayout;
        LinearLayout myLessonLayout;
        LinearLayout myCollectionLayout;
        LinearLayout myVolunteersLayout;
        NetImageView2 vipPic1;
        NetImageView2 vipPic2;
        NetImageView2 vipPic3;
        NetImageView2 vipPic4;
        TextView vipText1;
        TextView vipText2;
        TextView vipText3;
        TextView vipText4;
        LinearLayout vipLayout;
        LinearLayout editInfoLayout;
        RelativeLayout vipNoticeLayout;
        LinearLayout myAddressLayout;
        LinearLayout myGiftLayout;
        ImageView vipTagImage;

        HeaderViewHolder(View itemView) {
            super(itemView);

            editUserInfo = (TextView) itemView.findViewById(R.id.tv_edit_userinfo);
            goldNum = (TextView) itemView.findViewById(R.id.tv_gold_num);

            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            userId = (TextView) itemView.findViewById(R.id.tv_user_id);
            avatar = (NetImageView2) itemView.findViewById(R.id.riStudentIcon);

            myPage = (TextView) itemView.findViewById(R.id.tv_mypage);
            openVip = (TextView) itemView.findViewById(R.id.tv_open_vip);
            vipTotal = (TextView) itemView.findViewById(R.id.tv_vip_total);
            myGoldLayout = (LinearLayout) itemView.findViewById(R.id.ll_my_gold);
            myLessonLayout = (LinearLayout) itemView.findViewById(R.id.ll_my_lesson);
            myCollectionLayout = (LinearLayout) itemView.findViewById(R.id.ll_my_collection);
            myVolunteersLayout = (LinearLayout) itemView.findViewById(R.id.ll_my_volunteers);
            vipPic1 = (NetImageView2) itemView.findViewById(R.id.ivVipPic1);
            vipPic2 = (NetImageView2) itemView.findViewById(R.id.ivVipPic2);
            vipPic3 = (NetImageView2) itemView.findViewById(R.id.ivVipPic3);
            vipPic4 = (NetImageView2) itemView.findViewById(R.id.ivVipPic4);
            vipText1 = (TextView) itemView.findViewById(R.id.ivVipText1);
            vipText2 = (TextView) itemView.findViewById(R.id.ivVipText2);
            vipText3 = (TextView) itemView.findViewById(R.id.ivVipText3);
            vipText4 = (TextView) itemView.findViewById(R.id.ivVipText4);
            vipLayout = (LinearLayout) itemView.findViewById(R.id.ll_vip_layout);
            editInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_edit_userinfo_layout);
            vipNoticeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_vip_notice);
            myAddressLayout = (LinearLayout) itemView.findViewById(R.id.ll_my_address);
            myGiftLayout = (LinearLayout) itemView.findViewById(R.id.ll_my_gift);
            vipTagImage = (ImageView) itemView.findViewById(R.id.iv_vip_tag);
        }
    }

    /**
     * Holds the three text views that bindItem fills for one spaces entry.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        TextView subtitle;

        ItemViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tv_item_title);
            time = (TextView) itemView.findViewById(R.id.tv_item_time);
            subtitle = (TextView) itemView.findViewById(R.id.tv_item_subtitle);
        }
    }
}

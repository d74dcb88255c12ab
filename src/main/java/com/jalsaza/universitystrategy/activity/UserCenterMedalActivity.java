/*
 * Shows the user's medal center: a row of worn medal icons above a grid of every medal, loaded
 * from the medal-center endpoint or, when offline, from the interface cache. Parsed medals fill
 * medalList, which the grid adapter reads. The worn entries are rebuilt into
 * userInfo.mymedal_list, which drives the top row. A tap on a grid cell buys an unowned medal in
 * normal mode, or in manage mode toggles whether an owned medal is worn, updating both lists from
 * the server reply. The changed user info is written back through SpUtils on back press and when
 * instance state is saved.
 */
package com.jalsaza.universitystrategy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.database.InterfaceCacheDao;
import com.jalsaza.universitystrategy.model.MyInterface.StringIntResulCallback;
import com.jalsaza.universitystrategy.model.interfaceModel.CenterMedalModel;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.MedalModel;
import com.jalsaza.universitystrategy.model.interfaceModel.UserCenterMedal;
import com.jalsaza.universitystrategy.model.interfaceModel.WearMedelModel;
import com.jalsaza.universitystrategy.model.usuallyModel.UserInfoModelNew;
import com.jalsaza.universitystrategy.utils.AppUtils;
import com.jalsaza.universitystrategy.utils.CommonUtils;
import com.jalsaza.universitystrategy.utils.HttpUtils;
import com.jalsaza.universitystrategy.utils.ResponseListener;
import com.jalsaza.universitystrategy.utils.ServerApiManager;
import com.jalsaza.universitystrategy.utils.SpUtils;
import com.jalsaza.universitystrategy.widget.NetImageView;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCenterMedalActivity extends BaseLoadActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Backing list for the grid; its order matters because click positions, and the positions
     * captured by the buy and toggle callbacks, index straight into it.
     */
    private List<UserCenterMedal> medalList;
    private UserCenterMedalActivity.MedalAdapter medalAdapter;
    private GridView medalGridView;
    private TextView manageButton;
    private LinearLayout myMedalsLayout;
    /**
     * Copy of the stored user info; medal changes are applied to this object and reach storage
     * only through saveUserInfo in onBackPressed and onSaveInstanceState.
     */
    private UserInfoModelNew userInfo;
    /**
     * When true, a tap on an owned medal toggles wearing; when false, a tap on an unowned medal
     * starts a purchase. Flipped only by the action bar right button.
     */
    private boolean manageMode = false;

    @Override
    protected void initData() {
        setActionBarEnabled(true);
        userInfo = SpUtils.getUserInfo();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        actionBars.setTitle("勋章中心");
        actionBars.setLeftImgBack(this);
        manageButton = actionBars.getRightButton();
        manageButton.setText("管理");
        manageButton.setEnabled(false);  //未加载完成，不可点按钮
        manageButton.setVisibility(View.VISIBLE);
        manageButton.setOnClickListener(this);
        myMedalsLayout = (LinearLayout) findViewById(R.id.ll_my_medals);
        medalGridView = (GridView) findViewById(R.id.gvMedalList);
        // Builds the worn row and the grid, then starts loading the medal list.
        initMedalViews();
    }

    @Override
    public int setContentView() {
        return R.layout.activity_user_center_medal;
    }

    /**
     * The worn row is drawn from stored user info first, so it shows before any reply. medalList
     * and the adapter must exist before loadMedalList, because the offline path parses the cache
     * synchronously into them.
     */
    private void initMedalViews() {
        refreshMyMedals();
        medalList = new ArrayList<>();
        medalAdapter = new MedalAdapter();
        medalGridView.setAdapter(medalAdapter);
        medalGridView.setOnItemClickListener(this);

        loadMedalList();
    }

    /**
     * Rebuilds the worn row from scratch each call; removeAllViews prevents icons from piling up
     * across refreshes. An empty or missing list leaves the row empty.
     */
    private void refreshMyMedals() {
        myMedalsLayout.removeAllViews();
        if (!AppUtils.isCollectionEmpty(userInfo.mymedal_list)) {
            myMedalsLayout.setWeightSum(userInfo.mymedal_list.size());
            int dp5 = AppUtils.dpToPx(5.0F);
            // Sizes each icon to a fifth of the screen minus 5dp on each side, e.g. a 1080px
            // screen at 3x density gives 1080/5 - 15*2 = 186px.
            int iconSize = AppUtils.getScreenWidth() / 5 - dp5 * 2;
            // Only indices 0 to 4 add an icon, so at most five medals appear even if the list is
            // longer.
            for (int i = 0; i < userInfo.mymedal_list.size(); i++) {
                MedalModel medalModel = userInfo.mymedal_list.get(i);
                if (i == 0) {
                    addMedalImage(iconSize, medalModel.img);
                } else if (i == 1) {
                    addMedalImage(iconSize, medalModel.img);
                } else if (i == 2) {
                    addMedalImage(iconSize, medalModel.img);
                } else if (i == 3) {
                    addMedalImage(iconSize, medalModel.img);
                } else if (i == 4) {
                    addMedalImage(iconSize, medalModel.img);
                }
            }
        }
    }

    /**
     * Adds one square medal icon of the given size; the server path is joined to IMAGE_URL_PREFIX.
     */
    private void addMedalImage(int iconSize, String imageUrl) {
        NetImageView netImageView = new NetImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        netImageView.setLayoutParams(layoutParams);
        netImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        netImageView.setVisibility(View.VISIBLE);
        netImageView.setImageUrl(AppConstants.IMAGE_URL_PREFIX + imageUrl);
        myMedalsLayout.addView(netImageView);
    }

    /**
     * The token stays empty when no user id is stored; the request still sends both uid and
     * gkptoken.
     */
    private void loadMedalList() {
        String gkptoken = "";
        String uid = SpUtils.getUserInfo().user_id;
        if (!TextUtils.isEmpty(uid)) {
            gkptoken = AppUtils.computeUserToken(uid);
        }
        final String url = AppConstants.MEDAL_CENTER_URL;

        // Offline, the last cached reply for this URL is parsed instead and no request is made.
        if (!AppUtils.isNetworkConnected()) {
            loadCachedMedals(url);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("gkptoken", gkptoken);

            setLoading(true);
            HttpUtils.getInstance().request(url, params, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // The manage button is enabled only in the network callbacks, on reply or on
                    // error, so toggling cannot start before a load attempt ends.
                    manageButton.setEnabled(true);
                    setLoading(false);
                    InterfaceResponseBase base = HttpUtils.parseJson(response, InterfaceResponseBase.class);
                    if (base == null) {
                        CommonUtils.showErrorTip(UserCenterMedalActivity.this, R.string.info_json_error);
                    } else if (!"0".equals(base.errcode)) {
                        CommonUtils.showErrorTip(UserCenterMedalActivity.this, base.errmsg);
                    } else {
                        parseMedalList(response);
                        // The raw reply is cached under the URL so loadCachedMedals can reuse it
                        // offline.
                        InterfaceCacheDao.getInstance().saveJson(url, response);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    setLoading(false);
                    manageButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * An empty cache does nothing, leaving the grid empty.
     */
    private void loadCachedMedals(final String url) {
        String cacheStr = InterfaceCacheDao.getInstance().getJson(url);
        if (!TextUtils.isEmpty(cacheStr)) {
            parseMedalList(cacheStr);
        }
    }

    /**
     * Parses the reply a second time into CenterMedalModel. Here state "0" means failure. A
     * missing res or medal_list leaves both lists untouched.
     */
    private void parseMedalList(String response) {
        CenterMedalModel centerMedalModel = HttpUtils.parseJson(response, CenterMedalModel.class);
        if (centerMedalModel == null) {
            CommonUtils.showErrorTip(UserCenterMedalActivity.this, R.string.info_json_error);
        } else if ("0".equals(centerMedalModel.state)) {
            CommonUtils.showErrorTip(UserCenterMedalActivity.this, centerMedalModel.errmsg);
        } else if (centerMedalModel.res != null && centerMedalModel.res.medal_list != null) {
            // Replaces the grid's contents rather than appending, so repeated loads do not
            // duplicate medals.
            medalList.clear();
            medalList.addAll(centerMedalModel.res.medal_list);

            // 更新佩戴的勋章列表
            userInfo.mymedal_list.clear();
            // The worn list is rebuilt from every medal whose is_show is "1", so the server's
            // reply decides what the top row shows.
            for (UserCenterMedal userCenterMedal : medalList) {
                if ("1".equals(userCenterMedal.is_show)) {
                    userInfo.mymedal_list.add(new MedalModel(userCenterMedal.id, userCenterMedal.name, userCenterMedal.img));
                }
            }
            refreshMyMedals();
            medalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_button:
                // Only the button label changes here; getView does not read manageMode, so the
                // grid needs no redraw.
                if (manageMode) {
                    manageMode = false;
                    manageButton.setText("管理");
                } else {
                    manageMode = true;
                    manageButton.setText("完成");
                }
                break;
            case R.id.left_image:
                // Goes through onBackPressed so the result is set and user info is saved.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the medal at the tapped position of medalList, which matches the adapter's order.
        final UserCenterMedal userCenterMedal = medalList.get(position);
        if (userCenterMedal != null) {
            String gkptoken = "";
            final String uid = userInfo.user_id;
            if (!TextUtils.isEmpty(uid)) {
                gkptoken = AppUtils.computeUserToken(uid);
            }
            if (manageMode) {
                // Manage mode acts only on owned medals: a worn medal is sent with "0" to take it
                // off, an unworn one with "1" to wear it.
                if (!"1".equals(userCenterMedal.is_get)) {
                    CommonUtils.showErrorTip(this, "您还未拥有此勋章，请先购买！");
                } else {
                    if ("1".equals(userCenterMedal.is_show)) {//取消佩戴
                        toggleMedalShow(userCenterMedal.id, gkptoken, uid, "0", position);
                    } else {  //佩戴勋章
                        // Five is the cap; it matches the five icons refreshMyMedals can draw.
                        if (userInfo.mymedal_list.size() >= 5) {  //最多佩戴5个勋章
                            CommonUtils.showErrorTip(this, "最多只能佩戴5个勋章！");
                        } else {
                            toggleMedalShow(userCenterMedal.id, gkptoken, uid, "1", position);
                        }
                    }
                }
            } else {
                // In normal mode only unowned medals react; tapping an owned medal does nothing.
                if (!"1".equals(userCenterMedal.is_get)) {
                    buyMedal(view, userCenterMedal, gkptoken, uid, position);
                }
            }
        }
    }

    private void showGoldNotEnoughDialog() {
        // Skipped once the activity is finishing, since a dialog cannot be shown on a closing
        // window.
        if (!isFinishing()) {
            new LoadingDialog(this, 0)
                    .setContent("金砖不足", getResources().getString(R.string.gold_not_enough))
                    .setCancelText("知道了").setConfirmText("做任务")
                    .setConfirmListener(new LoadingDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(LoadingDialog dialog, int which) {
                            dialog.dismiss();
                            // The confirm button closes the dialog and opens the task screen.
                            startActivity(new Intent(dialog.getContext(), UserMyTaskActivity.class));
                        }
                    })
                    .show();
        }
    }

    /**
     * 购买勋章
     */
    private void buyMedal(final View itemView, final UserCenterMedal userCenterMedal, final String gkptoken, final String uid, final int position) {
        // Requests the medal by id with uid and token in the formatted URL. The analytics event
        // below is sent before the request, whatever the outcome.
        String mid = userCenterMedal.id;
        MobclickAgent.onEvent(getApplicationContext(), "get_medal");
        String url = HttpUtils.formatUrl(AppConstants.GET_MEDAL_URL,
                mid, uid, gkptoken);
        HttpUtils.getInstance().request(url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                InterfaceResponseBase base = HttpUtils.parseJson(response, InterfaceResponseBase.class);
                if (base == null) {
                    CommonUtils.showErrorTip(UserCenterMedalActivity.this, R.string.info_json_error);
                } else if (!"0".equals(base.errcode)) {
                    // Error code "91" gets the not-enough-gold dialog; other error codes show the
                    // server message.
                    if ("91".equals(base.errcode)) {
                        showGoldNotEnoughDialog();
                    } else {
                        CommonUtils.showErrorTip(UserCenterMedalActivity.this, base.errmsg);
                    }
                } else if ("1".endsWith(base.state)) {
                    // 将已购买的勋章放在列表最前面
                    medalList.get(position).is_get = "1";
                    // Moves the bought medal to the front: buying at position 4 removes it there,
                    // shifts items 0 to 3 to 1 to 4, and inserts it at 0.
                    UserCenterMedal removeMedal = medalList.get(position);
                    medalList.remove(position);
                    medalList.add(0, removeMedal);
                    medalAdapter.notifyDataSetChanged();

                    // A null or non-numeric medal_num is caught and leaves suma at 0, so the count
                    // becomes "1"; otherwise "3" becomes "4".
                    int suma = 0;
                    try {
                        suma = Integer.parseInt(userInfo.medal_num);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    userInfo.medal_num = String.valueOf(++suma);

                    // Restyles the tapped cell to the owned look used in getView: white
                    // background, grey "obtained" label and no grey filter.
                    RelativeLayout rlMedalPicBg = (RelativeLayout) itemView.findViewById(R.id.rlMedalPicBg);
                    TextView tvMedalLabel = (TextView) itemView.findViewById(R.id.tvMedalLabel);
                    ImageView ivMedalPic = (ImageView) itemView.findViewById(R.id.ivMedalPic);
                    rlMedalPicBg.setBackgroundResource(R.color.white);
                    tvMedalLabel.setText("已获得");
                    tvMedalLabel.setBackgroundColor(Color.TRANSPARENT);
                    tvMedalLabel.setTextColor(Color.rgb(160, 160, 160));
                    ivMedalPic.clearColorFilter();
                } else {
                    CommonUtils.showErrorTip(UserCenterMedalActivity.this, "购买失败");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        this.setResult(RESULT_OK);
        super.onBackPressed();
        SpUtils.saveUserInfo(userInfo); // 同步新数据到本地文件中
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also saves here, so medal changes persist if the activity is stopped without going back.
        SpUtils.saveUserInfo(userInfo); // 同步新数据到本地文件中
    }

    /**
     * 取消/佩戴勋章
     */
    private void toggleMedalShow(String mid, String gkptoken, String uid, String isShow, final int position) {
        // Sends the wear or unwear request; position is passed along and returned in the callback,
        // which uses it to find the medal to update.
        ServerApiManager.sendRequestWithIntResult(mid, uid, gkptoken, isShow, position, new StringIntResulCallback() {
            @Override
            public void onStringResul(String result, int position, boolean isShow) {
                // Nothing happens unless the callback's isShow flag is true.
                if (isShow) {
                    WearMedelModel wearMedelModel = HttpUtils.parseJson(result, WearMedelModel.class);
                    if (wearMedelModel != null) {
                        if (!"0".equals(wearMedelModel.errcode)) {
                            CommonUtils.showErrorTip(UserCenterMedalActivity.this, wearMedelModel.errmsg);
                        } else if ("1".endsWith(wearMedelModel.state)) { // 操作成功
                            userInfo.mymedal_list.clear();
                            // The worn list is replaced by the server's medal_list, not edited
                            // locally.
                            userInfo.mymedal_list.addAll(wearMedelModel.res.medal_list);
                            // Flips the tapped medal's is_show so the wear marker in the grid
                            // matches the new state.
                            if ("1".equals(medalList.get(position).is_show)) {
                                medalList.get(position).is_show = "0";
                            } else {
                                medalList.get(position).is_show = "1";
                            }
                            medalAdapter.notifyDataSetChanged();
                            refreshMyMedals();
                        } else {
                            CommonUtils.showErrorTip(UserCenterMedalActivity.this, "操作失败");
                        }
                    }
                }
            }
        });
    }

    /**
     * Grid adapter that reads medalList directly; it must be notified after every change to the
     * list.
     */
    class MedalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return medalList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the medal; callers index medalList instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a cell only when no recycled view is given, caching its children in a
            // ViewHolder tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(UserCenterMedalActivity.this).inflate(R.layout.adapter_medal_center_item, parent, false);
                viewHolder.labelView = (TextView) convertView.findViewById(R.id.tvMedalLabel);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvMedalName);
                viewHolder.wearIcon = (ImageView) convertView.findViewById(R.id.ivHasWear);
                viewHolder.medalPic = (NetImageView) convertView.findViewById(R.id.ivMedalPic);
                viewHolder.picBg = (RelativeLayout) convertView.findViewById(R.id.rlMedalPicBg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            UserCenterMedal userCenterMedal = medalList.get(position);
            // Clears any grey filter left on a recycled cell before it is styled for this medal.
            viewHolder.medalPic.clearColorFilter();
            if (userCenterMedal != null) {
                viewHolder.nameView.setText(userCenterMedal.short_name);
                if ("1".equals(userCenterMedal.is_get)) { // 已拥有,正常显示
                    viewHolder.picBg.setBackgroundResource(R.color.white);
                    viewHolder.labelView.setText("已获得");
                    viewHolder.labelView.setBackgroundColor(Color.TRANSPARENT);
                    viewHolder.labelView.setTextColor(Color.rgb(160, 160, 160));
                    viewHolder.medalPic.clearColorFilter();
                } else {
                    viewHolder.picBg.setBackgroundResource(R.color.color_f4f4f4);
                    // An unowned medal with price "0" is labelled as free to claim; any other
                    // price shows the amount followed by the gold unit.
                    if ("0".endsWith(userCenterMedal.price)) {  //免费
                        viewHolder.labelView.setText("领取");
                    } else {
                        viewHolder.labelView.setText(userCenterMedal.price + "金砖");
                    }
                    viewHolder.labelView.setBackgroundResource(R.drawable.rounded_rectangle_yellow_boder);
                    viewHolder.labelView.setTextColor(Color.rgb(112, 103, 51));
                    //设置饱和度为0，达到变灰的效果
                    ColorMatrix matrix = new ColorMatrix();
                    // Saturation 0 turns the medal picture grey, marking it as not yet owned.
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    viewHolder.medalPic.setColorFilter(filter);
                }
                if ("1".equals(userCenterMedal.is_show)) {
                    viewHolder.wearIcon.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the marker's space, so cells keep the same
                    // layout.
                    viewHolder.wearIcon.setVisibility(View.INVISIBLE);
                }

                String url = AppConstants.IMAGE_URL_PREFIX + userCenterMedal.img;
                // The default image is set before the URL, so it is already in place while the
                // image loads.
                viewHolder.medalPic.setDefaultImageResId(R.drawable.empty_pic);
                viewHolder.medalPic.setImageUrl(url);
            }

            return convertView;
        }

        /**
         * Holds one cell's child views so findViewById runs only when a cell is inflated.
         */
        class ViewHolder {
            TextView nameView;
            ImageView wearIcon;
            TextView labelView; // 价格标签：已获得，金砖，领取
            RelativeLayout picBg;
            NetImageView medalPic;
        }
    }
}

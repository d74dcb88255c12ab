/*
 * Shows a school's majors as an expandable list. onCreate reads the school ID from the launching
 * Intent, sets up the title bar and requests the major list for that ID. The response is first
 * read as a generic envelope so errcode and state can be checked. Only then does setResponse parse
 * it again into MajorInfoResponseModel, set the page title and install the adapter. The inner
 * adapter takes groups from res.major_list and children from each group's child_major_list, and
 * tapping a child opens MajorQueryActivity for that major.
 */
package com.jalsaza.universitystrategy.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalsaza.universitystrategy.AppConstants;
import com.jalsaza.universitystrategy.BaseInfo.RequestCallback;
import com.jalsaza.universitystrategy.BaseInfo.RequestManager;
import com.jalsaza.universitystrategy.BaseInfo.mBaseActivity;
import com.jalsaza.universitystrategy.R;
import com.jalsaza.universitystrategy.model.interfaceModel.InterfaceResponseBase;
import com.jalsaza.universitystrategy.model.interfaceModel.MajorInfoResponseModel;
import com.jalsaza.universitystrategy.model.usuallyModel.MajorInfoModel;
import com.jalsaza.universitystrategy.widget.AnimatedExpandableListView;
import com.jalsaza.universitystrategy.widget.MyAppTitle;
import com.jalsaza.universitystrategy.widget.ToastUtil;

/**
 * Des: 专业介绍
 */
public class SchoolSpecialtyInfoActivity extends mBaseActivity {
    private MyAppTitle mNewAppTitle;
    private MajorInfoResponseModel response;
    /**
     * Intent extra key under which the caller passes the school ID, which is later formatted into
     * the request URL.
     */
    private String UNI_ID_FLAG = "UNI_ID_FLAG";
    private String uni_id = "";
    /**
     * Intent extra key for the school name; the title actually shown comes from res.title in the
     * server response.
     */
    private String UNI_NAME_FLAG = "UNI_NAME_FLAG";
    private String uni_name = "";
    ExpandableListView elvList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_schoolinfo_specialtyinfo);

        super.onCreate(savedInstanceState);
        initIntentData();
        initLayout();
        initListener();
        setMyAppTitle();
        initData();
    }

    /**
     * The title bar's back button routes here too, so both paths simply close the activity.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * If either extra is absent, getStringExtra leaves the field null.
     */
    private void initIntentData() {
        uni_id = getIntent().getStringExtra(UNI_ID_FLAG);
        uni_name = getIntent().getStringExtra(UNI_NAME_FLAG);

    }

    private void initLayout() {
        mNewAppTitle = (MyAppTitle) findViewById(R.id.myNewAppTitle);
        elvList = (ExpandableListView) findViewById(R.id.elvList);
    }

    private void initListener() {

    }

    /**
     * Set by the callback's onStart and cleared in onFinsh, so a call made while a request is in
     * flight sends nothing.
     */
    boolean isLoading = false;
    private void initData() {
        if (!isLoading) {
            // SCHOOL_MAJOR_URL is a format string whose placeholder is filled with uni_id.
            RequestManager.request(String.format(AppConstants.SCHOOL_MAJOR_URL, uni_id), new RequestCallback() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only shows a toast and leaves the list empty.
                    ToastUtil.show(getApplicationContext(), R.string.connect_server_fail, 1000);
                }


                @Override
                public void onStart() {
                    getStatusTip().showLoading();
                    isLoading = true;
                }


                @Override
                public void onResponse(String response) {
                    // The raw body is parsed twice: here into the shared envelope for errcode,
                    // state and errmsg, and again in setResponse into the full model.
                    InterfaceResponseBase responseBase = null;
                    try {
                        responseBase = gson.fromJson(response, InterfaceResponseBase.class);
                    } catch (Exception e) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                        return;
                    }
                    if (responseBase == null) {
                        ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
                        return;
                    }

                    // errcode must be exactly the string "0"; any other value, or a missing one,
                    // shows errmsg. When errcode is "0", a state of "0" also shows errmsg, and any
                    // other state, for example "1", builds the list.
                    if (!"0".equals(responseBase.errcode)){
                        ToastUtil.show(getApplicationContext(), responseBase.errmsg, 1000);
                    } else {
                        if ("0".equals(responseBase.state)){
                            ToastUtil.show(getApplicationContext(), responseBase.errmsg, 1000);
                        } else {
                            // Exceptions thrown while the list is built end up here and show the
                            // load-error toast. One example is getGroupCount dereferencing a null
                            // res or major_list.
                            try {
                                setResponse(response);
                            } catch (Exception e) {
                                ToastUtil.show(getApplicationContext(), R.string.info_loaddata_error, 1000);
                            }
                        }
                    }


                }

                @Override
                public void onFinsh() {
                    getStatusTip().hideLoading();
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Stores the parsed model in the field and hands the same object to a new adapter. If the
     * parse result is null, the previous list stays as it is.
     */
    final void setResponse(String response) {
        try {
            this.response = gson.fromJson(response, MajorInfoResponseModel.class);
        } catch (Exception e) {
            ToastUtil.show(getApplicationContext(), R.string.info_json_error, 1000);
            return;
        }

        if (this.response == null) {
            return;
        }

        // Only the title checks whether res is present; the adapter below reads res without a
        // check.
        if (this.response.res != null) {
            mNewAppTitle.setAppTitle(this.response.res.title);
        }
        mExampleAdapter mAdapter =new mExampleAdapter();
        mAdapter.setData(this.response);
        elvList.setAdapter(mAdapter);
        if (mAdapter.getGroupCount() > 0) {
            elvList.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Adapter for the animated list: each group is one entry of res.major_list, and its children
     * are that entry's child_major_list.
     */
    class mExampleAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        private MajorInfoResponseModel lisData;

        public void setData(MajorInfoResponseModel Data) {
            lisData = Data;
        }

        /**
         * Child and group views read the model directly by position rather than going through
         * getChild or getGroup.
         */
        @Override
        public SchoolInfoActivity.ChildItem getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getRealChildView(int groupPosition, final int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View view = View.inflate(SchoolSpecialtyInfoActivity.this.getApplicationContext(), R.layout.view_specialty_item_item , null);
            TextView   tvMajor_children_name = (TextView) (view.findViewById(R.id.tvMajor_children_name));
            TextView   tvStudy_time = (TextView) (view.findViewById(R.id.tvStudy_time));
            TextView   tvMajor_type = (TextView) (view.findViewById(R.id.tvMajor_type));
            TextView   tvMajor_tab_title = (TextView) (view.findViewById(R.id.tvMajor_tab_title));

            // Row data is looked up by the two positions, so both lists must be non-null and the
            // indexes must be in range.
            final MajorInfoModel model = lisData.res.major_list.get(groupPosition).child_major_list.get(childPosition);

            tvMajor_children_name.setText(model.major_name);
            tvStudy_time.setText(model.study_time);
            tvMajor_type.setText(model.major_type);
            tvMajor_tab_title.setText(model.major_tab_title);
            // A rank of "0" hides the rank block. Any other value is shown as text, so "5" makes
            // llRank visible showing "5".
            if (model.major_rank.equals("0")){
                view.findViewById(R.id.llRank).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.llRank).setVisibility(View.VISIBLE);
                TextView tvRank = (TextView) view.findViewById(R.id.tvRank);
                tvRank.setText(model.major_rank);
            }

            // The listener captures this row's model, so a tap opens the major of the row that was
            // drawn.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SchoolSpecialtyInfoActivity.this, MajorQueryActivity.class)
                            .putExtra("major_id",model.major_id));
                }
            });


            return view;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            // The count comes from the same list that getRealChildView indexes, so every counted
            // child can be built.
            return lisData.res.major_list.get(groupPosition).child_major_list.size();
        }

        @Override
        public SchoolInfoActivity.GroupItem getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return lisData.res.major_list.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View view = View.inflate(SchoolSpecialtyInfoActivity.this.getApplicationContext(), R.layout.view_specialty_group_item, null);
            ImageView ivIcon = (ImageView) (view.findViewById(R.id.ivIcon));
            TextView   tvMajor_name = (TextView) (view.findViewById(R.id.tvMajor_name));
            TextView   tvMajor_size = (TextView) (view.findViewById(R.id.tvMajor_size));

            // The icon reflects the expanded state: one drawable when the group is open and
            // another when it is closed.
            if (isExpanded) {
                ivIcon.setBackgroundResource(R.drawable.ranklist_botton_icon);
            } else {
                ivIcon.setBackgroundResource(R.drawable.ranklist_right_icon);
            }
            tvMajor_name.setText(lisData.res.major_list.get(groupPosition).major_name);
            // Appending "" turns the int count into text, so setText treats it as a string rather
            // than a resource ID. A group with 12 children shows "12".
            tvMajor_size.setText(lisData.res.major_list.get(groupPosition).child_major_list.size()+"");

            return view;
        }

        /**
         * The IDs returned above are the positions themselves.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            return true;
        }
    }
    /**
     * Looks up the title view again and configures it; the five booleans choose which title
     * elements are visible.
     */
    private void setMyAppTitle() {
        mNewAppTitle = (MyAppTitle) this.findViewById(R.id.myNewAppTitle);


        mNewAppTitle.setTitleViewsVisible(false, true, true, false, true);

        mNewAppTitle.setLeftButton(true, AppConstants.TITLE_LEFT_BUTTON, 0);
        //设置按钮
        mNewAppTitle.setLeftButtonText(-1, -1, "返回");


        // The secondary left-button listener sends taps to onBackPressed, which finishes the
        // activity.
        mNewAppTitle.setOnLeftButton2ClickListener(new MyAppTitle.OnLeftButton2ClickListener() {

           @Override
           public void onLeftButton2Click(View view) {
               onBackPressed();
           }
           });


    }
}

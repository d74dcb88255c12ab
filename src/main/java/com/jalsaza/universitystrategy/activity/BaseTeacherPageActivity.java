package com.jalsaza.universitystrategy.activity;

import com.jalsaza.universitystrategy.base.BaseLoadActivity;
import com.jalsaza.universitystrategy.model.interfaceModel.UserPageModels;
import com.jalsaza.universitystrategy.widget.dialog.LoadingDialog;

/**
 * 老师主页：TeacherCenterActivity 和 TeacherCenterActivity2 共用 TeacherVideoFragment 和
 * TeacherDescFragment，两个标签页通过这里读取老师数据并请求重新加载。
 */
public abstract class BaseTeacherPageActivity extends BaseLoadActivity {

    /**
     * The teacher page last loaded; the tabs bind its videos, lives, news and user_info.
     */
    public UserPageModels.UserPageModel userPage;

    public abstract void setHeaderStyle(int style);

    /**
     * Loads the teacher page; true starts again from the first page.
     */
    public abstract void loadTeacherData(boolean refresh, boolean showLoading);

    /**
     * The host's one shared dialog, returned without being shown.
     */
    public abstract LoadingDialog getLoadingDialog();
}

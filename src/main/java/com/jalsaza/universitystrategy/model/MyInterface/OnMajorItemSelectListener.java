package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 点击左右列表时的数据切换
 */

public interface OnMajorItemSelectListener {

    /**
     * Values for the from argument of onMajorItemSelect.
     */
    public static final int TYPE_LEFT = 0;//代表从大类里面点进来的 不默认选中内容
    public static final int TYPE_RIGHT = 1;//代表从右侧列表点击的 默认选中其中的项

    /**
     * 点击专业的某一项的监听
     *
     * @param majorCode 当前code
     * @param majorName 当前专业名称
     * @param from 0：从左侧点击进来的 1：从右侧点击进来的
     */
    void onMajorItemSelect(int from, String majorCode, String majorName, int majorDate);
}

package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 关注或者收藏学校的状态改变了
 */

public interface ChangeSchoolStat {

    /**
     * @param isFocused 改变后是否是关注状态
     */
    void changedSchoolStatListener(boolean isFocused);
}

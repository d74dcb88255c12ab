package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 关注或者收藏专业的状态改变了
 */

public interface ChangeMajorStat {

    /**
     * @param isFocused 改变后是否是关注状态
     */
    void changedMajorStatListener(boolean isFocused);
}

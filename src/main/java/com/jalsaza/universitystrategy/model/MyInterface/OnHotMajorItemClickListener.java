package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 热门专业点击的接口
 */

public interface OnHotMajorItemClickListener {
    
    /**
     * 点击热门专业
     */
    void onHotMajorItemClick(String majorId, String majorName);
    
}

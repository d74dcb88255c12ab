package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * 切换首页tab的事件
 */

public class OnChangeHomaTabEvent {
    public boolean isFromOther;// 是否是其他页面点击底部高考导航按钮跳转进来
    /**
     * A value of -1 means no change. Receivers must check it before using it as an index.
     */
    public int tabIndex= -1;// 切换tab子项的index 不切换是-1
    public int subType= -1;  //排行榜二级tab查看类型
    public int extType= - 1;  //其他额外的参数
}

package com.jalsaza.universitystrategy.model.EventBusModel;

import com.jalsaza.universitystrategy.model.interfaceModel.FeedBaseBean;

import java.util.List;

/**
 * eventbus通知反馈中报招消息实体
 */

public class BaoZhaoEvent {

    /**
     * 从哪个界面点击进入的
     */
    public int ext_do;
    /**
     * 更新的数据
     */
    public List<FeedBaseBean.BaoZhaoModel> ext_grade;

}

package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * 修改信息时选择了某个学校
 * eventbus的实体
 */

public class OnEdiSchoolEvent {

    /**
     * 学校名字
     */
    public String sch_name;
    /**
     * 学校id
     */
    public String sch_id;

}

/*
 * Carries a newly chosen school's id and name plus a source flag.
 */
package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * 修改学校类
 */

public class OnSelectSchoolChangedEvent {

    public int uni_id = 0;
    public String uni_name = "";
    public double fromFlag = 0;

}

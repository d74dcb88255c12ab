/*
 * Carries a newly chosen area: its id, name and a source flag.
 */
package com.jalsaza.universitystrategy.model.EventBusModel;

/**
 * eventbus的实体
 * 选择的地区改变了
 */

public class OnSelectAreaChangedEvent {

    public int areaID = 0;
    public String areaName = "";
    public double fromFlag = 0;

}

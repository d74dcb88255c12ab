/*
 * A single major's id and name, used by the major list responses.
 */
package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * 选专业的列表数据结构
 */

public class MajorSearchHotInfoBaseModel {
    public String major_id;
    public String major_name;
}

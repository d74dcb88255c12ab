package com.jalsaza.universitystrategy.model.MyInterface;

/**
 * One child major entry, a code and name pair from the server.
 */
public class MajorChildListInfo {
    public String major_code; //专业ID 尽量保证唯一性
    public String major_name; //专业名称 (如:信息管理与信息系统)

}

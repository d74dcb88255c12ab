/*
 * Status fields shared by the response models that extend this class, with toString printing all
 * four.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class InterfaceResponseBase {

    public String errcode;
    public String errmsg;

    public String version;//类型：字符串 说明：强制升级时的版本
    public String state; // 7103系统更新   7101系统维护

    @Override
    public String toString() {
        // Concatenation prints any null field as the text null instead of throwing.
        return "InterfaceResponseBase [errcode=" + errcode + ", errmsg=" + errmsg + ", version=" + version + ", state=" + state + "]";
    }

}

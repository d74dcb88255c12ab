/*
 * Response whose res is a plain string instead of a structured object.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * 特殊返回
 */

public class StrRspModel extends InterfaceResponseBase{
    public String res;
}

/*
 * Response wrapper whose res carries one UseMyInfoModel object.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class UseMyInfoResModel extends InterfaceResponseBase {

    public UseMyInfoModel res;
}

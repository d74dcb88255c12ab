/*
 * Response wrapper whose res holds one UseMyInfoModel.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class UseMyInfoResponseModel extends InterfaceResponseBase{
    public UseMyInfoModel res;
}

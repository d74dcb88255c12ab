/*
 * Response wrapper whose res is one UserWearMedelModel.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class WearMedelModel extends InterfaceResponseBase {


    public UserWearMedelModel res;

}

/*
 * Response wrapper whose res holds that occupation list result.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class OccupationForMajorResponseModel extends InterfaceResponseBase{
    public OccupationForMajorResModel res;
}

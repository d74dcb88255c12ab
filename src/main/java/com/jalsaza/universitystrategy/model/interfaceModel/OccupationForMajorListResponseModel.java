/*
 * Response wrapper whose res holds the occupation list page.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class OccupationForMajorListResponseModel extends InterfaceResponseBase{
    public OccupationForMajorListResModel res;
}

/*
 * Response wrapper whose res holds one occupation detail record.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class OccupationForMajorInfoResponseModel extends InterfaceResponseBase {
    public OccupationForMajorInfoResModel res;
}

/*
 * Response whose res is a ForecastResResponseModel, itself a response type.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class ForecastPaperResponseModelNet extends InterfaceResponseBase {
    public ForecastResResponseModel res;
}

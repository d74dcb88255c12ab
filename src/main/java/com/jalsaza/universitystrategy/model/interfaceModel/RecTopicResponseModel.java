/*
 * Response carrying one CommSelectTopicModel topic in res.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class RecTopicResponseModel extends InterfaceResponseBase {
    public CommSelectTopicModel res;
}

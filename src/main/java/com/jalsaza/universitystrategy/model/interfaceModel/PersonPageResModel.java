/*
 * Response whose res is one PersonPageModel.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class PersonPageResModel extends InterfaceResponseBase {
    public PersonPageModel res;
}

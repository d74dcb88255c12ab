/*
 * Response whose res is a single string rather than an object.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class SchoolRealResModel extends InterfaceResponseBase {
    public String res;
}

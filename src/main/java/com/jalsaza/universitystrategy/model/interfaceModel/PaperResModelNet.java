/*
 * Wraps a ForeResResModel as res, which itself carries a second set of status fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class PaperResModelNet extends InterfaceResponseBase {
    public ForeResResModel res;
}

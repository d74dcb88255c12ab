/*
 * Version check reply: the shared reply fields, plus the result in res.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.CheckVersionResult;

public class CheckVersionResponse extends InterfaceResponseBase {
    public CheckVersionResult res;
}

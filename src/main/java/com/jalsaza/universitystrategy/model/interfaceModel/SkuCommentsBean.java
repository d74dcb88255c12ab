/*
 * Response whose res lists comments using SkuDetailRspModel.UserComment.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.ArrayList;

public class SkuCommentsBean extends InterfaceResponseBase {
    public ArrayList<SkuDetailRspModel.UserComment> res;
}

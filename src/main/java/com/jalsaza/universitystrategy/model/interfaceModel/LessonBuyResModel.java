/*
 * res is a list of SkuModel entries, next to the inherited status fields.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class LessonBuyResModel extends InterfaceResponseBase {

    public List<SkuModel> res;

}

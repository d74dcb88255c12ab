/*
 * Response whose res field lists SkuModel entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class LessonBuyResponseModel extends InterfaceResponseBase {
    public List<SkuModel> res;
}

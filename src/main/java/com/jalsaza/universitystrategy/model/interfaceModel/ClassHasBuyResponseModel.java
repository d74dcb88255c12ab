/*
 * Response whose res field carries a list of VideoModel entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class ClassHasBuyResponseModel extends InterfaceResponseBase {
    public List<VideoModel> res;
}

/*
 * Response whose res is a list of CommSelectTopicModel topics.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class SelectTopicModel extends InterfaceResponseBase {
    public List<CommSelectTopicModel> res;
}

/*
 * Response whose res holds a list of SchoolRankItem rank entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import com.jalsaza.universitystrategy.model.usuallyModel.SchoolRankItem;

import java.util.List;

public class SchRankLTabResModel extends InterfaceResponseBase {
    public SchoolRankTabList res;
    /**
     * A non-static inner class, so each instance is tied to an enclosing instance.
     */
    public class SchoolRankTabList {
        public List<SchoolRankItem> rank_list;
    }
}

/*
 * Response carrying a list of category name strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.io.Serializable;
import java.util.ArrayList;

public class FinduniResModel extends InterfaceResponseBase {

    public FinduniversityResModel res;

    /**
     * Non-static inner class, so constructing one needs an outer FinduniResModel.
     */
    public  class FinduniversityResModel implements Serializable {
        private static final long serialVersionUID = 4859283583615715051L;
        public ArrayList<String> cate_list;
    }
}

/*
 * Response whose res is a list of SchoolSelectResModel entries.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

import java.util.List;

public class SchoolSelectRes extends InterfaceResponseBase {
    public List<SchoolSelectResModel> res;
}

/*
 * Response carrying a single province, as its id and name, in res.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class ProvInfoResModel extends InterfaceResponseBase {
    public ProvInfoModel res;
    public static class ProvInfoModel {
        public String prov_id;
        public String prov_name;
    }
}

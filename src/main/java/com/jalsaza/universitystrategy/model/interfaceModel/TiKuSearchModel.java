/*
 * Response wrapper whose res holds a single url String.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class TiKuSearchModel extends InterfaceResponseBase {

    public class TiKuSearch {
        public String url;
    }

    public TiKuSearch res;
}

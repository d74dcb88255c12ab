/*
 * Response with base, cdn and backup strings plus version and cookie values, all strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class DomainModel extends InterfaceResponseBase {

    public ResBean res;

    public static class ResBean {
        public String base;
        public String cdn;
        public String backup;
        public String version;
        public String cookie;
    }
}

/*
 * Update response with download, type, message and version values, all strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

public class ForceUpdateResModel extends InterfaceResponseBase {
    public ForceUpdateModel res;

    public static class ForceUpdateModel {
        public String download;
        public String type;
        public String message;
        public String version;
    }
}

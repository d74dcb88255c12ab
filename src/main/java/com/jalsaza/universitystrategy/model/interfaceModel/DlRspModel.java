/*
 * Response carrying a gold value and a details string, both as strings.
 */
package com.jalsaza.universitystrategy.model.interfaceModel;

/**
 * @ClassName DlRspModel
 */
public class DlRspModel extends InterfaceResponseBase{
    public DlBean res;
    public static class DlBean {
        public String gold;
        public String details;
    }
}
